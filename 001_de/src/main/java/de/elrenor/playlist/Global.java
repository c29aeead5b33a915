/*
 * Holds the program-wide state shared through static fields: the main frame, the lists of sources
 * and volumes, the database, and cached artist, album and genre lists. The static initializer
 * loads sources and volumes from the properties and then loads the database, so this happens the
 * first time the class is used. The helpers copy and compare song information, format times and
 * file names, and build new relative file paths from a volume's folder structure. propertiesLaden
 * and propertiesSpeichern move the source and volume lists to and from PlaylistProperties as
 * parallel per-index entries.
 */
package de.elrenor.playlist;

import de.elrenor.playlist.data.Database;
import de.elrenor.playlist.data.ISongInfoSource;
import de.elrenor.playlist.data.ISongInfoTarget;
import de.elrenor.playlist.data.Mude;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Source;
import de.elrenor.playlist.data.Valuation;
import de.elrenor.playlist.data.Volume;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.UiToolkit;

import java.io.File;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stellt globale Variablen, Instanzen und Methoden fuer das Hauptprogramm
 * bereit.
 */
public class Global {

   /**
    * Stays null until setMainFrame is called. songDataChanged, updateUserinterface and
    * setFehlerInDateiSchreiben reach through it, so they need the frame to be set first.
    */
   static MainFrame  mMainFrame = null;
   /**
    * Refilled by propertiesLaden. Element 0 is treated as the default source by getDefaultSource.
    */
   static Vector     mSourceVec = new Vector();
   static Vector     mVolumeVec = new Vector();
   /**
    * Assigned exactly once, in the static initializer below, after the source and volume lists
    * have been filled.
    */
   static final Database mDatabase;
   /**
    * <code>Vector</code> mit allen Genres.
    */
   static Vector     mGenreVec;
   /**
    * <code>Vector</code> mit allen auftretenden Interpreten.
    */
   static Vector     mArtistVec;
   /**
    * <code>Vector</code> mit allen verschiedenen Alben.
    */
   static Vector     mAlbumVec;

   static {
      // The static field initializers for mSourceVec and mVolumeVec appear above this block, so
      // they run first and the vectors exist when propertiesLaden fills them. Moving this block
      // above those declarations would leave the vectors null here.
      propertiesLaden();

      mDatabase = new Database();
      mDatabase.load();
   }

   public static MainFrame getMainFrame() {
      return mMainFrame;
   }

   public static void setMainFrame(MainFrame f) {
      mMainFrame = f;
   }

   public static Vector getQuelleVector() {
      return mSourceVec;
   }

   public static void setQuelleVector(Vector sourcesVec) {
      mSourceVec = sourcesVec;
   }

   /**
    * Erzeugt, falls noch keine Datenquelle existiert, eine neue Datenquelle und
    * fuegt sie in den Vector ein.
    *
    * @return Die (neu erstellte) Standardquelle
    */
   public static Source getDefaultSource() {
      // elementAt(0) throws on an empty vector. The catch turns that case into creating, reporting
      // and storing a fallback source.
      try {
         return (Source)mSourceVec.elementAt(0);
      }
      catch (Exception exc) {
         String msg = Constants.RESOURCE.getString("Global.defaultSourceMessage", "Es sind keine Datenquellen definiert!\n\nDa es aber mindestens eine Datenquelle geben mu\u00df, wird eine Standardquelle erstellt.");
         UiToolkit.showErrorDialog(getMainFrame(), msg);
         Source q = new Source();
         msg = Constants.RESOURCE.getString("Global.defaultSourceName", "MP3-Verzeichnis");
         q.setName(msg);
         q.setIstWechseldatentraeger(false);
         // A "/" separator selects a mp3 folder under the user's home directory. Any other
         // separator selects a fixed drive path.
         if (File.separator.equals("/"))
            q.setVerzeichnisse(new String[] { System.getProperty("user.home") + "/mp3" });
         else
            q.setVerzeichnisse(new String[] { "C:\\MP3" });
         // The new source is stored at index 0, so later calls return it directly without showing
         // the dialog again.
         mSourceVec.add(q);
         return q;
      }
   }

