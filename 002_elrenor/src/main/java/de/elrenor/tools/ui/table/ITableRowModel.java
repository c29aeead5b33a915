/*
 * Declares the row-oriented table model contract: a TableModel whose rows are AbstractTableRow
 * objects that can be read, inserted, updated or deleted by index, by index range, by index array
 * or by row object.
 */
package de.elrenor.tools.ui.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public interface ITableRowModel extends TableModel {
	
	public abstract boolean isSortable() ;
	
	public abstract void sort(int sortColumn, boolean ascending);
	
	public abstract DynamicTableColumn[] getAllColumns();	
	public abstract DynamicTableColumn getColumnAt(int columnindex);
	
	/**
	 * DynamicTableRowModel returns null for an out-of-range index rather than throwing.
	 */
	public abstract AbstractTableRow getRowAt(int rowIndex);
	public abstract AbstractTableRow[] getRowsAt(int[] indices);
	public abstract int getRowIndexOf(AbstractTableRow tableRow);	
	
	public abstract void addRow(AbstractTableRow tableRow);
	public abstract void insertRowAt(AbstractTableRow tableRow, int rowIndex);
	public abstract void insertRowsAt(AbstractTableRow[] tableRows, int rowIndex);
	
	/**
	 * The update methods take rows already changed in place, by index or by object.
	 */
	public abstract void updateRowAt(int rowIndex);
	public abstract void updateRow(AbstractTableRow tableRow);
	public abstract void updateRowsAt(int first, int last);
	public abstract void updateRowsAt(int[] indices);
	
	public abstract void deleteAllRows();
	public abstract AbstractTableRow deleteRowAt(int rowIndex);
	public abstract AbstractTableRow deleteRow(AbstractTableRow tableRow);
	public abstract void deleteRowsAt(int first, int last);
	public abstract void deleteRowsAt(int[] indices);
	
	
	/**
	 * Making these public lets code outside the model tell table listeners about changes it made
	 * to row objects directly.
	 */
	public abstract void fireTableDataChanged() ;
	public abstract void fireTableStructureChanged() ;
	public abstract void fireTableRowsInserted(int first, int last) ;
	public abstract void fireTableRowsUpdated(int firstRow, int lastRow);
	public abstract void fireTableRowsDeleted(int first, int last);
	public abstract void fireTableCellUpdated(int row, int column);
	public abstract void fireTableChanged(TableModelEvent e);	
}
