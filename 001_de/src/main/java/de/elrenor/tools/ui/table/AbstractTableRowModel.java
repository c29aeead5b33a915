package de.elrenor.tools.ui.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Base row model that takes column class and name from the DynamicTableColumnModel and lets event
 * firing be switched off for bulk changes.
 */
public abstract class AbstractTableRowModel
	extends AbstractTableModel
	implements ITableRowModel
{
	/**
	 * Search hint for getRowIndexOf; after deletions it may point past the last row.
	 */
	private int mLastSearchIndex = 0;
	private DynamicTableColumnModel mColumnModel;
	private boolean mIgnoreModelChanges = false;


	public AbstractTableRowModel(DynamicTableColumnModel columnModel)
	{
		mColumnModel = columnModel;
	}


	public abstract AbstractTableRow getRowAt(int row);
	public abstract void insertRowAt(AbstractTableRow tableRow, int row);
	public abstract AbstractTableRow deleteRowAt(int row);
	public abstract void deleteAllRows();
	public abstract void deleteRowsAt(int firstRow, int lastRow);
	public abstract void insertRowsAt(AbstractTableRow[] tableRowArray, int row);


	/**
	 * Override this method to support sorting.
	 */
	public boolean isSortable()
	{
		return false;
	}
	/**
	 * Override this method to support sorting.
	 */
	public void sort(int sortColumn)
	{
	}
	/**
	 * Override this method to support sorting ascending and desceding.
	 */
    public abstract void sort(int sortColumn, boolean ascending);


    public DynamicTableColumnModel getColumnModel()
	{
		return mColumnModel;
	}


    /**
     * Returns the most specific superclass for all the cell values in the column.
     * This method uses the data type of the underlying <code>DynamicTableColumn</code> and is independet from column order.
     *
     * @param colModelIdx  the model index of the column
     * @see #getColumnCount
     */
    public Class getColumnClass(int colModelIdx)
    {
        // Hidden columns are included, so the class is found whether or not the column is visible;
        // the model index must belong to some column of the column model.
        DynamicTableColumn col = (DynamicTableColumn) getColumnModel().getColumnWithModelIndex(colModelIdx, true);
        return col.getColumnClass();
    }

    /**
     * Returns the column name.
     * This method uses the data type of the underlying <code>DynamicTableColumn.getHeaderValue()</code> and is independet from column order.
     *
     * @param colModelIdx  the model index of the column
     * @see #getColumnCount
     */
    public String getColumnName(int colModelIdx)
    {
        DynamicTableColumn col = (DynamicTableColumn) getColumnModel().getColumnWithModelIndex(colModelIdx, true);
        return col.getHeaderValue().toString();
    }

    /**
     * Returns the number of columns in the model.
     */
	public int getColumnCount()
	{
		return getColumnModel().getColumnCount();
	}


	/**
	 * Returns the rows at the given indices.
	 */
	public AbstractTableRow[] getRowsAt(int[] rowIndexArr)
	{
		AbstractTableRow[] rowArr = new AbstractTableRow[rowIndexArr.length];
		for( int i=0; i<rowIndexArr.length; i++ )
			rowArr[i] = getRowAt(rowIndexArr[i]);

		return rowArr;
	}

	public int getRowIndexOf(AbstractTableRow tableRow)
	{
		// The search starts at the last hit and wraps around, and rows are matched by identity.
		// With 10 rows and a hint of 5, rows 5 to 9 are checked, then 0 to 4.
		int searchStart = mLastSearchIndex;
		int nrRows = getRowCount();

		for( int row=searchStart; row<nrRows; row++ )
		{
			if( getRowAt(row) == tableRow )
			{
				mLastSearchIndex = row;
				return row;
			}
		}
		for( int row=0; row<searchStart && row<nrRows; row++ )
		{
			if( getRowAt(row) == tableRow )
			{
				mLastSearchIndex = row;
				return row;
			}
		}

		return -1;
	}

	public void addRow(AbstractTableRow tableRow)
	{
		insertRowAt(tableRow, getRowCount());
	}

	public void updateRowAt(int row)
	{
		fireTableRowsUpdated(row, row);
	}

	public void updateRow(AbstractTableRow tableRow)
	{
		updateRowAt(getRowIndexOf(tableRow));
	}

	public void updateRowsAt(int firstRow, int lastRow)
	{
		fireTableRowsUpdated(firstRow, lastRow);
	}

	public void updateRowsAt(int[] rowArray)
	{
		for( int i=0; i<rowArray.length; i++ )
			fireTableRowsUpdated(rowArray[i], rowArray[i]);
	}

	public AbstractTableRow deleteRow(AbstractTableRow tableRow)
	{
		return deleteRowAt(getRowIndexOf(tableRow));
	}

	/**
	 * rowArray must be sorted ascending; deleting from the last index down keeps the indices not
	 * yet deleted valid.
	 */
	public void deleteRowsAt(int[] rowArray)
	{
		// use bulk update if deleting more than 20 rows
		boolean doBulkUpdate = rowArray.length > 20;
		// Above 20 rows, per-row delete events are dropped and one data-changed event is sent at
		// the end.
		if( doBulkUpdate )
			setIgnoreModelChanges(true);

		// delete from the bottom to the top
		for( int i=rowArray.length-1; i>=0; i-- )
			deleteRowAt(rowArray[i]);

		if( doBulkUpdate )
			setIgnoreModelChanges(false);
	}

	public void setIgnoreModelChanges(boolean ignoreModelChanges)
	{
		// Setting the current value again does nothing and fires no event.
		if( mIgnoreModelChanges == ignoreModelChanges )
			return;

		mIgnoreModelChanges = ignoreModelChanges;
		// Listeners missed the suppressed events, so one full data-changed event stands in for all
		// of them.
		if( mIgnoreModelChanges == false )
			fireTableDataChanged();
	}


	// FIRE EVENTS
	public void fireTableDataChanged()
	{
		// Each fire method in this class does nothing while model changes are ignored.
		if( mIgnoreModelChanges == false )
			super.fireTableDataChanged();
	}

	public void fireTableStructureChanged()
	{
		if( mIgnoreModelChanges == false )
			super.fireTableStructureChanged();
	}

	public void fireTableRowsInserted(int firstRow, int lastRow)
	{
		if( mIgnoreModelChanges == false )
			super.fireTableRowsInserted(firstRow, lastRow);
	}

	public void fireTableRowsUpdated(int firstRow, int lastRow)
	{
		if( mIgnoreModelChanges == false )
			super.fireTableRowsUpdated(firstRow, lastRow);
	}

	public void fireTableRowsDeleted(int firstRow, int lastRow)
	{
		if( mIgnoreModelChanges == false )
			super.fireTableRowsDeleted(firstRow, lastRow);
	}

	public void fireTableCellUpdated(int row, int column)
	{
		if( mIgnoreModelChanges == false )
			super.fireTableCellUpdated(row, column);
	}

	public void fireTableChanged(TableModelEvent evt)
	{
		if( mIgnoreModelChanges == false )
			super.fireTableChanged(evt);
	}
}
