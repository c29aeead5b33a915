package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * <div class="dutchPassage"><div class="german"> Dialog zum Schneiden eines
 * MP3-Ausschnitts </div></div>
 */
public class CutSongDialog extends JDialog implements ActionListener {
	/**
	 * Non-modal dialog that removes a range of 1 KiB blocks from the song's file, in place.
	 */
	public CutSongDialog(Song lied) {
		super(Global.getMainFrame(), false);
		setTitle(
			Constants.RESOURCE.getString(
				"ui.CutSongDialog.title",
				"Song schneiden"));

		// Es wird das übergebene Lied als das aktuelle verwendet
		this.lied = lied;
		dateiName = this.lied.getFullFilename();

		init();
	}

	// Das aktuelle Lied
	Song lied;

	// Die Grösse der MP3-Datei
	long groesse;

	String dateiName;

	JTextField loeschenVon;
	JTextField loeschenBis;

	JCheckBox backupAnlegen;

	JButton startButton;
	JButton abbrechenButton;

	void init() {
		JPanel jPanelPane = new JPanel(new TabLayout(1));
		setContentPane(jPanelPane);
		jPanelPane.setBorder(Constants.DIALOG_BORDER);

		// The size is read once, when the dialog is built. The "from the end" offsets in start()
		// use this value.
		groesse = new File(dateiName).length();

		// Es wird auf das Parent ein Panel geaddet, in dem Informationen
		// über die mp3-Datei angezeigt werden
		// (Namen, Dateigrösse,...)
		JPanel informationsPanel = new JPanel(new TabLayout(2));
		jPanelPane.add(informationsPanel);

		informationsPanel.add(
			new JLabel(
				Constants.RESOURCE.getString("shared.title", "Titel") + ": "));
		informationsPanel.add(new JLabel(lied.getSongTitle()));

		informationsPanel.add(
			new JLabel(
				Constants.RESOURCE.getString("shared.artist", "Interpret")
					+ ": "));
		informationsPanel.add(new JLabel(lied.getArtist()));

		informationsPanel.add(
			new JLabel(
				Constants.RESOURCE.getString("shared.album", "Album") + ": "));
		informationsPanel.add(new JLabel(lied.getAlbum()));

		informationsPanel.add(new JLabel());
		informationsPanel.add(new JLabel());
		Global.putDateinameInPanel(informationsPanel, lied.getFilename());

		informationsPanel.add(
			new JLabel(
				Constants.RESOURCE.getString("ui.CutSongDialog.size", "Größe")
					+ ": "));
		informationsPanel.add(
			new JLabel(
				""
					+ (groesse / 1024)
					+ " "
					+ Constants.RESOURCE.getString(
						"ui.CutSongDialog.kByte",
						"kByte")));

		// Es wird ein Panel für die abzuschneidenden Grössen angelegt
		// mit deren numerischer Angabe in KByte
		JPanel abgespuecktesKByteDeklPanel = new JPanel();
		jPanelPane.add(abgespuecktesKByteDeklPanel);

		final String deleteFromLabel =
			Constants.RESOURCE.getString(
				"ui.CutSongDialog.deleteFrom",
				"Löschen von kByte");
		abgespuecktesKByteDeklPanel.add(new JLabel(deleteFromLabel));
		abgespuecktesKByteDeklPanel.add(loeschenVon = new JTextField(5));
		// The defaults remove the blocks from 45 kB before the end up to 2 kB before the end.
		loeschenVon.setText("-45"); // Der Standard-Wert für den Beginn
		// des Löschbereichs wird gesetzt

		final String deleteToLabel =
			Constants.RESOURCE.getString(
				"ui.CutSongDialog.deleteTo",
				"bis kByte");
		abgespuecktesKByteDeklPanel.add(new JLabel(deleteToLabel));
		abgespuecktesKByteDeklPanel.add(loeschenBis = new JTextField(5));
		loeschenBis.setText("-2"); // Der Standard-Wert für das Ende des
		// Löschbereichs wird gesetzt

		// Es wird ein Panel mit Optionen angelegt
		JPanel optionenPanel = new JPanel();
		jPanelPane.add(optionenPanel);

		// Wird eine Backupdatei angelegt oder nicht
		final String backupLabel =
			Constants.RESOURCE.getString(
				"ui.CutSongDialog.createBackup",
				"Backupdatei anlegen?");
		optionenPanel.add(backupAnlegen = new JCheckBox(backupLabel));

		final String note1 =
			Constants.RESOURCE.getString(
				"ui.CutSongDialog.note.1",
				"(Negative Einträge bedeuten kByte vom Ende aus)");
		jPanelPane.add(new JLabel(note1, SwingConstants.CENTER));
			
		final String note2 =
			Constants.RESOURCE.getString(
				"ui.CutSongDialog.note.2",
				"(MP3 hat ohne Tags 15,68 kByte/sec bei 128 kBit)");
		jPanelPane.add(new JLabel(note2, SwingConstants.CENTER));

		// Es werden der Start- und der Abbruch-Knopf angelegt
		// und zum Panel hinzugefügt
		Container startAbbrechenPanel = new JPanel();
		jPanelPane.add(startAbbrechenPanel);

		// Erzeuge den Start Button und einen ActionListener für diesen
		final String startLabel =
			Constants.RESOURCE.getString(
				"shared.start",
				"Start");
		startAbbrechenPanel.add(startButton = new JButton(startLabel));
		startButton.addActionListener(this);
		this.getRootPane().setDefaultButton(startButton);

		// Erzeuge den Abbruch Button und einen ActionListener für diesen
		final String cancelLabel =
			Constants.RESOURCE.getString(
				"shared.cancel",
				"Abbrechen");
		startAbbrechenPanel.add(abbrechenButton = new JButton(cancelLabel));
		abbrechenButton.addActionListener(this);

		startAbbrechenPanel.add(
			new HilfeButton(
				this,
				"/de/elrenor/playlist/help/CutSongDialog.html"));

		pack();
		setResizable(false); 
	}

