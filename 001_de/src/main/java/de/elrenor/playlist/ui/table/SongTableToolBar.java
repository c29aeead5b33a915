/*
 * Builds the button bar above a song table and sends each button press to the table, the main
 * component or the play manager. The constructor picks the button set from isMainTable: playback
 * buttons, a progress bar and the move-to-play-table button for the upper table, or tab and search
 * buttons otherwise. Every button made by createButton has this toolbar as its listener, and
 * actionPerformed dispatches by comparing the event source with the stored fields. updateEnabled
 * recomputes button states after each selection or model change of the table, after play and stop,
 * and once at the end of construction.
 */
package de.elrenor.playlist.ui.table;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Marker;
import de.elrenor.playlist.data.MarkerManager;
import de.elrenor.playlist.data.PlayManager;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.MainComponent;
import de.elrenor.playlist.ui.dialog.EditMarkerDialog;
import de.elrenor.playlist.ui.dialog.SearchSongDialog;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Die JToolBar für die SongTables
 */
@SuppressWarnings("serial")
public class SongTableToolBar extends JToolBar implements ActionListener
{
	/**
	 * Receives the requests the toolbar cannot carry out on the table alone: removing cut songs,
	 * inserting into the play table, editing song information and recording.
	 */
	private MainComponent mExecuter;
	/**
	 * Its selection and row count drive the enabled states; the tab and search actions cast it to
	 * SongTablePanel, so the bar built with isMainTable false needs a SongTablePanel target.
	 */
	private SongTableInterface mTargetTable;

	private JButton mMarkerBt;
	private JButton mCutBt;
	private JButton mCopyBt;
	private JButton mPasteBt;
	private JButton mMoveUpBt;
	private JButton mMoveDownBt;
	private JButton mMoveToPlayTableBt;
	private JButton mMixBt;
	private JButton mEditBt;

	/**
	 * These playback buttons, mPlayTimePB and mMoveToPlayTableBt stay null unless isMainTable is
	 * true, so updateEnabled checks the playback buttons for null and getPlayProgressBar can
	 * return null.
	 */
	private JButton mRecBt;
	private JButton mPlayBt;
	private JButton mStopBt;
	private JButton mSkipBt;

	/**
	 * These three stay null for the upper table's toolbar; they are created only when isMainTable
	 * is false.
	 */
	private JButton mNewTabBt;
	private JButton mRemoveTabBt;
	private JButton mSearchSongBt;

	private JProgressBar mPlayTimePB;
	/**
	 * Replaced on every showMarkerDialog call; the listeners inside read this field when they run,
	 * so they hide the most recently opened popup.
	 */
	private JPopupMenu mMarkerPopup;

