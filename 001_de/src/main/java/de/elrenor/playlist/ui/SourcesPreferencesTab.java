/*
 * Edits a working list of data sources for the preferences dialog, showing one tab per Source.
 * Each tab is a SourcePropertiesComponent that writes its checkbox, radio button and directory
 * changes straight into its own Source. Name edits go through caretUpdate to both the tab title
 * and the Source name. The tab at index i always shows the Source at index i of mSourceVec, and
 * adding and deleting keep this pairing. savePreferences rejects duplicate names and otherwise
 * hands the list to Global.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Source;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.prop.IPreferencesTab;
import de.elrenor.tools.util.SmartProperties;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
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
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Panel, in dem die Optionen für die Quellen gesetzt werden können.
 */
public class SourcesPreferencesTab extends JPanel implements IPreferencesTab, ActionListener, CaretListener {

	//Daten
	/** Quellen, die über Buttons angehangen, gelöscht und verändert werden */
	Vector mSourceVec;

	//UI
	/** Schaltfläche zum Hinzufügen einer neuen Quelle */
	JButton mAddSourceButton;
	/** Schaltfläche zum Löschen der aktuellen Quelle */
	JButton mDeleteSourceButton;
	/** TabbedPane, das die Quellen als Reiter enthält */
	JTabbedPane mTabbedPane;


	/**
	 * Vector.clone is shallow: adding or removing sources here leaves Global's list alone until
	 * saving, but the Source objects are shared with it. Edits to an existing source therefore
	 * change Global's object at once.
	 */
	public SourcesPreferencesTab() {
		mSourceVec = (Vector)Global.getQuelleVector().clone();
		init();
	}

	private void init() {
		setLayout( new FlowLayout(FlowLayout.LEFT) );

		JPanel panel = new JPanel(new TabLayout(1));
		add( panel );
		//Buttons: Hinzufügen einer neuen Quelle, Löschen der aktuellen Quelle
		JPanel subPanel = new JPanel(new TabLayout(2));
		panel.add( subPanel );
		String text = Constants.RESOURCE.getString("ui.SourcesPreferencesTab.addSource", "Datenquelle hinzufügen");
		mAddSourceButton = new JButton( text );
		subPanel.add( mAddSourceButton );
		mAddSourceButton.addActionListener( this );
		text = Constants.RESOURCE.getString("ui.SourcesPreferencesTab.removeSource", "Datenquelle entfernen");
		mDeleteSourceButton = new JButton( text );
		subPanel.add( mDeleteSourceButton );
		mDeleteSourceButton.addActionListener( this );
		// The delete button is enabled only while more than one source exists, so the list cannot
		// be emptied through it.
		mDeleteSourceButton.setEnabled( mSourceVec.size() > 1 );

		mTabbedPane = new JTabbedPane();
		panel.add( mTabbedPane );
		//Quellen jeweils als Reiter hinzufügen
		for(int i=0; i<mSourceVec.size(); i++) {
			Source source = (Source)mSourceVec.elementAt(i);
			SourcePropertiesComponent c = new SourcePropertiesComponent( source );
			mTabbedPane.addTab( c.mNameTF.getText(), c );
			c.mNameTF.addCaretListener( this );
		}

		subPanel = new JPanel( new FlowLayout(FlowLayout.RIGHT) );
		panel.add( subPanel );
		subPanel.add( new HilfeButton(this, "/de/elrenor/playlist/help/SourcesPreferencesTab.html") );
	}

	/** Ermittelt die Quellen in diesem Panel */
	public Vector getSourcesVector() {
		return mSourceVec;
	}

	/** Löscht die aktuell ausgewählte Quelle */
	void deleteSource() {
		// The button is enabled only with at least two tabs, so a tab is selected here.
		SourcePropertiesComponent c = (SourcePropertiesComponent)mTabbedPane.getSelectedComponent();
		Object[] args = new Object[] {c.mNameTF.getText()};
		// {0} in the message is filled with the source's current name.
		String question = Constants.RESOURCE.getString("ui.SourcesPreferencesTab.question.1", "Soll die Datenquelle {0} wirklich gelöscht werden?", args);
		if( UiToolkit.showYesNoDialog(this, question) ) {
			mSourceVec.remove( c.mSource );
			mTabbedPane.remove( c );
		}
		// This runs even when the user answers no, which leaves the state unchanged.
		mDeleteSourceButton.setEnabled( mSourceVec.size() > 1 );
	}

