/*
 * Builds the general preferences tab: player and recorder programs, what happens to a song after
 * playing, autoplay at start, the overview-tree structure, automatic column widths and error
 * logging. Most options are property editors registered with the base tab. The overview-tree order
 * is handled apart from them: it is loaded lazily into mOverwiewTreeStructure, edited through
 * ChoiceTree's dialog and shown as a path-like label. It is written back to the properties only in
 * savePreferences, after the base save succeeds, and a user-interface refresh follows.
 */
package de.elrenor.playlist.ui.pref;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.ChoiceTree;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.prop.AbstractPreferencesTab;
import de.elrenor.tools.ui.prop.BrowseTextFieldPropertyEditor;
import de.elrenor.tools.ui.prop.CheckBoxPropertyEditor;
import de.elrenor.tools.ui.prop.RadioButtonGroupPropertyEditor;
import de.elrenor.tools.util.ResourceManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * General diverse Preferences for Playlist
 */ 

public class GeneralPreferencesTab extends AbstractPreferencesTab {
    
    protected static ResourceManager mRes = Constants.RESOURCE;

    /**
     * Working copy of the tree order as song attribute ids; null until first loaded from
     * propChoiceTreeOrder. Changes stay here until savePreferences stores them.
     */
    int[] mOverwiewTreeStructure; //structure of overview-tree
    

    //components
    JLabel mOverwiewTreeStructureLabel;
    JButton mChangeOverwiewTreeStructureButton;
    
