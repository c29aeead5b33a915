/*
 * Edits the set of volumes in a preferences tab, one tab per volume, each holding a
 * VolumePropertiesComponent for name, data source and directory structure. The tab works on a
 * clone of the global volume vector: adding or removing volumes changes only that clone until
 * savePreferences hands it to Global.setVolumeVector. Because Vector.clone copies only the vector,
 * the clone still holds the same Volume objects that einstellungenSetzten writes into. Deleting a
 * volume is the exception, since it removes that volume's songs from the database at once, before
 * any save. caretUpdate keeps tab titles in step with the name fields.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Database;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Source;
import de.elrenor.playlist.data.Volume;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.prop.IPreferencesTab;
import de.elrenor.tools.util.Converter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class VolumesPreferencesTab extends JPanel implements IPreferencesTab, ActionListener, CaretListener {
	
  /**
   * Passed by reference to every VolumePropertiesComponent, so their updateContent rereads
   * whatever this vector holds at that moment.
   */
  Vector mSourcesVec;
  Vector mVolumeVec;
  
  JButton mAddVolumeButton;
  JButton mDeleteVolumeButton;
  
  JTabbedPane mTabbedPane;
  
  public VolumesPreferencesTab(Vector sourcesVec) {
    mSourcesVec = sourcesVec;
    mVolumeVec = (Vector) Global.getVolumeVector().clone();
    init();  
  }
  
  void init() {
    setLayout(new FlowLayout(FlowLayout.LEFT));
    
    JPanel cp = new JPanel(new TabLayout(1));
    add(cp);
    
    JPanel buttons = new JPanel(new TabLayout(2));
    cp.add(buttons);
    String addVolume = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.addVolume", "Datenträger hinzufügen");
    buttons.add(mAddVolumeButton = new JButton(addVolume));
    mAddVolumeButton.addActionListener(this);
    String removeVolume = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.removeVolume", "Datenträger entfernen");
    buttons.add(mDeleteVolumeButton = new JButton(removeVolume));
    mDeleteVolumeButton.addActionListener(this);
    // Enabled only while more than one volume exists, so the last volume cannot be deleted through
    // the button; addVolume and deleteVolume recompute this after each change.
    mDeleteVolumeButton.setEnabled(mVolumeVec.size() > 1);
    
    cp.add(mTabbedPane = new JTabbedPane());
    for (int i = 0; i < mVolumeVec.size(); ++i) {
      Volume v = (Volume) mVolumeVec.elementAt(i);
      VolumePropertiesComponent tmp = new VolumePropertiesComponent(v, mSourcesVec);
      // The tab title starts as the name field's text; the caret listener added next keeps it
      // updated while the user types.
      mTabbedPane.addTab(tmp.mNameTF.getText(), tmp);
      tmp.mNameTF.addCaretListener(this);
    }
    
    // Hilfe-Button
    JPanel hilfePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    cp.add(hilfePanel);
    hilfePanel.add(new HilfeButton(this, "/de/elrenor/playlist/help/VolumesPreferencesTab.html"));
  }
  
  protected void addVolume() {
    // The new volume goes into the clone only and reaches Global when savePreferences succeeds;
    // its tab is selected so it can be edited directly.
    Volume v = new Volume();
    mVolumeVec.add(v);
    VolumePropertiesComponent tmp = new VolumePropertiesComponent(v, mSourcesVec);
    mTabbedPane.addTab(tmp.mNameTF.getText(), tmp);
    mTabbedPane.setSelectedComponent(tmp);
    tmp.mNameTF.addCaretListener(this);
    
    mDeleteVolumeButton.setEnabled(mVolumeVec.size() > 1);
  }
  
  protected void deleteVolume() {
    VolumePropertiesComponent tmp = (VolumePropertiesComponent) mTabbedPane.getSelectedComponent();
    Volume v = tmp.mVolume;
    
    Object[] args = { tmp.mNameTF.getText() };
    String deleteVolume = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.question.1", "Soll der Datenträger {0} wirklich gelöscht werden?\n\nAchtung! Dabei werden alle Lieder dieses Datenträgers aus der Datenbank gelöscht!", args);
    if (UiToolkit.showYesNoDialog(this, deleteVolume)) {
      // Alle Lieder dieses Datenträgers löschen
      Database db = Global.getDatabase();
      for (Enumeration e = db.elements(); e.hasMoreElements(); ) {
        Song tmpS = (Song) e.nextElement();
        // Songs are matched by reference to the Volume object, not by name.
        if (tmpS.getVolume() == v) {
          db.remove(tmpS);
        }
      }
      
      // Unterfache löschen
      mVolumeVec.remove(v);
      mTabbedPane.remove(tmp);
      
      // The database change is reported right away and stands even if savePreferences is never
      // called; only the removal from mVolumeVec waits for a save.
      Global.datenbankWurdeGeaendert();
    }
    
    // Runs whether or not the user confirmed, keeping the button state in step with the vector
    // size.
    mDeleteVolumeButton.setEnabled(mVolumeVec.size() > 1);
  }
  
  public String getTitle() {
    return Constants.RESOURCE.getString("ui.VolumesPreferencesTab.title", "Datenträger");
  }
  
  public Component getPreferencesComponent() {
    return this;
  }
  
  public void updateContent() {
    for (int i = 0; i < mTabbedPane.getTabCount(); ++i) {
      VolumePropertiesComponent tmp = (VolumePropertiesComponent) mTabbedPane.getComponentAt(i);
      tmp.updateContent();
    }
  }

  /**
   * Names are compared pairwise with exact, case-sensitive equals; the break leaves only the inner
   * loop, so with three tabs named A the message appears twice, once for tabs 0 and 1 and once for
   * tabs 1 and 2.
   */
  public boolean savePreferences() {
    boolean b = true;
    
    // Doppelte Namen feststellen
    for (int i = 0; i < mTabbedPane.getTabCount(); ++i) {
      VolumePropertiesComponent tmpI = (VolumePropertiesComponent) mTabbedPane.getComponentAt(i);
      for (int j = i + 1; j < mTabbedPane.getTabCount(); ++j) {
        VolumePropertiesComponent tmpJ = (VolumePropertiesComponent) mTabbedPane.getComponentAt(j);
        if (tmpI.mNameTF.getText().equals(tmpJ.mNameTF.getText())) {
          String erWV = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.error.1", "Zwei Datenträger dürfen nicht den gleichen Namen haben!");
          UiToolkit.showMessageDialog(this, erWV);
          b = false;
          break;
        }
      }
    }
    
    // Einstellungen setzen
    if (b) {
      for (int i = 0; i < mTabbedPane.getTabCount(); ++i) {
        VolumePropertiesComponent tmp = (VolumePropertiesComponent) mTabbedPane.getComponentAt(i);
        tmp.einstellungenSetzten();
      }
      
      Global.setVolumeVector(mVolumeVec);
    }
    
    return b;
  }
  
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == mAddVolumeButton) {
      addVolume();
    }
    else if (evt.getSource() == mDeleteVolumeButton) {
      deleteVolume();
    }
  }
  
  /**
   * The selected tab is retitled, which assumes the field that fired belongs to that tab; this
   * holds for typing, since only the visible tab's field can be edited.
   */
  public void caretUpdate(CaretEvent evt) {
    Object o = evt.getSource();
    if (o instanceof JTextField) {
      mTabbedPane.setTitleAt(mTabbedPane.getSelectedIndex(), ((JTextField) o).getText());
    }
  }
  
  protected static class VolumePropertiesComponent extends JPanel implements ActionListener {
    /**
     * Four localized level labels offered by the order dialog; Song converts between these labels
     * and the numeric ids kept in mStructure.
     */
    static final String[] STRUCTURE_TYPES = new String[] { Constants.RESOURCE.getString("shared.genre", "Musikrichtung"),
                                                           Constants.RESOURCE.getString("shared.artist", "Interpret"),
                                                           Constants.RESOURCE.getString("shared.album", "Album"),
                                                           Constants.RESOURCE.getString("shared.mude", "Stimmung") };
    
    Vector mSourcesVec;
    
    JTextField mNameTF;
    JLabel mStructureLabel;
    JComboBox mSourceCB;
    
    JButton mChangeStructureButton;
    
    /**
     * Working structure ids; changeStructure replaces this field without touching the Volume, and
     * only einstellungenSetzten passes it on.
     */
    int mStructure[];
    
    Volume mVolume;
    
    public VolumePropertiesComponent(Volume v, Vector sourcesVec) {
      super(new TabLayout(1));
      mVolume = v;
      mSourcesVec = sourcesVec;
      mStructure = v.getStruktur();
      init();
    }
    
    void init() {
      setBorder(Constants.DIALOG_BORDER);
      
      JPanel namePanel = new JPanel(new TabLayout(2));
      add(namePanel);
      String name = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.name", "Name");
      namePanel.add(new JLabel(name + " "));
      
      namePanel.add(mNameTF = new JTextField(mVolume.getName(), 15));
      
      String datenquelle = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.source", "Datenquelle");
      namePanel.add(new JLabel(datenquelle + " "));
      namePanel.add(mSourceCB = new JComboBox());
      
      JPanel structurePanel = new JPanel(new TabLayout(1));
      add(structurePanel);
      String strName = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.pathStructure", "Verzeichnisstruktur");
      structurePanel.setBorder(BorderFactory.createTitledBorder(strName));
      
      structurePanel.add(mStructureLabel = new JLabel());
      String strChangeStructure = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.changeStructure", "Struktur ändern...");
      structurePanel.add(mChangeStructureButton = new JButton(strChangeStructure));
      mChangeStructureButton.addActionListener(this);
      
      setStrukturLabel();
      updateContent();
    }
    
    /**
     * Called by savePreferences only after the duplicate-name check passes; it writes the name
     * text, the structure ids and the chosen source into the Volume shared with the global vector.
     */
    public void einstellungenSetzten() {
      mVolume.setName(mNameTF.getText());
      mVolume.setStruktur(mStructure);
      mVolume.setSource((Source) mSourceCB.getSelectedItem());
    }
    
    void changeStructure() {
      String title = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.changeStructureTitle", "Verzeichnisstruktur ändern");
      Object[] args = { mVolume.getName() };
      String desc = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.changeStructureDesrc", "Wählen Sie die Ebenen der Verzeichnisstruktur\ndes Datenträgers {0}.", args);
      // The order dialog receives the current levels as UI strings plus all four choices; a null
      // result leaves mStructure and the label unchanged.
      Object[] newStruct = UiToolkit.showOrderDialog(this, title, desc, Song.idArrToUiStringArr(mStructure), STRUCTURE_TYPES);
      
      if (newStruct != null) {
        mStructure = Song.uiStringArrToIdArr(Converter.toStringArray(newStruct));
        setStrukturLabel();
      }
    }

    void setStrukturLabel() {
      String structure = Constants.RESOURCE.getString("ui.VolumesPreferencesTab.structure", "Struktur");
      mStructureLabel.setText(structure + ": " + Volume.getStringForStruktur(mStructure));
    }
    
    void updateContent() {
      // The combo box is rebuilt from scratch and then set to the volume's stored source, not to
      // the item chosen before, so an unsaved source choice falls back to the stored one each time
      // this runs.
      mSourceCB.removeAllItems();
      for (int i = 0; i < mSourcesVec.size(); ++i) {
        mSourceCB.addItem(mSourcesVec.elementAt(i));
    	}
      mSourceCB.setSelectedItem(mVolume.getSource());
    }
    
    public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == mChangeStructureButton) {
        changeStructure();
      }
    }
  }
}