	/** Fügt eine leere neue Quelle hinzu und wählt diese aus */
	void addSource() {
		// The new source goes to the end of both the vector and the tab list, keeping their
		// indices paired.
		Source newSource = new Source();
		mSourceVec.add( newSource );
		SourcePropertiesComponent c = new SourcePropertiesComponent( newSource );
		mTabbedPane.addTab( c.mNameTF.getText(), c );
		mTabbedPane.setSelectedComponent( c );
		c.mNameTF.addCaretListener( this );
		mDeleteSourceButton.setEnabled( mSourceVec.size() > 1 );
	}

	//
	//	Implementierung von IPreferencesTab
	//

	public String getTitle() {
		return Constants.RESOURCE.getString("ui.SourcesPreferencesTab.title", "Datenquellen");
	}

	public Component getPreferencesComponent() {
		return this;
	}

	/**
	 * Left empty: the tab reads its data only once, in the constructor.
	 */
	public void updateContent() {
	}

	public boolean savePreferences() {
		//Quellen speichern
		boolean save = true;
		// Every pair of tabs is compared once (i < j), and the comparison is exact and
		// case-sensitive. With names A, B, A, tabs 0 and 2 match, so saving fails. The break
		// leaves only the inner loop, so three tabs named A give two messages, one for i=0 and one
		// for i=1.
		for(int i=0; i<mTabbedPane.getTabCount(); i++) {
			SourcePropertiesComponent c = (SourcePropertiesComponent)mTabbedPane.getComponentAt(i);
			for(int j=i+1; j<mTabbedPane.getTabCount(); j++) {
				SourcePropertiesComponent otherC = (SourcePropertiesComponent)mTabbedPane.getComponentAt(j);
				if( c.mNameTF.getText().equals( otherC.mNameTF.getText() ) ) {
					UiToolkit.showMessageDialog(this, Constants.RESOURCE.getString("ui.SourcesPreferencesTab.message.1", "Zwei Datenquellen dürfen nicht den gleichen Namen haben!"));
					save = false;
					break;
				}
			}
		}
		if( save ) {
			// Global receives this working vector itself, not a copy.
			Global.setQuelleVector( mSourceVec );
		}

		return save;
	}

	//
	//	Implementierung von ActionListener
	//

	public void actionPerformed(ActionEvent e) {
		if( e.getSource() == mAddSourceButton ) {
			addSource();
		}
		else if( e.getSource() == mDeleteSourceButton ) {
			deleteSource();
		}
	}

	//
	//	Implementierung von CaretListener
	//

	public void caretUpdate(CaretEvent e) {
		// Caret events also fire when the caret only moves, so the title is rewritten then too.
		// The selected index is used on the grounds that the field being edited belongs to the
		// visible tab, and through the pairing it also picks the Source in mSourceVec.
		Object src = e.getSource();
		if( src instanceof JTextField ) {
			int idx = mTabbedPane.getSelectedIndex();
			String newName = ((JTextField)src).getText();
			mTabbedPane.setTitleAt( idx, newName );
			((Source)mSourceVec.elementAt(idx)).setName(newName);
		}
	}

	/**
	 * Panel mit den Feldern einer Quelle
	 */
	protected static class SourcePropertiesComponent extends JPanel implements ActionListener {

