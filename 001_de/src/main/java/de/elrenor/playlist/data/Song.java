package de.elrenor.playlist.data;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.mp3.MP3Info;
import de.elrenor.playlist.ui.dialog.InterpretFilenameDialog;
import de.elrenor.playlist.ui.dialog.UpdateDatabaseDialog;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

//==================================================================================================
// Definiton einer Klasse, die Informationen ueber ein Lied enthaelt.
//==================================================================================================
public class Song implements ISongInfoSource, ISongInfoTarget, Comparable  {

  /**
   * Shared resource bundle; every label and dialog text in this class is looked up through it,
   * with the German string as the fallback.
   */
  protected static final ResourceManager mRes = Constants.RESOURCE;

  /**
   * Return codes of ensureFileIsPresent; the caller uses them to play this song, skip to the next
   * one or stop playback.
   */
  public static final int RET_OK        = 0;
  public static final int RET_NEXT_SONG = 1;
  public static final int RET_CANCEL    = 2;

  /**
   * Field ids double as indexes into FIELD_UI_STRING_ARRAY, so the two lists must stay in the same
   * order and have the same length (16 entries, 0 to 15).
   */
  public static final int FIELD_ID_NUMBER         = 0;
  public static final int FIELD_ID_GENRE          = 1;
  public static final int FIELD_ID_ARTIST         = 2;
  public static final int FIELD_ID_TITLE          = 3;
  public static final int FIELD_ID_ALBUM          = 4;
  public static final int FIELD_ID_LENGTH         = 5;
  public static final int FIELD_ID_VALUATION      = 6;
  public static final int FIELD_ID_MUDE           = 7;
  public static final int FIELD_ID_COMMENT        = 8;
  public static final int FIELD_ID_TRACK_NUMBER   = 9;
  public static final int FIELD_ID_YEAR           = 10;
  public static final int FIELD_ID_HOW_OFTEN_HEARD  = 11;
  public static final int FIELD_ID_LAST_TIME_HEARD  = 12;
  public static final int FIELD_ID_FILENAME       = 13;
  public static final int FIELD_ID_MARKER         = 14;
  public static final int FIELD_ID_FILE_SIZE      = 15;

  /**
   * Labels are resolved once, when the class is loaded, so a later change of the resource locale
   * does not reach this array.
   */
  public static final String[] FIELD_UI_STRING_ARRAY =
    { mRes.getString("shared.number"           , "Nummer" ), // FIELD_ID_NUMBER         0
      mRes.getString("shared.genre"            , "Musikrichtung" ), // FIELD_ID_GENRE          1
      mRes.getString("shared.artist"           , "Interpret" ), // FIELD_ID_ARTIST         2
      mRes.getString("shared.title"            , "Titel" ), // FIELD_ID_TITLE          3
      mRes.getString("shared.album"            , "Album" ), // FIELD_ID_ALBUM          4
      mRes.getString("shared.length"           , "Länge" ), // FIELD_ID_LENGTH         5
      mRes.getString("shared.valuation"        , "Bewertung" ), // FIELD_ID_VALUATION      6
      mRes.getString("shared.mude"             , "Stimmung" ), // FIELD_ID_MUDE           7
      mRes.getString("shared.comment"          , "Kommentar" ), // FIELD_ID_COMMENT        8
      mRes.getString("shared.trackNumber"      , "Tracknummer" ), // FIELD_ID_TRACK_NUMBER   9
      mRes.getString("shared.year"             , "Jahr" ), // FIELD_ID_YEAR          10
      mRes.getString("shared.howOftenHeard"    , "Wie oft gehört" ), // FIELD_ID_HOW_OFTEN_HEARD 11
      mRes.getString("shared.lastTimeHeard"    , "Letztes mal gehört" ), // FIELD_ID_LAST_TIME_HEARD 12
      mRes.getString("shared.filename"         , "Dateiname" ), // FIELD_ID_FILENAME       13
      mRes.getString("shared.marker"           , "Marker" ), // FIELD_ID_MARKER         14
      mRes.getString("shared.fileSize"         , "Dateigröße" ) // FIELD_ID_FILE_SIZE      15
    };

