/*
 * Keeps the application's settings as typed property objects that all read and write one shared
 * java.util.Properties table, which is filled from the INI file named by
 * Constants.PLAYLIST_INI_DATEINAME. mProp is declared before every property field, so it is
 * already non-null when field initializers hand it to each wrapper along with a key and a default.
 * The single instance is created lazily by getInstance; its constructor first loads the file and
 * then migrates entries written by older versions, based on the stored version number.
 * saveProperties stamps the current version into the table and writes the whole table back.
 * getAutoFormatPreferences exposes the two auto-format booleans through IFormatEinstellungen.
 */
package de.elrenor.playlist;

import de.elrenor.playlist.data.Song;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.prop.AbstractPropertyField;
import de.elrenor.tools.prop.BooleanProperty;
import de.elrenor.tools.prop.BooleanPropertyField;
import de.elrenor.tools.prop.ColorPropertyField;
import de.elrenor.tools.prop.IntArrayProperty;
import de.elrenor.tools.prop.IntArrayPropertyField;
import de.elrenor.tools.prop.IntProperty;
import de.elrenor.tools.prop.StringArrayProperty;
import de.elrenor.tools.prop.StringArrayPropertyField;
import de.elrenor.tools.prop.StringProperty;
import de.elrenor.tools.prop.StringPropertyField;
import de.elrenor.tools.ui.IFormatEinstellungen;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.Converter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Singleton, um auf die Eigenschaften der Anwendungsfenster zuzugreifen.
 */
public class PlaylistProperties {
  /** Eigenes Singelton als Verweis */
  private static PlaylistProperties mSingleton = null;
  
  /** interne Liste mit allen Eigenschaften */
  private Properties mProp = new Properties();
  
  /** Einstellungen fuer die automatische Formatierung */ 
  private IFormatEinstellungen mAutoFormatPreferences;

  // ----------------------------------------------------------------------------
  // globale Einstellungen
  
  public final IntProperty propPlaylistVersion = new IntProperty(
                                              mProp, "PlaylistVersion", Constants.VERSION_CURRENT);
  
  public final BooleanProperty propLogErrors = new BooleanProperty(
    mProp, "LogErrors", true);

  // ----------------------------------------------------------------------------
  // fachliche Einstellungen
  
  public final StringProperty propPlayerProgram = new StringProperty(
    mProp, "Abspielprogramm", null);
  
  public final StringProperty propRecorderProgram = new StringProperty(
    mProp, "Aufnahmeprogramm", null);

  // ----------------------------------------------------------------------------
  // Tree
  
  public final IntArrayProperty propChoiceTreeOrder = new IntArrayProperty(
    mProp, "ChoiceTreeOrder", new int[] {1, 7});

  /**
   * addColumn changes this order during migration only when getIntArray returns a stored array;
   * with this null default and no saved order, it is left alone.
   */
  public final IntArrayProperty propPlayTableColumnOrder = new IntArrayProperty(
    mProp, "HauptkomponentePlayTableColumnOrder", null);

  public final IntArrayProperty propChoiceTableColumnOrder = new IntArrayProperty(
    mProp, "HauptkomponenteChoiceTableColumnOrder", null);

  // ----------------------------------------------------------------------------
  // Lieder-Info-Dialog
  
  public final StringProperty propLastSongListPath = new StringProperty(
    mProp, "Listenpfad", null);

  /**
   * For files from version 2.4 or older, updateProperties copies the value of the old key
   * LiedInfoDlg_LastLoadedImagePath into this entry.
   */
  public final StringProperty propSongInfoDlgLastCoverPath = new StringProperty(
    mProp, "LiedInfoDlg_LastCoverPath", null);

  /**
   * Bei <code>true</code> wird das Ziel (HD/CD) des
   * Liedes und eine grosse Warnung angezeigt.
   */
  public final BooleanProperty propSongInfoDlgShowSaveTargetInfo = new BooleanProperty(
    mProp, "LiedInfoDlg_ShowSaveTargetInfo", false);
  
  public final BooleanProperty propSongInfoDlgChangeFilename = new BooleanProperty(
    mProp, "LiedInfoDlg_DateinameAendern", true);