   public static Vector getVolumeVector() {
      return mVolumeVec;
   }

   public static void setVolumeVector(Vector volumeVec) {
      mVolumeVec = volumeVec;
   }

   public static Volume getDefaultVolume() {
      // Same fallback pattern as getDefaultSource. The new volume gets only a name; no source or
      // structure is set on it here.
      try {
         return (Volume)mVolumeVec.elementAt(0);
      }
      catch (Exception e) {
         String msg = Constants.RESOURCE.getString("Global.defaultVolumeMessage", "Es sind keine Datentr\u00e4ger definiert!\n\nDa es aber mindestens einen Datentr\u00e4ger geben mu\u00df wird ein Standarddatentr\u00e4ger erstellt.");
         UiToolkit.showErrorDialog(getMainFrame(), msg);
         Volume datentraeger = new Volume();
         msg = Constants.RESOURCE.getString("Global.defaultVolumeName", "MP3-Verzeichnis");
         datentraeger.setName(msg);
         mVolumeVec.add(datentraeger);
         return datentraeger;
      }
   }

   public static Database getDatabase() {
      return mDatabase;
   }

   /**
    * Copy information from given ISongInfoSource to ISongInfoTarget object.
    *
    * @param    src                 Quellobjekt
    * @param    target              Zielobjekt
    */
   public static void copySongInfo(ISongInfoSource src, ISongInfoTarget target) {
      copySongInfo(src, target, true);
   }

   /**
    * Copy information from src to target.
    *
    * @param    src                 ISongInfoSource (source)
    * @param    target              ISongInfoTarget (destination)
    * @param    copyEmptyFields     <b>true</b>: fill empty fields as well; <b>false</b>: don't copy empty fields
    */
   public static void copySongInfo(ISongInfoSource src, ISongInfoTarget target, boolean copyEmptyFields) {
      // Each text field is normalized from null to "". With copyEmptyFields false, only non-empty
      // values are written, so the target keeps its own data. For example, a null artist in src
      // leaves the target's artist untouched.
      String wert = src.getSongTitle();
      if (wert == null)
         wert = "";
      if (copyEmptyFields || wert.length() != 0)
         target.setSongTitle(wert);

      wert = src.getArtist();
      if (wert == null)
         wert = "";
      if (copyEmptyFields || wert.length() != 0)
         target.setArtist(wert);

      wert = src.getAlbum();
      if (wert == null)
         wert = "";
      if (copyEmptyFields || wert.length() != 0)
         target.setAlbum(wert);

      wert = src.getYear();
      if (wert == null)
         wert = "";
      if (copyEmptyFields || wert.length() != 0)
         target.setYear(wert);

      wert = src.getGenre();
      if (wert == null)
         wert = "";
      if (copyEmptyFields || wert.length() != 0)
         target.setGenre(wert);

      wert = src.getComment();
      if (wert == null)
         wert = "";
      if (copyEmptyFields || wert.length() != 0)
         target.setComment(wert);

      // For the two enum fields, UNKNOWN plays the role of empty. A null value becomes UNKNOWN,
      // and UNKNOWN is skipped when copyEmptyFields is false.
      Valuation wertung = src.getValuation();
      if (wertung == null)
         wertung = Valuation.UNKNOWN;
      if (copyEmptyFields || wertung != Valuation.UNKNOWN)
         target.setValuation(wertung);

      Mude mude = src.getMude();
      if (mude == null)
         mude = Mude.UNKNOWN;
      if (copyEmptyFields || mude != Mude.UNKNOWN)
         target.setMude(mude);

      // Negative track numbers are clamped to 0, and 0 counts as empty.
      int nummer = src.getTrackNumber();
      if (nummer < 0)
         nummer = 0;
      if (copyEmptyFields || nummer != 0)
         target.setTrackNumber(nummer);
   }

