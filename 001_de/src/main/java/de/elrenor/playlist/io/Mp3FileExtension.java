/*
 * Extends the library's MP3File so that a song's rating and mood can be kept in two custom ID3v2
 * text frames. When those frames are missing, the values are read from three packed characters at
 * the end of the raw ID3v1 comment. The getters look for the v2 frame first and use the v1 comment
 * only when that frame is absent. The setters write text frames through TextFrameEncoding with the
 * inherited compression setting. The genre, year and picture setters are overridden: an empty year
 * or a null picture removes the matching v2 frame, and setting a genre text also sets the numeric
 * v1 genre.
 */
package de.elrenor.playlist.io;

import de.elrenor.playlist.data.Mude;
import de.elrenor.playlist.data.Valuation;
import de.vdheide.mp3.FrameDamagedException;
import de.vdheide.mp3.ID3IllegalFormatException;
import de.vdheide.mp3.ID3v2Exception;
import de.vdheide.mp3.ID3v2Frame;
import de.vdheide.mp3.MP3File;
import de.vdheide.mp3.NoID3v2TagException;
import de.vdheide.mp3.ParseException;
import de.vdheide.mp3.Parser;
import de.vdheide.mp3.TagContent;
import de.vdheide.mp3.TagFormatException;
import de.vdheide.mp3.TextFrameEncoding;

import java.io.IOException;
import java.util.Vector;

class Mp3FileExtension extends MP3File
{
  
  /**
   * Frame ID for the rating text, used by both getValuation and setValuation; changing it makes
   * ratings already written to files invisible.
   */
  public static final String ID3_V2_TYPE_VALUATION = "TVAL";
  public static final String ID3_V2_TYPE_MUDE = "TMOO";
  

  public Mp3FileExtension(String filename)
    throws Exception
  {
    super(filename);
  }

  /**
   * set if encoding of textframes shall be UTF or ISO-8859-1
   * @param b if true, UTF-16 is used, otherwise it is ISO-8859-1
   */
  public void setEncodeInUnicode(boolean b)
  {
    id3v2.setEncodingType(b ? (byte) 1 : (byte) 0);
  }
  
  /**
   * Debug dump to standard output. For each v2 frame it prints the ID and at most the first 100
   * content bytes, turned into a String with the platform charset, and adds an ellipsis after the
   * closing quote when the content is longer. A file without a v2 tag prints a notice instead of
   * failing.
   */
  public void printID3v2Frames()
  {
    try
    {
      Vector frameVec = id3v2.getFrames();
      System.out.println("nr frames: " + frameVec.size());
      for (int i = 0; i < frameVec.size(); i++)
      {
        ID3v2Frame frame = (ID3v2Frame) frameVec.elementAt(i);
        byte[] content = frame.getContent();
        int length = Math.min(content.length, 100);
        String asString = new String(content, 0, length);
        System.out.println(" * " + frame.getID() + ": " + "'" + asString
            + ((content.length > 100) ? "'..." : "'"));
      }
    }
    catch (NoID3v2TagException exc)
    {
      System.out.println("no ID3v2 Tag!");
    }
  }
  
  
  /**
   * Returns the rating as text. The v2 frame wins when present; otherwise the v1 comment is used.
   * A null comment yields "#" plus the unknown priority. A comment shorter than 28 chars, or one
   * without the markers, leaves the returned TagContent with no content set.
   */
  public TagContent getValuation()
      throws FrameDamagedException
  {
      TagContent ret = new TagContent();
      byte[] v2cont = null;
      try
      {
        v2cont = ((ID3v2Frame)id3v2.getFrame(ID3_V2_TYPE_VALUATION).elementAt(0)).getContent();
      }
      catch( ID3v2Exception e ) {} // fehler nicht an aufrufer melden, sondern entspr. rueckgabewert setzen
      
      if( v2cont == null )
      {
          String kommentar = id3.getRawComment();
          if( kommentar == null )
          {
              ret.setContent( "#"+Valuation.UNKNOWN.getPriority() );
          }
          else if( kommentar.length() >= 28 )
          {
              // This is the same packed layout that ID3Tag.loadTag reads: char 25 must be a zero
              // marker, char 26 the info value and char 27 the version 1.
              char vorInfo = kommentar.charAt( 25 );
              char info    = kommentar.charAt( 26 );
              char version = kommentar.charAt( 27 );
              if( (version == 1) && (vorInfo == 0) )
              {
                  // The low nibble holds rating+1 and the high nibble mood+1, so info 0x35 gives
                  // rating 4 and mood 2; only the rating is returned here, as "#4".
                  int bewertung = (info % 0x10) - 1;
                  int stimmung  = (info / 0x10) - 1;
                  ret.setContent( "#"+bewertung );
              }
          }
      }
      else
      {
          // A ParseException while decoding the frame bytes is reported as FrameDamagedException,
          // so callers see one exception type for an unreadable frame.
          Parser parse = new Parser( v2cont, true );
          try
          {
              ret.setContent( parse.parseText() );
          }
          catch( ParseException e )
          {
              throw new FrameDamagedException();
          }
      }
      
      return( ret );
  }
  
  
  