  private String    mFilename;
  private String    mTitle;
  private String    mArtist;
  private String    mAlbum;
  private String    mYear;
  private String    mGenre;
  /**
   * Only mComment has an initializer, and the constructor does not set it; every other string
   * field is set to "" in the constructor.
   */
  private String    mComment = "";
  private long      mFileSize;

  private Date      mLastTimeHeard;

  private int       mLengthInSecs;
  private int       mHowOftenHeard;
  private int       mTrackNumber;

  private Valuation mValuation;
  private Mude      mMude;

  private Volume  mVolume;

  private Marker mMarker;

  // Caching
  private String mDbFilename;
  private String mFileSizeAsString;
  private String mLengthInSecsAsString;
  private String mTrackNumberAsString;
  private Integer mHowOftenHeardAsInteger;

  //------------------------------------------------------------------------------------------------
  // Konstruktor
  //------------------------------------------------------------------------------------------------
  public Song() {
    mGenre = "";
    mYear = "";
    mAlbum = "";
    mArtist = "";
    mTitle = "";
    mFilename = "";
    // -1 stands for "size unknown" and is shown as "?" by getFileSizeAsString.
    mFileSize = -1L;

    mLastTimeHeard = null;

    // -1 stands for "length unknown"; setLengthInSecs folds zero and negative values into -1 as
    // well.
    mLengthInSecs  = -1;
    mHowOftenHeard = 0;

    mValuation = Valuation.UNKNOWN;
    mMude      = Mude.UNKNOWN;

    // A new song starts on the default volume, so mVolume is set before getSourcePath or
    // getDatabaseFilename can be called.
    mVolume = Global.getDefaultVolume();
  }

  //------------------------------------------------------------------------------------------------
  // Konvertiere zwischen uiString und Id
  //------------------------------------------------------------------------------------------------
  public static String[] idArrToUiStringArr(int[] pIdArr) {
    String[] uiStringArr = new String[pIdArr.length];

    for(int i = 0; i < uiStringArr.length; i++) {
      uiStringArr[i] = idToUiString(pIdArr[i]);
    }

    return uiStringArr;
  }

  /**
   * Throws IllegalArgumentException for any id outside 0..15 instead of returning null.
   */
  public static String idToUiString(int pId) {
    if (pId >= 0 && pId < FIELD_UI_STRING_ARRAY.length ) {
      return FIELD_UI_STRING_ARRAY[pId];
    }
    else {
      throw new IllegalArgumentException("unknown id!");
    }
  }

  public static int[] uiStringArrToIdArr(String[] pStringArr) {
    int[] idArr = new int[pStringArr.length];

    for(int i = 0; i < idArr.length; i++) {
      idArr[i] = uiStringToId(pStringArr[i]);
    }

    return idArr;
  }

  /**
   * The identity loop is a shortcut for strings taken from FIELD_UI_STRING_ARRAY itself; the
   * equals loop also matches equal copies. A null argument gets past the first loop and then
   * throws NullPointerException in the second.
   */
  public static int uiStringToId(String pUiString) {
    // zuerst ein ==-Vergleich (schneller)
    for(int i = 0; i < FIELD_UI_STRING_ARRAY.length; i++) {
      if (pUiString == FIELD_UI_STRING_ARRAY[i]) {
        return i;
      }
    }
    // jetzt ein equals-Vergleich
    for(int i = 0; i < FIELD_UI_STRING_ARRAY.length; i++) {
      if (pUiString.equals(FIELD_UI_STRING_ARRAY[i])) {
        return i;
      }
    }
    throw new IllegalArgumentException("unknown uiString: " + pUiString);
  }

  //------------------------------------------------------------------------------------------------
  // return the name of the file - without the full path and without the source prefix
  //------------------------------------------------------------------------------------------------
  public String getFilename() {
    return mFilename;
  }

  //------------------------------------------------------------------------------------------------
  // set the name of the file
  //------------------------------------------------------------------------------------------------
  public void setFilename(String filename) {
    // Hinweis: Attribute die von Listen beeinflusst werden, muessen in diesem Rhytmus gesetzt werden
    Database datenbank = Global.getDatabase();

    // The database may index songs by file name, so the song is taken out before the name changes
    // and put back afterwards. Setting the name in between keeps the index consistent.
    datenbank.remove(this);

    mFilename = filename;
    // The database display name contains the file name, so its cache has to be cleared here.
    mDbFilename = null;

    datenbank.add(this);
  }

