/*
 * Adapts one Song to a row of the song table. Table column col maps to Song field col + 1, because
 * field 0 is the running-number column, which is left out of getColumnNames. The column class
 * array lists, for each column, the type of the value that getValueAt returns for it. Only the
 * marker column is handled by setValueAt, yet isCellEditable reports every cell as read-only.
 */
package de.elrenor.playlist.ui.table;

import de.elrenor.playlist.data.Marker;
import de.elrenor.playlist.data.Mude;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Valuation;
import de.elrenor.tools.ui.table.AbstractTableRow;

import java.text.DateFormat;
import java.util.Date;

/*******************************************************************************
 * Eine Zeile der Song-Tabelle; liefert die Spaltenwerte eines Songs.
 */
public class SongTableRow extends AbstractTableRow
{
	Song mSong;
	
	
	public SongTableRow(Song song)
	{
		mSong = song;
	}
	
	
	/**
	 * Discards the preferred-width array inherited from AbstractTableRow, for use after the song's
	 * data has changed.
	 */
	public void songDataChanged()
	{
		mPreferredWidthArray = null;
	}
		
	
	public void setSong(Song song)
	{
		mSong = song;
	}
	
	
	public Song getSong()
	{
		return mSong;
	}
	
	
	/**
	 * For example, if the field array holds 16 names, the result has 15 names: entries 1 to 15
	 * shifted down to index 0.
	 */
	public static String[] getColumnNames()
	{
		String[] columnNamesWithNr = Song.FIELD_UI_STRING_ARRAY;
		// Die erste Spalte im SongTable ist immer eine laufende Nr.
		//-- Bei der Indizierung muss das mit eingeplant werden!
		String[] columnNamesWithoutNr = new String[columnNamesWithNr.length - 1];
		System.arraycopy(columnNamesWithNr, 1, columnNamesWithoutNr, 0, columnNamesWithoutNr.length);
		return columnNamesWithoutNr;
	}

	
	/**
	 * Entry i is the class of the value that getValueAt(i) returns. For example, index 5 is
	 * Valuation, which matches case 6.
	 */
	private static final Class mColumnClasses[] = 
	{
			String.class, // genre
			String.class, // artist
			String.class, // songTitle
			String.class, // album
			String.class, // lengthInSecsAsString
			Valuation.class, // valuation
			Mude.class, // mude
			String.class, // comment
			String.class, // trackNumberAsString
			String.class, // year
			Integer.class, // howOftenHeard
			Date.class, // lastTimeHeard
			String.class, // databaseFilename
			Marker.class, // marker
			String.class, // fileSizeAsString
	};
	
	/**
	 * The shared static array is returned itself, so a caller that changes it changes it for every
	 * row.
	 */
	public static Class[] getColumnClasses()
	{
		return mColumnClasses;
	}
	
	
	protected final DateFormat mDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	
	
	/**
	 * For example, col 0 becomes case 1 (genre) and col 10 becomes case 11 (times heard, returned
	 * as an Integer). A missing song or an out-of-range column yields an empty string.
	 */
	public Object getValueAt(int col)
	{
		if (mSong == null)
			return "";
		 
		// 0 ist Hilfsspalte mit dem Index des Song-Objekts
		switch (col + 1)
		{
			case 1: return mSong.getGenre();
			case 2: return mSong.getArtist();
			case 3: return mSong.getSongTitle();
			case 4: return mSong.getAlbum();
			case 5: return mSong.getLengthInSecsAsString();
			case 6: return mSong.getValuation();
			case 7: return mSong.getMude();
			case 8: return mSong.getComment();
			case 9: return mSong.getTrackNumberAsString();
			case 10: return mSong.getYear();
			case 11: return mSong.getHowOftenHeardAsInteger();
			case 12: return mSong.getLastTimeHeard();
			case 13: return mSong.getDatabaseFilename();
			case 14: return mSong.getMarker();
			case 15: return mSong.getFileSizeAsString();
			default: break;
		}
		return "";
	}


	/**
	 * Only col 13, which is case 14, has an effect: the value is cast to Marker and stored. Any
	 * other column is ignored.
	 */
	public void setValueAt(Object aValue, int col)
	{
		switch (col + 1)
		{
			case 14:
				mSong.setMarker((Marker)aValue);
				break;
		}
	}


	public boolean isCellEditable(int col)
	{
			return false;
	}
}
