/* Stand-in for the ID3 library de.vdheide.mp3 (not served by any registry); see README. */
package de.vdheide.mp3;

/** The file has no ID3v2 tag. */
public class NoID3v2TagException extends ID3v2Exception {
}