		//UI
		/** Feld für den Namen der Quelle */
		JTextField mNameTF;
		/** Schaltfläche zum Hinzufügen eines Verzeichnisses */
		JButton mAddDirectoryButton;
		/** Schaltfläche zum Entfernen des selektierten Verzeichnisses */
		JButton mRemoveDirectoryButton;
		/** Liste der Verzeichnisse der aktuellen Quelle */
		JList mDirectoryList;
		/** RadioButton, wenn die Quelle ein Wechseldatenträger ist */
		JRadioButton mRemovableVolumeRB;
		/** RadioButton, wenn die Quelle ein fester Datenträger ist */
		JRadioButton mHardVolumeRB;
		/** Checkbox, ob die Quelle beschreibbar ist */
		JCheckBox mWritableChB;

		//Daten
		/** Quelle, deren Eigenschaften in den UI-Elementen angezeigt werden */
		Source mSource;
		/** String-Vector mit den Verzeichnissen */
		Vector mDirectoryVec;

		/**
		 * Erzeugt ein neues Panel zum Bearbeiten der Eigenschaften einer Quelle.
		 *
		 * @param source Quelle, deren Eigenschaften in den UI-Elementen angezeigt werden
		 */
		public SourcePropertiesComponent(Source source) {
			// Shows the given Source's fields in a one-column TabLayout.
			super( new TabLayout(1) );
			mSource = source;

			init();
		}

		void init() {
			setBorder( Constants.DIALOG_BORDER );
			// The directories are copied into a Vector, which backs the JList and can be added to
			// or removed from.
			mDirectoryVec = new Vector();
			String[] directories = mSource.getVerzeichnisse();
			for(int i=0; i<directories.length; i++) {
				mDirectoryVec.add( directories[i] );
			}

			JPanel panel = new JPanel(new TabLayout(2));
			add( panel );
			String text = Constants.RESOURCE.getString("ui.SourcesPreferencesTab.name", "Name");
			panel.add( new JLabel(text + " ") );
			mNameTF = new JTextField( mSource.getName(), 15 );
			panel.add( mNameTF );

			panel = new JPanel(new TabLayout(2));
			add( panel );
			text = Constants.RESOURCE.getString("ui.SourcesPreferencesTab.addPath", "Verzeichnis hinzufügen...");
			mAddDirectoryButton = new JButton(text);			//"verzeichnis hinzufügen" | "verzeichnis entfernen"
			panel.add( mAddDirectoryButton );
			mAddDirectoryButton.addActionListener( this );
			text = Constants.RESOURCE.getString("ui.SourcesPreferencesTab.removePath", "Verzeichnis entfernen");
			mRemoveDirectoryButton = new JButton(text);
			panel.add( mRemoveDirectoryButton );
			mRemoveDirectoryButton.addActionListener( this );

			// Changing mDirectoryVec raises no list events, so after each change the list is
			// refreshed with setListData.
			mDirectoryList = new JList(mDirectoryVec);
			JScrollPane scrollPane = new JScrollPane( mDirectoryList );
			add( scrollPane );
			mDirectoryList.setVisibleRowCount(3);

			text = Constants.RESOURCE.getString("ui.SourcesPreferencesTab.writeable", "Beschreibbar (Festplatte, Zip, Netzlaufwerk, ...)");
			// Like the radio buttons below, the checkbox starts from the Source and writes back to
			// it on each action.
			mWritableChB = new JCheckBox(text, mSource.istBeschreibbar());
			add( mWritableChB );
			mWritableChB.addActionListener( this );

			panel = new JPanel(new TabLayout(1));
			add( panel );
			panel.setBorder(BorderFactory.createTitledBorder(Constants.RESOURCE.getString("ui.SourcesPreferencesTab.type", "Typ")));

			boolean isRemovableVolume = mSource.istWechseldatentraeger();
			text = Constants.RESOURCE.getString("ui.SourcesPreferencesTab.removableVolume", "Wechseldatenträger (CD-ROM, Zip, ...)");
			mRemovableVolumeRB = new JRadioButton(text, isRemovableVolume);
			panel.add( mRemovableVolumeRB );
			mRemovableVolumeRB.addActionListener( this );
			text = Constants.RESOURCE.getString("ui.SourcesPreferencesTab.permanentVolume", "Fester Datenträger (Festplatte, Netzlaufwerk, ...)");
			mHardVolumeRB = new JRadioButton(text, !isRemovableVolume);
			panel.add( mHardVolumeRB );
			mHardVolumeRB.addActionListener( this );

			// The group makes the two types exclusive; each button's own action sets the removable
			// flag to true or false.
			ButtonGroup rbg = new ButtonGroup();
			rbg.add( mRemovableVolumeRB );
			rbg.add( mHardVolumeRB );
		}

