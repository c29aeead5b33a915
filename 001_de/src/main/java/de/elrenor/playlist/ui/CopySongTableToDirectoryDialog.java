/*
 * Copies every song of a SongTable into a chosen directory, optionally renaming each file with its
 * list position and rebuilding the song's relative subdirectory below the target. init builds the
 * dialog from the saved playlist properties. Pressing start stores the chosen options back into
 * those properties and runs playlistKopieren on a low-priority thread, which disposes the dialog
 * when it returns. Cancel sets the shared kopierenAbbrechen flag, which the copy loop checks only
 * before each song, so a song already being copied is finished first.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.ui.BrowseTextField;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.Converter;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * <div class="dutchPassage"><div class="german">Ein Dialog, der die Lieder der
 * <code>SongTable</code> in ein Verzeichnis kopiert. </div></div>
 */
public class CopySongTableToDirectoryDialog implements ActionListener {

	JDialog mDialog;

	SongTable mSongTable;

	JProgressBar aktSongProgressBar;

	JProgressBar gesamtProgressBar;

	BrowseTextField verzeichnisTF;

	JCheckBox liederUmbenennenChB;

	JCheckBox unterverzeichnisseAnlegenChB;

	JButton startButton;

	JButton abbrechenButton;

	/**
	 * Set by the cancel button, reset by the start button, and read by the copy loop at the top of
	 * each iteration.
	 */
	boolean kopierenAbbrechen = false;

	/**
	 * <div class="dutchPassage"><div class="german">Konstruktor </div></div>
	 */
	public CopySongTableToDirectoryDialog(
		Component parentComponent,
		SongTable songTable) {
		mDialog = UiToolkit.createDialog(parentComponent, false);
		mSongTable = songTable;
		// init uses mDialog, so the dialog has to be created before init is called.
		init();
	}

	void init() {
		Properties playlistProperties = Global.getPlaylistProperties();

		final String title =
			Constants.RESOURCE.getString(
				"ui.CopySongTableToDirectoryDialog.title",
				"Lieder in Verzeichnis kopieren");
		mDialog.setTitle(title);

		JPanel jPanelPane = new JPanel(new TabLayout(1));
		mDialog.setContentPane(jPanelPane);
		jPanelPane.setBorder(Constants.DIALOG_BORDER);

		JPanel verzeicnisPanel = new JPanel(new GridLayout(0, 1));
		jPanelPane.add(verzeicnisPanel);
		verzeicnisPanel.setBorder(
			BorderFactory.createTitledBorder(
				Constants.RESOURCE.getString(
					"ui.CopySongTableToDirectoryDialog.pathLabel",
					"Verzeichnis in das die Lieder kopiert werden sollen")));
		// A "/" separator selects "/tmp", any other separator selects "c:\Temp"; this is only the
		// fallback when the property dia.kop.path is not set.
		String defaultPath = File.separator.equals("/") ? "/tmp" : "c:\\Temp";
		// Ein Textfeld mit Knopf, der einen Dialog zur Auswahl des
		// Verzeichnisses öffnet
		verzeicnisPanel.add(
			verzeichnisTF =
				new BrowseTextField(
					playlistProperties.getProperty(
						"dia.kop.path",
						defaultPath),
					30,
					true));

		// The initial checkbox state comes from the property dia.kop.renameSongs, defaulting to
		// false; the subdirectory option below defaults to true instead.
		liederUmbenennenChB =
			new JCheckBox(
				Constants.RESOURCE.getString(
					"ui.CopySongTableToDirectoryDialog.renameSongs",
					"Songer nach '[Listenposition]_[alter Dateiname]' umbenennen"),
				Converter.toBoolean(
					playlistProperties.getProperty(
						"dia.kop.renameSongs",
						"false")));
		jPanelPane.add(liederUmbenennenChB);

		unterverzeichnisseAnlegenChB =
			new JCheckBox(
				Constants.RESOURCE.getString(
					"ui.CopySongTableToDirectoryDialog.makeDirectories",
					"Unterverzeichnisse anlegen"),
				Converter.toBoolean(
					playlistProperties.getProperty(
						"dia.kop.makeDirectories",
						"true")));
		jPanelPane.add(unterverzeichnisseAnlegenChB);

		// Es wird eine ProgressBar für den Stand des aktuellen Liedes
		// und eine für den Stand des Gesamtkopierens angezeigt
		jPanelPane.add(aktSongProgressBar = new JProgressBar());
		aktSongProgressBar.setStringPainted(true);
		aktSongProgressBar.setEnabled(false);

		jPanelPane.add(gesamtProgressBar = new JProgressBar());
		gesamtProgressBar.setStringPainted(true);
		gesamtProgressBar.setEnabled(false);

		// Start- und Abbrechen-Button, um das Kopieren zu starten
		// bzw. abzubrechen
		JPanel startAbbrechenButtonNRBdialogPanel = new JPanel();
		jPanelPane.add(startAbbrechenButtonNRBdialogPanel);

		startButton =
			new JButton(
				Constants.RESOURCE.getString(
					"ui.CopySongTableToDirectoryDialog.start",
					"Start"));
		startAbbrechenButtonNRBdialogPanel.add(startButton);
		startButton.addActionListener(this);

		// Pressing Enter in the dialog triggers the start button.
		mDialog.getRootPane().setDefaultButton(startButton);

		abbrechenButton =
			new JButton(
				Constants.RESOURCE.getString("shared.cancel", "Abbrechen"));
		startAbbrechenButtonNRBdialogPanel.add(abbrechenButton);
		abbrechenButton.addActionListener(this);

		startAbbrechenButtonNRBdialogPanel.add(
			new HilfeButton(
				mDialog,
				"/de/elrenor/playlist/help/CopySongTableToDirectoryDialog.html"));

		mDialog.pack();
	}

