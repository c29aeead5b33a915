/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
