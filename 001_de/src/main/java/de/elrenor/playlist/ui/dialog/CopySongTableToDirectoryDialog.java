/*
 * Copies every song of a song table into a chosen directory on a background thread, optionally
 * renaming the files by list position and recreating their relative folders. init builds the
 * dialog, centerAndShow shows it, and the Start button saves the chosen options to
 * PlaylistProperties before starting a low-priority thread that runs playlistKopieren and then
 * disposes the dialog. The copy loop and the Cancel button share only the volatile
 * kopierenAbbrechen flag, which the loop checks before each row. A failure on one file shows an
 * error dialog, and the loop goes on with the next row.
 */
package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.table.SongTableInterface;
import de.elrenor.tools.ui.BrowseTextField;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Dialog der alle Lieder in einer Liederliste in ein Verzeichnis kopiert
 */

public class CopySongTableToDirectoryDialog implements ActionListener {

  /**
   * Created in the constructor and disposed either by the copy thread when it finishes or by the
   * Cancel button.
   */
  JDialog mDialog;
  SongTableInterface mSongTable;

  JProgressBar aktSongProgressBar;
  JProgressBar gesamtProgressBar;

  BrowseTextField verzeichnisTF;
  JCheckBox liederUmbenennenChB;
  JCheckBox unterverzeichnisseAnlegenChB;

  JButton startButton;
  JButton abbrechenButton;


  /**
   * Written on the event thread by Cancel and read by the copy thread, hence volatile.
   */
  volatile boolean kopierenAbbrechen = false;


  /**
   * Konstruktor
   *
   * @param parent    parent Component used as root for modal dialogs
   * @param songTable Die TTableListe die kopiert werden soll
   */

  public CopySongTableToDirectoryDialog(Component parent, SongTableInterface songTable) {

    mDialog = UiToolkit.createDialog(parent, false);
    mSongTable = songTable;
    init();
  }


  void init() {

    // Properties holen
    PlaylistProperties prop = PlaylistProperties.getInstance();

    String msg = Constants.RESOURCE.getString("ui.CopySongTableToDirectoryDialog.title", "Lieder in Verzeichnis kopieren");
    mDialog.setTitle(msg);


    JPanel haupt;
    mDialog.setContentPane(haupt = new JPanel(new TabLayout(1)));
    haupt.setBorder(Constants.DIALOG_BORDER);

    JPanel p1;
    haupt.add(p1 = new JPanel(new GridLayout(0, 1)));
    msg = Constants.RESOURCE.getString("ui.CopySongTableToDirectoryDialog.pathLabel",
                                       "Verzeichnis in das die Lieder kopiert werden sollen");
    p1.setBorder(BorderFactory.createTitledBorder(msg));

    // The path field and both check boxes start with the values that the last press of Start
    // saved.
    String lastPath = prop.propCopyToDirectoryDlgLastPath.getString();
    p1.add(verzeichnisTF = new BrowseTextField(lastPath, 30, true));

    boolean enabled = prop.propCopyToDirectoryDlgRenameSongs.getBoolean();
    msg = Constants.RESOURCE.getString("ui.CopySongTableToDirectoryDialog.renameSongs",
                                       "Lieder nach '[Listenposition]_[alter Dateiname]' umbenennen");
    haupt.add(liederUmbenennenChB = new JCheckBox(msg, enabled));

    enabled = prop.propCopyToDirectoryDlgCreateDirectories.getBoolean();
    msg = Constants.RESOURCE.getString("ui.CopySongTableToDirectoryDialog.makeDirectories", "Unterverzeichnisse anlegen");
    haupt.add(unterverzeichnisseAnlegenChB = new JCheckBox(msg, enabled));

    haupt.add(aktSongProgressBar = new JProgressBar());
    aktSongProgressBar.setStringPainted(true);
    // Both progress bars stay disabled until Start enables them in actionPerformed.
    aktSongProgressBar.setEnabled(false);

    haupt.add(gesamtProgressBar = new JProgressBar());
    gesamtProgressBar.setStringPainted(true);
    gesamtProgressBar.setEnabled(false);

    haupt.add(p1 = new JPanel());
    msg = Constants.RESOURCE.getString("ui.CopySongTableToDirectoryDialog.start", "Start");
    p1.add(startButton = new JButton(msg));
    startButton.addActionListener(this);
    // Pressing Enter triggers Start.
    mDialog.getRootPane().setDefaultButton(startButton);

    msg = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
    p1.add(abbrechenButton = new JButton(msg));
    abbrechenButton.addActionListener(this);

    p1.add(new HilfeButton(mDialog, "/de/elrenor/playlist/help/CopySongTableToDirectoryDialog.html"));

    mDialog.pack();
  }

