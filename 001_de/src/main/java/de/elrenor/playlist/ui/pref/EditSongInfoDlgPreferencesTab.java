/*
 * Builds the preferences tab for the song info editor, with one group of check boxes for behaviour
 * while typing, one for what happens on saving, and a help button. Each check box is bound to a
 * PlaylistProperties entry and registered with the base tab. The tab listens to the ID3v2 check
 * box so that the Unicode option is enabled only while ID3v2 saving is selected. The
 * move-to-folder label names the folder pattern of the volume of the song being edited, or of the
 * default volume when no song is being edited.
 */
package de.elrenor.playlist.ui.pref;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Volume;
import de.elrenor.playlist.ui.dialog.EditSongInfoDialog;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.prop.AbstractPreferencesTab;
import de.elrenor.tools.ui.prop.CheckBoxPropertyEditor;
import de.elrenor.tools.util.ResourceManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Preferences for EditSongInfoDlg
 */ 
public class EditSongInfoDlgPreferencesTab extends AbstractPreferencesTab implements ActionListener {
    
    protected static ResourceManager mRes = Constants.RESOURCE;
    
    //components
    CheckBoxPropertyEditor mSaveID3v2TagChBPE;
    CheckBoxPropertyEditor mSaveTagInUnicodeChBPE;    
      
    public EditSongInfoDlgPreferencesTab() {
        // All components are built once here, so the folder text in the path option is fixed when
        // the tab is constructed.
        init();
    }
    
    
    protected void init() {
        // Single shared properties instance whose entries back every check box below.
        PlaylistProperties prop = PlaylistProperties.getInstance();
        
        JPanel main = new JPanel(new TabLayout(1));
        add(main);
        
        //editing group       
        JPanel panel = new JPanel(new TabLayout(1)); 
        main.add(panel);
        String msg = mRes.getString("ui.EditSongInfoDlgPreferencesTab.editingOptions", "Bei der Eingabe"); 
        panel.setBorder(BorderFactory.createTitledBorder(msg));
        
        msg = mRes.getString("ui.EditSongInfoDlgPreferencesTab.firstLetterUppercase", "Anfangsbuchstabe von jedem Wort gro\u00df schreiben"); 
        CheckBoxPropertyEditor checkBoxPE = new CheckBoxPropertyEditor(msg, prop.propAutoFormatFirstLetterUppercase);
        panel.add(checkBoxPE);
        // Each check box is registered with AbstractPreferencesTab right after being added, and
        // the local variable is then reused for the next one.
        registerPropertyEditor(checkBoxPE);    
        
        msg = mRes.getString("ui.EditSongInfoDlgPreferencesTab.otherLettersLowercase", "Alle weiteren Buchstaben eines Wortes klein schreiben"); 
        checkBoxPE = new CheckBoxPropertyEditor(msg, prop.propAutoFormatOtherLettersLowercase);
        panel.add(checkBoxPE);
        registerPropertyEditor(checkBoxPE);    
        
        msg = mRes.getString("ui.EditSongInfoDlgPreferencesTab.showSaveTargetInfo", "Anzeigen, welche Attribute wo gespeichert werden"); 
        checkBoxPE = new CheckBoxPropertyEditor(msg, prop.propSongInfoDlgShowSaveTargetInfo);
        panel.add(checkBoxPE);
        registerPropertyEditor(checkBoxPE);    
        
        //saving group
        panel = new JPanel(new TabLayout(1)); 
        main.add(panel);
        msg = mRes.getString("ui.EditSongInfoDlgPreferencesTab.saveOptions", "Beim Speichern"); 
        panel.setBorder(BorderFactory.createTitledBorder(msg));
        
        msg = mRes.getString("ui.EditSongInfoDlgPreferencesTab.saveID3v1", "ID3-Tag Version 1 speichern"); 
        checkBoxPE = new CheckBoxPropertyEditor(msg, prop.propSaveId3v1Tag);
        panel.add(checkBoxPE);
        registerPropertyEditor(checkBoxPE);
        
        msg = mRes.getString("ui.EditSongInfoDlgPreferencesTab.saveID3v2", "ID3-Tag Version 2 speichern"); 
        mSaveID3v2TagChBPE = new CheckBoxPropertyEditor(msg, prop.propSaveId3v2Tag);
        // The tab listens to this box so toggling it enables or disables the Unicode option.
        mSaveID3v2TagChBPE.addActionListener(this);
        panel.add(mSaveID3v2TagChBPE);
        registerPropertyEditor(mSaveID3v2TagChBPE);
        
        msg = mRes.getString("ui.EditSongInfoDlgPreferencesTab.saveInUnicode", "ID3-Tag Version 2 in Unicode speichern"); 
        mSaveTagInUnicodeChBPE = new CheckBoxPropertyEditor(msg, prop.propSaveId3v2TagInUnicode);
        // The initial enabled state mirrors the ID3v2 box as first shown; later changes go through
        // actionPerformed.
        mSaveTagInUnicodeChBPE.setEnabled(mSaveID3v2TagChBPE.isSelected());
        panel.add(mSaveTagInUnicodeChBPE);
        registerPropertyEditor(mSaveTagInUnicodeChBPE);
        
        msg = mRes.getString("ui.EditSongInfoDlgPreferencesTab.changeFilename", "Dateiname nach \"[Interpret]_[Titel]\" \u00e4ndern");
        checkBoxPE = new CheckBoxPropertyEditor(msg, prop.propSongInfoDlgChangeFilename);
        panel.add(checkBoxPE);
        registerPropertyEditor(checkBoxPE);
        
        Volume currVolume;
        // Static lookup of the song open in EditSongInfoDialog; null when no song is being edited,
        // which selects the default volume.
        Song editingSong = EditSongInfoDialog.getEditingSong();
        if ( editingSong == null )
            currVolume = Global.getDefaultVolume();
        else
            currVolume = editingSong.getVolume();
        
        // The volume's folder pattern fills {0} in the label, so the text shows the target folder
        // form of the edited song's own volume.
        Object[] args = {currVolume.getStringForStruktur()};
        msg = mRes.getString("ui.EditSongInfoDlgPreferencesTab.changePath", "Lied in Verzeichnis namens \"{0}\" verschieben", args); 
        checkBoxPE = new CheckBoxPropertyEditor( msg, prop.propSongInfoDlgChangePath);
        panel.add(checkBoxPE);
        registerPropertyEditor(checkBoxPE);
        
        //help button
        main.add(panel = new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        // The help page is referenced as a resource path inside the application.
        panel.add(new HilfeButton(this, "/de/elrenor/playlist/help/EditSongInfoDlgPreferencesTab.html")); 
    }

    
    //////////////////////////////////////////////////////////////////
    
    /**
     *
     * @see de.elrenor.tools.ui.prop.AbstractPreferencesTab
     */  
    public String getTitle() {
        // Title the base tab asks for, looked up like the other texts.
        return mRes.getString("ui.EditSongInfoDlgPreferencesTab.songInfoDialog", "Liedinfo Dialog");
    }
    
    
    /**
     * User interaction for this dialog
     */  
    //implements ActionListener
    public void actionPerformed(ActionEvent evt) {
        
        // Only the ID3v2 box is listened to; events from any other source are ignored.
        if (evt.getSource() == mSaveID3v2TagChBPE) {
            mSaveTagInUnicodeChBPE.setEnabled(mSaveID3v2TagChBPE.isSelected());
        }
    }
    
}
