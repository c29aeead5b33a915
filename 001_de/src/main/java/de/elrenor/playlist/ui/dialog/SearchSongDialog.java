/*
 * Searches the song database for a case-insensitive text and fills the current tab of the given
 * song table with the matching songs. The constructor loads the saved search history, and init
 * builds the dialog, with the check boxes preset from the stored properties. A click on Search, or
 * Enter in the search field, schedules doSearch, then writeProperties, then closes the dialog.
 * checkForHit tests each selected song field through isSubstringOf. writeProperties moves the
 * search string to the front of the history and stores it along with the state of each check box.
 */
package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.table.SongTablePanel;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.Converter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog, um in der Datenbank nach Liedern zu suchen. Nach vorgegebenen
 * Kriterien (z.B. nur nach Interpret, oder nur nach Album...) werden Lieder
 * in der Datenbank gesucht. Die Treffer werden in der Song-Tabelle dargestellt.
 * 
 */
public class SearchSongDialog implements ActionListener
{
   /**
    * Non-modal dialog, created in the constructor and disposed after a search or a cancel.
    */
   JDialog mDialog;
   
   // UI
   JComboBox mSuchStringCB;
   /**
    * Each box turns on the search in one song field; the first state comes from the properties and
    * is written back by writeProperties.
    */
   JCheckBox mTitelChB,
             mInterpretChB,
             mAlbumChB,
             mJahrChB,
             mMusikrichtungChB,
             mKommentarChB;
   JButton mSuchenButton, mAbbrechenButton;
   
   /**
    * History as loaded at construction; it fills the combo box and is the base for the new
    * history, but is itself never replaced.
    */
   String[] mSearchHistory;
   
   
   /**
    * Panel whose current tab is cleared and refilled with the hits.
    */
   protected SongTablePanel mSongTable;
   

   
   public SearchSongDialog(Component parent, SongTablePanel songTable)
   {
      mDialog = UiToolkit.createDialog(parent, false);
      mSongTable = songTable;
      PlaylistProperties prop = PlaylistProperties.getInstance();
      // Read before init, because init builds the combo box from this array.
      mSearchHistory = prop.propSearchDlgHistory.getStringArray();
      init();
   }

   public void centerAndShow()
   {
      UiToolkit.centerAndShow(mDialog);
   }
   
   void init()
   {
   /*
    * Dialog erzeugen.
    */
      PlaylistProperties prop = PlaylistProperties.getInstance();
      JPanel p1, p2;
      boolean selected;
      String msg;
      
      // Dialog-Titel
      msg = Constants.RESOURCE.getString("ui.SearchSongDialog.dialogTitle", "Song suchen");
      mDialog.setTitle(msg);
      
      JPanel haupt = new JPanel(new BorderLayout());
      haupt.setBorder(Constants.DIALOG_BORDER);
      mDialog.setContentPane(haupt);
      
      // Die Stringeingabe
      p1 = new JPanel(new GridLayout(0, 1));
      haupt.add(p1, BorderLayout.NORTH);
      p2 = new JPanel(new BorderLayout());
      msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchFor", "Suchen nach");
      p2.add(new JLabel(msg + " "), BorderLayout.WEST);
      p2.add(mSuchStringCB = new JComboBox(mSearchHistory));
      mSuchStringCB.setEditable(true);
      // Without a history nothing is selected, and an empty search must still read as "".
      if (mSearchHistory.length == 0)
         mSuchStringCB.setSelectedItem("");
      // Preselects the text so that typing replaces the last search.
      mSuchStringCB.getEditor().selectAll();
      p1.add(p2);
      // Enter in the editor reaches actionPerformed, which treats every source except the cancel
      // button as a request to search.
      mSuchStringCB.getEditor().addActionListener(this);
   
   
      // Suchkriterien
      p1 = new JPanel(new GridLayout(0, 1));
      haupt.add(p1, BorderLayout.CENTER);
   
      msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForTitle", "nach Titel suchen?");
      // This line and the matching ones below restore the box states that writeProperties saved on
      // the last search.
      selected = prop.propSearchDlgSearchForTitle.getBoolean();
      p1.add(mTitelChB = new JCheckBox(msg, selected));
   
      msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForInterpret", "nach Interpret suchen?");
      selected = prop.propSearchDlgSearchForInterpret.getBoolean();
      p1.add(mInterpretChB = new JCheckBox(msg, selected));
      
      msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForAlbum", "nach Album suchen?");
      selected = prop.propSearchDlgSearchForAlbum.getBoolean();
      p1.add(mAlbumChB = new JCheckBox(msg, selected));
      
      msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForYear", "nach Jahr suchen?");
      selected = prop.propSearchDlgSearchForYear.getBoolean();
      p1.add(mJahrChB = new JCheckBox(msg, selected));
   
      msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForGenre", "nach Musikrichtung suchen?");
      selected = prop.propSearchDlgSearchForGenre.getBoolean();
      p1.add(mMusikrichtungChB = new JCheckBox(msg, selected));
   
      msg = Constants.RESOURCE.getString("ui.SearchSongDialog.searchForComment", "nach Kommentar suchen?");
      selected = prop.propSearchDlgSearchForComment.getBoolean();
      p1.add(mKommentarChB = new JCheckBox(msg, selected));
   
   
      // Buttons
      p1 = new JPanel();
      haupt.add(p1, BorderLayout.SOUTH);
      
      msg = Constants.RESOURCE.getString("ui.SearchSongDialog.search", "Suchen");
      mSuchenButton = new JButton(msg);
      p1.add(mSuchenButton);
      mSuchenButton.addActionListener(this);
      mDialog.getRootPane().setDefaultButton(mSuchenButton);
      
      msg = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
      mAbbrechenButton = new JButton(msg);
      p1.add(mAbbrechenButton);
      mAbbrechenButton.addActionListener(this);
      
      p1.add(new HilfeButton(mDialog, "/de/elrenor/playlist/help/SearchSongDialog.html"));
   
      mDialog.pack();
      mDialog.setResizable(false);
   }
   
