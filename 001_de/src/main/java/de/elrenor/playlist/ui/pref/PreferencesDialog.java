/*
 * Assembles the preferences dialog from four tabs and adds a check after saving. Sources and
 * volumes are copied before and after the base save and compared, and if either differs the user
 * is asked whether to update the database now. The tab order fixed in the constructor is what the
 * index-based show methods rely on.
 */
package de.elrenor.playlist.ui.pref;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Source;
import de.elrenor.playlist.data.Volume;
import de.elrenor.playlist.ui.dialog.UpdateDatabaseDialog;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.prop.AbstractPreferencesDialog;
import de.elrenor.tools.util.UtilToolkit;

import java.awt.Component;
import java.util.Vector;

/**
 * Preferences of Dialog for Playlist
 */

public class PreferencesDialog extends AbstractPreferencesDialog {
    
    /** constructor */ 
    public PreferencesDialog(Component parent) {
        super(parent);
    
        // Tab order sets the indices used by showEditSongInfoDlgTab and showVolumesTab: general 0,
        // song info 1, sources 2, volumes 3.
        addPreferencesTab( new GeneralPreferencesTab() );
        addPreferencesTab( new EditSongInfoDlgPreferencesTab() );
        
        //add Sources- and Volumes-tab
        SourcesPreferencesTab sourcesTab = new SourcesPreferencesTab();
        addPreferencesTab(sourcesTab);        
        // The volumes tab receives the vector taken from the sources tab, so it has to be built
        // after that tab.
        Vector sourcesVec = sourcesTab.getSourcesVector();
        addPreferencesTab(new VolumesPreferencesTab(sourcesVec));
        
        // Packed after all tabs are added so the size fits them.
        mDialog.pack();
    }

    
    //overwrite
    /**
     * Saves the preferences and offers a database update if sources or volumes were changed.
     * @return was saving successful?
     * @see de.elrenor.tools.ui.prop.AbstractPreferencesDialog
     */  
    protected boolean savePreferences() {
        // The snapshots are copies, so changes the save makes to the same objects still show up as
        // differences.
        Source[] oldSourceArr = getSourceArr();
        Volume[] oldVolumeArr = getVolumeArr();
        boolean saveSuceed = super.savePreferences();
        // When the save fails, no comparison or question takes place.
        if ( !saveSuceed ) return false; //save failed
        Source[] newSourceArr = getSourceArr();
        Volume[] newVolumeArr = getVolumeArr();
        
        if ( !UtilToolkit.arraysAreEqual( oldSourceArr, newSourceArr) ||
             !UtilToolkit.arraysAreEqual( oldVolumeArr, newVolumeArr) )           
        {
            String msg = Constants.RESOURCE.getString("ui.pref.PreferencesDialog.question.1", "Sie haben einen Datentr\u00e4ger oder eine Quelle ver\u00e4ndert. Sie m\u00fcssen erst die Datenbank aktualisieren, bevor die \u00c4nderungen wirksam werden.\n\nWollen Sie die Datenbank jetzt aktualisieren?");
            // Declining still returns true; the changes stay saved, but the message says they take
            // effect only after a database update.
            if ( UiToolkit.showYesNoDialog(mDialog, msg) ) {               
                //update database now
                UpdateDatabaseDialog dlg = new UpdateDatabaseDialog(mDialog);
                dlg.centerAndShow();
            }
        }
        
        return true;
    }
    
    
    /**
     * returns a copy of the current sources
     */
    protected Source[] getSourceArr() {
        try {
            Vector vec = Global.getQuelleVector();
            Source[] sourceArr = new Source[vec.size()];
            for ( int i=0; i<vec.size(); i++ )
                sourceArr[i] = (Source)((Source)vec.get(i)).clone();
        
            return sourceArr;
        }
        catch (CloneNotSupportedException exc) {
            exc.printStackTrace();
            return null;
        }
    }
    

    /**
     * @see #getSourceArr
     */ 
    protected Volume[] getVolumeArr() {
        try {
            Vector vec = Global.getVolumeVector();
            Volume[] volumeArr = new Volume[vec.size()];
            for ( int i=0; i<vec.size(); i++ )
                volumeArr[i] = (Volume)((Volume)vec.get(i)).clone();
        
            return volumeArr;
        }
        catch (CloneNotSupportedException exc) {
            exc.printStackTrace();
            return null;
        }
    }
     
     
    /**
     * Shows the tab with preferences for EditSongInfoDlg.
     */ 
    public void showEditSongInfoDlgTab() {
        // Index 1 is the song info tab, following the order in which the constructor adds the
        // tabs.
        mTabbedPane.setSelectedIndex(1);
    }
    
    
    /**
     * Shows the tab with preferences for volumes.
     */ 
    public void showVolumesTab() {
        // Index 3 is the volumes tab; reordering the tabs in the constructor means changing both
        // indices.
        mTabbedPane.setSelectedIndex(3);
    }
    
}