	public void centerAndShow() {
		UiToolkit.centerAndShow(mDialog);
	}

	void playlistKopieren() {
		String verzeichnis;
		String dateiName;
		File file;
		File neueDatei;
		byte[] puffer;
		String dateiSep = File.separator;

		// The overall bar runs in rows, and each iteration sets it to the index of the song about
		// to be processed.
		gesamtProgressBar.setMaximum(mSongTable.getModel().getRowCount());

		boolean umbenennen = liederUmbenennenChB.isSelected();
		boolean unterverzeichnisse = unterverzeichnisseAnlegenChB.isSelected();

		// A 10 KiB buffer is reused for every song; the per-song bar counts 10 per read, which
		// matches kilobytes only while reads fill the buffer.
		puffer = new byte[10 * 1024];
		verzeichnis = verzeichnisTF.getText();

		// Wenn das gesetzte Verzeichnis nicht existiert, wird es angelegt
		new File(verzeichnis).mkdirs();

		for (int i = 0; i < mSongTable.getModel().getRowCount(); ++i) {
			if (kopierenAbbrechen)
				break;
			Song akt_lied = mSongTable.getSongAt(i);
			gesamtProgressBar.setValue(i);

			boolean liedVerfuegbar = false;
			// A result of 0 means the file is available and is copied. A result of 2 ends the
			// whole run through return, after which the thread still disposes the dialog. Any
			// other result skips only this song.
			switch (akt_lied.ensureFileIsPresent()) {
				case 0 :
					liedVerfuegbar = true;
					break;
				case 2 :
					// Der Kopiervorgang wird abgebrochen
					return;
				default :
					liedVerfuegbar = false;
					break;
			}

			if (liedVerfuegbar == true) {
				file = new File(akt_lied.getFullFilename());
				
				dateiName = file.getName();

				// Das Verzeichnis in das das Lied kommt, wird je nach Einstellung ermittelt
				String dateinamenVerzeichnis;
				if (unterverzeichnisse) {
					String filename = akt_lied.getFilename();
					// Das Verzeichnis des Liedes kommt ans Ende des in den Einstellungen gesetzten Verzeichnisses
					String unterverzeichnis = filename.substring(0, filename.length() - dateiName.length());
					dateinamenVerzeichnis = verzeichnis + unterverzeichnis;
					// Das Verzeichnis wird angelegt, falls es noch nicht existiert
					new File(dateinamenVerzeichnis).mkdirs();
				} else {
					dateinamenVerzeichnis = verzeichnis;
				}

				if (umbenennen) {
					// Wenn die Liednamen nummeriert werden sollen,
					// werden einstellige Nummern mit führender "0" aufgefüllt
					dateiName =
						((i < 9) ? "0" : "") + (i + 1) + "_" + dateiName;
				}

				neueDatei =
					new File(dateinamenVerzeichnis + dateiSep + dateiName);

				// The maximum is in whole kilobytes by integer division, so a 5000-byte file gives
				// 4.
				aktSongProgressBar.setMaximum(
					(int) (file.length() / 1024L));

				try {

					FileInputStream fis = new FileInputStream(file);
					FileOutputStream fos = new FileOutputStream(neueDatei);
					int anzGelesen;
					int anzAktGeschreiben = 0;

					// Solange bis die Datei ganz gelesen ist
					while ((anzGelesen = fis.read(puffer)) > 0) {
						// The counter rises by 10 per read before the bytes are written.
						aktSongProgressBar.setValue(anzAktGeschreiben += 10);
						fos.write(puffer, 0, anzGelesen);
					}
					fis.close();
					fos.close();
				} catch (FileNotFoundException fe) {
					// FileNotFoundException is caught ahead of the general IOException because it
					// is a subclass of it. It covers a failure to open either the source or the
					// target, but the message names only the source. The loop then continues with
					// the next song.
					final String message =
						Constants.RESOURCE.getString(
							"ui.CopySongTableToDirectoryDialog.error.1",
							"Kann die Datei '{0}' nicht öffnen!\nFahre mit nächster Datei fort!",
							new Object[] { file.getName()});
					UiToolkit.showErrorDialog(mDialog, message, fe);
				} catch (IOException ie) {
					final String message =
						Constants.RESOURCE.getString(
							"ui.CopySongTableToDirectoryDialog.error.2",
							"Fehler beim schreiben der Datei '{0}'!\nFahre mit nächster Datei fort!",
							new Object[] {
								dateinamenVerzeichnis + dateiSep + dateiName }
							);
					// A target that was partly written is deleted before the error is shown, and
					// the loop then carries on with the next song.
					neueDatei.delete();
					UiToolkit.showErrorDialog(mDialog, message, ie);
				}

			}

		}

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == startButton) {
			// The flag is cleared so that an earlier cancel does not stop this run.
			kopierenAbbrechen = false;
			// Die GUI-Komponenten werden gesperrt
			verzeichnisTF.setEnabled(false);
			liederUmbenennenChB.setEnabled(false);
			unterverzeichnisseAnlegenChB.setEnabled(false);
			startButton.setEnabled(false);
			aktSongProgressBar.setEnabled(true);
			gesamtProgressBar.setEnabled(true);
			abbrechenButton.setEnabled(true);

			// Die aktuell verwendeten Optionen für den Kopiervorgang 
			// werden in den Properties abgelegt
			final Properties properties = Global.getPlaylistProperties();
			// The options are saved before copying starts, so they persist even if the copy later
			// fails.
			properties.setProperty("dia.kop.path", verzeichnisTF.getText());
			properties.setProperty(
				"dia.kop.renameSongs",
				Converter.toString(liederUmbenennenChB.isSelected())
			);
			properties.setProperty(
				"dia.kop.makeDirectories",
				Converter.toString(unterverzeichnisseAnlegenChB.isSelected())
			);

			// Copying runs off the event thread so the cancel button stays usable. The dialog is
			// disposed whether the loop completes, breaks on cancel, or returns on code 2.
			final Thread copySongTableToDirectoryThread = new Thread() {
				public void run() {
					playlistKopieren();
					mDialog.dispose();
				}
			};
			copySongTableToDirectoryThread.setPriority(Thread.MIN_PRIORITY);
			copySongTableToDirectoryThread.start();
		}

		// Es wurde der Abbrechen Button gedrückt
		if (e.getSource() == abbrechenButton) {
			// The dialog closes at once, while a running copy thread stops only at the next song
			// boundary; before start, this simply closes the dialog.
			kopierenAbbrechen = true;
			mDialog.dispose();
		}

	}

}
