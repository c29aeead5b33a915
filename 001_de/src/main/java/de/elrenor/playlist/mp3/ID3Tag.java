/*
 * Holds the 128-byte ID3v1 tag of one file. loadTag parses a raw block into fields, the setters
 * change fields and set dirty flags, and saveTag builds a new block only when something changed.
 * Besides the standard fields, it packs a rating and a mood into one byte inside the comment area.
 * That byte sits between a zero marker and a trailing 1, and saveTag writes it only when asked for
 * playlist info. Genres are stored as an index into a localized name table.
 */
package de.elrenor.playlist.mp3;

import de.elrenor.playlist.Constants;

/**
 * This class handles the ID3-tag: reading and writing on a tagstring.
 */
public class ID3Tag implements Cloneable
{
  /**
   * Indexed by the numeric v1 genre byte. getGenreString maps out-of-range indices to the unknown
   * label, and setGenreString searches this table by exact, case-sensitive name.
   */
  public static final String[] genre_table = 
  { "Blues","Klassik Rock","Country","Dance","Disco","Funk",
    "Grunge","Hip-Hop","Jazz","Metal","New Age","Oldies","Sonstiges",
    "Pop","R&B","Rap","Reggae","Rock","Techno","Industrial",
    "Alternative","Ska","Death Metal","Pranks","Soundtrack",
    "Euro-Techno","Stimmungsvoll","Trip-Hop","Gesang","Jazz+Funk",
    "Fusion","Trance","Klassik","Instrumental","Acid","House",
    "Game","Sound Clip","Gospel","Noise","AlternRock","Bass","Soul",
    "Punk","Space","Meditativ","Instrumental Pop",
    "Instrumental Rock","Ethnic","Gothic","Darkwave",
    "Techno-Industrial","Electronic","Pop-Folk","Eurodance","Dream",
    "Southern Rock","Comedy","Cult","Gangsta","Top 40",
    "Christlicher Rap","Pop/Funk","Jungle","Native American",
    "Cabaret","New Wave","Psychadelic","Rave","Filmmusik","Trailer",
    "Lo-Fi","Stammesmusik","Acid Punk","Acid Jazz","Polka","Retro",
    "Musical","Rock & Roll","Hard Rock","Folk","Folk-Rock",
    "National Folk","Swing","Fast Fusion","Bebob","Latein","Revival",
    "Celtic","Bluegrass","Avantgarde","Gothic Rock",
    "Progressive Rock","Psychedelic Rock","Symphonic Rock",
    "Slow Rock","Big Band","Chor","Easy Listening","Akustik",
    "Humor","Gesprochen","Chanson","Oper","Kammermusik","Sonate",
    "Symphonie","Booty Bass","Primus","Porn Groove","Satire",
    "Slow Jam","Club","Tango","Samba","Folklore","Ballade",
    "Power Ballad","Rhythmic Soul","Freestyle","Duet","Punk Rock",
    "Drum Solo","Acapella","Euro-House","Dance Hall" };

  
  String title;
  String artist;
  String album;
  String comment;
  String year;
  int    trackNumber;
  /**
   * -1 means no rating; saveTag stores value+1, so -1 packs as a zero nibble.
   */
  int    valuation = -1;
  int    mude      = -1;
  float  version;
  int    genre;
  
  /**
   * Set by the standard-field setters. Rating and mood changes use the separate flag, so they are
   * written only when the caller asks for playlist info.
   */
  boolean tagHasChanged = false;
  boolean valuationOrMudeChanged = false;
  
  /**
   * Copies src into exactly length bytes at dstPos, keeping only the low byte of each char and
   * zero-padding the rest; null counts as empty. Text longer than length is cut and its last three
   * bytes become dots, so "abcdef" into 4 bytes becomes "a...".
   */
  public void gStrCpy( byte[] dst, int dstPos, String src, int length )
  {
      if( src == null ) src = "";
      for( int i=0; i<length; i++ )
          if( i < src.length() )
              dst[dstPos+i] = (byte)src.charAt(i);
          else
              dst[dstPos+i] = 0;
      if( src.length() > length )
      {
          dst[dstPos+length-3] = (byte)'.';
          dst[dstPos+length-2] = (byte)'.';
          dst[dstPos+length-1] = (byte)'.';
      }
  }
  
