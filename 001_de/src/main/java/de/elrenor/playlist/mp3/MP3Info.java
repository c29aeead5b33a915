package de.elrenor.playlist.mp3;

import de.elrenor.playlist.data.ISongInfoSource;
import de.elrenor.playlist.data.ISongInfoTarget;
import de.elrenor.playlist.data.Mude;
import de.elrenor.playlist.data.Valuation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class is the connection point to all MP3 classes. It contains all information
 * of ID3Tag, VBitRate and FrameHeader classes.
 */
public class MP3Info implements ISongInfoSource, ISongInfoTarget
{
  private String      fileName;
  private int         fileSize;
  private boolean     VBitRate;
  private boolean     Tagged;
  private FrameHeader header;
  private VBitRate    vbr;
  private ID3Tag      tag;

  /**
   * Konstruiert eine Instanz dieser Klasse.
   * Dabei wird ein Oeffnen des Streams durchgefuehrt und anschliessend die Daten
   * Ausgelesen.
   * @param fileName Dateiname_des_MP3-Streams
   * @throws IOException Beim Arbeiten mit dem Stream fehler aufgetreten sind.
   */
  public MP3Info( String fileName )
      throws IOException, MP3DateiFehlerhaftException
  {
    this.fileName = fileName;
    header        = new FrameHeader();
    vbr           = new VBitRate();
    tag           = new ID3Tag();
          
    loadInfo();
  }

  /**
   * Lies alle Infos der MP3-Datei aus.
   * @throws IOException
   */
  public void loadInfo()
        throws IOException, MP3DateiFehlerhaftException
  {
    FileInputStream  stream = null;

    try
    {
        stream = new FileInputStream(fileName);

        // Cast to int: files over 2 GB would overflow.
        fileSize = (int) new File(fileName).length();
      
        // read four bytes
        int pos = 0;
        byte[] headerbytes = new byte[4];
        stream.read(headerbytes);
        pos += 4;
        for(;;)
        {
            // Scans byte by byte for a valid frame header, giving up after 200 KB.
            if( pos > 200*1024 )
                throw new MP3DateiFehlerhaftException();
                header.loadHeader(headerbytes);
            if( header.isValidHeader() )
                break;
            // header is not valid, read one byte and check again
            headerbytes[0] = headerbytes[1];
            headerbytes[1] = headerbytes[2];
            headerbytes[2] = headerbytes[3];
            // At end of stream read returns -1, stored as 0xFF; the 200 KB limit still ends the
            // loop.
            headerbytes[3] = (byte)stream.read();
            pos++;
        }
        
        byte[] vbrbytes = new byte[12];
        
        // Skips the side information to reach the Xing header: 32/17 bytes for MPEG 1, 17/9 for
        // MPEG 2/2.5, stereo/mono.
        if (header.getVersionIndex() == 3) // Version 1
            if (header.getModeIndex() == 3) // Mono
            {
                stream.skip(17);
                pos += 17;
            }
            else // Stereo, joint stereo or dual stereo
            {
                stream.skip(32);
                pos += 32;
            }
        else // version 2 or 2.5
            if (header.getModeIndex() == 3) // Mono
            {
                stream.skip(9);
                pos += 9;
            }
            else // Stereo, joint stereo or dual stereo
            {
                stream.skip(17);
                pos += 17;
            }

        stream.read(vbrbytes);
        pos += 12;

        VBitRate = vbr.loadHeader(vbrbytes);
        
        byte[] tagbytes = new byte[128];
        // Skips to the last 128 bytes, where an ID3v1 tag would be.
        stream.skip(fileSize - pos - tagbytes.length);
        stream.read(tagbytes);
        Tagged = tag.loadTag(tagbytes);
    }
    catch( IOException ioex )
    {
        throw( ioex );
    }
    catch( MP3DateiFehlerhaftException ex )
    {
        throw( ex );
    }
    finally
    {
        if( stream != null )
          stream.close();
      }

  } // end of loadInfo()

  /**
   * Write ID3Tag to file
   */
  public void saveTag(boolean savePlaylistInfo)
      throws IOException
  {
    // Stream im Lese/Schreibmodus oeffnen
    RandomAccessFile  stream;

    byte[]            id3tagstring;

    try
    {
        stream = new RandomAccessFile(fileName, "rw");
        try
        {
            id3tagstring = tag.saveTag(savePlaylistInfo);
            
            if( id3tagstring == null )
                return;
            
            // An existing tag is overwritten in place; otherwise the tag is appended at the end.
            long tagStartOffset = stream.length();
            if( Tagged )
                tagStartOffset -= 128;
            stream.seek( tagStartOffset );
            stream.write(id3tagstring);
            Tagged = true;
        }
        finally
        {
            stream.close();
        }
    }
    catch( IOException ioex )
    {
        throw( ioex );
    }
  } // end of saveTag()

