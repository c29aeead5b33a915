package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class Protokollliste extends VectorToTableRowModelAdapter {
	/**
	 * Codes for the was parameter of log.
	 */
	public static final int BEMERKUNG_WECHSEL = 0;
	public static final int STANDORT_WECHSEL = 1;
	public static final int STATUS_WECHSEL = 2;

	private Einsatz mMission;
	/**
	 * Off by default, so log does nothing until it is enabled.
	 */
	private boolean mLoggingEnabled;

	public Protokollliste(Einsatz mission) {
		super(Protokollzeile.getHeaderValueArr(), Protokollzeile.getColumnClassArr());
		mMission = mission;
		mLoggingEnabled = false;
	}

	public void setLoggingEnabled(boolean b) {
		mLoggingEnabled = b;
	}

	public void log(Einheit unit, Object value, int was) {
		// Nur protokollieren, wenn das Protokollieren aktiviert ist
		if (!mLoggingEnabled) {
			return;
		}

		// Suchen nach dem letzten Eintrag fuer diese Einheit
		Protokollzeile lastRow = searchLastRowForUnit(unit);

		// Neuen Eintrag in die Protokollliste einfuegen, falls:
		// 1) noch kein Eintrag fuer diese Einheit gefunden wurde
		// 2) ein Status-Wechsel protokolliert wird
		Protokollzeile row = lastRow;

		// A status change or a unit's first entry starts a new row that takes the unit's current
		// location. Comment and location changes overwrite the unit's latest row in place.
		if ((lastRow == null) || (was == STATUS_WECHSEL)) {
			row = new Protokollzeile(mMission);

			row.setUnit(unit);
			// unit must not be null whenever a new row is created.
			row.setLocation(unit.getLocation());
			add(row);
		}

		// Eintrag in der Protokollliste abschliessen
		switch (was) {
		case BEMERKUNG_WECHSEL:
			row.setComment((String) value);

			break;
		case STANDORT_WECHSEL:
			row.setLocation((Location) value);

			break;
		case STATUS_WECHSEL:
			row.setState((State) value);

			break;
		}
	}

	private Protokollzeile searchNextRowForUnit(Einheit unit,
			int startIndex) {
		if (unit == null) {
			return null;
		}

		// Matches by identity. A startIndex at or beyond size() gives null.
		for (int i = startIndex; i < size(); i++) {
			Protokollzeile akt = (Protokollzeile) elementAt(i);

			if (unit == akt.getUnit()) {
				return akt;
			}
		}

		return null;
	}

	/**
	 * Durchsucht die Protokollliste nach dem letzten Eintrag fuer die angegebene Einheit und
	 * liefert diese Zeile zurueck. Eine Zeile gehoert zur Einheit, wenn sie auf dasselbe
	 * Einheiten-Objekt verweist.
	 */
	public Protokollzeile searchLastRowForUnit(Einheit unit) {
		if (unit == null) {
			return null;
		}

		// Scans backwards so the most recent row is found first.
		for (int i = size() - 1; i >= 0; i--) {
			Protokollzeile akt = (Protokollzeile) elementAt(i);

			if (unit == akt.getUnit()) {
				return akt;
			}
		}

		return null;
	}

	/**
	 * Stellt alle "NextRowForThisUnit"-Referenzen innerhalb der Protokollliste her. Eine Referenz
	 * ist immer der nächste Eintrag innerhalb der Protokollliste, welcher sich auf die Selbe
	 * Einheit bezieht.
	 */
	public void validateProtokoll() {
		Protokollzeile currRow;
		Protokollzeile nextRow;

		// Every row runs a forward search, so the cost grows quadratically with the number of
		// rows.
		for (int rowIdx = 0; rowIdx < size(); rowIdx++) {
			currRow = (Protokollzeile) elementAt(rowIdx);

			// Die nächste Zeile, die sich auf die selbe Einheit bezieht, suchen.
			nextRow = searchNextRowForUnit(currRow.getUnit(), rowIdx + 1);

			// Referenz der nächsten Zeile auf die selbe Einheit herstellen
			currRow.setNextRowForThisUnit(nextRow);
		}
	}

	public void save(ObjectOutputStream stream) throws IOException {
		// Anzahl an Protokollzeilen der Protokoll-Liste
		stream.writeInt(size());// 4 Bytes

		// Per row the layout is unit index (or -1), comment, location name, state index, time.
		int aktUnitIndex;
		VectorToTableRowModelAdapter vec;
		Protokollzeile akt;

		for (int i = 0; i < size(); i++) {
			akt = (Protokollzeile) elementAt(i);

			// Einheit
			if (akt.getUnit() == null) {
				stream.writeInt(-1);
			} else {
				// aktuelle Einheiten-Liste durchsuchen
				vec = mMission.getEinheittabelle().getList();
				// The index refers to the position in the current unit list. A unit missing from
				// that list gives -1, which load reads as no unit.
				aktUnitIndex = vec.indexOf(akt.getUnit());
				stream.writeInt(aktUnitIndex);
			} // 4 Bytes

			// Bemerkung
			stream.writeObject(akt.getComment());

			// Standort
			String locationName = mMission.getLocationList().getName(akt.getLocation());
			stream.writeObject(locationName);

			// Status
			stream.writeInt(Global.getInstance().stateToIndex(akt.getState()));

			// Uhrzeit
			stream.writeObject(akt.getTime());
		}
	}

	public void load(ObjectInputStream stream, int version) throws IOException,
			ClassNotFoundException {
		Protokollzeile akt;

		// Alte Anzahl der Elemente auslesen
		if (version <= Constants.VERSION_2_0) {
			// Old formats store an extra count, which is skipped. Loaded rows are appended to the
			// existing ones.
			stream.readInt();
		}

		// Anzahl der Elemente auslesen
		int listeLang = stream.readInt();

		// Protokollzeilen auslesen
		while (listeLang > 0) {
			akt = new Protokollzeile(mMission);

			int tmp;
			VectorToTableRowModelAdapter vec;
			Einheit einheit = null;

			// Einheit
			tmp = stream.readInt();

			if (tmp != -1) {
				// aus der aktuellen "Einheiten-Liste" auslesen
				vec = mMission.getEinheittabelle().getList();
				// Requires the unit list to be loaded already, in its saved order. tmp must be a
				// valid index into it.
				einheit = (Einheit) vec.elementAt(tmp);
			}

			akt.setUnit(einheit);

			// Bemerkung
			akt.setComment((String) stream.readObject());

			// Standort
			String locationName = (String) stream.readObject();
			// A null or empty name gives null, and an unknown name gives a new invisible location
			// that is not in the list.
			akt.setLocation(mMission.getLocationList().getLocation(locationName));

			// Status
			akt.setState(Global.getInstance().indexToState(stream.readInt()));

			// Uhrzeit
			if (version <= Constants.VERSION_2_0) {
				String asString = (String) stream.readObject();
				akt.setTime(MainFrame.stringToTimeDate(asString));
			} else {
				akt.setTime((Date) stream.readObject());
			}

			// Protokollzeile in der Tabelle anhaengen
			add(akt);

			// naechsten Eintrag auslesen
			listeLang--;
		}

		// Wenn noetig, Links zum letzten bzw. naechsten
		// Protokolleintrag fuer die selbe Einheit herstellen
		validateProtokoll();
	}
}
