package de.elrenor.tools.ui;

/**
* Interface fuer ein Objekt, das eine Zeile der Tabelle darstellt<p>
*
*/
public interface VectorTabelleZeile
	{
	//--------------------------------------------------------------------------
	/**
	 * Liefert den Inhalt des Objekts in der jeweiligen Spalte
	 * 
	 * Parameter:
	 * cc: Spalte, in der der Inhalt des Objekts geliefert werden soll
	 */
	public abstract Object getObjectAt (int cc);
	//--------------------------------------------------------------------------
	/**
	 * Setzt den Inhalt des Objekts in der jeweiligen Spalte
	 * 
	 * Parameter:
	 * o : Neuer Inhalt
	 * cc: Spalte, in der der Inhalt des Objekts gesetzt werden soll
	 */
	public abstract void setObjectAt (Object o, int cc);
	//--------------------------------------------------------------------------
	/**
	 * Bestimmt, ob die Zelle in Spalte cc veraenderbar sein soll oder nicht
	 * 
	 * Parameter:
	 * cc: Spalte, fuer die bestimmt werden soll, ob sie veraenderbar sein soll
	 * oder nicht
	 * 
	 * Ergebnis: boolean (true = Zelle in Spalte cc aenderbar)
	 */
	public abstract boolean isObjectEditable (int cc);
	//--------------------------------------------------------------------------
	} // end: interface VectorTabelleZeile