  /**
   * Returniere den Average Bitrate
   * @return Bitrate
   */
  public int getBitrate()
  {
    float medFrameSize;

    if( VBitRate )
    {
      // VBR bitrate comes from the average frame size: bytes per frame times frequency over 144
      // (72 for MPEG 2/2.5 layer III, 12 for layer I) gives kbit/s.
      medFrameSize = ((float) fileSize) / ((float) (getNumberOfFrames()));
      return (int)(medFrameSize * header.getFrequency() / 
                 (1000.0 * ((header.getLayerIndex() == 3) ? 12.0
                     : ((header.getLayer() == 3 && header.getVersionIndex() != 3) ? 72.0 : 144.0))));
    }
    else
      return (int)(header.getBitrate());
  }

  /**
   * Returniere dauer des Streams
   * @return Anzahl sekunden
   */
  public int getLengthInSeconds()
  {
    // With 8,000,000 bytes and 128 kbit/s: 64000 / 128 = 500 seconds; -1 means bitrate unknown.
    int kiloBitFileSize = (int)(8L * fileSize / 1000);
    int bitRate = getBitrate();
    if (bitRate == 0) return(-1);
    return( kiloBitFileSize / bitRate );
  }

  /**
   * Calculates the Number of Frames
   * @return Anzahl der Frames
   */
  public int getNumberOfFrames()
  {
    float medFrameSize;

    if(!VBitRate)
    {
      // CBR frame size is 144*bitrate*1000/frequency, e.g. 144*128000/44100 ≈ 418 bytes.
      medFrameSize  = (float)(((header.getLayerIndex() == 3) ? 12.0 : 144.0)
                          * (1000.0 * (float)header.getBitrate() / (float)header.getFrequency()));
      return (int)(fileSize / medFrameSize);
    }
    else
      return vbr.getNumberOfFrames();
  }
  
  public String getVersion()
  {
      String versionchar = "MPEG "+header.getVersion()+" Layer ";
      for (int i = 0; i < header.getLayer(); i++)
        versionchar += 'I';
      return versionchar;
  }

  public boolean isTagged()
  {
    return Tagged;
  }
  
  public int getFrequency()
  {
    return (int)(header.getFrequency());
  }

  public String getMode()
  {
    return header.getMode();
  }

  public boolean getPrivate()
  {
    return (header.getPrivateBit() != 0);
  }

  public boolean getCopyrighted()
  {
    return (header.getCoprightBit() != 0);
  }

  public boolean getOriginal()
  {
    return (header.getOriginalBit() != 0);
  }

  public int getEmphasisIndex()
  {
    return (header.getEmphasisIndex());
  }

  // ***** implementation of ISongInfoSource *****
  
  public String getFileName()
  {
      return( fileName );
  }
  
  public String getSongTitle()
  {
      return( tag.getSongTitle() );
  }

  public void setSongTitle( String s )
  {
      tag.setSongTitle( s );
  }

  public String getArtist()
  {
      return( tag.getArtist() );
  }

  public void setArtist( String s )
  {
      tag.setArtist( s );
  }

  public String getAlbum()
  {
      return( tag.getAlbum() );
  }

  public void setAlbum( String s )
  {
      tag.setAlbum( s );
  }

  public String getYear()
  {
      return( tag.getYear() );
  }

  public void setYear( String s )
  {
      tag.setYear( s );
  }

  public String getGenre()
  {
      return( tag.getGenreString() );
  }

  public void setGenre( String s )
  {
      tag.setGenreString( s );
  }

  public String getComment()
  {
      return( tag.getComment() );
  }

  public void setComment( String s )
  {
      tag.setComment( s );
  }

  public Valuation getValuation()
  {
      return( Valuation.getValuationForPriority( tag.getValuation() ) );
  }

  public void setValuation( Valuation val )
  {
      tag.setValuation( val.getPriority() );
  }

  public Mude getMude()
  {
      return( Mude.getMudeForPriority( tag.getMude() ) );
  }

  public void setMude( Mude mude )
  {
      tag.setMude( mude.getPriority() );
  }

  public int getTrackNumber()
  {
      int trackNummer = tag.getTrackNumber();
      if( trackNummer < 0 ) return( 0 );
      return( trackNummer );
  }

  public void setTrackNumber( int i )
  {
      tag.setTrackNumber( i );
  }
}