	/**
	 * <div class="dutchPassage"><div class="german"> Die
	 * eigentliche Schneide-Methode </div></div>
	 */
	void start() throws IOException {

		FileInputStream fis = null;
		FileOutputStream fos = null;

		long bis_, von_;

		// Die Blocks, die gelöscht werden sollen
		von_ = new Long(loeschenVon.getText()).longValue();
		if (von_ < 0)
			// Wenn negative Einträge erfolgen, ist das als vom Ende aus gemeint
			von_ += groesse / 1024;
		bis_ = new Long(loeschenBis.getText()).longValue();
		if (bis_ < 0)
			// Wenn negative Einträge erfolgen, ist das als vom Ende aus gemeint
			bis_ += groesse / 1024;

		// The original is first renamed to ".old" so it can be the input, while the output is
		// written under the original name.
		File backupDatei = new File(dateiName + ".old");
		backupDatei.delete();
		if (!new File(dateiName).renameTo(backupDatei)) {
			throw new IOException("Cannot rename " + dateiName + " to " + backupDatei);
		}

		long anzahlGelesenBlocks = 1;
		int anzahlGelesenBytes = -1;

		try {
			fis = new FileInputStream(dateiName + ".old");
			fos = new FileOutputStream(dateiName);

			byte[] puffer = new byte[1024];
			int gesamtAnzahlGeschriebenBytes = 0;
			// Every block outside the range is copied unchanged. The last block may be shorter
			// than 1024 bytes.
			while ((anzahlGelesenBytes = fis.read(puffer)) > 0) {
				if ((anzahlGelesenBlocks >= von_)
					&& (anzahlGelesenBlocks <= bis_))
					;
				else {
					// Die Datei wird geschrieben
					fos.write(puffer, 0, anzahlGelesenBytes);
				}
				anzahlGelesenBlocks++;
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}

		// Das Backup wird ggf. gelöscht
		if (!backupAnlegen.isSelected()) {
			new File(dateiName + ".old").delete();
		}

		return;
	}

	/**
	 * Cutting runs on the event thread. The dialog closes whether or not the cut succeeded.
	 */
	public void actionPerformed(ActionEvent e) {
		// starten
		if (e.getSource() == startButton) {
			try {
				start();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(
					this,
					ex.toString(),
					getTitle(),
					JOptionPane.ERROR_MESSAGE);
			}
			this.dispose();
		}
		// Abbrechen
		else if (e.getSource() == abbrechenButton) {
			this.dispose();
		}

	}

}