   /**
    * Vergleicht (ohne Gross- und Kleinschreibung) zwei Liedinformationsquellen
    * inhaltlich (nicht auf gleiches Objekt).
    *
    * @param    l1                  Liedinformation 1
    * @param    l2                  Liedinformation 2
    * @return   true: gleicher Inhalt / false: ungleicher Inhalt
    */
   public static boolean songInfoEquals(ISongInfoSource l1, ISongInfoSource l2) {
      // The strings are compared case-insensitively, while valuation, mood and track number must
      // match exactly. l1's getters are dereferenced directly, so its text fields and enums must
      // be non-null.
      if (l1.getSongTitle().equalsIgnoreCase(l2.getSongTitle()) &&
          l1.getArtist().equalsIgnoreCase(l2.getArtist()) &&
          l1.getAlbum().equalsIgnoreCase(l2.getAlbum()) &&
          l1.getYear().equalsIgnoreCase(l2.getYear()) &&
          l1.getGenre().equalsIgnoreCase(l2.getGenre()) &&
          l1.getComment().equalsIgnoreCase(l2.getComment()) &&
          l1.getValuation().equals(l2.getValuation()) &&
          l1.getMude().equals(l2.getMude()) &&
          l1.getTrackNumber() == l2.getTrackNumber()
         )
         return true;

      return false;
   }

   /**
    * Fuegt der uebergebenen Komponente das Label
    * "Dateiname:&lt;Filename&gt;" hinzu, wobei bei zu langen
    * Dateinamen der Pfad untereinander geschrieben wird.
    *
    * @param    panel               Ziel-Panel
    * @param    dateiname           Dateiname
    */
   public static void putDateinameInPanel(JPanel panel, String dateiname) {
      String msg = Constants.RESOURCE.getString("Global.filename", "Dateiname:");
      panel.add(new JLabel(msg + " "));

      int slashPos;
      // Names of 100 characters or more are split after the last '/' or '\', and the directory and
      // the bare name go into separate labels. For example, ".../music/song.mp3" gives
      // ".../music/" and "song.mp3".
      if (dateiname.length() >= 100) {
         // If no separator is found, the first label gets the whole name and the last label gets
         // an empty string.
         slashPos = dateiname.length() - 1;
         for (int i = dateiname.length() - 1; i >= 0; i--) {
            char c = dateiname.charAt(i);
            if (c == '/' || c == '\\') {
               slashPos = i;
               break;
            }
         }
         panel.add(new JLabel(dateiname.substring(0, slashPos + 1)));
         panel.add(new JLabel());
         panel.add(new JLabel(dateiname.substring(slashPos + 1, dateiname.length())));
      }
      else
         panel.add(new JLabel(dateiname));
   }

   /**
    * Hilfsfunktion: Zeit in Sekunden in der Form "h:mm:ss" bzw. "mm:ss".
    *
    * @param zeit  Zeit in Sekunden
    */
   public static String getAsZeitString(int zeit) {
      // -1 means an unknown time and yields an empty string. Other inputs are formatted
      // arithmetically.
      if (zeit == -1)
         return "";

      String zeitString;
      int sec;
      int min;

      // From one hour upward, hours are shown without padding and minutes and seconds are padded
      // to two digits. For example, 3725 gives 1, (3725/60)%60 = 2 and 5, which is "1:02:05".
      if (zeit >= 60 * 60) {
         sec = zeit % 60;
         min = (zeit / 60) % 60;
         zeitString = "" + (zeit / (60 * 60)) + (min < 10 ? ":0" : ":") + min + (sec < 10 ? ":0" : ":") + sec;
      }
      else {
         // Below one hour, minutes are not padded. For example, 125 gives "2:05" and 59 gives
         // "0:59".
         sec = zeit % 60;
         zeitString = "" + (zeit / 60) + (sec < 10 ? ":0" : ":") + sec;
      }

      return zeitString;
   }


   /**
    * This getter and the two that follow cache the database query result until songDataChanged or
    * datenbankWurdeGeaendert resets the cache to null.
    */
   public static Vector getGenreVector() {
      //laden, wenn benoetigt
      if (mGenreVec == null) {
         mGenreVec = getDatabase().getGenreVector();
      }
      return mGenreVec;
   }

