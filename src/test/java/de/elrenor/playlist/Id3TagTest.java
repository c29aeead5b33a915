/*
 * Checks that tags set through playlist.io.Mp3File and exported can be read back both by that
 * class and by the mp3agic library. It writes a tag-less MP3 of ten silent frames, imports it,
 * turns on Unicode ID3v2 tags, sets a title with umlauts, a numbered genre and an empty year,
 * exports, and reads the file again.
 */
package de.elrenor.playlist;

import static org.junit.Assert.*;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The tags the song-info dialog sets go through playlist.io.Mp3File into the file. */
public class Id3TagTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @BeforeClass
    public static void iniInWorkingFolder() throws Exception {
        // An empty file under the ini name is created in the working folder before any test.
        new FileOutputStream(Constants.PLAYLIST_INI_DATEINAME).close();
    }

    @Test
    public void unicodeTagsAndNumberedGenreAndEmptyYear() throws Exception {
        File file = Mp3Files.write(mTmp.newFile("lied.mp3"), 10);
        de.elrenor.playlist.io.Mp3File song = new de.elrenor.playlist.io.Mp3File(file.getPath());
        song.importSongData();
        PlaylistProperties.getInstance().propSaveId3v2TagInUnicode.setBoolean(true);
        song.prepareForExport();
        song.setSongTitle("Grüße aus Köln");
        song.setGenre("(17)Rock");
        song.setYear("");
        song.exportSongData();

        de.elrenor.playlist.io.Mp3File read = new de.elrenor.playlist.io.Mp3File(file.getPath());
        read.importSongData();
        assertEquals("Grüße aus Köln", read.getSongTitle());
        // "(17)Rock" comes back as entry 17 of the genre table, and mp3agic finds genre 17 in the
        // ID3v1 tag.
        assertEquals(Constants.ID3_V1_MUSIKRICHTUNG_TABELLE[17], read.getGenre());
        assertEquals("", read.getYear());
        assertEquals("Grüße aus Köln", new Mp3File(file).getId3v2Tag().getTitle());
        assertEquals(17, new Mp3File(file).getId3v1Tag().getGenre());
    }
}
