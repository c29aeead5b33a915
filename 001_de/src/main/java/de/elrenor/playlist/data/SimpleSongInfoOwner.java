/*
 * Holds one song's descriptive data (title, artist, album, year, genre, comment, Valuation, Mude
 * and track number) in plain fields, so one object can act as both a song info source and a song
 * info target.
 */
package de.elrenor.playlist.data;

/**
 * Basisimplementation von {@link ISongInfoSource} und {@link ISongInfoTarget}.
 */
public class SimpleSongInfoOwner implements ISongInfoSource, ISongInfoTarget {
	private String mFilename;
	private String mTitle;
	private String mArtist;
	private String mAlbum;
	private String mYear;
	private String mGenre;
	private String mComment = "";
	private int mLengthInSecs;
	private int mTrackNumber;
	
	private Valuation mValuation;
	
	private Mude mMude;
	
	/** Konstruktor für SimpleSongInfoOwner. */
	public SimpleSongInfoOwner() {
		// Text fields start empty, not null, and each text setter turns null into "", so these
		// getters never return null.
		mGenre = "";
		mYear = "";
		mAlbum = "";
		mArtist = "";
		mTitle = "";
		mLengthInSecs = -1;
		mTrackNumber = 0;
		
		// UNKNOWN is the default, and setValuation and setMude fall back to it when given null.
		mValuation = Valuation.UNKNOWN;
		
		mMude = Mude.UNKNOWN;
	}
	
	// --------------------- Interface ISongInfoSource --------------------------------
	
	public String getSongTitle() { return mTitle; }
	public void setSongTitle( final String s ) { mTitle = (s==null) ? "" : s; }
	
	public String getArtist() { return mArtist; }
	public void setArtist( final String s ) { mArtist = (s==null) ? "" : s; }
	
	public String getAlbum() { return mAlbum; }
	public void setAlbum( final String s ) { mAlbum = (s==null) ? "" : s; }
	
	public String getYear() { return mYear; }
	public void setYear( final String s ) { mYear = (s==null) ? "" : s; }
	
	public String getGenre() { return mGenre; }
	public void setGenre( final String s ) { mGenre = (s==null) ? "" : s; }
	
	public String getComment() { return mComment; }
	public void setComment( final String s ) { mComment = (s==null) ? "" : s; }
	
	public Valuation getValuation() { return mValuation; }
	public void setValuation( final Valuation val ) { mValuation = (val==null) ? Valuation.UNKNOWN : val; }
	
	public Mude getMude() { return mMude; }
	public void setMude( final Mude mude ) { mMude = (mude==null) ? Mude.UNKNOWN : mude; }
	
	public int getTrackNumber() { return mTrackNumber; }
	/**
	 * Negative track numbers are stored as 0. For example, setTrackNumber(-3) makes
	 * getTrackNumber() return 0, which is also the starting value.
	 */
	public void setTrackNumber( final int i ) { if(i<0) mTrackNumber=0; else mTrackNumber=i; }
}