  public final BooleanProperty propSongInfoDlgChangePath = new BooleanProperty(
    mProp, "LiedInfoDlg_PfadAendern", true);

  public final BooleanProperty propSaveId3v1Tag = new BooleanProperty(
    mProp, "LiedInfoDlg_ID3v1Speichern", true);

  public final BooleanProperty propSaveId3v2Tag = new BooleanProperty(
    mProp, "LiedInfoDlg_ID3v2Speichern", true);

  public final BooleanProperty propSaveId3v2TagInUnicode = new BooleanProperty(
    mProp, "LiedInfoDlg_SaveId3v2InUnicode", false);

  // ----------------------------------------------------------------------------
  // Such-Dialog
  
  public final StringArrayProperty propSearchDlgHistory = new StringArrayProperty(
    mProp, "LiedSuchenDlg_History");
  
  public final BooleanProperty propSearchDlgSearchForTitle = new BooleanProperty(
    mProp, "LiedSuchenDlg_SearchForTitle", true);
  
  public final BooleanProperty propSearchDlgSearchForInterpret = new BooleanProperty(
    mProp, "LiedSuchenDlg_SearchForInterpret", true);
  
  public final BooleanProperty propSearchDlgSearchForAlbum = new BooleanProperty(
    mProp, "LiedSuchenDlg_SearchForAlbum", true);
  
  public final BooleanProperty propSearchDlgSearchForYear = new BooleanProperty(
    mProp, "LiedSuchenDlg_SearchForYear", true);
  
  public final BooleanProperty propSearchDlgSearchForGenre = new BooleanProperty(
    mProp, "LiedSuchenDlg_SearchForGenre", true);
  
  public final BooleanProperty propSearchDlgSearchForComment = new BooleanProperty(
    mProp, "LiedSuchenDlg_SearchForComment", true);

  // ----------------------------------------------------------------------------
  // Aufgeraeumt-Dialog
  
  public final BooleanProperty propAutoFormatFirstLetterUppercase = new BooleanProperty(
    mProp, "Autoformat_AnfangsbuchstabenGross", true);

  public final BooleanProperty propAutoFormatOtherLettersLowercase = new BooleanProperty(
    mProp, "Autoformat_RestKlein", false);

  // ----------------------------------------------------------------------------
  // Dateiname interpretieren-Dialog
  
  public final StringProperty propInterpretDlgSeparator = new StringProperty(
    mProp, "DateinameInterpretierDlg_Trennzeichen", "_");

  public final BooleanProperty propInterpretDlgConvertUnderscore = new BooleanProperty(
    mProp, "DateinameInterpretierDlg_UnterstricheUmwandeln", true);

  // ----------------------------------------------------------------------------
  // Abspielmanager
  
  public final BooleanProperty propProtectPlayingSong = new BooleanProperty(
    mProp, "AbspielendesLiedSchuetzen", true);

  public final BooleanProperty propPlayManagerPlayOnStart = new BooleanProperty(
    mProp, "Abspielmanager_BeimStartAbspielen", false);
  
  /**
   * For files from version 2.5 or older, updateProperties moves the value of
   * Abspielmanager_AfterLiedWasPlayed to this key.
   */
  public final StringProperty propPlayManagerAfterSongWasPlayed = new StringProperty(
    mProp, "PlayManager.afterSongWasPlayed", "removeSongFromList");
  
  // ----------------------------------------------------------------------------
  // UpdateVolumeDialog

  public final BooleanProperty propUpdateVolumeDlgGenreFromFileSystem = new BooleanProperty(
    mProp, "UpdateVolume_GenreFromFileSystem", true);

  public final BooleanProperty propUpdateVolumeDlgShowSummary = new BooleanProperty(
    mProp, "UpdateVolume_ShowSummary", true);

  public final BooleanProperty propUpdateVolumeDlgCompareTagsWithDatabase = new BooleanProperty(
    mProp, "UpdateVolume_CompareTagsWithDatabase", false);
  
  // ----------------------------------------------------------------------------
  // Hauptfenster
  