		/** Aktualisiert die Verzeichnisse der Quelle mit der Liste */
		void updateQuelleVerzeichnisse() {
			// The whole directory list replaces the Source's directories, so the Source always
			// holds the list as it is shown.
			String[] directories = new String[ mDirectoryVec.size() ];
			mDirectoryVec.copyInto( directories );
			mSource.setVerzeichnisse( directories );
		}

		/**
		 * Zeigt einen Dateiauswahldialog, um ein neues Verzeichnis anzuhängen
		 */
		private void addDirectory() {
			JFileChooser fileChooser = new JFileChooser();
			// Only directories can be picked, and several at once.
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fileChooser.setMultiSelectionEnabled(true);

			SmartProperties preProperties = Global.getPlaylistProperties();
			// The last stored directory is used as the starting point only if it still exists;
			// otherwise the chooser's default start applies.
			String lastSelectedDirectory = preProperties.getString("preferences.sources.lastSelectedDir");
			if( lastSelectedDirectory != null ) {
				File dir = new File( lastSelectedDirectory );
				if( dir.exists() )
					fileChooser.setCurrentDirectory( dir );
			}

			int ret = fileChooser.showOpenDialog(this);
			if( ret == JFileChooser.APPROVE_OPTION ) {
				File[] selectedDirectories = fileChooser.getSelectedFiles();
				if( selectedDirectories.length > 0 ) {
					for(int i=0; i<selectedDirectories.length; i++) {
						mDirectoryVec.add( selectedDirectories[i].getAbsolutePath() );
					}
					mDirectoryList.setListData( mDirectoryVec );
					updateQuelleVerzeichnisse();
					//letztes Verzeichnis speichern
					File lastDirectory = selectedDirectories[selectedDirectories.length-1];
					File directoryToStore = lastDirectory.getParentFile();
					if( directoryToStore == null )
						directoryToStore = lastDirectory;
					preProperties.setString("preferences.sources.lastSelectedDir", directoryToStore.getAbsolutePath() );
				}
			}
		}

		//
		//	Implementierung von ActionListener
		//

		public void actionPerformed(ActionEvent e) {
			if( e.getSource() == mAddDirectoryButton ) {
				addDirectory();
			}
			else if( e.getSource() == mRemoveDirectoryButton ) {
				int[] selectedIdx = mDirectoryList.getSelectedIndices();
				// With nothing selected, a message is shown and the list stays as it is.
				if( selectedIdx.length == 0 ) {
					UiToolkit.showMessageDialog(this, Constants.RESOURCE.getString("ui.SourcesPreferencesTab.message.2", "Sie müssen erst ein Verzeichnis markieren"));
					return;
				}
				// Removing from the highest index down keeps the lower indices valid. For selected
				// indices [1, 3], removing 1 first would shift 3 to 2, and the wrong entry would
				// be removed.
				for(int i=selectedIdx.length-1; i>=0; i--) {
					mDirectoryVec.removeElementAt(selectedIdx[i]);
				}
				mDirectoryList.setListData( mDirectoryVec );
				updateQuelleVerzeichnisse();
			}
			else if( e.getSource() == mWritableChB ) {
				// The flag goes straight into the Source, without waiting for the dialog to be
				// saved.
				mSource.setIstBeschreibbar( mWritableChB.isSelected() );
			}
			else if( e.getSource() == mRemovableVolumeRB ) {
				mSource.setIstWechseldatentraeger( true );
			}
			else if( e.getSource() == mHardVolumeRB ) {
				mSource.setIstWechseldatentraeger( false );
			}
		}

	}

}
