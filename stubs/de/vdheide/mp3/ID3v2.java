/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.ID3v23Tag;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.NotSupportedException;

import java.util.Iterator;
import java.util.Vector;

/**
 * The ID3v2 tag of a file as a list of frames. Parsing and writing the tag is handed on to
 * mp3agic; a file without a tag gets a new ID3v2.3 tag when frames are set.
 */
public class ID3v2 {
    private final AbstractID3v2Tag mTag;
    private final boolean mFileHasTag;
    private byte mEncodingType = 0;

    ID3v2(AbstractID3v2Tag tag) {
        mFileHasTag = tag != null;
        mTag = tag != null ? tag : new ID3v23Tag();
    }

    /** 0 = ISO-8859-1, 1 = UTF-16 for text frames written from now on. */
    public void setEncodingType(byte encodingType) {
        mEncodingType = encodingType;
    }

    byte getEncodingType() {
        return mEncodingType;
    }

    /** Whether the file has an ID3v2 tag. */
    public boolean hasTag() {
        return mFileHasTag;
    }

    public Vector getFrames() throws NoID3v2TagException {
        if (!mFileHasTag && mTag.getFrameSets().isEmpty()) {
            throw new NoID3v2TagException();
        }
        Vector frames = new Vector();
        for (Iterator it = mTag.getFrameSets().values().iterator(); it.hasNext();) {
            frames.addAll(toFrames((ID3v2FrameSet) it.next()));
        }
        return frames;
    }

    /** The frames with this id; throws if there is none. */
    public Vector getFrame(String id) throws ID3v2Exception {
        ID3v2FrameSet set = (ID3v2FrameSet) mTag.getFrameSets().get(id);
        if (set == null || set.getFrames().isEmpty()) {
            throw new ID3v2Exception("no frame " + id);
        }
        return toFrames(set);
    }

    public void removeFrame(String id) throws ID3v2Exception {
        if (mTag.getFrameSets().remove(id) == null) {
            throw new ID3v2Exception("no frame " + id);
        }
    }

    /** Replaces all frames with this id by one with the given content. */
    void setFrame(String id, byte[] content) {
        ID3v2FrameSet set = new ID3v2FrameSet(id);
        set.addFrame(new com.mpatric.mp3agic.ID3v2Frame(id, content));
        mTag.getFrameSets().put(id, set);
    }

    /** The content of the first frame with this id, or null. */
    byte[] getContent(String id) {
        try {
            return ((ID3v2Frame) getFrame(id).elementAt(0)).getContent();
        } catch (ID3v2Exception exc) {
            return null;
        }
    }

    boolean isEmpty() {
        return mTag.getFrameSets().isEmpty();
    }

    /** The tag as ID3v2.3 bytes; a fresh tag computes its length from the frames as they are now. */
    byte[] toBytes() throws TagFormatException {
        AbstractID3v2Tag tag = new ID3v23Tag();
        tag.getFrameSets().putAll(mTag.getFrameSets());
        try {
            return tag.toBytes();
        } catch (NotSupportedException exc) {
            throw new TagFormatException(exc.toString());
        }
    }

    private static Vector toFrames(ID3v2FrameSet set) {
        Vector frames = new Vector();
        for (Iterator it = set.getFrames().iterator(); it.hasNext();) {
            com.mpatric.mp3agic.ID3v2Frame frame = (com.mpatric.mp3agic.ID3v2Frame) it.next();
            frames.add(new ID3v2Frame(frame.getId(), frame.getData()));
        }
        return frames;
    }
}
