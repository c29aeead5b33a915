/*
 * A table row of three strings, name, street and telephone, each starting empty. The table reads
 * them by column index through getValueAt and writes them through setValueAt, which goes through
 * the setters, and every setter invalidates the row's cached preferred widths so the columns can
 * be measured again.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

/**
 * Eine Adresse des Adressbuchs: Name, Straße und Telefon.
 */
public class Adresse extends AbstractTableRow {
    private static final ResourceManager mRes = Constants.RESOURCE;

    private String mName = "";
    private String mStrasse = "";
    private String mTelefon = "";

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
        invalidatePreferredWidths();
    }

    public String getStrasse() {
        return mStrasse;
    }

    public void setStrasse(String strasse) {
        mStrasse = strasse;
        invalidatePreferredWidths();
    }

    public String getTelefon() {
        return mTelefon;
    }

    public void setTelefon(String telefon) {
        mTelefon = telefon;
        invalidatePreferredWidths();
    }

    /**
     * Headers and column classes are listed in the same order as the indices 0 to 2 used by
     * getValueAt and setValueAt.
     */
    static String[] getHeaderValueArr() {
        return new String[] { mRes.getString("shared.name", "Name"), mRes.getString("shared.street", "Straße"),
                mRes.getString("shared.telefone", "Telefon") };
    }

    static Class[] getColumnClassArr() {
        return new Class[] { String.class, String.class, String.class };
    }

    public Object getValueAt(int spalte) {
        switch (spalte) {
        case 0:
            return mName;
        case 1:
            return mStrasse;
        case 2:
            return mTelefon;
        // Any column outside 0..2 yields null.
        default:
            return null;
        }
    }

    /**
     * o must not be null because toString is called on it; columns outside 0..2 are ignored.
     */
    public void setValueAt(Object o, int spalte) {
        switch (spalte) {
        case 0:
            setName(o.toString());
            break;
        case 1:
            setStrasse(o.toString());
            break;
        case 2:
            setTelefon(o.toString());
            break;
        }
    }
}
