/*
 * Starts the playlist from its main method as on a very first start, then checks the licence
 * dialog, the main window's menus and the help window. Before the test, the ini, database, backup,
 * play list and ErsterStart.TMP files are deleted from the working folder so that the program
 * finds none of them. The licence is accepted on the event thread, the test waits for main to
 * return, and then inspects the frame.
 */
package de.elrenor.playlist;

import static org.junit.Assert.*;

import de.elrenor.Gui;
import de.elrenor.playlist.ui.table.SongTable;
import de.elrenor.playlist.ui.table.SongTablePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the playlist as a user does, in an empty working folder. */
public class PlaylistStartTest {

    @BeforeClass
    public static void emptyWorkingFolder() {
        String[] files = { Constants.PLAYLIST_INI_DATEINAME, Constants.DATABASE_FILENAME,
            Constants.DATABASE_BACKUP_FILENAME, Constants.ABSPIELLISTE_DATEINAME, "ErsterStart.TMP" };
        for (int i = 0; i < files.length; i++) {
            // The result of delete is ignored, so a file that is not there causes no error.
            new File(files[i]).delete();
        }
    }

    @Test
    public void firstStartShowsLicenceMainWindowAndFirstSteps() throws Exception {
        Thread start = new Thread() {
            public void run() {
                MainFrame.main(new String[] { "-test" });
            }
        };
        start.start();
        final Window licence = Gui.window("Lizenzbedingungen f\u00fcr Elrenor Playlist 2.6.1");
        // main is expected to return only once the licence is accepted; the join below waits at
        // most 120 s for that.
        assertTrue(licence instanceof JDialog && ((JDialog) licence).isModal());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // invokeAndWait makes the click run on the event thread and finish before the test
                // goes on.
                Gui.button((Container) licence, "Akzeptieren").doClick();
            }
        });
        start.join(120000);
        assertFalse(start.isAlive());

        MainFrame frame = (MainFrame) Gui.window("Elrenor Playlist 2.6.1");
        JMenuBar menuBar = ((JFrame) frame).getJMenuBar();
        String[] menus = { "Datei", "Auswahltabelle", "Abspieltabelle", "Extras" };
        assertEquals(menus.length, menuBar.getMenuCount());
        for (int i = 0; i < menus.length; i++) {
            assertEquals(menus[i], menuBar.getMenu(i).getText());
        }
        assertTrue(Gui.window("Hilfe").isShowing());
        // The ErsterStart.TMP file must be gone after the first start.
        assertFalse(new File("ErsterStart.TMP").exists());
    }

    /** The play table: the song table that is not one of the choice tabs. */
    static SongTable findPlayTable(Container container) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof SongTable) {
                return (SongTable) children[i];
            }
            if (children[i] instanceof Container && !(children[i] instanceof SongTablePanel)) {
                SongTable found = findPlayTable((Container) children[i]);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
