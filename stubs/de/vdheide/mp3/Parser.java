/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

import java.io.UnsupportedEncodingException;

/** Reads the text of an ID3v2 text frame body. */
public class Parser {
    static final String[] CHARSETS = { "ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8" };

    private final byte[] mContent;
    private final boolean mHasEncoding;

    /**
     * @param hasEncoding whether the content starts with the text encoding byte
     */
    public Parser(byte[] content, boolean hasEncoding) {
        mContent = content;
        mHasEncoding = hasEncoding;
    }

    /** Decodes the text; trailing zero characters are dropped. */
    public String parseText() throws ParseException {
        int encoding = mHasEncoding && mContent.length > 0 ? mContent[0] : 0;
        int start = mHasEncoding ? 1 : 0;
        if (encoding < 0 || encoding >= CHARSETS.length || mContent.length < start) {
            throw new ParseException("unknown text encoding " + encoding);
        }
        try {
            String text = new String(mContent, start, mContent.length - start, CHARSETS[encoding]);
            int end = text.length();
            while (end > 0 && text.charAt(end - 1) == 0) {
                end--;
            }
            return text.substring(0, end);
        } catch (UnsupportedEncodingException exc) {
            throw new ParseException(exc.toString());
        }
    }
}
