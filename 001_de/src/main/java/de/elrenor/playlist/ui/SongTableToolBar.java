/*
 * Builds a non-floating toolbar bound to one SongTable, whose buttons all report to the single
 * actionPerformed. That method forwards each click to the table, to MainComponent or to the
 * PlayManager singleton. Button states are recomputed by updateEnabled whenever the table's
 * selection or model changes, after play and stop, and once when construction ends. The
 * showPlayControls flag picks one of two layouts: record, play, stop, skip, a progress bar and the
 * move-to-play-table button, or else a search button. Buttons of the unused layout stay null. The
 * marker button opens a popup list whose pick is applied to every selected song.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Marker;
import de.elrenor.playlist.data.MarkerManager;
import de.elrenor.playlist.data.PlayManager;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Eine Toolbar mit zusätzlichen Schaltflächen, um Marker zu setzen sowie
 * Abspielen, Mischen und Stop.
 */
public class SongTableToolBar extends JToolBar implements ActionListener {

	/** Führt Aktionen wie Entfernen, Einfügen, Bearbeiten und Aufnehmen aus */
	private MainComponent mExecuter;
	/** Auf diese Tabelle beziehen sich diese Aktionen */
	private SongTable mTargetTable;

	/** Schaltfläche zum Markieren von Liedern */
	private JButton mMarkerBt;
	/** Schaltfläche zum Suchen in der Datenbank */
	private JButton mSearchSongBt;
	/** Schaltfläche zum Ausschneiden eines gerade markierten Liedes */
	private JButton mCutBt;
	/** Schaltfläche zum Kopieren eines gerade markierten Liedes */
	private JButton mCopyBt;
	/** Schaltfläche zum Einfügen von Liedern */
	private JButton mPasteBt;
	/** Schaltfläche zum Verschieben des gerade markierten Liedes nach oben */
	private JButton mMoveUpBt;
	/** Schaltfläche zum Verschieben des gerade markierten Liedes nach unten */
	private JButton mMoveDownBt;
	/** Schaltfläche zum Einfügen eines Liedes in die Playliste aus der Datenbank */
	private JButton mMoveToPlayTableBt;
	/** Schaltfläche zum Mischen der Playliste */
	private JButton mMixBt;
	/** Schaltfläche zum Editieren eines Liedes */
	private JButton mEditBt;

	/** Schaltfläche zum Aufnehmen eines Liedes */
	private JButton mRecBt;
	/** Schaltfläche zum Abspielen der Liste */
	private JButton mPlayBt;
	/** Schaltfläche zum Stoppen der Wiedergabe */
	private JButton mStopBt;
	/** Schaltfläche zum Überspringen des aktuellen Liedes */
	private JButton mSkipBt;
	/** Progressbar für die Abspielzeit eines Liedes */
	private JProgressBar mPlayTimePB;

	/** Popup für die Marker */
	private JPopupMenu mMarkerPopup;

