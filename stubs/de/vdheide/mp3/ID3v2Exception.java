/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

public class ID3v2Exception extends Exception {
    public ID3v2Exception() {
    }

    public ID3v2Exception(String message) {
        super(message);
    }
}
