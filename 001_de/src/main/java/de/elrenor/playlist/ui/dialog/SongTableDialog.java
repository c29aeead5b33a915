package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.table.SongTable;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog, der eine Liste von Liedern in einer Tabelle anzeigt. Die Lieder
 * können bearbeitet und die Liste gespeichert werden.
 * 
 */
public class SongTableDialog implements ActionListener
{
   protected static ResourceManager mRes = Constants.RESOURCE;

   protected JDialog mDialog;
   
   // UI
   protected SongTable mSongTable;
   protected JButton mEditSongInfoButton, mSaveListButton, mOkButton;
   

   
   /**
    * Modal dialog showing the given songs, with buttons to edit song info and to save the list.
    */
   public SongTableDialog(Component parent, String title, Vector liedVector)
   {
      mDialog = UiToolkit.createDialog(parent, true);
      mDialog.setTitle(title);

      JPanel main;
      mDialog.setContentPane(main = new JPanel(new BorderLayout()));
      main.setBorder(Constants.DIALOG_BORDER);

      // Erzeugen der SongTable und der Songs in dieser Table.
      mSongTable = new SongTable();
      for (int i = 0; i < liedVector.size(); i++)
         mSongTable.addSong((Song)liedVector.elementAt(i));

      // Die SongTable in eine ScrollPane tun und diese ins Hauptdialogfenster
      main.add(new JScrollPane(mSongTable), BorderLayout.CENTER);

      JPanel p1;
      main.add(p1 = new JPanel(), BorderLayout.SOUTH);

      // Lied-Info-Button
      String msg;
      msg = mRes.getString("ui.UpdateDatabaseDialog.editSongInfo", "Lied-Info bearbeiten...");
      mEditSongInfoButton = new JButton(msg);
      mEditSongInfoButton.addActionListener(this);
      p1.add(mEditSongInfoButton);
      
      msg = mRes.getString("ui.UpdateDatabaseDialog.saveList", "Liste speichern...");
      mSaveListButton = new JButton(msg);
      mSaveListButton.addActionListener(this);
      p1.add(mSaveListButton);
      
      // Ok-Button
      msg = mRes.getString("shared.ok", "OK");
      mOkButton = new JButton(msg);
      mOkButton.addActionListener(this);
      mDialog.getRootPane().setDefaultButton(mOkButton);
      p1.add(mOkButton);

      // Dialog-Größe anpassen
      mDialog.pack();
   }
   
   public void setEditSongInfoEnabled(boolean enabled)
   {
      mEditSongInfoButton.setEnabled(enabled);
   }

   public void centerAndShow()
   {
      UiToolkit.centerAndShow(mDialog);
   }
   
   void editSelectedSongs()
   {
      if (!mSongTable.isSelectionEmpty())
      {
         Song[] songArr = mSongTable.getSelectedSongs();
         for (int i = 0; i < songArr.length; i++)
            editSong(songArr[i]);
         return;
      }
      
      // When nothing is selected, the first row is edited; editSong returns quietly if it gets
      // null.
      editSong(mSongTable.getSongAt(0));
   }

   
   void editSong(Song song)
   {
      // Wenn kein Lied ausgewählt war, machen wir nix.
      if (song == null)
         return;
      
      // Da das Lied von der Tabelle stammt, muß erst die Referenz auf das
      // Lied in der Datenbank geholt werden.
      song = Global.getDatabase().getDbSongFor(song);
      EditSongInfoDialog.showDialogForSong(mDialog, song);
   }
   
   
   public void actionPerformed(ActionEvent evt)
   {
      if (evt.getSource() == mSaveListButton)
         mSongTable.showSaveListDialog();
      else if (evt.getSource() == mOkButton)
         mDialog.dispose();
      else if (evt.getSource() == mEditSongInfoButton)
         editSelectedSongs();
   }
}