  /**
   * centers this dialog based on the dimension of the parent and shows it
   */
  public void centerAndShow() {
    UiToolkit.centerAndShow(mDialog);
  }

  /**
   * Kopiert eine Playlist in ein Unterverzeichnis
   */
  void playlistKopieren() {

    String separator = File.separator;   // "/" oder "\"

    // The maximum is the row count, but the loop sets the zero-based row index, so with 12 rows
    // the bar shows 11 of 12 while the last song is copied.
    gesamtProgressBar.setMaximum(mSongTable.getRowCount());

    boolean liederUmbenennen = liederUmbenennenChB.isSelected();
    boolean unterVerzeichnisseAnlegen = unterverzeichnisseAnlegenChB.isSelected();
    // One 10 KB buffer is reused for every file, and each read adds 10 to the per-song kilobyte
    // counter to match its size.
    byte[] buffer = new byte[10 * 1024];

    String zielVerzeichnis = verzeichnisTF.getText();
    // mkdirs also creates missing parent folders, and its result is not checked here.
    new File(zielVerzeichnis).mkdirs();   // Falls Verzeichnis nicht existiert, lege es an

    // Alle Lieder in das Zielverzeichnis kopieren
    for (int zeile = 0; zeile < mSongTable.getRowCount(); zeile++) {

      // Checked once per row, so Cancel takes effect before the next song while the current copy
      // runs to its end.
      if (kopierenAbbrechen) {
        return;
      }

      Song quellSong = mSongTable.getSongAt(zeile);
      gesamtProgressBar.setValue(zeile);    // gesamtPB um eins weitersetzen

      // Per the switch below, 0 means the file is present and 2 ends the whole copy. Any other
      // result skips only this song.
      int ret = quellSong.ensureFileIsPresent();
      boolean fileIsPresent;

      // 0: Datei vorhanden, 2: abgebrochen
      switch (ret) {
        case 0:
          fileIsPresent = true;
          break;
        case 2:
          return;
        default:
          fileIsPresent = false;
          break;
      }

      if (fileIsPresent) {
        File quellDatei = new File(quellSong.getFullFilename());

        String dateiname = quellDatei.getName();
        String verzeichnis;

        // falls keine Unterverzeichnisse angelegt werden sollen werden die Dateien einfach nur ins Ausgabeverzeichnis kopiert
        if (unterVerzeichnisseAnlegen) {
          String relativerQuellDateiname = quellSong.getFilename();
          // getFilename is relative, starts with the separator and ends with the plain file name.
          // Cutting that name off leaves its folder part, e.g. "/rock/a.mp3" minus "a.mp3" gives
          // "/rock/", which is appended to the target directory.
          verzeichnis = zielVerzeichnis + relativerQuellDateiname.substring(0,
                                                                            relativerQuellDateiname.length()
                                                                            - dateiname.length());
          new File(verzeichnis).mkdirs();   // Falls Verzeichnis nicht existiert, lege es an
        } else {
          verzeichnis = zielVerzeichnis;
        }

        if (liederUmbenennen) {
          // Positions are one-based and padded to two digits: row 0 gives "01_a.mp3" and row 9
          // gives "10_a.mp3". From row 99 on, the prefix has three digits.
          dateiname = (zeile < 9 ? "0" : "") + (zeile + 1) + "_" + dateiname;
        }

        File zielDatei = new File(verzeichnis + separator + dateiname);

        // The maximum is the size in whole kilobytes, for example 4882 for a 5,000,000 byte file.
        // The value grows by 10 for each buffer read.
        aktSongProgressBar.setMaximum((int) (quellDatei.length() / 1024));
        int kByteKopiert = 0;

        try {

          FileInputStream fis = new FileInputStream(quellDatei);
          FileOutputStream fos = new FileOutputStream(zielDatei);
          int len = 0;

          // read returns -1 at end of file, which ends the loop.
          while ((len = fis.read(buffer)) > 0) {
            aktSongProgressBar.setValue(kByteKopiert += 10);
            fos.write(buffer, 0, len);
          }

          fis.close();
          fos.close();

        }  // Try
        catch (FileNotFoundException exc) {

          // The message names the source file. The loop then continues with the next row.
          Object msgArgs[] = new Object[] {
              quellDatei.getName()};
          String msg
              = Constants.RESOURCE.getString("ui.CopySongTableToDirectoryDialog.error.1",
                                             "Kann die Datei ''{0}'' nicht öffnen!\n" + "Fahre mit nächster Datei fort!",
                                             msgArgs);

          UiToolkit.showErrorDialog(mDialog, msg, exc);

        }
        catch (IOException exc) {

          // Errors while reading or writing report the target path. The partly written target is
          // deleted before the dialog appears, and the result of delete is ignored.
          Object msgArgs[] = new Object[] {
              verzeichnis + separator + dateiname};
          String msg
              = Constants.RESOURCE.getString("ui.CopySongTableToDirectoryDialog.error.2",
                                             "Fehler beim schreiben der Datei ''{0}''!\n" + "Fahre mit nächster Datei fort!",
                                             msgArgs);

          // Löschen versuchen
          zielDatei.delete();
          UiToolkit.showErrorDialog(mDialog, msg, exc);

        }
      } // if songDateiVorhanden
    }  // for
  }


  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == startButton) {

      // Cleared before the thread starts, so a new run does not begin as cancelled.
      kopierenAbbrechen = false;

      // The inputs are locked because playlistKopieren reads the path and both check boxes when it
      // starts.
      verzeichnisTF.setEnabled(false);
      liederUmbenennenChB.setEnabled(false);
      unterverzeichnisseAnlegenChB.setEnabled(false);
      startButton.setEnabled(false);

      aktSongProgressBar.setEnabled(true);
      gesamtProgressBar.setEnabled(true);
      abbrechenButton.setEnabled(true);

      // Properties holen
      PlaylistProperties prop = PlaylistProperties.getInstance();

      // Saved on Start, so the next dialog's init shows these choices again.
      String lastPath = verzeichnisTF.getText();
      prop.propCopyToDirectoryDlgLastPath.setString(lastPath);

      boolean renameSongs = liederUmbenennenChB.isSelected();
      prop.propCopyToDirectoryDlgRenameSongs.setBoolean(renameSongs);

      boolean createDirs = unterverzeichnisseAnlegenChB.isSelected();
      prop.propCopyToDirectoryDlgCreateDirectories.setBoolean(createDirs);

      // Copying runs off the event thread, so Cancel can still be clicked. The thread updates the
      // progress bars directly.
      Thread thread = new Thread() {
        public void run() {
          playlistKopieren();
          mDialog.dispose();
        }
      };
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
    } else if (e.getSource() == abbrechenButton) {
      // Only signals the copy thread. The dialog closes at once, while the file being copied is
      // finished in the background.
      kopierenAbbrechen = true;
      mDialog.dispose();
    }

  } // actionPerformed

}  // Class CopySongTableToDirectoryDialog
