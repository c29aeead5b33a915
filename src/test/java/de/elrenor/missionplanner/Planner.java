/*
 * Starts the Einsatzplaner for the UI tests and finds its parts. start sets a German locale and a
 * fresh temporary home, runs MainFrame.main on its own thread, then waits for the main frame and
 * closes the welcome dialog. The static sHome and sFrame it fills are used by file and the lookups
 * afterwards.
 */
package de.elrenor.missionplanner;

import de.elrenor.Gui;
import de.elrenor.missionplanner.component.Einheittabelle;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JButton;

/** Starts the Einsatzplaner in an empty home folder, as a new user does, and finds its parts. */
public class Planner {
    static File sHome;
    static MainFrame sFrame;

    static void start() throws Exception {
        // Set first, since the tests look up windows and buttons by their German labels.
        Locale.setDefault(Locale.GERMANY);
        sHome = Files.createTempDirectory("mphome").toFile();
        System.setProperty("user.home", sHome.getPath());
        // Set before main runs, so the answer is ready when the program asks its question.
        Gui.answer("Ja");
        new Thread() {
            public void run() {
                MainFrame.main(new String[0]);
            }
        }.start();
        sFrame = (MainFrame) Gui.window("Elrenor Einsatzplaner 2.2.2");
        Gui.click(Gui.button(Gui.window("Willkommen"), "Schlie\u00dfen"));
    }

    /** The open mission, once its tabs show. */
    static Einsatz mission() {
        // Waits up to 60 s for the unit table to show, then takes the mission from it.
        for (int i = 0; i < 600 && Gui.find(sFrame, Einheittabelle.class) == null; i++) {
            Gui.sleep(100);
        }
        return Gui.find(sFrame, Einheittabelle.class).getMission();
    }

    static File file(String name) {
        return new File(sHome, name);
    }

    /**
     * Finds a button by its exact tool tip and fails the test when there is none.
     */
    static JButton toolTipButton(Container container, String toolTip) {
        for (JButton button : Gui.all(container, JButton.class)) {
            if (toolTip.equals(button.getToolTipText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + toolTip);
    }
}