  //------------------------------------------------------------------------------------------------
  // return the size of the file
  //------------------------------------------------------------------------------------------------
  public long getFileSize() {
    return mFileSize;
  }

  /**
   * A length of 0 covers both a missing file and an empty one, so it leaves the stored size
   * unchanged rather than overwriting it.
   */
  public void updateFileSize() {
    File file = new File(getFullFilename());
    final long size = file.length();

    if (size > 0) {
      setFileSize(size);
    }
  }

  public void setFileSize(long pFileSize) {
    // Zero and negative sizes are stored as -1, the "unknown" marker.
    mFileSize = pFileSize > 0 ? pFileSize : -1;
    mFileSizeAsString = null;
  }

  public String getFileSizeAsString() {
    if (mFileSizeAsString == null) {
      if (mFileSize == -1) {
        mFileSizeAsString = "?";
      }
      else {
        mFileSizeAsString = UiToolkit.fileSizeToString(mFileSize);
      }
    }

    return mFileSizeAsString;
  }

  //------------------------------------------------------------------------------------------------
  // Suche nach der Quelle, hinter der dieses Lied gespeichert ist.
  // return: gefundene Quelle
  // return: leerer String, wenn kein Quelle gefunden
  //------------------------------------------------------------------------------------------------
  public String getSourcePath() {
    // Directories are tried in the order the source lists them; the first one that contains
    // mFilename wins. If none does, "" is returned.
    String vollerDateiname = "";

    String[] quelleVerzeichnisse = mVolume.getSource().getVerzeichnisse();

    for (int i = 0; i < quelleVerzeichnisse.length; i++) {
      vollerDateiname = quelleVerzeichnisse[i] + mFilename;

      if (IOToolkit.fileExists(vollerDateiname)) {
        return quelleVerzeichnisse[i];
      }
    }

    return "";
  }

  //------------------------------------------------------------------------------------------------
  // return the name of the file - including the full path
  //------------------------------------------------------------------------------------------------
  public String getFullFilename() {
    // If no source directory contains the file, this returns the bare relative mFilename.
    return getSourcePath() + mFilename;
  }

  /**
   * Example: volume "CD1" and file "/Rock/a.mp3" give "[CD1] /Rock/a.mp3". The cache is cleared by
   * setFilename, setVolume and volumeWasRenamed.
   */
  public String getDatabaseFilename() {
    if (mDbFilename == null) {
      mDbFilename = "[" + mVolume.getName() + "] " + mFilename;
    }
    return mDbFilename;
  }

  //------------------------------------------------------------------------------------------------
  // return the length of the song in seconds
  //------------------------------------------------------------------------------------------------
  public int getLengthInSecs() {
    return mLengthInSecs;
  }

  //------------------------------------------------------------------------------------------------
  // set the length of the song in seconds
  // deletes cached values like getLengthInSecsAsString
  //------------------------------------------------------------------------------------------------
  public void setLengthInSecs(int pLengthInSecs) {
    mLengthInSecs = (pLengthInSecs > 0) ? pLengthInSecs : -1;

    // delete cached values
    mLengthInSecsAsString = null;
  }

  //------------------------------------------------------------------------------------------------
  // liefert den Wiedergabezeit des Liedes als String
  //------------------------------------------------------------------------------------------------
  public String getLengthInSecsAsString() {
    if (mLengthInSecsAsString == null) {
      if (mLengthInSecs <= 0) {
        mLengthInSecsAsString = "?";
      }
      else {
        mLengthInSecsAsString = Global.getAsZeitString(mLengthInSecs);
      }
    }

    return mLengthInSecsAsString;
  }

  //------------------------------------------------------------------------------------------------
  // liefert die Information, wie oft das Lied gespielt wurde
  //------------------------------------------------------------------------------------------------
  public int getHowOftenHeard() {
    return mHowOftenHeard;
  }

  public void setHowOftenHeard(int pHowOftenHeard) {
    this.mHowOftenHeard = pHowOftenHeard;
    mHowOftenHeardAsInteger = null;
  }

