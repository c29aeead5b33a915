/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

import java.io.UnsupportedEncodingException;

/** Writes a text into a text frame of an ID3v2 tag, in the tag's text encoding. */
public class TextFrameEncoding {
    private final ID3v2 mId3v2;
    private final String mFrameId;
    private final TagContent mContent;

    /**
     * @param compression not supported: frames are written uncompressed
     */
    public TextFrameEncoding(ID3v2 id3v2, String frameId, TagContent content, boolean compression) {
        mId3v2 = id3v2;
        mFrameId = frameId;
        mContent = content;
    }

    /** Replaces the frame's content with the text. */
    public void write() throws TagFormatException {
        if (mContent.getTextContent() == null) {
            throw new TagFormatException("no text for " + mFrameId);
        }
        byte encoding = mId3v2.getEncodingType();
        mId3v2.setFrame(mFrameId, concat(new byte[] { encoding }, encode(mContent.getTextContent(), encoding)));
    }

    static byte[] encode(String text, byte encoding) throws TagFormatException {
        try {
            return text.getBytes(Parser.CHARSETS[encoding]);
        } catch (UnsupportedEncodingException exc) {
            throw new TagFormatException(exc.toString());
        }
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
