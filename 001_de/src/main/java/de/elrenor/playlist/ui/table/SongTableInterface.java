/*
 * Declares the operations that the table view offers to the rest of the program. They cover
 * listener registration, selection queries, moving rows, clipboard transfer, remembering and
 * restoring a selection, song access, removal, shuffling, validation, and a switch that suppresses
 * table-model change notifications.
 */
package de.elrenor.playlist.ui.table;

import de.elrenor.playlist.data.Song;

import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

public interface SongTableInterface
{
	void addListSelectionListener(ListSelectionListener listener);
	void addTableModelListener(TableModelListener listener);
	
	void removeTableModelListener(TableModelListener listener);
	
	boolean isSelectionEmpty();
	int getMinSelectionIndex();
	int getMaxSelectionIndex();
	Song[] getSelectedSongs();

	void moveSelectedRows(int nrRows);
	void copySelectionToClipboard();
	void insertClipboard();
	void rememberSelection();
	void setRememberedSelection();
	
	void addSong(Song song);
	Song getSongAt(int row);
	void songDataChanged(Song changedSong);
	int getRowCount();
	void mixRows();
	
	void removeSelectedSongs();
	void deleteAllRows();
	
	void setIgnoreModelChanges(boolean ignoreModelChanges);
	void validateSongs();
}