  /**
   * Cached wrapper so that repeated table or sort calls get the same Integer instance;
   * setHowOftenHeard clears it.
   */
  public Integer getHowOftenHeardAsInteger() {
    if (mHowOftenHeardAsInteger == null) {
      mHowOftenHeardAsInteger = new Integer(mHowOftenHeard);
    }
    return mHowOftenHeardAsInteger;
  }

  public Date getLastTimeHeard() {
    return mLastTimeHeard;
  }

  public void setLastTimeHeard() {
    mLastTimeHeard = new Date();
  }

  //------------------------------------------------------------------------------------------------
  // liefert die Tracknummer als String (leer, wenn keine Tracknummer gesetzt ist)
  //------------------------------------------------------------------------------------------------
  public String getTrackNumberAsString() {
    if (mTrackNumberAsString == null) {
      // Track number 0 means "not set" and is shown as an empty string.
      mTrackNumberAsString = (mTrackNumber == 0) ? "" : "" + mTrackNumber;
    }

    return mTrackNumberAsString;
  }

  //------------------------------------------------------------------------------------------------
  // Hole das Datentraeger, auf dem dieses Song registriert ist.
  // return: Datentraeger des Songs
  //------------------------------------------------------------------------------------------------
  public Volume getVolume() {
    return mVolume;
  }

  //------------------------------------------------------------------------------------------------
  // Setze das Datentraeger, auf dem dieses Song nun registriert ist.
  //------------------------------------------------------------------------------------------------
  public void setVolume(Volume pVolume) {
    // A null volume is ignored. For any other volume the song is removed from the database and
    // added back, so an index that depends on the volume stays correct.
    if (pVolume != null) {
      Global.getDatabase().remove(this);

      mVolume = pVolume;
      // The database display name contains the volume name, so its cache has to be cleared here.
      mDbFilename = null;

      // Hinweis: Attribute die von Listen beeinflusst werden, muessen in diesem Rhytmus gesetzt werden
      Global.getDatabase().add(this);
    }
  }

