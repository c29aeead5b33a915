package de.elrenor.missionplanner;

import de.elrenor.tools.util.ResourceManager;

import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Konstanten von allgemeinem Interesse.
 */
public class Constants {
    //--------------------------------------------------------------------------------------
    // Konstanten
    //--------------------------------------------------------------------------------------

    // Resourcemanager fuer Lokalisierung, Optionen und Ressourcen
    public static final ResourceManager RESOURCE = new ResourceManager(
            "de.elrenor.missionplanner.Missionplanner");

    // Der voreingestellte Inhalt der initialen INI-Datei
    public static final String DEFAULT_INI_CONTENT = RESOURCE.getString(
            "Constants.defaultIniContent", "");

    // Programm-ID und Dateiversionen
    public static int PROGRAM_ID = 44145;
    /**
     * Version numbers jump from 1 to 200. From 2.0 on they are major * 100 + minor, so 2.2 becomes
     * 202. Newer formats therefore always compare greater than older ones.
     */
    public static int VERSION_1_0 = 1;
    public static int VERSION_2_0 = 200;
    public static int VERSION_2_1 = 201;
    public static int VERSION_2_2 = 202;
    /** Einsatzdateien (.sve) ab dieser Version tragen die FMS-Kennung der Einheiten. */
    public static int VERSION_2_3 = 203;
    /**
     * AdrDatei writes this value at the head of each saved address file. Changing it changes the
     * version that readers are given for every newly written file.
     */
    public static int CURRENT_VERSION = Constants.VERSION_2_2;

    // Maximale Anzahl an Einheiten die ohne Registrierung verwendet werden darf
    public static int MAX_UNITS_WHEN_NOT_REGISTERED = 5;
    
    // Genereller Programmname
    public static String PROGRAM_NAME = "Elrenor Einsatzplaner 2.2.2";

    // Rahmen
    public static final Border DIALOG_BORDER = BorderFactory.createEmptyBorder(5, 5, 0, 5);

    // Das Arbeits-Verzeichnis
    public static final String ARBEITS_PFAD = new StringBuffer().append(
            new File(".").getAbsolutePath()).append(File.separator).toString();

    // Der Pfad, in dem Programmspezifische Dateien stehen sollen
    public static final String DEFAULT_PROPERTIES_PATH = new StringBuffer().append(
            System.getProperty("user.home")).append(File.separator).append(
            ".elrenorEinsatzplaner").append(File.separator).toString();

    // Der Pfad unter dem die Bilder liegen
    public static final String IMAGE_PATH = "/de/elrenor/missionplanner/img/";

    // Name der Optionseinstellungen Datei
    public static final String INI_FILENAME = "Einsatzplaner.ini";

    // Name der Datenbank in der die Helfer gespeichert sind
    public static final String ATTENDANT_DATABASE_FILENAME = "Helfer.dat";

    // Name fuer Fehler-Log Datei
    public static final String ERROR_LOG_FILENAME = "error.log";
}