  /**
   * Expects at least 128 bytes, starting with the same three-byte marker that saveTag writes.
   * Otherwise it returns false and leaves all fields untouched.
   */
  public boolean loadTag(byte[] inputtag)
  {
    // not Tagged
    if( inputtag[0] != 0x54 || inputtag[1] != 0x41 || inputtag[2] != 0x47 )
      return false;

    int pos = 3;

    byte[] buffer = new byte[30];

    System.arraycopy(inputtag, pos, buffer, 0, 30);
    pos += 30;

    title = (new String(buffer)).trim();

    System.arraycopy(inputtag, pos, buffer, 0, 30);
    pos += 30;

    artist = (new String(buffer)).trim();

    System.arraycopy(inputtag, pos, buffer, 0, 30);
    pos += 30;

    album = (new String(buffer)).trim();

    buffer = new byte[4];
    System.arraycopy(inputtag, pos, buffer, 0, 4);
    pos += 4;

    year = (new String(buffer)).trim();

    // v1.1 is detected by a zero at byte 125 followed by a non-zero track byte at 126; the comment
    // then shrinks to 28 bytes. The track byte is signed, so track numbers above 127 load as
    // negative values.
    if( inputtag[125] == 0 && inputtag[126] != 0 )
    {
      version = (float) 1.1;

      trackNumber = inputtag[126];

      buffer = new byte[28];
      System.arraycopy(inputtag, pos, buffer, 0, 28);
      pos += 28;

      comment = new String(buffer);
    }
    else
    {
      version = (float) 1.0;

      buffer = new byte[30];
      System.arraycopy(inputtag, pos, buffer, 0, 30);
      pos += 30;

      comment = new String(buffer);
    }
    
    /*****************************************************
     * extract Valuation and Mude
     *****************************************************/
    if (comment == null) comment = "";
    
    // Chars 25..27 of the comment are bytes 122..124 in either layout. When they hold marker 0,
    // the info value and 1, the info char is unpacked and the comment is cut to 25 chars before
    // trimming. Example: info 0x24 gives valuation 3 and mood 1. The local named version shadows
    // the float field, which keeps the value set above.
    if( comment.length() >= 28 )
    {
      char vorInfo = comment.charAt( 25 );
      char info    = comment.charAt( 26 );
      char version = comment.charAt( 27 );
      if( (version == 1) && (vorInfo == 0) )
      {
          valuation = (info % 0x10) - 1;
          mude      = (info / 0x10) - 1;
          comment   = comment.substring( 0, 25 );
      }
    }
    comment = comment.trim();

    // Signed read: indices above 127 become negative and are then shown as the unknown label.
    genre = inputtag[127];

    return true;
  } // end of loadTag()

  /**
   * Returns null when nothing needs writing. A change to a standard field always forces a write,
   * but a rating or mood change does so only with savePlaylistInfo. Playlist mode limits the
   * comment to 25 bytes and packs (valuation+1) + (mood+1)*16 into byte 123; valuation 3 and mood
   * 1 give 0x24.
   */
  public byte[] saveTag(boolean savePlaylistInfo)
  {
    if( !(tagHasChanged || ( savePlaylistInfo && valuationOrMudeChanged) ) )
        return null;
    
    byte[] outputtag = new byte[128];
    for( int i=0; i<outputtag.length; i++ ) outputtag[i] = 0;
    gStrCpy( outputtag, 0,"TAG", 3 );
    gStrCpy( outputtag, 3, title, 30 );
    gStrCpy( outputtag, 33, artist, 30 );
    gStrCpy( outputtag, 63, album, 30 );
    gStrCpy( outputtag, 93, ""+year, 4 );
    if( savePlaylistInfo )
    {
        gStrCpy( outputtag, 97, comment, 25 );
        outputtag[122] = 0;
        outputtag[123] = (byte)((valuation+1) + ((mude+1)*0x10));
        outputtag[124] = 1;
    }
    else
    {
        gStrCpy( outputtag, 97, comment, 28 );
    }
    
    // Only v1.1 stores the track, in byte 126 behind a zero at 125. In v1.0 both bytes stay zero,
    // so the comment never exceeds 28 bytes in either layout.
    if( version == 1.1f )
    {
        outputtag[125] = 0;
        outputtag[126] = (byte)trackNumber;
    }
    
    outputtag[127] = (byte)genre;
    
    return( outputtag );
  }
  
