/*
 * Lays out the application's central panel as a vertical split: the top holds a horizontal split
 * with a tree on the left and the choice song table with its toolbar on the right, and the bottom
 * holds the play table with its toolbar. It also builds the menu bar. File and extras items all go
 * through the single actionPerformed dispatcher, while each table menu wires its own listeners to
 * its table. Column order and widths are read from PlaylistProperties in init and written back by
 * writeProperties. Songs move from the choice table to the play table through insertSongs, and
 * PlayManager is initialised last with the play table and the play toolbar's progress bar.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.PlayManager;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.dialog.CopySongTableToDirectoryDialog;
import de.elrenor.playlist.ui.dialog.CutSongDialog;
import de.elrenor.playlist.ui.dialog.DeleteSongDialog;
import de.elrenor.playlist.ui.dialog.EditSongInfoDialog;
import de.elrenor.playlist.ui.dialog.ExportSongInformationDialog;
import de.elrenor.playlist.ui.dialog.ListInfoDialog;
import de.elrenor.playlist.ui.dialog.SearchDuplicatesDialog;
import de.elrenor.playlist.ui.dialog.SearchSongDialog;
import de.elrenor.playlist.ui.dialog.UpdateDatabaseDialog;
import de.elrenor.playlist.ui.pref.PreferencesDialog;
import de.elrenor.playlist.ui.table.SongTable;
import de.elrenor.playlist.ui.table.SongTableInterface;
import de.elrenor.playlist.ui.table.SongTablePanel;
import de.elrenor.playlist.ui.table.SongTableToolBar;
import de.elrenor.tools.ui.HilfeDialog;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the ActionListener for the file and extras menu items; the table menu items use their
 * own anonymous listeners instead.
 */
public class MainComponent extends JSplitPane implements ActionListener {
	// -------------------------------------------------------------------------
	// Variablen deklarieren
	// -------------------------------------------------------------------------

	protected JButton mSearchSongButton;
	/**
	 * Built over the choice table and rebuilt from scratch by songDataChanged and
	 * updateUserinterface.
	 */
	protected ChoiceTree mChoiceTree;
	/**
	 * Top half of this split: the tree on the left, the choice panel on the right. Its divider is
	 * set to 250 pixels by setDividerLocation().
	 */
	protected JSplitPane mChoiceSP;
	private SongTableToolBar mChoiceToolBar;
	private SongTableToolBar mPlayToolBar;
	protected SongTablePanel mChoiceSongTable;
	protected SongTable mPlaySongTable;

	/**
	 * Created by createMenubar and handed out through getMenuBar; this component does not attach
	 * it to any frame itself.
	 */
	protected JMenuBar mMenuBar;
	protected JMenuItem mLoadListMI;
	protected JMenuItem mSaveListMI;
	protected JMenuItem mUpdateDatabaseMI;
	protected JMenuItem mPreferencesMI;
	protected JMenuItem mExitMI;
	protected JMenuItem mSearchSongMI;
	protected JMenuItem mSearchDuplicatesMI;

	protected JMenuItem mHelpMI;

	public MainComponent() {
		super();
		init();
	}
	
