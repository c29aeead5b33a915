package de.elrenor.playlist.data;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.ui.MainComponent;
import de.elrenor.playlist.ui.table.SongTable;
import de.elrenor.playlist.ui.table.SongTableRow;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Der PlayManager kann Lieder abspielen lassen.
 */
public class PlayManager implements MouseListener {
	/** Modus in dem der Thread sich gerade befindet. Lied wird gerade geladen/Es wartet auf fertiges Laden. */
	private static final int LIED_WIRD_GELADEN_MODUS = 0;
	/** Modus in dem der Thread sich gerade befindet. Abspielen wird gemessen. */
	private static final int LIED_WIRD_ABGESPIELT_MODUS = 1;
	/** Modus in dem der Thread sich gerade befindet. Mit nächstem Lied weitermachen. */
	private static final int NAECHSTES_LIED_MODUS = 2;
	/** Modus in dem der Thread sich gerade befindet. Es soll gestoppt werden. */
	private static final int SOLL_STOPPEN_MODUS = 3;
	
	/** Thread bei dem sich das Abspielen abspielt. */
	static class AbspielThread extends Thread {
		/**
		 * False for a new thread and set to true by stop(); the loop checks it once per pass, so
		 * stopping takes effect only after the current pass, up to about a second later.
		 */
		boolean sollStoppen;
	
		private final PlayManager playManager;

		AbspielThread(final PlayManager playManager) {
			this.playManager = playManager;
		}
	
		public void run() {
			System.out.println("Play thread started!");
			
			playManager.listeAbspielen();
			
			System.out.println("Play thread stopped!");
		}
	}
	
	/**
	 * Typische Abspielprogramme.
	 */
	private static final String typischeAbspielerProgramme[][] = new String[][] {
		{"Winamp"
				,"c:\\Programme\\Winamp\\winamp.exe"
				,"c:\\Program files\\Winamp\\winamp.exe"},
		{"xmms"
				, "/usr/bin/xmms"},
	};
	
	private static PlayManager mSingleton = null;
	
	private AbspielThread mAbspielThread;
	
	private MainComponent mMainComponent;
	private SongTable mSongTable;
	private JProgressBar mAbspielZeitPB;
	/** Diese Variable beschreibt, in welchem Modus der Abspielthread sich gerade befindet. */
	private int mAbspielModus;
	/** Soll bei der ProgressBar die verbleibende Abspielzeit gezeigt werden? */
	private boolean mVerbleibendeAbspielZeitZeigen = true;
	/** Das gerade abgespielte Lied oder das nächste Lied, das angestaßen werden muß. */
	private Song mAktSong;
	/** Das gerade abgespielte Lied oder das nächste Lied, das angestaßen werden muß. */
	private File mAktSongDatei;
	/** Das gerade abgespielte Lied oder das nächste Lied, das angestaßen werden muß. */
	private String mAktSongDateiname = "";
	/** Wurde eben ein Lied explizit geskippt? */
   private boolean mExplizitSkip = false;
	/** Die Systemzeit (in Millisekunden seit Start), zu der begonnen wurde, das Lied abzuspielen. */
	private long mPlayStartTimeMillis;
	
	/** Konstruktor von PlayManager. */
	private PlayManager(final MainComponent mainComponent, final SongTable songTable, final JProgressBar abspielZeitPB) {
		mMainComponent = mainComponent;
		mSongTable = songTable;
		mAbspielZeitPB = abspielZeitPB;
		abspielZeitPB.setStringPainted(true);
		abspielZeitPB.addMouseListener(this);
	
		abspielZeitPB.setVisible(false);
	}

	/** Inizialisierung des Singletons. */
	public static void init(final MainComponent mainComponent, final SongTable songTable, final JProgressBar abspielZeitPB) {
		mSingleton = new PlayManager(mainComponent, songTable, abspielZeitPB);
	}
	
	/** Test ob initialisiert wurde. */
	public static boolean isInitialized() {
		return mSingleton != null;
	}
	
	/** Singleton der Klasse zurückliefern. */
	public static PlayManager getInstance() {
		if (mSingleton == null) {
			throw new NullPointerException("You have to call PlayManager.init(...) first!");
		}
		return mSingleton;
	}

