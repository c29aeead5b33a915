/*
 * Asks whether a song's file and its database entry should be deleted, and on Yes deletes them on
 * a separate thread. The dialog is modal on the main frame, and once it closes the caller can read
 * getYesButtonWasPressed to learn the answer. The background thread first calls
 * PlayManager.waitUntilSongFinishedPlaying and stops if that returns false. Otherwise it deletes
 * the file and, only if that worked, removes the song from the database and refreshes the user
 * interface.
 */
package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.PlayManager;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.ui.ImageToolkit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Dialog mit dem Frage ob das Lied gelöscht werden soll, wenn Frage mit Ja beantwortet dann wird das Lied physisch
 * gelöscht
 */
public class DeleteSongDialog extends JDialog implements ActionListener {

  protected static final ImageIcon QUESTIONMARK_ICON
      = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_Fragezeichen.gif");

  Song mSong;

  JLabel mQuestionmarkLabel;
  JTextArea mMessageTA;
  JButton mYesButton;
  JButton mNoButton;

  /**
   * Stays false when No is pressed or the dialog is closed any other way.
   */
  boolean mYesButtonWasPressed = false;

  /**
   * Konstruktor
   *
   * @param song Lied das gelöscht werden soll
   */
  public DeleteSongDialog(Song song) {
    // Modal, so showing it blocks the caller until a button disposes it.
    super(Global.getMainFrame(), true);
    mSong = song;
    init();
  }

  /**
   * Initialisiert das Dialog
   */
  public void init() {

    String msg = Constants.RESOURCE.getString("ui.DeleteSongDialog.title", "Lied löschen");
    setTitle(msg);

    JPanel haupt;
    setContentPane(haupt = new JPanel(new BorderLayout()));
    haupt.setBorder(Constants.DIALOG_BORDER);

    setResizable(false);

    JPanel p;

    // Fragezeichen ganz links
    p = new JPanel(new FlowLayout(FlowLayout.CENTER));
    mQuestionmarkLabel = new JLabel(QUESTIONMARK_ICON);
    p.add(mQuestionmarkLabel);
    getContentPane().add(p, "West");

    // Messagetext
    Object[] args = {mSong.getSongTitle(), mSong.getArtist()};
    msg = Constants.RESOURCE.getString("ui.DeleteSongDialog.question.1",
                                       "Sind Sie sicher dass die Datei\n"
                                       + "und der Eintrag des Liedes\n"
                                       + "{0} von {1}\n"
                                       + "gelöscht werden sollen?",
                                       args);

    mMessageTA = new JTextArea(msg);
    mMessageTA.setColumns(20);
    mMessageTA.setEditable(false);
    // Uses the label's font and is transparent, so the text looks like a plain label beside the
    // icon.
    mMessageTA.setFont(mQuestionmarkLabel.getFont());
    mMessageTA.setOpaque(false);
    getContentPane().add(mMessageTA, "Center");

    // Ja/Nein buttons
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.CENTER));

    msg = Constants.RESOURCE.getString("shared.yes", "Ja");
    mYesButton = new JButton(msg);
    mYesButton.addActionListener(this);
    // Pressing Enter answers Yes.
    getRootPane().setDefaultButton(mYesButton);
    panel.add(mYesButton);

    msg = Constants.RESOURCE.getString("shared.no", "Nein");
    mNoButton = new JButton(msg);
    mNoButton.addActionListener(this);
    panel.add(mNoButton);

    getContentPane().add(panel, "South");

    pack();
  }

  /**
   * @return true wenn Ja gedrückt wurde
   */
  public boolean getYesButtonWasPressed() {
    return mYesButtonWasPressed;
  }

  /**
   * Startet das Löschen in einem extra Thread
   */
  void deleteSong() {
    // The wait for playback to end happens off the event thread, so the dialog can close while the
    // wait goes on.
    Thread extraThread = new Thread() {
      public void run() {
        doDeleteSong();
      }
    };
    extraThread.start();
  }

  /**
   * Löscht das Lied
   */
  void doDeleteSong() {

    Object[] args = {mSong.getSongTitle(), mSong.getArtist()};
    // This text is handed to waitUntilSongFinishedPlaying for the case that the song is playing
    // right now.
    String msg = Constants.RESOURCE.getString("ui.DeleteSongDialog.message.1",
                                              "Das Lied \"{0}\" von \"{1}\" soll gelöscht"
                                              + " werden. Das Lied wird jedoch gerade abgespielt.\n\n"
                                              + "Es wird im Hintergrund gewartet, bis es nicht mehr gespielt wird.",
                                              args);

    // A false result abandons the deletion, leaving both the file and the database entry in place.
    if (!PlayManager.getInstance().waitUntilSongFinishedPlaying(mSong, msg)) {
      return;
    }

    // The database entry is removed only after the file was deleted, so a failed delete keeps both
    // the file and the entry.
    if (new File(mSong.getFullFilename()).delete()) {
      Global.getDatabase().remove(mSong);
      Global.updateUserinterface();
    }
  }

  /**
   * Reagiert auf ActionListener
   *
   * @param e Event das gefeuert wurde
   */
  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == mYesButton) {
      // The flag is set before the dialog is disposed, so it is already true when the caller's
      // modal call returns.
      mYesButtonWasPressed = true;
      deleteSong();
      dispose();
    } else if (e.getSource() == mNoButton) {
      dispose();
    }
  }
}