	/**
	 * Wires the toolbar to targetTable and creates only the buttons that the chosen layout needs.
	 */
	public SongTableToolBar(MainComponent executer, SongTable targetTable, boolean showPlayControls) {
		mExecuter = executer;
		mTargetTable = targetTable;
		setFloatable(false);

		// A selection change and a model change (rows inserted, deleted or reordered) both alter
		// what updateEnabled checks. For example, selecting the first row must disable move-up,
		// and emptying the table must disable mix and play.
		mTargetTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateEnabled();
			}
		});
		mTargetTable.getTable().getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				updateEnabled();
			}
		});

		mMarkerBt = createButton("/de/elrenor/playlist/img/Bookmarks24.gif",
		                         Constants.RESOURCE.getString("ui.SongTableToolBar.markerButton.tooltip",
							                                  "Markiert die selektierten Lieder."));
		add( mMarkerBt );

		mCutBt			= createButton("/de/elrenor/playlist/img/Cut24.gif",
		                         Constants.RESOURCE.getString("ui.SongTableToolBar.cutButton.tooltip",
							                                  "Schneidet die markierten Lieder aus der Liste aus (Strg+X)"));
		add( mCutBt );
		mCopyBt			= createButton("/de/elrenor/playlist/img/Copy24.gif",
		                         Constants.RESOURCE.getString("ui.SongTableToolBar.copyButton.tooltip",
							                                  "Kopiert die markierten Lieder in die Zwischenablage (Strg+C)"));
		add( mCopyBt );
		mPasteBt		= createButton("/de/elrenor/playlist/img/Paste24.gif",
		                         Constants.RESOURCE.getString("ui.SongTableToolBar.pasteButton.tooltip",
							                                  "Fügt die Lieder in der Zwischenablage in die Liste ein (Strg+V)"));
		add( mPasteBt );

		mMoveUpBt		= createButton("/de/elrenor/playlist/img/Up24.gif",
		                         Constants.RESOURCE.getString("ui.SongTableToolBar.upButton.tooltip",
							                                  "Bewegt die markierten Lieder nach oben (Strg+Pfeil oben)"));
		add( mMoveUpBt );
		mMoveDownBt		= createButton("/de/elrenor/playlist/img/Down24.gif",
		                         Constants.RESOURCE.getString("ui.SongTableToolBar.downButton.tooltip",
							                                  "Bewegt die markierten Lieder nach unten (Strg+Pfeil unten)"));
		add( mMoveDownBt );

		mMixBt			= createButton("/de/elrenor/playlist/img/Refresh24.gif",
		                         Constants.RESOURCE.getString("ui.SongTableToolBar.mixButton.tooltip",
							                                  "Wirft die Liste durcheinander"));
		add( mMixBt );

		mEditBt			= createButton("/de/elrenor/playlist/img/Edit24.gif",
		                         Constants.RESOURCE.getString("ui.SongTableToolBar.editButton.tooltip",
							                                  "Öffnet einen Dialog zum Ändern des ID3-Tags"));
		add( mEditBt );

		if( showPlayControls ) {
			addSeparator();

			mRecBt			= createButton("/de/elrenor/playlist/img/Record24.gif",
			                         Constants.RESOURCE.getString("ui.SongTableToolBar.recordButton.tooltip",
								                                  "Öffnet das Programm zum Aufnehmen von Liedern"));
			add( mRecBt );
			mPlayBt			= createButton("/de/elrenor/playlist/img/Play24.gif",
			                         Constants.RESOURCE.getString("ui.SongTableToolBar.playButton.tooltip",
								                                  "Spielt die Liste von oben nach unten ab (Strg+P)"));
			add( mPlayBt );
			// Condition 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so Ctrl+P works wherever focus is
			// in the window. The event's source is the button, so actionPerformed handles it like
			// a click; the command string plays no part in that.
			mPlayBt.registerKeyboardAction(this, "Strg P", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), 2);
			mStopBt			= createButton("/de/elrenor/playlist/img/Stop24.gif",
			                         Constants.RESOURCE.getString("ui.SongTableToolBar.stopButton.tooltip",
								                                  "Stoppt die Wiedergabe (Strg+S)"));
			add( mStopBt );
			mStopBt.registerKeyboardAction(this, "Strg S", KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK), 2);
			mSkipBt			= createButton("/de/elrenor/playlist/img/StepForward24.gif",
			                         Constants.RESOURCE.getString("ui.SongTableToolBar.skipButton.tooltip",
								                                  "Überspringt das aktuelle Lied (Strg+W)"));
			// This starting state is recomputed from the play state by the updateEnabled call at
			// the end of the constructor.
			mSkipBt.setEnabled( false );
			add( mSkipBt );
			mSkipBt.registerKeyboardAction(this, "Strg W", KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK), 2);

			mPlayTimePB = new JProgressBar();
			mPlayTimePB.setStringPainted( true );
			// Capping the maximum size at the preferred size keeps the toolbar layout from
			// stretching the progress bar across all free width.
			Dimension preferredSize = mPlayTimePB.getPreferredSize();
			mPlayTimePB.setMaximumSize(preferredSize);
			add( mPlayTimePB );

			addSeparator();
			mMoveToPlayTableBt = createButton("/de/elrenor/playlist/img/MoveToPlayTable24.gif",
			                         Constants.RESOURCE.getString("ui.SongTableToolBar.moveToPlayTableButton.tooltip",
								                                  "Fügt die oben markierten Lieder in die Liste ein"));
			add( mMoveToPlayTableBt );
		}
		// The search button exists only in the layout without play controls. Otherwise
		// mSearchSongBt stays null and never matches an event source.
		if( !showPlayControls ) {
			addSeparator();
			mSearchSongBt = createButton("/de/elrenor/playlist/img/Find24.gif",
		                         Constants.RESOURCE.getString("ui.SongTableToolBar.searchButton.tooltip",
							                                  "Durchsucht die Datenbank nach einem Stichwort"));
			add( mSearchSongBt );
		}

		// Sets the first enabled states; until now only the skip button had been configured.
		updateEnabled();
	}

	/** Ermittelt die Progressbar für die Spielzeit des aktuellen Liedes */
	public JProgressBar getPlayProgressBar() {
		// Returns null when the toolbar was built without play controls.
		return mPlayTimePB;
	}

	/**
	 * Aktualisiert, ob bestimmte Schaltflächen
	 * (je nach selektierter Lieder/Position/...) An/Aus sein sollen.
	 */
	private void updateEnabled() {
		// When PlayManager has not been initialized yet, playback counts as stopped instead of
		// calling getInstance.
		boolean isPlayManagerRunning = false;
		if( PlayManager.isInitialized() )
			isPlayManagerRunning = PlayManager.getInstance().isPlaying();

		ListSelectionModel selectionModel =	mTargetTable.getTable().getSelectionModel();
		boolean isSelected = !selectionModel.isSelectionEmpty();
		// For an empty selection both indices are -1, so every check below is guarded by
		// isSelected.
		int minIdx = selectionModel.getMinSelectionIndex();
		int maxIdx = selectionModel.getMaxSelectionIndex();
		int cnt = mTargetTable.getTable().getRowCount();

		mMarkerBt.setEnabled(isSelected);
		mCutBt.setEnabled(isSelected);
		mCopyBt.setEnabled(isSelected);
		// Example with 5 rows and rows 0..2 selected: minIdx 0 disables move-up, and maxIdx 2 < 4
		// enables move-down. Selecting rows 3..4 reverses this, because maxIdx 4 is not below
		// cnt-1 = 4.
		mMoveUpBt.setEnabled(isSelected && minIdx > 0);
		mMoveDownBt.setEnabled(isSelected && maxIdx < cnt-1);
		mMixBt.setEnabled(cnt != 0);

		mEditBt.setEnabled(isSelected);

		// The null checks cover the layout without play controls, where these buttons were never
		// created. Play needs at least one row and no running playback; stop and skip need running
		// playback.
		if( mPlayBt != null )
			mPlayBt.setEnabled( !isPlayManagerRunning && cnt != 0 );
		if( mStopBt != null )
			mStopBt.setEnabled( isPlayManagerRunning );
		if( mSkipBt != null )
			mSkipBt.setEnabled( isPlayManagerRunning );
	}

	/**
	 * Erstellt eine neue ToolBar-Schaltfläche
	 *
	 * @param icon Pfad des Icons
	 * @param toolTip ToolTipText
	 */
	private JButton createButton(String icon, String toolTip) {
		// Every toolbar button gets this object as its listener, so all clicks arrive in
		// actionPerformed and are told apart by source.
		JButton button = UiToolkit.createToolBarButtonOfJar(null, icon);
		button.setToolTipText( UiToolkit.createHtmlToolTipText(toolTip) );
		button.addActionListener(this);
		return button;
	}

	/** Startet die Wiedergabe, falls sie nicht schon läuft */
	public void play() {
		PlayManager playManager = PlayManager.getInstance();
		// Calling this while already playing does nothing, so buttons are refreshed only on a real
		// state change.
		if( !playManager.isPlaying() ) {
			playManager.play();
			updateEnabled();
		}
	}

	/** Stoppt die Wiedergabe, falls sie läuft */
	public void stop() {
		PlayManager playManager = PlayManager.getInstance();
		// Like play, this refreshes buttons only when playback was actually running.
		if( playManager.isPlaying() ) {
			playManager.stop();
			updateEnabled();
		}
	}

	/** Zeigt ein Popup mit den Markern an, um sie den selektierten Liedern zuzuweisen */
	private void showMarkerDialog() {
		// A fresh popup is built on each call and stored in the field, so the listeners below
		// close the popup that is currently shown.
		mMarkerPopup = new JPopupMenu();
		JPanel panel = new JPanel(new BorderLayout());
		mMarkerPopup.add(panel);

		// The array can contain MarkerManager.NO_MARKER, which the list listener turns into null
		// to clear a song's marker.
		final Marker[] markers = MarkerManager.getInstance().getMarkerArray(true);
		final JList list = new JList(markers);
		list.setCellRenderer( MarkerManager.getInstance().createMarkerRenderer() );
		// This only shrinks the list, never grows it. With the JList default of 8 visible rows and
		// 3 markers, the popup shows 3 rows instead of empty space.
		if( list.getVisibleRowCount() > markers.length )
			list.setVisibleRowCount( markers.length );
		list.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				Marker marker = (Marker)list.getSelectedValue();
				// The selection can become empty, which yields null; that event is ignored.
				if( marker == null )
					return;
				if( marker == MarkerManager.NO_MARKER )
					marker = null;
				// Each selected song of the target table gets the same marker, and Global is
				// notified per song so the change can be shown.
				for( Enumeration en = mTargetTable.getSelectedSongs(); en.hasMoreElements(); ) {
					Song song = (Song)en.nextElement();
					song.setMarker( marker );
					Global.songDataChanged( song );
				}
				// The popup closes after the first pick, so one opening assigns one marker.
				mMarkerPopup.setVisible( false );
			}
		});
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBorder(null);
		panel.add(scrollPane, BorderLayout.CENTER);

		final String label = Constants.RESOURCE.getString("ui.SongTableToolBar.editMarkers", "Markierungen bearbeiten");
		JButton editButton = new JButton(label);
		editButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The popup is hidden before the marker editing dialog is opened.
				mMarkerPopup.setVisible(false);
				EditMarkerDialog d = new EditMarkerDialog(SongTableToolBar.this);
				d.centerAndShow();
			}
		});
		panel.add(editButton, BorderLayout.SOUTH);

		mMarkerPopup.pack();
		// The popup is placed relative to the toolbar: x 0 is the toolbar's left edge, and y is
		// the marker button's height, so the popup appears just below it.
		mMarkerPopup.show(this, 0, mMarkerBt.getHeight() );
	}

	public void actionPerformed(ActionEvent e) {
		// Dispatch compares identity with each button field; fields left null by the chosen layout
		// never equal a real source.
		Object src = e.getSource();
		if( src == mSearchSongBt ) {
			SearchSongDialog searchSongDialog = new SearchSongDialog(this, mTargetTable);
			searchSongDialog.centerAndShow();
		}
		else if( src == mCutBt ) {
			// The songs are copied before they are removed, since removing them takes away the
			// selection that the copy reads.
			mTargetTable.copySelectionToClipboard();
			mExecuter.removeSelectedSongs( mTargetTable );
		}
		else if( src == mCopyBt ) {
			mTargetTable.copySelectionToClipboard();
		}
		else if( src == mPasteBt ) {
			mTargetTable.insertClipboard();
		}
		else if( src == mMoveUpBt ) {
			// -1 moves the selected rows one step up, and +1 below moves them down.
			mTargetTable.moveSelectedRows(-1);
		}
		else if( src == mMoveDownBt ) {
			mTargetTable.moveSelectedRows(1);
		}
		else if( src == mMoveToPlayTableBt ) {
			mExecuter.insertSongs();
		}
		else if( src == mMixBt ) {
			// rememberSelection and setRememberedSelection wrap the shuffle, so the same songs are
			// selected again after mixRows has reordered the rows.
			mTargetTable.rememberSelection();
			mTargetTable.getDynamicTableRowModel().mixRows();
			mTargetTable.setRememberedSelection();
		}
		else if( src == mEditBt ) {
			mExecuter.editSongInformation( mTargetTable );
		}
		else if( src == mMarkerBt ) {
			showMarkerDialog();
		}
		else if( src == mRecBt ) {
			mExecuter.record();
		}
		else if( src == mPlayBt ) {
			play();
		}
		else if( src == mStopBt ) {
			stop();
		}
		else if( src == mSkipBt ) {
			// Skip leaves the button states alone because playback keeps running.
			PlayManager.getInstance().skip();
		}
	}
}