	/** Berechnet den absoluten Dateinamen und schreibt diesen in eine File. */
	public void saveFullPath(final String filename, final Song song) {
		try {
			final PrintStream stream = new PrintStream(new FileOutputStream(filename));
			if (song != null) {
				stream.println(song.getFullFilename());
			}
			stream.close();
		} catch (final Exception exc) {
			final Object args[] = new Object[] {filename};
			final String msg = Constants.RESOURCE.getString("global.errorWritingFile"
					, "Fehler beim Schreiben der Datei {0}!"
					, args);
			UiToolkit.showErrorDialog(mSongTable, msg, exc);
		}
	}

	/**
	 * Zeigt einen Dialog mit dem gewählten Text an, so lange das angegebene Lied abgespielt wird und wartet im Anschluß daran
	 * noch, bis die Datei des Liedes freigegeben ist. Es wird dann true zurückgeliefert.<br>
	 * Falls der Dialog zwischendurch weggeklickt wird, so wird false zurückgeliefert.
	 */
	public boolean waitUntilSongFinishedPlaying(final Song song, String dlgMsg) {
		if (!song.equals(mAktSong)) {
			return true;
		}
		
		dlgMsg = UiToolkit.breakLines(dlgMsg);
		final JFrame mainFrame = Global.getMainFrame();
		final Object options[] = new Object[] {Constants.RESOURCE.getString("shared.cancel", "Abbrechen")};
		final JOptionPane optionPane = new JOptionPane(dlgMsg, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
		final String title = Constants.RESOURCE.getString("shared.message", "Hinweis");
		final JDialog optionDlg = optionPane.createDialog(mainFrame, title);
		optionDlg.setModal(false);
		
		final Point mainFrameLoc = mainFrame.getLocation();
		final Dimension mainFrameSize = mainFrame.getSize();
		final Dimension dlgSize = optionDlg.getSize();
		final int x = mainFrameLoc.x + mainFrameSize.width - dlgSize.width - 15;
		final int y = mainFrameLoc.y + 50;
		optionDlg.setLocation(x, y);
		optionDlg.show();
		
		// Warte bis Lied nicht mehr das selbe ist, oder nicht mehr abgespielt wird, oder der Dialog weggeklickt wurde
		while (song.equals(mAktSong) && isPlaying() && optionDlg.isShowing()) {
			try {
				Thread.sleep(500);
			} catch (final Exception exc) {/**/}
		}
		
		if (!optionDlg.isShowing()) {
			return false;
		} else {
			final File songFile = new File(song.getFullFilename());
			// Warte bis die Datei "freigegeben" ist
			while (!songFile.renameTo(songFile)) {
				try {
					Thread.sleep(100);
				} catch (final Exception exc) {/**/}
			}
			optionDlg.dispose();
			return true;
		}
	}

	/**
	 * Sucht in der Dynamic-Model das Erste Lied heraus.
	 */
	protected Song getFirstSongFromSongTable() {
		if (mSongTable.getModel().getRowCount() == 0) {
			return null;
		}
	
		final SongTableRow firstTableRow = (SongTableRow) mSongTable.getDynamicTableRowModel().getRowAt(0);
		return firstTableRow.getSong();
	}

	/**
	 * Führt die Liste ab.
	 */
	void listeAbspielen() {
		// Thread der dieses Mal läuft
		final AbspielThread thisAbspielThread = mAbspielThread;

		// Es wird erstmal das oberste Lied gesucht und angestaßen
		playFirstSong();
		// playFirstSong sets the stop mode when the list is empty or the file cannot be provided;
		// in that case the loop is never entered.
		if (mAbspielModus == SOLL_STOPPEN_MODUS) {
			mMainComponent.stop();
			return;
		}

		do { // Loop bis es stoppen soll
			final Song firstSong = getFirstSongFromSongTable();
			// Compares by identity: a change is noticed only when a different Song object is at
			// the top, not an equal one.
			if (firstSong == mAktSong) {
				// Das oberste Lied ist immernoch das gerade abgespielte
			} else { // Das oberste Lied ist ein anderes
				// Ist Oberstes Lied geschützt?
				final PlaylistProperties prop = PlaylistProperties.getInstance();
				final boolean protectPlayingSong = prop.propProtectPlayingSong.getBoolean();

				// Without an explicit skip, a protected playing song is put back on top; the song
				// that was moved above it only plays after this one ends.
				if (protectPlayingSong && !mExplizitSkip) {
					// Oberste Lied ist geschützt > Abspielendes Lied wird wieder oben eingefügt und noch nicht abgespielt
					setOberstesSong(mAktSong);
				} else { // Oberste Lied ist nicht geschützt
					// > Wird einfach angestaßen
					playFirstSong();
				}
			}

			if (mAktSong == null) { // Kein Lied mehr in der Liste
				mAbspielModus = SOLL_STOPPEN_MODUS;
			}
			
			// Liedabspielen beobachten
			boolean liedWirdNochAbgespielt;
			// Entscheidung über Art der Beobachtung
			boolean useSimplePlaytimePrediction = false;
			// Uses elapsed wall-clock time when the source is not writable or the system is Unix,
			// because there the file-lock test below cannot tell whether the player still holds
			// the file.
			if (mAktSong != null && !mAktSong.getVolume().getSource().istBeschreibbar()) {
				// Ggf. CD Ermittle Aktuelle Abspielzeit durch System-Zeit
				useSimplePlaytimePrediction = true;
			} else if (File.separator.equals("/")) {
				// Unter Unix Ermittle Aktuelle Abspielzeit durch System-Zeit
				useSimplePlaytimePrediction = true;
			}
			
			if (mAbspielModus == LIED_WIRD_GELADEN_MODUS) {
				// noch warten bis File fertig ist
				if (useSimplePlaytimePrediction
						|| !mAktSongDatei.renameTo(mAktSongDatei)) {
					mPlayStartTimeMillis = System.currentTimeMillis();
					mAbspielModus = LIED_WIRD_ABGESPIELT_MODUS;
					
				} else if (System.currentTimeMillis() - mPlayStartTimeMillis > 10000) {
					final Object args[] = new Object[] {mAktSong.getSongTitle(), mAktSong.getArtist()};
					String msg = Constants.RESOURCE.getString("data.PlayManager.error.1"
							, "Nach 10 Sekunden Wartezeit wird das Lied" +
							"\n''{0}'' von ''{1}''" +
							"\nimmer noch nicht abgespielt!" +
							"\n\nEs wird daher nochmal angestoßen."
							, args);
					msg = UiToolkit.breakLines(msg);
					final JOptionPane pane = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE);
					final String okString = Constants.RESOURCE.getString("shared.ok", "OK");
					pane.setOptions(new Object[] {okString});
					msg = Constants.RESOURCE.getString("shared.message", "Hinweis");
					final JDialog dialog = pane.createDialog(mSongTable, msg);
					
					// Sets this title after the modal dialog returns; the check thread compares by
					// reference to notice this and end its polling.
					final String readyTitle = "#ready#";
					final File finalAktSongDatei = mAktSongDatei;
					// Schließt den Dialog, sobald das Lied doch abgespielt wird
					final Thread checkThread = new Thread() {
						public void run() {
							boolean finished = false;
							while (!finished) {
								if (dialog.getTitle() == readyTitle) {
									finished = true;
								}
								// Closes the dialog by itself as soon as the file becomes locked,
								// meaning the player has started after all.
								if (!finalAktSongDatei.renameTo(finalAktSongDatei)) {
									dialog.dispose();
									finished = true;
								}
								try {
									Thread.sleep(500);
								} catch (final Exception exc) {/**/}
							}
						}
					};
					checkThread.start();
					UiToolkit.centerAndShow(dialog);
					dialog.setTitle(readyTitle);
					// Starts the song again only when OK was pressed; if the dialog was closed by
					// the check thread, getValue is not the OK string.
					if (pane.getValue() == okString) {
						playFirstSong();
					}
				}
			}

			if (mAbspielModus == LIED_WIRD_ABGESPIELT_MODUS) {
				// Abspielen misst ob Lied noch gehört wird
				
				// Ausgabe der Abspielzeit in ProgressBar
				abspielZeitPBAktualisieren();
				
				if (useSimplePlaytimePrediction) {
					// Ermittle Aktuelle Abspielzeit durch System-Zeit
					final int aktAbspielZeit = (int)((System.currentTimeMillis() - mPlayStartTimeMillis) / 1000);
					// Counts as still playing up to and including the song length; for example,
					// with a 180 s song it ends at second 181.
					liedWirdNochAbgespielt = mAktSong.getLengthInSecs() - aktAbspielZeit >= 0;
				} else {
					final File liedDatei = new File(mAktSongDateiname);
					if (liedDatei.exists()) {
						// The song counts as finished once the player releases the file; a deleted
						// file also ends it.
						liedWirdNochAbgespielt = !liedDatei.renameTo(liedDatei);
					} else {
						liedWirdNochAbgespielt = false;
					}
				}
				
				if (!liedWirdNochAbgespielt) { // Lied ist fertig gespielt > Nächstes anstoßen
					mAbspielModus = NAECHSTES_LIED_MODUS;
				}
			}
			
			if (mAbspielModus == NAECHSTES_LIED_MODUS) {
				// Lied wurde abgespielt > Statistik aktualisieren und nächstes Lied anstoßen
				
				mAktSong.setHowOftenHeard(mAktSong.getHowOftenHeard() + 1);
				mAktSong.setLastTimeHeard();
				skip();
				playFirstSong();
			}
	
			if (mAbspielModus == SOLL_STOPPEN_MODUS) {
				// Abspielen beenden > Nichts anstoßen
				
				mMainComponent.stop();
			}

			// Thread bremsen
			try {
				// Sets the polling rate to about once per second; play time and progress bar
				// advance in these steps.
				Thread.sleep(1000);
			} catch (final Exception ex) {/**/}
		} while (!thisAbspielThread.sollStoppen);
	}

