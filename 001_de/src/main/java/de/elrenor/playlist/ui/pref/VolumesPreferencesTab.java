/*
 * Lets the user edit the list of volumes, with one tab per volume, and works on a copy of the
 * global volume vector. The source choices come from a vector passed in by the caller. Each tab is
 * a VolumePropertiesComponent holding a name, a source choice and a directory structure, and
 * updateContent refreshes every tab's source list from that vector. Deleting a volume asks for
 * confirmation and at once removes its songs from the database. Name, source and structure changes
 * reach the Volume objects only in savePreferences, which first rejects duplicate names and then
 * publishes the vector through Global.
 */
package de.elrenor.playlist.ui.pref;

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

public class VolumesPreferencesTab extends JPanel
implements IPreferencesTab, ActionListener, CaretListener
{
  /**
   * Held by reference rather than copied, so the source choices follow whatever the caller changes
   * in this vector once updateContent runs.
   */
  Vector mSourcesVec;
  Vector mVolumeVec;
  
  JButton mAddVolumeButton;
  JButton mDeleteVolumeButton;
  JTabbedPane mTabbedPane;

  public VolumesPreferencesTab( Vector sourcesVec )
  {
    super();
    mSourcesVec = sourcesVec;
    // Vector.clone copies only references, so adding and removing volumes stays local until
    // savePreferences. The Volume objects are the same ones from the vector that Global returned.
    mVolumeVec = (Vector) Global.getVolumeVector().clone();
    init();
  }
  
  void init()
  {
    setLayout( new FlowLayout( FlowLayout.LEFT ) );

    JPanel haupt = new JPanel( new TabLayout( 1 ) );
    add( haupt );
    JPanel panel;
    
    haupt.add( panel = new JPanel( new TabLayout( 2 ) ) );
    
    String msg = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.addVolume", "Datenträger hinzufügen" );
    panel.add( mAddVolumeButton = new JButton( msg ) );
    mAddVolumeButton.addActionListener( this );

    msg = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.removeVolume", "Datenträger entfernen" );
    panel.add( mDeleteVolumeButton = new JButton( msg ) );
    mDeleteVolumeButton.addActionListener( this );
    // Deletion is offered only while more than one volume exists. addVolume and deleteVolume
    // recompute this after each change.
    mDeleteVolumeButton.setEnabled( mVolumeVec.size() > 1 );
    
    haupt.add( mTabbedPane = new JTabbedPane() );

    for( int i = 0; i < mVolumeVec.size(); i++ )
    {
      Volume vol = (Volume) mVolumeVec.elementAt( i );
      VolumesPreferencesTab.VolumePropertiesComponent comp = new VolumesPreferencesTab.VolumePropertiesComponent( vol, mSourcesVec );
      mTabbedPane.addTab(  comp.mNameTF.getText(), comp );
      comp.mNameTF.addCaretListener( this );
    }

    haupt.add( panel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) ) );
    panel.add( new HilfeButton( this, "/de/elrenor/playlist/help/VolumesPreferencesTab.html" ) );  
  }
  
  protected void addVolume()
  {
    Volume volume = new Volume();
    mVolumeVec.add( volume );
    VolumesPreferencesTab.VolumePropertiesComponent comp
      = new VolumesPreferencesTab.VolumePropertiesComponent( volume, mSourcesVec );
    mTabbedPane.addTab( comp.mNameTF.getText(), comp );
    mTabbedPane.setSelectedComponent( comp );
    comp.mNameTF.addCaretListener( this );
    mDeleteVolumeButton.setEnabled( mVolumeVec.size() > 1 );
  }
  
  /**
   * Unlike the other edits, a confirmed deletion takes effect at once. Every song whose volume is
   * this exact Volume object is removed from the database and Global is told the database changed,
   * whether or not the preferences are saved later. The volume itself leaves only the working
   * copy.
   */
  protected void deleteVolume()
  {
    VolumesPreferencesTab.VolumePropertiesComponent dec
      = (VolumesPreferencesTab.VolumePropertiesComponent) mTabbedPane.getSelectedComponent();
    Volume volume = dec.mVolume;
    
    Object[] args = new Object[]{ dec.mNameTF.getText() };
    String msg = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.question.1", "Soll der Datenträger {0} wirklich gelöscht werden?"
      + "\n\nAchtung! Dabei werden alle Lieder dieses Datenträgers aus der Datenbank gelöscht!", args );
    if( UiToolkit.showYesNoDialog( this, msg ) )
    {
      Database datenbank = Global.getDatabase();
      Enumeration lieder = datenbank.elements();
      while( lieder.hasMoreElements() )
      {
        Song lied = (Song) lieder.nextElement();
        if( lied.getVolume() == volume )
          datenbank.remove( lied );
      }
      mVolumeVec.remove( volume );
      mTabbedPane.remove( dec );
      Global.datenbankWurdeGeaendert();
    }
    mDeleteVolumeButton.setEnabled( mVolumeVec.size() > 1 );
  }

  
  public String getTitle()
  {
    return Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.title", "Datenträger" );
  }

  
  public Component getPreferencesComponent()
  {
    return this;
  }

  /**
   * Rebuilds each tab's source combo box so its choices match the current contents of the sources
   * vector.
   */
  public void updateContent()
  {  
    for( int i = 0; i < mTabbedPane.getTabCount(); i++ )
    {
      VolumesPreferencesTab.VolumePropertiesComponent comp
        = (VolumesPreferencesTab.VolumePropertiesComponent) mTabbedPane.getComponentAt( i );
      comp.updateContent();
    }
  }

  /**
   * Validates, then commits. Every pair of tab names is compared: for names A, B, A the pair i=0,
   * j=2 clashes, which shows a message and blocks the save. Only when all names differ does each
   * tab write its fields into its Volume, and the vector is then published.
   */
  public boolean savePreferences()
  {
    boolean kannAllesGesetzt = true;
    for( int i = 0; i < mTabbedPane.getTabCount(); i++ )
    {
      VolumesPreferencesTab.VolumePropertiesComponent first
        = (VolumesPreferencesTab.VolumePropertiesComponent) mTabbedPane.getComponentAt( i );
      for( int j = i + 1; j < mTabbedPane.getTabCount(); j++ )
      {
        VolumesPreferencesTab.VolumePropertiesComponent second = (VolumesPreferencesTab.VolumePropertiesComponent) mTabbedPane.getComponentAt( j );
        if( first.mNameTF.getText().equals( second.mNameTF.getText() ) )
        {
          String msg = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.error.1", "Zwei Datenträger dürfen nicht den gleichen Namen haben!" );
          UiToolkit.showMessageDialog( this, msg );
          kannAllesGesetzt = false;
          break;
        }
      }
    }
    
    if( kannAllesGesetzt )
    {
      for( int i = 0; i < mTabbedPane.getTabCount(); i++ )
      {
        VolumesPreferencesTab.VolumePropertiesComponent dec = (VolumesPreferencesTab.VolumePropertiesComponent) mTabbedPane.getComponentAt( i );
        dec.einstellungenSetzten();
      }
      Global.setVolumeVector( mVolumeVec );
      return true;
    }
    else
      return false;
  }

  public void actionPerformed( ActionEvent e )
  {
    if( e.getSource() == mAddVolumeButton )
    {
      addVolume();
    }
    else if( e.getSource() == mDeleteVolumeButton )
    {
      deleteVolume();
    }
  }

  /**
   * Renames the selected tab, since the name field being typed in sits on that tab.
   */
  public void caretUpdate( CaretEvent e )
  {
    Object src = e.getSource();
    if( src instanceof JTextField )
      mTabbedPane.setTitleAt( mTabbedPane.getSelectedIndex(), ( (JTextField) src ).getText() );
  }

  
  /**
   * Edit panel for one Volume. The structure stays in mStructure and the source in the combo box
   * until einstellungenSetzten writes them, along with the name, into the Volume.
   */
  protected static class VolumePropertiesComponent extends JPanel
  implements ActionListener
  {

  
  /**
   * UI labels of the four structure levels that the order dialog in changeStructure offers.
   */
  final static String[] STRUCTURE_TYPES =
  {
    Constants.RESOURCE.getString( "shared.genre", "Musikrichtung" ),
    Constants.RESOURCE.getString( "shared.artist", "Interpret" ),
    Constants.RESOURCE.getString( "shared.album", "Album" ),
    Constants.RESOURCE.getString( "shared.mude", "Stimmung" )
  };

    Vector mSourcesVec;
    JTextField mNameTF;
    JLabel mStructureLabel;
    JComboBox mSourceCB;
    JButton mChangeStructureButton;
    int[] mStructure;
    Volume mVolume;

    public VolumePropertiesComponent( Volume volume, Vector sourcesVec )
    {
      super( new TabLayout( 1 ) );
      mVolume = volume;
      mSourcesVec = sourcesVec;
      // Working structure held as level ids. changeStructure replaces it and setStrukturLabel
      // displays it.
      mStructure = volume.getStruktur();
      init();
    }
    
    void init()
    {
      setBorder( Constants.DIALOG_BORDER );
      String msg;
      
      JPanel panel;
      add( panel = new JPanel( new TabLayout( 2 ) ) );
      msg = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.name", "Name" );
      panel.add( new JLabel( msg + " " ) );
      panel.add( this.mNameTF = new JTextField( mVolume.getName(), 15 ) );
      
      msg = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.source", "Datenquelle" );
      panel.add( new JLabel( msg + " " ) );
      panel.add( mSourceCB = new JComboBox() );
      
      add( panel = new JPanel( new TabLayout( 1 ) ) );
      msg = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.pathStructure", "Verzeichnisstruktur" );
      panel.setBorder( BorderFactory.createTitledBorder( msg ) );
      
      panel.add( mStructureLabel = new JLabel() );

      msg = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.changeStructure", "Struktur ändern..." );
      mChangeStructureButton = new JButton( msg );
      mChangeStructureButton.addActionListener( this );
      panel.add( mChangeStructureButton );
      setStrukturLabel();
      // Fills the source combo box and selects the volume's current source.
      updateContent();
    }

    /**
     * Called only from savePreferences, after the duplicate-name check. The source written is
     * whatever the combo box currently shows.
     */
    public void einstellungenSetzten()
    {
      mVolume.setName( mNameTF.getText() );
      mVolume.setStruktur( mStructure );
      mVolume.setSource( (Source)mSourceCB.getSelectedItem() );
    }
    
    /**
     * Converts the id structure to UI labels for the order dialog. Unless the dialog returns null,
     * it converts the chosen labels back to ids and refreshes the label. The Volume itself is not
     * touched until einstellungenSetzten.
     */
    void changeStructure()
    {
      String title = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.changeStructureTitle", "Verzeichnisstruktur ändern" );
      
      Object[] args = new Object[]{ mVolume.getName() };
      String descr = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.changeStructureDesrc",
        "Wählen Sie die Ebenen der Verzeichnisstruktur\ndes Datenträgers {0}.", args );
      
      String []structureAsUiString = Song.idArrToUiStringArr( mStructure );
      Object[] asObjectArray = UiToolkit.showOrderDialog( this, title, descr, structureAsUiString, STRUCTURE_TYPES );
      
      if( asObjectArray != null )
      {
        structureAsUiString = Converter.toStringArray( asObjectArray );
        mStructure = Song.uiStringArrToIdArr( structureAsUiString );
        setStrukturLabel();
      }
    }
    
    void setStrukturLabel()
    {
      String msg = Constants.RESOURCE.getString( "ui.VolumesPreferencesTab.structure", "Struktur" );
      mStructureLabel.setText( msg + ": " + Volume.getStringForStruktur( mStructure ) );
    }
    
    /**
     * Re-adds every source and then reselects the source stored in the Volume, not the one picked
     * in the combo box, so an unsaved pick is reset. Adding to the emptied model selects its first
     * item, and JComboBox keeps that selection when the stored source is not in the list.
     */
    void updateContent()
    {
      mSourceCB.removeAllItems();
      for( int i = 0; i < mSourcesVec.size(); i++ )
        mSourceCB.addItem( mSourcesVec.elementAt( i ) );
      mSourceCB.setSelectedItem( mVolume.getSource() );
    }
    
    public void actionPerformed( ActionEvent evt )
    {
      if( evt.getSource() == mChangeStructureButton )
      {
        changeStructure();
      }
    }
}
}
