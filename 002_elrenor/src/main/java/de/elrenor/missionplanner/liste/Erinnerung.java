/*
 * Provides a reminder table row that pairs a time with a message and shows both as string columns.
 * The displayed time string is cached, and setTime clears that cache so the string is rebuilt
 * lazily on the next read.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

import java.util.Date;

public class Erinnerung extends AbstractTableRow {
    private static final ResourceManager mRes = Constants.RESOURCE;

    private String mText;
    private Date   mTime;
    /**
     * Cache for getTimeAsString; null means it must be formatted again from mTime.
     */
    private String mTimeAsString;

    public Erinnerung() {
        mText = "";
        mTime = null;
    }

    public Date getTime() {
        return(mTime);
    }

    public void setTime(Date time) {
        mTime = time;

        // Clearing the cache makes the next getTimeAsString reformat the new time. Like setText,
        // this then calls invalidatePreferredWidths whenever a shown value changes.
        mTimeAsString = null;
        invalidatePreferredWidths();
    }

    public String getTimeAsString() {
        if (mTimeAsString == null) {
			mTimeAsString = MainFrame.timeDateToString(mTime);
		}

        return(mTimeAsString);
    }

    public String getText() {
        return(mText);
    }

    public void setText(String text) {
        this.mText = text;

        invalidatePreferredWidths();
    }

    static String[] getHeaderValueArr() {
        return new String[] { mRes.getString("shared.time", "Zeit"), mRes.getString("shared.message", "Nachricht") };
    }

    /**
     * Filled lazily by getColumnClassArr; both columns resolve to String.
     */
    static Class stringClass;

    public static Class[] getColumnClassArr() {
        // The first ternary sets stringClass, so the second element reuses that same cached value.
        return new Class[] { (stringClass == null)
                ? (stringClass = classForName("java.lang.String"))
                : stringClass, (stringClass == null) ? (stringClass = classForName("java.lang.String"))
                : stringClass };
    }

    public Object getValueAt(int spalte) {
        switch (spalte) {
        		
        case 0:
            return getTimeAsString();

        case 1:
            return mText;

        default:
            return(null);
        }
    }

    /**
     * Column 0 parses text back into a Date through stringToTimeDate, and column 1 stores the
     * text. Both call o.toString(), so o must not be null. Other column indexes are ignored.
     */
    public void setValueAt(Object o, int spalte) {
        switch (spalte) {
        		
        case 0: // Zeit
            setTime(MainFrame.stringToTimeDate(o.toString()));
            break;

        case 1:
            setText(o.toString());
            break;
        }
    }

    public boolean isCellEditable(int spalte) {
        return false;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so getColumnClassArr needs no throws
     * clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
