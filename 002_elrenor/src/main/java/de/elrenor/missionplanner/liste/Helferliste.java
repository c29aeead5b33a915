/*
 * Keeps the mission's helpers as table rows. A helper points to a unit by object identity, and
 * this list finds or detaches helpers for a given unit. Saving and loading go through each
 * helper's own save and load, with the mission passed along.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JComponent;

public class Helferliste extends VectorToTableRowModelAdapter {
    private Einsatz mMission;

    public Helferliste(Einsatz mission) {
        super(Helfer.getHeaderValueArr(), Helfer.getColumnClassArr());
        mMission = mission;
    }

    /**
	 * Liefert einen neuen Vector mit allen Helfern, welche auf die übergebene
	 * Einheit verweisen.
	 */
    public Vector getHelferVectorForEinheit(Einheit e) {
        // The result is a new Vector, empty when no helper points to e.
        Vector vec = new Vector();

        for (int i = 0; i < size(); i++) {
			Helfer akt = (Helfer) elementAt(i);

			// This is an identity check, so a helper without a unit matches only when e is null.
			if (e == akt.getEinheit()) {
				vec.add(akt);
			}
		}

        return vec;
    }

    /**
	 * Löst die Zuordnung aller Helfer zur gegebenen Einheit.
	 */
    public void einheitWurdeEntfernt(Einheit e) {
        for (int i = 0; i < size(); i++) {
			Helfer akt = (Helfer) elementAt(i);

			if (akt.getEinheit() == e) {
				akt.setEinheit(null);
			}
		}

        // Once the references are cleared, the mission's helper table, if it has one, is
        // revalidated and repainted.
        JComponent tabelle = mMission.getHelfertabelle();

        if (tabelle != null) {
            tabelle.validate();
            tabelle.repaint();
        }
    }

    public void save(ObjectOutputStream stream) throws IOException {
        // Einheiten_Liste auslesen
        mMission.getEinheittabelle().getList();
        stream.writeInt(size());

        for (int i = 0; i < size(); i++) {
            Helfer akt = (Helfer) elementAt(i);
            akt.save(stream, mMission);
        }
    }

    public void load(ObjectInputStream stream, int version) throws IOException,
        ClassNotFoundException {
        // Older streams carry an extra leading int, which is read and discarded.
        if (version <= Constants.VERSION_2_0) {
            stream.readInt();
        }

        int listeLang = stream.readInt();

        while (listeLang > 0) {
            Helfer akt = new Helfer();
            // The helper reads itself and gets the mission, mirroring save.
            akt.load(stream, version, mMission);
            add(akt);
            listeLang--;
        }
    }
}
