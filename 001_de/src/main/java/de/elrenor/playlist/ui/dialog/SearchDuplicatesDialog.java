package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Database;
import de.elrenor.playlist.data.Marker;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.table.SongTable;
import de.elrenor.playlist.ui.table.SongTablePanel;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.UtilToolkit;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Non-modal dialog that searches the whole database for similar songs on a low-priority background
 * thread and collects each group in the current tab of the song table panel.
 */
public class SearchDuplicatesDialog implements ActionListener
{
   // Dialog-Variablen
   protected JDialog mDialog;
   protected SongTablePanel mSongTable;
   /**
    * Starts as true so that a cancel before any search has run is not mistaken for a running
    * search; the search sets it to false when it starts.
    */
   protected boolean mShouldCancel = true;
   protected JProgressBar mProgressBar;
   protected JButton mStartButton, mCancelButton;
   
   // Durchnummerierung für Doppelte Marker
   private static int mNextMarkerId = 1;
   
   // Farben zur Markierung: Es werden immer 2 Farben abwechselnd benutzt
   private static Color[] MARKER_COLOR_ARR = {new Color(102, 102, 255), new Color(102, 200, 102)};
   
   

   
   public SearchDuplicatesDialog(Component parent, SongTablePanel songTable)
   {
      mDialog = UiToolkit.createDialog(parent, false);
      mSongTable = songTable;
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
      String msg;
      
      // Dialog-Titel
      msg = Constants.RESOURCE.getString("ui.SearchDuplicatesDialog.title", "Suche doppelte Lieder");
      mDialog.setTitle(msg);
      
      JPanel haupt = new JPanel(new TabLayout(1));
      haupt.setBorder(Constants.DIALOG_BORDER);
      mDialog.setContentPane(haupt);
      
      msg = Constants.RESOURCE.getString("ui.SearchDuplicatesDialog.text.1",
                                         "Suche Lieder mit min. 80% Ähnlichkeit\nin Länge, Titel und Interpret...");
      haupt.add(UiToolkit.createLabelTextArea(msg));
      
      // Die Fortschrittsanzeige einstellen
      mProgressBar = new JProgressBar();
      haupt.add(mProgressBar);
      mProgressBar.setStringPainted(true);
      
      // Buttons
      JPanel p1 = new JPanel();
      haupt.add(p1);
      // Start-Button
      msg = Constants.RESOURCE.getString("shared.start", "Start");
      mStartButton = new JButton(msg);
      p1.add(mStartButton);
      mStartButton.addActionListener(this);
      mDialog.getRootPane().setDefaultButton(mStartButton);
      // Cancel-Button
      msg = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
      mCancelButton = new JButton(msg);
      p1.add(mCancelButton);
      mCancelButton.addActionListener(this);
      
      mDialog.pack();
      mDialog.setResizable(false);
   }
   
