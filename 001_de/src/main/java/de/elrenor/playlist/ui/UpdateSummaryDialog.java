/*
 * Shows a summary after a database update. It lists counts of songs found in the database and in
 * the file system, then counts of added, removed and badly tagged songs, each followed by a button
 * that opens a SongListViewer on the matching vector. The constructor stores every count and
 * vector before calling init, because init reads all of them to build the labels. The row for
 * songs whose tags differ from the database is built only when mCompareIdTagWithDatabase is true.
 * Nothing appears until centerAndShow is called, and actionPerformed routes each click by
 * comparing the event source with the stored buttons.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Acts as the single listener for all of its own buttons; its fields are set once in the
 * constructor and not reassigned afterwards, apart from the buttons created in init.
 */
public class UpdateSummaryDialog implements ActionListener {
  protected static ResourceManager mRes = Constants.RESOURCE;

  protected JDialog mDialog;
  
  protected int mNrSongsFoundInDatabase;
  protected int mNrSongsFoundInFileSystem;
  
  /**
   * The vectors are kept by reference and handed unchanged to SongListViewer, while the labels
   * show the sizes taken once in init, so a later change to a vector shows up in its list but not
   * in its count.
   */
  protected Vector mAddedSongVec;
  protected Vector mRemovedSongVec;
  
  protected Vector mBadTaggedSongVec;
  protected Vector mDifferentTaggedSongVec;
  
  /**
   * When false, mDifferentTaggedSongVec is never read and mDifferentTaggedSongListButton stays
   * null.
   */
  protected boolean mCompareIdTagWithDatabase;
  
  protected JButton mAddedSongListButton;
  protected JButton mRemovedSongListButton;
  protected JButton mBadTaggedSongListButton;
  protected JButton mDifferentTaggedSongListButton;
  protected JButton mOkButton;
  
  public UpdateSummaryDialog(Component c,
                             int nrSongsFoundInDatabase, int nrSongsFoundInFileSystem,
                             Vector addedSongVec, Vector removedSongVec,
                             Vector badTaggedSongVec, 
                             boolean compareIdTagWithDatabase, Vector differentTaggedSongVec) {
    mDialog = UiToolkit.createDialog(c, true);
    mNrSongsFoundInDatabase = nrSongsFoundInDatabase;
    mNrSongsFoundInFileSystem = nrSongsFoundInFileSystem;
    mAddedSongVec = addedSongVec;
    mRemovedSongVec = removedSongVec;
    mBadTaggedSongVec = badTaggedSongVec;
    mCompareIdTagWithDatabase = compareIdTagWithDatabase;
    mDifferentTaggedSongVec = differentTaggedSongVec;
    
    init();
  }
  
