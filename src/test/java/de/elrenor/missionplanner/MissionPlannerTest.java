/*
 * Checks what the Einsatzplaner writes on first start and how mission states come from ini
 * properties. The home folder is pointed at an empty temporary folder before any test, so the
 * first use of Global is expected to create the ini and the unit pictures there. The second test
 * builds MutableMissionConfig straight from Properties, without the program.
 */
package de.elrenor.missionplanner;

import static org.junit.Assert.*;

import de.elrenor.missionplanner.liste.MutableMissionConfig;
import de.elrenor.missionplanner.liste.State;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class MissionPlannerTest {

    /**
     * A fresh folder on each run means ini.exists() proves the ini was written during this run,
     * not left from an earlier one.
     */
    @BeforeClass
    public static void emptyHome() throws Exception {
        // The program keeps its ini and pictures below the user's home; the tests start with an empty one.
        System.setProperty("user.home", Files.createTempDirectory("mphome").toString());
    }

    @Test
    public void firstStartWritesIniWithStatesAndANewMissionUsesThem() {
        Global global = Global.getInstance();
        File ini = new File(Constants.DEFAULT_PROPERTIES_PATH, "Einsatzplaner.ini");
        assertTrue(ini.exists());
        // Twelve unit pictures are expected in the picture folder after the first start.
        assertEquals(12, new File(global.propUnitImagesPath.getString()).list().length);

        Einsatz mission = new Einsatz();
        try {
            State[] states = mission.getConfig().getStateArr();
            assertEquals(10, states.length);
            assertEquals("S3", states[3].getName());
            // assertSame, not assertEquals: the turn-out state must be the very object at
            // states[3], not an equal copy.
            assertSame(states[3], mission.getConfig().getTurnOutIdentifyingState());
            assertSame(states[7], mission.getConfig().getTransportTargetIdentifyingState());
            assertSame(states[4], global.indexToState(4));
            assertEquals("Einheiten", mission.getEinheittabelle().getTabName());
        } finally {
            // Closed in finally so the mission is released even when an assertion fails.
            mission.close();
        }
    }

    @Test
    public void iniWithoutStateCountLoadsStatesUpToTheFirstGap() {
        // Keys count from 1 while names count from 0, so StatusText_1 becomes states[0], named S0.
        // With no count key, loading stops at the first missing number; StatusText_4 lies past the
        // gap at 3 and is never read, which gives two states.
        Properties prop = new Properties();
        prop.setProperty("StatusText_1", "Frei");
        prop.setProperty("StatusFrage_1", "Wohin?");
        prop.setProperty("StatusHotkey_1", "F3");
        prop.setProperty("StatusText_2", "Besetzt");
        prop.setProperty("StatusText_4", "hinter der L\u00fccke");
        State[] states = new MutableMissionConfig(prop).getStateArr();
        assertEquals(2, states.length);
        assertEquals("S0", states[0].getName());
        assertEquals("Wohin?", states[0].getQuestion());
        // KeyStroke.toString yields "pressed F3", so that word is removed before comparing.
        assertEquals("F3", states[0].getKeyStroke().toString().replace("pressed ", ""));

        // With no state keys at all, the config hands back the shared default array itself.
        assertSame(State.DEFAULT_STATE_ARR, new MutableMissionConfig(new Properties()).getStateArr());
    }
}