	/**
	 * Konstruktor
	 * 
	 * @param executer    Executer-Instanz
	 * @param targetTable Die SongTable deren Knöpfe grade aufgebaut werden
	 * @param isMainTable {@code true}, wenn die Toolbar für die obere SongTable erzeugt
	 *                    wird; sonst {@code false}
	 */
	public SongTableToolBar(MainComponent executer, SongTableInterface targetTable,
			boolean isMainTable)
	{
		mExecuter = executer;
		mTargetTable = targetTable;

		setFloatable(false);

		// Both listeners recompute the button states; the first explicit computation waits until
		// the end of the constructor, when the buttons it touches exist.
		targetTable.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				updateEnabled();
			}
		});

		targetTable.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent evt)
			{
				updateEnabled();
			}
		});

		String imgFilename = "/de/elrenor/playlist/img/Bookmarks24.gif";
		String msg = Constants.RESOURCE.getString("ui.SongTableToolBar.markerButton.tooltip",
				"Markiert die selektierten Lieder.");
		mMarkerBt = createButton(imgFilename, msg);
		add(mMarkerBt);

		imgFilename = "/de/elrenor/playlist/img/Cut24.gif";
		msg = Constants.RESOURCE.getString("ui.SongTableToolBar.cutButton.tooltip",
				"Schneidet die markierten Lieder aus der Liste aus (Strg+X)");
		mCutBt = createButton(imgFilename, msg);
		add(mCutBt);

		imgFilename = "/de/elrenor/playlist/img/Copy24.gif";
		msg = Constants.RESOURCE.getString("ui.SongTableToolBar.copyButton.tooltip",
				"Kopiert die markierten Lieder in die Zwischenablage (Strg+C)");
		mCopyBt = createButton(imgFilename, msg);
		add(mCopyBt);

		imgFilename = "/de/elrenor/playlist/img/Paste24.gif";
		msg = Constants.RESOURCE.getString("ui.SongTableToolBar.pasteButton.tooltip",
				"Fügt die Lieder in der Zwischenablage in die Liste ein (Strg+V)");
		mPasteBt = createButton(imgFilename, msg);
		add(mPasteBt);

		imgFilename = "/de/elrenor/playlist/img/Up24.gif";
		msg = Constants.RESOURCE.getString("ui.SongTableToolBar.upButton.tooltip",
				"Bewegt die markierten Lieder nach oben (Strg+Pfeil oben)");
		mMoveUpBt = createButton(imgFilename, msg);
		add(mMoveUpBt);

		imgFilename = "/de/elrenor/playlist/img/Down24.gif";
		msg = Constants.RESOURCE.getString("ui.SongTableToolBar.downButton.tooltip",
				"Bewegt die markierten Lieder nach unten (Strg+Pfeil unten)");
		mMoveDownBt = createButton(imgFilename, msg);
		add(mMoveDownBt);

		imgFilename = "/de/elrenor/playlist/img/Refresh24.gif";
		msg = Constants.RESOURCE.getString("ui.SongTableToolBar.mixButton.tooltip",
				"Wirft die Liste durcheinander");
		mMixBt = createButton(imgFilename, msg);
		add(mMixBt);

		imgFilename = "/de/elrenor/playlist/img/Edit24.gif";
		msg = Constants.RESOURCE.getString("ui.SongTableToolBar.editButton.tooltip",
				"Öffnet einen Dialog zum Ändern des ID3-Tags");
		mEditBt = createButton(imgFilename, msg);
		add(mEditBt);

		if (isMainTable)
		{
			addSeparator();

			imgFilename = "/de/elrenor/playlist/img/Record24.gif";
			msg = Constants.RESOURCE.getString("ui.SongTableToolBar.recordButton.tooltip",
					"Öffnet das Programm zum Aufnehmen von Liedern");
			mRecBt = createButton(imgFilename, msg);
			add(mRecBt);

			imgFilename = "/de/elrenor/playlist/img/Play24.gif";
			msg = Constants.RESOURCE.getString("ui.SongTableToolBar.playButton.tooltip",
					"Spielt die Liste von oben nach unten ab (Strg+P)");
			mPlayBt = createButton(imgFilename, msg);
			add(mPlayBt);
			// WHEN_IN_FOCUSED_WINDOW makes Ctrl+P work anywhere in the window; the event names
			// this button as its source, so actionPerformed handles it like a click.
			mPlayBt.registerKeyboardAction(this, "Strg P", KeyStroke.getKeyStroke(KeyEvent.VK_P,
					KeyEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

			imgFilename = "/de/elrenor/playlist/img/Stop24.gif";
			msg = Constants.RESOURCE.getString("ui.SongTableToolBar.stopButton.tooltip",
					"Stoppt die Wiedergabe (Strg+S)");
			mStopBt = createButton(imgFilename, msg);
			add(mStopBt);
			mStopBt.registerKeyboardAction(this, "Strg S", KeyStroke.getKeyStroke(KeyEvent.VK_S,
					KeyEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

			imgFilename = "/de/elrenor/playlist/img/StepForward24.gif";
			msg = Constants.RESOURCE.getString("ui.SongTableToolBar.skipButton.tooltip",
					"Überspringt das aktuelle Lied (Strg+W)");
			mSkipBt = createButton(imgFilename, msg);
			// updateEnabled then keeps it in step with PlayManager.isPlaying.
			mSkipBt.setEnabled(false); // enabled werden, sobald ein Lied spielt
			add(mSkipBt);
			mSkipBt.registerKeyboardAction(this, "Strg W", KeyStroke.getKeyStroke(KeyEvent.VK_W,
					KeyEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

			mPlayTimePB = new JProgressBar();
			mPlayTimePB.setStringPainted(true);

			// Maximale Größe auf die bevorzugte Größe begrenzen
			Dimension maxSize = mPlayTimePB.getPreferredSize();
			// Capping the maximum at the preferred size keeps the toolbar's layout from stretching
			// the bar over the free width.
			mPlayTimePB.setMaximumSize(maxSize);
			add(mPlayTimePB);

			addSeparator();

			imgFilename = "/de/elrenor/playlist/img/MoveToPlayTable24.gif";
			msg = Constants.RESOURCE.getString("ui.SongTableToolBar.moveToPlayTableButton.tooltip",
					"Fügt die oben markierten Lieder in die Liste ein");
			mMoveToPlayTableBt = createButton(imgFilename, msg);
			add(mMoveToPlayTableBt);
		}

		if (isMainTable == false)
		{
			addSeparator();

			imgFilename = "/de/elrenor/playlist/img/NewTab24.gif";
			msg = Constants.RESOURCE.getString("ui.SongTableToolBar.newTabBt.tooltip",
					"Öffnet einen neuen Tab");
			mNewTabBt = createButton(imgFilename, msg);
			add(mNewTabBt);

			imgFilename = "/de/elrenor/playlist/img/RemoveTab24.gif";
			msg = Constants.RESOURCE.getString("ui.SongTableToolBar.removeTabBt.tooltip",
					"Schließt den aktuellen Tab");
			mRemoveTabBt = createButton(imgFilename, msg);
			// Only the tab actions in actionPerformed change this state later, from getTabCount()
			// > 1; updateEnabled never touches this button.
			mRemoveTabBt.setEnabled(false); // enabled setzen, sobald der zweite Tab
											// hinzugekommen ist
			add(mRemoveTabBt);

			addSeparator();

			imgFilename = "/de/elrenor/playlist/img/Find24.gif";
			msg = Constants.RESOURCE.getString("ui.SongTableToolBar.searchButton.tooltip",
					"Durchsucht die Datenbank nach einem Stichwort");
			mSearchSongBt = createButton(imgFilename, msg);
			add(mSearchSongBt);
		}

		// Runs last because it dereferences mMarkerBt and the other always-present buttons.
		updateEnabled();
	}

	/**
	 * Liefert den ProgressBar für die abgelaufene Zeit
	 * 
	 * @return Der ProgressBar
	 */
	public JProgressBar getPlayProgressBar()
	{
		return mPlayTimePB;
	}

	/**
	 * Aktiviert bzw. deaktiviert die einzelnen Toolbar-Buttons
	 */
	private void updateEnabled()
	{
		// Stays false while PlayManager is not initialized, so the toolbar can be built before
		// playback exists without calling getInstance.
		boolean isPlayling = false;
		if (PlayManager.isInitialized())
		{
			PlayManager playManager = PlayManager.getInstance();
			isPlayling = playManager.isPlaying();
		}

		boolean somethingIsSelected = !mTargetTable.isSelectionEmpty();
		int minSelection = mTargetTable.getMinSelectionIndex();
		int maxSelection = mTargetTable.getMaxSelectionIndex();
		int rowCount = mTargetTable.getRowCount();

		// Buttons that act on the selection are enabled only while at least one row is selected.
		mMarkerBt.setEnabled(somethingIsSelected);
		mCutBt.setEnabled(somethingIsSelected);
		mCopyBt.setEnabled(somethingIsSelected);
		// Example: with 5 rows and rows 0 to 2 selected, min is 0 so up is disabled, while max 2 <
		// 4 keeps down enabled.
		mMoveUpBt.setEnabled(somethingIsSelected && (minSelection > 0));
		mMoveDownBt.setEnabled(somethingIsSelected && (maxSelection < (rowCount - 1)));
		mMixBt.setEnabled(rowCount != 0);
		mEditBt.setEnabled(somethingIsSelected);
		// Only the upper table's bar has these buttons. Paste, move-to-play-table and the search
		// button are never changed here and stay enabled.
		if (mPlayBt != null)
		{
			// Play needs at least one row and no song already playing.
			mPlayBt.setEnabled(!isPlayling && (rowCount != 0));
		}
		if (mStopBt != null)
		{
			mStopBt.setEnabled(isPlayling);
		}

		if (mSkipBt != null)
		{
			mSkipBt.setEnabled(isPlayling);
		}
	}

	/**
	 * Erzeugt einen Knopf aus einem Image und einem ToolTipText
	 * 
	 * @param imgFilename Der Dateiname des Images (In einem JAR)
	 * @param tooltip     Der ToolTipText
	 * @return Ein fertiger Button
	 */
	private JButton createButton(String imgFilename, String tooltip)
	{
		// Every button gets this toolbar as its action listener, so its clicks arrive in
		// actionPerformed.
		JButton Bt = UiToolkit.createToolBarButtonOfJar(null, imgFilename);
		Bt.setToolTipText(UiToolkit.createHtmlToolTipText(tooltip));
		Bt.addActionListener(this);

		return Bt;
	}

	/**
	 * Startet die Wiedergabe
	 */
	public void play()
	{
		// Unlike updateEnabled, this calls getInstance without checking isInitialized. The
		// isPlaying guard keeps a repeated call from restarting playback.
		PlayManager playManager = PlayManager.getInstance();

		if (!playManager.isPlaying())
		{
			playManager.play();
			updateEnabled();
		}
	}

	/**
	 * Stoppt das aktuelle Lied
	 */
	public void stop()
	{
		// Does nothing unless a song is playing, so a second stop does not refresh the states
		// again.
		PlayManager playManager = PlayManager.getInstance();

		if (playManager.isPlaying())
		{
			playManager.stop();
			updateEnabled();
		}
	}

	/**
	 * Zeigt einen Dialog, um eine Markierung zum Lied hinzuzufügen
	 */
	private void showMarkerDialog()
	{
		// A fresh popup is built on each click, so marker changes made in the edit dialog show up
		// the next time it opens.
		mMarkerPopup = new JPopupMenu();

		JPanel main = new JPanel(new BorderLayout());
		mMarkerPopup.add(main);

		Marker[] markerArr = MarkerManager.getInstance().getMarkerArray(true);
		final JList<Marker> list = new JList<Marker>(markerArr);
		list.setCellRenderer(MarkerManager.getInstance().createMarkerRenderer());
		// Shrinks the list to the number of markers so the popup shows no empty rows; for example,
		// JList's default of 8 visible rows becomes 3 when there are three markers.
		if (list.getVisibleRowCount() > markerArr.length)
		{
			list.setVisibleRowCount(markerArr.length);
		}

		/*
		 * Wenn eine Markierung in der Liste ausgewählt wurde, wird die Markierung den
		 * selektierten Liedern zugewiesen.
		 */
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				// Null when the selection is cleared; then nothing is assigned and the popup stays
				// open.
				Marker marker = list.getSelectedValue();

				if (marker != null)
				{
					// Wenn marker == MarkerManager.NO_MARKER, wird die
					// Markierung eines Liedes gelöscht
					if (marker == MarkerManager.NO_MARKER)
					{
						// Mapping NO_MARKER to null lets setMarker clear a song's marker through
						// the same loop.
						marker = null;
					}

					// Den selektierten Liedern die Markierung zuweisen und die
					// Änderung melden
					Song[] songArr = mTargetTable.getSelectedSongs();
					for (int i = 0; i < songArr.length; i++)
					{
						songArr[i].setMarker(marker);
						Global.songDataChanged(songArr[i]);
					}

					// Hidden only after a real choice, so one pick applies the marker to all
					// selected songs and closes the popup.
					mMarkerPopup.setVisible(false);
				}
			}
		});

		final JScrollPane scrollPane = new JScrollPane(list);
		// Removes the scroll pane's border inside the popup's panel.
		scrollPane.setBorder(null);
		main.add(scrollPane, BorderLayout.CENTER);

		String msg = Constants.RESOURCE.getString("ui.SongTableToolBar.editMarkers",
				"Markierungen bearbeiten");
		JButton editBt = new JButton(msg);
		editBt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// The popup is hidden before the dialog opens so it does not stay on screen over
				// the dialog.
				mMarkerPopup.setVisible(false);
				EditMarkerDialog dlg = new EditMarkerDialog(SongTableToolBar.this);
				dlg.centerAndShow();
			}
		});
		main.add(editBt, BorderLayout.SOUTH);

		mMarkerPopup.pack();
		// Placed right under the toolbar, at its left edge, where the marker button is the first
		// component, offset by that button's height.
		mMarkerPopup.show(this, 0, mMarkerBt.getHeight());
	}

	/**
	 * Dispatches by identity of the event source; fields left null for this bar's variant can
	 * never equal a real source.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		Object src = evt.getSource();

		if (src == mCutBt)
		{
			// The copy runs before the removal so the clipboard holds the songs that leave the
			// list.
			mTargetTable.copySelectionToClipboard();
			mExecuter.removeSelectedSongs(mTargetTable);
		}
		else if (src == mCopyBt)
		{
			mTargetTable.copySelectionToClipboard();
		}
		else if (src == mPasteBt)
		{
			mTargetTable.insertClipboard();
		}
		else if (src == mMoveUpBt)
		{
			// The argument is the step: -1 moves one row up, +1 one row down.
			mTargetTable.moveSelectedRows(-1);
		}
		else if (src == mMoveDownBt)
		{
			mTargetTable.moveSelectedRows(+1);
		}
		else if (src == mMoveToPlayTableBt)
		{
			mExecuter.insertSongs();
		}
		else if (src == mMixBt)
		{
			// Saves the selection before shuffling and restores it afterwards, in that order.
			mTargetTable.rememberSelection();
			mTargetTable.mixRows();
			mTargetTable.setRememberedSelection();
		}
		else if (src == mEditBt)
		{
			mExecuter.editSongInformation(mTargetTable);
		}
		else if (src == mMarkerBt)
		{
			showMarkerDialog();
		}
		else if (src == mRecBt)
		{
			mExecuter.record();
		}
		else if (src == mPlayBt)
		{
			play();
		}
		else if (src == mStopBt)
		{
			stop();
		}
		else if (src == mSkipBt)
		{
			// No isPlaying check here; the button is disabled while nothing plays.
			PlayManager playManager = PlayManager.getInstance();
			playManager.skip();
		}
		else if (src == mNewTabBt)
		{
			// Only the lower table's bar has this button, and its target is expected to be a
			// SongTablePanel.
			SongTablePanel tablePanel = (SongTablePanel)mTargetTable;

			tablePanel.addTab();

			// Removing stays possible only while more than one tab exists, so the last tab cannot
			// be closed.
			mRemoveTabBt.setEnabled(tablePanel.getTabCount() > 1);
		}
		else if (src == mRemoveTabBt)
		{
			SongTablePanel tablePanel = (SongTablePanel)mTargetTable;

			tablePanel.removeCurrentTab();

			mRemoveTabBt.setEnabled(tablePanel.getTabCount() > 1);
		}
		else if (src == mSearchSongBt)
		{
			SongTablePanel tablePanel = (SongTablePanel)mTargetTable;

			// The dialog gets the toolbar as owner and the panel as the table to work on.
			SearchSongDialog dlg = new SearchSongDialog(this, tablePanel);
			dlg.centerAndShow();
		}
	}
}
