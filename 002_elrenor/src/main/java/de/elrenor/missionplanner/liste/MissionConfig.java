/*
 * Supplies the mission's states, its turn-out and transport-target states, and label and index
 * conversions.
 */
package de.elrenor.missionplanner.liste;

public interface MissionConfig {
    State getTurnOutIdentifyingState();

    State getTransportTargetIdentifyingState();

    State[] getStateArr();

    State stringToState(String label);
    
    int stateToIndex(State state);
    State indexToState(int index);
}
