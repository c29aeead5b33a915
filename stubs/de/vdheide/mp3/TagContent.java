/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

/**
 * The content of one tag field: a text or binary content, and for comments and pictures a type
 * (the language or the MIME type), a subtype (the picture type) and a description.
 */
public class TagContent {
    private String mType;
    private byte[] mSubtype;
    private String mDescription;
    private String mTextContent;
    private byte[] mBinaryContent;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public byte[] getSubtype() {
        return mSubtype;
    }

    public void setSubtype(byte[] subtype) {
        mSubtype = subtype;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getTextContent() {
        return mTextContent;
    }

    public byte[] getBinaryContent() {
        return mBinaryContent;
    }

    public void setContent(String text) {
        mTextContent = text;
    }

    public void setContent(byte[] binary) {
        mBinaryContent = binary;
    }
}
