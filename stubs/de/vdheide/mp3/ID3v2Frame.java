/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

/** One frame of an ID3v2 tag: its id and its content (the frame body). */
public class ID3v2Frame {
    private final String mId;
    private final byte[] mContent;

    public ID3v2Frame(String id, byte[] content) {
        mId = id;
        mContent = content;
    }

    public String getID() {
        return mId;
    }

    public byte[] getContent() {
        return mContent;
    }
}
