package de.elrenor.missionplanner;

import de.elrenor.missionplanner.liste.Adressliste;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Ermöglicht das Speichern und Laden der Adressliste.
 */
public class AdrDatei {
    //---------------------------------------------------------------------------------------
    // Konstanten
    //---------------------------------------------------------------------------------------

    // Resourcen
    private static final ResourceManager mRes = Constants.RESOURCE;

    //---------------------------------------------------------------------------------------
    // Attribute
    //---------------------------------------------------------------------------------------

    // Das Hauptobjekt
    private Einsatz mMission;

    // Der Dateiname
    private String mFilename;


    //---------------------------------------------------------------------------------------
    // Konstruktoren
    //---------------------------------------------------------------------------------------

    AdrDatei(Einsatz mission) {
        // A new instance has no file set, so speichern and laden do nothing until setName has been
        // called.
        mMission = mission;
        mFilename = null;
    }


    //---------------------------------------------------------------------------------------
    // Methoden
    //---------------------------------------------------------------------------------------

    /**
     * @return Der Dateiname oder null, wenn keine Datei geöffnet ist.
     */
    public String getName() {
        return mFilename;
    }


    /**
     * Setzt den Namen der Datei.
     */
    public void setName(String name) {
        mFilename = name;
    }


    /**
     * Speichert die Adressliste
     *
     * @param askFirst Bestimmt ob der User zunächst gefragt werden muss, ob er speichern
     *        möchte.
     */
    public void speichern(boolean askFirst) {
        Adressliste adressliste = mMission.getAdressliste();

        // Saving is skipped without asking the user when no file name is set or the list is
        // unchanged. An unchanged list is therefore never rewritten, even when askFirst is false.
        if ((mFilename == null) || (!adressliste.getListHasChanged())) {
            // Kein Dateiname gesetzt oder die Liste wurde nicht geändert
            return;
        }

        // With askFirst the user can decline, and then the file is left as it was on disk. Without
        // it, saving goes ahead without a dialog.
        if (askFirst) {
            // Frage den User, ob die Liste wirklich gespeichert werden soll
            Object[] args = { mFilename };
            String frage = mRes.getString("AdrDatei.question.1", "Die Adressliste wurde ge" +
                    "ändert!\nSoll die Datei \"{0}\" gespeichert werden?", args);
            boolean adresslisteSpeichern =
                    UiToolkit.showYesNoDialog(MainFrame.getInstance(), frage);
            if (!adresslisteSpeichern) {
                // Der User will die Adressliste nicht speichern
                return;
            }
        }

        // Speichere die Datei
        try {
            // Erzeuge den Stream
            ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(mFilename));
            // The file starts with a single int holding the format version, followed by the list
            // data. laden reads this int first and passes it to Adressliste.load, so the order
            // here and in laden must stay the same.
            stream.writeInt(Constants.CURRENT_VERSION);

            // Speichere die Daten der Listen
            adressliste.save(stream);

            // Schliesse die Datei
            stream.close();
        }
        catch (Exception exc) {
            // Es gab einen Fehler
            Object[] args = { mFilename };
            // Every exception raised while opening or writing, not only I/O errors, ends up in
            // this dialog. The caller is never told whether saving succeeded.
            String msg = mRes.getString("shared.errorWriting", "Fehler beim Schreiben von {0}!",
                    args);
            UiToolkit.showErrorDialog(MainFrame.getInstance(), msg, exc);
        }
    }


    /**
     * Lädt eine Adressliste. Wenn keine Datei gesetzt ist, dann geschieht nichts. Tritt beim
     * Laden ein Fehler auf, wird eine Fehlermeldung angezeigt.
     */
    public void laden() {
        // Without a file name there is nothing to load, and the current list stays as it is.
        if (mFilename == null) {
            return;
        }
        Adressliste adressliste = mMission.getAdressliste();

        // Lade die Liste
        try {
            // Erzeuge den Stream
            ObjectInputStream stream = new ObjectInputStream(new FileInputStream(mFilename));
            // This must mirror speichern: first the int version, then the list data. The version
            // tells load which file layout to expect.
            int version = stream.readInt();

            // Lade die Daten der Liste
            adressliste.load(stream, version);

            // Schliesse die Datei
            stream.close();
        }
        catch (Exception exc) {
            // Es gab einen Fehler
            Object[] args = { mFilename };
            // Loading errors are only shown to the user and are not passed on to the caller.
            String msg = mRes.getString("shared.errorLoading", "Fehler beim Laden von {0}!",
                    args);
            UiToolkit.showErrorDialog(MainFrame.getInstance(), msg, exc);
        }
    }
}
