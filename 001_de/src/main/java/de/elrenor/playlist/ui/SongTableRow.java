/*
 * Adapts one Song to a table row. The table reads cells through getValueAt, which turns a 0-based
 * column into a Song getter, while getColumnNames and getColumnClasses supply the matching headers
 * and cell types. The table cannot edit cells, and only the marker can be written back through
 * setValueAt.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.data.Marker;
import de.elrenor.playlist.data.Mude;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Valuation;
import de.elrenor.tools.ui.table.AbstractTableRow;

import java.text.DateFormat;
import java.util.Date;

public class SongTableRow extends AbstractTableRow {
	Song mSong;
	
	/**
	 * Cell types in column order, one per header from getColumnNames; the 14 entries must stay
	 * aligned with the cases in getValueAt.
	 */
	private static final Class[] mColumnClasses = new Class[] {
			String.class,		// COL_GENRE
			String.class,		// COL_INTERPRET
			String.class,		// COL_TITLE
			String.class,		// COL_ALBUM
			String.class,		// COL_LAENGE
			Valuation.class,	// COL_VALUTATION
			Mude.class,			// COL_MUDE
			String.class,		// COL_COMMENT
			String.class,		// COL_TRACK_NUMBER
			String.class,		// COL_JAHR
			Integer.class,		// COL_HOW_OFTEN_HEARD
			Date.class,			// COL_LAST_TIME_HEARD
			String.class,		// COL_DATABASE_FILENAME
			Marker.class,		// COL_MARKER
		};

	protected final DateFormat mDateFormat = 
		DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	/*------------------------------------------------------------------------------
	 *	Konstruktor
	 *----------------------------------------------------------------------------*/
	SongTableRow(Song song) {
		mSong = song;
	}
	public void songDataChanged() {
		// Sonst werden die neue Daten nicht angezeigt!
		mPreferredWidthArray = null;
	}
	public void setSong(Song song) {
		mSong = song;
	}
	public Song getSong() {
		return mSong;
	}
	public static String[] getColumnNames() {
		// The first song field name is dropped, so field names [f0, f1, f2] give headers [f1, f2].
		String[] columnArr = Song.FIELD_UI_STRING_ARRAY;
		String[] retStringArr = new String[columnArr.length - 1]; // Ohne erstes Feld
		System.arraycopy(columnArr, 1, retStringArr, 0, retStringArr.length);
		return retStringArr;
	}
	public static Class[] getColumnClasses() {
		return mColumnClasses;
	}
	public Object getValueAt(int column) {
		// A row without a song shows an empty cell in every column rather than failing.
		if (mSong == null) {
			return "";
		}
		// Spaltenindizes = Feldindizes + 1, da Spalte 0 nicht angezeigt wird
		switch (column + 1) {
			// Column 0 reaches case 1 (genre) and column 13 reaches case 14 (marker); any column
			// outside 0..13 falls through to an empty string.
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
			case 14:
				return mSong.getMarker();
		}
		return "";
	}
	public void setValueAt(Object inValue, int column) {
		// Spaltenindizes = Feldindizes + 1, da Spalte 0 nicht angezeigt wird
		switch (column + 1) {
			// Only column 13 writes back; the value is cast to Marker, so another type throws
			// ClassCastException, and unlike getValueAt there is no null check on the song.
			case 14:
				// Nur Marker-Objekte werden akzeptiert
				mSong.setMarker((Marker)inValue);
				break;
		}
	}
	/**
	 * Always false, so no cell is edited in place.
	 */
	public boolean isCellEditable(int column) {
		return false;
	}

}
