package de.elrenor.playlist;

import static org.junit.Assert.*;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import de.elrenor.playlist.data.Mude;
import de.elrenor.playlist.data.Valuation;
import de.elrenor.tools.io.IOToolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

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
        new FileOutputStream(Constants.PLAYLIST_INI_DATEINAME).close();
    }

    @Test
    public void tagsAreWrittenReadBackAndAudioFramesStayUnchanged() throws Exception {
        File file = Mp3Files.write(mTmp.newFile("song.mp3"), 40);
        byte[] audio = IOToolkit.loadFile(file);
        byte[] cover = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0, 4 };

        de.elrenor.playlist.io.Mp3File song = new de.elrenor.playlist.io.Mp3File(file.getPath());
        song.importSongData();
        assertEquals("", song.getSongTitle());
        assertEquals(1, song.getLengthInSecs());
        song.setSongTitle("Stille Nacht");
        song.setArtist("Chor");
        song.setAlbum("Winter");
        song.setYear("1999");
        song.setGenre("Klassik");
        song.setComment("leise");
        song.setTrackNumber(7);
        song.setValuation(Valuation.GOOD);
        song.setMude(Mude.PARTY);
        song.setCoverData(cover);
        song.setSongText("Stille Nacht, heilige Nacht");
        song.prepareForExport();
        song.exportSongData();

        de.elrenor.playlist.io.Mp3File read = new de.elrenor.playlist.io.Mp3File(file.getPath());
        read.importSongData();
        assertEquals("Stille Nacht", read.getSongTitle());
        assertEquals("Chor", read.getArtist());
        assertEquals("Winter", read.getAlbum());
        assertEquals("1999", read.getYear());
        assertEquals("Klassik", read.getGenre());
        assertEquals("leise", read.getComment());
        assertEquals(7, read.getTrackNumber());
        assertSame(Valuation.GOOD, read.getValuation());
        assertSame(Mude.PARTY, read.getMude());
        assertArrayEquals(cover, read.getCoverData());
        assertEquals("Stille Nacht, heilige Nacht", read.getSongText());
        // A file that already has a tag is written again.
        read.setSongTitle("Stille Nacht (live)");
        read.prepareForExport();
        read.exportSongData();

        Mp3File other = new Mp3File(file);
        ID3v2 v2 = other.getId3v2Tag();
        assertEquals("Stille Nacht (live)", v2.getTitle());
        assertEquals("Chor", v2.getArtist());
        assertEquals("Winter", v2.getAlbum());
        assertEquals("1999", v2.getYear());
        assertEquals("leise", v2.getComment());
        assertEquals("7", v2.getTrack());
        assertArrayEquals(cover, v2.getAlbumImage());
        assertTrue(v2.getFrameSets().containsKey("TVAL"));
        ID3v1 v1 = other.getId3v1Tag();
        assertEquals("Stille Nacht (live)", v1.getTitle());
        assertEquals("Chor", v1.getArtist());
        assertEquals(12, v1.getGenre());
        assertEquals(40, other.getFrameCount());
        byte[] written = IOToolkit.loadFile(file);
        assertTrue(Arrays.equals(audio, Arrays.copyOfRange(written, other.getStartOffset(), other.getEndOffset() + 1)));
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
        assertEquals(Constants.ID3_V1_MUSIKRICHTUNG_TABELLE[17], read.getGenre());
        assertEquals("", read.getYear());
        assertEquals("Grüße aus Köln", new Mp3File(file).getId3v2Tag().getTitle());
        assertEquals(17, new Mp3File(file).getId3v1Tag().getGenre());
    }

    @Test(expected = Exception.class)
    public void aFileWithoutMpegFramesIsRefused() throws Exception {
        File wav = mTmp.newFile("klang.wav");
        new FileOutputStream(wav).write(new byte[2000]);
        new de.elrenor.playlist.io.Mp3File(wav.getPath()).importSongData();
    }

    @Test
    public void mpegFrameHeadersAreReadByTheOwnReader() throws Exception {
        de.elrenor.playlist.mp3.MP3Info info = new de.elrenor.playlist.mp3.MP3Info(
                Mp3Files.write(mTmp.newFile("info.mp3"), 40).getPath());
        assertEquals(128, info.getBitrate());
        assertEquals(44100, info.getFrequency());
        assertEquals("MPEG 1 Layer III", info.getVersion());
        assertEquals("Joint Stereo", info.getMode());
        assertEquals(1, info.getLengthInSeconds());
    }
}