    /**
     * Constructor
     */ 
    public GeneralPreferencesTab() {
        // All components are built here, and init also loads the stored tree order through
        // updateOverwiewTreeStructureLabel.
        init();
    }
    
    
    void init() {
        PlaylistProperties prop = PlaylistProperties.getInstance();
        
        JPanel main = new JPanel(new TabLayout(1));
        add(main);
        
        
        
        JPanel panel;
        BrowseTextFieldPropertyEditor browseTextFieldPE;
        RadioButtonGroupPropertyEditor radioButtonGroupPE;
        CheckBoxPropertyEditor checkBoxPE;
        
        
        //play and record group     
        main.add(panel = new JPanel(new TabLayout(1)));
        String msg = mRes.getString("ui.GeneralPreferencesTab.playAndRecord", "Abspielen und Aufnehmen");
        panel.setBorder(BorderFactory.createTitledBorder(msg));
        
        JPanel innerPanel;
        // The two-column layout pairs each label with its browse field on one row.
        panel.add(innerPanel = new JPanel(new TabLayout(2)));        
        msg = mRes.getString("ui.GeneralPreferencesTab.player", "Player");
        // The trailing space keeps the label text apart from the field.
        innerPanel.add(new JLabel(msg + " ")); 
        browseTextFieldPE = new BrowseTextFieldPropertyEditor(prop.propPlayerProgram);
        innerPanel.add(browseTextFieldPE);
        registerPropertyEditor(browseTextFieldPE);
        
        msg = mRes.getString("ui.GeneralPreferencesTab.recorder", "Recorder");
        innerPanel.add(new JLabel(msg + " ")); 
        browseTextFieldPE = new BrowseTextFieldPropertyEditor(prop.propRecorderProgram);
        innerPanel.add(browseTextFieldPE);
        registerPropertyEditor(browseTextFieldPE);
        
        panel.add(innerPanel = new JPanel(new TabLayout(1)));
        msg = mRes.getString("ui.GeneralPreferencesTab.afterPlaying", "Nach dem Abspielen");
        // Stored values and UI texts are parallel arrays, so entry i of one matches entry i of the
        // other and both must keep the same order and length.
        String[] optionPropTextArray = {"removeSongFromList", "moveSongToEndOfList"};
        String[] optionUiTextArray = new String[] {
            mRes.getString("ui.GeneralPreferencesTab.removeSongFromList", "Lied aus Liste entfernen"),
            mRes.getString("ui.GeneralPreferencesTab.moveSongToEndOfList", "Lied ans Ende der Liste verschieben")
       };
        radioButtonGroupPE = new RadioButtonGroupPropertyEditor( msg, optionPropTextArray, optionUiTextArray,  prop.propPlayManagerAfterSongWasPlayed);
        innerPanel.add(radioButtonGroupPE);
        registerPropertyEditor(radioButtonGroupPE);   
        
        msg = mRes.getString("ui.GeneralPreferencesTab.autoPlayAtStartUp", "Beim Start von Playlist automatisch abspielen"); 
        checkBoxPE = new CheckBoxPropertyEditor(msg, prop.propPlayManagerPlayOnStart);
        panel.add(checkBoxPE);
        registerPropertyEditor(checkBoxPE);
        
        
        //overview group     
        msg = mRes.getString("ui.GeneralPreferencesTab.overviewTree", "\u00dcbersichtsbaum"); 
        panel = new JPanel(new TabLayout(1));
        panel.setBorder(BorderFactory.createTitledBorder(msg));
        main.add(panel);
        
        //structure of overview-tree                                 
        mOverwiewTreeStructureLabel = new JLabel();                                          
        panel.add(mOverwiewTreeStructureLabel);                        
        // Must follow creating the label, because it sets the label text; this first call also
        // loads the stored order.
        updateOverwiewTreeStructureLabel();
        
        msg = mRes.getString("ui.GeneralPreferencesTab.changeStructure", "Struktur \u00e4ndern..."); 
        mChangeOverwiewTreeStructureButton = new JButton(msg);    
        // An anonymous listener is used because this tab does not implement ActionListener itself.
        mChangeOverwiewTreeStructureButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                changeOverwiewTreeStructure();
            }
        });
        
        panel.add(mChangeOverwiewTreeStructureButton);
        
        
        //song tables group   
        msg = mRes.getString("ui.GeneralPreferencesTab.songTables", "Liedertabellen");
        panel = new JPanel(new TabLayout(1));
        panel.setBorder(BorderFactory.createTitledBorder(msg));
        main.add(panel);
        
        msg = mRes.getString("ui.GeneralPreferencesTab.autoAdjustColumnWidths", "Spaltenbreiten automatisch anpassen"); 
        checkBoxPE = new CheckBoxPropertyEditor(msg , prop.propAutoPreferredColumnWidth);
        panel.add(checkBoxPE);
        registerPropertyEditor(checkBoxPE);   
        
        
        //others
        msg = mRes.getString("ui.GeneralPreferencesTab.writeErrorsToLogfile", "Fehler in Logfile schreiben");
        checkBoxPE = new CheckBoxPropertyEditor(msg, prop.propLogErrors);
        // Added straight to the main panel, outside any titled group.
        main.add(checkBoxPE);
        registerPropertyEditor(checkBoxPE);   
    
       
        //help button
        main.add(panel = new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        panel.add(new HilfeButton(this, "/de/elrenor/playlist/help/GeneralPreferencesTab.html")); 
    }

    
    /**
     * Shows the current structure of the overview-tree in the label,
     * loading it from the properties if not yet set.
     */ 
    void updateOverwiewTreeStructureLabel() {
        // Lazy load: only the first call, or a call after the field became null, reads the stored
        // order.
        if ( mOverwiewTreeStructure == null ) {
            PlaylistProperties prop = PlaylistProperties.getInstance();
            mOverwiewTreeStructure = prop.propChoiceTreeOrder.getIntArray();  
        }
        
        String msg = mRes.getString("ui.GeneralPreferencesTab.structure", "Struktur:");        
        // The label reads like a path: with File.separator "/" and two ids whose UI names are A
        // and B, the fallback text gives "Struktur: /[A]/[B]/".
        String structure = msg + " " + File.separator ;
        // An empty array leaves just the prefix and one separator.
        for ( int i=0; i<mOverwiewTreeStructure.length; i++ ) {
            String uiString = Song.idToUiString(mOverwiewTreeStructure[i]);
            structure += "[" + uiString + "]" + File.separator;
        }
        
        mOverwiewTreeStructureLabel.setText(structure);
    }
    
     
    /**
     * Opens a dialog where the user can change the structure of the overview-tree.
     * Updates also the label shown to the user.
     * @see ChoiceTree#showChangeTreeOrderDialog
     */ 
    void changeOverwiewTreeStructure() {
        // The dialog receives the current working order and its result replaces it; nothing
        // reaches the properties until savePreferences.
        mOverwiewTreeStructure = ChoiceTree.showChangeTreeOrderDialog(this, mOverwiewTreeStructure); 
        // If the dialog returned null, this call reloads the stored order.
        updateOverwiewTreeStructureLabel();
    }
    
 
    //////////////////////////////////////////////////////////////////
    

    /**
     *
     * @see de.elrenor.tools.ui.prop.AbstractPreferencesTab
     */ 
     public String getTitle() {
        return mRes.getString("ui.GeneralPreferencesTab.title", "Allgemein");
    }
    
    
 
    /**
     * Saves all settings from the preferences dialog.
     * @return was saving sucessful?
     */ 
    public boolean savePreferences() {
        // Registered editors are saved first; on failure the tree order is not written and false
        // is returned.
        boolean saveWasSucessful = super.savePreferences();
        if (!saveWasSucessful) {
            return false;
        }
        
        PlaylistProperties prop = PlaylistProperties.getInstance();
        // The field is non-null here because init already loaded it.
        prop.propChoiceTreeOrder.setIntArray(mOverwiewTreeStructure);  
        // Called after the order is written, so the refresh sees the new tree structure.
        Global.updateUserinterface();
        
        return true;
    }

}
