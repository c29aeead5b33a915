/*
 * Searches the whole database for pairs of songs that are similar in length, title and artist, and
 * lists them in groups in the given song table. Start launches sucheDoppelte on a low-priority
 * background thread. That thread compares every pair once, queues all table and progress-bar
 * updates to the event thread, and disposes the dialog when done. Cancel and the worker share
 * mShouldCancel: the worker polls it before each comparison and stops when it is set.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Database;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.UtilToolkit;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class SearchDuplicatesDialog implements ActionListener {

	protected JDialog mDialog;
	protected SongTable mSongTable;
	/**
	 * True until a search starts, so Cancel before Start closes the dialog directly.
	 */
	protected boolean mShouldCancel = true;
	protected JProgressBar mProgressBar;
	protected JButton mStartButton, mCancelButton;
	
	public SearchDuplicatesDialog(Component parent, SongTable songTable) {
		mDialog = UiToolkit.createDialog(parent, false);
		mSongTable = songTable;
		init();
	}
	
	public void centerAndShow() {
		UiToolkit.centerAndShow(mDialog);
	}
	
	void init() {
		mDialog.setTitle(Constants.RESOURCE.getString(
				"ui.SearchDuplicatesDialog.title", "Suche doppelte Lieder"));
		
		JPanel cp;
		mDialog.setContentPane(
				cp = new JPanel(new TabLayout(1)));
		cp.setBorder(Constants.DIALOG_BORDER);
		
		cp.add(UiToolkit.createLabelTextArea(Constants.RESOURCE.getString(
				"ui.SearchDuplicatesDialog.text.1",
				"Suche Lieder mit min. 80% Ähnlichkeit\nin Länge, Titel und Interpret...")));
		
		cp.add(mProgressBar = new JProgressBar());
		mProgressBar.setStringPainted(true);
		
		JPanel p;
		cp.add(p = new JPanel());
		p.add(mStartButton = new JButton(Constants.RESOURCE.getString(
				"shared.start", "Start")));
		mStartButton.addActionListener(this);
		p.add(mCancelButton = new JButton(Constants.RESOURCE.getString(
				"shared.cancel", "Abbrechen")));
		mCancelButton.addActionListener(this);
		mDialog.getRootPane().setDefaultButton(mCancelButton);
		mDialog.pack();
		mDialog.setResizable(false);
	}
	
	protected void sucheDoppelte() {
		mShouldCancel = false;
		
		Database database = Global.getDatabase();
		
		// Ähnlichkeitsgrenze 80%
		double minSimilarity = 0.8;
		
		int anzahlLieder = database.size();
		// Equals the sum of the per-song progress steps below, n + (n-1) + ... + 1, so the bar
		// ends exactly full.
		final int anzahlVergleiche = anzahlLieder*(anzahlLieder+1)/2;
		
		// The search runs on its own thread, so the table and the progress bar are changed on the
		// event thread, in the order of the search.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mProgressBar.setMaximum(anzahlVergleiche);
			}
		});
		int progress = 0;
		
		// Copying the elements into an array allows index-based pair loops that compare each pair
		// only once.
		Enumeration en = database.elements();
		Song[] songs = new Song[anzahlLieder];
		for (int i = 0; i < anzahlLieder; i++) {
			songs[i] = (Song)en.nextElement();
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mSongTable.getModel().deleteAllRows();
			}
		});
		for (int _dSucheLied = 0; _dSucheLied < anzahlLieder; _dSucheLied++) {
			final Song dSucheLied = songs[_dSucheLied];
			
			boolean atLeastOneDuplicateFound = false;
			// Starts after the current song, so each unordered pair is compared once and no song
			// is compared with itself.
			for (int _dVerglichLied = _dSucheLied+1; _dVerglichLied < anzahlLieder;
					_dVerglichLied++) {
				final Song dVerglichLied = songs[_dVerglichLied];

				if (mShouldCancel) {
					mDialog.dispose();
					return;
				} else if (songsAreSimilar(dSucheLied, dVerglichLied, minSimilarity)) {
					// Each group starts with the searched song, preceded by a separator row unless
					// the table is still empty, and is followed by every later song similar to it;
					// a song can therefore appear in several groups.
					if (atLeastOneDuplicateFound == false) {
						// Erstes gleiches Lied gefunden.
						atLeastOneDuplicateFound = true;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (mSongTable.getModel().getRowCount() != 0) {
									mSongTable.addSong(Database.SEPARATOR_LIED);
								}
								mSongTable.addSong(dSucheLied);
							}
						});
					}
					// Neuestes gefundenes doppeltes Lied hinzufügen
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							mSongTable.addSong(dVerglichLied);
						}
					});
				}
			}
			// Example with 4 songs: the maximum is 10 and the bar moves to 4, 7, 9 and 10.
			progress += (anzahlLieder-_dSucheLied);
			// Copied into a final local because the queued Runnable runs later and must see this
			// step's value.
			final int wert = progress;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					mProgressBar.setValue(wert);
				}
			});
		}
		mDialog.dispose();
	}
	
	/**
	 * Checks the cheapest criterion first and stops at the first one below the limit. Length
	 * similarity is the shorter length over the longer one: 200 and 240 seconds give 0.83 and pass
	 * at 0.8, while 200 and 260 give 0.77 and fail.
	 */
	boolean songsAreSimilar(Song s1, Song s2, double minSimilarity) {
		
		int laenge1 = s1.getLengthInSecs();
		int laenge2 = s2.getLengthInSecs();
		double l1d = laenge1;
		double l2d = laenge2;
		double laengenSimilarity = Math.min(l1d, l2d)/Math.max(l1d, l2d);
		if (laengenSimilarity < minSimilarity) {
			return false;
		}
		
		double titelSimilarity = UtilToolkit.getSimilarityOf(
				s1.getSongTitle(), s2.getSongTitle());
		if (titelSimilarity < minSimilarity) {
			return false;
		}
		
		double interpretSimilarity = UtilToolkit.getSimilarityOf(
				s1.getArtist(), s2.getArtist());
		if (interpretSimilarity < minSimilarity) {
			return false;
		}
		
		return true;
	}
	
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == mStartButton) {
			Thread t = new Thread() {
				public void run() {
					sucheDoppelte();
				}
			};
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
			mStartButton.setEnabled(false);
		} else if (e.getSource() == mCancelButton) {
			// Before Start the button is still enabled and no worker is running, so the dialog is
			// closed here; once a search has started, only the flag is set and the worker disposes
			// the dialog at its next check.
			if (mStartButton.isEnabled()) {
				mDialog.dispose();
			}
			mShouldCancel = true;
		}
		
	}
	
}
