/*
 * Holds the mission's emergencies as table rows and writes them to, or reads them from, an object
 * stream as a count followed by each entry's own saved form.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Einsatz;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EmergencyList extends VectorToTableRowModelAdapter {

	Einsatz mMission;

	public EmergencyList(Einsatz mission) {
		super(Emergency.getHeaderValueArr(), Emergency.getColumnClassArr());
        mMission = mission;
    }

    /**
	 * Speichert die Notfall-Liste.
	 */
    public void save(ObjectOutputStream stream) throws IOException
        {
        // The count goes first so that load knows how many entries follow; the order of writes
        // here must match the order of reads in load.
        stream.writeInt(size());

        for (int i = 0; i < size(); i++) {
            Emergency akt = (Emergency) elementAt(i);
            akt.save(stream);
        }
    }

    /**
     * Lädt die Notfall-Liste.
     */
    public void load(ObjectInputStream stream, int version) throws IOException,
        ClassNotFoundException {

        // Anzahl der Elemente auslesen
        int listeLang = stream.readInt();

        // Elemente auslesen
        while (listeLang > 0) {
            // Each entry is built against this list's mission. The list is not cleared first, so
            // loading into a non-empty list appends to it.
            Emergency akt = new Emergency(mMission);
            akt.load(stream, version);
            add(akt);
            listeLang--;
        }

    }
}
