/*
 * Stores reminders in a stream as a count followed by a text-and-time pair for each one. Load also
 * accepts the layout up to VERSION_2_0, which has an extra leading count and times stored as
 * strings.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.MainFrame;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class Erinnerungliste extends VectorToTableRowModelAdapter {
    public Erinnerungliste() {
        super(Erinnerung.getHeaderValueArr(), Erinnerung.getColumnClassArr());
    }

    public void save(ObjectOutputStream stream) throws IOException
        {
        stream.writeInt(size());

        for (int i = 0; i < size(); i++) {
            Erinnerung akt = (Erinnerung) elementAt(i);

            // Text comes before time; load reads them in that same order.
            stream.writeObject(akt.getText());

            stream.writeObject(akt.getTime());
        }
    }

    public void load(ObjectInputStream stream, int version) throws IOException,
        ClassNotFoundException {

        // Anzahl der alten Objekte auslesen
        if (version <= Constants.VERSION_2_0) {
			// In older streams this value is read and discarded, so the real count that follows
			// lines up.
			stream.readInt();
		}

        // Anzahl der aktuellen Objekte auslesen
        int listeLang = stream.readInt();

        while (listeLang > 0) {
            Erinnerung akt = new Erinnerung();

            akt.setText((String) stream.readObject());

            // Up to VERSION_2_0 the time was written as a string and is parsed with
            // stringToTimeDate. Newer streams hold the Date object that save writes.
            if (version <= Constants.VERSION_2_0) {
                String asString = (String) stream.readObject();
                akt.setTime(MainFrame.stringToTimeDate(asString));
            } else {
                akt.setTime((Date) stream.readObject());
            }

            add(akt);
            listeLang--;
        }
    }
}
