package de.elrenor.playlist.data;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.UtilToolkit;

import java.io.File;
import java.util.Vector;

/**
 * A Volume describes a top-level folder of a {@link de.elrenor.playlist.data.Song Song}.
 * It also manages the {@link de.elrenor.playlist.data.Source Source} to the volume.
 */
public class Volume implements Cloneable {
    /**
     * The name starts empty rather than null, because setName and equals call equals on it.
     */
    protected String mName = "";
    protected int[] mStructure;
    /**
     * This calls Global.getDefaultSource() on every construction, so the default source must be
     * available before any Volume is created.
     */
    protected Source mSource = Global.getDefaultSource();


    /**
     * Constructs a Volume with the default structure and the default Source.
     */
    public Volume() {
        // The default is two folder levels, using the Song ids 1 and 7.
        mStructure = new int[]{1, 7};
    }


    /**
     * Returns the volume's description.
     *
     * @return The description of the Volume as a String. Returns an empty String if no description is setted.
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the volume's description. Must not be null.
     *
     * @param name The description of the Volume as a String. Can't be null.
     */
    public void setName(String name) {
        // A null name throws NullPointerException. An unchanged name returns early, so the
        // database is not notified.
        if (name.equals(mName)) {
            return;
        }

        mName = name;

        Database datenbank = Global.getDatabase();
        // With no database loaded the rename is only stored locally.
        if (datenbank != null)
            datenbank.volumeWasRenamed(this);
    }

    /**
     * Returns the Structure of the volume. Since the used data-structure is used in playlisttable, this array contains
     * identifiers defined in {@link de.elrenor.playlist.data.Song Song}.
     *
     * @return An array of ids where every id represents a folder of the volume.
     */
    public int[] getStruktur() {
        // This returns the stored array, not a copy, so a caller's edits change this volume and
        // its equals result.
        return mStructure;
    }

    /**
     * Sets the structure of the volume. Since the used data-structure is used in playlisttable, this array contains
     * identifiers defined in {@link de.elrenor.playlist.data.Song Song}.
     *
     * @param structur An array of ids where every id represents a folder of the volume.
     */
    public void setStruktur(int[] structur) {
        // The array is kept by reference, with no null check.
        mStructure = structur;
    }

    /**
     * Returns a String that describes the choosen structure of this volume.
     *
     * @return Every folder as "[Name]" followed by File.separator, starting with File.separator.
     */
    public String getStringForStruktur() {
        return getStringForStruktur(mStructure);
    }

    /**
     * Returns a String that describes a choosen structure.
     *
     * @param structur An array of ids where every id represents a folder.
     * @return Every folder as "[Name]" followed by File.separator, starting with File.separator.
     */
    public static String getStringForStruktur(int[] structur) {
        // For two ids the result has the form "/[A]/[B]/" using the platform separator. An empty
        // array yields just the separator.
        String ausgabe = File.separator;

        for (int i = 0; i < structur.length; i++)
            ausgabe += "[" + Song.idToUiString(structur[i]) + "]" + File.separator;

        return ausgabe;
    }

    /**
     * Returns the {@link de.elrenor.playlist.data.Source} of the volume.
     *
     * @return The Source of the Volume.
     */
    public Source getSource() {
        return mSource;
    }

    /**
     * Sets the Source of the volume.
     *
     * @param source The new Source of the volume. Must not be null.
     * @throws IllegalArgumentException Thrown if the given Source is null.
     */
    public void setSource(Source source) {
        if (source == null)
            throw new IllegalArgumentException("source is null");

        mSource = source;
    }

    /**
     * Sets the Source of the volume with the given String. If no Source with this
     * name exists or the name is null, the default Source is used and an error is shown.
     *
     * @param name The name of the new Source of the volume.
     */
    public void setSource(String name) {
        if (name != null) {
            Vector quelleVector = Global.getQuelleVector();
            boolean quelleGefunden = false;

            // The loop has no break, so if several sources share a name the last one wins.
            for (int i = 0; i < quelleVector.size(); i++) {
                Source aktQuelle = (Source) quelleVector.elementAt(i);

                if (name.equals(aktQuelle.getName())) {
                    mSource = aktQuelle;
                    quelleGefunden = true;
                }
            }

            // An unknown name still leaves the volume with a source, the default, so mSource is
            // never left unset here.
            if (quelleGefunden == false) {
                mSource = Global.getDefaultSource();

                String msg = Constants.RESOURCE.getString("data.Volume.error.2",
                        "Der Datenträger {0}\n" +
                        "nutzt eine Datenquelle nahmens {1},\n" +
                        "Aber die existiert nicht!\n\n" +
                        "Es wurde ihm die Datenquelle {2} zugeordnet!",
                        mName,
                        name,
                        mSource.getName());

                UiToolkit.showErrorDialog(Global.getMainFrame(), msg);
            }
        } else {
            // A missing name is treated like an unknown one: default source plus an error dialog.
            mSource = Global.getDefaultSource();

            Object parameterArray[] = {
                mName,
                mSource.getName()};

            String msg = Constants.RESOURCE.getString("data.Volume.error.1",
                    "Dem Datenträger {0}\n" +
                    "ist keine Datenquelle zugeordnet!\n\n" +
                    "Es wurde ihm die Datenquelle {1} zugeordnet!",
                    parameterArray);

            UiToolkit.showErrorDialog(Global.getMainFrame(), msg);
        }
    }

    /**
     * Returns a Textual representation of this Object.
     *
     * @return A Text, wich describes this object.
     */
    public String toString() {
        return mName;
    }

    /**
     * Returns equal this Volume to another Object.
     *
     * @param object The other Object.
     * @return The Volume equal the other Object.
     * "true", if the given Object is a Volume and has the same description, structure and Source.
     * Otherwise "false"
     */
    public boolean equals(Object object) {
        if (object instanceof Volume) {
            Volume other = (Volume) object;

            // Source equality decides too, so two volumes with the same name and structure but
            // different sources differ.
            return (mName.equals(other.mName) &&
                    UtilToolkit.arraysAreEqual(mStructure, other.mStructure) &&
                    mSource.equals(other.mSource));
        }

        return false;
    }

    /**
     * Creates and returns a copy of this object.
     *
     * @return a clone of this instance.
     */
    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow, so the copy shares mStructure's array and mSource. Only
        // setStruktur with a new array separates them.
        return super.clone();
    }
}