   protected void writeProperties()
   {
      PlaylistProperties prop = PlaylistProperties.getInstance();
   /*
      * Die Eigenschaften so einstellen, daß der Dialog
      * beim nächsten Aufruf wieder so angezeigt wird.
      */
      // Zunächst mal die History-CB:
      String suchString = (String)mSuchStringCB.getSelectedItem();
      // A Vector is used so that entries can be removed and inserted in place.
      Vector history = Converter.toVector(mSearchHistory);
      // Prüfen, ob der String schon in der History enthalten ist.
      for (int i = 0; i < history.size(); i++)
      {
         // An empty history selects "" above, so the search string is never null here.
         if (suchString.equals(history.elementAt(i)))
         {
            // Only the first equal entry is removed, so the string is not stored twice.
            history.removeElementAt(i);
            break;
         }
      }
      
      // Den neuen String vorne einfügen.
      // Wurde der String schon vorher in der History gefunden, ist
      // die Liste jetzt um 1 verkleinert worden.
      history.insertElementAt(suchString, 0);
   
      // Wenn die History mehr als 20 Listenelemente enthält, wird sie verkürzt
      for (int i = history.size() - 1; i > 20; i--)
         history.removeElementAt(i);
      
      // The loop above removes every index above 20, so at most 21 entries are stored with the
      // newest first; for example, 23 entries lose indices 22 and 21.
      String[] historyArray = new String[history.size()];
      history.copyInto(historyArray);
      prop.propSearchDlgHistory.setStringArray(historyArray);
      // Jetzt die einzelnen Checkboxen
      prop.propSearchDlgSearchForTitle.setBoolean(mTitelChB.isSelected());
      prop.propSearchDlgSearchForInterpret.setBoolean(mInterpretChB.isSelected());
      prop.propSearchDlgSearchForAlbum.setBoolean(mAlbumChB.isSelected());
      prop.propSearchDlgSearchForYear.setBoolean(mJahrChB.isSelected());
      prop.propSearchDlgSearchForGenre.setBoolean(mMusikrichtungChB.isSelected());
      prop.propSearchDlgSearchForComment.setBoolean(mKommentarChB.isSelected());
   }
   
   protected void doSearch()
   {
      int wo = 0;
      
      // Der Suchstring wird kleingeschrieben, da ohne Beachtung der
      // Groß-/Kleinschreibung gesucht wird.
      String searchString = (String)mSuchStringCB.getSelectedItem();
      // Lowercased once here; isSubstringOf lowercases only the song field, so it needs this
      // lowercase form.
      searchString = searchString.toLowerCase();
      
      // Die Songs der Bibliothek durchgehen und die Treffer in die Tabelle übernehmen.
      Enumeration dbEnum = Global.getDatabase().elements();
      
      // Model-Änderungen abschalten, damit sich die Tabelle nicht ständig
      // neu paintet
      mSongTable.setIgnoreModelChanges(true);
      // Rows are cleared while model changes are ignored; they are turned on again only after all
      // hits are added and the title is set.
      mSongTable.deleteAllRows();
      
      while (dbEnum.hasMoreElements())
      {
         Song currSong = (Song)dbEnum.nextElement();
         
         // An empty search string matches every song in any selected field, since indexOf of "" is
         // 0; with no box selected, no song matches.
         if (checkForHit(searchString, currSong))
            mSongTable.addSong(currSong);
      }
      // The tab shows the lowercased search string, not the text as typed.
      mSongTable.setCurrentTabTitle(searchString);
      mSongTable.setIgnoreModelChanges(false);
   }

   protected boolean checkForHit(String searchString, Song song)
   {
      // Fields are tested in this order and the first match returns; for example, "beat" with
      // title and artist selected matches the title "Beat It", lowercased to "beat it", and the
      // artist is never checked.
      if (mTitelChB.isSelected() && isSubstringOf(searchString, song.getSongTitle()))
         return true;
      if (mInterpretChB.isSelected() && isSubstringOf(searchString, song.getArtist()))
         return true;
      if (mAlbumChB.isSelected() && isSubstringOf(searchString, song.getAlbum()))
         return true;
      if (mJahrChB.isSelected() && isSubstringOf(searchString, song.getYear()))
         return true;
      if (mMusikrichtungChB.isSelected() && isSubstringOf(searchString, song.getGenre()))
         return true;
      if (mKommentarChB.isSelected() && isSubstringOf(searchString, song.getComment()))
         return true;
      return false;
   }
   
   /**
    * substring must already be lowercase; only str is lowercased, so "Beat" would never match
    * "beat it".
    */
   protected boolean isSubstringOf(String substring, String str)
   {
      str = str.toLowerCase();
      return str.indexOf(substring) != -1;
   }
   
   public void actionPerformed(ActionEvent evt)
   {
      // Cancel closes without writeProperties, so the typed string and changed boxes are not
      // saved.
      if (evt.getSource() == mAbbrechenButton)
         mDialog.dispose();
      else
         SwingUtilities.invokeLater(new Runnable()
         {
            // Runs after the current event has been handled, on the event thread: search first,
            // then save the settings, then close.
            public void run()
            {
               doSearch();
               writeProperties();
               mDialog.dispose();
            }
         });
   }
}