   protected void sucheDoppelte()
   {
      mShouldCancel = false;
      
      Database datenbank = Global.getDatabase();
      
      double minAhnlichkeit = 0.8;
      
      final int songCount = datenbank.size();

      // Der ProgressBar: Das Maximum wird gleich der Summe der ersten n
      // natürlichen Zahlen gesetzt, da sich dies ergibt, wenn man in zwei
      // geschachtelten Schleifen durch die Datenbank läuft.
      // The search runs on its own thread, so the table and the progress bar are changed on the
      // event thread, in the order of the search.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            mProgressBar.setMaximum(songCount * (songCount + 1) / 2);
         }
      });
      
      Enumeration songEnum = datenbank.elements();
      ArrayList allSongList = new ArrayList(songCount);
      
      // Alle Lieder aus der Datenbank in einer Liste zusammentragen.
      // Vorher wird auch noch der Marker zurückgesetzt
      for (int i = 0; i < songCount; i++)
      {
         Song song = (Song)songEnum.nextElement();
         allSongList.add(song);
         // Only duplicate markers from an earlier run are cleared; markers of any other kind stay
         // on the song.
         if (song.getMarker() instanceof DuplicateMarker)
            song.setMarker(null);
      }
      
      // Die Zieltabelle neu erstellen
      final String title = Constants.RESOURCE.getString("ui.SearchDuplicatesDialog.duplicatedSongs", "Doppelte Lieder");
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            mSongTable.deleteAllRows();
            mSongTable.setCurrentTabTitle(title);
         }
      });
      final SongTable table = mSongTable.getCurrentTable();
      
      // Variablen für die Schleife, die alle Lieder durchgeht
      int mProgressBarValue = 0;
      DuplicateMarker marker = null;
      
      int nextColorToUse = 0;
      
      // The size is read on every pass because the inner loop removes matched songs from the list.
      for (int vglLiedIndex = 0; vglLiedIndex < allSongList.size(); vglLiedIndex++)
      {
         // Wenn über die Liste die Entscheidung getroffen ist, daß das
         // Lied soundso in die Doppelte-Liste übernommen werden soll,
         // wird die Variable auf true gesetzt. Dann wird das Lied, sobald
         // ein Lied da ist, das ähnlich ist, in die Liste übernommen.
         boolean vglLiedIstSchonInZielPlaylist = false;
         
         final Song vglLied = (Song)allSongList.get(vglLiedIndex);
         
         for (int aktLiedIndex = vglLiedIndex + 1; aktLiedIndex < allSongList.size(); aktLiedIndex++)
         {
            // Wurde abgebrochen?
            if (mShouldCancel)
            {
               mDialog.dispose();
               return;
            }
            
            final Song aktLied = (Song)allSongList.get(aktLiedIndex);
            
            // Wenn beide Lieder ähnlich sind, ...
            if (songsAreSimilar(vglLied, aktLied, minAhnlichkeit))
            {
               // .. muß noch geprüft werden, ob das Vergleichslied schon in die Doppelten-Liste übernommen wurde.
               if (!vglLiedIstSchonInZielPlaylist)
               {
                  // The colour only advances when a new group starts, so neighbouring groups
                  // alternate between the two colours.
                  Color color = MARKER_COLOR_ARR[nextColorToUse];
                  nextColorToUse++;
                  if (nextColorToUse >= MARKER_COLOR_ARR.length) nextColorToUse = 0;

                  // All later matches of the same comparison song share this marker, which keeps
                  // one group together under one id.
                  marker = new DuplicateMarker(color, vglLied);
                  vglLied.setMarker(marker);
                  SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        table.addSong(vglLied);  // Das Vergleichslied wird als erstes eingefügt
                     }
                  });
                  vglLiedIstSchonInZielPlaylist = true;
               }
               
               aktLied.setMarker(marker);
               SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     table.addSong(aktLied);
                  }
               });
               // A matched song is removed so it can never start or join another group; the index
               // is stepped back so the element that slid into this slot is not skipped.
               allSongList.remove(aktLiedIndex);
               aktLiedIndex--;
            }
         }
         
         // The value is raised after each outer pass, even when the inner loop did nothing.
         final int value = mProgressBarValue += (songCount - vglLiedIndex);
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               mProgressBar.setValue(value);
            }
         });
      }
      
      mDialog.dispose();
   }
   
   /**
    * All three checks must reach minAhnlichkeit; the cheap length check comes first so string
    * similarity is only computed for plausible pairs.
    */
   boolean songsAreSimilar(Song lied1, Song lied2, double minAhnlichkeit)
   {
      // zunächst wird die Ähnlichkeit in der Länge geprüft
      int laenge1 = lied1.getLengthInSecs();
      int laenge2 = lied2.getLengthInSecs();
      // Ratio of shorter to longer, e.g. 200 s and 240 s give 0.83, which passes 0.8; two zero
      // lengths give NaN, and NaN < 0.8 is false, so that check passes.
      double laengeAhnlichkeit = (double)Math.min(laenge1, laenge2) / Math.max(laenge1, laenge2);
      if (laengeAhnlichkeit < minAhnlichkeit)
         return false;
      
      // Titelähnlichkeit
      double titelAhnlichkeit = UtilToolkit.getSimilarityOf(lied1.getSongTitle(), lied2.getSongTitle());
      if (titelAhnlichkeit < minAhnlichkeit)
         return false;
         
      // Interpretenähnlichkeit
      double interpretAhnlichkeit = UtilToolkit.getSimilarityOf(lied1.getArtist(), lied2.getArtist());
      if (interpretAhnlichkeit < minAhnlichkeit)
         return false;
      
      return true;
   }
   
   public void actionPerformed(ActionEvent evt)
   {
      if (evt.getSource() == mStartButton)
      {
         Thread searchThread = new Thread()
         {
            public void run()
            {
               sucheDoppelte();
            }
         };
         // The search runs off the event thread so the dialog stays responsive and the cancel
         // button can be pressed while it runs.
         searchThread.setPriority(Thread.MIN_PRIORITY);
         searchThread.start();
         mStartButton.setEnabled(false);
      }
      else if (evt.getSource() == mCancelButton)
      {
         // Bevor mShouldCancel gesetzt wird muss man
         // feststellen, ob der Start-Button noch Enabled ist,
         // da dies den Aktivitätszustand des Prozesses wiederspiegelt
         if (mStartButton.isEnabled())
            mDialog.dispose();

         mShouldCancel = true;
      }
   }
   
   class DuplicateMarker extends Marker
   {
      private int mId;
      
      public DuplicateMarker(Color color, Song song)
      {
         super(color, Constants.RESOURCE.getString("ui.SearchDuplicatesDialog.similarTo", "Ähnlich zu {0} von {1}", song.getSongTitle(), song.getArtist()));
         mId = mNextMarkerId++;
      }
      
      public int compareTo(Object obj)
      {
         if (obj instanceof DuplicateMarker)
         {
            DuplicateMarker marker = (DuplicateMarker)obj;
            
            // Groups found earlier sort first; other marker types are handled by the base class
            // comparison.
            return mId - marker.mId;
         }
         else
         {
            return super.compareTo(obj);
         }
      }
   }
}
