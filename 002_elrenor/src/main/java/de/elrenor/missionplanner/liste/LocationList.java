package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Einsatz;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

public class LocationList extends VectorToTableRowModelAdapter {
	Einsatz mMission;

	public LocationList(Einsatz mission) {
		super(Location.getHeaderValueArr(), Location.getColumnClassArr());
		mMission = mission;
	}

	/**
	 * Liefert das Standort-Objekt zum angegebenen Namen. Wird der gesuchte Standort nicht
	 * gefunden, wird ein neuer, unsichtbarer Standort mit diesem Namen erstellt.
	 */
	public Location getLocation(String name) {
		// A null or empty name gives no location.
		if ((name == null) || (name.length() == 0)) {
			return null;
		}

		Location location;
		// Standort anhand des Namens suchen
		Iterator locationIter = iterator();

		while (locationIter.hasNext()) {
			location = (Location) locationIter.next();

			// The name must match exactly, including case.
			if (location.getName().equals(name)) {
				return location;
			}
		}

		// Standort nicht vorhanden, deshalb neu erstellen
		location = new Location(mMission, false, name);

		return location;
	}

	public String getName(Location location) {
		if (location == null) {
			return null;
		}

		return location.getName();
	}

	public void save(ObjectOutputStream stream) throws IOException {
		// Anzahl an Standort-Objekten
		stream.writeInt(size());

		Location curr;

		for (int i = 0; i < size(); i++) {
			curr = (Location) elementAt(i);
			curr.save(stream);
		}
	}

	public void load(ObjectInputStream stream, int version)
			throws IOException, ClassNotFoundException {
		// Anzahl an Standort-Objekten auslesen
		int listeLang = stream.readInt();

		Location curr;

		// Standort-Objekte auslesen
		while (listeLang > 0) {
			// Constructed visible. load then adjusts visibility to the stored flag, so only hidden
			// ones are touched in the mission list.
			curr = new Location(mMission, true);

			curr.load(stream, version);

			add(curr);

			listeLang--;
		}
	}
}
