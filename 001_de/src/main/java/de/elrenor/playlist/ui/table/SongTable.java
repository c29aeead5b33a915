/*
 * Shows an ordered list of songs in a sortable table that the user edits through a right-click
 * menu and matching keyboard shortcuts, both of which end in actionPerformed. Each row is a
 * SongTableRow wrapping a Song, and cut, copy and paste go through a static clipboard vector.
 * Lists are written and read with Java object serialization as a version Integer, a count Integer,
 * then each song's own data. On reading, each song must still be found in the global database. The
 * save and load dialogs remember the last folder in the playlist properties.
 */
package de.elrenor.playlist.ui.table;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Database;
import de.elrenor.playlist.data.Marker;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.TablePane;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.ui.table.ColumnDataTypeFactory;
import de.elrenor.tools.ui.table.DynamicTableColumn;
import de.elrenor.tools.ui.table.DynamicTableColumnModel;
import de.elrenor.tools.ui.table.DynamicTableRowModel;
import de.elrenor.tools.ui.table.IColumnDataType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SongTable extends TablePane implements ActionListener, SongTableInterface {
	/**
	 * Model column indices in display order; column 14, the one the constructor gives the marker
	 * renderer, comes right after column 0, and the rest keep their numeric order.
	 */
	public static final int[] DEFAULT_COLUMN_ORDER = new int[] {
			0, 14, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};

	/**
	 * Static, so a cut or copy in one table can be pasted into another; it holds the Song objects
	 * themselves, so pasting twice gives two rows for the same Song.
	 */
	static Vector mSongClipboardVec = new Vector();

	JPopupMenu mPopupMenu;

	JMenuItem mRemoveMI, mCutMI, mCopyMI, mInsertMI, mUpMI, mDownMI;
	
	public SongTable() {
		// Headers and cell classes come from SongTableRow, which keeps them in step with its
		// getValueAt.
		super(new DynamicTableRowModel(new DynamicTableColumnModel(SongTableRow.getColumnNames(), SongTableRow.getColumnClasses())));
		
		// Sortierung erlaubt
		setSortable(true);
		
		// Spaltenformat anpassen

		// Datum
		TableColumn lastTimeHeardColumn = 
			getColumnModel().getColumn(12);
		// The short date-time format is only applied when the column is a DynamicTableColumn;
		// other column types keep their default display.
		if (lastTimeHeardColumn instanceof DynamicTableColumn) {
			IColumnDataType ctSlDataType = 
				ColumnDataTypeFactory.createDateColumnDataType(DateFormat.SHORT, DateFormat.SHORT);
			((DynamicTableColumn)lastTimeHeardColumn).setColumnDataType(ctSlDataType);
		}
		
		// Farbmarkierung
		TableColumn markerColumn = 
			getColumnModel().getColumn(14);
		// Marker cells get the renderer from createMarkerRenderer, registered for the Marker
		// class.
		if (markerColumn instanceof DynamicTableColumn) {
			TableCellRenderer markerRenderer = createMarkerRenderer();
			IColumnDataType ctSlDataType = 
				ColumnDataTypeFactory.createColumnDataType(Marker.class, null, markerRenderer);
			((DynamicTableColumn)markerColumn).setColumnDataType(ctSlDataType);
		}
		
		// MouseListener anhaengen
		getTable().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Only the right button opens the menu. mPopupMenu is assigned further down, so
				// this listener relies on the constructor finishing before the first press.
				if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
					mPopupMenu.show(getTable(), e.getX(), e.getY());
				}
			}
		});
		
		// Popup-Menu und Keyboard-Actions
		mPopupMenu = new JPopupMenu();
		// Each action below is wired twice. The menu item shows the shortcut and handles clicks,
		// while registerKeyboardAction sends the same keystroke with a fixed command string that
		// actionPerformed maps back to that item. Because of WHEN_FOCUSED, the keys work only
		// while the table has focus.
		String keyString;
		KeyStroke keyStroke;
		// Selektion entfernen
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		keyString = Constants.RESOURCE.getString(
						"ui.SongTable.removeSelection", "Selektion entfernen");
		mPopupMenu.add(mRemoveMI = new JMenuItem(keyString));
		mRemoveMI.setAccelerator(keyStroke);
		mRemoveMI.addActionListener(this);
		getTable().registerKeyboardAction(
					this, "Entf", keyStroke, JComponent.WHEN_FOCUSED);
		// Selektion ausschneiden
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK);
		keyString = Constants.RESOURCE.getString(
						"ui.SongTable.cutSelection", "Selektion ausschneiden");
		mPopupMenu.add(mCutMI = new JMenuItem(keyString));
		mCutMI.setAccelerator(keyStroke);
		mCutMI.addActionListener(this);
		getTable().registerKeyboardAction(
					this, "Strg X", keyStroke, JComponent.WHEN_FOCUSED);
		// Selektion kopieren
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK);
		keyString = Constants.RESOURCE.getString(
						"ui.SongTable.copySelection", "Selektion kopieren");
		mPopupMenu.add(mCopyMI = new JMenuItem(keyString));
		mCopyMI.setAccelerator(keyStroke);
		mCopyMI.addActionListener(this);
		getTable().registerKeyboardAction(
					this, "Strg C", keyStroke, JComponent.WHEN_FOCUSED);
		// Selektion einfuegen
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK);
		keyString = Constants.RESOURCE.getString(
						"ui.SongTable.insertSelection", "Selektion einfuegen");
		mPopupMenu.add(mInsertMI = new JMenuItem(keyString));
		mInsertMI.setAccelerator(keyStroke);
		mInsertMI.addActionListener(this);
		getTable().registerKeyboardAction(
					this, "Strg V", keyStroke, JComponent.WHEN_FOCUSED);
		// Selektion nach oben
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK);
		keyString = Constants.RESOURCE.getString(
						"ui.SongTable.selectionUp", "Selektion um eins nach oben");
		mPopupMenu.add(mUpMI = new JMenuItem(keyString));
		mUpMI.setAccelerator(keyStroke);
		mUpMI.addActionListener(this);
		getTable().registerKeyboardAction(
					this, "Strg Oben", keyStroke, 
					JComponent.WHEN_FOCUSED);
		// Selektion nach unten
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.CTRL_MASK);
		keyString = Constants.RESOURCE.getString(
						"ui.SongTable.selectionDown", "Selektion um eins nach unten");
		mPopupMenu.add(mDownMI = new JMenuItem(keyString));
		mDownMI.setAccelerator(keyStroke);
		mDownMI.addActionListener(this);
		getTable().registerKeyboardAction(
					this, "Strg Unten", keyStroke, 
					JComponent.WHEN_FOCUSED);

		getColumnModel().setColumnOrder(DEFAULT_COLUMN_ORDER);
	}
	
