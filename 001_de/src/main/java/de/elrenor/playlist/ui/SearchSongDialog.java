/*
 * Dialog that searches the song database for a case-insensitive search term and fills the given
 * SongTable with the songs that match. The constructor loads the search history from the playlist
 * properties, and init builds the combobox and restores the six field check boxes from those
 * properties. When Suchen or ENTER in the combobox editor triggers actionPerformed, it runs
 * doSearch, then writeProperties, then closes the dialog. doSearch tests each song with
 * checkForHit, which checks only the fields whose check box is ticked. writeProperties saves the
 * used term at the front of the history, along with the check box states.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.Converter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SearchSongDialog implements ActionListener {
  JDialog mDialog;
  JComboBox mSuchStringCB;
  JCheckBox mTitelChB,mInterpretChB,mAlbumChB,mJahrChB,mMusikrichtungChB,mKommentarChB;
  JButton mSuchenButton,mAbbrechenButton;
  /**
   * Past search terms, read from the CSV property "LiedSuchenDlg_History" and used as the combobox
   * items; writeProperties builds the stored history from this array, not from the combobox items.
   */
  String[] mSearchHistory;
  protected SongTable mSongTable;

  public SearchSongDialog(Component parent,SongTable songTable) {
    // The dialog is only disposed, never reused, so each search needs a new instance.
    mDialog = UiToolkit.createDialog(parent,false);
    mSongTable = songTable;
    // für Suchhistory
    mSearchHistory = Converter.csvToStringArray(Global.getPlaylistProperties().getProperty("LiedSuchenDlg_History",""));
    init();
  }

  /**
   * Show the dialog centered.
   */
  public void centerAndShow() {
    UiToolkit.centerAndShow(mDialog);
  }

  void init() {
    Properties props = Global.getPlaylistProperties();
    Container panel1,panel2;
    // dialog title
    String title = Constants.RESOURCE.getString("ui.SearchSongDialog.dialogTitle", "Song suchen");
    mDialog.setTitle(title);
    // the dialog content pane
    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBorder(Constants.DIALOG_BORDER);
    mDialog.setContentPane(contentPanel);
    // line 1: a panel using a GridLayout, containing a combobox
    panel1 = new JPanel(new GridLayout(0, 1));
    contentPanel.add(panel1, BorderLayout.NORTH);
    panel2 = new JPanel(new BorderLayout()); // holds combobox and its label
    String msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchFor", "Suchen nach");
    panel2.add(new JLabel(msg + " "), BorderLayout.WEST);
    panel2.add(mSuchStringCB = new JComboBox(mSearchHistory));
    mSuchStringCB.setEditable(true);
    // Selecting the editor text lets the user type over the most recent term at once.
    mSuchStringCB.getEditor().selectAll();
    panel1.add(panel2);
    // ENTER in the editable combobox fires this listener, so pressing ENTER starts a search just
    // like the Suchen button.
    mSuchStringCB.getEditor().addActionListener(this);
    // line 2: six check boxes
    panel1 = new JPanel(new GridLayout(0, 1));
    contentPanel.add(panel1, BorderLayout.CENTER);
    String value;
    // Each check box defaults to ticked when its property is missing, so a first search looks in
    // all six fields.
    value = props.getProperty("LiedSuchenDlg_SearchForTitle","true");
    msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForTitle", "nach Titel suchen?");
    panel1.add(mTitelChB = new JCheckBox(msg,Converter.toBoolean(value)));    
    msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForInterpret", "nach Interpret suchen?");
    value = props.getProperty("LiedSuchenDlg_SearchForInterpret","true");
    panel1.add(mInterpretChB = new JCheckBox(msg,Converter.toBoolean(value)));
    msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForAlbum", "nach Album suchen?");
    value = props.getProperty("LiedSuchenDlg_SearchForAlbum","true");
    panel1.add(mAlbumChB = new JCheckBox(msg,Converter.toBoolean(value)));
    msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForYear", "nach Jahr suchen?");
    value = props.getProperty("LiedSuchenDlg_SearchForYear","true");
    panel1.add(mJahrChB = new JCheckBox(msg,Converter.toBoolean(value)));
    msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForGenre", "nach Musikrichtung suchen?");
    value = props.getProperty("LiedSuchenDlg_SearchForGenre","true");
    panel1.add(mMusikrichtungChB = new JCheckBox(msg,Converter.toBoolean(value)));
    msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForComment", "nach Kommentar suchen?");
    value = props.getProperty("LiedSuchenDlg_SearchForComment","true");
    panel1.add(mKommentarChB = new JCheckBox(msg,Converter.toBoolean(value)));
    // line 3: buttons
    panel1 = new JPanel();
    contentPanel.add(panel1, BorderLayout.SOUTH);
    msg = Constants.RESOURCE.getString("ui.SearchSongDialog.search", "Suchen");
    panel1.add(mSuchenButton = new JButton(msg));
    mSuchenButton.addActionListener(this);
    mDialog.getRootPane().setDefaultButton(mSuchenButton);
    msg = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
    panel1.add(mAbbrechenButton = new JButton(msg));
    mAbbrechenButton.addActionListener(this);
    // The help button opens an HTML page from the class path for this dialog.
    panel1.add(new HilfeButton(
      mDialog,"/de/elrenor/playlist/help/SearchSongDialog.html"));
    // lets go...
    mDialog.pack();
    mDialog.setResizable(false);
  }

  /**
   * Stores the search history and the check box states in the shared playlist properties; the
   * properties are only changed in memory here.
   */
  protected void writeProperties() {
    Properties props = Global.getPlaylistProperties();
    // combobox für Suchhistory
    int i;
    String neuerSuchbegriff = (String)mSuchStringCB.getSelectedItem();
    Vector historyVector = Converter.toVector(mSearchHistory);
    // Only the first equal entry is removed, so a term already in the history is moved to the
    // front rather than listed twice.
    for (i = 0; i < historyVector.size(); i++) {
      if (neuerSuchbegriff.equals(historyVector.elementAt(i))) {
        historyVector.removeElementAt(i);
        break;
      }
    }
    historyVector.insertElementAt(neuerSuchbegriff,0);
    // alles hinter Index 20 wird verworfen
    i = historyVector.size()-1;
    while (i > 20) {
      historyVector.removeElementAt(i--);
    }
    String[] history = new String[historyVector.size()];
    historyVector.copyInto(history);
    props.setProperty("LiedSuchenDlg_History",Converter.toCSV(history));

    // die 6 Checkboxen
    props.setProperty("LiedSuchenDlg_SearchForTitle",Converter.toString(mTitelChB.isSelected()));
    props.setProperty("LiedSuchenDlg_SearchForInterpret",Converter.toString(mInterpretChB.isSelected()));
    props.setProperty("LiedSuchenDlg_SearchForAlbum",Converter.toString(mAlbumChB.isSelected()));
    props.setProperty("LiedSuchenDlg_SearchForYear",Converter.toString(mJahrChB.isSelected()));
    props.setProperty("LiedSuchenDlg_SearchForGenre",Converter.toString(mMusikrichtungChB.isSelected()));
    props.setProperty("LiedSuchenDlg_SearchForComment",Converter.toString(mKommentarChB.isSelected()));
  }

  /**
   * Replaces the table contents with every database song that checkForHit accepts, keeping
   * database order.
   */
  protected void doSearch() {
    int i = 0;
    // der Suchbegriff muß kleingeschrieben sein
    String searchString = ((String)mSuchStringCB.getSelectedItem()).toLowerCase();
    // searching...
    Song song;
    Enumeration en = Global.getDatabase().elements();
    // Model change handling is switched off while the table is emptied and refilled, then switched
    // back on at the end.
    mSongTable.setIgnoreModelChanges(true);
    mSongTable.getModel().deleteAllRows();
    while (en.hasMoreElements()) {
      song = (Song)en.nextElement();
      if (checkForHit(searchString,song)) {
        mSongTable.addSong(song);
      }
    }
    mSongTable.setIgnoreModelChanges(false);
  }

  /**
   * Returns true on the first ticked field that contains the term and skips the rest; with no box
   * ticked it returns false, so the search finds nothing.
   */
  protected boolean checkForHit(String searchString,Song song) {
    if (mTitelChB.isSelected()) {
      if (isSubstringOf(searchString,song.getSongTitle())) {
        return true;
      }
    }
    if (mInterpretChB.isSelected()) {
      if (isSubstringOf(searchString,song.getArtist())) {
        return true;
      }
    }
    if (mAlbumChB.isSelected()) {
      if (isSubstringOf(searchString,song.getAlbum())) {
        return true;
      }
    }
    if (mJahrChB.isSelected()) {
      if (isSubstringOf(searchString,song.getYear())) {
        return true;
      }
    }
    if (mMusikrichtungChB.isSelected()) {
      if (isSubstringOf(searchString,song.getGenre())) {
        return true;
      }
    }
    if (mKommentarChB.isSelected()) {
      if (isSubstringOf(searchString,song.getComment())) {
        return true;
      }
    }
    return false;
  }

  protected boolean isSubstringOf(String substring, String string) {
    // An empty search string matches every field, because indexOf("") returns 0; e.g. "" finds
    // every song whose checked fields are present.
    return (string.toLowerCase().indexOf(substring) != -1);
  }

  /*
   * Interface ActionListener
   */

  public void actionPerformed(ActionEvent evt) {
    // Cancel closes the dialog without searching and without saving history or check box states.
    if (evt.getSource() == mAbbrechenButton) {
      mDialog.dispose();
    }
    else {
      // if the request was not initiated from the "Abbrechen" button,
      // it was from the "Suchen" button or the ENTER key in the JComboBox editor;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doSearch();
          writeProperties();
          mDialog.dispose();
        }
      });
    }
  }

}
