/*
 * Reconciles the song database with the music files found on one chosen volume, from a dialog that
 * offers a few settings and a progress bar. Start saves the settings and runs a low-priority
 * worker thread through four steps. It collects the database songs on the volume and recursively
 * scans the volume's directories for mp3 and wav files. It then merge-walks both lists by filename
 * to sort songs into added, removed, badly tagged and differently tagged, and finally removes and
 * adds entries in the database. A shared cancel flag, raised by Cancel or by closing the window,
 * is polled inside the loops so the worker returns early. The result vectors stay in fields so the
 * summary dialog can show them afterwards.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Database;
import de.elrenor.playlist.data.FilenameInterpreter;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Volume;
import de.elrenor.playlist.io.Mp3File;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.prop.CheckBoxPropertyEditor;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SmartProperties;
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

public class UpdateDatabaseDialog
										implements ActionListener {

	protected static ResourceManager mRes = Constants.RESOURCE;

	// data
	JDialog							mDialog;

	// search settings
	String[]								mFileExtensionArr;


	// results
	SortedVector						mDatabaseSongVec
										= new SortedVector();
	/**
	 * Both sorted vectors feed a merge that compares filenames with String.compareTo, so the merge
	 * depends on both being ordered the way that comparison orders them.
	 */
	SortedVector						mFileSystemSongVec
										= new SortedVector();
	Vector									mAddedSongVec
										= new Vector();
	Vector									mRemovedSongVec
										= new Vector();
	Vector									mBadTaggedSongVec
										= new Vector();
	Vector									mDifferentTaggedSongVec
										= new Vector();

	// thread data
	int										mSongCounter;
	/**
	 * Raised from the event thread by Cancel or window closing, and reset at the start of each
	 * run; the worker checks it between items and returns as soon as it sees it.
	 */
	boolean								mShouldCancel;

	// ui components
	JComboBox								mVolumeCB;

	CheckBoxPropertyEditor	mGenreFromFileSystemChBPE;
	CheckBoxPropertyEditor	mShowSummaryChBPE;
	CheckBoxPropertyEditor	mCompareIdTagWithDatabaseChBPE;

	JButton								mStartButton;
	JButton								mCancelButton;
	JButton								mCloseButton;

	JLabel								mProgressLabel;
	JProgressBar					mProgressBar;

	/**
	 * The bar covers five phases of 100 units each: database scan, volume scan, comparison,
	 * removals, additions.
	 */
	protected static final int	PROGRESSBAR_PHASEN	= 5;
	/**
	 * mCurrPhase picks the 100-unit block and mCurrPhaseMaxValue is the item count that block is
	 * scaled to.
	 */
	int												mCurrPhase;
	int												mCurrPhaseMaxValue;


	public UpdateDatabaseDialog(Component parent, Volume selectedVolume) {

		this(parent);
		mVolumeCB.setSelectedItem(selectedVolume);

	}

	public UpdateDatabaseDialog(Component parent) {

		mDialog = UiToolkit.createDialog(parent, true);
		mFileExtensionArr = new String[] { "mp3", "wav" };
		// Closing the window only raises the cancel flag; a running worker stops at its next
		// check.
		mDialog.addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				mShouldCancel = true;
			}

		});

		initUI();
		// Starts idle: settings and Start/Close enabled, Cancel disabled.
		updateUI(false);
		mDialog.pack();

	}

	public void centerAndShow() {
		UiToolkit.centerAndShow(mDialog);
	}

	protected void initUI() {

		SmartProperties playlistProperties = Global.getPlaylistProperties();

		String s = mRes.getString(
					"ui.UpdateDatabaseDialog.title",
					"Datenbank aktualisieren");
		mDialog.setTitle(s);
		JPanel panel = new JPanel(new TabLayout(1));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mDialog.setContentPane(panel);

		// datenträger
		JPanel p2;
		panel.add(p2 = new JPanel(new GridLayout(0, 1)));
		p2.setBorder(BorderFactory.createTitledBorder(
						mRes.getString(
							"ui.UpdateDatabaseDialog.volumeToSearchThrough",
							"Zu durchsuchender Datentr\u00e4ger")));
		Vector v = Global.getVolumeVector();
		mVolumeCB = new JComboBox(v);
		p2.add(mVolumeCB);


		// settings
		panel.add(p2 = new JPanel(new GridLayout(0, 1)));
		p2.setBorder(BorderFactory.createTitledBorder(
						mRes.getString(
							"shared.preferences",
							"Einstellungen")));

		s = mRes.getString(
					"ui.UpdateDatabaseDialog.genreFromFileSystem",
					"Musikrichtung von Dateisystem");
		// Each checkbox reads its initial state from a playlist property key with a default;
		// doUpdate writes the states back.
		mGenreFromFileSystemChBPE
			= new CheckBoxPropertyEditor(
							s,
							playlistProperties,
							"UpdateVolume_GenreFromFileSystem",
							true);
		p2.add(mGenreFromFileSystemChBPE);

		s = mRes.getString(
					"ui.UpdateDatabaseDialog.showSummary",
					"Zusammenfassung zeigen");
		mShowSummaryChBPE
			= new CheckBoxPropertyEditor(
							s,
							playlistProperties,
							"UpdateVolume_ShowSummary",
							true);
		// The dialog listens to the summary checkbox so tag comparison can only be chosen with a
		// summary, the only place differing tags are reported.
		mShowSummaryChBPE.addActionListener(this);
		p2.add(mShowSummaryChBPE);

		s = mRes.getString(
					"ui.UpdateDatabaseDialog.compareIdTagWithDatabaseChB",
					"ID-Tag(s) mit Datenbank vergleichen");
		mCompareIdTagWithDatabaseChBPE
			= new CheckBoxPropertyEditor(
							s,
							playlistProperties,
							"UpdateVolume_CompareTagsWithDatabase",
							false);
		mCompareIdTagWithDatabaseChBPE.setEnabled(
											mShowSummaryChBPE.isSelected());
		p2.add(mCompareIdTagWithDatabaseChBPE);

		// buttons
		panel.add(p2 = new JPanel());
		s = mRes.getString("shared.start", "Start");
		p2.add(mStartButton = new JButton(s));
		mStartButton.addActionListener(this);
		mDialog.getRootPane().setDefaultButton(mStartButton);

		s = mRes.getString("shared.cancel", "Abbrechen");
		p2.add(mCancelButton = new JButton(s));
		mCancelButton.addActionListener(this);

		s = mRes.getString("shared.close", "Schliessen");
		p2.add(mCloseButton = new JButton(s));
		mCloseButton.addActionListener(this);

		// progressbar
		panel.add(mProgressLabel = new JLabel(" "));
		panel.add(mProgressBar = new JProgressBar());
		mProgressBar.setStringPainted(true);
		// The maximum is 500 so each phase gets 100 units.
		mProgressBar.setMaximum(100 * PROGRESSBAR_PHASEN);

	}

	/**
	 * Runs on the worker thread; any cancel before step 4 returns without changing the database.
	 */
	protected void aktualisierThreadRun() {

		String s;
		Volume selectedVolume = (Volume)mVolumeCB.getSelectedItem();
		// With no volume selected nothing happens.
		if(selectedVolume == null)
			return;
		mShouldCancel = false;
		Database database = Global.getDatabase();

		Enumeration e;
		String[] verzeichnisArr;
		int n;

		// SCHRITT 1 = DATENBANK DURCHSUCHEN
		e = database.elements();
		verzeichnisArr = selectedVolume.getSource().getVerzeichnisse();

		s = mRes.getString(
					"ui.UpdateDatabaseDialog.parseDatabase",
					"Datenbank nach Liedern des Datentr\u00e4gers durchsuchen");
		mProgressLabel.setText(s + "...");
		// Phase 0 is scaled to the whole database, since every entry is visited even though only
		// this volume's songs are kept.
		setProgressBarMaxValue(0, database.size());
		mDatabaseSongVec.removeAllElements();
		for(n = 0; e.hasMoreElements(); n++) {

			if(mShouldCancel)
				return;

			setProgressBarValue(n);
			Song song = (Song)e.nextElement();
			// Identity check: a song belongs here only if it references the same Volume object
			// that is selected.
			if(song.getVolume() != selectedVolume)
				continue;
			mDatabaseSongVec.add(song);

		}

		// SCHRITT 2 = DATENTRAEGER DURCHSUCHEN
		s = mRes.getString(
					"ui.UpdateDatabaseDialog.parseVolume",
					"Datentr\u00e4ger nach Liedern durchsuchen");
		mProgressLabel.setText(s + "...");
		// The file count is not known yet, so phase 1 is scaled to the database song count;
		// setProgressBarValue clamps, so with 40 database songs and 100 files the bar stays at 200
		// from the 40th file on.
		setProgressBarMaxValue(1, mDatabaseSongVec.size());
		mFileSystemSongVec.removeAllElements();
		// For removable volumes the directories are joined as a readable list, e.g. D:, E: and F:
		// becomes "D:, E: und F:", and a singular or plural warning is chosen by count.
		if(selectedVolume.getSource().istWechseldatentraeger()) {

			int f;
			s = "";
			for(f = 0; f < verzeichnisArr.length; f++) {

				if(f == 0)
					s += verzeichnisArr[f];
				else if(f < verzeichnisArr.length - 1)
					s += ", " + verzeichnisArr[f];
				else
					s += " "
								+ mRes.getString(
											"ui.UpdateDatabaseDialog.listAnd",
											"und")
								+ " " + verzeichnisArr[f];

			}
			Object[] o = { selectedVolume.getName(), s };
			if(verzeichnisArr.length == 1)
				s = mRes.getString(
							"ui.UpdateDatabaseDialog.message"
								+ ".1.singular",

							/* FORMATTER: OFF */
							"Der Datentr\u00e4ger \"{0}\" ist ein Wechselda"
								+ "tentr\u00e4ger!\n\nStellen Sie sicher, "
								+ "dass sich im Verzeichnis {1} nur "
								+ "dieser Datentr\u00e4ger (und kein anderer) "
								+ "befindet.",
							/* FORMATTER: ON */

							o);
			else
				s = mRes.getString(
							"ui.UpdateDatabaseDialog.message"
								+ ".1.plural",

							/* FORMATTER: OFF */
							"Der Datentr\u00e4ger \"{0}\" ist ein Wechselda"
								+ "tentr\u00e4ger!\n\nStellen Sie sicher, "
								+ "dass sich in den Verzeichnissen {1} "
								+ "nur dieser Datentr\u00e4ger (und kein an"
								+ "derer) befindet.",
							/* FORMATTER: ON */

							o);
			UiToolkit.showMessageDialog(mDialog, s);

		}
		mSongCounter = 0;
		// Scanning starts with an empty relative path, so each stored filename begins with the
		// separator, e.g. "/Rock/a.mp3".
		for(n = 0; n < verzeichnisArr.length; n++)
			aktualisieren(
				new File(verzeichnisArr[n]),
				mFileSystemSongVec,
				"");

		// SCHRITT 3 = SORTIEREN UND VERGLEICHEN
		s = mRes.getString(
					"ui.UpdateDatabaseDialog.readSondData",
					"Liedinformationen lesen");
		mProgressLabel.setText(s + "...");
		// Each merge step advances at least one index, so the sum of both list sizes bounds phase
		// 2.
		setProgressBarMaxValue(
			2,
			mDatabaseSongVec.size() + mFileSystemSongVec.size());
		// The 1-names walk the database list and the 2-names the file list, but vectorSize1 is the
		// file count and vectorSize2 the database count.
		Song song1 = null, song2 = null;
		String name1 = null, name2 = null;
		int index1 = 0, index2 = 0, compareResult = 0;
		int vectorSize1 = mFileSystemSongVec.size();
		int vectorSize2 = mDatabaseSongVec.size();

		if(vectorSize2 > 0) {

			song1 = (Song)mDatabaseSongVec.elementAt(0);
			name1 = song1.getFilename();

		}
		if(vectorSize1 > 0) {

			song2 = (Song)mFileSystemSongVec.elementAt(0);
			name2 = song2.getFilename();

		}
		mAddedSongVec.removeAllElements();
		mRemovedSongVec.removeAllElements();
		mBadTaggedSongVec.removeAllElements();
		mDifferentTaggedSongVec.removeAllElements();
		// Merge walk: a file name before the database name is new, a database name before the file
		// name has no file and is removed, equal names keep the entry. Once one list runs out the
		// result is forced so the rest of the other drains; files [a,c] against database [b,c]
		// give a added, b removed, c kept.
		while(index2 < vectorSize1 || index1 < vectorSize2) {

			if(mShouldCancel)
				return;

			setProgressBarValue(index2 + index1);

			boolean istNeuerEintrag = false, istGeloeschterEintrag = false;
			if(index2 < vectorSize1 && index1 < vectorSize2)
				compareResult = name2.compareTo(name1);
			else if(index2 < vectorSize1)
				compareResult = -1;
			else if(index1 < vectorSize2)
				compareResult = 1;

			if(compareResult < 0) {

				// NEUEINTRAG
				boolean istDefektTag = false;
				try {

					String filename = song2.getFullFilename();
					Mp3File mp3 = new Mp3File(filename);
					mp3.importSongData();
					Global.copySongInfo(mp3, song2);
					song2.setLengthInSecs(mp3.getLengthInSecs());
					// A missing title or artist counts as a defective tag, as does any exception
					// while reading; the song then gets the information interpreted from its
					// filename.
					if(
						mp3.getSongTitle().length() == 0
							|| mp3.getArtist().length() == 0)
						istDefektTag = true;

				}
				catch(Exception ex) {
					istDefektTag = true;
				}

				if(istDefektTag) {

					Global.copySongInfo(
						FilenameInterpreter.interpretFilename(name2),
						song2);
					mBadTaggedSongVec.add(song2);

				}
				// Genre is overwritten with the first element of the path part split on both slash
				// kinds, or LABEL_UNBEKANNT if that yields nothing.
				if(mGenreFromFileSystemChBPE.isSelected()) {

					String[] filenameArr
						= IOToolkit.splitFilename(name2);
					String[] pathArr
						= UtilToolkit.splitString(
											filenameArr[0],
											new char[] { '/', '\\' },
											false);
					if(pathArr.length != 0)
						song2.setGenre(pathArr[0]);
					else
						song2.setGenre(Constants.LABEL_UNBEKANNT);

				}
				// Songs with defective tags are still added, so they appear in both the added and
				// bad-tagged lists.
				mAddedSongVec.add(song2);
				istNeuerEintrag = true;

			}
			else if(compareResult > 0) {

				// GELOESCHTER EINTRAG
				mRemovedSongVec.add(song1);
				istGeloeschterEintrag = true;

			}
			else {

				// GLEICHER NAME
				if(song1.getLengthInSecs() <= 0) {

					try {

						String filename = song2.getFullFilename();
						Mp3File mp3 = new Mp3File(filename);
						mp3.importSongData();
						song1.setLengthInSecs(mp3.getLengthInSecs());

					}
					catch(Exception ex) {
						mBadTaggedSongVec.add(song1);
					}

				}
				// The file is read again for the comparison; if reading fails the song counts as
				// both badly tagged and differing.
				if(mCompareIdTagWithDatabaseChBPE.isSelected()) {

					try {

						String filename = song2.getFullFilename();
						Mp3File mp3 = new Mp3File(filename);
						mp3.importSongData();
						if(!Global.songInfoEquals(mp3, song1))
							mDifferentTaggedSongVec.add(song1);

					}
					catch(Exception ex) {

						mBadTaggedSongVec.add(song1);
						mDifferentTaggedSongVec.add(song1);

					}

				}

				// EINTRAG UEBERNEHMEN
				istNeuerEintrag = true;
				istGeloeschterEintrag = true;

			}

			if(istNeuerEintrag) {

				index2++;
				// Past the end the old song stays in the variable, but the forced compareResult
				// keeps it from being compared again.
				if(index2 < vectorSize1) {

					song2 = (Song)mFileSystemSongVec.elementAt(index2);
					name2 = song2.getFilename();

				}

			}
			if(istGeloeschterEintrag) {

				index1++;
				if(index1 < vectorSize2) {

					song1 = (Song)mDatabaseSongVec.elementAt(index1);
					name1 = song1.getFilename();

				}

			}

		}

		// SCHRITT 4 = Aktualisieren
		if(mShouldCancel)
			return;
		s = mRes.getString(
					"ui.UpdateDatabaseDialog.updateDatabase",
					"Datenbank aktualisieren");
		mProgressLabel.setText(s + "...");
		// Removals and additions are separate phases 3 and 4.
		setProgressBarMaxValue(3, mRemovedSongVec.size());
		for(n = 0, vectorSize1 = mRemovedSongVec.size();
				n < vectorSize1;
				n++) {

			if(mShouldCancel)
				return;

			setProgressBarValue(n);
			database.remove((Song)mRemovedSongVec.elementAt(n));

		}
		setProgressBarMaxValue(4, mAddedSongVec.size());
		for(n = 0, vectorSize1 = mAddedSongVec.size();
				n < vectorSize1;
				n++) {

			if(mShouldCancel)
				return;

			setProgressBarValue(n);
			database.add((Song)mAddedSongVec.elementAt(n));

		}
		s = mRes.getString(
					"ui.UpdateDatabaseDialog.updateView",
					"Ansicht aktualisieren");
		mProgressLabel.setText(s + "...");
		// Reached only when the run was not cancelled, so the database is reported as changed only
		// after both updates completed.
		mProgressBar.setValue(mProgressBar.getMaximum());
		Global.datenbankWurdeGeaendert();

	}

	/**
	 * Only records the phase and its scale; the bar moves on the next setProgressBarValue.
	 */
	protected void setProgressBarMaxValue(
						int currPhase,
						int maxValue) {

		mCurrPhase = currPhase;
		mCurrPhaseMaxValue = maxValue;

	}

	/**
	 * Clamps to the phase maximum and maps to its 100 units: phase 2, max 50, value 25 gives 200 +
	 * 50 = 250. With max 0 the value clamps to 0, 0.0/0.0 is NaN and the cast gives 0, so the bar
	 * sits at the phase start.
	 */
	protected void setProgressBarValue(int value) {

		if(value > mCurrPhaseMaxValue)
			value = mCurrPhaseMaxValue;
		value = (int)(
						(double)value
							/ (double)mCurrPhaseMaxValue
							* 100d);
		mProgressBar.setValue(mCurrPhase * 100 + value);

	}

	/**
	 * Recurses into subdirectories, carrying the path relative to the volume directory, and adds a
	 * Song for each file whose extension matches; a non-directory argument or an unreadable
	 * directory (list() returns null) adds nothing.
	 */
	protected void aktualisieren(
						File file,
						SortedVector objectVec,
						String relativeFilename) {

		if(!file.isDirectory())
			return;
		String separator = File.separator;

		String s = mRes.getString("ui.UpdateDatabaseDialog.parsing", "Durchsuche");
		mProgressLabel.setText(
			s + " " + relativeFilename + "...");
		String[] filenameArr = file.list();
		// unreadable directory
		if(filenameArr == null)
			return;
		int i;
		for(i = 0; i < filenameArr.length; i++) {

			if(mShouldCancel)
				return;

			// create & check file object
			File f = new File(
							file.getPath()
								+ separator + filenameArr[i]);
			if(!f.isDirectory()) {

				String extension = "";
				int j, k = 0;

				// The extension is the text after the last dot, lowercased, so "Song.MP3" matches
				// "mp3"; a name without a dot is taken whole as its extension.
				for(j = filenameArr[i].length() - 1; j >= 0; j--) {

					char c = filenameArr[i].charAt(j);
					if(c == '.')
						break;
					else
						extension = c + extension;

				}
				extension = extension.toLowerCase();

				for(j = 0; j < mFileExtensionArr.length; j++) {

					if(extension.equals(mFileExtensionArr[j])) {

						// k serves as the found flag; files with no matching extension are
						// skipped.
						k = 1;
						break;

					}

				}
				if(k == 0)
					continue;

			}
			else {

				aktualisieren(
					f,
					objectVec,
					relativeFilename + separator + filenameArr[i]);
				continue;

			}

			// create object
			String realFilename =
										relativeFilename
											+ separator
											+ filenameArr[i];
			Song song = new Song();
			song.setVolume(
				(Volume)mVolumeCB.getSelectedItem());
			song.setFilename(realFilename);
			objectVec.add(song);
			// mSongCounter counts files across all directories, so the phase 1 progress keeps
			// growing during the recursion.
			setProgressBarValue(++mSongCounter);

		}

	}

	/**
	 * active true locks the settings and Start/Close and enables only Cancel; false restores the
	 * idle state.
	 */
	protected void updateUI(boolean active) {

		mVolumeCB.setEnabled(!active);

		mGenreFromFileSystemChBPE.setEnabled(!active);
		mShowSummaryChBPE.setEnabled(!active);
		mCompareIdTagWithDatabaseChBPE.setEnabled(!active);

		mStartButton.setEnabled(!active);
		mCloseButton.setEnabled(!active);
		mCancelButton.setEnabled(active);

		mProgressBar.setEnabled(active);

	}

	protected void showSummary() {

		new UpdateSummaryDialog(
				mDialog,
				mDatabaseSongVec.size(),
				mFileSystemSongVec.size(),
				mAddedSongVec,
				mRemovedSongVec,
				mBadTaggedSongVec,
				mCompareIdTagWithDatabaseChBPE.isSelected(),
				mDifferentTaggedSongVec).centerAndShow();

	}

	/**
	 * Stores the checkbox states first, then runs the work on a separate thread so the event
	 * thread can still handle Cancel.
	 */
	protected void doUpdate() {

		// save properties
		mGenreFromFileSystemChBPE.saveProperty();
		mShowSummaryChBPE.saveProperty();
		mCompareIdTagWithDatabaseChBPE.saveProperty();

		// start
		Thread t = new Thread() {

			public void run() {

				updateUI(true);
				aktualisierThreadRun();
				// These steps run whether the update finished or was cancelled, so a summary after
				// a cancel shows the lists as far as they were filled.
				mDialog.getRootPane().setDefaultButton(mCloseButton);
				Global.updateUserinterface();
				if(mShowSummaryChBPE.isSelected())
					showSummary();
				updateUI(false);

			}

		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();

	}

	/**
	 * Dispatches by event source: the summary checkbox toggles the comparison checkbox, Start
	 * runs, Cancel raises the flag, Close disposes the dialog.
	 */
	public void actionPerformed(ActionEvent e) {

		if(e.getSource() == mShowSummaryChBPE)
			mCompareIdTagWithDatabaseChBPE.setEnabled(
												mShowSummaryChBPE.isSelected());
		else if(e.getSource() == mStartButton)
			doUpdate();
		else if(e.getSource() == mCancelButton)
			mShouldCancel = true;
		else if(e.getSource() == mCloseButton)
			mDialog.dispose();

	}

}