  /**
   * Rejects a tag without text content with TagFormatException before anything is written.
   */
  public void setValuation( TagContent tag )
      throws TagFormatException
  {
      if( tag.getTextContent() == null ) throw new TagFormatException();
      new TextFrameEncoding( id3v2, ID3_V2_TYPE_VALUATION, tag, use_compression ).write();
  }
  
  /**
   * Mirror of getValuation for the mood frame, with the same v1 fallback. Here the high nibble is
   * returned, so info 0x35 yields "#2".
   */
  public TagContent getMude()
      throws FrameDamagedException
  {
      TagContent ret = new TagContent();
      byte[] v2cont = null;
      try
      {
        v2cont = ((ID3v2Frame)id3v2.getFrame(ID3_V2_TYPE_MUDE).elementAt(0)).getContent();
      }
      catch( ID3v2Exception e ) {} // fehler nicht an aufrufer melden, sondern entspr. rueckgabewert setzen
      
      if( v2cont == null )
      {
          String kommentar = id3.getRawComment();
          if( kommentar == null )
          {
              ret.setContent( "#"+Mude.UNKNOWN.getPriority() );
          }
          else if( kommentar.length() >= 28 )
          {
              char vorInfo = kommentar.charAt( 25 );
              char info    = kommentar.charAt( 26 );
              char version = kommentar.charAt( 27 );
              if( (version == 1) && (vorInfo == 0) )
              {
                  int bewertung = (info % 0x10) - 1;
                  int stimmung  = (info / 0x10) - 1;
                  ret.setContent( "#"+stimmung );
              }
          }
      }
      else
      {
          Parser parse = new Parser( v2cont, true );
          try
          {
              ret.setContent( parse.parseText() );
          }
          catch( ParseException e )
          {
              throw new FrameDamagedException();
          }
      }
      
      return( ret );
  }
  
  /**
   * Writes the genre to both tags. A leading numeric prefix such as "(17)Rock" sets v1 genre 17.
   * Text without a parsable prefix, or an id outside 0..255, falls back to 12. The full text,
   * prefix included, goes unchanged into the TCON frame.
   */
  public void setGenre( TagContent genre )
      throws TagFormatException
  {
    if( genre.getTextContent() == null )
        throw new TagFormatException();

    String genreString = genre.getTextContent();
      int genreId = -1;
      if (genreString.startsWith("("))
      {
        int brackIdx = genreString.indexOf(')');
        if (brackIdx != -1)
        {
          String idString = genreString.substring(1, brackIdx);
          try
          {
            genreId = Integer.parseInt(idString);
            genreString = genreString.substring(brackIdx + 1);

          }
          catch (NumberFormatException exc)
          {
          }
        }
      }

    // A v1 genre that the library rejects is ignored, so the v2 frame is still written.
    try
    {
      if (genreId < 0 || genreId > 0xFF) genreId = 12; // 12 = Other
      id3.setGenre( genreId );
    }
    catch( ID3IllegalFormatException exc )
    {
      // eigene kategorie kann nicht gesetzt werden -> ignorieren..
    }

    new TextFrameEncoding( id3v2, "TCON", genre, use_compression ).write();
  }
  
  /**
   * An empty year clears the v1 year and deletes the TYER frame, tolerating its absence; a null or
   * non-empty year goes to the inherited setter.
   */
  public void setYear(TagContent year)
      throws TagFormatException
  {
    if( (year.getTextContent() != null) && (year.getTextContent().length() == 0) )
    {
      id3.setYear( "" );
      try
      {
        id3v2.removeFrame( "TYER" );
      }
      catch( ID3v2Exception exc )
      {
        // Es gibt diesen Frame nicht -> ignorieren
      }
    }
    else
    {
      super.setYear(year);
    }
  }

  public void setMude(TagContent tag)
      throws TagFormatException
  {
    if( tag.getTextContent() == null ) throw new TagFormatException();
    new TextFrameEncoding( id3v2, ID3_V2_TYPE_MUDE, tag, use_compression ).write();
  }
  
  /**
   * setPicture wie im Original, nur mit dem Unterschied, das ein null Parameter den
   * APIC Frame entfernt.
   * @param pic Bild. Kann auch null sein, dann wird ID3V2-Frame entfernt!
   * @throws TagFormatException
   */
  public void setPicture(TagContent pic)
      throws TagFormatException
  {
    // Removing a frame that does not exist raises ID3v2Exception, which is swallowed here so that
    // a null picture never fails.
    if( pic == null)
    {
      try
      {
        id3v2.removeFrame( "APIC" );
      }
      catch( ID3v2Exception exc )
      {
      }
    }
    else
    {
      super.setPicture(pic);
    }
  }
  
  /**
   * An IOException during the v1 tag check is reported as "no tag" rather than thrown.
   */
  public boolean isID3Present()
  {
    try
    {
      return id3.checkForTag();
    }
    catch( IOException exc )
    {
      return false;
    }
  }

  public boolean isID3v2Present()
  {
      return id3v2.hasTag();
  }
}