	/**
	 * Order matters here: both tables must exist before createMenubar, because createTableMenu
	 * registers selection listeners on them, and PlayManager.init needs the play table and the
	 * play toolbar.
	 */
	protected void init() {
		// -------------------------------------------------------------------------
		// Properties holen
		// -------------------------------------------------------------------------
		PlaylistProperties prop = PlaylistProperties.getInstance();
		prop.propPlaylistVersion.getInt();


		// -------------------------------------------------------------------------
		// Benutzeroberfläche
		// -------------------------------------------------------------------------

		setOrientation(JSplitPane.VERTICAL_SPLIT);
		setContinuousLayout(true);
		setOneTouchExpandable(true);
	
		mChoiceSP = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		mChoiceSP.setOneTouchExpandable(true);
		setTopComponent(mChoiceSP);

	
		JPanel choicePanel = new JPanel(new BorderLayout());
		mChoiceSP.setRightComponent(choicePanel);	

		mChoiceSongTable = new SongTablePanel();
		choicePanel.add(mChoiceSongTable, BorderLayout.CENTER);

		// A null array means no order was stored, so the table keeps its default column order.
		int[] order = prop.propChoiceTableColumnOrder.getIntArray();
		if (order != null) {
			mChoiceSongTable.setColumnOrder(order);
		}

		// The same toolbar class serves both tables. The boolean is false here and true for the
		// play toolbar, and only the play toolbar's progress bar is passed to PlayManager.
		mChoiceToolBar = new SongTableToolBar(this, mChoiceSongTable, false);
		choicePanel.add(mChoiceToolBar, BorderLayout.NORTH);

		// The tree is given the choice table it works with.
		mChoiceTree = new ChoiceTree(mChoiceSongTable);
		mChoiceSP.setLeftComponent(mChoiceTree);


		JPanel playPanel = new JPanel(new BorderLayout());
		setBottomComponent(playPanel);

		mPlaySongTable = new SongTable();
		playPanel.add(mPlaySongTable, BorderLayout.CENTER);
		
		// Stored widths are applied only when automatic preferred widths are switched off and an
		// array was saved; otherwise the table keeps its own widths.
		if (!prop.propAutoPreferredColumnWidth.getBoolean()) {
			int[] columnWidthArr = prop.propPlayTableColumnWidths.getIntArray();
			if (columnWidthArr != null) {
				mPlaySongTable.setColumnWidths(columnWidthArr);
			}
		}
		// Unlike the choice panel, the play table's order is set on its column model directly.
		order = prop.propPlayTableColumnOrder.getIntArray();
		if (order != null) {
			mPlaySongTable.getColumnModel().setColumnOrder(order);
		}
		
		mPlayToolBar = new SongTableToolBar(this, mPlaySongTable, true);
		playPanel.add(mPlayToolBar, BorderLayout.NORTH);

		
		// -------------------------------------------------------------------------
		// Menüleiste 
		// -------------------------------------------------------------------------

		createMenubar();
		
		// Runs last so that this component, the play table and the progress bar are all fully
		// built when PlayManager receives them.
		PlayManager.init(this, mPlaySongTable, mPlayToolBar.getPlayProgressBar());
	}
	
	/**
	 * Builds four menus in this order: file, choice table, play table, extras. Every item in the
	 * file and extras menus registers this component as its listener, so each one needs a matching
	 * branch in actionPerformed.
	 */
	protected void createMenubar() {
		mMenuBar = new JMenuBar();
		String msg;
		Icon icon;
		
		msg = Constants.RESOURCE.getString("ui.MainComponent.file", "Datei");
		JMenu menu;
		mMenuBar.add(menu = new JMenu(msg));
		menu.setMnemonic('d');

		msg = Constants.RESOURCE.getString("ui.MainComponent.openList", "Liste öffnen");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Open16.gif");
		menu.add(mLoadListMI = new JMenuItem(msg + "...", icon));
		mLoadListMI.addActionListener(this);
		mLoadListMI.setMnemonic('f');

		msg = Constants.RESOURCE.getString("ui.MainComponent.saveList", "Liste speichern");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Save16.gif");
		menu.add(mSaveListMI = new JMenuItem(msg + "...", icon));
		mSaveListMI.addActionListener(this);
		mSaveListMI.setMnemonic('s');

		menu.addSeparator();

		msg = Constants.RESOURCE.getString("ui.MainComponent.updateDatabase", "Datenbank aktualisieren...");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Refresh16.gif");
		menu.add(mUpdateDatabaseMI = new JMenuItem(msg, icon));
		mUpdateDatabaseMI.addActionListener(this);
		mUpdateDatabaseMI.setMnemonic('a');

		msg = Constants.RESOURCE.getString("ui.MainComponent.preferences", "Einstellungen...");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Preferences16.gif");
		menu.add(mPreferencesMI = new JMenuItem(msg, icon));
		mPreferencesMI.addActionListener(this);
		mPreferencesMI.setMnemonic('e');

		menu.addSeparator();

		msg = Constants.RESOURCE.getString("ui.MainComponent.exit", "Beenden");
		menu.add(mExitMI = new JMenuItem(msg));
		mExitMI.addActionListener(this);
		mExitMI.setMnemonic('b');

		
		msg = Constants.RESOURCE.getString("ui.MainComponent.choiceTable", "Auswahltabelle");
		// Both table menus come from the same factory, so each table gets its own independent set
		// of items bound to it.
		mMenuBar.add(menu = createTableMenu(msg, mChoiceSongTable));
		menu.setMnemonic('w');

		msg = Constants.RESOURCE.getString("ui.MainComponent.playTable", "Abspieltabelle");
		mMenuBar.add(menu = createTableMenu(msg, mPlaySongTable));
		menu.setMnemonic('s');

		
		msg = Constants.RESOURCE.getString("ui.MainComponent.extras", "Extras");
		mMenuBar.add(menu = new JMenu(msg));
		menu.setMnemonic('e');

		// Song Suchen
		msg = Constants.RESOURCE.getString("ui.MainComponent.searchSong", "Song Suchen");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Find16.gif");
		menu.add(mSearchSongMI = new JMenuItem(msg + "...", icon));
		mSearchSongMI.addActionListener(this);
		mSearchSongMI.setMnemonic('s');

		// Doppelte Lieder Suchen
		msg = Constants.RESOURCE.getString("ui.MainComponent.searchDuplicates", "Doppelte Lieder suchen");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/History16.gif");
		menu.add(mSearchDuplicatesMI = new JMenuItem(msg + "...",icon));
		mSearchDuplicatesMI.addActionListener(this);
		mSearchDuplicatesMI.setMnemonic('p');
		menu.addSeparator();

		msg = Constants.RESOURCE.getString("ui.MainComponent.help", "Hilfe");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Help16.gif");
		menu.add(mHelpMI = new JMenuItem(msg + "...", icon));
		mHelpMI.addActionListener(this);
		mHelpMI.setMnemonic('h');
	}
	