	/**
	 * Spielt das erste Lied in der Liste an. Dabei müssen Parameter wie mAktSong, mAktSongDateiname, mAbspielZeitPB und
	 * mPlayStartTimeMillis gesetzt werden.
	 */
	void playFirstSong() {
		// Marks the new song as not skipped, so the protection of the playing song applies to it
		// again.
		mExplizitSkip = false; // Angestaßenes Lied ist ein neues Lied
		do {
			mAktSong = getFirstSongFromSongTable();
			if (mAktSong == null) {
				// Lied ist nicht in der Liste vorhanden
				mAbspielModus = SOLL_STOPPEN_MODUS;
				return;
			}
			mAktSongDateiname = mAktSong.getFullFilename();
			mAktSongDatei = new File(mAktSongDateiname);
	
			// 0 plays the file, 1 skips the entry and tries the next one, and any other result
			// stops playback.
			final int ret = mAktSong.ensureFileIsPresent();
			switch (ret) {
			case 0:
				break;
				
			case 1:
				skip();
				break;
				
			default:
				mAbspielModus = SOLL_STOPPEN_MODUS;
				return;
			}
			
		} while (!mAktSongDatei.exists());
		
		liedAbspielen(mAktSongDateiname);
		mAbspielZeitPB.setMaximum(mAktSong.getLengthInSecs());
		mAbspielZeitPB.setValue(0);
		mAbspielZeitPB.setString("");
		
		// Start time and loading mode are set after the player is started; the 10 second timeout
		// counts from this point.
		mPlayStartTimeMillis = System.currentTimeMillis();
		mAbspielModus = LIED_WIRD_GELADEN_MODUS;
	}

