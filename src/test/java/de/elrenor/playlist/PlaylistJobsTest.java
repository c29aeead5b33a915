/*
 * Drives the playlist program end to end. The class setup makes a temporary home with MP3 files in
 * Rock and Jazz folders, one of them carrying an ID3v2.3 tag, writes an ini naming a stub script
 * as player and recorder, and starts the program's main on its own thread. The tests run in name
 * order and build on each other through sFrame, the song database and files in the working
 * directory. Static helpers find buttons by tool tip, the choice and play tables, database songs
 * by title, and poll for files or for the play thread.
 */
package de.elrenor.playlist;

import static org.junit.Assert.*;

import com.mpatric.mp3agic.ID3v23Tag;

import de.elrenor.Gui;
import de.elrenor.playlist.data.Marker;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.table.SongTable;
import de.elrenor.playlist.ui.table.SongTablePanel;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.BrowseTextField;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The playlist jobs, from the program's start, on MP3 files in genre folders made for them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaylistJobsTest {
    /**
     * Root of the genre folders; its parent, the temporary home, also takes the list, cover and
     * copy target files.
     */
    static File sMusic;
    static MainFrame sFrame;

    @BeforeClass
    public static void start() throws Exception {
        // user.home is set before main runs, so the program sees the temporary directory as its
        // home.
        File home = Files.createTempDirectory("plhome").toFile();
        System.setProperty("user.home", home.getPath());
        sMusic = new File(home, "mp3");
        new File(sMusic, "Rock").mkdirs();
        new File(sMusic, "Jazz").mkdirs();
        // These two files have no tag, so their artist and title must come from the "Artist -
        // Title" file names, as checked in test b.
        Mp3Files.write(new File(sMusic, "Rock/Alpha - Eins.mp3"), 40);
        Mp3Files.write(new File(sMusic, "Jazz/Gamma - Drei.mp3"), 40);
        // The third file is written outside the music folder, tagged with mp3agic, and saved into
        // Rock. Its tag (artist Beta, title Zwei) differs from its file name.
        com.mpatric.mp3agic.Mp3File tagged = new com.mpatric.mp3agic.Mp3File(
                Mp3Files.write(new File(home, "beta.mp3"), 40));
        ID3v23Tag tag = new ID3v23Tag();
        tag.setTitle("Zwei");
        tag.setArtist("Beta");
        tagged.setId3v2Tag(tag);
        tagged.save(new File(sMusic, "Rock/beta.mp3").getPath());

        // The program's files in the working directory are deleted so that each run starts with no
        // stored settings, database, play list or player log.
        String[] files = { Constants.PLAYLIST_INI_DATEINAME, Constants.DATABASE_FILENAME,
            Constants.DATABASE_BACKUP_FILENAME, Constants.ABSPIELLISTE_DATEINAME, "player.log" };
        for (int i = 0; i < files.length; i++) {
            new File(files[i]).delete();
        }
        // The stub's absolute path goes into the ini for both programs; test d later reads
        // player.log to see what the stub was called with.
        String player = new File("../../stubs/player.sh").getCanonicalPath();
        FileOutputStream ini = new FileOutputStream(Constants.PLAYLIST_INI_DATEINAME);
        ini.write(("Abspielprogramm=" + player + "\nAufnahmeprogramm=" + player + "\n").getBytes());
        ini.close();

        // A "Ja" answer is set before the program starts, for the question shown during startup.
        Gui.answer("Ja");
        Thread start = new Thread() {
            public void run() {
                MainFrame.main(new String[] { "-test" });
            }
        };
        start.start();
        // main() ends once the licence dialog, shown after the main window, has been accepted.
        start.join(120000);
        // join waits up to 120 s, and the assertion fails if main has not returned by then.
        assertFalse(start.isAlive());
        sFrame = (MainFrame) Gui.window("Elrenor Playlist 2.6.1");
    }

    /** The first button whose tool tip (without its HTML) reads so, or the last one for the play table. */
    static JButton toolTipButton(Container container, String toolTip, boolean last) {
        JButton found = null;
        for (JButton button : Gui.all(container, JButton.class)) {
            // Tags become spaces and runs of whitespace collapse, so
            // "<html>Öffnet<br>einen</html>" reads "Öffnet einen"; String.valueOf turns a missing
            // tool tip into "null".
            String tip = String.valueOf(button.getToolTipText()).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            // With last set, each later match replaces found, so the last button in component
            // order wins; otherwise the first match stays.
            if (tip.equals(toolTip) && (found == null || last)) {
                found = button;
            }
        }
        assertNotNull("no button " + toolTip, found);
        return found;
    }

    /**
     * Takes the first match; clickInPlayBar uses the last one for buttons that exist in both tool
     * bars.
     */
    static JButton toolTipButton(Container container, String toolTip) {
        return toolTipButton(container, toolTip, false);
    }

    static SongTablePanel choice() {
        return Gui.find(sFrame, SongTablePanel.class);
    }

    /**
     * The play table is located with the helper from PlaylistStartTest.
     */
    static SongTable play() {
        return PlaylistStartTest.findPlayTable(sFrame.getContentPane());
    }

    /**
     * Searches the database linearly and returns the first song whose title matches exactly; an
     * unknown title fails the test.
     */
    static Song song(String title) {
        for (Enumeration songs = Global.getDatabase().elements(); songs.hasMoreElements();) {
            Song song = (Song) songs.nextElement();
            if (title.equals(song.getSongTitle())) {
                return song;
            }
        }
        throw new AssertionError("no song " + title);
    }

    /**
     * Polls for up to 60 s until the file's existence matches the expectation, then asserts it.
     */
    static void waitFor(File file, boolean exists) {
        for (int i = 0; i < 600 && file.exists() != exists; i++) {
            Gui.sleep(100);
        }
        assertEquals(exists, file.exists());
    }

    /**
     * Detects the player's thread by its class name among all live threads.
     */
    static boolean playThreadRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("PlayManager$AbspielThread")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Choosing "Lied ans Ende" must store "moveSongToEndOfList"; test d relies on it when the
     * played song moves to the end.
     */
    @Test
    public void a_preferencesAreStored() {
        Gui.clickLater(Gui.menuItem(sFrame, "Einstellungen..."));
        Window dialog = Gui.window("Einstellungen");
        for (JRadioButton radio : Gui.all(dialog, JRadioButton.class)) {
            if (radio.getText().startsWith("Lied ans Ende")) {
                radio.setSelected(true);
            }
        }
        Gui.click(Gui.button(dialog, "OK"));
        assertEquals("moveSongToEndOfList", PlaylistProperties.getInstance().propPlayManagerAfterSongWasPlayed.getString());
    }

    /**
     * The update must find three songs. The tagged file takes its artist and title from the tag,
     * the other two take theirs from the file name, and each song's genre comes from its folder.
     */
    @Test
    public void b_updateDatabaseReadsTagsOrFileNamesAndGenreFolders() {
        Gui.clickLater(Gui.menuItem(sFrame, "Datenbank aktualisieren..."));
        Window dialog = Gui.window("Datenbank aktualisieren");
        Gui.click(Gui.button(dialog, "Start"));
        Window summary = Gui.window("Zusammenfassung");
        assertTrue(Gui.texts(summary).contains("3 Lieder zur Datenbank"));
        Gui.click(Gui.button(summary, "OK"));
        Gui.click(Gui.button(dialog, "Schliessen"));
        assertEquals(3, Global.getDatabase().size());
        assertEquals("Beta", song("Zwei").getArtist());
        assertEquals("Rock", song("Zwei").getGenre());
        assertEquals("Alpha", song("Eins").getArtist());
        assertEquals("Jazz", song("Drei").getGenre());

        // A renamed volume keeps one database entry per song.
        de.elrenor.playlist.data.Volume volume = song("Zwei").getVolume();
        String name = volume.getName();
        volume.setName(name + " 2");
        assertEquals(3, Global.getDatabase().size());
        volume.setName(name);
        assertEquals(3, Global.getDatabase().size());
    }

    /**
     * Selecting the Rock node fills the current tab with that folder's two songs and names the tab
     * after it; a new tab is then opened and closed again.
     */
    @Test
    public void c_treeNodesFillTheTabsWhichCanBeAddedAndRemoved() {
        final JTree tree = Gui.find(sFrame, JTree.class);
        Gui.onEdt(new Runnable() {
            public void run() {
                // Runs on the event thread; if several rows read "Rock", the last one is selected.
                for (int row = 0; row < tree.getRowCount(); row++) {
                    if (tree.getPathForRow(row).getLastPathComponent().toString().equals("Rock")) {
                        tree.setSelectionRow(row);
                    }
                }
            }
        });
        assertEquals(2, choice().getRowCount());
        JTabbedPane tabs = Gui.find(choice(), JTabbedPane.class);
        assertEquals("Rock", tabs.getTitleAt(tabs.getSelectedIndex()));
        Gui.click(toolTipButton(sFrame, "\u00d6ffnet einen neuen Tab"));
        assertEquals(2, tabs.getTabCount());
        Gui.click(toolTipButton(sFrame, "Schlie\u00dft den aktuellen Tab"));
        assertEquals(1, tabs.getTabCount());
    }

    /**
     * Inserts the two Rock songs, copies and pastes the first so that it appears twice, moves the
     * other up, cuts it, and shuffles. It then plays and starts the recorder through the stub, and
     * finally tries to play with no player set.
     */
    @Test
    public void d_playTableEditsAndPlaysWithThePlayerOfThePreferences() throws Exception {
        Gui.click(toolTipButton(sFrame, "F\u00fcgt die oben markierten Lieder in die Liste ein"));
        final SongTable play = play();
        assertEquals(2, play.getRowCount());
        Gui.onEdt(new Runnable() {
            public void run() {
                play.getSelectionModel().setSelectionInterval(0, 0);
            }
        });
        Song first = play.getSongAt(0);
        clickInPlayBar("Kopiert die markierten Lieder in die Zwischenablage (Strg+C)");
        clickInPlayBar("F\u00fcgt die Lieder in der Zwischenablage in die Liste ein (Strg+V)");
        // The pasted copy sits next to its original, so the rows read first, first, other.
        assertEquals(3, play.getRowCount());
        assertSame(first, play.getSongAt(0));
        assertSame(first, play.getSongAt(1));
        final Song other = play.getSongAt(2);
        Gui.onEdt(new Runnable() {
            public void run() {
                play.getSelectionModel().setSelectionInterval(2, 2);
            }
        });
        // Moving row 2 up places it at row 1 and keeps it selected there.
        clickInPlayBar("Bewegt die markierten Lieder nach oben (Strg+Pfeil oben)");
        assertSame(other, play.getSongAt(1));
        assertTrue(play.getSelectionModel().isSelectedIndex(1));
        // Cutting removes the selected row, leaving two rows.
        clickInPlayBar("Schneidet die markierten Lieder aus der Liste aus (Strg+X)");
        assertEquals(2, play.getRowCount());
        clickInPlayBar("Wirft die Liste durcheinander");
        assertEquals(2, play.getRowCount());

        Song top = play.getSongAt(0);
        clickInPlayBar("Spielt die Liste von oben nach unten ab (Strg+P)");
        File log = new File("player.log");
        // Polls until the top song has been counted as heard.
        for (int i = 0; i < 600 && top.getHowOftenHeard() == 0; i++) {
            Gui.sleep(100);
        }
        assertEquals(1, top.getHowOftenHeard());
        assertNotNull(top.getLastTimeHeard());
        String played = new String(IOToolkit.loadFile(log));
        assertTrue(played.contains("Playlist.m3u"));
        // The log must name the song's file without its leading separator and with slashes, e.g.
        // "\Rock\beta.mp3" becomes "Rock/beta.mp3".
        assertTrue(played.contains(top.getFilename().replace('\\', '/').substring(1)));
        // After playing, the song moves to the end of the list (the preferences say so).
        assertSame(top, play.getSongAt(1));
        clickInPlayBar("Stoppt die Wiedergabe (Strg+S)");
        clickInPlayBar("\u00d6ffnet das Programm zum Aufnehmen von Liedern");
        // Waits until the log has at least two more lines than it had after playing, which shows
        // the recorder was started.
        for (int i = 0; i < 600 && new String(IOToolkit.loadFile(log)).split("\n").length <= played.split("\n").length + 1; i++) {
            Gui.sleep(100);
        }
        assertTrue(new String(IOToolkit.loadFile(log)).split("\n").length > played.split("\n").length + 1);

        // With no player set, a player picked and then cancelled is not stored, and playing ends.
        PlaylistProperties prop = PlaylistProperties.getInstance();
        String player = prop.propPlayerProgram.getString();
        // With the player cleared, play asks for one; the chooser is cancelled, the setting stays
        // empty, and the play thread ends. The old player is restored for the later tests.
        prop.propPlayerProgram.setString("");
        clickInPlayBar("Spielt die Liste von oben nach unten ab (Strg+P)");
        Gui.choose(new File(player), false);
        for (int i = 0; i < 600 && playThreadRuns(); i++) {
            Gui.sleep(100);
        }
        assertFalse(playThreadRuns());
        assertEquals("", prop.propPlayerProgram.getString());
        prop.propPlayerProgram.setString(player);
    }

    /** Clicks the button of the play table's tool bar (the lower one). */
    static void clickInPlayBar(String toolTip) {
        Gui.click(toolTipButton(sFrame, toolTip, true));
    }

    /**
     * Sets the selection on the event thread.
     */
    static void select(final SongTable table, final int row) {
        Gui.onEdt(new Runnable() {
            public void run() {
                table.getSelectionModel().setSelectionInterval(row, row);
            }
        });
    }

    /**
     * Saves the play list as party.lst next to the music folder, clears the table, opens the list
     * again, and checks the row count and the remembered list folder. A second open whose chooser
     * is cancelled must leave the table empty.
     */
    @Test
    public void e_playListIsSavedAndOpenedAsLstFile() {
        File list = new File(sMusic.getParentFile(), "party.lst");
        int rows = play().getRowCount();
        Gui.clickLater(Gui.menuItem(sFrame, "Liste speichern..."));
        Gui.choose(list);
        waitFor(list, true);
        Gui.onEdt(new Runnable() {
            public void run() {
                play().deleteAllRows();
            }
        });
        Gui.clickLater(Gui.menuItem(sFrame, "Liste \u00f6ffnen..."));
        Gui.choose(list);
        for (int i = 0; i < 600 && play().getRowCount() != rows; i++) {
            Gui.sleep(100);
        }
        assertEquals(rows, play().getRowCount());
        assertEquals(list.getParent(), PlaylistProperties.getInstance().propLastSongListPath.getString());

        // A list picked in the chooser and then cancelled is not opened.
        Gui.onEdt(new Runnable() {
            public void run() {
                play().deleteAllRows();
            }
        });
        Gui.clickLater(Gui.menuItem(sFrame, "Liste \u00f6ffnen..."));
        Gui.choose(list, false);
        // An empty task is run through onEdt after the events the cancel queued, so the check
        // below sees their effect.
        Gui.onEdt(new Runnable() {
            public void run() {
            }
        });
        assertEquals(0, play().getRowCount());
    }

    /**
     * Each title is saved through the tag dialog, and the file is renamed to "Artist_Title.mp3";
     * the rating is saved along with it. The test then covers saving a cover under a name without
     * extension, a failed tag write after a move, and a song whose file has gone.
     */
    @Test
    public void f_tagsEditedInTheDialogAreInTheFileWhichIsRenamed() throws Exception {
        Song song = song("Eins");
        // The second title changes only the letter case, and so does the file's new name.
        String[] titles = { "Erstes", "ERSTES" };
        for (String title : titles) {
            File old = new File(song.getFullFilename());
            SongTable table = choice().getCurrentTable();
            // Selects the song's row in the current choice table.
            for (int row = 0; row < table.getRowCount(); row++) {
                if (table.getSongAt(row) == song) {
                    select(table, row);
                }
            }
            Gui.clickLater(Gui.menuItem(sFrame, "Auswahltabelle", "ID3-Tag bearbeiten..."));
            Window dialog = Gui.window("Liedinfomationen bearbeiten");
            List<JTextField> fields = Gui.all(dialog, JTextField.class);
            fields.get(0).setText(title);
            // The rating box is recognised by the type of its selected item.
            for (JComboBox box : Gui.all(dialog, JComboBox.class)) {
                if (box.getSelectedItem() instanceof de.elrenor.playlist.data.Valuation) {
                    box.setSelectedItem(de.elrenor.playlist.data.Valuation.GOOD);
                }
            }
            Gui.click(Gui.button(dialog, "Speichern"));
            // "Erstes" gives "Alpha_Erstes.mp3", and then "ERSTES" gives "Alpha_ERSTES.mp3", which
            // differs only in letter case.
            String name = "Alpha_" + title + ".mp3";
            // The database song gets its new name last, after the file is renamed and tagged.
            for (int i = 0; i < 600 && !new File(song.getFullFilename()).getName().equals(name); i++) {
                Gui.sleep(100);
            }
            assertEquals(title, song.getSongTitle());
            File file = new File(song.getFullFilename());
            assertEquals(name, file.getName());
            assertFalse(old.exists());
            // The tags are read back with the program's own reader, so title, artist and rating
            // must all be in the file.
            de.elrenor.playlist.io.Mp3File tags = new de.elrenor.playlist.io.Mp3File(file.getPath());
            tags.importSongData();
            assertEquals(title, tags.getSongTitle());
            assertEquals("Alpha", tags.getArtist());
            assertSame(de.elrenor.playlist.data.Valuation.GOOD, tags.getValuation());
        }

        // A cover saved under a name without ".jpg" asks before it replaces the file with that name.
        File jpg = new File(sMusic.getParentFile(), "cover.jpg");
        // A 4×4 RGB image is written as the JPEG cover that the dialog loads.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        Gui.clickLater(Gui.menuItem(sFrame, "Auswahltabelle", "ID3-Tag bearbeiten..."));
        Window dialog = Gui.window("Liedinfomationen bearbeiten");
        Gui.clickLater(Gui.button(dialog, "Laden..."));
        Gui.choose(jpg);
        JButton saveCover = (JButton) Gui.button(dialog, "Speichern...");
        // Polls until the cover's save button is enabled after loading.
        for (int i = 0; i < 600 && !saveCover.isEnabled(); i++) {
            Gui.sleep(100);
        }
        Gui.clickLater(saveCover);
        // "cover" has no extension, and cover.jpg already exists, so the program asks before
        // replacing it.
        Gui.choose(new File(jpg.getParentFile(), "cover"));
        Gui.waitForMessage("besteht bereits");

        // A song moved (as the preferences say) out of a folder that it leaves empty goes back there
        // when its tags can't be written.
        File rock = new File(song.getFullFilename());
        // The file is moved into a new Solo folder and the song's name is pointed there; its bytes
        // are kept, and the file is emptied so that writing its tags fails.
        File solo = new File(new File(sMusic, "Solo"), rock.getName());
        solo.getParentFile().mkdir();
        assertTrue(rock.renameTo(solo));
        String name = song.getFilename();
        song.setFilename(File.separator + "Solo" + File.separator + solo.getName());
        byte[] mp3 = IOToolkit.loadFile(solo);
        new FileOutputStream(solo).close();
        Gui.click(Gui.button(dialog, "Speichern"));
        Gui.waitForMessage("Kann ID-Tag(s) nicht speichern");
        // After the failure the file is still in Solo; the next lines write the kept bytes back at
        // the old place, delete Solo, and restore the song's name.
        waitFor(solo, true);
        FileOutputStream out = new FileOutputStream(rock);
        out.write(mp3);
        out.close();
        assertTrue(solo.delete() && solo.getParentFile().delete());
        song.setFilename(name);

        // A song whose file has gone asks whether its volume is to be brought up to date.
        File file = new File(song.getFullFilename());
        // The file is renamed away so the song's file is missing; "Abbrechen" answers the question
        // below, and "Ja" is set again afterwards.
        File moved = new File(file.getPath() + ".weg");
        assertTrue(file.renameTo(moved));
        Gui.answer("Abbrechen");
        Gui.clickLater(Gui.menuItem(sFrame, "Auswahltabelle", "ID3-Tag bearbeiten..."));
        Gui.waitForMessage("wurde verschoben oder gel\u00f6scht");
        Gui.answer("Ja");
        assertTrue(moved.renameTo(file));
    }

    /**
     * Cuts the Jazz song, first with an invalid range and then properly, shows the list
     * information, and exports song information as HTML. It then copies the list to a folder and
     * to a file, where the copy fails, and finally deletes the song and its database entry.
     */
    @Test
    public void g_cutListInfoExportCopyAndDelete() throws Exception {
        final Song song = song("Drei");
        SongTable table = play();
        Gui.onEdt(new Runnable() {
            public void run() {
                play().deleteAllRows();
                play().addSong(song);
            }
        });
        select(table, 0);
        File file = new File(song.getFullFilename());
        // The length before cutting: the failed cut must keep it, and the real cut must shorten
        // the file.
        long length = file.length();

        Gui.clickLater(Gui.menuItem(sFrame, "Abspieltabelle", "Lied Beschneiden..."));
        Window cut = Gui.window("Song schneiden");
        // A range that is no number is reported, and the dialog stays open with the file unchanged.
        JTextField from = Gui.all(cut, JTextField.class).get(0);
        String fromText = from.getText();
        from.setText("x");
        Gui.click(Gui.button(cut, "Start"));
        Gui.waitForMessage("NumberFormatException");
        assertTrue(cut.isShowing());
        assertEquals(length, file.length());
        from.setText(fromText);
        // With the first check box selected, the old file is kept at its full length under the
        // ".old" suffix.
        Gui.all(cut, javax.swing.JCheckBox.class).get(0).setSelected(true);
        Gui.click(Gui.button(cut, "Start"));
        assertTrue(file.length() < length);
        assertEquals(length, new File(file.getPath() + ".old").length());

        Gui.clickLater(Gui.menuItem(sFrame, "Abspieltabelle", "Listeninformationen..."));
        Window info = Gui.window("Listeninformationen");
        assertTrue(Gui.texts(info).contains("Anzahl Lieder"));
        Gui.click(Gui.button(info, "OK"));

        File export = new File("Playlist.html");
        export.delete();
        Gui.clickLater(Gui.menuItem(sFrame, "Abspieltabelle", "Liedinformationen exportieren..."));
        Window exportDialog = Gui.window("Songerinformationen exportieren");
        // A name typed without its extension gets the one of the format.
        Gui.find(exportDialog, BrowseTextField.class).setText("Playlist");
        Gui.clickLater(Gui.button(exportDialog, "OK"));
        // The dialog closes once its message about the export has been answered; a dialog opened
        // while that message shows would belong to it and close with it.
        for (int i = 0; i < 600 && exportDialog.isShowing(); i++) {
            Gui.sleep(100);
        }
        assertTrue(new String(IOToolkit.loadFile(export), "UTF-8").contains("Drei"));

        // The copy is expected to place the song in a "Jazz" subfolder of the target.
        File target = new File(sMusic.getParentFile(), "kopie");
        target.mkdirs();
        Gui.clickLater(Gui.menuItem(sFrame, "Abspieltabelle", "Liste in Verzeichnis kopieren..."));
        Window copy = Gui.window("Lieder in Verzeichnis kopieren");
        Gui.all(copy, JTextField.class).get(0).setText(target.getPath());
        Gui.click(Gui.button(copy, "Start"));
        waitFor(new File(target, "Jazz/" + file.getName()), true);
        // The dialog closes when the copy ends.
        for (int i = 0; i < 600 && copy.isShowing(); i++) {
            Gui.sleep(100);
        }
        // A file as the target: the message names the song's file.
        Gui.clickLater(Gui.menuItem(sFrame, "Abspieltabelle", "Liste in Verzeichnis kopieren..."));
        copy = Gui.window("Lieder in Verzeichnis kopieren");
        // The HTML export file is given as the target, which is a file rather than a folder.
        Gui.all(copy, JTextField.class).get(0).setText(export.getPath());
        Gui.click(Gui.button(copy, "Start"));
        Gui.waitForMessage("Kann die Datei '" + file.getName() + "' nicht");

        Gui.clickLater(Gui.menuItem(sFrame, "Abspieltabelle", "Lied l\u00f6schen..."));
        Gui.click(Gui.button(Gui.window("Lied l\u00f6schen"), "Ja"));
        waitFor(file, false);
        // The database entry goes only after the file has been deleted, so it is polled for too.
        for (int i = 0; i < 600 && Global.getDatabase().getDbSongFor(song) != null; i++) {
            Gui.sleep(100);
        }
        assertNull(Global.getDatabase().getDbSongFor(song));
    }

    /**
     * A search for "zwei" opens a tab of that name with the one matching song. The marker popup
     * then marks that song "Rot", the duplicate search opens its tab, and the help window shows
     * its first chapter.
     */
    @Test
    public void h_searchDuplicatesHelpAndMarkers() {
        Gui.clickLater(Gui.menuItem(sFrame, "Song Suchen..."));
        Window search = Gui.window("Song suchen");
        ((JTextField) Gui.find(search, JComboBox.class).getEditor().getEditorComponent()).setText("zwei");
        Gui.find(search, JComboBox.class).setSelectedItem("zwei");
        Gui.click(Gui.button(search, "Suchen"));
        for (int i = 0; i < 600 && choice().getRowCount() != 1; i++) {
            Gui.sleep(100);
        }
        JTabbedPane tabs = Gui.find(choice(), JTabbedPane.class);
        assertEquals("zwei", tabs.getTitleAt(tabs.getSelectedIndex()));
        assertEquals("Zwei", choice().getSongAt(0).getSongTitle());

        // The marker popup marks the selected song.
        final SongTable table = choice().getCurrentTable();
        select(table, 0);
        Gui.click(toolTipButton(sFrame, "Markiert die selektierten Lieder."));
        JList markers = null;
        // The marker list is the showing list whose first element is a Marker; if several match,
        // the last one found is used.
        for (Window window : Window.getWindows()) {
            for (JList list : Gui.all(window, JList.class)) {
                if (list.isShowing() && list.getModel().getSize() > 0 && list.getModel().getElementAt(0) instanceof Marker) {
                    markers = list;
                }
            }
        }
        for (int i = 0; i < markers.getModel().getSize(); i++) {
            if ("Rot".equals(((Marker) markers.getModel().getElementAt(i)).getText())) {
                // Selecting the "Rot" entry assigns that marker to the selected song.
                markers.setSelectedIndex(i);
            }
        }
        assertEquals("Rot", song("Zwei").getMarker().getText());

        Gui.clickLater(Gui.menuItem(sFrame, "Doppelte Lieder suchen..."));
        Window duplicates = Gui.window("Suche doppelte Lieder");
        Gui.click(Gui.button(duplicates, "Start"));
        // Polls until the selected tab is titled "Doppelte Lieder".
        for (int i = 0; i < 600 && !"Doppelte Lieder".equals(tabs.getTitleAt(tabs.getSelectedIndex())); i++) {
            Gui.sleep(100);
        }
        assertEquals("Doppelte Lieder", tabs.getTitleAt(tabs.getSelectedIndex()));

        Gui.clickLater(Gui.menuItem(sFrame, "Hilfe..."));
        assertTrue(Gui.texts(Gui.window("Hilfe")).contains("Erste Schritte"));
    }

    /**
     * Shutting down must write the ini with the recorder, play rule, markers and window state, the
     * database, and the play list; each is read back from its file.
     */
    @Test
    public void i_exitKeepsTheDatabaseThePlayListMarkersAndWindowSize() throws Exception {
        final Song song = song("Zwei");
        Gui.onEdt(new Runnable() {
            public void run() {
                play().deleteAllRows();
                play().addSong(song);
            }
        });
        sFrame.storeWindowSize();
        sFrame.shutDown();
        Properties ini = new Properties();
        ini.load(new FileInputStream(Constants.PLAYLIST_INI_DATEINAME));
        assertEquals(new File("../../stubs/player.sh").getCanonicalPath(), ini.getProperty("Aufnahmeprogramm"));
        assertEquals("moveSongToEndOfList", ini.getProperty("PlayManager.afterSongWasPlayed"));
        assertEquals("7", ini.getProperty("marker.size"));
        assertEquals("Rot", ini.getProperty("marker.2.text"));
        assertNotNull(ini.getProperty("main.frame.maximized"));
        de.elrenor.playlist.data.Database database = new de.elrenor.playlist.data.Database();
        database.load();
        // Two songs remain, since test g deleted the Jazz song.
        assertEquals(2, database.size());
        assertEquals("Beta", database.getDbSongFor(song).getArtist());
        // A new table loads the stored play list, which holds only the song put there above.
        SongTable playTable = new SongTable();
        playTable.load(Constants.ABSPIELLISTE_DATEINAME);
        assertEquals(1, playTable.getRowCount());
        assertEquals("Zwei", playTable.getSongAt(0).getSongTitle());
    }
}
