package de.elrenor.missionplanner.liste;

import java.util.Properties;

/**
 * Diese Klasse stellt die Mission-spezifische Konfiguration dar,
 * die aus Properties geladen und dorthin gespeichert wird.
 */
public class MutableMissionConfig implements MissionConfig {

    private State[] mStateArr;

    /**
     * Erzeuge eine neue Konfiguration anhand der Daten in <code>prop</code>.
     */
    public MutableMissionConfig(Properties prop) {
        mStateArr = loadStateArr(prop);
    }

    private static State[] loadStateArr(Properties prop) {
        int stateCount = 0;
        try {
            String asString = prop.getProperty("state.count");
            if (asString != null)
                stateCount = Integer.parseInt(asString);
        }
        catch (NumberFormatException exc) {
        }
        // Without a count the states run up to the first gap, as in the first-start ini.
        if (stateCount == 0) {
            State[] stateArr = State.loadStateArr(prop);
            // An empty result falls back to the default states.
            return stateArr.length == 0 ? State.DEFAULT_STATE_ARR : stateArr;
        }

        State[] stateArr = new State[stateCount];
        for (int i=0; i<stateCount; i++)
            stateArr[i] = State.loadState(prop, i);
        return stateArr;
    }

    public State[] getStateArr() {
        return mStateArr;
    }

    public void setStateArr(State[] stateArr) {
        // The array is stored as passed, not copied, so later changes by the caller affect all
        // lookups.
        mStateArr = stateArr;
    }

    public int stateToIndex(State state) {
        for (int i=0; i<mStateArr.length; i++) {
            // States are compared by identity, so an equal but separate State object yields -1.
            if (state == mStateArr[i])
                return i;
        }
        return -1; // cannot be found
    }

    public State indexToState(int index) {
        if (index < 0 || index >= mStateArr.length)
            return null;
        else
            return mStateArr[index];
    }

    public State stringToState(String asString) {
        for (int i=0; i<mStateArr.length; i++) {
            // The match ignores case and the first hit wins among duplicates; a null name matches
            // nothing and returns null.
            if (mStateArr[i].toString().equalsIgnoreCase(asString))
                return mStateArr[i];
        }
        return null; // cannot be found
    }

    public State getTurnOutIdentifyingState() {
        // Only the first flagged state is returned.
        for (int i=0; i<mStateArr.length; i++) {
            if (mStateArr[i].getIdentifiesTurnOut())
                return mStateArr[i];
        }
        return null; // cannot be found
    }

    public State getTransportTargetIdentifyingState() {
        for (int i=0; i<mStateArr.length; i++) {
            if (mStateArr[i].getIdentifiesTransportTarget())
                return mStateArr[i];
        }
        return null; // cannot be found
    }

    /** Speichern der aktuellen Konfiguration.
     * @param prop  Speichere die Daten in diesem Objekt geeignet ab.
     */
    public void save(Properties prop) {
        // The count is always written, so a saved config is later loaded through the counted path,
        // even if it was first read up to a gap.
        prop.setProperty("state.count", Integer.toString(mStateArr.length));
        for (int i=0; i<mStateArr.length; i++)
            mStateArr[i].save(prop, i + 1);
    }

}
