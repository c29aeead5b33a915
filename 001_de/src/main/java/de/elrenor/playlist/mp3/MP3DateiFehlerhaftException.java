package de.elrenor.playlist.mp3;

/**
 * Hilfsklasse zur Kennzeichnung einer fehlerhaften MP3-Datei.
 */
public class MP3DateiFehlerhaftException extends Exception
{
  /**
   * Raised when a file is not readable as MP3, such as having no frame header in the first 200 KB.
   */
  public MP3DateiFehlerhaftException()
  {
    super();
  }
  
  public MP3DateiFehlerhaftException( String s )
  {
    super( s );
  }
}