   public static Vector getArtistVector() {
      //laden, wenn benoetigt
      if (mArtistVec == null) {
         mArtistVec = getDatabase().getArtistVector();
      }
      return mArtistVec;
   }

   public static Vector getAlbumVector() {
      //laden, wenn benoetigt
      if (mAlbumVec == null) {
         mAlbumVec = getDatabase().getAlbumVector();
      }
      return mAlbumVec;
   }


   /**
    * All three caches are cleared together, so the next getter call rebuilds each of them from the
    * database.
    */
   public static void songDataChanged(Song changedSong) {
      //Die internen Strukturen fuer Interpreten, Alben und Genres werden
      //beim naechsten Zugriff neu aufgebaut
      mAlbumVec = null;
      mArtistVec = null;
      mGenreVec = null;

      //Dem MainComponent mitteilen, dass sich ein Lied geaendert hat
      mMainFrame.mMainComponent.songDataChanged(changedSong);
   }

   /**
    * Clears the caches like songDataChanged but does not notify the main component.
    */
   public static void datenbankWurdeGeaendert() {
      //Die internen Strukturen fuer Interpreten, Alben und Genres werden
      //beim naechsten Zugriff neu aufgebaut
      mAlbumVec = null;
      mArtistVec = null;
      mGenreVec = null;
   }

   public static void updateUserinterface() {
      mMainFrame.mMainComponent.updateUserinterface();
   }

   /**
    * Forwards to the error stream that MainFrame.main creates before the frame is initialized.
    */
   public static void setFehlerInDateiSchreiben(boolean fehlerInDateiSchreiben) {
      mMainFrame.mErrorMessageOutputStream.setFehlerInDateiSchreiben(fehlerInDateiSchreiben);
   }


   /**
    * Verzeichnis- und Volume-Daten speichern.
    */
   public static void propertiesSpeichern() {
      // Source entry i and volume entry i are spread across several parallel property lists that
      // must share one index. setSize makes each list match the current vector size before the
      // slots are filled.
      PlaylistProperties prop = PlaylistProperties.getInstance();
      int         size;

      // Sources
      size = mSourceVec.size();
      prop.fieldSourceName.setSize(size);
      prop.fieldSourceIsRemovable.setSize(size);
      prop.fieldSourceIsWritable.setSize(size);
      prop.fieldSourceDirectories.setSize(size);
      for (int i = 0; i < size; i++) {
         Source source = (Source)mSourceVec.get(i);
         prop.fieldSourceName.get(i).setString(source.getName());
         prop.fieldSourceIsRemovable.get(i).setBoolean(source.istWechseldatentraeger());
         prop.fieldSourceIsWritable.get(i).setBoolean(source.istBeschreibbar());
         prop.fieldSourceDirectories.get(i).setStringArray(source.getVerzeichnisse());
      }

      // Volumes
      size = mVolumeVec.size();
      prop.fieldVolumeName.setSize(size);
      prop.fieldVolumeStructure.setSize(size);
      prop.fieldVolumeSourceName.setSize(size);
      for (int i = 0; i < size; i++) {
         Volume v = (Volume)mVolumeVec.get(i);
         prop.fieldVolumeName.get(i).setString(v.getName());
         prop.fieldVolumeStructure.get(i).setIntArray(v.getStruktur());
         // A volume's source is saved only by its name, so renaming a source changes what this
         // entry refers to.
         prop.fieldVolumeSourceName.get(i).setString(v.getSource().getName());
      }
   }