  /* size and position */
  public final BooleanProperty propMainFrameMaximized = new BooleanProperty(mProp, "main.frame.maximized", true);
  public final IntProperty propMainFrameX = new IntProperty(mProp, "main.frame.x", 0);
  public final IntProperty propMainFrameY = new IntProperty(mProp, "main.frame.y", 0);
  public final IntProperty propMainFrameWidth = new IntProperty(mProp, "main.frame.width", 700);
  public final IntProperty propMainFrameHeight = new IntProperty(mProp, "main.frame.height", 500);

  // ----------------------------------------------------------------------------
  // CopyToDirectory-Dialog
  
  public final StringProperty propCopyToDirectoryDlgLastPath = new StringProperty(
    mProp, "dia.kop.path", (File.separator.equals("/") ? "/tmp" : "c:\\Temp"));

  public final BooleanProperty propCopyToDirectoryDlgRenameSongs = new BooleanProperty(
    mProp, "dia.kop.renameSongs", false);
    
  public final BooleanProperty propCopyToDirectoryDlgCreateDirectories = new BooleanProperty(
    mProp, "dia.kop.makeDirectories", true);

  // ----------------------------------------------------------------------------
  // Export-Dialog
  
  public final IntArrayProperty propExportDlgColumnOrder = new IntArrayProperty(
    mProp, "dia.lie.columnOrder", new int[] {0, 2, 3, 5});

  public final StringProperty propExportDlgFilename = new StringProperty(
    mProp, "dia.lie.filename", "Playlist.html");

  public final IntProperty propExportDlgSelectedFormat = new IntProperty(
    mProp, "dia.lie.selectedFormat", 0);

  public final StringProperty propExportDlgTextSeparator = new StringProperty(
    mProp, "dia.lie.textSeparator", "\t");

  // -----------------------------------------------------------------------------------
  // Sources-Dialog

  public final StringProperty propSourcesLastPath = new StringProperty(
    mProp, "preferences.sources.lastSelectedDir", null);
  
  // ----------------------------------------------------------------------------
  // SongTable
  
  /**
   * Bei <code>true</code> wird die Masse der Spaltenbreiten
   * stets nach dem aktuellen Inhalt angepasst. 
   */
  public final BooleanProperty propAutoPreferredColumnWidth = new BooleanProperty(mProp,
    "songTable.autoPreferredColumnWidth", true);
  
  public final IntArrayProperty propChoiceTableColumnWidths = new IntArrayProperty(mProp,
    "choiceTable.columnWidths", null);
  
  public final IntArrayProperty propPlayTableColumnWidths = new IntArrayProperty(mProp,
    "playTable.columnWidths", null);
  

  
  // ----------------------------------------------------------------------------
  // dynamische Listen

  /** Volume-Eigenschaften */
  public final StringPropertyField fieldVolumeName = 
              new StringPropertyField(mProp, "volume", "name", null);
  /**
   * The three volume fields are indexed lists in the "volume" group. convertField fills them from
   * Datentraeger_i_Name, Datentraeger_i_Structure and Datentraeger_i_QuelleName, taking the number
   * of entries from AnzahlDatentraeger.
   */
  public final IntArrayPropertyField fieldVolumeStructure =
              new IntArrayPropertyField(mProp, "volume", "structure");
  public final StringPropertyField fieldVolumeSourceName =
              new StringPropertyField(mProp, "volume", "sourceName", null);
  
  /** Quellen-Eigenschaften */
  public final StringPropertyField fieldSourceName =
    new StringPropertyField(mProp, "source", "name", null);
  /**
   * The source fields are filled from the old keys Quelle_i_Name, Quelle_i_IstWechselVolume,
   * Quelle_i_IstBeschreibbar and Quelle_i_Verzeichnisse, counted by AnzahlQuellen.
   * IstWechselVolume becomes isRemovable and IstBeschreibbar becomes isWritable.
   */
  public final BooleanPropertyField fieldSourceIsRemovable =
    new BooleanPropertyField(mProp, "source", "isRemovable", false);
  public final BooleanPropertyField fieldSourceIsWritable =
    new BooleanPropertyField(mProp, "source", "isWritable", true);
  public final StringArrayPropertyField fieldSourceDirectories =
    new StringArrayPropertyField(mProp, "source", "directories");

