/*
 * A status log row holds its own time and a link to the next row of the same unit, which whoever
 * builds the list sets through setNextRowForThisUnit. The duration column is computed on every
 * read from that link: up to the next row's time or, for the newest row, up to the shared current
 * minute that updateCurrentTime refreshes. All times are reduced to minutes since midnight, so
 * dates are ignored and durations wrap at 24 hours.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Eine Zeile der Statusmeldungen: Einheit X bekam um Zeit T Status, Standort oder Bemerkung.
 * Die Dauer reicht bis zur naechsten Zeile derselben Einheit, fuer deren letzte Zeile bis zur
 * aktuellen Minute, die der WeckerThread jede Minute fortschreibt.
 */
public class Protokollzeile extends AbstractTableRow {
    private static final ResourceManager mRes = Constants.RESOURCE;

    /** Die aktuelle Uhrzeit in Minuten seit Mitternacht. */
    private static int mCurrentTimeInMinutes = toMinutes(new Date());

    private Einsatz mMission;
    private Einheit mUnit;
    private Location mLocation;
    private State mState;
    private String mComment = "";
    private Date mTime = new Date();
    /**
     * null marks the newest row of its unit, whose duration then runs to the current minute.
     */
    private Protokollzeile mNextRowForThisUnit;

    public Protokollzeile(Einsatz mission) {
        mMission = mission;
    }

    public static String[] getHeaderValueArr() {
        return new String[] { mRes.getString("shared.time", "Zeit"), mRes.getString("shared.duration", "Dauer"),
                mRes.getString("shared.unit", "Einheit"), mRes.getString("shared.status", "Status"),
                mRes.getString("shared.location", "Standort"), mRes.getString("shared.comment", "Bemerkung") };
    }

    public static Class[] getColumnClassArr() {
        return new Class[] { String.class, String.class, Einheit.class, State.class, Location.class, String.class };
    }

    /**
     * Only the shared minute changes; each row computes its duration from it on every read, and
     * updateDuration lets rows be measured again.
     */
    public static void updateCurrentTime() {
        mCurrentTimeInMinutes = toMinutes(new Date());
    }

    public static int getCurrentTimeInMinutes() {
        return mCurrentTimeInMinutes;
    }

    /** Minuten seit Mitternacht; bearbeitete Zeiten tragen nur die Uhrzeit. */
    private static int toMinutes(Date time) {
        // Uses the default time zone and locale of Calendar.getInstance; 14:05 becomes 14 * 60 + 5
        // = 845.
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    public String getTimeAsString() {
        return MainFrame.timeDateToString(mTime);
    }

    /** Die Dauer als "h:mm"; ueber Mitternacht wird weitergezaehlt. */
    public String getDurationAsString() {
        // A row without a time shows an empty duration.
        if (mTime == null) {
            return "";
        }
        // A following row without a time is treated as if there were no following row.
        int end = mNextRowForThisUnit == null || mNextRowForThisUnit.getTime() == null ? mCurrentTimeInMinutes
                : toMinutes(mNextRowForThisUnit.getTime());
        // Adding a full day before the modulo keeps the result in 0..1439 when the end lies before
        // the start: 23:50 (1430) to 00:20 (20) gives (20 - 1430 + 1440) % 1440 = 30. Equal times
        // give 0.
        int minutes = (end - toMinutes(mTime) + 24 * 60) % (24 * 60);
        // Hours are not padded and minutes are padded to two digits: 30 gives "0:30" and 125 gives
        // "2:05".
        return minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60;
    }

    public void updateDuration() {
        invalidatePreferredWidths();
    }

    public Protokollzeile getNextRowForThisUnit() {
        return mNextRowForThisUnit;
    }

    /**
     * This row's widths are invalidated because its duration column depends on the link.
     */
    public void setNextRowForThisUnit(Protokollzeile nextRow) {
        mNextRowForThisUnit = nextRow;
        invalidatePreferredWidths();
    }

    public Einheit getUnit() { return mUnit; }
    public void setUnit(Einheit unit) { mUnit = unit; invalidatePreferredWidths(); }
    public Location getLocation() { return mLocation; }
    public void setLocation(Location location) { mLocation = location; invalidatePreferredWidths(); }
    public State getState() { return mState; }
    public void setState(State state) { mState = state; invalidatePreferredWidths(); }
    public String getComment() { return mComment; }
    public void setComment(String comment) { mComment = comment; invalidatePreferredWidths(); }
    public Date getTime() { return mTime; }
    public void setTime(Date time) { mTime = time; invalidatePreferredWidths(); }

    public Object getValueAt(int col) {
        switch (col) {
        case 0: return getTimeAsString();
        case 1: return getDurationAsString();
        case 2: return mUnit;
        case 3: return mState;
        case 4: return mLocation;
        case 5: return mComment;
        default: return null;
        }
    }

    /** Fuer den Excel-Import; die Dauer ergibt sich selbst. */
    public void setValueAt(Object value, int col) {
        // value must not be null; the duration column 1 and unknown columns are ignored after
        // toString has run.
        String text = value.toString();
        switch (col) {
        case 0: setTime(MainFrame.stringToTimeDate(text)); break;
        // The text is matched by getEinheitForNameWithRadioName against the mission's unit list,
        // and the location by name against the mission's location list, so these must be filled
        // before rows are imported.
        case 2: setUnit(((Einheitliste) mMission.getEinheittabelle().getList()).getEinheitForNameWithRadioName(text)); break;
        case 3: setState(Global.getInstance().stringToState(text)); break;
        case 4: setLocation(mMission.getLocationList().getLocation(text)); break;
        case 5: setComment(text); break;
        }
    }
}
