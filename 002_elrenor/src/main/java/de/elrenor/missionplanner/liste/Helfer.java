/*
 * A helper record shown as a nine-column table row: eight strings that start empty, plus the
 * assigned Einheit, which may be null. The static header and class arrays, getValueAt and
 * setValueAt all share one column order, with the unit at index 2. save and load handle the fields
 * in one fixed sequence and store the unit as its position in the mission's unit list, so load
 * needs a mission whose unit list is in the same order as when saving. On loading, the stored age
 * is passed through VectorToTableRowModelAdapter.updateAge together with the birthday.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Ein Helfer mit seinen Daten und der Einheit, der er zugeordnet ist.
 */
public class Helfer extends AbstractTableRow implements Cloneable {
    private static final ResourceManager mRes = Constants.RESOURCE;

    private String mName = "";
    private String mAusbildung = "";
    /**
     * The only column that is not text; it refers to an entry of the mission's unit list, and
     * clone shares this reference rather than copying the unit.
     */
    private Einheit mEinheit;
    private String mAddress = "";
    private String mBirthday = "";
    private String mAge = "";
    private String mTelefone = "";
    private String mMobile = "";
    private String mEMail = "";

    public static String[] getHeaderValueArr() {
        return new String[] { mRes.getString("shared.name", "Name"),
                mRes.getString("shared.levelOfTraining", "Ausbildung"), mRes.getString("shared.unit", "Einheit"),
                mRes.getString("shared.address", "Adresse"), mRes.getString("shared.birthday", "Geburtstag"),
                mRes.getString("shared.age", "Alter"), mRes.getString("shared.telefone", "Telefon"),
                mRes.getString("shared.mobile", "Telefon mobil"), mRes.getString("shared.eMail", "E-Mail") };
    }

    /**
     * Einheit.class at index 2 matches the unit returned by getValueAt(2).
     */
    public static Class[] getColumnClassArr() {
        return new Class[] { String.class, String.class, Einheit.class, String.class, String.class, String.class,
                String.class, String.class, String.class };
    }

    /**
     * Schreibt den Helfer; die Einheit als Index in die Einheitenliste des Einsatzes
     * (-1 ohne Einheit oder ohne Einsatz, wie in der Helferdatenbank).
     */
    public void save(ObjectOutputStream stream, Einsatz mission) throws IOException {
        stream.writeObject(mName);
        stream.writeObject(mAusbildung);
        // indexOf gives -1 for a unit that is not in the list, so a missing mission and a missing
        // unit are written the same way; the third unit of the list is written as 2.
        stream.writeInt(mission == null ? -1 : mission.getEinheittabelle().getList().indexOf(mEinheit));
        stream.writeObject(mAddress);
        stream.writeObject(mBirthday);
        stream.writeObject(mAge);
        stream.writeObject(mTelefone);
        stream.writeObject(mMobile);
        stream.writeObject(mEMail);
    }

    /**
     * Reads in exactly the order save writes: name, training, unit index, address, birthday, age,
     * telephone, mobile and e-mail.
     */
    public void load(ObjectInputStream stream, int version, Einsatz mission) throws IOException,
        ClassNotFoundException {
        setName((String) stream.readObject());
        setAusbildung((String) stream.readObject());
        int unitIndex = stream.readInt();
        // The index is resolved against the mission's current unit list, so the units must be
        // loaded before the helpers; an index past the end makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        setEinheit(mission == null || unitIndex == -1 ? null
                : (Einheit) mission.getEinheittabelle().getList().elementAt(unitIndex));
        setAddress((String) stream.readObject());
        setBirthday((String) stream.readObject());
        // The age is not taken directly from the stream: updateAge receives the birthday that was
        // just read and the stored age, and its result becomes the age.
        setAge(VectorToTableRowModelAdapter.updateAge(getBirthday(), (String) stream.readObject()));
        setTelefone((String) stream.readObject());
        setMobile((String) stream.readObject());
        setEMail((String) stream.readObject());
    }

    public Object clone() {
        try {
            Helfer copy = (Helfer) super.clone();
            // super.clone copies every field, so the copy shares the unit and the immutable
            // strings; invalidating its widths keeps it from reusing cached width values.
            copy.invalidatePreferredWidths();
            return copy;
        } catch (CloneNotSupportedException exc) {
            // The checked exception is rethrown as InternalError, so clone declares no exception.
            throw new InternalError(exc.toString());
        }
    }

    public Object getValueAt(int col) {
        switch (col) {
        case 0: return mName;
        case 1: return mAusbildung;
        case 2: return mEinheit;
        case 3: return mAddress;
        case 4: return mBirthday;
        case 5: return mAge;
        case 6: return mTelefone;
        case 7: return mMobile;
        case 8: return mEMail;
        default: return null;
        }
    }

    /**
     * Die Einheit (Spalte 2) wird auf diesem Weg nicht gesetzt.
     */
    public void setValueAt(Object value, int col) {
        // value must not be null; toString runs for every column, including the ignored unit
        // column and unknown indexes.
        String text = value.toString();
        switch (col) {
        case 0: setName(text); break;
        case 1: setAusbildung(text); break;
        case 3: setAddress(text); break;
        case 4: setBirthday(text); break;
        case 5: setAge(text); break;
        case 6: setTelefone(text); break;
        case 7: setMobile(text); break;
        case 8: setEMail(text); break;
        }
    }

    /** Der Name, wie ihn die Helferliste im Einheit-Dialog zeigt. */
    public String toString() {
        return mName;
    }

    public String getName() { return mName; }
    /**
     * The setters store their value without checks and invalidate the preferred widths; a null
     * passed here is returned unchanged by getValueAt.
     */
    public void setName(String name) { mName = name; invalidatePreferredWidths(); }
    public String getAusbildung() { return mAusbildung; }
    public void setAusbildung(String ausbildung) { mAusbildung = ausbildung; invalidatePreferredWidths(); }
    public Einheit getEinheit() { return mEinheit; }
    public void setEinheit(Einheit einheit) { mEinheit = einheit; invalidatePreferredWidths(); }
    public String getAddress() { return mAddress; }
    public void setAddress(String address) { mAddress = address; invalidatePreferredWidths(); }
    public String getBirthday() { return mBirthday; }
    public void setBirthday(String birthday) { mBirthday = birthday; invalidatePreferredWidths(); }
    public String getAge() { return mAge; }
    public void setAge(String age) { mAge = age; invalidatePreferredWidths(); }
    public String getTelefone() { return mTelefone; }
    public void setTelefone(String telefone) { mTelefone = telefone; invalidatePreferredWidths(); }
    public String getMobile() { return mMobile; }
    public void setMobile(String mobile) { mMobile = mobile; invalidatePreferredWidths(); }
    public String getEMail() { return mEMail; }
    public void setEMail(String eMail) { mEMail = eMail; invalidatePreferredWidths(); }
}