   /**
    * Load source and volume data.
    */
   public static void propertiesLaden() {
      // Rebuilds both vectors in place rather than replacing them, so references obtained earlier
      // through getQuelleVector and getVolumeVector stay valid.
      PlaylistProperties prop = PlaylistProperties.getInstance();
      int size;
      // Sources
      size = prop.fieldSourceName.size();
      // Clearing first prevents a repeated call from appending duplicate sources.
      mSourceVec.removeAllElements();
      mSourceVec.ensureCapacity(size);
      for (int i = 0; i < size; i++) {
         Source source = new Source();
         mSourceVec.add(source);
         source.setName(prop.fieldSourceName.get(i).getString());
         source.setIstWechseldatentraeger(prop.fieldSourceIsRemovable.get(i).getBoolean());
         source.setIstBeschreibbar(prop.fieldSourceIsWritable.get(i).getBoolean());
         source.setVerzeichnisse(prop.fieldSourceDirectories.get(i).getStringArray());
      }
      mSourceVec.trimToSize();
      // Volumes
      size = prop.fieldVolumeName.size();
      mVolumeVec.removeAllElements();
      mVolumeVec.ensureCapacity(size);
      for (int i = 0; i < size; i++) {
         Volume volume = new Volume();
         mVolumeVec.add(volume);
         volume.setName(prop.fieldVolumeName.get(i).getString());
         volume.setStruktur(prop.fieldVolumeStructure.get(i).getIntArray());
         // The source is restored from its saved name string, the counterpart of the name written
         // by propertiesSpeichern.
         volume.setSource(prop.fieldVolumeSourceName.get(i).getString());
      }
      mVolumeVec.trimToSize();

      // If no source or volume has been read eventually, we create
      // a default source and volume.
      if (mSourceVec.size() == 0 || mVolumeVec.size() == 0) {
         // If either list came back empty, both are replaced: two default sources and one default
         // volume. A lone source or volume without its counterpart is therefore discarded.
         mSourceVec.removeAllElements();
         Source quelle = new Source();
         String msg = Constants.RESOURCE.getString("Global.defaultSourceName", "MP3-Verzeichnis");
         quelle.setName(msg);
         quelle.setIstWechseldatentraeger(false);
         quelle.setIstBeschreibbar(true);
         if (File.separator.equals("/"))
            quelle.setVerzeichnisse(new String[] { System.getProperty("user.home") + "/mp3" });
         else
            quelle.setVerzeichnisse(new String[] { "C:\\MP3\\" });
         mSourceVec.add(quelle);

         // The second default source is removable and not writable, unlike the first, which is
         // fixed and writable.
         quelle = new Source();
         msg = Constants.RESOURCE.getString("Global.defaultSourceName2", "CD-ROM");
         quelle.setName(msg);
         quelle.setIstWechseldatentraeger(true);
         quelle.setIstBeschreibbar(false);
         if (File.separator.equals("/"))
            quelle.setVerzeichnisse(new String[] { "/cdrom" });
         else
            quelle.setVerzeichnisse(new String[] { "D:" });
         mSourceVec.add(quelle);

         mVolumeVec.removeAllElements();
         Volume datentraeger = new Volume();
         msg = Constants.RESOURCE.getString("Global.defaultVolumeName", "MP3-Verzeichnis");
         datentraeger.setName(msg);
         mVolumeVec.add(datentraeger);
      }
   }