	/**
	 * Stößt entweder ein neues Lied an oder wenn der Dateiname null ist wird das Abspielprogramm beendet.<br>
	 * Ist noch kein Abspielprogramm definiert, so wird es per GUI erfragt.
	 */
	void liedAbspielen(final String dateiname) {
		// A null file name means stop the player; with no current song there is nothing to stop.
		if ((mAktSong == null) && (dateiname == null)) {
			return;
		}

		// Abspielprogramm abfragen und ggfs. per GUI suchen
		final PlaylistProperties prop = PlaylistProperties.getInstance();
		String playerProgram = prop.propPlayerProgram.getString();

		if ((playerProgram == null) || (playerProgram.length() == 0)) {
			if (dateiname == null) {
				// Ohne Dateianzugeben soll das Abspielprogramm beendet werden
				return;
			}

			playerProgram = showSelectPlayProgramDialog();
			if (playerProgram == null) {
				// Nutzer will gar kein Programm abspielen
				stop();
				return;
			}
		}

		String playerOption = "Playlist.m3u";
		if (dateiname == null) { // Abspielprogramm soll beendet werden
			if (playerProgram.endsWith("xmms")) {
				// Bei xmms wird mit -s das Abspielen beendet
				playerOption = "-s";
			} else {
				// Sonst wird eine leere Playlist.m3u übergeben
				saveFullPath("Playlist.m3u", null);
			}
		} else { // Abspielprogramm soll gestartet werden
			// Writes the top song of the table, not the file name passed in; the two match because
			// playFirstSong has just read that song from the top.
			saveFullPath("Playlist.m3u", getFirstSongFromSongTable());
		}

		try {
			final String cmdArray[] = new String[] {playerProgram, playerOption};
			Runtime.getRuntime().exec(cmdArray);
		} catch (final Exception exc) {
			final Object args[] = new Object[] {playerProgram};
			final String msg = Constants.RESOURCE.getString("data.PlayManager.error.3"
					, "Fehler beim Starten von" +
							"\n{0}" 
					, args);
			UiToolkit.showErrorDialog(Global.getMainFrame(), msg, exc);
		}
	}

