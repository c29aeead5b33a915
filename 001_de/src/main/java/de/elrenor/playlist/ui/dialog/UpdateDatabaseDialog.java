package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Database;
import de.elrenor.playlist.data.FilenameInterpreter;
import de.elrenor.playlist.data.ISongInfoSource;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Volume;
import de.elrenor.playlist.io.Mp3File;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.prop.CheckBoxPropertyEditor;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SortedVector;
import de.elrenor.tools.util.UtilToolkit;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Dialog, der zu aktualisierende musikstuecke vergleicht.
 *
 * neue lieder werden in die datenbank eingetragen.
 * alte lieder werden geloescht.
 */
public class UpdateDatabaseDialog
	implements ActionListener {

//	--- constants -------------------------------------------------------------------------------
	/**
	 * Resource
	 */
	protected static ResourceManager mRes = Constants.RESOURCE;

	/**
	 * Fortschrittsleiste (JProgressBar) Phasen.
	 */
	protected static final int PROGRESSBAR_PHASEN = 5;

//	--- attribute -------------------------------------------------------------------------------
	/**
	 * Dialogobjekt.
	 */
	JDialog mDialog;

	/**
	 * Erlaubte Dateierweiterungen.
	 */
	String[] mFileExtensionArr;

	/**
	 * Temporaere Sortierte Songvector, um gefundene Songs in der Datenbank zu speichern.
	 */
	SortedVector mDatabaseSongVec = new SortedVector();

	/**
	 * Temporaere Sortierte Songvector, um gefundene Songs im Dateisystem zu speichern.
	 */
	SortedVector mFileSystemSongVec = new SortedVector();

	/**
	 * Enthaelt alle neuen Lieder (auf den Datentraeger, nicht in der Datenbank).
	 */
	Vector mAddedSongVec = new Vector();

	/**
	 * Enthaelt alle Lieder, die vom Datentraeger entfernt wurden.
	 */
	Vector mRemovedSongVec = new Vector();

	/**
	 * Enthaelt alle Lieder, deren ID-Tag nicht gesetzt ist.
	 */
	Vector mBadTaggedSongVec = new Vector();

	/**
	 * Enthaelt alle Lieder, deren im Database-Vector gespeicherte Infos anders sind als ihre tatsaechlichen ID-Tags.
	 */
	Vector mDifferentTaggedSongVec = new Vector();

	/**
	 * Enthaelt die Nummer des letzten verarbeiteten Songs.
	 */
	int mSongCounter;

	/**
	 * Flag, das auf true gesetzt wird, wenn der Aktualisier Thread abgebrochen werden soll.
	 */
	boolean mShouldCancel;

//	--- ui youtils ------------------------------------------------------------------------------
	/**
	 * ComboBox, die den zu durchsuchenden Datentraeger enthaelt.
	 */
	JComboBox mVolumeCB;

	/**
	 * CheckBox, die anzeigt, ob das Musikrichtungs-Feld gesetzt werden soll.
	 */
	CheckBoxPropertyEditor mGenreFromFileSystemChBPE;

	/**
	 * CheckBox, die anzeigt, ob eine Zusammenfassung angezeigt werden soll.
	 */
	CheckBoxPropertyEditor mShowSummaryChBPE;

	/**
	 * CheckBox, die anzeigt, ob aller ID-Tags mit den Datenbank-ID-Tags verglichen werden sollen.
	 */
	CheckBoxPropertyEditor mCompareIdTagWithDatabaseChBPE;

	/**
	 * Button zum starten des Aktualiserns.
	 */
	JButton mStartButton;

	/**
	 * Button zum abbrechen des Aktualiserns.
	 */
	JButton mCancelButton;

	/**
	 * Button zum Schliessen des Dialogs.
	 */
	JButton mCloseButton;

	/**
	 * Label, das den momentanen Aktualiersstatus anzeigt.
	 */
	JLabel mProgressLabel;

	/**
	 * Fortschrittsleiste zum anzeigen des Aktualiersfortschritts.
	 */
	JProgressBar mProgressBar;

//	--- temps -----------------------------------------------------------------------------------
	/**
	 * Enthaelt den momentanen Prozessbalken Durchlauf.
	 */
	int mCurrPhase;
	/**
	 * Maximum raw value of the current phase. setProgressBarValue scales a value from 0 to this
	 * number into that phase's 100-unit slot.
	 */
	int mCurrPhaseMaxValue;

//	----------------------------------------------------------------------------------------------
//	--- constructors ----------------------------------------------------------------------------
	public UpdateDatabaseDialog(Component parent, Volume selectedVolume) {
		this(parent);

		// Volume setzen
		mVolumeCB.setSelectedItem(selectedVolume);
	}

	public UpdateDatabaseDialog(Component parent) {
		mDialog = UiToolkit.createDialog(parent, true);

		// Erlaubte Dateierweiterungen
		mFileExtensionArr = new String[] {
			"mp3",
			"wav",
		};

		// Dialo Closing WindowListener
		mDialog.addWindowListener(
			new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					// Closing the window only asks a running update to stop. The check happens at
					// the next cancel point in the worker thread.
					mShouldCancel = true;
				}
			}
		);

		initUI();
		updateUI(false);
		mDialog.pack();
	}

	/**
	 * Show dialog and center it.
	 */
	public void centerAndShow() {
		UiToolkit.centerAndShow(mDialog);
	}

	protected void initUI() {
		PlaylistProperties prop = PlaylistProperties.getInstance();
		JPanel panel;
		String msg;

		// dialog
		msg = mRes.getString("ui.UpdateDatabaseDialog.title", "Datenbank aktualisieren");
		mDialog.setTitle(msg);

		// main panel
		JPanel main = new JPanel(new TabLayout(1));
		main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mDialog.setContentPane(main);

			// volume
			main.add(panel = new JPanel(new GridLayout(0, 1))); // GridLayout placing components in one column
			msg = mRes.getString("ui.UpdateDatabaseDialog.volumeToSearchThrough", "Zu durchsuchender Datentr\u00e4ger");
			panel.setBorder(BorderFactory.createTitledBorder(msg));

				Vector vec = Global.getVolumeVector();
				mVolumeCB = new JComboBox(vec);
				panel.add(mVolumeCB);

			// settings
			main.add(panel = new JPanel(new GridLayout(0, 1))); // GridLayout placing components in one column
			msg = mRes.getString("shared.preferences", "Einstellungen");
			panel.setBorder(BorderFactory.createTitledBorder(msg));

				msg = mRes.getString("ui.UpdateDatabaseDialog.genreFromFileSystem", "Musikrichtung von Dateisystem");
				mGenreFromFileSystemChBPE = new CheckBoxPropertyEditor(msg, prop.propUpdateVolumeDlgGenreFromFileSystem);
				panel.add(mGenreFromFileSystemChBPE);

				msg = mRes.getString("ui.UpdateDatabaseDialog.showSummary", "Zusammenfassung zeigen");
				mShowSummaryChBPE = new CheckBoxPropertyEditor(msg, prop.propUpdateVolumeDlgShowSummary);
				mShowSummaryChBPE.addActionListener(this);
				panel.add(mShowSummaryChBPE);

				msg = mRes.getString("ui.UpdateDatabaseDialog.compareIdTagWithDatabaseChB", "ID-Tag(s) mit Datenbank vergleichen");
				mCompareIdTagWithDatabaseChBPE = new CheckBoxPropertyEditor(msg, prop.propUpdateVolumeDlgCompareTagsWithDatabase);
				// The comparison option is available only while the summary is shown, because only
				// the summary reports its results. actionPerformed keeps this in sync.
				mCompareIdTagWithDatabaseChBPE.setEnabled(mShowSummaryChBPE.isSelected());
				panel.add(mCompareIdTagWithDatabaseChBPE);

			// start / cancel / close
			main.add(panel = new JPanel());

				msg = mRes.getString("shared.start", "Start");
				panel.add(mStartButton = new JButton(msg));
				mStartButton.addActionListener(this);

					// Enter starts the update. When a run finishes, the worker thread moves the
					// default to Close.
					mDialog.getRootPane().setDefaultButton(mStartButton);

				msg = mRes.getString("shared.cancel", "Abbrechen");
				panel.add(mCancelButton = new JButton(msg));
				mCancelButton.addActionListener(this);

				msg = mRes.getString("shared.close", "Schliessen");
				panel.add(mCloseButton = new JButton(msg));
				mCloseButton.addActionListener(this);

				panel.add(new HilfeButton(mDialog, "/de/elrenor/playlist/help/UpdateDatabaseDialog.html"));

			// progress bar
			main.add(mProgressLabel = new JLabel(" "));

			main.add(mProgressBar = new JProgressBar());
			mProgressBar.setStringPainted(true);
			mProgressBar.setMaximum(PROGRESSBAR_PHASEN*100);
	}

	/**
	 * Thread Run().
	 */
	protected void aktualisierThreadRun() {
		Volume volume = (Volume)mVolumeCB.getSelectedItem();
		// Without a selected volume the run does nothing, and the thread still shows the summary
		// and re-enables the UI.
		if (volume == null) return;

		mShouldCancel = false;

		// Datenbank holen
		Database datenbank = Global.getDatabase();

		// Alle Lieder der Datenbank durchgehen und die des gewaehlten Volumes sammeln
		Enumeration lieder = datenbank.elements();

		// Verzeichnisse holen
		String[] verzeichnisse = volume.getSource().getVerzeichnisse();

		// Datenbank durchsuchen
		String msg = mRes.getString("ui.UpdateDatabaseDialog.parseDatabase", "Datenbank nach Liedern des Datentr\u00e4gers durchsuchen");
		mProgressLabel.setText(msg + "...");
		setProgressBarMaxValue(0, datenbank.size());

		// Zaehler fuer Lieder der Datenbank
		int songIndex = 0;

		// alle Lieder sammeln, die in der datenbank für das gewählte Volume eingetragen sind
		mDatabaseSongVec.removeAllElements();
		while (lieder.hasMoreElements()) {
			if (mShouldCancel) return;

			// Fortschrittsanzeige
			setProgressBarValue(songIndex);

			Song aktSong = (Song)lieder.nextElement();
			if (aktSong.getVolume() == volume)
				mDatabaseSongVec.add(aktSong);

			// Lied Zaehler erhoehen
			songIndex++;
		}

		// Fortschrittsanzeige
		msg = mRes.getString("ui.UpdateDatabaseDialog.parseVolume", "Datentr\u00e4ger nach Liedern durchsuchen");
		mProgressLabel.setText(msg + "...");
		// The disk scan has no known total in advance, so the database song count is used as an
		// estimate. setProgressBarValue clamps counts above it, so a larger volume pins this phase
		// at 100%.
		setProgressBarMaxValue(1, mDatabaseSongVec.size());

		// Datentraeger durchsuchen
		mFileSystemSongVec.removeAllElements();
		// Wenn der Datentraeger als Wechseldatentraeger markiert ist, Warnung anzeigen
		if (volume.getSource().istWechseldatentraeger()) {
			// Builds a joined list like "A, B und C". A single directory gives just "A". With zero
			// directories the list stays empty.
			String pathList = "";
			for (int pathIndex = 0; pathIndex < verzeichnisse.length; pathIndex++) {
				if (pathIndex == 0)
					pathList = pathList+verzeichnisse[pathIndex];
				else if (pathIndex < verzeichnisse.length-1)
					pathList = pathList+", "+verzeichnisse[pathIndex];
				else {
					msg = mRes.getString("ui.UpdateDatabaseDialog.listAnd", "und");
					pathList = pathList+" "+msg+" "+verzeichnisse[pathIndex];
				}
			}
			Object [] args = new Object[] {
				volume.getName(),
				pathList,
			};


			// Blocks the update thread until the user dismisses the warning. The scan only starts
			// afterwards.
			if (verzeichnisse.length == 1) {
				msg = mRes.getString("ui.UpdateDatabaseDialog.message.1.singular",
									 "Der Datentr\u00e4ger \"{0}\" ist ein Wechseldatentr\u00e4ger!\n"+
									 "\n"+
									 "Stellen Sie sicher, dass sich im Verzeichnis {1} nur dieser Datentr\u00e4ger (und kein anderer) befindet.",
									 args);
			} else {
				msg = mRes.getString("ui.UpdateDatabaseDialog.message.1.plural",
									 "Der Datentr\u00e4ger \"{0}\" ist ein Wechseldatentr\u00e4ger!\n"+
									 "\n"+
									 "Stellen Sie sicher, dass sich in den Verzeichnissen {1} nur dieser Datentr\u00e4ger (und kein anderer) befindet.",
									 args);
			}

			UiToolkit.showMessageDialog(mDialog, msg);
		}

		// Datentraeger durchsuchen
		mSongCounter = 0;
		for (int dirIndex = 0; dirIndex < verzeichnisse.length; dirIndex++) {
			aktualisieren(new File(verzeichnisse[dirIndex]), mFileSystemSongVec, "");
		}

		// Nach neuen (aber noch nicht in der Datenbank vorhandenen) Liedern schauen
		/* Musikstuecke auf dem Datentraeger (mFileSystemSongVec) und in der Datenbank (mDatabaseSongVec) liegen sortiert vor. dadurch
		 * ist es moeglich zu erkennen, welche Musikstuecke zu den Datentrager hinzugekommen bzw. verschwunden sind.
		 */
		msg = mRes.getString("ui.UpdateDatabaseDialog.readSondData", "Liedinformationen lesen");
		mProgressLabel.setText(msg + "...");
		setProgressBarMaxValue(2, mDatabaseSongVec.size() + mFileSystemSongVec.size());

		int neuVectorPos = 0;		// Aktuelle Position im NeuVector
		int altVectorPos = 0;		// Aktuelle Position im AltVector (Datenbank)
		int cmp = 0;

		int neuVectorSize = mFileSystemSongVec.size();
		int altVectorSize = mDatabaseSongVec.size();
		Song altSong = null, neuSong = null;
		String altDateiname = null, neuDateiname = null;

		// Ersten Dateinamen holen
		if (altVectorSize > 0) {
			altSong = (Song)mDatabaseSongVec.elementAt(0);
			altDateiname = altSong.getFilename();
		}
		if (neuVectorSize > 0) {
			neuSong = (Song)mFileSystemSongVec.elementAt(0);
			neuDateiname = neuSong.getFilename();
		}

		// alle Dateien durchgehen
		mAddedSongVec.removeAllElements();
		mRemovedSongVec.removeAllElements();
		mBadTaggedSongVec.removeAllElements();
		mDifferentTaggedSongVec.removeAllElements();
		// Merge walk over two lists sorted by filename: cmp < 0 means the file exists only on disk
		// (new song), cmp > 0 means it exists only in the database (removed song), and 0 means
		// both hold it. The walk only pairs correctly if both vectors sort by the same key as
		// getFilename().compareTo.
		while (neuVectorPos < neuVectorSize || altVectorPos < altVectorSize) {
			if (mShouldCancel) return;

			// Fortschrittsanzeige
			setProgressBarValue(neuVectorPos+altVectorPos);

			// Beide Positionen in den Vektoren weitergehen
			boolean inAltVectorWeitergehen = false;
			boolean inNeuVectorWeitergehen = false;

			// Vergleich der beiden Dateinamen
			if (neuVectorPos < neuVectorSize && altVectorPos < altVectorSize)
				cmp = neuDateiname.compareTo(altDateiname);
			else if (neuVectorPos < neuVectorSize)
				cmp = -1;
			else if (altVectorPos < altVectorSize)
				cmp = 1;

			if (cmp < 0) {
				// Lied ist noch nicht in der Datenbank enthalten
				boolean haveToInterpretFilename = false;

				// Aktuelles Lied einfuegen
				try {
					String fullFilename = neuSong.getFullFilename();
					Mp3File mp3File = new Mp3File(fullFilename);
					mp3File.importSongData();
					Global.copySongInfo(mp3File, neuSong);

					// Laenge in Sekunden setzen
					neuSong.setLengthInSecs(mp3File.getLengthInSecs());

					// Den Dateinamen nur interpretieren wenn der Interpret oder der Liedname nicht vergeben wurde
					if (mp3File.getSongTitle().length() == 0 || mp3File.getArtist().length() == 0)
						haveToInterpretFilename = true;
				} catch (Exception exc) {
					// Dateinamen auf jeden Fall interpretieren, schlecht getaggt
					haveToInterpretFilename = true;
				}

				// Filename data is copied after the tag data, so it overrides whatever the tag
				// supplied. The song is then listed as possibly badly tagged.
				if (haveToInterpretFilename) {
					// Dateinamen interpretieren
					ISongInfoSource infoSrc = FilenameInterpreter.interpretFilename(neuDateiname);
					Global.copySongInfo(infoSrc, neuSong);

					// Lied ist eventuell nicht mit dem ID-Tag belegt
					mBadTaggedSongVec.add(neuSong);
				}

				// Update Musikrichtung
				if (mGenreFromFileSystemChBPE.isSelected()) {
					// aktueller Dateiname
					String[] splits = IOToolkit.splitFilename(neuDateiname);
					String path = splits[0];
					// Pfad splitten (der erste Eintrag ist das "Musikrichtungs" Verzeichnis)
					String[] pathSplits = UtilToolkit.splitString(path, new char[] { '/', '\\' }, false);
					// The genre is the first path segment under the scanned directory, because the
					// stored filename starts with the separator. For example, "\Rock\x.mp3" gives
					// "Rock". With no segment, the genre becomes unknown.
					if (pathSplits.length != 0)
						neuSong.setGenre(pathSplits[0]);
					else
						neuSong.setGenre(Constants.LABEL_UNBEKANNT);
				}

				// Lied dem Neu-Vector hinzufuegen
				mAddedSongVec.add(neuSong);

				inNeuVectorWeitergehen = true;

			} else if (cmp > 0) {
				// Lied ist nicht mehr auf dem datentraeger vorhanden
				mRemovedSongVec.add(altSong);

				inAltVectorWeitergehen = true;

			} else {
				// Lied ist schon vorhanden
				if (altSong.getLengthInSecs() <= 0) {
					// Laenge des Liedes ist unbekannt
					try {
						String fullFilename = neuSong.getFullFilename();
						Mp3File mp3File = new Mp3File(fullFilename);
						mp3File.importSongData();

						altSong.setLengthInSecs(mp3File.getLengthInSecs());
					} catch (Exception exc) {
						mBadTaggedSongVec.add(altSong);
					}
				}

				if (mCompareIdTagWithDatabaseChBPE.isSelected()) {
					// Lied-Infos mit datentraeger ID-Tag vergleichen
					try {
						String fullFilename = neuSong.getFullFilename();
						Mp3File mp3File = new Mp3File(fullFilename);
						mp3File.importSongData();

						if (!Global.songInfoEquals(mp3File, altSong)) {
							// ID-Tag und Infos in der Datenbank sind unterschiedlich
							mDifferentTaggedSongVec.add(altSong);
						}
					} catch (Exception exc) {
						// If the file cannot be read, the song is counted both as badly tagged and
						// as differing from the database.
						mBadTaggedSongVec.add(altSong);
						mDifferentTaggedSongVec.add(altSong);
					}
				}

				inAltVectorWeitergehen = true;
				inNeuVectorWeitergehen = true;
			}

			// Each step advances at least one side, so the loop ends after at most neuVectorSize +
			// altVectorSize steps. That sum is also why phase 2's maximum was set to the total of
			// both sizes.
			if (inNeuVectorWeitergehen) {
				// Position weitersetzen
				neuVectorPos++;
				// Past the end, the old neuSong and neuDateiname are kept but never read again,
				// because the position checks above stop the comparison.
				if (neuVectorPos < neuVectorSize) {
					neuSong = (Song)mFileSystemSongVec.elementAt(neuVectorPos);
					neuDateiname = neuSong.getFilename();
				}
			}
			if (inAltVectorWeitergehen) {
				// Position weitersetzen
				altVectorPos++;
				if (altVectorPos < altVectorSize) {
					altSong = (Song)mDatabaseSongVec.elementAt(altVectorPos);
					altDateiname = altSong.getFilename();
				}
			}
		}

		// If the user cancels before this point, the database is left unchanged. Removal and
		// adding below both apply their changes step by step, so cancelling during them leaves a
		// partial update.
		if (mShouldCancel) return;

		// Datenbank aktualisieren
		msg = mRes.getString("ui.UpdateDatabaseDialog.updateDatabase", "Datenbank aktualisieren");
		mProgressLabel.setText(msg + "...");
		setProgressBarMaxValue(3, mRemovedSongVec.size());

		// Alle nicht mehr vorhandenen Lieder loeschen.
		int removeCount = mRemovedSongVec.size();
		// Removal runs before adding. Both lists come from the same comparison, so no song appears
		// in both.
		for (int removeIndex = 0; removeIndex < removeCount; removeIndex++) {
			if (mShouldCancel) return;

			// Fortschrittsanzeige
			setProgressBarValue(removeIndex);

			Song removedSong = (Song)mRemovedSongVec.elementAt(removeIndex);
			datenbank.remove(removedSong);
		}

		// Alle neuen Lieder in die Datenbank eintragen.
		setProgressBarMaxValue(4, mAddedSongVec.size());
		int addCount = mAddedSongVec.size();
		for (int addIndex = 0; addIndex < addCount; addIndex++) {
			if (mShouldCancel) return;

			// Fortschrittsanzeige
			setProgressBarValue(addIndex);

			Song addedSong = (Song)mAddedSongVec.elementAt(addIndex);
			datenbank.add(addedSong);
		}

		// Fortschrittsanzeige
		msg = mRes.getString("ui.UpdateDatabaseDialog.updateView", "Ansicht aktualisieren");
		mProgressLabel.setText(msg + "...");

		// Prozessbalken 100 %
		mProgressBar.setValue(mProgressBar.getMaximum());

		// Benutzeroberflaeche aktualisieren
		Global.datenbankWurdeGeaendert();
	}

	/**
	 * Only records the phase and its maximum. The bar itself moves with the next
	 * setProgressBarValue call.
	 */
	protected void setProgressBarMaxValue(int phase, int value) {
		mCurrPhase = phase;
		mCurrPhaseMaxValue = value;
	}

	protected void setProgressBarValue(int value) {
		// Wert begrenzen
		if (value > mCurrPhaseMaxValue) value = mCurrPhaseMaxValue;

		// Phase p fills the range p*100 to p*100+100 of the bar, out of PROGRESSBAR_PHASEN*100 in
		// total. For example, phase 2 with value 30 of 120 gives 200+25 = 225. A phase maximum of
		// 0 gives 0/0 = NaN, which the int cast turns into 0, so an empty phase shows its start.
		mProgressBar.setValue(mCurrPhase*100+(int)((double)value/(double)mCurrPhaseMaxValue*100.0));
	}

	/**
	 * Durchsucht das Verzeichnis nach Musikdateien und fuegt den Vector alle Musikstuecke hinzu.
	 *
	 * @param file ist das zu durchsuchende Verzeichnis.
	 * @param vec nimmt alle gefundenen Lieder auf.
	 * @param aktPfad ist der aktuelle Pfad, auf dem wir uns gerade befinden (zu aktuellen File hin).
	 */
	protected void aktualisieren(File file, SortedVector vec, String aktPfad) {
		// Entries that are not directories, including paths that do not exist, add nothing.
		if (!file.isDirectory()) return;

		String separator = File.separator;
		String msg = mRes.getString("ui.UpdateDatabaseDialog.parsing", "Durchsuche");
		mProgressLabel.setText(msg + " " + aktPfad + "...");

		// Alle Files dieses Pfads holen
		String[] kinder = file.list();
		// File.list() returns null when the directory cannot be read. That directory is then
		// skipped silently.
		if (kinder == null) return;

		// Alle enthaltenen Files/Verzeichnisse durchlaufen, Unterverzeichnisse rekursiv
		for (int kindIndex = 0; kindIndex < kinder.length; kindIndex++) {
			if (mShouldCancel) return;

			File akt =  new File(file.getPath() + separator + kinder[kindIndex]);

			if (!akt.isDirectory()) {
				// Dateien mit Dateierweiterungen suchen
				String ext = "";
				// Takes the characters after the last dot, then lowercases them. A name with no
				// dot yields the whole name as the extension, and a name ending in a dot yields
				// "".
				for (int charIndex = kinder[kindIndex].length()-1; charIndex >= 0; charIndex--) {
					char c = kinder[kindIndex].charAt(charIndex);
					if (c == '.') break;

					ext = c + ext;
				}
				ext = ext.toLowerCase();

				// Erlaubte Dateierweiterung?
				boolean erweiterungErlaubt = false;
				for (int extIndex = 0; extIndex < mFileExtensionArr.length; extIndex++) {
					if (ext.equals(mFileExtensionArr[extIndex])) {
						erweiterungErlaubt = true;
						break;
					}
				}

				if (erweiterungErlaubt) {
					// Stored filenames are relative to the scanned directory and start with the
					// separator, for example "\Rock\x.mp3". For several directories, files with
					// the same relative path get the same filename.
					String aktDateiname = aktPfad + separator + kinder[kindIndex];

					Song lied = new Song();
					// Reads the combo box from the worker thread. This is stable during a run only
					// because updateUI(true) disables the box.
					Volume volume = (Volume)mVolumeCB.getSelectedItem();
					lied.setVolume(volume);
					lied.setFilename(aktDateiname);
					lied.updateFileSize();

					vec.add(lied);

					// Fortschrittsanzeige
					setProgressBarValue(++mSongCounter);
				}
			} else {
				// Sub-Directories einlesen
				aktualisieren(akt, vec, aktPfad + separator + kinder[kindIndex]);
			}
		}
	}

	/**
	 * Update UI.
	 */
	protected void updateUI(boolean threadIsRunning) {
		mVolumeCB.setEnabled(!threadIsRunning);
		mGenreFromFileSystemChBPE.setEnabled(!threadIsRunning);
		mShowSummaryChBPE.setEnabled(!threadIsRunning);
		mCompareIdTagWithDatabaseChBPE.setEnabled(!threadIsRunning);
		mStartButton.setEnabled(!threadIsRunning);
		mCloseButton.setEnabled(!threadIsRunning);
		mCancelButton.setEnabled(threadIsRunning);
		mProgressBar.setEnabled(threadIsRunning);
	}

	/**
	 * Zeige die Update-Zusammenfassung (anhand der globalen Variablen).
	 */
	protected void showSummary() {
		// Summaryinfos sammel
		int nrSongsFoundInDatabase = mDatabaseSongVec.size();
		int nrSongsFoundInFileSystem = mFileSystemSongVec.size();
		boolean compareIdTagWithDatabase = mCompareIdTagWithDatabaseChBPE.isSelected();

		// Dialog erzeugen
		UpdateSummaryDialog dlg = new UpdateSummaryDialog(mDialog,
														  nrSongsFoundInDatabase,
														  nrSongsFoundInFileSystem,
														  mAddedSongVec,
														  mRemovedSongVec,
														  mBadTaggedSongVec,
														  compareIdTagWithDatabase,
														  mDifferentTaggedSongVec);
		dlg.centerAndShow();
	}

	/**
	 * Aktualisiere die Datenbank.
	 */
	protected void doUpdate() {
		// Einstellungen speichern
		mGenreFromFileSystemChBPE.saveProperty();
		mShowSummaryChBPE.saveProperty();
		mCompareIdTagWithDatabaseChBPE.saveProperty();

		// Aktualisier-Thread erzeugen
		Thread aktualisierThread = new Thread() {
			@Override
			public void run() {
				aktualisierThreadRun();
				mDialog.getRootPane().setDefaultButton(mCloseButton);
				Global.updateUserinterface();

				// The summary is also shown after a cancelled run, with whatever lists were filled
				// by then.
				if (mShowSummaryChBPE.isSelected()) showSummary();
				// Re-enabling the controls runs again after the summary dialog closes, because
				// that dialog is shown with the same modal call chain.
				updateUI(false);
			}
		};

		// Thread starten
		updateUI(true);
		aktualisierThread.setPriority(Thread.MIN_PRIORITY);
		aktualisierThread.start();
	}

	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();

		if (src == mShowSummaryChBPE) {
			mCompareIdTagWithDatabaseChBPE.setEnabled(mShowSummaryChBPE.isSelected());
		} else if (src == mStartButton) {
			doUpdate();
		} else if (src == mCancelButton) {
			mShouldCancel = true;
		} else if (src == mCloseButton) {
			mDialog.dispose();
		}
	}
}
