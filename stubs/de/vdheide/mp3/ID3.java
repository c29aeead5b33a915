/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * The ID3v1 tag: the last 128 bytes of the file ("TAG", title 30, artist 30, album 30, year 4,
 * comment 30 whose last two bytes may hold 0 and the track, genre 1).
 */
public class ID3 {
    private static final String CHARSET = "ISO-8859-1";

    private final String mFilename;
    private byte[] mTag;

    ID3(String filename) throws IOException {
        mFilename = filename;
        mTag = checkForTag() ? readLast128() : null;
    }

    /** Whether the file ends with an ID3v1 tag. */
    public boolean checkForTag() throws IOException {
        byte[] last = readLast128();
        return last != null && last[0] == 'T' && last[1] == 'A' && last[2] == 'G';
    }

    /** The 30 comment bytes as they stand in the tag, or null without a tag. */
    public String getRawComment() {
        return mTag == null ? null : field(97, 30, false);
    }

    public void setGenre(int genre) throws ID3IllegalFormatException {
        if (genre < 0 || genre > 0xFF) {
            throw new ID3IllegalFormatException("genre " + genre);
        }
        tag()[127] = (byte) genre;
    }

    public void setYear(String year) {
        put(93, 4, year);
    }

    int getGenre() {
        return mTag == null ? -1 : mTag[127] & 0xFF;
    }

    String getTitle() { return field(3, 30, true); }
    String getArtist() { return field(33, 30, true); }
    String getAlbum() { return field(63, 30, true); }
    String getYear() { return field(93, 4, true); }

    /** The comment; 28 bytes when the tag holds a track number (ID3v1.1). */
    String getComment() {
        return field(97, hasTrack() ? 28 : 30, true);
    }

    int getTrack() {
        return hasTrack() ? mTag[126] & 0xFF : -1;
    }

    void setTitle(String title) { put(3, 30, title); }
    void setArtist(String artist) { put(33, 30, artist); }
    void setAlbum(String album) { put(63, 30, album); }
    void setComment(String comment) { put(97, hasTrack() ? 28 : 30, comment); }

    void setTrack(int track) {
        tag()[125] = 0;
        tag()[126] = (byte) track;
    }

    byte[] toBytes() {
        return tag();
    }

    private boolean hasTrack() {
        return mTag != null && mTag[125] == 0 && mTag[126] != 0;
    }

    private byte[] tag() {
        if (mTag == null) {
            mTag = new byte[128];
            mTag[0] = 'T';
            mTag[1] = 'A';
            mTag[2] = 'G';
            mTag[127] = (byte) 0xFF;
        }
        return mTag;
    }

    private String field(int offset, int length, boolean trim) {
        if (mTag == null) {
            return null;
        }
        try {
            String text = new String(mTag, offset, length, CHARSET);
            if (!trim) {
                return text;
            }
            int end = text.indexOf(0);
            return (end == -1 ? text : text.substring(0, end)).trim();
        } catch (UnsupportedEncodingException exc) {
            throw new IllegalStateException(exc.toString());
        }
    }

    private void put(int offset, int length, String text) {
        byte[] tag = tag();
        for (int i = 0; i < length; i++) {
            tag[offset + i] = 0;
        }
        try {
            byte[] bytes = (text == null ? "" : text).getBytes(CHARSET);
            System.arraycopy(bytes, 0, tag, offset, Math.min(length, bytes.length));
        } catch (UnsupportedEncodingException exc) {
            throw new IllegalStateException(exc.toString());
        }
    }

    private byte[] readLast128() throws IOException {
        RandomAccessFile file = new RandomAccessFile(mFilename, "r");
        try {
            if (file.length() < 128) {
                return null;
            }
            byte[] last = new byte[128];
            file.seek(file.length() - 128);
            file.readFully(last);
            return last;
        } finally {
            file.close();
        }
    }
}
