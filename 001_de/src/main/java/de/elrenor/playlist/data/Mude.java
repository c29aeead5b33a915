/*
 * A fixed set of song moods, each with a priority, a localized display text and a stable ID
 * string. Lookups by priority or by ID return UNKNOWN when nothing matches. Ordering and equality
 * look only at the priority, so moods sort as UNKNOWN, COSY, SLOW, NORMAL, PARTY.
 */
package de.elrenor.playlist.data;

import de.elrenor.playlist.Constants;

/** Ordnet jedem Song eine Stimmung zu.
 */
public class Mude
implements Comparable
{
    public static final Mude UNKNOWN = new Mude(-1, Constants.LABEL_UNBEKANNT, "Unknown");

    public static final Mude COSY   = new Mude(0, Constants.RESOURCE.getString("data.Mude.cosy",   "Kuschelig"), "Cosy");
    public static final Mude SLOW   = new Mude(1, Constants.RESOURCE.getString("data.Mude.slow",   "Langsam"),   "Slow");
    public static final Mude NORMAL = new Mude(2, Constants.RESOURCE.getString("data.Mude.normal", "Normal"),    "Normal");
    public static final Mude PARTY  = new Mude(3, Constants.RESOURCE.getString("data.Mude.party",  "Party"),     "Party");

    /**
     * Each mood's index here is its priority plus one, which getMudeForPriority depends on.
     */
    protected static final Mude[] ALL_MUDES_ARRAY = {
        UNKNOWN, COSY, SLOW, NORMAL, PARTY
    };


    int mPriority;
    String mText;

    // ID-String der Mude
    String mIdString;


    protected Mude(int priority, String text, String idString)
    {
        mPriority = priority;
        mText = text;
        mIdString = idString;
    }


    public String getText()
    {
        return mText;
    }


    public String toString()
    {
        return mText;
    }


    public int getPriority()
    {
        return mPriority;
    }


    /** Liefert die String-ID.
     */
    public String getIdString()
    {
        return mIdString;
    }


    public static Mude[] getAllMudes()
    {
        return ALL_MUDES_ARRAY;
    }


    public static Mude getMudeForPriority(int priority)
    {
        // +1, damit -1 das Unknown ist
        ++priority;
        // Example: priority -1 becomes index 0 (UNKNOWN) and 3 becomes index 4 (PARTY); 4 or -2
        // land outside the array and also yield UNKNOWN.
        if ((priority < 0) || (priority >= ALL_MUDES_ARRAY.length))
            return UNKNOWN;

        return ALL_MUDES_ARRAY[priority];
    }


    public static Mude getMudeForId(String idString)
    {
        for(int i=0; i<ALL_MUDES_ARRAY.length; i++)
        {
            // idString must not be null, since equals is called on it.
            if (idString.equals(ALL_MUDES_ARRAY[i].getIdString()))
                return ALL_MUDES_ARRAY[i];
        }

        return UNKNOWN;
    }


    public int compareTo(Object obj)
    {
        // An argument that is not a Mude always counts as smaller than this mood.
        if (obj instanceof Mude)
            return this.mPriority - ((Mude)obj).mPriority;

        else
            return 1;
    }


    public boolean equals(Object obj)
    {
        // Moods with the same priority are equal even if their text or ID differs.
        if (obj instanceof Mude)
            return this.mPriority == ((Mude)obj).mPriority;

        else
            return false;
    }
}
