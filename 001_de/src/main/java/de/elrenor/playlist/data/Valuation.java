package de.elrenor.playlist.data;

import de.elrenor.playlist.Constants;
import de.elrenor.tools.ui.ImageToolkit;

import javax.swing.ImageIcon;

/**
 * The Valuation represent the value of a song. The range
 * is from "unknown" to "perfekt". The Valuation are automatically build,
 * there isnt a public Constructor for creation.
 */
public class Valuation extends ImageIcon implements Comparable {
    /**
     * Each priority needs a matching image, e.g. priority 3 loads
     * "/de/elrenor/playlist/img/Image_Bewertung_3.gif" and UNKNOWN loads "..._-1.gif".
     */
    protected final static String IMG_PREFIX = "/de/elrenor/playlist/img/Image_Bewertung_";
    protected final static String IMG_POSTFIX = ".gif";

    /**
     * The constants are built in declaration order, and each one loads its image during class
     * initialization, before ALL_VALUATION_ARRAY exists.
     */
    public final static Valuation UNKNOWN =
            new Valuation(-1, Constants.LABEL_UNBEKANNT, "Unknown");
    public final static Valuation LOUSY =
            new Valuation(0, Constants.RESOURCE.getString("data.Valuation.lousy", "Unhörbar"), "Lousy");
    public final static Valuation BAD =
            new Valuation(1, Constants.RESOURCE.getString("data.Valuation.bad", "Schlecht"), "Bad");
    public final static Valuation OK =
            new Valuation(2, Constants.RESOURCE.getString("data.Valuation.ok", "OK"), "Ok");
    public final static Valuation GOOD =
            new Valuation(3, Constants.RESOURCE.getString("data.Valuation.good", "Gut"), "Good");
    public final static Valuation VERY_GOOD =
            new Valuation(4, Constants.RESOURCE.getString("data.Valuation.veryGood", "Sehr gut"), "Very good");
    public final static Valuation PERFECT =
            new Valuation(5, Constants.RESOURCE.getString("data.Valuation.perfect", "Perfekt"), "Perfect");
    /**
     * The order must equal priority + 1, because getValuationForPriority uses the shifted priority
     * as the index.
     */
    protected final static Valuation ALL_VALUATION_ARRAY[] = {
            UNKNOWN, LOUSY, BAD, OK, GOOD, VERY_GOOD, PERFECT};

    int mPriority;
    String mText;
    String mIdString;


    /**
     * Constructs a valuation with the given parameter.
     *
     * @param priority The importance of the valuation. This is used for sorting.
     * @param text     The String to represent the valuation.
     * @param idString The String to use internal.
     */
    protected Valuation(int priority, String text, String idString) {
        super(ImageToolkit.createImageOfJar(IMG_PREFIX + priority + IMG_POSTFIX));
        mPriority = priority;
        mText = text;
        mIdString = idString;
    }

    /**
     * Returns the text of the valuation.
     *
     * @return The text representing the valuation.
     */
    public String toString() {
        return mText;
    }

    /**
     * Returns the text of the valuation.
     *
     * @return The text representing the valuation.
     */
    public String getText() {
        return mText;
    }

    /**
     * Returns the importance of the valuation.
     *
     * @return The importance of the valuation. This is used for sorting.
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Returns the idString.
     *
     * @return The String to use internal.
     */
    public String getIdString() {
        return mIdString;
    }

    /**
     * Returns all valuation.
     *
     * @return Array of all valuation.
     */
    public static Valuation[] getAllValuations() {
        // This returns the shared array itself, so writing into it changes the lookups for every
        // caller.
        return ALL_VALUATION_ARRAY;
    }

    /**
     * Get the valuation for a given priority.
     *
     * @param priority The priority of the valuation to return.
     * @return The Valuation with the given priority.
     * Returns the "Unknown"-Valuation as a fallback.
     */
    public static Valuation getValuationForPriority(int priority) {
        // The array starts with UNKNOWN (priority -1), so the index is shifted by one
        priority++;

        // After the shift, priority 5 gives index 6, the last entry. Priority 6 (index 7) and
        // priority -2 (index -1) both fall back to UNKNOWN.
        if (priority < 0 || priority >= ALL_VALUATION_ARRAY.length) {
            return UNKNOWN;
        } else {
            return ALL_VALUATION_ARRAY[priority];
        }
    }

    /**
     * Get the valuation for a given idString.
     *
     * @param idString The String which identifies a valuation.
     * @return The Valuation with the given idString.
     * Returns the "Unknown"-Valuation as a fallback.
     */
    public static Valuation getValuationForId(String idString) {
        // idString must not be null, because equals is called on it. The match is case-sensitive,
        // so "OK" finds nothing while "Ok" finds OK.
        for (int i = 0; i < ALL_VALUATION_ARRAY.length; i++) {
            if (idString.equals(ALL_VALUATION_ARRAY[i].getIdString())) {
                return ALL_VALUATION_ARRAY[i];
            }
        }
        return UNKNOWN;
    }

    /**
     * Compare the priority to another Object.
     *
     * @param obj Another Object.
     * @return The ordering of the Valuation.
     * A negative value, if this Valuation is less than the other Valuation,
     * zero, if this Valuation is equal to the other Valuation,
     * a positive value, if this Valuation is greater than the other Valuation
     * or the other Object isn't a Valuation.
     */
    public int compareTo(Object obj) {
        if (obj instanceof Valuation) {
            // Priorities only span -1 to 5, so the subtraction cannot overflow.
            return mPriority - ((Valuation) obj).mPriority;
        }

        // Any non-Valuation always sorts before this Valuation.
        return 1;
    }

    /**
     * Returns equal this Valuation to another Object.
     *
     * @param obj The other Object
     * @return The Valuation equal the other Object.
     * "true", if the given Object is a Valuation and has the same priority.
     * Otherwise "false"
     */
    public boolean equals(Object obj) {
        if (obj instanceof Valuation) {
            // Only the priority counts; text and id are ignored.
            return mPriority == ((Valuation) obj).mPriority;
        }

        return false;
    }
}
