package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Table model holding the units of one mission. Each unit gets the mission reference when it is
 * created during load.
 */
public class Einheitliste extends VectorToTableRowModelAdapter {
    private Einsatz   	mMission;

    public Einheitliste(Einsatz mission) {
        super(Einheit.getHeaderValueArr(), Einheit.getColumnClassArr());
        mMission = mission;
    }

    /**
	 * Sucht eine Einheit anhand ihres Namens mit Funkrufnamen, ohne Beachtung
	 * der Groß-/Kleinschreibung.
	 */
    public Einheit getEinheitForNameWithRadioName(String nameWithRadioName) {
        // Returns the first unit whose toString matches case-insensitively, or null if none does.
        // A null argument throws.
        for (int i = 0; i < size(); i++) {
			Einheit unit = (Einheit) elementAt(i);
			if (nameWithRadioName.equalsIgnoreCase(unit.toString())) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * Speichert die Einheiten-Liste.
	 */
    public void save(ObjectOutputStream stream) throws IOException
        {
        // The count comes first so that load knows how many unit records follow.
        stream.writeInt(size());

        for (int i = 0; i < size(); i++) {
            Einheit akt = (Einheit) elementAt(i);
            akt.save(stream);
        }
    }

    /**
     * Lädt die Einheiten-Liste.
     */
    public void load(ObjectInputStream stream, int version) throws IOException,
        ClassNotFoundException {
        // Load replaces the current content instead of appending to it.
        removeAllElements();

        // Files at or below VERSION_2_0 store their own unit version, and that version is used to
        // read the records instead of the file version.
        if (version <= Constants.VERSION_2_0) {
            // Alte Formate enthalten die Version, mit der die Einheiten
            // gelesen werden
            version = stream.readInt();
        }

        // Anzahl der Elemente auslesen
        int listeLang = stream.readInt();

        // Elemente auslesen
        while (listeLang > 0) {
            Einheit akt = new Einheit(mMission);
            akt.load(stream, version);
            add(akt);
            listeLang--;
        }
    }
}