  //------------------------------------------------------------------------------------------------
  // Untersuche, ob diese Datei da ist.
  // Wenn sie nicht gefunden wird, versuche ob sie evtl. verschoben wurde.
  // Wenn der Datentraeger nicht gefunden wird, bitte den User, diesen einzulegen.
  // return: RET_OK, wenn die Datei da ist.
  // return: RET_NEXT_SONG, wenn das aktuelle Lied nicht abgespielt werden kann und zum 
  //         naechsten gesprungen werden soll.
  // return: RET_CANCEL, wenn das Abspielen abgebrochen werden soll.
  //------------------------------------------------------------------------------------------------
  public int ensureFileIsPresent() {
    // Loops until the file exists. The user can leave it by skipping, cancelling, or choosing to
    // update the volume.
    String vollerDateinem;

    // Der volle Dateiname wird bei jedem Versuch neu ermittelt, da der Datentraeger
    // inzwischen in einem anderen Laufwerk liegen kann.
    while (new File(vollerDateinem = this.getFullFilename()).exists() == false) {


      //----------------------------------------------------------------------------------------------
      // Falls Wechseldatentraeger: Erzeuge Fehlermeldung und lass den User den Datentraeger
      // wechseln oder das aktuelle Lied ueberspringen.
      //----------------------------------------------------------------------------------------------
      if (getVolume().getSource().istWechseldatentraeger()) {
        String[] verzeichnisse = getVolume().getSource().getVerzeichnisse();

        String liste = "";

        // Lists every directory except the last two; those two go into the message separately, as
        // the "{4}" and "{5}" parts of the "X or Y" wording.
        for (int i = 0; i < (verzeichnisse.length - 2); i++) {
          Object[] args = {verzeichnisse[i]};
          liste += mRes.getString("shared.listUnit", "\"{0}\",", args) + " ";
        }

        String pfadVorletztesLaufwerk = "";
        if (verzeichnisse.length > 1) {
          pfadVorletztesLaufwerk = verzeichnisse[verzeichnisse.length - 2];
        }

        String pfadLetztesLaufwerk = "";
        if (verzeichnisse.length > 0) {
          pfadLetztesLaufwerk = verzeichnisse[verzeichnisse.length - 1];
        }

        // The count is passed as a Double for the {2,choice} pattern: 1 selects the single-drive
        // text, 2 the list form.
        Object[] args = {vollerDateinem, getVolume(), new Double(verzeichnisse.length), liste,
                         pfadVorletztesLaufwerk, pfadLetztesLaufwerk};

        String nachricht = mRes.getString("data.Song.pleaseInsertRightVolume",
                                              "Die Datei \"{0}\" ist nicht zu finden!\n"
                                            + "\n"
                                            + "Bitte legen Sie den Datenträger \"{1}\" " +
                                              "in {2,choice,1#das Laufwerk \"{5}\"|2#eines der Laufwerke {3}\"{4}\" oder \"{5}\"}!",
                                              args);
        nachricht = UiToolkit.breakLines(nachricht);

        Object[] options = {mRes.getString("shared.ok", "OK"),
                            mRes.getString("data.Song.nextSong", "Nächstes Lied"),
                            mRes.getString("shared.cancel", "Abbrechen")};

        final String titel = mRes.getString("shared.error", "Fehler");

        final int button = JOptionPane.showOptionDialog(Global.getMainFrame(),
                                                        nachricht,
                                                        titel,
                                                        JOptionPane.DEFAULT_OPTION,
                                                        JOptionPane.ERROR_MESSAGE,
                                                        null,
                                                        options,
                                                        options[0]);

        switch(button) {
          // "OK" repeats the existence check with a newly resolved full path, since the disc may
          // now be in another drive.
          case 0: continue; // "OK" - versuche die Datei noch einmal zu finden!
          case 1: return RET_NEXT_SONG; // "Naechstes Lied"
          // Closing the dialog gives -1 and is handled like "Cancel".
          default: return RET_CANCEL; // "Abbrechen"
        }

      }

      //----------------------------------------------------------------------------------------------
      // Es ist ein Fehler aufgetreten, da der Datentraeger, der doch eigentlich vorhanden sein muss,
      // nicht vorhanden ist.
      // Lass den Datentraeger updaten.
      //----------------------------------------------------------------------------------------------
      Object[] args = {vollerDateinem, getVolume()};

      String nachricht = mRes.getString("data.Song.validateVolume",
                                            "Die Datei\n"
                                          + "\"{0}\"\n"
                                          + "ist nicht zu finden!\n"
                                          + "Warscheinlich wurde sie verschoben oder gelöscht.\n"
                                          + "\n"
                                          + "Soll der Datenträger \"{1}\" jetzt aktualisiert werden?",
                                          args);

      nachricht = UiToolkit.breakLines(nachricht);

      Object[] options = {mRes.getString("data.Song.validateAndNextSong", "Aktualisieren und nächstes Lied"),
                          mRes.getString("data.Song.nextSong", "Nächstes Lied"),
                          mRes.getString("shared.cancel", "Abbrechen")};

      final String titel = mRes.getString("shared.error", "Fehler");

      final int button = JOptionPane.showOptionDialog(Global.getMainFrame(),
                                                      nachricht,
                                                      titel,
                                                      JOptionPane.DEFAULT_OPTION,
                                                      JOptionPane.ERROR_MESSAGE,
                                                      null,
                                                      options,
                                                      options[0]);

      switch (button) {
        case 0: // "Aktualisieren und naechstes Lied"
          // Den Datentraeger erneut validieren lassen.
          UpdateDatabaseDialog dlg = new UpdateDatabaseDialog(Global.getMainFrame(),
                                                              getVolume());
          // Even after the volume update the method returns RET_NEXT_SONG; it does not check the
          // file again.
          dlg.centerAndShow();

          // Lade und spiele das naechste Lied
          return RET_NEXT_SONG;

        case 1: // "Naechstes Lied"

          // Lade und spiele das naechste Lied
          return RET_NEXT_SONG;

        default: // "Abbrechen"

          // Breche das Abspielen ab
          return RET_CANCEL;
      }
    }

    return RET_OK;
  }

  //------------------------------------------------------------------------------------------------
  // Diese Methode wird von einem Datentraeger aufgeruft, wenn er umbenannt wurde.
  // Da sich der in der Datenbank dargestellte Dateiname aendert, muss dieser neu
  // erzeugt werden.
  //------------------------------------------------------------------------------------------------
  public void volumeWasRenamed() {
    mDbFilename = null;
  }