  /** Marker-Eigenschaften */
  public final StringPropertyField fieldMarkerText =
    new StringPropertyField(mProp, "marker", "text", null);
  /**
   * Marker entries came without a counter key, so convertMarkerStyleField finds them by probing
   * Marker_n_Text and Marker_n_Color from n = 1 until the first gap.
   */
  public final ColorPropertyField fieldMarkerColor = 
    new ColorPropertyField(mProp, "marker", "color", null);

  // ----------------------------------------------------------------------------

  /**
   * privater, weil Singleton
   */
  private PlaylistProperties() {
    // Field initializers have already run at this point, so every property object exists and
    // shares mProp. Loading must come before migration because updateProperties reads the stored
    // version and the old keys from the loaded table.
    loadProperties();
    // Migration only rewrites mProp in memory; the converted entries reach the INI file only when
    // saveProperties is called later.
    updateProperties();
  }
  
  /**
   * liefert das einzige Singelton dieser Klasse
   */
  public static PlaylistProperties getInstance() {
    // The first call builds the instance, which loads and migrates the INI file; every later call
    // returns that same object without touching the file again.
    if (mSingleton == null) {
      mSingleton = new PlaylistProperties();
    }
    return mSingleton;
  }

  /**
   * fuellt alle Eigenschaften mit den im INI hinterlegten
   * Daten.
   */
  private void loadProperties() {
    FileInputStream isProp = null;
    try {
      // A missing file raises FileNotFoundException, an IOException, so it takes the same path as
      // a read error below.
      isProp = new FileInputStream(Constants.PLAYLIST_INI_DATEINAME);
      mProp.load(isProp);
    } catch (IOException exc) {
      // If a file named ErsterStart.TMP exists in the working directory, the error dialog is
      // skipped and the table simply keeps whatever was loaded, which is nothing when the file
      // couldn't be opened.
      if (IOToolkit.fileExists("ErsterStart.TMP") == false) {
        Object[] args = new Object[] {Constants.PLAYLIST_INI_DATEINAME};
        String msg = Constants.RESOURCE.getString("shared.errorReadingFile", "Fehler beim Laden der Datei {0}!", args);
        UiToolkit.showErrorDialog(Global.getMainFrame(), msg, exc);
      }
    } finally {
      // The stream is closed on every path, and an error while closing is ignored so it can't
      // replace an earlier error or abort construction.
      try {
        if (isProp != null) {
          isProp.close();
        }
      } catch (IOException exc) {};
    }
  }
  
  /**
   * speichert alle Eigenschaften in der ini-Datei
   */
  public void saveProperties() {
    // Version in den Properties vermerken
    String asString = Integer.toString(Constants.VERSION_CURRENT);
    // The version is written straight into the table so the file records the version that wrote
    // it, and the next start's updateProperties compares against that.
    mProp.setProperty(propPlaylistVersion.getKey(), asString);
    
    // und in Datei speichern
    FileOutputStream fosProp = null;
    try {
      fosProp = new FileOutputStream(Constants.PLAYLIST_INI_DATEINAME);
      // store writes every entry in the table, including keys that no field declares, with no
      // header comment.
      mProp.store(fosProp, null);
    } catch (IOException exc) {
      String msg = Constants.RESOURCE.getString("shared.errorWritingFile", "Fehler beim Schreiben der Datei {0}!", Constants.PLAYLIST_INI_DATEINAME);
      // The error is only shown in a dialog; the caller gets no signal that saving failed.
      UiToolkit.showErrorDialog(Global.getMainFrame(), msg, exc);
    } finally {
      try {
        if (fosProp != null) {
          fosProp.close();
        }
      } catch (IOException exc) {};
    }
  }