/*------------------------------------------------------------------------------
 *	Methoden
 *----------------------------------------------------------------------------*/
	public void songDataChanged(Song song) {
		// Compares by identity, not equals, and does not stop at the first match, so every row
		// wrapping this same Song object is refreshed.
		for (int i = 0; i < getModel().getRowCount(); i++) {
			SongTableRow songTableRow = (SongTableRow)getModel().getRowAt(i);
			if (songTableRow.getSong() == song) {
				// Anzeige aktualisieren
				songTableRow.songDataChanged();
				getModel().updateRowAt(i);
			}
		}
	}

	/** Prueft fuer alle Songs, ob sie noch existieren */
	public void validateSongs() {
		// Prueft, ob der Song noch in der Database vorhanden ist
		Global.getDatabase().validateSongTable(this);
	}
	
	/**
	 * Asks for a target file, forces a .lst extension and confirms any overwrite, then delegates
	 * to save; cancelling at any step writes nothing.
	 */
	public void showSaveListDialog() {
		PlaylistProperties properties = PlaylistProperties.getInstance();

		// Pfad lesen
		String path = properties.propLastSongListPath.getString();
		// Without a remembered folder the chooser starts in the working path constant.
		if (path == null) {
			path = Constants.ARBEITS_PFAD;
		}
	
		// FileChooser oeffnen
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(Constants.RESOURCE.getString(
						"ui.MainComponent.saveList", "Liste speichern"));
		fileChooser.setCurrentDirectory(new File(path));
		fileChooser.setFileFilter(Constants.LISTE_FILE_FILTER);
		if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File file = fileChooser.getSelectedFile();
		if (file == null) {
			return;
		}

		// Abfrage, wenn Datei bereits existiert
		String filename = file.getAbsolutePath();
		String dotLST = IOToolkit.splitFilename(filename)[2];
		// A name whose extension is not lst in any case gets .lst appended: "mix" becomes
		// "mix.lst" and "mix.txt" becomes "mix.txt.lst", while "mix.LST" stays as it is. The
		// existence check then tests the final name.
		if (!dotLST.equalsIgnoreCase("lst")) {
			filename = filename + ".lst";
			file = new File(filename);
		}
		if (file.exists()) {
			Object[] paramArray = new Object[] { file.getName() };
			if (!UiToolkit.showYesNoDialog(this, Constants.RESOURCE.getString(
							"ui.MainComponent.question.1",
							"Soll die bereits existierende Datei {0} ersetzt werden?", paramArray))) {
				return;
			}
		}

		// Pfad abspeichern
		properties.propLastSongListPath.setString(fileChooser.getCurrentDirectory().getAbsolutePath());

		// The folder was stored just before, so it is remembered even if save fails.
		save(file.getAbsolutePath());
	}

	/**
	 * Same dialog flow as showSaveListDialog but without the extension or overwrite checks; the
	 * chosen file goes straight to load.
	 */
	public void showLoadListDialog() {
		PlaylistProperties properties = PlaylistProperties.getInstance();

		// Pfad lesen
		String path = properties.propLastSongListPath.getString();
		if (path == null) {
			path = Constants.ARBEITS_PFAD;
		}
	
		// FileChooser oeffnen
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(Constants.RESOURCE.getString(
						"ui.MainComponent.openList", "Liste \u00f6ffnen"));
		fileChooser.setCurrentDirectory(new File(path));
		fileChooser.setFileFilter(Constants.LISTE_FILE_FILTER);
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File file = fileChooser.getSelectedFile();
		if (file == null) {
			return;
		}

		// Pfad abspeichern
		properties.propLastSongListPath.setString(fileChooser.getCurrentDirectory().getAbsolutePath());

		load(file.getAbsolutePath());
	}
	
	/**
	 * Writes in the order load reads back: the version, the row count, then each row's Song via
	 * Song.save in current row order. Any exception shows an error dialog naming the file, and a
	 * partly written file is left in place.
	 */
	public void save(String listPathname) {
		FileOutputStream fos = null;
		try {
			ObjectOutputStream oos = 
					new ObjectOutputStream(fos = new FileOutputStream(listPathname));

			// Versionsnummer schreiben
			oos.writeObject(new Integer(Constants.VERSION_CURRENT));
			
			// Anzahl der Files in der Liste schreiben
			oos.writeObject(new Integer(getModel().getRowCount()));
			
			// Filenames und Tags abspeichern
			Song song;
			for (int i = 0; i < getModel().getRowCount(); i++) {
				song = getSongAt(i);
				song.save(oos);
			}
			// Pushes the object stream's buffer into the file stream, which the finally block
			// closes directly, ignoring close errors.
			oos.flush();
		}
		catch (Exception ex) {
			Object[] paramArray = new Object[] { listPathname };
			UiToolkit.showErrorDialog(this, Constants.RESOURCE.getString(
								"shared.errorWritingFile", 
								"Fehler beim Schreiben der Datei {0}!", paramArray), ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
			}
		}		
	}	
	/**
	 * Replaces the whole list with the songs in the file. Model change handling is switched off
	 * for the duration and switched back on in finally, even on failure.
	 */
	public void load(String listPathname) {
		try {
			Vector songsNotLoaded = new Vector();
			setIgnoreModelChanges(true);
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(listPathname));

			// Versionsnummer lesen
			int version = ((Integer)ois.readObject()).intValue();
			
			// Anzahl der Files in der Liste lesen
			int size = ((Integer)ois.readObject()).intValue();
			
			// Old rows are cleared only after both header values are read; a failure before that
			// reaches the catch, which clears the list too.
			getModel().deleteAllRows();
			
			// Song-Objekte recherchieren
			Song song, dbSong;
			Database database = Global.getDatabase();
			for (int i = 0; i < size; i++) {
				song = new Song();
				// The database lookup runs even when reading failed. A song is added only if it
				// was read and the database still knows it; otherwise it is kept with its 1-based
				// position for the report, so the third entry is reported as position 3.
				boolean loadSuccessfully = song.load(ois, version);
				dbSong = database.getDbSongFor(song);
				if (loadSuccessfully && dbSong != null) {
					addSong(song);
				} else {
					songsNotLoaded.add(new Object[] {new Integer(i + 1), song});
				}
			}
			ois.close();
			// Every added row is then checked against the database once more.
			validateSongs();
			if (songsNotLoaded.size() != 0) {
				// The report is the header text followed by one formatted line per missing song,
				// appended by string concatenation.
				String errorMsg = 
						UiToolkit.breakLines(
								Constants.RESOURCE.getString(
									"ui.SongTable.error.1",
									"Fehler beim Laden der Liste!\n\n" +
									"Folgende Lieder wurden seit dem Speichern der Liste " +
									"verschoben oder gel\u00f6scht und konnten daher nicht mehr eindeutig identifiziert werden:\n\n"
								), -1, null);
				for (int i = 0; i < songsNotLoaded.size(); i++) {
					Object[] elements = (Object[])songsNotLoaded.elementAt(i);
					song = (Song)elements[1];
					Object[] paramArray = new Object[] { elements[0], song.getSongTitle(), song.getArtist() };
					errorMsg += 
							Constants.RESOURCE.getString(
									"ui.SongTable.error.2",
									"An Pos. {0}: \"{1}\" von \"{2}\"\n",
									paramArray);
				}
				UiToolkit.showErrorDialog(Global.getMainFrame(), errorMsg, false);
			}
		}
		catch (Exception ex) {
			// Beim ersten Durchlauf kein Fehler-Dialog
			if (!IOToolkit.fileExists("ErsterStart.TMP")) {
				Object[] paramArray = new Object[] { listPathname };
				UiToolkit.showErrorDialog(this, Constants.RESOURCE.getString(
									"shared.errorReadingFile", 
									"Fehler beim Laden der Datei {0}!", paramArray), ex);
			}
			// Liste loeschen
			getModel().deleteAllRows();
		} finally {
			setIgnoreModelChanges(false);
		}
	}

	public void addSong(Song song) {
		getModel().addRow(new SongTableRow(song));
	}
	public void insertSongAt(Song song, int rowIdx) {
		getModel().insertRowAt(new SongTableRow(song), rowIdx);
	}
	public void removeSongAt(int rowIdx) {
		getModel().deleteRowAt(rowIdx);
	}
	public DynamicTableRowModel getDynamicTableRowModel() {
		return (DynamicTableRowModel)getModel();
	}
	/** @return Selektierte Songs */
	public Song[] getSelectedSongs() {
		// Songs come in the order of getSelectedRows, and an empty selection gives an empty array.
		int[] selection = getSelectedRows();
		Song[] songs = new Song[selection.length];
		for (int i = 0; i < selection.length; i++) {
			songs[i] = getSongAt(selection[i]);
		}
		return songs;
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		getSelectionModel().addListSelectionListener(listener);
	}

	public void addTableModelListener(TableModelListener listener) {
		getModel().addTableModelListener(listener);
	}

	public void removeTableModelListener(TableModelListener listener) {
		getModel().removeTableModelListener(listener);
	}

	public boolean isSelectionEmpty() {
		return getSelectionModel().isSelectionEmpty();
	}

	public int getMinSelectionIndex() {
		return getSelectionModel().getMinSelectionIndex();
	}

	public int getMaxSelectionIndex() {
		return getSelectionModel().getMaxSelectionIndex();
	}

	public int getRowCount() {
		return getModel().getRowCount();
	}

	public void mixRows() {
		getDynamicTableRowModel().mixRows();
	}

	public void deleteAllRows() {
		getModel().deleteAllRows();
	}

	/** @return Song in Zeile <code>rowIdx</code> */
	public Song getSongAt(int rowIdx) {
		SongTableRow songTableRow = 
				(SongTableRow)getModel().getRowAt(rowIdx);
		return (songTableRow == null ? null : songTableRow.getSong());
	}

	public void insertClipboard() {
		// With no selection (-1) the clipboard is appended at the end; otherwise it goes in before
		// the selected row. For example, selected row 3 with two clipboard songs inserts rows 3
		// and 4 and selects exactly those.
		int selectedRow = getSelectedRow();
		if (selectedRow == -1) {
			selectedRow = getModel().getRowCount();
		}
		AbstractTableRow[] tableRowArray = new AbstractTableRow[mSongClipboardVec.size()];
		// Songs in Array abspeichern
		for (int i = 0; i < tableRowArray.length; ++i) {
			tableRowArray[i] = new SongTableRow((Song)mSongClipboardVec.elementAt(i));
		}
		// Songs einfuegen
		getModel().insertRowsAt(tableRowArray, selectedRow);
		
		// Neu eingefuegte Eintraege auswaehlen
		int lastInsertIdx = selectedRow + tableRowArray.length - 1;
		getSelectionModel().setSelectionInterval(selectedRow, lastInsertIdx);
		
		// Sichtbarer Bereich
		ensureCellIsVisible(lastInsertIdx, 0);
		// The last inserted row is scrolled to first and the first one second, so after a long
		// paste the top of the block is what stays visible.
		ensureCellIsVisible(selectedRow, 0);
	}
	

	/** Selektierte Eintraege in Clipboard kopieren */
	public void copySelectionToClipboard() {
		// Clipboard loeschen
		mSongClipboardVec.removeAllElements();

		// Selektierte Songs in Clipboard schreiben
		int[] selected = getSelectedRows();
		// The old clipboard was cleared first, so copying replaces rather than appends; capacity
		// is grown once for the whole selection.
		mSongClipboardVec.ensureCapacity(selected.length);
		
		for (int i = 0; i < selected.length; i++) {
			mSongClipboardVec.add(getSongAt(selected[i]));
		}
		
		// Capacity wieder heruntersetzen
		if (mSongClipboardVec.capacity() > 100) {
			// Only a clipboard grown past 100 slots is shrunk to its current size, so memory from
			// one large copy is not kept.
			mSongClipboardVec.trimToSize();
		}
	}
	
	/**
	 * Entfernt alle selektierten Eintraege
	 * Evtl. muessen die selektierten Eintraege zuvor in das Clipboard kopiert werden.
	 */
	public void removeSelectedSongs() {
		int[] selected = getSelectedRows();

		// The rows are deleted by the indices from getSelectedRows; their songs survive only if
		// copySelectionToClipboard ran first, as it does for cut.
		getModel().deleteRowsAt(selected);
	}
	
	TableCellRenderer createMarkerRenderer() {
		return
			new DefaultTableCellRenderer() {
				public Component getTableCellRendererComponent(JTable table, Object value, 
					boolean isSelected, boolean hasFocus, int row, int column) {
					
					// A null value is passed, so the label shows no text; the cell is only a
					// coloured area with the marker text as tooltip.
					JLabel label = (JLabel)super.getTableCellRendererComponent(
							table, null, isSelected, hasFocus, row, column);
					if (value instanceof Marker) {
						Marker marker = (Marker)value;
						label.setBackground(marker.getColor());
						label.setToolTipText(marker.getText());
					} else {
						// The renderer reuses one label, and a background set on a
						// DefaultTableCellRenderer is kept for later cells. A cell without a
						// marker therefore resets the background explicitly, or it would show the
						// previous marker's colour.
						if (isSelected) {
							label.setBackground(table.getSelectionBackground());
						} else {
							label.setBackground(table.getBackground());
						}
					}
					return label;
				}
		};
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		String actionCommand = e.getActionCommand();
		// Keyboard actions arrive with the command strings registered in the constructor and are
		// mapped to their menu item, so both paths share the dispatch below; a menu click keeps
		// its item as the source.
		if (actionCommand != null) {
			if (actionCommand.equals("Entf")) {
				source = mRemoveMI;
			} else {
				if (actionCommand.equals("Strg X")) {
					source = mCutMI;
				} else {
					if (actionCommand.equals("Strg C")) {
						source = mCopyMI;
					} else {
						if (actionCommand.equals("Strg V")) {
							source = mInsertMI;
						} else {
							if (actionCommand.equals("Strg Oben")) {
								source = mUpMI;
							} else {
								if (actionCommand.equals("Strg Unten")) {
									source = mDownMI;
								}
							}
						}
					}
				}
			}
		}
		// Einfuegen
		if (source == mInsertMI) {
			insertClipboard();
		} else {
			// Kopieren
			if (source == mCopyMI) {
				copySelectionToClipboard();
			} else {
				// Ausschneiden
				if (source == mCutMI) {
					// Cut is copy followed by remove, in that order, because the removal drops the
					// rows that the copy reads.
					copySelectionToClipboard();
					removeSelectedSongs();
				} else {
					// Entfernen
					if (source == mRemoveMI) {
						removeSelectedSongs();
					} else {
						// Nach oben
						if (source == mUpMI) {
							// Ctrl+Up and Ctrl+Down shift the selected rows by one position, -1
							// upward and +1 downward.
							moveSelectedRows(-1);
						} else {
							// Nach unten
							if (source == mDownMI) {
								moveSelectedRows(1);
							}
						}
					}
				}
			}
		}
	}
}