  //------------------------------------------------------------------------------------------------
  // Lade die ID3-Infos und setze diese
  //------------------------------------------------------------------------------------------------
  public void loadId3() {
    // Setze Genre aus Dateinamen
    String hilfsstring = "";

    // Serach for genre in 'FILENAME'
    for(int i = 1; i < mFilename.length(); i++) {
      char zeichen = mFilename.charAt(i);

      if (zeichen == '/' || zeichen == '\\') {
        break;
      }

      hilfsstring += zeichen;
    } // for

    mGenre = hilfsstring;

    // Verify if the extension is 'mp3'.
    hilfsstring = "";

    // Collects the characters after the last '.'. If the name has no dot, the whole name is
    // collected.
    for(int i = mFilename.length() - 1; i >= 0; i--) {
      char zeichen = mFilename.charAt(i);

      if (zeichen == '.') {
        break;
      }

      hilfsstring = zeichen + hilfsstring;
    }

    // Bei Nicht-mp3-Dateien wird der Dateiname als Titel verwendet.
    hilfsstring = hilfsstring.toLowerCase();

    if(!hilfsstring.equals("mp3")) {
      mTitle = mFilename;
      return;
    }

    // Interpretiere Dateiname und Pfad als Song-Info
    String grundZurDateinamenInterpretation = null;

    MP3Info mp3Info;

    // If reading the MP3 fails, an error dialog is shown and the song keeps its earlier values;
    // the title check below still runs.
    try {
      mp3Info = new MP3Info(getFullFilename());

      String grund = null;

      if (mp3Info.isTagged() == false) {
        grundZurDateinamenInterpretation = "Dieses Song hat keinen ID3-Tag, " +
            "d.h. keine Informationen über Titel etc.";
      }

      // Übernehme die ID3-Anteile, wenn es ein mp3-file ist.
      mLengthInSecs = mp3Info.getLengthInSeconds();

      // A length of 0 from the tag is stored as -1, "unknown".
      if (mLengthInSecs == 0) {
        mLengthInSecs = -1;
      }

      Global.copySongInfo(mp3Info, this);
    }
    catch(Exception e) {
      UiToolkit.showErrorDialog(Global.getMainFrame(),
                               "Fehler beim lesen von\n'" + getFilename() + "'",
                               e);
    }

    // An empty title, whether from the tag or left over, also opens the filename interpretation
    // dialog. The song is passed as both source and target.
    if(getSongTitle().length() == 0) {
      grundZurDateinamenInterpretation = "Für dieses Song gibt es keinen Titel.";
    }

    // Falls noetig, interpretiere den Dateinamen
    if (grundZurDateinamenInterpretation != null) {
      InterpretFilenameDialog dlg;
      dlg = new InterpretFilenameDialog(Global.getMainFrame(),
                                        grundZurDateinamenInterpretation,
                                        getFullFilename(),
                                        this,
                                        this);
      dlg.centerAndShow();
    }
  }

  //------------------------------------------------------------------------------------------------
  // Diese Methode speichert ein Lied in einem OutputStream.
  //------------------------------------------------------------------------------------------------
  public void save(final ObjectOutputStream pStream) throws IOException {
    pStream.writeObject(mFilename);
    pStream.writeObject(mTitle);
    pStream.writeObject(mArtist);
    pStream.writeObject(mAlbum);
    pStream.writeObject(mYear);
    pStream.writeObject(mGenre);
    pStream.writeObject(mComment);
    pStream.writeInt(mLengthInSecs);
    pStream.writeInt(mHowOftenHeard);
    pStream.writeObject(mLastTimeHeard);
    pStream.writeInt(mValuation.getPriority());
    pStream.writeInt(mMude.getPriority());
    pStream.writeObject(mVolume.getName());
    pStream.writeInt(mTrackNumber);
    pStream.writeLong(mFileSize);
  }