	/** Zeigt Dialog in dem typische Abspielerprogramme bestimmt werden können. */
	protected String showSelectPlayProgramDialog() {
		final PlaylistProperties prop = PlaylistProperties.getInstance();

		String typicalPlayerName = null;
		File typicalPlayerFile = null;
		// The break leaves only the inner loop, so if several players are found the last entry in
		// the table wins.
		for (int playerIdx = 0 ; playerIdx < typischeAbspielerProgramme.length ; playerIdx++) {
			for (int i = 1 ; i < typischeAbspielerProgramme[playerIdx].length ; i++) {
				final File file = new File(typischeAbspielerProgramme[playerIdx][i]);
				if (file.exists()) {
					typicalPlayerName = typischeAbspielerProgramme[playerIdx][0];
					typicalPlayerFile = file;
					break;
				}
			}
		}

		boolean choosePlayerManually = false;

		String msg;
		if (typicalPlayerName == null) {
			// Übliches Abspielprogramm wurde nicht entdeckt > per JFileChooser suchen
			msg = Constants.RESOURCE.getString("data.PlayManager.error.2"
					, "Sie haben bisher kein Programm gewählt, das zum Abspielen von Liedern genutzt werden soll." +
							"\n\nWollen Sie das jetzt tun?");
			choosePlayerManually = UiToolkit.showYesNoDialog(Global.getMainFrame(), msg);
		} else {
			// Übliches Abspielprogramm wurde entdeckt > Nutzer fragen
			final String title = Constants.RESOURCE.getString("shared.question", "Frage");
			msg = Constants.RESOURCE.getString("data.PlayManager.error.4"
					, "Sie haben bisher kein Programm definiert, das zum Abspielen von Liedern genutzt werden soll." +
					"\n\nPlaylist hat auf ihrem Rechner das Abspielprogramm {0} entdeckt:" +
					"\n{1}" +
					"\n\nWollen Sie {0} verwenden oder wollen Sie ein anderes Programm aussuchen?"
					, typicalPlayerName, typicalPlayerFile.getAbsolutePath());
			
			final String msgUseTypical = Constants.RESOURCE.getString("data.PlayManager.useTypical", "{0} verwenden", typicalPlayerName);
			final String msgChooseOther = Constants.RESOURCE.getString("data.PlayManager.chooseOtherProgram", "Anderes Programm");
			final String msgCancel = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
			
			final Object options[] = new Object[] {msgUseTypical, msgChooseOther, msgCancel};
			final JDialog dlg = UiToolkit.showOptionPaneDialog(Global.getMainFrame(), msg, title, JOptionPane.QUESTION_MESSAGE
					, true, JOptionPane.DEFAULT_OPTION, null, options, msgUseTypical);
			final int choice = UiToolkit.getSelectedOptionFromOptionPaneDialog(dlg);
			if (choice == 0) {
				final String playerProgram = typicalPlayerFile.getAbsolutePath();
				prop.propPlayerProgram.setString(playerProgram);
				return playerProgram;
			} else if (choice == 1) {
				choosePlayerManually = true;
			}
		}
		
		if (choosePlayerManually) {
			// Übliches Abspielprogramm wurde nicht entdeckt oder nicht gewollt > per JFileChooser suchen
			final JFileChooser fileChooser = new JFileChooser();
			msg = Constants.RESOURCE.getString("data.PlayManager.definePlayer", "Abspielprogramm bestimmen");
			fileChooser.setDialogTitle(msg);
			if (fileChooser.showOpenDialog(Global.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			// The selection is read only after the chooser was confirmed.
			final File file = fileChooser.getSelectedFile();
			if (file == null) {
				return null;
			}

			final String playerProgram = file.getAbsolutePath();
			prop.propPlayerProgram.setString(playerProgram);
			return playerProgram;
		}

		return null;
	}

	/**
	 * Fügt das angegebene Lied an oberster Stelle ein und löscht den ersten weiteren Eintrag, der das selbe Lied beinhaltet.
	 */
	protected void setOberstesSong(final Song lied) {
		mSongTable.insertSongAt(lied,0);
		
		// Starts at row 1 so the copy just inserted is kept; only the first other entry that is
		// the same object is removed.
		for (int row = 1 ; row < mSongTable.getModel().getRowCount() ; row++) {
			
			final Song gefundenesLied = mSongTable.getSongAt(row);
			if (gefundenesLied == lied) {
				mSongTable.removeSongAt(row);
				break;
			}
		}
		
	}

	/** Zeigt die Abpielzeit oder die verbleibene Abspielzeit der Progressbar. */
	void abspielZeitPBAktualisieren() {
		// With the remaining time shown, an overrun appears as a positive number; for example 185
		// s played of 180 s shows "-0:05".
		final int aktAbspielZeit = (int)((System.currentTimeMillis() - mPlayStartTimeMillis) / 1000);
		mAbspielZeitPB.setValue(aktAbspielZeit);
		
		int val;
		String text;
		if (mVerbleibendeAbspielZeitZeigen) {
			val = mAktSong.getLengthInSecs() - aktAbspielZeit;
			text = "-";
		} else {
			val = aktAbspielZeit;
			text = "";
		}
		
		if (val < 0) {
			val = val * -1;
		}
		// Die Zeit ist anzuzeigen
		final int stellen = val % 60;
		// Zero-pads the seconds; for example 125 shows as "2:05".
		text += (val / 60) + (stellen < 10 ? ":0" : ":") + stellen;
		mAbspielZeitPB.setString(text);
	}

	public boolean isPlaying() {
		// The playing state depends only on the thread field, which stop() sets to null at once
		// while the old thread may still be finishing its last pass.
		return mAbspielThread != null;
	}

	/**
	 * Spielt die gelistete Liste ab (Lied wird angestoßen, ggfs. gestoppt und nach Ende des Liedes das nächste Lied angestoßen.
	 */
	public void play() {
		if (isPlaying()) {
			return;
		}
		
		mAbspielZeitPB.setVisible(true);
		mAbspielThread = new AbspielThread(this);
		mAbspielThread.start();
	}

	/** stops the Playlist progress and the player program */
	public void stop() {
		if (!isPlaying()) {
			return;
		}
		mAbspielThread.sollStoppen = true;
		// Cleared before liedAbspielen(null), so a stop() call from inside liedAbspielen returns
		// at once and does not repeat.
		mAbspielThread = null;
		mAbspielZeitPB.setVisible(false);
		liedAbspielen(null);
	}

	/** skips the current song */
	public void skip() {
		// Does nothing when not playing, so playFirstSong's skip of a missing file only removes
		// entries while playing.
		if (!isPlaying()) {
			return;
		}
		// Marks the skip as explicit, so the next top song is started even when the playing song
		// is protected.
		mExplizitSkip = true;
		
		// First song will be removed from list
		if (mSongTable.getModel().getRowCount()!=0)
			mSongTable.removeSongAt(0);
		
		// Current song will be appended to the list if so configured
		final PlaylistProperties prop = PlaylistProperties.getInstance();
		final String afterSongWasPlayed = prop.propPlayManagerAfterSongWasPlayed.getString();
		// Appends the current song itself, not the removed row, which may be a different song if
		// the list was reordered.
		if (afterSongWasPlayed.equals("moveSongToEndOfList"))
			mSongTable.addSong(mAktSong);
	}
	
	//----------------------------------------------------------------------------
	//------------------------------ MouseListener -------------------------------
	//----------------------------------------------------------------------------
	
	public void mouseClicked(final MouseEvent e) {/* nop */}

	public void mouseEntered(final MouseEvent e) {/* nop */}

	public void mouseExited(final MouseEvent e) {/* nop */}

	public void mousePressed(final MouseEvent e) {/* nop */}

	public void mouseReleased(final MouseEvent e) {
		// Clicking the progress bar switches between elapsed and remaining time and redraws it at
		// once.
		if (e.getSource() == mAbspielZeitPB) {
			mVerbleibendeAbspielZeitZeigen = !mVerbleibendeAbspielZeitZeigen;
			abspielZeitPBAktualisieren();
		}
	}
}
