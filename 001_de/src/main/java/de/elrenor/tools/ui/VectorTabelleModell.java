package de.elrenor.tools.ui;

import de.elrenor.tools.util.UtilToolkit;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
* TableModel (nicht ScrollTableModel) fr Tabelle aus VectorTabelle<p>
*
*/
public class VectorTabelleModell
	extends AbstractTableModel
	{
	//--------------------------------------------------------------------------
	private VectorTabelle tabelle;
	/**
	 * When true, a row-number column sits at table index 0 and every data column is shifted right
	 * by one.
	 */
	private boolean zeilenNummernAnzeigen;
	public Vector zeilenVector;
	public String[] spaltenTitel;
	/**
	 * This holds row objects rather than indices, so a selection survives sorting and moving.
	 */
	private Object[] markierteZeilenArray;
	//--------------------------------------------------------------------------
	/**
	 * Konstruktor
	 *
	 * Parameter:
	 * 	tabelle: die korrespondierende VectorTabelle<p>
	 * 	vector: Vector, der alle im Model anzuzeigenen Zeilen enthนlt<p>
	 * 	spaltenTitel: String-Array aller Spaltenurspnge<p>
	 *  zeilenNummernAnzeigen: boolean, das bestimmt, ob die Tabelle die
	 *  Tabellenzeilennummern (beginnend bei 1) anzeigen soll oder nicht
	 */
	public VectorTabelleModell (VectorTabelle tabelle,
															Vector vector,
															String[] spaltenTitel,
															boolean zeilenNummernAnzeigen)
		{
		// This runs before tabelle is assigned. No listener is registered yet, so the change event
		// reaches nobody.
		setRowVector(vector);
		this.tabelle               = tabelle;
		this.spaltenTitel          = spaltenTitel;
		this.zeilenNummernAnzeigen = zeilenNummernAnzeigen;
		}
	//--------------------------------------------------------------------------
	public void setRowVector (Vector vector)
		{
		zeilenVector = vector;
		fireTableDataChanged();
		}
	//--------------------------------------------------------------------------
	public void setColumnNames (String[] columnNames)
		{
		spaltenTitel = columnNames;
		
		// Korrespondierendes TableColumnModel holen
		TableColumnModel columnModel;
		columnModel = tabelle.getColumnModel();
		
		// Titel der TableColumns entsprechend umsetzen
		int startIndex = (zeilenNummernAnzeigen) ? 1:0;
		for (int i = 0; i < columnNames.length; i++)
			{
			TableColumn currCol = columnModel.getColumn(startIndex + i);
			if (currCol != null)
				{
				currCol.setHeaderValue(columnNames[i]);
				}
			}
		}
	//--------------------------------------------------------------------------
	/**
	 * Memoriert die akt. Zeilenauswahl
	 */
	public void rememberSelection (int[] selection)
		{
		Vector markierteZeilenVector = new Vector();
		
		for (int i=0; i < selection.length; i++)
			{
			int aktSelection = selection[i];
  		// Indices outside the current row list are dropped silently.
  		if ( aktSelection >= 0 && aktSelection < zeilenVector.size() )
  			{
	  		markierteZeilenVector.add( zeilenVector.elementAt(aktSelection) );
  			}
			}
		
		// Each remembered entry is a reference to a row object, not a copy of the row.
		markierteZeilenArray = markierteZeilenVector.toArray();
		}
	//--------------------------------------------------------------------------
	/**
	 * Benutzt die memorierten Objekte, um mit ihnen die entsprechenden
	 * Zeilenindizies zu bestimmen
	 */
	public int[] getRememberedSelection ()
		{
		if (markierteZeilenArray == null)
			return new int[0];
		
		int[] selection = new int[markierteZeilenArray.length];
		
		int selectionPos = 0;
		Enumeration zeilen = zeilenVector.elements();
  	
  	int aktZeileIndex = 0;
  	while ( zeilen.hasMoreElements() )
  		{
  		Object aktZeile = zeilen.nextElement();
  		
  		for (int j=0; j < markierteZeilenArray.length; j++)
  			{
  			// Rows are matched by identity (==), not equals. Equal but distinct row objects are
  			// therefore not reselected.
  			if (aktZeile == markierteZeilenArray[j])
  				{
  				// If the same row object occurs more than once in the vector, there can be more
  				// matches than remembered entries, so the array grows by one.
  				if (selectionPos >= selection.length)
  					{
  					int[] oldSelection = selection;
  					selection = new int[selectionPos + 1];
  					System.arraycopy(oldSelection, 0, selection, 0, oldSelection.length);
  					}
  				selection[selectionPos] = aktZeileIndex;
  				selectionPos++;
  				}
  			}
  		
  	  aktZeileIndex++;
  		}
  	
  	// The array is trimmed when some remembered rows are no longer in the vector.
  	if (selectionPos < selection.length)
  		{
  		int[] kleinSelection = new int[selectionPos];
  		System.arraycopy(selection, 0, kleinSelection, 0, selectionPos);
  		return kleinSelection;
  		}
  	else
  		return selection;
		}
	//--------------------------------------------------------------------------
	/**
	 * Verschiebt Zeilenobjekte in der Hierarchie um eins nach oben
	 * 
	 * Parameter:
	 *  selection: int-Array der Indizes der zu verschiebenden Eintrge aus
	 *  der Zeilenliste
	 *  
	 *  Ergebnis: int-Array mit den Indizes (nicht mit den Objekten!) der
	 *  Eintrge nach dem Verschieben
	 */
	public int[] selectionUp (int[] selection)
		{
		if ( selection.length == 0 )
			return selection;
		
		// Selektierte Zeilenobjekte (in entspr. Array) merken und aus der Liste entfernen
		Object[] selectedRows = new Object[selection.length];
		{
		// Rows are removed from the highest index down so the lower indices stay valid. This
		// relies on selection being ascending, as JTable.getSelectedRows returns it.
		for ( int i = selection.length-1; i >= 0; i-- )
			{
			selectedRows[i] = zeilenVector.elementAt(selection[i]);
			zeilenVector.removeElementAt(selection[i]);
			}
		}
		// Einfgeposition bestimmen (1 ber minimal selektiver Zeile)
		int insertPos  = selection[0] -1;
		if ( insertPos < 0 )
			insertPos = 0;
		{
		// Zeilenobjekte in entsprechendem Abstand wieder einfgen und
		// Selektionen anpassen
		for ( int i = 0; i < selection.length; i++ )
			{
			// The rows are reinserted as one block, so a selection with gaps becomes contiguous.
			zeilenVector.insertElementAt(selectedRows[i], insertPos+i);
			selection[i] = insertPos+i;
			}
		}
		return selection;
		}
	//--------------------------------------------------------------------------
	/**
	 * Verschiebt Zeilenobjekte in der Hierarchie um eins nach unten
	 * 
	 * Parameter:
	 *  selection: int-Array der Indizes der zu verschiebenden Eintrge aus
	 *  der Zeilenliste
	 *  
	 *  Ergebnis: int-Array mit den Indizes (nicht mit den Objekten!) der
	 *  Eintrge nach dem Verschieben
	 */
	public int[] selectionDown (int[] selection)
		{
		if ( selection.length == 0 )
			return selection;
		
		// Selektierte Zeilenobjekte (in entspr. Array) merken und aus der Liste entfernen
		Object[] selectedRows = new Object[selection.length];
		{
		for ( int i = selection.length-1; i >= 0; i-- )
			{
			selectedRows[i] = zeilenVector.elementAt(selection[i]);
			zeilenVector.removeElementAt(selection[i]);
			}
		}
		// Einfgeposition bestimmen (1 unter maximal selektiver Zeile,
		// bezogen auf die Liste ohne die entfernten Zeilen)
		int insertPos  = selection[selection.length-1] +2 -selection.length;
		// This clamp keeps a block that is already at the bottom at the end of the list.
		if ( insertPos > zeilenVector.size() )
			insertPos = zeilenVector.size();
		{
		// Zeilenobjekte in entsprechendem Abstand wieder einfgen und
		// Selektionen anpassen
		for ( int i = 0; i < selection.length; i++ )
			{
			zeilenVector.insertElementAt(selectedRows[i], insertPos+i);
			selection[i] = insertPos+i;
			}
		}
		return selection;
		}
	//--------------------------------------------------------------------------
	/**
	 * Sortiert den Vector nach der Spalte 'spalte'
	 */
	public void sortiereNachSpalte (int spalte, boolean aufsteigend)
		{
		// okay, die erste Spalte nicht markieren (Zeilennummern)
  	if ( zeilenNummernAnzeigen )
  		{
  		// The row-number column cannot be sorted. Other table columns are shifted to the data
  		// index.
  		if ( spalte == 0 )
  			return;
   		spalte--;
  		}
  		
  	// Vector mit Schlsseln erzeugen
  	Vector schluesselVector = new Vector(zeilenVector.size());
  	// Each row contributes its value at the data column as the sort key, so the keys follow the
  	// row order.
  	for (int i = 0; i < zeilenVector.size(); i++)
			{
			Object zeileObject = zeilenVector.elementAt(i);
			if (zeileObject instanceof Object[])
				{
				schluesselVector.add( ((Object[])zeileObject)[spalte] );
				}
			else
			if (zeileObject instanceof VectorTabelleZeile)
				{
				schluesselVector.add( ((VectorTabelleZeile)zeileObject).getObjectAt(spalte) );
				}
			}
		
  	// Je nach Sortierrichtung Vector sortieren und Tabelle sortieren
    UtilToolkit.sortVectorStable(zeilenVector, schluesselVector, aufsteigend);
		// All rows may have moved, so the full table is signalled as changed.
		fireTableDataChanged();
		}
	//--------------------------------------------------------------------------
	public int getColumnCount()
		{
		if ( zeilenNummernAnzeigen )
			{
			// This adds one column for the row numbers.
			return spaltenTitel.length+1;
			}
		else
			{
			return spaltenTitel.length;
			}
		}
	//--------------------------------------------------------------------------
	public int getRowCount()
		{
		return zeilenVector.size();
		}
	//--------------------------------------------------------------------------
	public Object getValueAt (int zeile, int spalte)
		{
	  if ( zeilenNummernAnzeigen )
	  	{
  	  if ( spalte == 0 )
  	  	{
				// Row numbers are shown from 1 and derived from the current position, so they do
				// not follow a row when it moves.
				return ""+(zeile+1);
  	  	}
   		spalte--;
	  	}
		
		if ( zeile >= 0 && zeile < zeilenVector.size() )
  		{
  		Object zeileObject = zeilenVector.elementAt(zeile);
  		if (zeileObject instanceof Object[])
  			{
  			// Array rows are read-only here. isCellEditable only allows edits for
  			// VectorTabelleZeile rows.
  			return ((Object[])zeileObject)[spalte];
  			}
  		if (zeileObject instanceof VectorTabelleZeile)
  			{
  			return ((VectorTabelleZeile)zeileObject).getObjectAt(spalte);
  			}
  		}
		// An out-of-range row, or a row of any other type, shows as an empty string.
		return "";
		}
	//--------------------------------------------------------------------------
  public String getColumnName(int spalte)
  	{
	  if ( zeilenNummernAnzeigen )
	  	{
  	  if ( spalte == 0 )
  	  	{
				return "";
  	  	}
   		spalte--;
	  	}
	  if ( spalte >= 0 && spalte < spaltenTitel.length )
	  	{
      return spaltenTitel[spalte];
	  	}
    return "";
  	}
	//--------------------------------------------------------------------------
	/**
	 * Liefert die Klasse des Werts in der ersten Zeile der Spalte
	 */
  public Class getColumnClass(int spalte)
  	{
  	// The column class is taken from row 0. With no rows, getValueAt returns "", so the class is
  	// String.
  	Object o = getValueAt(0, spalte);
  	if ( o == null )
  		return "".getClass();
  	
  	return o.getClass();
  	}
	//--------------------------------------------------------------------------
  public boolean isCellEditable(int zeile, int spalte)
  	{
	  if ( zeilenNummernAnzeigen )
	  	{
  	  if ( spalte == 0 )
  	  	{
				return false;
  	  	}
   		spalte--;
	  	}
		
  	if (zeile >= 0 && zeile < zeilenVector.size())
  		{
  		Object zeileObject = zeilenVector.elementAt(zeile);
  		if (zeileObject instanceof VectorTabelleZeile)
  			{
  			return ((VectorTabelleZeile)zeileObject).isObjectEditable(spalte);
  			}
  		}
  	return false;
  	}
	//--------------------------------------------------------------------------
  public void setValueAt(Object aValue, int zeile, int spalte)
  	{
	  if ( zeilenNummernAnzeigen )
	  	{
  	  if ( spalte == 0 )
  	  	{
				return;
  	  	}
   		spalte--;
	  	}
		
  	if (zeile >= 0 && zeile < zeilenVector.size())
  		{
  		Object zeileObject = zeilenVector.elementAt(zeile);
  		if (zeileObject instanceof VectorTabelleZeile)
  			{
  			((VectorTabelleZeile)zeileObject).setObjectAt(aValue, spalte);
  			}
			// Tabellenspalte inkl. ggf. vorangestellter Zeilennummernspalte
			tabelle.optimaleSpaltenbreite(zeilenNummernAnzeigen ? spalte+1 : spalte);
  		}
  	}
	//--------------------------------------------------------------------------
	} // end: class VectorTabelleModell