  void init() {
    String titel = mRes.getString("ui.UpdateDatabaseDialog.summary", "Zusammenfassung");
    UiToolkit.createDialog(mDialog, true);
    mDialog.setTitle(titel);
    
    JPanel cp = new JPanel(new TabLayout(1));
    cp.setBorder(Constants.DIALOG_BORDER);
    mDialog.setContentPane(cp);
    
    // Each count is boxed into a one-element argument array that fills the {0} placeholder of the
    // localized text; for 120 songs the default reads "120 Lieder in der Datenbank gefunden."
    Object[] args = { new Integer(mNrSongsFoundInDatabase) };
    String s = mRes.getString("ui.UpdateDatabaseDialog.songsFoundInDatabase", "{0} Lieder in der Datenbank gefunden.", args);
    cp.add(new JLabel(s));
    
    args = new Object[] { new Integer(mNrSongsFoundInFileSystem) };
    s = mRes.getString("ui.UpdateDatabaseDialog.songsFoundInFileSystem", "{0} Lieder im Dateisystem gefunden.", args);
    cp.add(new JLabel(s));
    
    args = new Object[] { new Integer(mAddedSongVec.size()) };
    s = mRes.getString("ui.UpdateDatabaseDialog.songsAddedToDatabase", "{0} Lieder zur Datenbank hinzugefügt.", args);
    cp.add(new JLabel(s));
    
    s = mRes.getString("ui.UpdateDatabaseDialog.listOfAddedSongs", "Liste der hinzugefügt Lieder");
    Container addedPanel = new JPanel();
    cp.add(addedPanel);
    addedPanel.add(mAddedSongListButton = new JButton(s));
    mAddedSongListButton.addActionListener(this);
    
    args = new Object[] { new Integer(mRemovedSongVec.size()) };
    s = mRes.getString("ui.UpdateDatabaseDialog.songsDeletedFromDatabase", "{0} Lieder aus Datenbank gelöscht.", args);
    cp.add(new JLabel(s));
    
    s = mRes.getString("ui.UpdateDatabaseDialog.listOfDeletedSongs", "Liste der gelöschten Lieder");
    Container removedPanel = new JPanel();
    cp.add(removedPanel);
    removedPanel.add(mRemovedSongListButton = new JButton(s));
    mRemovedSongListButton.addActionListener(this);
    
    args = new Object[] { new Integer(mBadTaggedSongVec.size()) };
    s = mRes.getString("ui.UpdateDatabaseDialog.badTaggedSongs", "{0} Lieder hatten fehlerhafte ID-Tag(s).", args);
    cp.add(new JLabel(s));
    
    s = mRes.getString("ui.UpdateDatabaseDialog.listOfBadTaggedSongs", "Liste der fehlerhaft getaggten Lieder");
    Container badTaggedPanel = new JPanel();
    cp.add(badTaggedPanel);
    badTaggedPanel.add(mBadTaggedSongListButton = new JButton(s));
    mBadTaggedSongListButton.addActionListener(this);
    
    // Without this block the dialog offers three list buttons plus OK; with it, four list buttons
    // plus OK.
    if (mCompareIdTagWithDatabase) {
      args = new Object[] { new Integer(mDifferentTaggedSongVec.size()) };
      s = mRes.getString("ui.UpdateDatabaseDialog.differentTaggedSongs", "{0} Lieder haben Unterschiede zwischen ID-Tag(s) und Datenbank.", args);
      cp.add(new JLabel(s));
      
      s = mRes.getString("ui.UpdateDatabaseDialog.listOfDifferentTaggedSongs", "Liste der anderst getaggten Lieder");
      Container differentTaggedPanel = new JPanel();
      cp.add(differentTaggedPanel);
      differentTaggedPanel.add(mDifferentTaggedSongListButton = new JButton(s));
      mDifferentTaggedSongListButton.addActionListener(this);
    }
    
    Container okPanel = new JPanel();
    cp.add(okPanel);
    s = mRes.getString("shared.ok", "OK");
    okPanel.add(mOkButton = new JButton(s));
    mOkButton.addActionListener(this);
    // Making OK the default button lets Enter close the dialog; pack comes last so the dialog is
    // sized to fit every row added above.
    mDialog.getRootPane().setDefaultButton(mOkButton);
    mDialog.pack();
  }
  
  public void centerAndShow() {
    UiToolkit.centerAndShow(mDialog);
  }
  
  /**
   * A button field that is still null never equals a real event source, so when the tag comparison
   * is off the last list branch simply never matches.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == mAddedSongListButton) {
      String title = mRes.getString("ui.UpdateDatabaseDialog.listOfAddedSongs", "Liste der hinzugefügten Lieder");
      SongListViewer slv = new SongListViewer(mDialog,
                                              title, mAddedSongVec);
      slv.centerAndShow();
    }
    else if (evt.getSource() == mRemovedSongListButton) {
      String title = mRes.getString("ui.UpdateDatabaseDialog.listOfDeletedSongs", "Liste der gelöschten Lieder");
      SongListViewer slv = new SongListViewer(mDialog,
                                              title, mRemovedSongVec);
      // Only the removed-songs viewer has song-info editing switched off; the other three lists
      // open with the viewer's default setting.
      slv.setEditSongInfoEnabled(false);
      slv.centerAndShow();
    }
    else if (evt.getSource() == mBadTaggedSongListButton) {
      String title = mRes.getString("ui.UpdateDatabaseDialog.listOfBadTaggedSongs", "Liste der fehlerhaft getaggten Lieder");
      SongListViewer slv= new SongListViewer(mDialog,
                                             title, mBadTaggedSongVec);
      slv.centerAndShow();
    }
    else if (evt.getSource() == mDifferentTaggedSongListButton) {
      String title = mRes.getString("ui.UpdateDatabaseDialog.listOfDifferentTaggedSongs", "Liste der anderst getaggten Lieder");
      SongListViewer slv = new SongListViewer(mDialog,
                                              title, mDifferentTaggedSongVec);
      slv.centerAndShow();
    }
    else if (evt.getSource() == mOkButton) {
      // Closing is handled only here; the list viewers opened above get mDialog as their parent.
      mDialog.dispose();
    }
  }
}
