/*
 * Read-only access to a song's descriptive fields, from title to track number; FilenameInterpreter
 * returns one built from a file name.
 */
package de.elrenor.playlist.data;

/** Quelle für Lied-Informationen.
 */
public interface ISongInfoSource
{
    public String getSongTitle();
    public String getArtist();
    public String getAlbum();
    public String getYear();
    public String getGenre();
    public String getComment();
    public Valuation getValuation();

    public Mude getMude();

    public int getTrackNumber();
}
