/*
 * Writes test MP3s made only of silent frames, with no tag, for code that imports and tags songs.
 */
package de.elrenor.playlist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes MP3 files for tests: silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, joint stereo). */
public class Mp3Files {
    /**
     * For these settings a frame has 144 × 128000 / 44100 = 417.96 bytes, cut down to 417 with no
     * padding.
     */
    static final int FRAME_LENGTH = 417;

    public static File write(File file, int frames) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            for (int i = 0; i < frames; i++) {
                byte[] frame = new byte[FRAME_LENGTH];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0x64;
                // Byte 100 carries the frame index, cut to its low 8 bits by the cast.
                frame[100] = (byte) i;
                out.write(frame);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
