package de.elrenor.playlist.io;

import de.elrenor.playlist.data.ISongInfoSource;
import de.elrenor.playlist.data.ISongInfoTarget;

/**
 * One object serves as both the source and the target of song info, read from and written back to
 * the same file.
 */
public interface ISongFile extends ISongInfoSource, ISongInfoTarget {

    /**
     * Used to read in the Mp3-data of this ISongFile.
     *
     * @exception Exception if anything goes wrong
     */
    public void importSongData() throws Exception;

    /**
     * Used to prepare this ISongFile for export and to set dedicated settings
     * of the Mp3FileExtension.
     *
     * @exception Exception if anything goes wrong
     */
    public void prepareForExport() throws Exception;

    /**
     * Used to write back the Mp3-data of this ISongFile.
     *
     * @exception Exception if anything goes wrong
     */
    public void exportSongData() throws Exception;

    /**
     * Used to get the length of this ISongFile (in seconds).
     *
     * @return int length in seconds
     */
    public int getLengthInSecs();

    /**
     * Used to get the cover data of this ISongFile.
     *
     * @return byte[] the picture data of this ISongFile
     */
    public byte[] getCoverData();

    /**
     * Used to set the cover of this ISongFile.
     *
     * @param cover the picture data of this ISongFile
     *
     */
    public void setCoverData(byte[] cover);
    
    /**
     * Mp3File keeps this text in the lyricist tag frame.
     */
    public String getSongText();
    
    public void setSongText(String s);

    /**
     * Mp3File returns two newline-separated columns, labels first and values second, with matching
     * lines.
     */
    public String[] getFileInfo();
}