  /**
   * korrigiert veraltete Eintraege der ini-Datei, die
   * ausgetauscht oder umbenannt wurden.
   */
  private void updateProperties() {
    // Each check below runs in turn on the same table. A file that meets more than one condition
    // receives every matching conversion, in the order written here.
    int version = propPlaylistVersion.getInt();
  
    // bis Version 2.3:
    // "dia.lie.columnOrder" von UI-Texten in Feld-IDs umwandeln
    if (version == Constants.VERSION_2_3_OR_LOWER) {
      // In these old files the value is a CSV list of column UI texts. It is converted into field
      // IDs through Song.uiStringArrToIdArr and written back over the same key through the
      // property.
      String orderCsv = mProp.getProperty("dia.lie.columnOrder");
      if (orderCsv != null) {
        String[] uiStringArr = Converter.csvToStringArray(orderCsv);
        int[] idArr = Song.uiStringArrToIdArr(uiStringArr);
        propExportDlgColumnOrder.setIntArray(idArr);
      }
    }
    
    // bis Version 2.4:
    if (version <= Constants.VERSION_2_4) {
      // Umbenennung des Eintrages
      String path = mProp.getProperty("LiedInfoDlg_LastLoadedImagePath");
      propSongInfoDlgLastCoverPath.setString(path);
      // Only the loaded-image path is carried over; the saved-image path is dropped together with
      // the old load key.
      mProp.remove("LiedInfoDlg_LastLoadedImagePath");
      mProp.remove("LiedInfoDlg_LastSavedImagePath");
      
      // neue Spalte eingefuegt
      // vor ersten Eintrag setzen
      addColumn(propPlayTableColumnOrder, 14);
      // Both tables get the new column 14 at the front, and addColumn stores it as 15.
      addColumn(propChoiceTableColumnOrder, 14);
    }
    
    if (version <= Constants.VERSION_2_5) {
      convertField("Datentraeger", "Name", "AnzahlDatentraeger", fieldVolumeName);
      convertField("Datentraeger", "Structure", "AnzahlDatentraeger", fieldVolumeStructure);
      convertField("Datentraeger", "QuelleName", "AnzahlDatentraeger", fieldVolumeSourceName);
      // The counter key is removed only after all three conversions, because each convertField
      // call reads this same counter to know how many entries to move.
      mProp.remove("AnzahlDatentraeger");
  
      convertField("Quelle", "Name", "AnzahlQuellen", fieldSourceName);
      convertField("Quelle", "IstWechselVolume", "AnzahlQuellen", fieldSourceIsRemovable);
      convertField("Quelle", "IstBeschreibbar", "AnzahlQuellen", fieldSourceIsWritable);
      convertField("Quelle", "Verzeichnisse", "AnzahlQuellen", fieldSourceDirectories);
      // Removed last for the same reason: all four source conversions read AnzahlQuellen.
      mProp.remove("AnzahlQuellen");
      
      // Text and color are probed independently, so each field gets its own count from its own old
      // entries.
      convertMarkerStyleField("Marker", "Text", fieldMarkerText);
      convertMarkerStyleField("Marker", "Color", fieldMarkerColor);
      
      // rename does nothing when the old key is absent, so files that never had this entry keep
      // the default for the new key.
      rename("Abspielmanager_AfterLiedWasPlayed", "PlayManager.afterSongWasPlayed");
    }
  }
  
  /**
   * fuegt am Anfang der Spaltenfelder-Liste einen neuen Eintrag
   * fuer die Spalte mit der uebergebenen ID ein.
   * 
   * @param property Spaltenfelder-Eigentschaft
   * @param fieldId neue Spalten-ID
   */
  private void addColumn(IntArrayProperty property, int fieldId) {
    // The stored order uses ordinals that are one higher than the field ID. For example, fieldId
    // 14 and order {3,1,2} become {15,3,1,2}. With no stored order the property is left unchanged,
    // and the column's place is left to whatever code reads the null order.
    int[] order = property.getIntArray();
    if (order != null) {
      int[] newOrder = new int[order.length + 1]; 
      newOrder[0] = fieldId+1;  // geht man in der Anzeige nach rechts, wird die Ordnungszahl groesser!
      System.arraycopy(order, 0, newOrder, 1, order.length);
      property.setIntArray(newOrder);
    }
  }
  
