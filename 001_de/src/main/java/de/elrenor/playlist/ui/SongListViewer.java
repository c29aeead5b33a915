/*
 * Dialog that lists a given Vector of songs in a SongTable and offers buttons to edit song info,
 * save the list or close. Edit opens an info dialog for each selected song, or for the first row
 * when nothing is selected. Before editing, each song is swapped for the matching song in the
 * database. A playlist property picks which info dialog is used.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SmartProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SongListViewer implements ActionListener {

  /**
   * Shared resource bundle that supplies the button labels.
   */
  protected static ResourceManager mRes = Constants.RESOURCE;
  protected JDialog mDialog;
  protected SongTable mSongTable;
  protected JButton mEditSongInfoButton, mSaveListButton, mOkButton;

  public SongListViewer(Component parent,String title,Vector songs) {
    // The dialog is built fully in the constructor, and centerAndShow only displays it.
    mDialog = UiToolkit.createDialog(parent,true);
    mDialog.setTitle(title);
    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBorder(Constants.DIALOG_BORDER);
    mDialog.setContentPane(contentPanel);
    // fill in the song list
    mSongTable = new SongTable();
    // Songs are added in Vector order, so the table shows them as given.
    for (int i = 0; i < songs.size(); i++) {
      mSongTable.addSong((Song)songs.elementAt(i));
    }
    contentPanel.add(new JScrollPane(mSongTable),BorderLayout.CENTER);
    // south: buttons
    Container buttonPanel = new JPanel();
    contentPanel.add(buttonPanel,BorderLayout.SOUTH);
    String msg = mRes.getString("ui.UpdateDatabaseDialog.editSongInfo", "Lied-Info bearbeiten...");
    mEditSongInfoButton = new JButton(msg);
    mEditSongInfoButton.addActionListener(this);
    buttonPanel.add(mEditSongInfoButton);
    msg = mRes.getString("ui.UpdateDatabaseDialog.saveList", "Liste speichern...");
    mSaveListButton = new JButton(msg);
    mSaveListButton.addActionListener(this);
    buttonPanel.add(mSaveListButton);
    msg = mRes.getString("shared.ok", "OK");
    mOkButton = new JButton(msg);
    mOkButton.addActionListener(this);
    buttonPanel.add(mOkButton);
    mDialog.pack();
  }

  /**
   * Lets callers hide editing for lists where it does not apply, while saving and OK stay
   * available.
   */
  public void setEditSongInfoEnabled(boolean enabled) {
    mEditSongInfoButton.setEnabled(enabled);
  }

  /**
   * Show the dialog centered.
   */
  public void centerAndShow() {
    UiToolkit.centerAndShow(mDialog);
  }

  void editSelectedSongs() {
    Enumeration en = mSongTable.getSelectedSongs();
    if (en.hasMoreElements()) {
      // be prepared for multi-edit
      while (en.hasMoreElements()) {
        editSong((Song)en.nextElement());
      }
    }
    else {
      // nothing selected: edit the first song of the table
      editSong(mSongTable.getSongAt(0));
    }
  }

  void editSong(Song song) {
    if (song == null) {
      return;
    }
    SmartProperties props = Global.getPlaylistProperties();
    // make sure to work on the Song in the database
    song = Global.getDatabase().getDbSongFor(song);
    // "NeuenLiedInfoDlgNutzen" defaults to true, so EditSongInfoDialog is used unless the property
    // is set to false.
    if (props.getBoolean("NeuenLiedInfoDlgNutzen", true)) {
      EditSongInfoDialog.showDialogForSong(mDialog,song);
    }
    else {
      OldEditSongInfoDialog.showDialogForSong(mDialog,song);
    }
  }

  /*
   * Interface ActionListener
   */

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == mSaveListButton) {
      // The table itself shows the save dialog for the songs it holds.
      mSongTable.showSaveListDialog();
    }
    else if (evt.getSource() == mOkButton) {
      mDialog.dispose();
    }
    else if (evt.getSource() == mEditSongInfoButton) {
      editSelectedSongs();
    }
  }
}
