/*
 * Cuts a range of 1 KB blocks out of a song's file in place. The constructor takes the song's full
 * file name, and init records the file size, shows the song's details and offers two fields for
 * the first and last kilobyte to remove. Both fields default to negative values, which count from
 * the end. On Start, start renames the file with an added ".old", copies it back block by block
 * while skipping the chosen range, and deletes the ".old" copy unless a backup was asked for. Any
 * exception, including a non-numeric entry, is shown in a message box and leaves the dialog open.
 */
package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;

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
 * Dialog Fenster um Blöcke aus einem Song herauszuscheiden
 */

public class CutSongDialog extends JDialog implements ActionListener {

  Song lied;
  /**
   * Size in bytes. start converts negative entries using the whole kilobytes groesse / 1024.
   */
  long groesse;
  String dateiName;

  JTextField loeschenVon;
  JTextField loeschenBis;

  JCheckBox backupAnlegen;

  JButton startButton;
  JButton abbrechenButton;


  /**
   * Creates a new dialog as a non modal dialog.
   */

  public CutSongDialog(Song song) {

    // Non-modal and owned by the main frame.
    super(Global.getMainFrame(), false);

    String msg = Constants.RESOURCE.getString("ui.CutSongDialog.title", "Song schneiden");
    setTitle(msg);
    lied = song;
    dateiName = lied.getFullFilename();

    init();
  }


  void init() {

    JPanel haupt;

    setContentPane(haupt = new JPanel(new TabLayout(1)));
    haupt.setBorder(Constants.DIALOG_BORDER);

    // Read once when the dialog is built. File.length gives 0 for a missing file.
    groesse = new File(dateiName).length();


    //------------------------

    JPanel p1;

    haupt.add(p1 = new JPanel(new TabLayout(2)));

    String msg = Constants.RESOURCE.getString("shared.title", "Titel");
    p1.add(new JLabel(msg + ": "));
    p1.add(new JLabel(lied.getSongTitle()));

    msg = Constants.RESOURCE.getString("shared.artist", "Interpret");
    p1.add(new JLabel(msg + ": "));
    p1.add(new JLabel(lied.getArtist()));

    msg = Constants.RESOURCE.getString("shared.album", "Album");
    p1.add(new JLabel(msg + ": "));
    p1.add(new JLabel(lied.getAlbum()));

    p1.add(new JLabel());
    p1.add(new JLabel());
    Global.putDateinameInPanel(p1, lied.getFilename());

    msg = Constants.RESOURCE.getString("ui.CutSongDialog.size", "Größe");
    p1.add(new JLabel(msg + ": "));
    msg = Constants.RESOURCE.getString("ui.CutSongDialog.kByte", "kByte");
    p1.add(new JLabel("" + (groesse / 1024) + " " + msg));

    haupt.add(p1 = new JPanel());

    msg = Constants.RESOURCE.getString("ui.CutSongDialog.deleteFrom", "Löschen von kByte");
    p1.add(new JLabel(msg));
    p1.add(loeschenVon = new JTextField(5));
    // By default, removes the 45th through the 2nd kilobyte counted from the end.
    loeschenVon.setText("-45");

    msg = Constants.RESOURCE.getString("ui.CutSongDialog.deleteTo", "bis kByte");
    p1.add(new JLabel(msg));
    p1.add(loeschenBis = new JTextField(5));
    loeschenBis.setText("-2");

    haupt.add(p1 = new JPanel());

    msg = Constants.RESOURCE.getString("ui.CutSongDialog.createBackup", "Backupdatei anlegen?");
    p1.add(backupAnlegen = new JCheckBox(msg));

    msg = Constants.RESOURCE.getString("ui.CutSongDialog.note.1", "(Negative Einträge bedeuten kByte vom Ende aus)");
    haupt.add(new JLabel(msg, SwingConstants.CENTER));
    msg = Constants.RESOURCE.getString("ui.CutSongDialog.note.2", "(MP3 hat ohne Tags 15,68 kByte/sec bei 128 kBit)");
    haupt.add(new JLabel(msg, SwingConstants.CENTER));

    //------------------------
    haupt.add(p1 = new JPanel());
    msg = Constants.RESOURCE.getString("shared.start", "Start");
    p1.add(startButton = new JButton(msg));
    startButton.addActionListener(this);
    getRootPane().setDefaultButton(startButton);

    msg = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
    p1.add(abbrechenButton = new JButton(msg));
    abbrechenButton.addActionListener(this);

    p1.add(new HilfeButton(this, "/de/elrenor/playlist/help/CutSongDialog.html"));


    pack();
    setResizable(false);
  }


  void start() throws IOException {

    FileInputStream fis = null;
    FileOutputStream fos = null;


    // Inputdatei lesen und in Ausgabedatei schreiben

    long aktBlock = 1;
    long aktGroesse = -1;

    try {
      // A non-numeric entry throws NumberFormatException before the file is touched.
      long von = new Long(loeschenVon.getText()).longValue();

      // Negative values count back from the end: for a 5,000,000 byte file, groesse / 1024 is
      // 4882, so -45 becomes 4837 and -2 becomes 4880.
      if (von < 0) {
        von += groesse / 1024;
      }
      long bis = new Long(loeschenBis.getText()).longValue();
      if (bis < 0) {
        bis += groesse / 1024;
      }

      // Inputdatei in "*.old" umbenennen
      if (!new File(dateiName).renameTo(new File(dateiName + ".old"))) {
        // If the rename fails, nothing has been written yet and the original file is left as it
        // was.
        throw new IOException(dateiName + " -> " + dateiName + ".old");
      }
      fis = new FileInputStream(dateiName + ".old");
      fos = new FileOutputStream(dateiName);

      // Each read of up to 1024 bytes counts as one block, numbered from 1 by aktBlock, which
      // matches the kilobyte units of von and bis.
      int BUFZIS = 1024;
      byte[] buf = new byte[BUFZIS];
      int len = 0;

      while ((len = fis.read(buf)) > 0) {

        // Both ends are inclusive: with von 4837 and bis 4880, blocks 4837 to 4880 are dropped,
        // which is 44 KB. If von is greater than bis, every block is written.
        if (aktBlock < von || aktBlock > bis) {
          fos.write(buf, 0, len);
        }
        aktBlock++;
      }

    } finally // TRY
    {
      // Streams schließen

      if (fis != null) {
        // Closing in finally also happens when reading or writing fails, before the exception
        // reaches actionPerformed.
        fis.close();
      }
      if (fos != null) {
        fos.close();
      }
    }

    // Falls User kein Backup anlegen will, die ".old"-Datei löschen
    if (!backupAnlegen.isSelected()) {
      // Reached only when the copy ended without an exception, so after a failure the .old file
      // remains.
      new File(dateiName + ".old").delete();
    }
  } // start()


  //------------------------------------------------------------------------------
  // ActionListener

  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == startButton) {
      try {
        // Runs on the event thread, so the window waits until the whole file is rewritten. The
        // dialog closes only on success.
        start();
        dispose();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(this, ex.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
      }

    } else if (e.getSource() == abbrechenButton) {
      dispose();
    }
  }


} // Class