	/**
	 * Each item's listener captures the given table, so the same code serves both tables. Delete,
	 * edit and cut start disabled and are enabled only while the table has a selection. List info,
	 * export and copy stay enabled whatever is selected.
	 */
	private JMenu createTableMenu(String title, final SongTableInterface table) {
		JMenu menu = new JMenu(title);
		String msg;
		Icon icon;
	
		// Lied Löschen
		msg = Constants.RESOURCE.getString("ui.MainComponent.deleteSong", "Lied löschen");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Delete16.gif");
		// Declared final so that the anonymous selection listener below can toggle it.
		final JMenuItem deleteMI = new JMenuItem(msg + "...", icon);
		deleteMI.setEnabled(false);
		deleteMI.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					deleteSong(table);
				}
			}
		);
		deleteMI.setMnemonic('l');
		menu.add(deleteMI);

		// ID3-Tag bearbeiten
		msg = Constants.RESOURCE.getString("ui.MainComponent.editTag", "ID3-Tag bearbeiten");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Edit16.gif");
		final JMenuItem editMI = new JMenuItem(msg + "...", icon);
		editMI.setEnabled(false);
		editMI.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					editSongInformation(table);
				}
			}
		);
		editMI.setMnemonic('t');
		menu.add(editMI);
		
		// Lied Beschneiden
		msg = Constants.RESOURCE.getString("ui.MainComponent.cutSong", "Lied Beschneiden");
		final JMenuItem cutMI = new JMenuItem(msg + "...");
		cutMI.setEnabled(false);
		cutMI.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					cutSong(table);
				}
			}
		);
		cutMI.setMnemonic('b');
		menu.add(cutMI);
		menu.addSeparator();
		
		// Listeninformationen
		msg = Constants.RESOURCE.getString("ui.MainComponent.listInfo", "Listeninformationen");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Information16.gif");
		JMenuItem listInfoMI;
		menu.add(listInfoMI = new JMenuItem(msg + "...", icon));
		listInfoMI.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					new ListInfoDialog(MainComponent.this, table).centerAndShow();
				}
			}
		);
		listInfoMI.setMnemonic('e');

		// Liedinformationen exportieren
		msg = Constants.RESOURCE.getString("ui.MainComponent.createHtmlList", "Liedinformationen exportieren");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Export16.gif");
		JMenuItem exportSongInfoMI;
		menu.add(exportSongInfoMI = new JMenuItem(msg + "...", icon));
		exportSongInfoMI.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					UiToolkit.centerAndShow(new ExportSongInformationDialog(table));
				}
			}
		);
		exportSongInfoMI.setMnemonic('h');

		msg = Constants.RESOURCE.getString("ui.MainComponent.copyListToDirectory", "Liste in Verzeichnis kopieren");
		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/SaveAs16.gif");
		JMenuItem copySongTableToDirectoryMI;
		menu.add(
			copySongTableToDirectoryMI = 
			new JMenuItem(msg + "...", icon)
		);
		copySongTableToDirectoryMI.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					new CopySongTableToDirectoryDialog(MainComponent.this, table).centerAndShow();
				}
			}
		);
		copySongTableToDirectoryMI.setMnemonic('k');

		// MenüItems sind nur aktiv, wenn es Markierungen gibt
		
		table.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					// Recomputed on every selection change, so the three items track the
					// selection; clearing the selection disables them again.
					boolean enabled = !table.isSelectionEmpty();
					deleteMI.setEnabled(enabled);
					editMI.setEnabled(enabled);
					cutMI.setEnabled(enabled);
				}
			}
		);
	
		return menu;
	}
	
	public JMenuBar getMenuBar() {
		return mMenuBar;
	}
	
	/**
	 * Propagates one changed song to every view: the tree is rebuilt completely, while each table
	 * updates for the given song only.
	 */
	public void songDataChanged(Song changedSong) {
		mChoiceTree.createNewTree();
		mChoiceSongTable.songDataChanged(changedSong);
		mPlaySongTable.songDataChanged(changedSong);
	}
	
	/**
	 * Same refresh as songDataChanged, but without a particular song: the tree is rebuilt and both
	 * tables validate all their songs.
	 */
	public void updateUserinterface() {
		mChoiceTree.createNewTree();
		mChoiceSongTable.validateSongs();
		mPlaySongTable.validateSongs();
	}
	
	/**
	 * The top part gets 45 percent of this split's size, while the tree column is fixed at 250
	 * pixels. A proportional location depends on the split's current size, so it only has an
	 * effect once the pane is laid out on screen.
	 */
	public void setDividerLocation() {
		setDividerLocation(0.45);
		mChoiceSP.setDividerLocation(250);
	}
	
	/**
	 * The play table is persisted under one fixed file name, and loadPlaySongTable reads that same
	 * name back.
	 */
	public void savePlaySongTable() {
		mPlaySongTable.save(Constants.ABSPIELLISTE_DATEINAME);
	}
	
	/**
	 * Counterpart of init: stores both tables' column order and widths. Play widths are saved even
	 * when automatic widths are on, although init reads them back only when that option is off.
	 */
	public void writeProperties() {
		PlaylistProperties prop = PlaylistProperties.getInstance();

		// Spaltenreihenfolge der Abspieltabelle merken
		int[] order = mPlaySongTable.getColumnModel().getColumnOrder();
		prop.propPlayTableColumnOrder.setIntArray(order);
		int[] columnWidthArr = mPlaySongTable.getColumnWidths();
		prop.propPlayTableColumnWidths.setIntArray(columnWidthArr);
		
		// Spaltenreihenfolge der Auswahltabelle merken
		order = mChoiceSongTable.getColumnOrder();
		prop.propChoiceTableColumnOrder.setIntArray(order);
		// Widths come from the choice panel's current table, while the order is taken from the
		// panel itself.
		columnWidthArr = mChoiceSongTable.getCurrentTable().getColumnWidths();
		prop.propChoiceTableColumnWidths.setIntArray(columnWidthArr);
	}	
	
	public void loadPlaySongTable() {
		mPlaySongTable.load(Constants.ABSPIELLISTE_DATEINAME);
	}
	
	public void play() {
		mPlayToolBar.play();
	}
	
	public void stop() {
		mPlayToolBar.stop();
	}
	
	/**
	 * Loads a given file into the play table by its absolute path. The no-argument overload
	 * instead lets the user pick the file through the table's own dialog.
	 */
	public void listeLaden(File file) {
		mPlaySongTable.load(file.getAbsolutePath());
	}
	
	protected void listeLaden() {
		mPlaySongTable.showLoadListDialog();
	}
	
	protected void listeSpeichern() {
		mPlaySongTable.showSaveListDialog();
	}
	
	/**
	 * With no rows it only shows a message. With a selection it opens one edit dialog per selected
	 * song, in array order. Otherwise it falls back to the first row, so ten rows with nothing
	 * selected edits row 0.
	 */
	public void editSongInformation(SongTableInterface targetTable) {
		if (targetTable.getRowCount() == 0) {
			String msg = Constants.RESOURCE.getString(
				"ui.MainComponent.error.1", 
				"In der Liste ist kein Song,\ndessen Informationen man ändern könnte!"
			);
			UiToolkit.showMessageDialog(this, msg);
		} else {
			if (!targetTable.isSelectionEmpty()) {
				Song[] selArr = targetTable.getSelectedSongs();
				for (int i = 0; i < selArr.length; i++) {
					editSongInformation(selArr[i]);
				}
			} else {
				editSongInformation(targetTable.getSongAt(0));
			}
		}
	}
	
	protected void editSongInformation(Song song) {
		EditSongInfoDialog.showDialogForSong(this, song);
	}
	
	/**
	 * Makes sure a recorder program is configured, asking for one if the setting is unset, and
	 * then starts it as a separate process without waiting for it to finish.
	 */
	public void record() {
		PlaylistProperties prop = PlaylistProperties.getInstance();
	
		// Null and empty are both treated as unset.
		String recorderProgram = prop.propRecorderProgram.getString();
		if (recorderProgram == null || recorderProgram.length() == 0) {
			String msg = Constants.RESOURCE.getString(
				"ui.MainComponent.error.2",
				"Sie haben bisher kein Programm definiert,\ndas zur Aufnahme genutzt werden soll.\n\nWollen Sie das jetzt tun?"
			);
			// Answering no returns without touching the stored setting.
			if (!UiToolkit.showYesNoDialog(this, msg)) {
				return;
			}
			JFileChooser fileChooser = new JFileChooser();
			msg = Constants.RESOURCE.getString(
				"ui.MainComponent.selectRecorder", 
				"Aufnahmeprogramm bestimmen"
			);
			fileChooser.setDialogTitle(msg);
			// Cancelling the chooser or getting a null file ends the method.
			if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fileChooser.getSelectedFile();
			if (file == null) {
				return;
			}
			recorderProgram = file.getAbsolutePath();
			// The chosen path is stored before the launch, so it is kept even if starting the
			// program fails.
			prop.propRecorderProgram.setString(recorderProgram);
		}
		
		try {
			// An existing file path is passed as a single argument, so spaces in it are kept.
			// Any other setting is passed as one command string, which Runtime.exec splits at
			// whitespace.
			if (new File(recorderProgram).isFile()) {
				Runtime.getRuntime().exec(new String[] { recorderProgram });
			} else {
				Runtime.getRuntime().exec(recorderProgram);
			}
		} catch (Exception exc) {
			// Any exception thrown while starting the process is reported with the command string
			// in the message and the exception passed along.
			String msg = Constants.RESOURCE.getString(
				"ui.MainComponent.error.3", 
				"Fehler beim Starten von\n''{0}''!", 
				recorderProgram
			);
			UiToolkit.showErrorDialog(Global.getMainFrame(), msg, exc);
		}
	}
	
	/**
	 * The dialog is created and shown from a new low-priority thread, so actionPerformed returns
	 * without waiting for it.
	 */
	protected void searchDuplicates() {
		Thread doppelteSuchenThread = new Thread() {
			public void run() {
				SearchDuplicatesDialog dlg = new SearchDuplicatesDialog(MainComponent.this, mChoiceSongTable);
				dlg.centerAndShow();
			}
		};
		doppelteSuchenThread.setPriority(Thread.MIN_PRIORITY);
		doppelteSuchenThread.start();
	}
	
	/**
	 * The selected songs are captured once, then one DeleteSongDialog is shown for each in turn.
	 * With no selection, only a message appears.
	 */
	protected void deleteSong(SongTableInterface targetTable) {
		if (!targetTable.isSelectionEmpty()) {
			Song[] songArr = targetTable.getSelectedSongs();
			
			for (int i = 0; i < songArr.length; i++) {		
				DeleteSongDialog dlg = new DeleteSongDialog(songArr[i]);
				UiToolkit.centerAndShow(dlg);
			}
		} else {
			String msg = Constants.RESOURCE.getString("ui.MainComponent.error.4", "Keine Songer markiert!");
			UiToolkit.showMessageDialog(this, msg);
		}
	}
	
	/**
	 * Same shape as deleteSong, and it reuses the same message key error.4 for an empty selection.
	 */
	private void cutSong(SongTableInterface targetTable) {
		if (!targetTable.isSelectionEmpty()) {
			Song[] songArr = targetTable.getSelectedSongs();
			
			for (int i = 0; i < songArr.length; i++) {		
				CutSongDialog dlg = new CutSongDialog(songArr[i]);
				UiToolkit.centerAndShow(dlg);
			}
		} else {
			String msg = Constants.RESOURCE.getString("ui.MainComponent.error.4", "Keine Lieder markiert!");
			UiToolkit.showMessageDialog(this, msg);
		}
	}
	
	/**
	 * An empty selection is taken as a request to clear the whole list, but rows are deleted only
	 * after the user confirms. A non-empty selection removes just those songs.
	 */
	public void removeSelectedSongs(SongTableInterface targetTable) {
		if (targetTable.isSelectionEmpty()) {
			String msg = Constants.RESOURCE.getString(
				"ui.MainComponent.question.2", 
				"Es sind keine Lieder markiert!\n\nWollen Sie alle Lieder der Liste entfernen?"
			);
			boolean removeAll = UiToolkit.showYesNoDialog(this, msg);
			if (removeAll) {
				targetTable.deleteAllRows();
			}
		} else {
			targetTable.removeSelectedSongs();
		}
	}
	
	/**
	 * Inserts at the play table's selected row, or appends when none is selected, and copies every
	 * choice row when the choice table has no selection. Songs go to consecutive positions in
	 * their original order, and the inserted block is then selected. For example, with play row 3
	 * selected and 2 songs chosen, they land at rows 3 and 4 and the selection becomes 3..4.
	 */
	public void insertSongs() {
		// -1 means no row is selected in the play table.
		int einfuegePos = mPlaySongTable.getSelectedRow();
		if (einfuegePos == -1) {
			// The model's row count is the index just past the last row, so the songs are
			// appended.
			einfuegePos = mPlaySongTable.getModel().getRowCount();
		}

		int insertedSongCount;
		if (mChoiceSongTable.isSelectionEmpty()) {
			insertedSongCount = mChoiceSongTable.getRowCount();
			for (int i = 0; i < insertedSongCount; i++) {
				mPlaySongTable.insertSongAt(mChoiceSongTable.getSongAt(i), einfuegePos + i);
			}
		} else {
			Song[] songArr = mChoiceSongTable.getSelectedSongs();
			for (int i = 0; i < songArr.length; i++) {
				mPlaySongTable.insertSongAt(songArr[i], einfuegePos + i);
			}
			insertedSongCount = songArr.length;
		}
		// With zero songs inserted, lastPos ends up one below einfuegePos.
		int lastPos = einfuegePos + insertedSongCount - 1;
		mPlaySongTable.getSelectionModel().setSelectionInterval(einfuegePos, lastPos);
		// Scrolls to the end of the block first, so as much of it as fits is brought into view
		// before the start row is revealed.
		mPlaySongTable.ensureCellIsVisible(lastPos, 0);
		mPlaySongTable.ensureCellIsVisible(einfuegePos, 0); // muss zuletzt kommen, damit anfang immer stimmt
	}

	/**
	 * Dispatches by the identity of the event source; sources without a matching branch are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		if (src == mLoadListMI) {
			listeLaden();
		} else if (src == mSaveListMI) {
			listeSpeichern();
		} else if (src == mSearchDuplicatesMI) {
			searchDuplicates();
		} else if (src == mUpdateDatabaseMI) {
			new UpdateDatabaseDialog(this).centerAndShow();
		} else if (src == mPreferencesMI) {
			new PreferencesDialog(this).centerAndShow();
		} else if (src == mExitMI) {
			// The window size is stored first, because nothing after System.exit runs.
			Global.getMainFrame().storeWindowSize();
			System.exit(0);
		} else if (src == mSearchSongMI) {
			SearchSongDialog dlg = new SearchSongDialog(this, mChoiceSongTable);
			dlg.centerAndShow();
		} else if (src == mHelpMI) {
			HilfeDialog.showHelpPage(this, "/de/elrenor/playlist/help/index.html");
		}
	}
}
