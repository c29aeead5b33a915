/*
 * Drives the mission planner through its windows, menus and dialogs, after a single
 * Planner.start() in the class setup, as a chain of tests run in name order from a_ to h_. Each
 * test builds on the mission and files the earlier ones left behind. A mission is created, filled,
 * saved and reopened, then units, helpers, map states, the status log, emergencies, reminders,
 * spreadsheet export and import, print preview, risk estimate, tutorial and licence are exercised.
 * State is shared through Planner.mission(), Planner.sFrame, files from Planner.file(...) and
 * Gui.MESSAGES, whose entries are checked by their index. Asynchronous work is awaited by polling
 * loops of 100 ms steps, up to 600 or 750 steps.
 */
package de.elrenor.missionplanner;

import static org.junit.Assert.*;

import de.elrenor.Gui;
import de.elrenor.missionplanner.component.AbstractTableTab;
import de.elrenor.missionplanner.component.Einheittabelle;
import de.elrenor.missionplanner.component.Karte;
import de.elrenor.missionplanner.component.KartePanel;
import de.elrenor.missionplanner.image.UnitImage;
import de.elrenor.missionplanner.liste.Adresse;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Emergency;
import de.elrenor.missionplanner.liste.Erinnerung;
import de.elrenor.missionplanner.liste.Helfer;
import de.elrenor.missionplanner.liste.Location;
import de.elrenor.missionplanner.liste.Protokollzeile;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.missionplanner.liste.VectorToTableRowModelAdapter;
import de.elrenor.tools.excel.ExcelToolkit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mission jobs, tried from the program's start as a user does (unregistered). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionJobsTest {
    /**
     * Runs once before all tests; every test below uses the frame or the mission that this start
     * provides.
     */
    @BeforeClass
    public static void start() throws Exception {
        Planner.start();
    }

    /**
     * Sets the save interval to 7 in the new mission's properties and adds a row to each table and
     * list. It then saves, reopens through the menu, and checks that every value comes back along
     * with the links between rows: the unit's location, and the helper and emergency pointing to
     * that same unit.
     */
    @Test
    public void a_newMissionWithEveryTableIsSavedAndOpenedAgain() throws Exception {
        // The click is queued rather than made directly, because the menu item opens the
        // properties dialog that the next line waits for and fills.
        Gui.clickLater(Gui.menuItem(Planner.sFrame, "Neu"));
        Window properties = Gui.window("Eigenschaften");
        // The spinner holds the save interval, which the assertion below reads back from the
        // mission.
        Gui.find(properties, JSpinner.class).setValue(new Integer(7));
        Gui.click(Gui.button(properties, "OK"));
        Einsatz mission = Planner.mission();
        assertEquals(7, mission.getSpeichernIntervall());
        // Schliessen asks to save the unnamed mission ("Ja"); a cancelled file dialog keeps it open.
        new Thread() {
            public void run() {
                // Runs on its own thread because the save question and the file chooser appear
                // while the close click below is still being handled; passing false cancels the
                // chooser.
                Gui.choose(Planner.file("lage.sve"), false);
            }
        }.start();
        Gui.click(Gui.menuItem(Planner.sFrame, "Schlie\u00dfen"));
        Gui.waitForMessage("gespeichert werden");
        // The cancelled save leaves the very same mission object loaded.
        assertSame(mission, Planner.mission());

        // The rows below refer to each other: the unit stands at the tent, and both the helper and
        // the emergency point at the unit. The emergency's transport target is the tent, so after
        // reopening these references must resolve to the reopened objects.
        Location tent = new Location(mission, true, "Zelt");
        mission.getLocationList().add(tent);
        // createNewRow only builds a row, and the next lines add it to the list themselves; in
        // test b it returns null once the unit limit is reached.
        Einheit unit = (Einheit) mission.getEinheittabelle().createNewRow();
        unit.setName("RTW 1");
        mission.getEinheittabelle().getList().add(unit);
        unit.setLocation(tent);
        // Index 2 of the configured states is the one that reads back as "S2" after reopening.
        unit.setState(mission.getConfig().getStateArr()[2]);
        unit.setFmsCode("6A120034");
        Helfer helper = new Helfer();
        helper.setName("Anna");
        helper.setEinheit(unit);
        mission.getHelfertabelle().getList().add(helper);
        Emergency emergency = (Emergency) mission.getEmergencyTable().createNewRow();
        emergency.setMessage("Sturz");
        emergency.setUnit(unit);
        emergency.setTransportTarget(tent);
        mission.getEmergencyTable().getList().add(emergency);
        mission.getNotizblock().setText("Funkkanal 3");
        Erinnerung reminder = new Erinnerung();
        reminder.setText("Schichtwechsel");
        reminder.setTime(MainFrame.stringToTimeDate("18:30"));
        mission.getErinnerungtabelle().getList().add(reminder);
        // The addresses go to a file of their own, whose existence is checked after the save along
        // with the mission file.
        mission.setAdressDateiname(Planner.file("adressen.adr").getPath());
        Adresse address = new Adresse();
        address.setName("Leitstelle");
        address.setTelefon("112");
        mission.getAdressliste().add(address);
        // Given without an extension, the save is expected to produce lage.sve, as the assertion
        // below checks.
        mission.setSveDateiname(Planner.file("lage").getPath());
        mission.sveDateiSpeichern();
        // Gui.MESSAGES in the failure text shows whatever messages the save reported.
        assertTrue("no mission file: " + Gui.MESSAGES, Planner.file("lage.sve").exists());
        assertTrue("no address file: " + Gui.MESSAGES, Planner.file("adressen.adr").exists());

        // Datei > Oeffnen: closing the open mission asks whether to save it (answered "Ja").
        int logRows = mission.getProtokolltabelle().getList().size();
        Gui.clickLater(Gui.menuItem(Planner.sFrame, "\u00d6ffnen..."));
        // Without the false flag the chooser picks the file; the open replaces the mission with a
        // new object.
        Gui.choose(Planner.file("lage.sve"));
        // The emergencies are read last.
        Einsatz opened = Planner.mission();
        // Polls for up to 60 s (600 × 100 ms) until a different mission object is loaded and its
        // emergency table is no longer empty.
        for (int i = 0; i < 600 && (opened == mission || opened.getEmergencyTable().getList().size() == 0); i++) {
            Gui.sleep(100);
            opened = Planner.mission();
        }
        assertEquals(7, opened.getSpeichernIntervall());
        Einheit openedUnit = (Einheit) opened.getEinheittabelle().getList().elementAt(0);
        assertEquals("RTW 1", openedUnit.getName());
        assertEquals("Zelt", openedUnit.getLocation().getName());
        assertEquals("S2", openedUnit.getState().getName());
        assertEquals("6A120034", openedUnit.getFmsCode());
        // assertSame requires the helper to point at the very unit object read from the file, not
        // an equal copy.
        assertSame(openedUnit, ((Helfer) opened.getHelfertabelle().getList().elementAt(0)).getEinheit());
        Emergency openedEmergency = (Emergency) opened.getEmergencyTable().getList().elementAt(0);
        assertEquals("Sturz", openedEmergency.getMessage());
        assertSame(openedUnit, openedEmergency.getUnit());
        assertEquals("Zelt", openedEmergency.getTransportTarget().getName());
        VectorToTableRowModelAdapter log = opened.getProtokolltabelle().getList();
        // Reopening must not add status log rows: the count equals the one taken before the open,
        // and the last row still records the S2 state set above.
        assertEquals(logRows, log.size());
        assertEquals("S2", ((Protokollzeile) log.elementAt(log.size() - 1)).getState().getName());
        assertEquals("Funkkanal 3", opened.getNotizblock().getText());
        assertEquals("Leitstelle", ((Adresse) opened.getAdressliste().elementAt(0)).getName());
        assertEquals("18:30", ((Erinnerung) opened.getErinnerungtabelle().getList().elementAt(0)).getTimeAsString());

        // The unit dialog lists the unit's helpers by name, and "Kein Bild" takes its picture away.
        UnitImage image = Global.getInstance().getImageSourceArr()[1].getImages()[0];
        // Gives the unit the first picture of the second image source so that the dialog shows it
        // on a button; that button is found below by comparing its icon's image with this picture.
        openedUnit.setUnitImage(image);
        final Einheittabelle units = opened.getEinheittabelle();
        // editRowAt opens a dialog, so it is posted to run later while the test thread waits for
        // the window.
        Gui.later(new Runnable() {
            public void run() {
                units.editRowAt(0);
            }
        });
        Window unitDialog = Gui.window("Eigenschaften von RTW 1");
        assertEquals("Anna", Gui.find(unitDialog, JList.class).getModel().getElementAt(0).toString());
        // Every button showing the unit's picture is clicked through clickLater, since the click
        // opens the picture chooser handled on the next line.
        for (JButton button : Gui.all(unitDialog, JButton.class)) {
            if (button.getIcon() instanceof ImageIcon && ((ImageIcon) button.getIcon()).getImage() == image.getImage()) {
                Gui.clickLater(button);
            }
        }
        Gui.click(Gui.button(Gui.window("Bild w\u00e4hlen"), "Kein Bild"));
        Gui.click(Gui.button(unitDialog, "OK"));
        // Confirming closes the dialog and applies "Kein Bild", so the unit ends up with no
        // picture.
        assertFalse(unitDialog.isShowing());
        assertNull(openedUnit.getUnitImage());
    }

    /**
     * Fills the unit table up to Constants.MAX_UNITS_WHEN_NOT_REGISTERED, after which one more row
     * is refused with a message. Deleting the first unit, to which test a bound the helper, clears
     * the helper's unit.
     */
    @Test
    public void b_sixthUnitIsRefusedAndADeletedUnitLeavesItsHelpers() {
        Einsatz mission = Planner.mission();
        Einheittabelle units = mission.getEinheittabelle();
        while (units.getList().size() < Constants.MAX_UNITS_WHEN_NOT_REGISTERED) {
            units.getList().add(units.createNewRow());
        }
        // The index of the next message: the refusal must be the first message shown after this
        // point.
        int messages = Gui.MESSAGES.size();
        // Beyond the limit createNewRow returns null instead of a row.
        assertNull(units.createNewRow());
        assertTrue(Gui.MESSAGES.get(messages).contains("nicht mehr als 5 Einheiten"));

        Einheit first = (Einheit) units.getList().elementAt(0);
        Helfer helper = (Helfer) mission.getHelfertabelle().getList().elementAt(0);
        assertSame(first, helper.getEinheit());
        // deleteSelectedRows works on the table's selection, so row 0 is selected first.
        units.getTablePane().getSelectionModel().setSelectionInterval(0, 0);
        units.deleteSelectedRows();
        assertEquals(Constants.MAX_UNITS_WHEN_NOT_REGISTERED - 1, units.getList().size());
        // The helper stays in its table; only its reference to the deleted unit is cleared.
        assertNull(helper.getEinheit());
    }

    /**
     * A helper typed into the helper database gets its two-digit birth year expanded and its age
     * computed, and is inserted into the mission's helper table. Closing the database writes
     * Helfer.dat, and reopening shows the stored helper again.
     */
    @Test
    public void c_helpersFromTheDatabaseAreInsertedAndTheDatabaseIsKept() {
        final Einsatz mission = Planner.mission();
        // clickLater, because the button opens the database window that the next line waits for.
        Gui.clickLater(Gui.button(mission.getHelfertabelle(), "Helferdatenbank..."));
        Window database = Gui.window("Helferdatenbank");
        final AbstractTableTab table = Gui.find(database, AbstractTableTab.class);
        Gui.later(new Runnable() {
            public void run() {
                table.insertNewRow();
            }
        });
        Window editor = Gui.window("Eigenschaften");
        // The fields are taken by position in the dialog: the first holds the name, the fourth the
        // birthday.
        List<JTextField> fields = Gui.all(editor, JTextField.class);
        fields.get(0).setText("Bernd");
        final JTextField birthday = fields.get(3);
        birthday.setText("01.02.85");
        // The focus listeners are called directly on the event thread instead of moving the focus;
        // their handling turns 01.02.85 into 01.02.1985.
        Gui.onEdt(new Runnable() {
            public void run() {
                FocusEvent lost = new FocusEvent(birthday, FocusEvent.FOCUS_LOST);
                for (FocusListener listener : birthday.getFocusListeners()) {
                    listener.focusLost(lost);
                }
            }
        });
        assertEquals("01.02.1985", birthday.getText());
        Gui.click(Gui.button(editor, "OK"));
        Helfer stored = (Helfer) table.getList().elementAt(0);
        assertEquals("Bernd", stored.getName());
        // Born on 1 February 1985: one year less before February.
        Calendar today = Calendar.getInstance();
        // With the current year Y, the age is Y − 1985 from February on and Y − 1986 in January;
        // only January is below Calendar.FEBRUARY.
        int age = today.get(Calendar.YEAR) - 1985 - (today.get(Calendar.MONTH) < Calendar.FEBRUARY ? 1 : 0);
        assertEquals(Integer.toString(age), stored.getAge());

        int helpers = mission.getHelfertabelle().getList().size();
        // Einfügen inserts the selected database rows, so the first row is selected before the
        // click.
        table.getTablePane().getSelectionModel().setSelectionInterval(0, 0);
        Gui.click(Gui.button(database, "Einf\u00fcgen"));
        assertEquals(helpers + 1, mission.getHelfertabelle().getList().size());
        Gui.click(Gui.button(database, "Schlie\u00dfen"));
        // The file is looked for in the save path taken from the preferences.
        assertTrue(new File(Global.getInstance().propSavePath.getString(), "Helfer.dat").exists());

        // The database is opened a second time, and its first row must be the helper stored
        // before.
        Gui.clickLater(Gui.button(mission.getHelfertabelle(), "Helferdatenbank..."));
        database = Gui.window("Helferdatenbank");
        assertEquals("Bernd", ((Helfer) Gui.find(database, AbstractTableTab.class).getList().elementAt(0)).getName());
        Gui.click(Gui.button(database, "Schlie\u00dfen"));
    }

    /**
     * Selects the first unit with a mouse click on the map, then sets its state through a tool-bar
     * button, a question dialog and a hotkey. It also creates a location and changes the zoom,
     * checking the new status log row and the map's tool tip on the way.
     */
    @Test
    public void d_mapStatesLocationsAndZoomWriteTheStatusLog() {
        final Einsatz mission = Planner.mission();
        final KartePanel panel = mission.getKartePanel();
        final Karte map = panel.getKarte();
        final Einheit unit = (Einheit) mission.getEinheittabelle().getList().elementAt(0);
        // Renamed here so that the spreadsheet export in test f can find "KTW 2".
        unit.setName("KTW 2");
        State[] states = mission.getConfig().getStateArr();
        Gui.onEdt(new Runnable() {
            public void run() {
                Dimension size = map.getPreferredSize();
                // The unit's centre as the map draws it: kept inside the map.
                int x = Math.max(unit.getWidth() / 2, Math.min((int) (unit.getRelX() * size.width), size.width - unit.getWidth() / 2));
                int y = Math.max(unit.getHeight() / 2, Math.min((int) (unit.getRelY() * size.height), size.height - unit.getHeight() / 2));
                // A press and release at the same point, dispatched on the event thread, make the
                // unit under that point the map's active unit.
                map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false));
                map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false));
            }
        });
        assertSame(unit, map.getEinheitAktiv());

        // The button is found by its tool tip, which equals the state's description.
        Gui.click(Planner.toolTipButton(panel, states[4].getDescription()));
        assertSame(states[4], unit.getState());
        VectorToTableRowModelAdapter log = mission.getProtokolltabelle().getList();
        Protokollzeile row = (Protokollzeile) log.elementAt(log.size() - 1);
        assertSame(unit, row.getUnit());
        assertSame(states[4], row.getState());
        // The log row written by the state change has a duration of "0:00" right after the change.
        assertEquals("0:00", row.getDurationAsString());
        Dimension size = map.getPreferredSize();
        // Same clamped centre as for the click above, recomputed outside the event thread.
        // Example: map width 800, unit width 40, relX 0.99 gives min(792, 780) = 780, then max(20,
        // 780) = 780.
        int x = Math.max(unit.getWidth() / 2, Math.min((int) (unit.getRelX() * size.width), size.width - unit.getWidth() / 2));
        int y = Math.max(unit.getHeight() / 2, Math.min((int) (unit.getRelY() * size.height), size.height - unit.getHeight() / 2));
        // The tool tip at the unit's centre must name both its new state and the "0:00" duration.
        String tooltip = map.getToolTipText(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
        assertTrue(tooltip, tooltip.contains(states[4].toString()) && tooltip.contains("0:00"));

        // A state with a question asks for the location first.
        Gui.click(Planner.toolTipButton(panel, states[3].getDescription()));
        Window question = Gui.window("Standort");
        assertTrue(Gui.texts(question).contains(states[3].getQuestion()));
        // The location is picked by its name as the combo box item.
        Gui.find(question, JComboBox.class).setSelectedItem("B\u00fchne");
        Gui.click(Gui.button(question, "OK"));
        assertSame(states[3], unit.getState());
        assertEquals("B\u00fchne", unit.getLocation().getName());

        // The state's hotkey does what its button does.
        final KeyStroke keyStroke = states[1].getKeyStroke();
        // Looks up the action that the panel binds to the state's key stroke for
        // WHEN_IN_FOCUSED_WINDOW; notifyAction then runs it as the key press would.
        final Action hotkey = panel.getActionMap().get(panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(keyStroke));
        Gui.onEdt(new Runnable() {
            public void run() {
                KeyEvent key = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, keyStroke.getModifiers(),
                        keyStroke.getKeyCode(), KeyEvent.CHAR_UNDEFINED);
                SwingUtilities.notifyAction(hotkey, keyStroke, key, panel, key.getModifiers());
            }
        });
        assertSame(states[1], unit.getState());

        // The button opens a properties dialog, and the new location is appended as the last entry
        // of the location list.
        Gui.clickLater(Planner.toolTipButton(panel, "Neuen Ort erstellen"));
        Window editor = Gui.window("Eigenschaften");
        Gui.find(editor, JTextField.class).setText("Sammelplatz");
        Gui.click(Gui.button(editor, "OK"));
        assertEquals("Sammelplatz", ((Location) mission.getLocationList().elementAt(
                mission.getLocationList().size() - 1)).getName());

        // Picking "50%" in the panel's combo box sets the map's zoom factor to 0.5.
        Gui.find(panel, JComboBox.class).setSelectedItem("50%");
        assertEquals(0.5, map.getZoomFaktor(), 0.001);
    }

    /**
     * Edits the comment of a status log row and creates an emergency through the menu-bar item
     * shown by the preferences. It then waits for a reminder set one minute ahead to show, and for
     * auto-save to rewrite lage.sve.
     */
    @Test
    public void e_logEmergencyReminderAndAutoSave() throws Exception {
        final Einsatz mission = Planner.mission();
        State[] states = mission.getConfig().getStateArr();
        Einheit unit = (Einheit) mission.getEinheittabelle().getList().elementAt(0);

        // A status log row is edited with its dialog.
        Gui.later(new Runnable() {
            public void run() {
                mission.getProtokolltabelle().editRowAt(0);
            }
        });
        Window editor = Gui.window("Eigenschaften");
        List<JTextField> fields = Gui.all(editor, JTextField.class);
        // The comment is the last text field of the log row's dialog.
        fields.get(fields.size() - 1).setText("gepr\u00fcft");
        Gui.click(Gui.button(editor, "OK"));
        assertEquals("gepr\u00fcft", ((Protokollzeile) mission.getProtokolltabelle().getList().elementAt(0)).getComment());

        // "Neuer Einsatz" in the menu bar, shown by the preferences, opens the emergency dialog.
        Global.getInstance().propShowNewEmergencyMenuItem.setBoolean(true);
        // updatePreferences applies the changed flag, after which the item is found as a button in
        // the menu bar.
        Planner.sFrame.updatePreferences();
        Gui.clickLater(Gui.button(Planner.sFrame.getJMenuBar(), "Neuer Einsatz"));
        editor = Gui.window("Eigenschaften");
        // The boxes and fields are taken by position: box 1 picks the unit, box 2 the transport
        // target by name, text field 2 the message, plus the first check box.
        List<JComboBox> boxes = Gui.all(editor, JComboBox.class);
        boxes.get(1).setSelectedItem(unit);
        boxes.get(2).setSelectedItem("Klinikum");
        Gui.all(editor, JTextField.class).get(2).setText("Atemnot");
        Gui.all(editor, JCheckBox.class).get(0).setSelected(true);
        Gui.click(Gui.button(editor, "OK"));
        VectorToTableRowModelAdapter emergencies = mission.getEmergencyTable().getList();
        Emergency emergency = (Emergency) emergencies.elementAt(emergencies.size() - 1);
        assertEquals("Atemnot", emergency.getMessage());
        assertSame(unit, emergency.getUnit());
        assertEquals("Klinikum", emergency.getTransportTarget().getName());
        // After OK the emergency carries a turn-out time, and the unit has taken the config's
        // turn-out state.
        assertTrue(emergency.getTurnOutTime().length() > 0);
        assertSame(mission.getConfig().getTurnOutIdentifyingState(), unit.getState());

        // A reminder for the next minute shows its message then, and auto-save saves.
        Erinnerung reminder = new Erinnerung();
        reminder.setText("Essen ausgeben");
        // 60000 ms, so the reminder falls within the wait below.
        reminder.setTime(new Date(System.currentTimeMillis() + 60000));
        mission.getErinnerungtabelle().getList().add(reminder);
        // The interval is lowered from 7 to 1 so that an auto-save is expected during the waits
        // below: up to 75 s for the alarm, then up to 60 s for the file.
        mission.setSpeichernIntervall(1);
        long saved = Planner.file("lage.sve").lastModified();
        Window alarm = null;
        // Up to 750 × 100 ms = 75 s, longer than the reminder's 60 s lead; every showing window is
        // searched for the reminder's text.
        for (int i = 0; i < 750 && alarm == null; i++) {
            Gui.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && Gui.texts((Container) window).contains("Essen ausgeben")) {
                    alarm = window;
                }
            }
        }
        assertNotNull(alarm);
        assertTrue(Gui.texts((Container) alarm).contains(reminder.getTimeAsString() + " Uhr"));
        // A reminder that has gone off is no longer in the reminder table.
        assertEquals(-1, mission.getErinnerungtabelle().getList().indexOf(reminder));
        Gui.click(Gui.button((Container) alarm, "OK"));
        // Waits until the file's modification time moves past the value taken before the reminder
        // was added.
        for (int i = 0; i < 600 && Planner.file("lage.sve").lastModified() == saved; i++) {
            Gui.sleep(100);
        }
        assertTrue(Planner.file("lage.sve").lastModified() > saved);
    }

    /**
     * Exports all tables into one workbook of five sheets and checks that exporting a single table
     * is refused in the unregistered program. It then round-trips one reminder through a file
     * written directly with ExcelToolkit and read back by the table's import.
     */
    @Test
    public void f_excelExportOfAllTablesImportAndRefusedTableExport() throws Exception {
        final Einsatz mission = Planner.mission();
        Gui.clickLater(Gui.menuItem(Planner.sFrame, "Nach Excel exportieren..."));
        Gui.choose(Planner.file("lage.xls"));
        Gui.waitForMessage("Export erfolgreich");
        // The workbook is read back with the jxl library, and its first sheet must hold the unit
        // renamed in test d.
        jxl.Workbook workbook = jxl.Workbook.getWorkbook(Planner.file("lage.xls"));
        assertEquals(5, workbook.getNumberOfSheets());
        assertEquals("Einheiten", workbook.getSheet(0).getName());
        assertNotNull(workbook.getSheet(0).findCell("KTW 2"));
        workbook.close();

        int messages = Gui.MESSAGES.size();
        Gui.later(new Runnable() {
            public void run() {
                mission.getErinnerungtabelle().exportTableToExcel();
            }
        });
        // Polls until a message beyond the remembered index appears; that message must carry the
        // registration notice.
        for (int i = 0; i < 600 && Gui.MESSAGES.size() == messages; i++) {
            Gui.sleep(100);
        }
        assertTrue(Gui.MESSAGES.get(messages).contains("registr"));

        Erinnerung reminder = new Erinnerung();
        reminder.setText("Funkcheck");
        reminder.setTime(MainFrame.stringToTimeDate("20:15"));
        // The reminder list is cleared before the export so the file holds only this reminder, and
        // cleared again afterwards so that the imported row is the only one.
        mission.getErinnerungtabelle().getList().removeAllElements();
        mission.getErinnerungtabelle().getList().add(reminder);
        // The table is written with ExcelToolkit directly, bypassing the refused menu path.
        ExcelToolkit.exportExcelFile(Planner.file("termine.xls"), mission.getErinnerungtabelle().getTablePane().getTable(), "Termine", false);
        mission.getErinnerungtabelle().getList().removeAllElements();
        Gui.later(new Runnable() {
            public void run() {
                mission.getErinnerungtabelle().importTableFromExcel();
            }
        });
        Gui.choose(Planner.file("termine.xls"));
        // Polls until the import, started on the event queue and fed through the chooser, has
        // added a row.
        for (int i = 0; i < 600 && mission.getErinnerungtabelle().getList().size() == 0; i++) {
            Gui.sleep(100);
        }
        Erinnerung imported = (Erinnerung) mission.getErinnerungtabelle().getList().elementAt(0);
        assertEquals("Funkcheck", imported.getText());
        assertEquals("20:15", imported.getTimeAsString());
    }

    /**
     * Opens the print preview, paints its first PageComponent into an image, and looks for a pixel
     * of exactly Color.red, taken as the unregistered stamp; both dialogs are then closed.
     */
    @Test
    public void g_printPreviewShowsThePagesWithTheUnregisteredStamp() {
        Gui.clickLater(Gui.menuItem(Planner.sFrame, "Drucken..."));
        Window print = Gui.window("Einsatzdokumentation drucken");
        Gui.clickLater(Gui.button(print, "Druckvorschau"));
        Window preview = Gui.window("Druckvorschau");
        JComponent page = null;
        for (JComponent component : Gui.all(preview, JComponent.class)) {
            // The page is matched by its class's simple name, and only the first match is kept.
            if (page == null && component.getClass().getSimpleName().equals("PageComponent")) {
                page = component;
            }
        }
        assertNotNull(page);
        // The image has the page's preferred size, so the whole page is painted.
        BufferedImage image = new BufferedImage(page.getPreferredSize().width, page.getPreferredSize().height,
                BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        page.paint(graphics);
        graphics.dispose();
        boolean red = false;
        // The scan stops at the first pure red pixel.
        for (int x = 0; x < image.getWidth() && !red; x++) {
            for (int y = 0; y < image.getHeight() && !red; y++) {
                red = image.getRGB(x, y) == Color.red.getRGB();
            }
        }
        assertTrue(red);
        Gui.click(Gui.button(preview, "Schlie\u00dfen"));
        Gui.click(Gui.button(print, "Abbrechen"));
    }

    /**
     * Runs the risk estimate with 5000 in each empty enabled field and steps the tutorial once. It
     * then enters a made-up serial in the registration dialog, which is refused, so the title
     * still ends with the unregistered notice.
     */
    @Test
    public void h_riskEstimateTutorialAndRegistrationWithAMadeUpSerial() {
        Gui.clickLater(Gui.menuItem(Planner.sFrame, "Risikoabsch\u00e4tzung..."));
        Window risk = Gui.window("Absch\u00e4tzung des Gesamtrisikos");
        List<JTextField> fields = Gui.all(risk, JTextField.class);
        for (JTextField field : fields) {
            // Only empty, enabled fields are filled; prefilled or disabled ones keep their values.
            if (field.isEnabled() && field.getText().length() == 0) {
                field.setText("5000");
            }
        }
        Gui.click(Gui.button(risk, "Absch\u00e4tzung machen"));
        assertTrue(Gui.texts(risk).contains("Helfer"));
        Gui.click(Gui.button(risk, "OK"));

        Gui.clickLater(Gui.menuItem(Planner.sFrame, "Tutorial..."));
        Window tutorial = Gui.window("Tutorial");
        String first = Gui.texts(tutorial);
        Gui.click(Gui.button(tutorial, "Weiter"));
        // Weiter must change the shown text, and the next page mentions "Eigenschaften".
        assertFalse(first.equals(Gui.texts(tutorial)));
        assertTrue(Gui.texts(tutorial).contains("Eigenschaften"));
        Gui.click(Gui.button(tutorial, "Schlie\u00dfen"));

        // sAcceptLicence is turned off while the licence dialog is driven by hand here; the
        // finally block turns it back on even when an assertion fails.
        Gui.sAcceptLicence = false;
        try {
            Gui.clickLater(Gui.menuItem(Planner.sFrame, "Lizenz..."));
            Window licence = Gui.window("Lizenzbedingungen");
            Gui.clickLater(Gui.button(licence, "Jetzt registrieren!"));
            Window register = Gui.window("Registrierung");
            List<JTextField> serial = Gui.all(register, JTextField.class);
            serial.get(0).setText("Max Muster");
            // The first field takes the name, and each following serial field gets the same four
            // characters.
            for (int i = 1; i < serial.size(); i++) {
                serial.get(i).setText("1A2B");
            }
            int messages = Gui.MESSAGES.size();
            Gui.clickLater(Gui.button(register, "OK"));
            for (int i = 0; i < 600 && Gui.MESSAGES.size() == messages; i++) {
                Gui.sleep(100);
            }
            // The first message after the click must report the serial as invalid.
            assertTrue(Gui.MESSAGES.get(messages).contains("ung\u00fcltig"));
            Gui.click(Gui.button(register, "Abbrechen"));
            Gui.click(Gui.button(licence, "Akzeptieren"));
        } finally {
            Gui.sAcceptLicence = true;
        }
        assertTrue(Planner.sFrame.getTitle().endsWith("Nicht registriert!"));
    }
}
