package de.elrenor.missionplanner;

import static org.junit.Assert.*;

import de.elrenor.Gui;
import de.elrenor.missionplanner.component.KartePanel;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Emergency;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.missionplanner.liste.VectorToTableRowModelAdapter;
import de.elrenor.tools.io.IOToolkit;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The preferences dialog (General, States, FMS, Print) and the FMS link, from the program's start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionPreferencesTest {

    @BeforeClass
    public static void start() throws Exception {
        // The program is started once; its main frame stays open for all tests.
        Planner.start();
    }

    /** Opens Datei > Einstellungen... on the tab with this index. */
    static Window preferences(final int tab) {
        Gui.clickLater(Gui.menuItem(Planner.sFrame, "Einstellungen..."));
        Window dialog = Gui.window("Einstellungen");
        final JTabbedPane tabs = Gui.find(dialog, JTabbedPane.class);
        // The tab is selected on the event thread, where Swing components are meant to be changed.
        Gui.onEdt(new Runnable() {
            public void run() {
                tabs.setSelectedIndex(tab);
            }
        });
        return dialog;
    }

    /**
     * Takes the first showing check box whose text starts with the given text. A box with the same
     * label on a hidden tab is passed over, and long labels can be matched by their start alone.
     */
    static AbstractButton checkBox(Window dialog, String text) {
        for (JCheckBox box : Gui.all(dialog, JCheckBox.class)) {
            if (box.getText().startsWith(text) && box.isShowing()) {
                return box;
            }
        }
        throw new AssertionError("no check box " + text);
    }

    static Properties savedIni() throws Exception {
        // Writes the current settings first, so the file read back holds the values set in the
        // test and not those of an earlier save.
        Global.getInstance().saveValues();
        Properties ini = new Properties();
        ini.load(new FileInputStream(new File(Constants.DEFAULT_PROPERTIES_PATH, "Einsatzplaner.ini")));
        return ini;
    }

    @Test
    public void a_generalPreferencesApplyAtOnceAndAreSavedAndTheLogCanBeSaved() throws Exception {
        // This line on System.err is expected to reach the program's error log and raise its error
        // message, which is awaited before the dialog opens. The saved log must then contain it.
        System.err.println("Testfehler fuer das Log");
        Gui.waitForMessage("Es ist ein Fehler aufgetreten");
        Window dialog = preferences(0);
        // Tab 0 is the General tab; both boxes are found by the start of their labels.
        checkBox(dialog, "'Neuer Einsatz'").setSelected(true);
        checkBox(dialog, "Beim Start").setSelected(false);
        Gui.clickLater(Gui.button(dialog, "Fehler-Log-Datei speichern unter..."));
        Gui.choose(Planner.file("log.gz"));
        // Waits up to 600 × 100 ms = 60 s for the file to appear, then 300 ms more, since the file
        // may exist before it is fully written.
        for (int i = 0; i < 600 && !Planner.file("log.gz").exists(); i++) {
            Gui.sleep(100);
        }
        Gui.sleep(300);
        // An empty file is read as an empty string, so the startsWith check fails plainly instead
        // of GZIPInputStream throwing for a missing header.
        String log = new String(IOToolkit.loadFile(Planner.file("log.gz")).length > 0
                ? readGzip(Planner.file("log.gz")) : new byte[0]);
        assertTrue(log.startsWith("Program: Elrenor Einsatzplaner"));
        assertTrue(log.contains("Testfehler fuer das Log"));
        Gui.click(Gui.button(dialog, "OK"));

        // After OK, the 'Neuer Einsatz' setting shows its entry in the menu bar at once, without a
        // restart.
        assertTrue(Gui.button(Planner.sFrame.getJMenuBar(), "Neuer Einsatz").isVisible());
        Properties ini = savedIni();
        assertEquals("true", ini.getProperty("global.showNewEmergencyMenuItem"));
        assertEquals("false", ini.getProperty("dialog.WelcomeDialog.showOnStartup"));
    }

    /**
     * Reads the whole gzip file into memory. read returns -1 at the end of the stream, which ends
     * the loop.
     */
    static byte[] readGzip(File file) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new FileInputStream(file));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0;) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void b_aNewStateHoldsFromTheNextMissionOnAndIsSaved() throws Exception {
        // Tab 1 holds the states. The button with this tool tip adds a row and opens its property
        // dialog.
        Window dialog = preferences(1);
        Gui.clickLater(Planner.toolTipButton(dialog, "Neue Zeile (Einfg)"));
        Window editor = Gui.window("Eigenschaften");
        List<JTextField> fields = Gui.all(editor, JTextField.class);
        // The test takes the text fields to be name, description and key stroke, in that order.
        // "ctrl shift 0" is written in KeyStroke string form.
        fields.get(0).setText("S10");
        fields.get(1).setText("Zur\u00fcck zur Wache");
        fields.get(2).setText("ctrl shift 0");
        // Left unticked, so the new state is expected to have no question (see assertNull below).
        checkBox(editor, "Statusmeldung-Dialog").setSelected(false);
        Gui.click(Gui.button(editor, "OK"));
        Gui.click(Gui.button(dialog, "OK"));
        // The message says the change holds only from the next opened mission; the one already
        // open keeps its states.
        Gui.waitForMessage("erst beim n\u00e4chsten \u00d6ffnen");

        // Neu creates a mission whose property dialog is confirmed unchanged. That mission reads
        // the states as they now stand.
        Gui.clickLater(Gui.menuItem(Planner.sFrame, "Neu"));
        Gui.click(Gui.button(Gui.window("Eigenschaften"), "OK"));
        Einsatz mission = Planner.mission();
        State[] states = mission.getConfig().getStateArr();
        // Ten standard states plus the new one, which comes last at index 10.
        assertEquals(11, states.length);
        assertEquals("Zur\u00fcck zur Wache", states[10].getDescription());
        assertNull(states[10].getQuestion());
        // toolTipButton throws when it finds no match, so this line checks that the map panel has
        // a button for the new state.
        Planner.toolTipButton(mission.getKartePanel(), "Zur\u00fcck zur Wache");
        // The saved state count follows the list: 11 here.
        assertEquals("11", savedIni().getProperty("state.count"));

        // "Standard-Statusmeldungen nutzen" brings back the ten standard states (cancelled here).
        dialog = preferences(1);
        Gui.click(Gui.button(dialog, "Standard-Statusmeldungen nutzen"));
        assertEquals(10, Gui.find(dialog, javax.swing.JList.class).getModel().getSize());
        Gui.click(Gui.button(dialog, "Abbrechen"));
        // Cancelling must leave the saved states alone, so a config created afterwards still has
        // 11.
        assertEquals(11, Global.getInstance().createMissionConfig().getStateArr().length);
    }

    @Test
    public void c_printMarginsAreStored() {
        // Tab 3 holds the print settings. The first showing field that reads 30 is taken as the
        // top margin.
        Window dialog = preferences(3);
        List<JTextField> fields = Gui.all(dialog, JTextField.class);
        JTextField top = null;
        for (JTextField field : fields) {
            if (field.isShowing() && top == null && field.getText().equals("30")) {
                top = field;
            }
        }
        final JTextField margin = top;
        // The text is set on the event thread. OK then stores it, and it is read back as an int.
        Gui.onEdt(new Runnable() {
            public void run() {
                margin.setText("72");
            }
        });
        Gui.click(Gui.button(dialog, "OK"));
        assertEquals(72, Global.getInstance().propPrintBorderTop.getInt());
    }

    @Test
    public void d_fmsLinesSetTheStatesOfTheUnitWithThatCode() throws Exception {
        File fmsFolder = Planner.file("fms");
        File log = new File(fmsFolder, "FmsLogfile.txt");
        Window dialog = preferences(2);
        // Tab 2 is FMS. The box is clicked, not set, so its listeners run; a second click further
        // down turns FMS off again.
        Gui.click(checkBox(dialog, "FMS-Anbindung aktivieren"));
        Gui.clickLater(Gui.button(dialog, "FMS einrichten"));
        Gui.choose(fmsFolder);
        Gui.waitForMessage("FMS ist eingerichtet");
        // Setting up FMS writes a batch file into the chosen folder that appends its first, third
        // and second arguments to FmsLogfile.txt. The test later writes lines of the form "code
        // state text" into that log itself.
        assertEquals("@echo %1 %3 %2 >> \"" + log.getPath() + "\"",
                new String(IOToolkit.loadFile(new File(fmsFolder, "FmsToLogfile.cmd"))).trim());
        Gui.click(Gui.button(dialog, "OK"));
        assertEquals(log.getPath(), Global.getInstance().propFmsLogFilename.getString());
        // The FMS manager takes the new settings (and empties the log file) at its next second.
        Gui.sleep(1500);

        // The unit's FMS code is set in its own dialog.
        final Einsatz mission = Planner.mission();
        // The row is made by the table and added to its list directly. Its dialog is then opened
        // on the event thread for row 0, where the test expects the new unit.
        final Einheit unit = (Einheit) mission.getEinheittabelle().createNewRow();
        unit.setName("RTW 3");
        mission.getEinheittabelle().getList().add(unit);
        Gui.later(new Runnable() {
            public void run() {
                mission.getEinheittabelle().editRowAt(0);
            }
        });
        Window unitDialog = Gui.window("Eigenschaften von RTW 3");
        // The FMS code button reads '- keine -' while the unit has no code yet.
        Gui.clickLater(Gui.button(unitDialog, "- keine -"));
        Window codeDialog = Gui.window("FMS");
        List<JComboBox> digits = Gui.all(codeDialog, JComboBox.class);
        String code = "6A120034";
        for (int i = 0; i < digits.size(); i++) {
            // Each combo box holds one hex digit, and the index is the digit's value, so 'A'
            // selects index 10 and '6' selects index 6.
            digits.get(i).setSelectedIndex(Integer.parseInt(code.substring(i, i + 1), 16));
        }
        Gui.click(Gui.button(codeDialog, "OK"));
        Gui.click(Gui.button(unitDialog, "OK"));
        assertEquals(code, unit.getFmsCode());
        // The code is also stored in the settings as the last edited one.
        assertEquals(code, Global.getInstance().propLastEditedFmsCode.getString());

        State[] states = mission.getConfig().getStateArr();
        // The code is written in lower case, yet it must still match the unit. Unlike state 3
        // further down, no dialog is expected for state 4.
        append(log, "6a120034 4 eingetroffen");
        // Polls for up to 60 s until the FMS manager has applied the line.
        for (int i = 0; i < 600 && unit.getState() != states[4]; i++) {
            Gui.sleep(100);
        }
        assertSame(states[4], unit.getState());
        // The manager empties the log once it has read it.
        assertEquals(0, log.length());

        // Lines for other codes or with bad states change nothing.
        append(log, "FFFFFFFF 2 fremd\n6A120034 42 kaputt\n6A120034 x kaputt");
        // Waiting until the log is empty shows that the lines were read before the unchanged state
        // is checked.
        for (int i = 0; i < 600 && log.length() > 0; i++) {
            Gui.sleep(100);
        }
        Gui.sleep(300);
        assertSame(states[4], unit.getState());

        // A state with a question goes to the state change dialog, which can create an emergency.
        append(log, "6A120034 3 Unfall Hauptstrasse");
        // The dialog title counts pending messages, here one of one.
        Window change = Gui.window("Statusmeldung 1 von 1");
        checkBox(change, "Neuen Einsatz erstellen").setSelected(true);
        Gui.clickLater(Gui.button(change, "OK"));
        // Ticking the box opens the new emergency's dialog, titled with the text from the log
        // line.
        Gui.click(Gui.button(Gui.window("Eigenschaften von Unfall Hauptstrasse"), "OK"));
        assertSame(states[3], unit.getState());
        VectorToTableRowModelAdapter emergencies = mission.getEmergencyTable().getList();
        // The emergency just created is the last in the list.
        Emergency emergency = (Emergency) emergencies.elementAt(emergencies.size() - 1);
        assertEquals("Unfall Hauptstrasse", emergency.getMessage());
        assertSame(unit, emergency.getUnit());

        // Turning FMS off takes effect at once.
        dialog = preferences(2);
        Gui.click(checkBox(dialog, "FMS-Anbindung aktivieren"));
        Gui.click(Gui.button(dialog, "OK"));
        // Waits 1.5 s for the manager to take the new setting, then gives it 2.5 s to read. The
        // line still in the log and the unchanged state show that nothing was read.
        Gui.sleep(1500);
        append(log, "6A120034 1 frei");
        Gui.sleep(2500);
        assertSame(states[3], unit.getState());
        assertTrue(log.length() > 0);
    }

    /**
     * Opens in append mode and adds a closing newline, so each call leaves complete lines.
     */
    static void append(File file, String lines) throws Exception {
        FileWriter writer = new FileWriter(file, true);
        writer.write(lines + "\n");
        writer.close();
    }
}
