/*
 * Parses the 12 bytes that MP3Info reads after the first frame's side information. These are four
 * fixed marker bytes, then a big-endian 32-bit flag word, then a big-endian frame count when the
 * frames flag is set.
 */
package de.elrenor.playlist.mp3;

/**
 * This class handles the VBR-tag
 */
public class VBitRate {

    final static int FRAMES_FLAG = 0x0001;
    final static int BYTES_FLAG = 0x0002;
    final static int TOC_FLAG = 0x0004;
    final static int VBR_SCALE_FLAG = 0x0008;
    
    private int frames;

    public VBitRate() {;}

    public boolean loadHeader(byte [] inputheader)
    {
      // no VBR-tag
      if (inputheader[0] != 0x58 || inputheader[1] != 0x69 || inputheader[2] != 0x6E || inputheader[3] != 0x67)
      {
        frames = -1;
        return(false);
      }
      
      // Masking each byte with 255 stops sign extension before the shifts.
      int flags = ((inputheader[4]&255)<<24)+((inputheader[5]&255)<<16)+((inputheader[6]&255)<<8)+(inputheader[7]&255);

      if ((flags&FRAMES_FLAG) != 0) 
      {
        frames =      ((inputheader[ 8]&255)<<24)+((inputheader[ 9]&255)<<16)
                          +((inputheader[10]&255)<<8)+ (inputheader[11]&255);
      }
      else
      {
        // -1 marks an unknown frame count; loadHeader still returns true because the marker
        // matched.
        frames = -1;
      }
      
      return(true);

    } // end of loadHeader()

    public int getNumberOfFrames()
    {
      return(frames);
    }

}
