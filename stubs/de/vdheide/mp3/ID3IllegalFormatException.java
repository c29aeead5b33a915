/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

public class ID3IllegalFormatException extends Exception {
    public ID3IllegalFormatException(String message) {
        super(message);
    }
}