  public String getSongTitle()
  {
    return title;
  }

  public void setSongTitle( String s )
  {
      // Each setter returns early when the value is unchanged, so the dirty flag reflects only
      // real edits.
      if( s.equals( title ) ) return;
      tagHasChanged = true;
      title = s;
  }

  public String getArtist()
  {
    return artist;
  }

  public void setArtist( String s )
  {
      if( s.equals( artist ) ) return;
      tagHasChanged = true;
      artist = s;
  }

  public String getAlbum()
  {
    return album;
  }

  public void setAlbum( String s )
  {
      if( s.equals( album ) ) return;
      tagHasChanged = true;
      album = s;
  }
  
  public String getComment()
  {
    return comment;
  }

  public void setComment( String s )
  {
      if( s.equals( comment ) ) return;
      tagHasChanged = true;
      comment = s;
  }

  public String getYear()
  {
    return year;
  }

  public void setYear( String s )
  {
      if( s.equals( year ) ) return;
      tagHasChanged = true;
      year = s;
  }

  public String getGenreString()
  {
      if( (genre<0) || (genre >= genre_table.length) ) return( Constants.LABEL_UNBEKANNT );
      return( genre_table[ genre ] );
  }

  /**
   * Returns true if s matches the current genre name or any table entry. An unknown name still
   * marks the tag as changed and sets genre to one past the table end. getGenreString then shows
   * it as unknown, and saveTag writes that index.
   */
  public boolean setGenreString( String s )
  {
    if( s.equals( getGenreString() ) ) return true;
    tagHasChanged = true;
    for (int i = 0; i < genre_table.length; i++)
      if( s.equals(genre_table[i]) )
      {
        genre = i;
        return true;
      }
    
    // Wenn nicht gefunden: ab jetzt "Unbekannt"
    genre = genre_table.length;
    return false;
  }

  public int getTrackNumber()
  {
    return trackNumber;
  }

  /**
   * Values below 1 drop the tag to v1.0 and clear the track. Other values switch to v1.1 and keep
   * i modulo 256, so 300 becomes 44.
   */
  public void setTrackNumber( int i )
  {
      if( trackNumber == i ) return;
      tagHasChanged = true;
      if( i < 1 )
      {
          version = 1.0f;
          trackNumber = 0;
      }
      else
      {
          version = 1.1f;
          trackNumber = i % 256;
      }    
  }
  
  public int getValuation()
  {
      return( valuation );
  }
  
  /**
   * Only the playlist flag is set here, so saveTag(false) ignores a rating change.
   */
  public void setValuation( int val )
  {
      if( valuation == val ) return;
      valuationOrMudeChanged = true;
      valuation = val;
  }

  public int getMude()
  {
      return( mude );
  }
  
  public void setMude( int md )
  {
      if( mude == md ) return;
      valuationOrMudeChanged = true;
      mude = md;
  }
  
  /**
   * Shallow copy; the fields are Strings and primitives, so a clone can be edited without
   * affecting the original.
   */
  public Object clone() throws CloneNotSupportedException
  {
	  return super.clone();
  }
}
