package de.elrenor.tools.ui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
* Tabelle zur Anzeige eines Vectors<p>
*
*/
public class VectorTabelle
	extends JTable
	{
	//--------------------------------------------------------------------------
	/**
	 * Konstruktor
	 * 
	 * Parameter:
	 * 	zeileVector: Vector, der alle im Model anzuzeigenen Zeilen enthนlt<p>
	 * 	spalteHeader: String-Array aller Spaltenurspnge (columnNames)<p>
	 */
	public VectorTabelle (Vector zeileVector, String[] spalteHeader)
		{
		init(zeileVector,spalteHeader,false,false);
		}
	//--------------------------------------------------------------------------
	/**
	 * Konstruktor
	 * 
	 * Parameter:
	 * 	zeileVector: Vector, der alle im Model anzuzeigenen Zeilen enthนlt<p>
	 * 	spalteHeader: String-Array aller Spaltenurspnge (columnNames)<p>
	 *  sortieren: boolean, das bestimmt, ob die Tabelle die Mglichkeit zum
	 *  sortieren durch Mausklick anbieten soll, oder nicht
	 */
	public VectorTabelle (Vector zeileVector, String[] spalteHeader, boolean sortieren)
		{
		init(zeileVector,spalteHeader,sortieren,false);
		}
	//--------------------------------------------------------------------------
	/**
	 * Konstruktor
	 * 
	 * Parameter:
	 * 	zeileVector: Vector, der alle im Model anzuzeigenen Zeilen enthนlt<p>
	 * 	spalteHeader: String-Array aller Spaltenurspnge (columnNames)<p>
	 *  sortieren: boolean, das bestimmt, ob die Tabelle die Mglichkeit zum
	 *  sortieren durch Mausklick anbieten soll, oder nicht
	 *  zeilenNummernAnzeigen: boolean, das bestimmt, ob die Tabelle die
	 *  Tabellenzeilennummern (beginnend bei 1) anzeigen soll oder nicht
	 */
	public VectorTabelle (Vector zeileVector, String[] spalteHeader, boolean sortieren, boolean zeilenNummernAnzeigen)
		{
		init(zeileVector,spalteHeader,sortieren,zeilenNummernAnzeigen);
		}
	//--------------------------------------------------------------------------
	/**
	 * Parameter:
	 * 	zeileVector: Vector, der alle im Model anzuzeigenen Zeilen enthนlt<p>
	 * 	spalteHeader: String-Array aller Spaltenurspnge (columnNames)<p>
	 *  sortieren: boolean, das bestimmt, ob die Tabelle die Mglichkeit zum
	 *  sortieren durch Mausklick anbieten soll, oder nicht
	 *  zeilenNummernAnzeigen: boolean, das bestimmt, ob die Tabelle die
	 *  Tabellenzeilennummern (beginnend bei 1) anzeigen soll oder nicht
	 */
	private void init (Vector zeileVector, String[] spalteHeader, boolean sortieren, boolean zeilenNummernAnzeigen)
		{
		// The model takes this table so it can reach the column model and resize columns after an
		// edit.
		TableModel model = new VectorTabelleModell(this,
																							 zeileVector,
																							 spalteHeader,
																							 zeilenNummernAnzeigen);
		setModel(model);
		// Auto-resize is off so the widths set by optimaleSpaltenbreite are kept instead of being
		// stretched to the viewport.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		optimaleSpaltenbreite();
		
		if ( sortieren )
			{
			setColumnSelectionAllowed(false);
			getTableHeader().setToolTipText(UiToolkit.createHtmlToolTipText("Linksklick: aufsteigend sortieren,<p>Umsch+Linksklick: absteigend sortieren,<p>Rechtsklick: optimale Spaltenbreite"));
			// The listener runs in an anonymous class, so it needs an explicit reference to the
			// table.
			final VectorTabelle tabelle = this;
			getTableHeader().addMouseListener(new MouseAdapter()
				{
				public void mouseClicked(MouseEvent e)
					{
					TableColumnModel columnModel = tabelle.getColumnModel();
					// The x position gives a view column. It is converted to a model index because
					// the user may have reordered the columns.
					int viewColumn = columnModel.getColumnIndexAtX(e.getX());
					int spalte = tabelle.convertColumnIndexToModel(viewColumn);
					// Only the left button sorts. Shift reverses the direction, and any other
					// button recomputes the width of the clicked column.
					if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 )
						{
						int shift = e.getModifiers() & InputEvent.SHIFT_MASK;
						boolean aufsteigend = (shift == 0);
						tabelle.sortiereNachSpalte(spalte, aufsteigend);
						}
					else
						{
						TableModel tm = tabelle.getModel();
						if (tm instanceof VectorTabelleModell)
							{
							// The spalte passed here is a model index, but optimaleSpaltenbreite
							// treats it as a table column index.
							tabelle.optimaleSpaltenbreite(spalte);
							}
						}
					}
				});
			}
		}
	//--------------------------------------------------------------------------
	/**
	 * Loescht die akt. Auswahl
	 */
	public void clearSelection()
		{
		getSelectionModel().clearSelection();
		}
	//--------------------------------------------------------------------------
	/**
 	* Setzt die bergebenen Spaltennamen
 	*/
	public void setColumnNames (String[] columnNames)
		{
		TableModel model = getModel();
		if (model instanceof VectorTabelleModell)
			{
			((VectorTabelleModell)model).setColumnNames(columnNames);
			optimaleSpaltenbreite();
			}
		}
	//--------------------------------------------------------------------------
	/**
	 * Memoriert die akt. Zeilen(Objekt)-auswahl
	 */
	public void rememberSelection()
		{
		TableModel model = getModel();
		if (model instanceof VectorTabelleModell)
			{
			((VectorTabelleModell)model).rememberSelection(getSelectedRows());
			}
		}
	//--------------------------------------------------------------------------
	/**
	 * Benutzt die memorierten Werte, um die (ggf. durch Neuberechnung des
	 * Modells veralterte) Zeilen(index)auswahl zu aktualisieren
	 */
	public void setRememberedSelection()
		{
		TableModel model = getModel();
		if (model instanceof VectorTabelleModell)
			{
			int[] selection = ((VectorTabelleModell)model).getRememberedSelection();
			ListSelectionModel selectionModel = getSelectionModel();
			// The stored rows are re-selected one index at a time, so a selection with gaps comes
			// back with the same gaps.
			selectionModel.clearSelection();
			for (int i=0; i < selection.length; i++)
				{
				selectionModel.addSelectionInterval(selection[i], selection[i]);
				}
			}
		}
	//--------------------------------------------------------------------------
	/**
	 * Verschiebe akt. Selektion im Model um Eins nach oben und aktualisiere
	 * die Tabelle
	 */
	public void selectionUp()
		{
		TableModel model = getModel();
		if (model instanceof VectorTabelleModell)
			{
			int[] selection = getSelectedRows();
			selection = ((VectorTabelleModell)model).selectionUp(selection);
			if ( selection.length == 0 )
				return;
			// This keeps the moved rows selected by object identity. The interval set next then
			// covers the block from its first to its last new index.
			fireTableDataChanged();
			// The model returns ascending, contiguous indices, so one interval covers the whole
			// moved block.
			setRowSelectionInterval(selection[0], selection[selection.length-1]);
			}
		}
	//--------------------------------------------------------------------------
	/**
	 * Verschiebe akt. Selektion im Model um Eins nach unten und aktualisiere
	 * die Tabelle
	 */
	public void selectionDown()
		{
		TableModel model = getModel();
		if (model instanceof VectorTabelleModell)
			{
			int[] selection = getSelectedRows();
			selection = ((VectorTabelleModell)model).selectionDown(selection);
			if ( selection.length == 0 )
				return;
			fireTableDataChanged();
			setRowSelectionInterval(selection[0], selection[selection.length-1]);
			}
		}
	//--------------------------------------------------------------------------
	/**
	 * Wrapper ohne Angabe des boolean.
	 * Standard-Verhalten: Spaltenbreiten später im Event-Thread anpassen
	 */
	public void fireTableDataChanged()
		{
		fireTableDataChanged(true);
		}
	//--------------------------------------------------------------------------
	/**
	 * Meldet dem Model geaenderte Daten, behaelt die Zeilenauswahl bei und
	 * passt die Spaltenbreiten an.
	 * 
	 * Parameter:
	 * inExtraThread: boolean, das bestimmt, ob die Spaltenbreiten später im
	 * Event-Thread angepasst werden sollen oder sofort (true=später)
	 */
	public void fireTableDataChanged(boolean inExtraThread)
		{
		TableModel model = getModel();
		if (model instanceof AbstractTableModel)
			{
			// The selection is stored as row objects before the change event, because JTable
			// clears the row selection on a full data change. It is restored by object afterwards,
			// so rows that moved stay selected.
			rememberSelection();
			((AbstractTableModel)model).fireTableDataChanged();
			setRememberedSelection();
			// With true, the widths are computed later on the event thread and this method returns
			// without waiting for them.
			optimaleSpaltenbreite(inExtraThread);
			}
		}
	//--------------------------------------------------------------------------
	/**
	 * Sortiere den Vector nach der Spalte 'spalte' und behalte die Auswahl bei
	 */
	public void sortiereNachSpalte (int spalte, boolean aufsteigend)
		{
		// The selection is remembered before sorting, because the sort fires a data change that
		// clears it.
		rememberSelection();
		TableModel model = getModel();
		if (model instanceof VectorTabelleModell)
			{
			((VectorTabelleModell)model).sortiereNachSpalte(spalte, aufsteigend);
			}
		// Only the memory of the selection is restored here. Column widths are left unchanged
		// because sorting does not alter the cell contents.
		setRememberedSelection();
		}
	//--------------------------------------------------------------------------
	/**
	 * Setzt die anzuzeigenden Zeilen und passt die Spaltenbreiten an.
	 * 
	 * Parameter:
	 * vector: Vector mit den anzuzeigenen Zeilen der Tabelle (muss mit den
	 * bereits vom Model erwarteten Spalten konform gehen).
	 */
	public void setRowVector (Vector vector)
		{
		TableModel model = getModel();
		if (model instanceof VectorTabelleModell)
			{
			((VectorTabelleModell)model).setRowVector(vector);
			// The new rows may need different widths, so all columns are measured again.
			optimaleSpaltenbreite();
			}
		}
	//--------------------------------------------------------------------------
	/**
	 * Scrollt, falls n?tig, das aktuelle JScrollPane zur angegebenen Zelle
	 * 
	 * Parameter:  
	 * zeile : Tabellenzeile
	 * spalte: Tabellenspalte
	 */
	public void ensureCellIsVisible (int zeile, int spalte)
		{
		Rectangle cellBounds = getCellRect(zeile, spalte, true);
   	if (cellBounds != null)
   		{
    	scrollRectToVisible(cellBounds);
   		}
		}
	//--------------------------------------------------------------------------
	/**
   * Bestimmt die Spaltenbreite um alles von der Zelle darzustellen.
   * Es wird Titel und Zellenbreite bercksichtigt
   * 
   * Parameter:
   * 	col: Spalte, deren Spaltenbreite bestimmt werden soll
   * 
   * Ergebnis: int: -1 == Problem zB Spaltennummer nicht im Layout
	 */
	public int getOptimaleSpaltenbreite(int col)
		{
		Font f=getFont();
		return getOptimaleSpaltenbreite(col,f,f);
		}
	//--------------------------------------------------------------------------
	/**
   * Bestimmt die Spaltenbreite um alles von der Zelle darzustellen.
   * Es wird Titel und Zellenbreite bercksichtigt
   * 
   * Parameter:
   * 	col: Spalte, deren Spaltenbreite bestimmt werden soll
   * 
   * Ergebnis: int: -1 == Problem zB Spaltennummer nicht im Layout
	 */
	public int getOptimaleSpaltenbreite(int col, Font fontTitle, Font fontCell)
		{
		// An index outside the columns yields -1. Callers treat this as a signal to stop.
		if ( col < 0 || col >= getColumnCount() )
			return -1;
		
		FontMetrics fmTitle  = getFontMetrics(fontTitle);
		FontMetrics fmCell  = getFontMetrics(fontCell);
		// The title gets a 5-pixel margin and cells get 4. For example, a 50-pixel title and cells
		// at most 40 pixels wide give a width of 55.
		int maxBreit = fmTitle.stringWidth(getColumnName(col)) + 5;
		int aktBreit = 0;
		for ( int row = 0; row < getRowCount(); row++ )
			{
			Object o = getValueAt(row, col);
			if ( o instanceof Icon )
				{
				aktBreit = ((Icon)o).getIconWidth() + 4;
				}
			else
			if ( o instanceof String )
				{
				aktBreit = fmCell.stringWidth((String)o) + 4;
				}
			else
				aktBreit = 20;
  			
  		if ( aktBreit > maxBreit )
  			maxBreit = aktBreit;
			}
		return maxBreit;
		}
	//--------------------------------------------------------------------------
	/**
	 * Bestimmt die Spaltenbreite um alles von allen Zellen darzustellen
	 */
	public void optimaleSpaltenbreite()
		{
		for ( int spalte = 0; spalte < getColumnCount(); spalte++ )
			{
   		int maxBreit = getOptimaleSpaltenbreite(spalte);
   		// On -1 the method returns before the revalidate and repaint calls.
   		if (maxBreit == -1)
   			return;
   		// setWidth only takes effect with auto-resize off, which init sets.
   		getColumnModel().getColumn(spalte).setWidth(maxBreit);
   		sizeColumnsToFit(spalte);
			}
		
		getTableHeader().revalidate();
		getTableHeader().repaint();
		revalidate();
		repaint();
		}
	//--------------------------------------------------------------------------
	/**
	 * Bestimmt die Spaltenbreite um alles von allen Zellen darzustellen
	 * 
	 * Parameter:  
	 * inExtraThread: boolean, das bestimmt, ob die Spaltenbreiten später im
	 * Event-Thread angepasst werden sollen oder sofort (true=später)
	 */
	public void optimaleSpaltenbreite (boolean inExtraThread)
		{
		if ( inExtraThread )
			{
			// The widths change on the event thread after the caller has continued.
			SwingUtilities.invokeLater(new Runnable()
				{
				public void run()
					{
					optimaleSpaltenbreite();
					}
				});
			}
		else
			{
			optimaleSpaltenbreite();
			}
		}
	//--------------------------------------------------------------------------
	/**
	 * Bestimmt die Spaltenbreite um alles von allen Zellen darzustellen und
	 * setzt sie um. Gesta?t auf eine Spalte.
	 */
	public void optimaleSpaltenbreite (int spalte)
		{
 		int maxBreit = getOptimaleSpaltenbreite(spalte);
 		if (maxBreit == -1)
 			return;
 		getColumnModel().getColumn(spalte).setWidth(maxBreit);
 		sizeColumnsToFit(spalte);
 		
 		getTableHeader().revalidate();
 		getTableHeader().repaint();
		revalidate();
		repaint();
		}
	//--------------------------------------------------------------------------
	/**
	 * Bestimmt die Spaltenbreite um alles von allen Zellen darzustellen und
	 * setzt sie um. Gesta?t auf eine Spalte.
	 * 
	 * Parameter:  
	 * inExtraThread: boolean, das bestimmt, ob die Spaltenbreiten später im
	 * Event-Thread angepasst werden sollen oder sofort (true=später)
	 */
	public void optimaleSpaltenbreite (int spalte, boolean inExtraThread)
		{
		if ( inExtraThread )
			{
			final int col = spalte;
			SwingUtilities.invokeLater(new Runnable()
				{
				public void run()
					{
					optimaleSpaltenbreite(col);
					}
				});
			}
		else
			{
			optimaleSpaltenbreite(spalte);
			}
		}
	//--------------------------------------------------------------------------
	} // end: class VectorTabelle
