/*
 * The write-side counterpart of ISongInfoSource, with one setter for each of its getters and the
 * same value types.
 */
package de.elrenor.playlist.data;

/** Ziel, in das Lied-Informationen geschrieben werden können.
 */
public interface ISongInfoTarget
{
    public void setSongTitle(String songTitle);
    public void setArtist(String artist);
    public void setAlbum(String album);
    public void setYear(String year);
    public void setGenre(String genre);
    public void setComment(String comment);
    public void setValuation(Valuation valuation);

    public void setMude(Mude mude);

    /**
     * The track number is a plain int, so this interface has no separate way to mark it as unset.
     */
    public void setTrackNumber(int trackNumber);
}
