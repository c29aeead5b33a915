package de.elrenor.playlist.mp3;

/**
 * The four-byte header of an MPEG audio frame: sync, version, layer, bit rate, sampling
 * frequency, padding, private bit, mode, copyright, original and emphasis.
 */
public class FrameHeader
{
  /** kbit/s by [version 1 ? 0 : 1][layer index 1..3][bit rate index]. */
  private static final int[][][] BITRATE_TABLE = {
    { {}, {0,32,40,48,56,64,80,96,112,128,160,192,224,256,320},
          {0,32,48,56,64,80,96,112,128,160,192,224,256,320,384},
          {0,32,64,96,128,160,192,224,256,288,320,352,384,416,448} },
    { {}, {0,8,16,24,32,40,48,56,64,80,96,112,128,144,160},
          {0,8,16,24,32,40,48,56,64,80,96,112,128,144,160},
          {0,32,48,56,64,80,96,112,128,144,160,176,192,224,256} } };

  /** Hz by version index (2.5, reserved, 2, 1) and frequency index. */
  private static final int[][] FREQUENCY_TABLE = {
    {11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000} };

  private static final String[] VERSION_NAMES = { "2.5", "?", "2", "1" };
  private static final String[] MODE_NAMES = { "Stereo", "Joint Stereo", "Dual Channel", "Mono" };

  private int header;

  public FrameHeader() {;}

  public void loadHeader(byte[] bytes)
  {
    // Each byte is masked with 255 because Java bytes are signed. Without the mask, 0xFF would
    // sign-extend and overwrite the higher bits. At least four bytes are needed.
    header = ((bytes[0]&255)<<24) | ((bytes[1]&255)<<16) | ((bytes[2]&255)<<8) | (bytes[3]&255);
  }

  /** Sync bits set and no reserved version, layer, bit rate or frequency. */
  public boolean isValidHeader()
  {
    // The top 11 bits must all be set. Bit-rate index 0 and 15 and frequency index 3 are rejected.
    return ((header >>> 21) & 0x7FF) == 0x7FF && getVersionIndex() != 1 && getLayerIndex() != 0
      && bits(12, 4) != 0 && bits(12, 4) != 15 && bits(10, 2) != 3;
  }

  /** 0 = MPEG 2.5, 2 = MPEG 2, 3 = MPEG 1 */
  public int getVersionIndex() { return bits(19, 2); }

  /** 1 = Layer III, 2 = Layer II, 3 = Layer I */
  public int getLayerIndex() { return bits(17, 2); }

  /** 0 = stereo, 1 = joint stereo, 2 = dual channel, 3 = mono */
  public int getModeIndex() { return bits(6, 2); }

  public int getEmphasisIndex() { return bits(0, 2); }

  public int getPrivateBit() { return bits(8, 1); }

  public int getCoprightBit() { return bits(3, 1); }

  public int getOriginalBit() { return bits(2, 1); }

  public int getBitrate()
  {
    // Call this only on a valid header, since layer index 0 hits an empty row. Example: version 3,
    // layer index 1, bit-rate index 9 gives 128 kbit/s.
    return BITRATE_TABLE[getVersionIndex() == 3 ? 0 : 1][getLayerIndex()][bits(12, 4)];
  }

  public int getFrequency()
  {
    // Frequency index 3 would be out of range. Example: version index 3 with frequency index 0
    // gives 44100.
    return FREQUENCY_TABLE[getVersionIndex()][bits(10, 2)];
  }

  public String getVersion() { return VERSION_NAMES[getVersionIndex()]; }

  /** 1, 2 or 3 */
  public int getLayer() { return 4 - getLayerIndex(); }

  public String getMode() { return MODE_NAMES[getModeIndex()]; }

  private int bits(int shift, int count)
  {
    // Example: bits(12, 4) shifts right by 12 and masks with 0xF.
    return (header >>> shift) & ((1 << count) - 1);
  }
}