  //------------------------------------------------------------------------------------------------
  // Diese Methode laedt ein Lied aus einem InputStream.
  // Das Lied muss nach dem Einladen noch in die Datenbank eingefuegt werden.
  //------------------------------------------------------------------------------------------------
  public boolean load(final ObjectInputStream pStream, final int pFileVersion) throws Exception {
    mFilename      = (String)pStream.readObject();
    mTitle         = (String)pStream.readObject();
    mArtist        = (String)pStream.readObject();
    mAlbum         = (String)pStream.readObject();
    mYear          = (String)pStream.readObject();
    mGenre         = (String)pStream.readObject();
    mComment       = (String)pStream.readObject();
    mLengthInSecs  = pStream.readInt();
    mHowOftenHeard = pStream.readInt();

    // mLastTimeHeard
    if (pFileVersion <= Constants.VERSION_2_4) {
      String asString = (String)pStream.readObject();
      if (asString == null || asString.length() != 10) {
        mLastTimeHeard = null;
      }
      else {
        final Calendar cal = Calendar.getInstance();
        final int date = Integer.parseInt(asString.substring( 0,  2));
        final int month = Integer.parseInt(asString.substring( 3,  5));
        final int year = Integer.parseInt(asString.substring( 6, 10));
        cal.set(year, month - 1, date, 0, 0, 0);
        mLastTimeHeard = cal.getTime();
      }
    }
    else {
      mLastTimeHeard = (Date)pStream.readObject();
    }

    // mValuation and mMude
    mValuation = Valuation.getValuationForPriority(pStream.readInt());
    mMude = Mude.getMudeForPriority(pStream.readInt());

    // Older files packed both ratings into a single-character comment: the low 4 bits hold
    // valuation+1 and the rest holds mude+1. Example: char 0x23 gives valuation priority 2 and
    // mude priority 1. After unpacking, the comment is cleared.
    if (pFileVersion <= Constants.VERSION_2_4
        && mValuation == Valuation.UNKNOWN
        && mMude == Mude.UNKNOWN
        && mComment != null
        && mComment.length() == 1) {
      final char info = mComment.charAt(0);
      final int valuationPrio = (info % 16) - 1;
      final int mudePrio = (info / 16) - 1;
      mValuation = Valuation.getValuationForPriority(valuationPrio);
      mMude = Mude.getMudeForPriority(mudePrio);
      mComment = "";
    }

    final String datentraegerName = (String)pStream.readObject();
    final Vector datentraegerVector = Global.getVolumeVector();

    boolean datentraegerGefunden = false;

    // Volumes are matched by name. If several volumes share the name, the last match wins.
    for (int i = 0; i < datentraegerVector.size(); i++) {
      final Volume aktVolume = (Volume)datentraegerVector.elementAt(i);

      if (datentraegerName.equals(aktVolume.getName())) {
        mVolume  = aktVolume;
        datentraegerGefunden = true;
      }
    }

    //----------------------------------------------------------------------------------------------
    // falls kein Datentraeger gefunden: frage den User, ob das Lied geloescht
    // oder das Laden abgebrochen werden soll.
    //----------------------------------------------------------------------------------------------
    if (datentraegerGefunden == false) {
      Object[] options = {"Song löschen", "Laden abbrechen"};

      final String frage = "Das Lied '" + mTitle + "' von '" + mArtist + "'\n" +
                           "liegt auf dem Datenträger '" + datentraegerName + "',\n" + 
                           "aber dieser existiert nicht!\n\n" +
                           "Soll das Lied aus der Datenbank gelöscht\n" +
                           "oder das Laden der Liederliste abgebrochen werden?";

      final int wahl = JOptionPane.showOptionDialog(Global.getMainFrame(),
                                                    frage,
                                                    "Frage",
                                                    JOptionPane.DEFAULT_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE,
                                                    null,
                                                    options,
                                                    options[0]);

      //--------------------------------------------------------------------------------------------
      // Wenn das Lied geloescht werden soll, dann ueberspringe das Laden
      // und gib false ("nicht geladen") zurueck.
      //--------------------------------------------------------------------------------------------
      if (wahl == 0) {
        return false; // Lied loeschen
      }
      else {
        throw new IOException("Ladevorgang wurde abgebrochen");
      }
    }

    // The track number field is read only for format version 2 and later.
    if (pFileVersion >= 2) {
      setTrackNumber(pStream.readInt());
    }

    // Files up to version 2.5 do not store the size, so it is read from the disk. A missing file
    // leaves it at -1.
    if (pFileVersion <= Constants.VERSION_2_5) {
      // ermittle die Dateigroesse aus der Datei selbst
      updateFileSize();
    }
    else {
      // read filesize from stream
      mFileSize = pStream.readLong();
    }

    return true;
  }

