/*
 * JUnit tests for the tools library: an error stream that writes to a log file only while enabled,
 * Converter string and CSV round trips, property-backed values and indexed fields, filename and
 * path helpers, and a sorted vector. Each test builds its own objects. Files go under a
 * TemporaryFolder rule, so nothing persists between tests.
 */
package de.elrenor.tools;

import static org.junit.Assert.*;

import de.elrenor.tools.io.ErrorMessageOutputStream;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.prop.StringProperty;
import de.elrenor.tools.prop.StringPropertyField;
import de.elrenor.tools.util.Converter;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void errorLogIsWrittenOnlyWhileAskedAndOldLogKeptAsBak() throws Exception {
        File log = new File(mTmp.getRoot(), "error.log");
        // The log already exists before the stream is built, which lets the test check that
        // construction moves it to a ".bak" file and does not create a fresh log.
        IOToolkit.copy(writeFile("old run"), log);
        ErrorMessageOutputStream stream = new ErrorMessageOutputStream(null, false, log.getPath(), false);
        PrintStream err = new PrintStream(stream, true);
        err.println("not logged");
        assertFalse(log.exists());
        assertEquals("old run", new String(IOToolkit.loadFile(new File(log.getPath() + ".bak"))));
        // Only output written while the flag is true is expected in the log, so the file ends up
        // holding exactly the one "logged" line plus the platform line separator.
        stream.setFehlerInDateiSchreiben(true);
        err.println("logged");
        stream.setFehlerInDateiSchreiben(false);
        err.println("not logged either");
        assertEquals("logged" + System.lineSeparator(), new String(IOToolkit.loadFile(stream.getLogFile())));
    }

    @Test
    public void converterRoundTrips() {
        // Tab, semicolon, backslash, "x" and newline; escaping should turn tab and newline into
        // "\t" and "\n", double the backslash, and keep the semicolon.
        String separator = "\t;\\x\n";
        assertEquals("\\t;\\\\x\\n", Converter.decodeToEscapedString(separator));
        assertEquals(separator, Converter.encodeEscapedString(Converter.decodeToEscapedString(separator)));
        assertArrayEquals(new int[] {1, 7, 12}, Converter.csvToIntArray(Converter.toCSV(new int[] {1, 7, 12})));
        // The empty middle entry must survive the round trip as an empty string.
        assertArrayEquals(new String[] {"a", "", "c"}, Converter.csvToStringArray(Converter.toCSV(new Object[] {"a", "", "c"})));
        assertEquals(0, Converter.csvToStringArray("").length);
        // One non-numeric entry makes the whole parse return null.
        assertNull(Converter.csvToIntArray("1;x"));
        assertEquals(java.awt.Color.red, Converter.toColor(Converter.toString(java.awt.Color.red), null));
        // Text that is not parsed as a colour yields the supplied default.
        assertEquals(java.awt.Color.blue, Converter.toColor("1,2", java.awt.Color.blue));
    }

    @Test
    public void propertiesRemoveNullAndFieldsDropEntriesPastTheirSize() {
        Properties props = new Properties();
        StringProperty prop = new StringProperty(props, "k", "def");
        prop.setString("v");
        assertEquals("v", prop.getString());
        // Null removes the key instead of storing it, so the getter falls back to "def".
        prop.setString(null);
        assertFalse(props.containsKey("k"));
        assertEquals("def", prop.getString());

        StringPropertyField field = new StringPropertyField(props, "source", "name", null);
        field.setSize(3);
        for (int i = 0; i < 3; i++) {
            field.get(i).setString("s" + i);
        }
        // Shrinking from 3 to 1 drops entries 1 and 2. Index 1 then reads the null default, and
        // the key for index 2 is no longer in the Properties.
        field.setSize(1);
        assertEquals(1, field.size());
        assertEquals("s0", field.get(0).getString());
        assertNull(field.get(1).getString());
        assertFalse(props.containsKey(field.getKey(2)));
    }

    @Test
    public void splitFilenameAndRelativePaths() {
        String[] parts = IOToolkit.splitFilename("/a/b/list.lst");
        assertEquals(Arrays.asList("/a/b", "list", "lst"), Arrays.asList(parts));
        // A file directly under the root gives an empty directory part.
        assertEquals("", IOToolkit.splitFilename("/x.mp3")[0]);
        assertEquals("img/map.jpg", IOToolkit.toRelativePath("/a/b/img/map.jpg", "/a/b"));
        // A path outside the base directory comes back unchanged.
        assertEquals("/c/map.jpg", IOToolkit.toRelativePath("/c/map.jpg", "/a/b"));
        assertNull(IOToolkit.toRelativePath(null, "/a/b"));
        assertNull(IOToolkit.toRelativePath("", "/a/b"));
        assertEquals("/a/b/img/map.jpg", IOToolkit.toAbsolutePath("img/map.jpg", "/a/b"));
    }

    @Test
    public void sortedVectorReplacesAnElementAndStaysSorted() {
        de.elrenor.tools.util.SortedVector vector = new de.elrenor.tools.util.SortedVector();
        vector.addAll(Arrays.asList("d", "b", "f"));
        // The vector is sorted as b, d, f, so index 0 is "b". After the replacement it is d, e, f,
        // and putting "a" at index 2 replaces "f" before resorting.
        assertEquals("b", vector.set(0, "e"));
        vector.setElementAt("a", 2);
        assertEquals(Arrays.asList("a", "d", "e"), vector);
    }

    /**
     * Creates a new, uniquely named file in the temporary folder with the given text.
     */
    private File writeFile(String text) throws Exception {
        File f = mTmp.newFile();
        java.io.FileOutputStream out = new java.io.FileOutputStream(f);
        out.write(text.getBytes());
        out.close();
        return f;
    }
}