   /**
    * Builds a path relative to the song's source directory. The path comes from the volume
    * structure or the old path, and the name comes from "artist_title" or the old name, keeping
    * the old extension in both cases. When the name is regenerated, a numeric suffix is added
    * until no other file with that name exists.
    */
   public static String newFilename(Song lied, ISongInfoSource infoQuelle, boolean dateinameAendern, boolean pfadAendern) {
      String alterDateiname = lied.getFilename();
      String[] alterDateinameSplits = IOToolkit.splitFilename(alterDateiname);
      String neuerPfad;
      String neuerDateiname;

      String separator = File.separator;

      // Wenn Pfad neu zu ermitteln ist, ihn aus der Ordnerstruktur des Datentraegers aufbauen
      if (pfadAendern) {
         // The new path starts at the separator and gets one folder per structure code, in the
         // order of the volume's structure array.
         neuerPfad = separator;
         int[] struktur = lied.getVolume().getStruktur();
         for (int i = 0; i < struktur.length; i++) {
            String s = "";
            // 1: Genre, 2: Interpret, 4: Album, 7: Stimmung
            if (struktur[i] == 1)
               s = stringToFilename(infoQuelle.getGenre()) + separator;
            else if (struktur[i] == 2)
               s = stringToFilename(infoQuelle.getArtist()) + separator;
            else if (struktur[i] == 4)
               s = stringToFilename(infoQuelle.getAlbum()) + separator;
            else if (struktur[i] == 7)
               s = stringToFilename(infoQuelle.getMude().getText()) + separator;
            // A length of 1 means the sanitized field was empty and only the separator was left,
            // so the unknown label is used instead. An unlisted code leaves s empty, so it adds no
            // folder.
            if (s.length() == 1)
               s = Constants.LABEL_UNBEKANNT + separator;
            neuerPfad += s;
         }
      }
      // ansonsten den alten Pfad beibehalten
      else
         neuerPfad = alterDateinameSplits[0] + separator;

      // Wenn der Dateiname nicht zu aendern ist, den alten beibehalten
      if (!dateinameAendern)
         neuerDateiname = alterDateinameSplits[1] + "." + alterDateinameSplits[2];
      // ansonsten neuen Dateinamen erstellen.
      else {
         // Artist and title are joined with "_" before sanitizing. stringToFilename also strips
         // dots, which is why the old extension is appended afterwards.
         String interpret = infoQuelle.getArtist();
         String titel = infoQuelle.getSongTitle();
         String neuerNameOhneEndung = stringToFilename(interpret + "_" + titel);
         String neueErgaenzung = "";
         boolean dateiGibtEsSchon;


         // The first try has no suffix, and later tries append " (1)", " (2)" and so on. For
         // example, "A_B.mp3" becomes "A_B (1).mp3" if the first name is already taken.
         int zaehler = 1;
         do {
            neuerDateiname = neuerNameOhneEndung + neueErgaenzung + "." + alterDateinameSplits[2];

            // Wenn der neue Name gleich dem alten Namen des Liedes ist,
            // gilt die Datei nicht als schon vorhanden
            if (alterDateiname.equalsIgnoreCase(neuerPfad + neuerDateiname))
               dateiGibtEsSchon = false;
            // ansonsten pruefen, ob sie existiert
            else
               dateiGibtEsSchon = new File(lied.getSourcePath() + neuerPfad + neuerDateiname).exists();

            // The counter is bumped after every check. The new suffix is only used if the loop
            // runs again.
            neueErgaenzung = " (" + zaehler++ + ")";
         } while (dateiGibtEsSchon);
      }
      // When pfadAendern is true, the result starts with a separator and is joined to
      // getSourcePath by the caller in the same way as in the existence check above.
      return neuerPfad + neuerDateiname;
   }

   /**
    * Deletes the characters listed in the switch and then trims the surrounding whitespace. For
    * example, "AC/DC: Live." gives "ACDC Live".
    */
   public static String stringToFilename(String s) {
      for (int i = 0; i < s.length(); i++) {
         switch (s.charAt(i)) {
         case '"':
         case '*':
         case '.':
         case '/':
         case ':':
         case '<':
         case '>':
         case '?':
         case '\\':
         case '|':
            s = s.substring(0, i) + s.substring(i + 1, s.length());
            // Stepping back keeps i on the character that moved into the removed position, so
            // consecutive forbidden characters are all deleted.
            i--;
            break;
          default: break;
         }
      }
      return s.trim();
   }

   /**
    * Erstellt, falls nicht vorhanden, das Verzeichnis fuer den
    * Dateinamen.
    */
   public static File createDirectoriesFor(String dateiname) {
      // The last '/' or '\' marks the end of the directory part. The name must contain at least
      // one of them for the substring to be valid.
      final int slashPos = Math.max(dateiname.lastIndexOf('/'), dateiname.lastIndexOf('\\'));
      String pfad = dateiname.substring(0, slashPos) + File.separator;
      File newDir = new File(pfad);
      newDir.mkdirs();
      return newDir;
   }
}