  //------------------------------------------------------------------------------------------------
  // Verlgleiche zwei Lieder miteinander.
  // Achtung!!!
  // Es werden nicht alle Eigenschaften des Liedes verglichen, 
  // sondern nur solche, die aus der Datei gelesen werden koennen.
  //------------------------------------------------------------------------------------------------
  public boolean equals(final Song lied) {
    if (this == lied) return true;
    if (lied == null) return false;

    if (mFilename.equals(lied.mFilename) == false) {
      return false;
    }

    if (mTitle.equals(lied.mTitle) == false) {
      return false;
    }

    if (mArtist.equals(lied.mArtist) == false) {
      return false;
    }

    if (mAlbum.equals(lied.mAlbum) == false) {
      return false;
    }

    if (mYear.equals(lied.mYear) == false) {
      return false;
    }

    if (mGenre.equals(lied.mGenre) == false) {
      return false;
    }

    if (mComment.equals(lied.mComment) == false) {
      return false;
    }

    if (mLengthInSecs != lied.mLengthInSecs) {
      return false;
    }

    if (mFileSize != lied.mFileSize) {
      return false;
    }

    // mHowOftenHeard wird ignoriert
    // mValuation wird ignoriert
    // mMude wird ignoriert
    // mMarker wird ignoriert
    // mVolume wird ignoriert

    return true;
  }

  //------------------------------------------------------------------------------------------------
  // Setze den Marker, der auf diesem Lied liegt.
  // null, wenn kein Marker auf diesem Song liegt.
  //------------------------------------------------------------------------------------------------
  public void setMarker(Marker pMarker) {
    mMarker = pMarker;
  }

  //------------------------------------------------------------------------------------------------
  // return: Marker der auf diesem Lied liegt
  // return: null, wenn kein Marker auf diesem Song liegt.
  //------------------------------------------------------------------------------------------------
  public Marker getMarker() {
    return mMarker;
  }

  public String getSongTitle() {
    return mTitle;
  }

  public void setSongTitle(String pTitle) {
    mTitle = (pTitle == null) ? "" : pTitle;
  }

  public String getArtist() {
    return mArtist;
  }

  public void setArtist(String pArtist) {
    mArtist = (pArtist == null) ? "" : pArtist;
  }

  public String getAlbum() {
    return mAlbum;
  }

  public void setAlbum(String pAlbum) {
    mAlbum = (pAlbum == null) ? "" : pAlbum;
  }

  public String getYear() {
    return mYear;
  }

  public void setYear(String pYear) {
    mYear = (pYear == null) ? "" : pYear;
  }

  public String getGenre() {
    return mGenre;
  }

  public void setGenre(String pGenre) {
    mGenre = (pGenre == null) ? "" : pGenre;
  }

  public String getComment() {
    return mComment;
  }

  public void setComment(String pComment) {
    mComment = (pComment == null) ? "" : pComment;
  }

  public Valuation getValuation() {
    return mValuation;
  }

  public void setValuation(Valuation pValuation) {
    mValuation = (pValuation == null) ? Valuation.UNKNOWN : pValuation;
  }

  public Mude getMude() {
    return mMude;
  }

  public void setMude(Mude pMude) {
    mMude = (pMude == null) ? Mude.UNKNOWN : pMude;
  }

  public int getTrackNumber() {
    return mTrackNumber;
  }

  /**
   * Negative track numbers are stored as 0, "not set".
   */
  public void setTrackNumber(int pTrackNumber) {
    if (pTrackNumber < 0) {
      pTrackNumber = 0;
    }

    this.mTrackNumber = pTrackNumber;

    mTrackNumberAsString = null;
  }

  /**
   * Orders songs by file name only. A non-Song argument compares as equal instead of throwing.
   */
  public int compareTo(Object pObject) {
    if (pObject instanceof Song) {
      return getFilename().compareTo(((Song)pObject).getFilename());
    }
    
    return 0;
  }
  
} // class Song
