/*
 * Extends the Swing table model with access to row objects by index or identity, bulk insert,
 * update and delete, sorting, and the shared column model. The fire methods are public so that
 * callers can report changes they made to row objects. AbstractTableRowModel implements them to
 * drop events while model changes are ignored.
 */
package de.elrenor.tools.ui.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public interface ITableRowModel
	extends TableModel
{
	/**
	 * The sort method should only be used when this returns true.
	 */
	public boolean isSortable();

	public void sort(int sortColumn, boolean ascending);

	public DynamicTableColumnModel getColumnModel();

	public AbstractTableRow getRowAt(int row);

	public AbstractTableRow[] getRowsAt(int[] rowIndexArr);

	public int getRowIndexOf(AbstractTableRow tableRow);

	public void addRow(AbstractTableRow tableRow);

	public void insertRowAt(AbstractTableRow tableRow, int row);

	public void insertRowsAt(AbstractTableRow[] tableRowArray, int row);

	public void updateRowAt(int row);

	public void updateRow(AbstractTableRow tableRow);

	public void updateRowsAt(int firstRow, int lastRow);

	public void updateRowsAt(int[] rowArray);

	public void deleteAllRows();

	public AbstractTableRow deleteRowAt(int row);

	public AbstractTableRow deleteRow(AbstractTableRow tableRow);

	public void deleteRowsAt(int firstRow, int lastRow);

	public void deleteRowsAt(int[] rowArray);


	public void fireTableDataChanged();

	public void fireTableStructureChanged();

	public void fireTableRowsInserted(int firstRow, int lastRow);

	public void fireTableRowsUpdated(int firstRow, int lastRow);

	public void fireTableRowsDeleted(int firstRow, int lastRow);

	public void fireTableCellUpdated(int row, int column);

	public void fireTableChanged(TableModelEvent evt);


	/**
	 * In AbstractTableRowModel, switching this off fires one data-changed event, so a batch of
	 * changes ends with a single full refresh.
	 */
	public void setIgnoreModelChanges(boolean ignoreModelChanges);
}
