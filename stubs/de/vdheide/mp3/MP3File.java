/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An MP3 file with its ID3v1 and ID3v2 tags and the data of its MPEG audio frames. The frames
 * are found by mp3agic; the tag getters read the ID3v2 frame and fall back to the ID3v1 tag, the
 * setters write both. {@link #update()} writes the tags and keeps the audio frames byte for byte.
 */
public class MP3File extends File {
    protected ID3 id3;
    protected ID3v2 id3v2;
    protected boolean use_compression = false;

    private final Mp3File mAudio;
    private final byte[] mHeader = new byte[4];
    private boolean mWriteID3 = true;
    private boolean mWriteID3v2 = true;

    public MP3File(String filename) throws Exception {
        super(filename);
        mAudio = new Mp3File(this);
        id3 = new ID3(getPath());
        id3v2 = new ID3v2(mAudio.hasId3v2Tag() ? (AbstractID3v2Tag) mAudio.getId3v2Tag() : null);
        RandomAccessFile file = new RandomAccessFile(this, "r");
        try {
            file.seek(mAudio.getStartOffset());
            file.readFully(mHeader);
        } finally {
            file.close();
        }
    }

    public void setWriteID3(boolean write) {
        mWriteID3 = write;
    }

    public void setWriteID3v2(boolean write) {
        mWriteID3v2 = write;
    }

    /**
     * Writes the file anew: the ID3v2 tag, the audio frames as they were, the ID3v1 tag. A tag
     * that is not to be written stays as it was.
     */
    public void update() throws IOException, TagFormatException {
        RandomAccessFile file = new RandomAccessFile(this, "r");
        byte[] old = new byte[(int) file.length()];
        try {
            file.readFully(old);
        } finally {
            file.close();
        }
        int audioStart = mAudio.hasXingFrame() ? mAudio.getXingOffset() : mAudio.getStartOffset();
        int audioEnd = mAudio.getEndOffset() + 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream(old.length + 1024);
        if (!mWriteID3v2) {
            out.write(old, 0, audioStart);
        } else if (!id3v2.isEmpty()) {
            out.write(id3v2.toBytes());
        }
        out.write(old, audioStart, audioEnd - audioStart);
        int v1Start = id3.checkForTag() ? old.length - 128 : old.length;
        out.write(old, audioEnd, Math.max(0, v1Start - audioEnd));
        if (mWriteID3 || v1Start < old.length) {
            out.write(mWriteID3 ? id3.toBytes() : old, mWriteID3 ? 0 : v1Start, 128);
        }
        FileOutputStream stream = new FileOutputStream(this);
        try {
            out.writeTo(stream);
        } finally {
            stream.close();
        }
    }

    public TagContent getTitle() throws FrameDamagedException {
        return text("TIT2", id3.getTitle());
    }

    public TagContent getArtist() throws FrameDamagedException {
        return text("TPE1", id3.getArtist());
    }

    public TagContent getAlbum() throws FrameDamagedException {
        return text("TALB", id3.getAlbum());
    }

    public TagContent getYear() throws FrameDamagedException {
        return text(id3v2.getContent("TYER") == null ? "TDRC" : "TYER", id3.getYear());
    }

    /** The genre text; from the ID3v1 tag as "(number)". */
    public TagContent getGenre() throws FrameDamagedException {
        int genre = id3.getGenre();
        return text("TCON", genre < 0 || genre == 0xFF ? null : "(" + genre + ")");
    }

    public TagContent getTrack() throws FrameDamagedException {
        int track = id3.getTrack();
        return text("TRCK", track < 0 ? null : Integer.toString(track));
    }

    public TagContent getLyricist() throws FrameDamagedException {
        return text("TEXT", null);
    }

    /** The comment (frame COMM: encoding, language, description, text). */
    public TagContent getComments() throws FrameDamagedException {
        byte[] body = id3v2.getContent("COMM");
        TagContent content = new TagContent();
        if (body == null) {
            content.setContent(id3.getComment());
            return content;
        }
        if (body.length < 4) {
            throw new FrameDamagedException();
        }
        int end = terminator(body, 4, body[0]);
        content.setType(new String(body, 1, 3));
        content.setDescription(decode(body, body[0], 4, end));
        content.setContent(decode(body, body[0], end + width(body[0]), body.length));
        return content;
    }

    /** The picture (frame APIC: encoding, MIME type, picture type, description, data). */
    public TagContent getPicture() throws FrameDamagedException {
        byte[] body = id3v2.getContent("APIC");
        TagContent content = new TagContent();
        if (body != null) {
            int mimeEnd = terminator(body, 1, (byte) 0);
            int descEnd = terminator(body, mimeEnd + 2, body[0]);
            int dataStart = descEnd + width(body[0]);
            if (dataStart > body.length) {
                throw new FrameDamagedException();
            }
            content.setType(new String(body, 1, mimeEnd - 1));
            content.setSubtype(new byte[] { body[mimeEnd + 1] });
            content.setDescription(decode(body, body[0], mimeEnd + 2, descEnd));
            byte[] data = new byte[body.length - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            content.setContent(data);
        }
        return content;
    }

    public void setTitle(TagContent title) throws TagFormatException {
        new TextFrameEncoding(id3v2, "TIT2", title, use_compression).write();
        id3.setTitle(title.getTextContent());
    }

    public void setArtist(TagContent artist) throws TagFormatException {
        new TextFrameEncoding(id3v2, "TPE1", artist, use_compression).write();
        id3.setArtist(artist.getTextContent());
    }

    public void setAlbum(TagContent album) throws TagFormatException {
        new TextFrameEncoding(id3v2, "TALB", album, use_compression).write();
        id3.setAlbum(album.getTextContent());
    }

    public void setYear(TagContent year) throws TagFormatException {
        new TextFrameEncoding(id3v2, "TYER", year, use_compression).write();
        id3.setYear(year.getTextContent());
    }

    public void setTrack(TagContent track) throws TagFormatException {
        new TextFrameEncoding(id3v2, "TRCK", track, use_compression).write();
        try {
            id3.setTrack(Integer.parseInt(track.getTextContent()));
        } catch (NumberFormatException exc) {
            // A track that is no number stays in the ID3v2 tag only.
        }
    }

    public void setGenre(TagContent genre) throws TagFormatException {
        new TextFrameEncoding(id3v2, "TCON", genre, use_compression).write();
    }

    public void setLyricist(TagContent lyricist) throws TagFormatException {
        new TextFrameEncoding(id3v2, "TEXT", lyricist, use_compression).write();
    }

    public void setComments(TagContent comment) throws TagFormatException {
        if (comment.getTextContent() == null) {
            throw new TagFormatException("no comment text");
        }
        byte encoding = id3v2.getEncodingType();
        String language = comment.getType() == null ? "eng" : (comment.getType() + "   ").substring(0, 3);
        byte[] body = TextFrameEncoding.concat(new byte[] { encoding }, TextFrameEncoding.encode(language, (byte) 0));
        body = TextFrameEncoding.concat(body, TextFrameEncoding.encode(
                (comment.getDescription() == null ? "" : comment.getDescription()), encoding));
        body = TextFrameEncoding.concat(body, new byte[width(encoding)]);
        body = TextFrameEncoding.concat(body, TextFrameEncoding.encode(comment.getTextContent(), encoding));
        id3v2.setFrame("COMM", body);
        id3.setComment(comment.getTextContent());
    }

    public void setPicture(TagContent picture) throws TagFormatException {
        if (picture.getBinaryContent() == null) {
            throw new TagFormatException("no picture data");
        }
        byte encoding = id3v2.getEncodingType();
        byte[] body = TextFrameEncoding.concat(new byte[] { encoding },
                TextFrameEncoding.encode(picture.getType() == null ? "" : picture.getType(), (byte) 0));
        byte type = picture.getSubtype() == null || picture.getSubtype().length == 0 ? 0 : picture.getSubtype()[0];
        body = TextFrameEncoding.concat(body, new byte[] { 0, type });
        body = TextFrameEncoding.concat(body, TextFrameEncoding.encode(
                picture.getDescription() == null ? "" : picture.getDescription(), encoding));
        body = TextFrameEncoding.concat(body, new byte[width(encoding)]);
        id3v2.setFrame("APIC", TextFrameEncoding.concat(body, picture.getBinaryContent()));
    }

    /** The playing time in seconds. */
    public long getLength() {
        return mAudio.getLengthInSeconds();
    }

    /** "1.0", "2.0" or "2.5". */
    public String getMPEGLevel() {
        return mAudio.getVersion();
    }

    /** "I", "II" or "III". */
    public String getLayer() {
        return mAudio.getLayer();
    }

    /** kbit/s, the average for a variable bit rate. */
    public int getBitrate() {
        return mAudio.getBitrate();
    }

    public int getSamplerate() {
        return mAudio.getSampleRate();
    }

    /** 0 stereo, 1 joint stereo, 2 dual channel, 3 mono. */
    public int getMode() {
        return (mHeader[3] >> 6) & 3;
    }

    /** Whether the frames carry a CRC (the protection bit is 0). */
    public boolean getProtection() {
        return (mHeader[1] & 1) == 0;
    }

    public boolean getPrivate() {
        return (mHeader[2] & 1) != 0;
    }

    public boolean getPadding() {
        return (mHeader[2] & 2) != 0;
    }

    public boolean getCopyright() {
        return (mHeader[3] & 8) != 0;
    }

    public boolean getOriginal() {
        return (mHeader[3] & 4) != 0;
    }

    /** 0 invalid, 1 none, 2 50/15 ms, 3 CCITT. */
    public int getEmphasis() {
        return new int[] { 1, 2, 0, 3 }[mHeader[3] & 3];
    }

    private TagContent text(String frameId, String id3v1Value) throws FrameDamagedException {
        byte[] body = id3v2.getContent(frameId);
        TagContent content = new TagContent();
        try {
            content.setContent(body == null ? id3v1Value : new Parser(body, true).parseText());
        } catch (ParseException exc) {
            throw new FrameDamagedException();
        }
        return content;
    }

    private static int width(byte encoding) {
        return encoding == 1 || encoding == 2 ? 2 : 1;
    }

    /** The index of the zero terminator at or after start (aligned for UTF-16), or the end. */
    private static int terminator(byte[] body, int start, byte encoding) {
        int step = width(encoding);
        for (int i = start; i + step <= body.length; i += step) {
            if (body[i] == 0 && (step == 1 || body[i + 1] == 0)) {
                return i;
            }
        }
        return body.length;
    }

    private static String decode(byte[] body, byte encoding, int start, int end) throws FrameDamagedException {
        try {
            byte[] part = new byte[Math.max(0, end - start)];
            System.arraycopy(body, start, part, 0, part.length);
            return new Parser(TextFrameEncoding.concat(new byte[] { encoding }, part), true).parseText();
        } catch (ParseException exc) {
            throw new FrameDamagedException();
        } catch (IndexOutOfBoundsException exc) {
            throw new FrameDamagedException();
        }
    }
}