  /**
   * konvertiert Style-Marker-Eintraege in der INI-Datei
   * 
   * @param oldPrefix alter Name vor dem Index
   * @param oldPostfix alter Name nach dem Index
   * @param field Feldtyp
   */
  private void convertMarkerStyleField(String oldPrefix, String oldPostfix, AbstractPropertyField field) {
    // alte Eintraege sind ab 1 nummeriert, bis der erste fehlt
    int count = 0;
    // Example: if Marker_1_Text and Marker_2_Text exist and Marker_3_Text does not, they move to
    // field.getKey(0) and getKey(1), and the size key becomes "2". A gap ends the scan, so entries
    // after the first missing number are left under their old keys.
    while (true) {
      // Old keys count from 1 while new indices count from 0, hence count+1 here and count on the
      // new key.
      String oldKey = new StringBuffer().append(oldPrefix).append("_").append(count+1).append("_").append(oldPostfix).toString();
      String oldEntry = mProp.getProperty(oldKey);
      if (oldEntry == null) {
        break;
      } else {
        rename(oldKey, field.getKey(count));
        count++;
      }
    }
    // The size key is always written, as "0" when no old entry exists, so afterwards the field
    // reads as an empty list.
    mProp.setProperty(field.getSizeKey(), Integer.toString(count));
  }
  
  /**
   * Konvertiert die Feldeintraege
   * 
   * @param oldPrefix alter Name vor dem Index
   * @param oldPostfix alter Name nach dem Index
   * @param oldCount alter Name des Zaehlers
   * @param field Feldtyp
   */
  private void convertField(String oldPrefix, String oldPostfix, String oldCount, AbstractPropertyField field) {
    // Anzahl uebernehmen
    String countAsString = mProp.getProperty(oldCount);
    // Files without the old counter are left untouched for this field, including its size key.
    if (countAsString == null) {
      return;
    }
    // The size key receives the old counter text exactly as stored, before it is parsed below.
    mProp.setProperty(field.getSizeKey(), countAsString);
    // A missing old counter entry leaves the field untouched; a present one must hold a decimal
    // number, since parseInt throws otherwise. Old keys count from 0, so a count of 3 with prefix "Quelle" moves
    // Quelle_0_Name, Quelle_1_Name and Quelle_2_Name to field.getKey(0) to getKey(2).
    int count = Integer.parseInt(countAsString);

    // Liste komplett durchlaufen
    for (int i = 0; i < count; i++) {
      // alten INI-Eintrag ermitteln
      String oldKey = new StringBuffer().append(oldPrefix).append("_").append(i).append("_").append(oldPostfix).toString();
      // fehlt der alte Eintrag, wird nichts uebernommen
      rename(oldKey, field.getKey(i));
    }
  }
  
  /**
   * benennt ein INI-Property um und spart dabei den alten Wert auf.
   * 
   * @param oldKey alter Schluessel
   * @param newKey neuer Schluessel 
   */
  private void rename(String oldKey, String newKey) {
    // alten INI-Eintrag auf neuen umziehen (falls Eintrag
    // nicht sowieso neu ist)
    String value = (String) mProp.remove(oldKey);
    // The old key is removed whether or not it existed. The new key is written only when an old
    // value was found, so an existing value under newKey is overwritten in that case and kept
    // otherwise.
    if (value != null) {
      mProp.setProperty(newKey, value);
    }
  }



  /**
   * @return Liefert die Einstellungen fuer die automatische Formatierung
   */
  public IFormatEinstellungen getAutoFormatPreferences() {
    // The adapter is created once and cached. Each getter reads its property on every call, so
    // later changes to the two auto-format settings show up through the same object without
    // creating it again.
    if (mAutoFormatPreferences == null) {
      mAutoFormatPreferences = new IFormatEinstellungen() {
        public boolean getAnfangsbuchstabenGross() {
          return propAutoFormatFirstLetterUppercase.getBoolean();
        }
        public boolean getRestlicheBuchstabenKlein() {
          return propAutoFormatOtherLettersLowercase.getBoolean();
        }
      };
    }
    return mAutoFormatPreferences;
  }

} // end of PlaylistProperties
