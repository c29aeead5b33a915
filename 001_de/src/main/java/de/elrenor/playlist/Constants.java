package de.elrenor.playlist;

import de.elrenor.playlist.mp3.ID3Tag;
import de.elrenor.tools.ui.ExtensionFileFilter;
import de.elrenor.tools.util.ResourceManager;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

/**
 * Konstanten von allgemeinem Interesse.
 */
public class Constants {
  // Resourcemanager fuer Lokalisierung
  public static final ResourceManager RESOURCE = new ResourceManager("de.elrenor.playlist.Playlist");

  // Rahmen
  public static final Border DIALOG_BORDER = BorderFactory.createEmptyBorder(5, 5, 0, 5);

  /**
   * If the bundle has no "Constants.unknown" entry, the German word "Unbekannt" is used.
   */
  public static final String LABEL_UNBEKANNT = RESOURCE.getString("Constants.unknown", "Unbekannt");

  // Die Musikrichtungen des ID3v1-Tags nach ihrer Nummer
  public static final String[] ID3_V1_MUSIKRICHTUNG_TABELLE = ID3Tag.genre_table;

  /**
   * Both ".jpg" and ".jpeg" are accepted. The second argument is the localized description shown
   * in the file chooser.
   */
  public static final FileFilter JPEG_FILE_FILTER = new ExtensionFileFilter(new String[] {".jpg", ".jpeg"},
    RESOURCE.getString("Constants.jpegFileFilter", "JPEG-Bild (*.jpg)"));

  public static final FileFilter LISTE_FILE_FILTER = new ExtensionFileFilter(".lst",
    RESOURCE.getString("Constants.listFileFilter", "Liederliste (*.lst)"));

  // Das Arbeits-Verzeichnis, in dem alle folgenden Dateien liegen
  public static final String ARBEITS_PFAD = new File(".").getAbsolutePath() + File.separator;

  /**
   * These file names are relative to ARBEITS_PFAD, which is fixed from the working directory when
   * this class is loaded.
   */
  public static final String PLAYLIST_INI_DATEINAME = "Playlist.ini";
  public static final String DATABASE_FILENAME = "Playlist.db";
  public static final String DATABASE_BACKUP_FILENAME = "Playlist.db.bak";
  public static final String LOG_DATEINAME = "error.log";
  // Die Abspielliste, die beim Beenden gespeichert und beim Start geladen wird
  public static final String ABSPIELLISTE_DATEINAME = "Abspielliste.lst";

  // Versionen der ini-Datei, der Datenbank und der Listen; neuere sind groesser
  public static final int VERSION_2_3_OR_LOWER = 1;
  public static final int VERSION_2_4 = 2;
  public static final int VERSION_2_5 = 3;
  /**
   * SongTable.save writes this value first in every list. A new format needs a new, larger number
   * so older files can still be told apart.
   */
  public static final int VERSION_CURRENT = 4;
}
