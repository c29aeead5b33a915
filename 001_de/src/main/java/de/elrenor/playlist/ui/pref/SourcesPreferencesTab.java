/*
 * Lets the user edit the list of data sources, with one tab per source, and works on a copy of the
 * global source vector until the preferences are saved. Each tab is a SourcePropertiesComponent
 * bound to one Source. The add and remove buttons change both the copy and the tabs, and typing in
 * a tab's name field renames that tab. savePreferences rejects duplicate names, then has every tab
 * write its fields back into its Source, and then publishes the edited vector through Global.
 */
package de.elrenor.playlist.ui.pref;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Source;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.prop.IPreferencesTab;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class SourcesPreferencesTab extends JPanel implements IPreferencesTab
, ActionListener, CaretListener
{
  /**
   * Working copy of the sources. Vector.clone copies only the element references, so adding or
   * removing here leaves the global vector untouched until savePreferences. The Source objects
   * themselves are the same ones held in the vector that Global returned.
   */
  Vector mSourceVec;
  
  JButton mAddSourceButton;
  JButton mDeleteSourceButton;
  JTabbedPane mTabbedPane;

  public SourcesPreferencesTab()
  {
    super();
    mSourceVec = (Vector) Global.getQuelleVector().clone();
    init();
  }
  
  private void init()
  {
    setLayout( new FlowLayout( FlowLayout.LEFT ) );

    JPanel haupt = new JPanel( new TabLayout( 1 ) );
    add( haupt );

    JPanel panel;
    haupt.add( panel = new JPanel( new TabLayout( 2 ) ) );
    
    String msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.addSource", "Datenquelle hinzufügen" );
    panel.add( mAddSourceButton = new JButton( msg ) );
    mAddSourceButton.addActionListener( this );

    msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.removeSource", "Datenquelle entfernen" );
    panel.add( mDeleteSourceButton = new JButton( msg ) );
    mDeleteSourceButton.addActionListener( this );
    // Deleting is allowed only while more than one source exists, so this button cannot empty the
    // list. addSource and deleteSource recompute this after every change.
    mDeleteSourceButton.setEnabled( mSourceVec.size() > 1 );
    
    haupt.add( mTabbedPane = new JTabbedPane() );

    for( int i = 0; i < mSourceVec.size(); i++ )
    {
      Source source = (Source) mSourceVec.elementAt( i );
      SourcePropertiesComponent comp = new SourcePropertiesComponent( source );
      mTabbedPane.addTab( comp.mNameTF.getText(), comp );
      // The tab listens to its own name field so that caretUpdate can keep the tab title in step
      // with the typed name.
      comp.mNameTF.addCaretListener( this );
    }

    haupt.add( panel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) ) );
    panel.add( new HilfeButton( this, "/de/elrenor/playlist/help/SourcesPreferencesTab.html" ) );  
  }
  
  public Vector getSourcesVector()
  {
    return mSourceVec;
  }
  
  /**
   * Removes the selected tab's source after a yes/no confirmation. Only the working copy changes,
   * so the removal becomes global at the next successful save. The delete button is enabled only
   * with more than one tab, so a selected tab exists.
   */
  void deleteSource()
  {
    SourcePropertiesComponent comp = (SourcePropertiesComponent) mTabbedPane.getSelectedComponent();
    Object[] args = new Object[]{ comp.mNameTF.getText() };
    String msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.question.1", "Soll die Datenquelle {0} wirklich gelöscht werden?", args );
    if( UiToolkit.showYesNoDialog( this, msg ) )
    {
      mSourceVec.remove( comp.mSource );
      mTabbedPane.remove( comp );
    }
    // Recomputed even when the user answers no; the state is then unchanged.
    mDeleteSourceButton.setEnabled( mSourceVec.size() > 1 );
  }
  
  /**
   * Appends a fresh Source with its own tab and selects that tab so the user edits it next.
   * Deletion is re-enabled once two or more sources exist.
   */
  void addSource()
  {
    Source source = new Source();
    mSourceVec.add( source );
    SourcePropertiesComponent comp = new SourcePropertiesComponent( source );
    mTabbedPane.addTab( comp.mNameTF.getText(), comp );
    mTabbedPane.setSelectedComponent( comp );
    comp.mNameTF.addCaretListener( this );
    mDeleteSourceButton.setEnabled( mSourceVec.size() > 1 );
  }

  
  public String getTitle()
  {
    return Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.title", "Datenquellen" );
  }

  
  public Component getPreferencesComponent()
  {
    return this;
  }

  public void updateContent()
  {  
  }
  
  /**
   * Validates and commits in two passes. First every pair of tabs is compared by name text: for
   * names A, B, A the pair i=0, j=2 matches, which shows a message and blocks the save. The break
   * only leaves the inner loop. The tabs are written back and the vector published only if no pair
   * matches.
   */
  public boolean savePreferences()
  {

    boolean valuesAreConsistent = true;

    for( int i = 0; i < mTabbedPane.getTabCount(); i++ )
    {
      SourcePropertiesComponent firstComp = (SourcePropertiesComponent) mTabbedPane.getComponentAt( i );

      for( int j = i + 1; j < mTabbedPane.getTabCount(); j++ )
      {
        SourcePropertiesComponent secondComp = (SourcePropertiesComponent) mTabbedPane.getComponentAt( j );

        if( firstComp.mNameTF.getText().equals( secondComp.mNameTF.getText() ) )
        {
          String msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.message.1", "Zwei Datenquellen dürfen nicht den gleichen Namen haben!" );
          UiToolkit.showMessageDialog( this, msg );
          valuesAreConsistent = false;
          break;
        }
      }
    }

    if( valuesAreConsistent )
    {
      for( int i = 0; i < mTabbedPane.getTabCount(); i++ )
      {
        SourcePropertiesComponent comp = (SourcePropertiesComponent) mTabbedPane.getComponentAt( i );
        // SourcePropertiesComponent.savePreferences returns true in every case, so this early exit
        // is not taken with the shown component.
        if( comp.savePreferences() == false )
          return false;
      }
      // Published only after each Source holds its edited values, so Global receives a vector of
      // fully updated sources.
      Global.setQuelleVector( mSourceVec );
      return true;
    }

    return false;
  }

  public void actionPerformed( ActionEvent e )
  {
    if( e.getSource() == mAddSourceButton )
    {
      addSource();
    }
    else if( e.getSource() == mDeleteSourceButton )
    {
      deleteSource();
    }
  }

  public void caretUpdate( CaretEvent evt )
  {
    Object src = evt.getSource();
    if( src instanceof JTextField )
    {
      // Caret events come from the name field being typed in, which sits on the selected tab, so
      // the selected index identifies the tab to rename.
      int idx = mTabbedPane.getSelectedIndex();
      String name = ( (JTextField) src ).getText();
      mTabbedPane.setTitleAt( idx, name );
    }
  }

  
  /**
   * Edit panel for one Source: name, directory list, writable flag and volume type. Edits stay in
   * the Swing widgets and reach the Source only when savePreferences copies them over.
   */
  protected static class SourcePropertiesComponent extends JPanel
  implements ActionListener
  {
    private Source mSource;
    
    private JTextField mNameTF;
    private JButton mAddDirectoryButton;
    private JButton mRemoveDirectoryButton;
    private DefaultListModel mDirectoryListModel;
    private JList mDirectoryList;
    private JRadioButton mRemovableVolumeRB;
    private JRadioButton mHardVolumeRB;
    private JCheckBox mWritableChB;

    public SourcePropertiesComponent( Source source )
    {
      super( new TabLayout( 1 ) );
      mSource = source;
      init();
    }
    
    void init()
    {
      setBorder( Constants.DIALOG_BORDER );
      JPanel panel;
      String msg;

      add( panel = new JPanel( new TabLayout( 2 ) ) );

      msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.name", "Name" );
      panel.add( new JLabel( msg + " " ) );
      // The outer tab reads this field's text both for the tab title and for the duplicate-name
      // check.
      panel.add( mNameTF = new JTextField( mSource.getName(), 15 ) );

      add( panel = new JPanel( new TabLayout( 2 ) ) );

      msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.addPath", "Verzeichnis hinzufügen..." );
      panel.add( mAddDirectoryButton = new JButton( msg ) );
      mAddDirectoryButton.addActionListener( this );

      msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.removePath", "Verzeichnis entfernen" );
      panel.add( mRemoveDirectoryButton = new JButton( msg ) );
      mRemoveDirectoryButton.addActionListener( this );


      mDirectoryListModel = new DefaultListModel();

      // The list model starts as a copy of the source's directories. Adding and removing
      // directories then change the model alone.
      String[] verzeichnisArray = mSource.getVerzeichnisse();
      for( int i = 0; i < verzeichnisArray.length; i++ )
      {
        mDirectoryListModel.addElement( verzeichnisArray[ i ] );
      }

      mDirectoryList = new JList( mDirectoryListModel );
      mDirectoryList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
      add( new JScrollPane( mDirectoryList ) );
      mDirectoryList.setVisibleRowCount( 3 );

      msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.writeable", "Beschreibbar (Festplatte, Zip, Netzlaufwerk, ...)" );
      add( mWritableChB = new JCheckBox( msg, mSource.istBeschreibbar() ) );
      mWritableChB.addActionListener( this );

      add( panel = new JPanel( new TabLayout( 1 ) ) );

      msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.type", "Typ" );
      panel.setBorder( BorderFactory.createTitledBorder( msg ) );

      boolean istWechseldatentraeger = mSource.istWechseldatentraeger();

      msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.removableVolume", "Wechseldatenträger (CD-ROM, Zip, ...)" );
      panel.add( mRemovableVolumeRB = new JRadioButton( msg, istWechseldatentraeger ) );
      mRemovableVolumeRB.addActionListener( this );

      msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.permanentVolume", "Fester Datenträger (Festplatte, Netzlaufwerk, ...)" );
      panel.add( mHardVolumeRB = new JRadioButton( msg, !istWechseldatentraeger ) );
      mHardVolumeRB.addActionListener( this );

      // Grouping makes the two buttons exclusive. They start with opposite values of
      // istWechseldatentraeger, so exactly one is selected, and savePreferences reads only the
      // removable button.
      ButtonGroup group = new ButtonGroup();
      group.add( mRemovableVolumeRB );
      group.add( mHardVolumeRB );
    }
    
    /**
     * Opens a directory chooser that allows several picks and starts at the last remembered path.
     * Each chosen directory is appended as an absolute path, and a start folder is remembered for
     * next time. Cancelling or choosing nothing changes neither the list nor the remembered path.
     */
    private void addDirectory()
    {
      JFileChooser chooser = new JFileChooser();
      chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
      chooser.setMultiSelectionEnabled( true );
      
      PlaylistProperties prop = PlaylistProperties.getInstance();
      String lastPath = prop.propSourcesLastPath.getString(); 
      if( lastPath != null )
      {
        chooser.setCurrentDirectory( new File( lastPath ) );
      }
      
      int selectedOption = chooser.showOpenDialog( this );

      if( selectedOption == JFileChooser.APPROVE_OPTION )
      {
        File[] fileArr = chooser.getSelectedFiles();
        if( fileArr.length > 0 )
        {
          for( int i = 0; i < fileArr.length; i++ )
          {
            mDirectoryListModel.addElement( fileArr[ i ].getAbsolutePath() );
          }
          // The parent of the last chosen directory is remembered so the next dialog opens beside
          // it; for example, choosing /music/rock stores /music. A root directory has no parent
          // and is stored as itself.
          File lastDir = fileArr[ fileArr.length - 1 ]; 
          File parent = lastDir.getParentFile();
          if( parent != null )
            lastDir = parent;          
          prop.propSourcesLastPath.setString( lastDir.getAbsolutePath() );
        }
      }
    }
    
    private void removeSelectedDirectories()
    {
      int[] selection = mDirectoryList.getSelectedIndices();
      if( selection.length != 0 )
      {
        // Removes from the highest index down because getSelectedIndices returns indices in
        // ascending order. For selection [1, 3], removing row 1 first would shift the old row 3 to
        // index 2, and index 3 would then hit the wrong row.
        for( int i = selection.length - 1; i >= 0; i-- )
        {
          mDirectoryListModel.remove( selection[ i ] );
        }
      }
      else
      {
        String msg = Constants.RESOURCE.getString( "ui.SourcesPreferencesTab.message.2", "Sie müssen erst ein Verzeichnis markieren" );
        UiToolkit.showMessageDialog( this, msg );
      }
    }

    /**
     * Copies the name, writable flag, volume type and directory list into the Source. The
     * directories go into a new array sized to the model. Returns true in every case.
     */
    public boolean savePreferences()
    {
      mSource.setName( mNameTF.getText() );
      
      mSource.setIstBeschreibbar( mWritableChB.isSelected() );

      mSource.setIstWechseldatentraeger( mRemovableVolumeRB.isSelected() );

      String[] dirArr = new String[ mDirectoryListModel.size() ];
      mDirectoryListModel.copyInto( dirArr );
      mSource.setVerzeichnisse( dirArr );
      
      return true;
    }

    public void actionPerformed( ActionEvent evt )
    {
      if( evt.getSource() == mAddDirectoryButton )
      {
        addDirectory();
      }
      else if( evt.getSource() == mRemoveDirectoryButton )
      {
        removeSelectedDirectories();
      }
    }
  }
}
