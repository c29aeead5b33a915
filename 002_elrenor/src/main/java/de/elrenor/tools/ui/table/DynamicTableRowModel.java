/*
 * Serves a Swing table from a vector of row objects, with a leading column that shows each row's
 * 1-based number. Its TableModel methods shift every other column index down by one before asking
 * the row object for the cell. Insert, delete, sort and shuffle change the vector in place and
 * then fire the matching table event, so listeners see the same order. Sorting goes through the
 * inner comparator, which reads one row value per row.
 */
package de.elrenor.tools.ui.table;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class DynamicTableRowModel extends AbstractTableRowModel {
	/**
	 * Holds AbstractTableRow objects in display order; a view row index is the index into this
	 * vector.
	 */
	Vector mTableRowVec = new Vector();
	
	public DynamicTableRowModel(DynamicTableColumn[] tableColumns) {
		super(tableColumns);
	}
	
	public DynamicTableRowModel(Object[] headerValues, Class[] columnClasses) {
		super(headerValues, columnClasses);
	}

	public boolean isSortable() { return true; }

	/**
	 * sortColumn counts the row-number column, so the comparator reads row value sortColumn-1;
	 * sort(1, true) orders by each row's value 0. The vector is refilled in place and one
	 * data-changed event follows.
	 */
	public void sort(int sortColumn, boolean ascending) {
		TableRowComparator comparator = new TableRowComparator(sortColumn, ascending);

		Object[] asArray = mTableRowVec.toArray();
		Arrays.sort(asArray, comparator);
		mTableRowVec.removeAllElements();
		for (int i = 0; i < asArray.length; i++) {
			mTableRowVec.add(asArray[i]);
		}
		fireTableDataChanged();
	}
	
	/**
	 * Pulls a random element from a copy and appends it until the copy is empty, so each row
	 * appears exactly once in the new order.
	 */
	public void mixRows() {
		Vector oldTableRowVec = (Vector)mTableRowVec.clone();
		mTableRowVec.removeAllElements();
		while (oldTableRowVec.size() > 0) {
			int row = (int)(Math.random() * oldTableRowVec.size());
			mTableRowVec.add(oldTableRowVec.remove(row));
		}
		fireTableDataChanged();
	}

	public void ensureCapacity(int minCapacity) {
		mTableRowVec.ensureCapacity(minCapacity);
	}
	
	/**
	 * Out-of-range indices give null here, whereas getValueAt and deleteRowAt let Vector throw.
	 */
	public AbstractTableRow getRowAt(int row) {
		if(row < 0 || row >= mTableRowVec.size()) {
			return null;
		} else {
			return (AbstractTableRow)mTableRowVec.elementAt(row);
		}
	}
	
	public Iterator rowIterator() { return mTableRowVec.iterator(); }
	
	/**
	 * Indices are clamped into 0..size: with 3 rows, row 7 becomes 3 (append) and -2 becomes 0.
	 */
	public void insertRowAt(AbstractTableRow tableRow, int row) {
		if(row > mTableRowVec.size()) row = mTableRowVec.size();
		if(row < 0) row = 0;
		mTableRowVec.insertElementAt(tableRow, row);
		fireTableRowsInserted(row, row);
	}
	
	/**
	 * Same clamp as insertRowAt; the new rows keep array order starting at row, and the event
	 * covers row..row+length-1.
	 */
	public void insertRowsAt(AbstractTableRow[] tableRowArray, int row) {
		if(row > mTableRowVec.size()) row = mTableRowVec.size();
		if(row < 0) row = 0;
		mTableRowVec.ensureCapacity(mTableRowVec.size() + tableRowArray.length);
		for(int i = 0; i < tableRowArray.length; i++) {
			mTableRowVec.insertElementAt(tableRowArray[i], row+i);
		}
		fireTableRowsInserted(row, row + tableRowArray.length - 1);
	}
	
	/**
	 * The size is read before clearing because the event needs the old range 0..nrRows-1; nothing
	 * fires when there were no rows.
	 */
	public void deleteAllRows() {
	 	int nrRows = mTableRowVec.size();
	 	if(nrRows > 0) {
	 		mTableRowVec.removeAllElements();
			fireTableRowsDeleted(0, nrRows-1);
	 	}
	}
	
	/**
	 * An invalid index throws from Vector before any event fires.
	 */
	public AbstractTableRow deleteRowAt(int row) {
		AbstractTableRow deletedTableRow = (AbstractTableRow)mTableRowVec.elementAt(row);
		mTableRowVec.removeElementAt(row);
		fireTableRowsDeleted(row, row);
		return deletedTableRow;
	}
	
	public void deleteRowsAt(int firstRow, int lastRow) {
		// following rows shift down after each removal
		for(int row = firstRow; row <= lastRow; row++) {
			mTableRowVec.removeElementAt(firstRow);
		}
		fireTableRowsDeleted(firstRow, lastRow);
	}

////////////// BEGIN implementation of TableModel interface  ///////////////////////


	public int getRowCount() { return mTableRowVec.size(); }
	
	/**
	 * Column 0 is computed, not stored; other columns map to row index col-1, so col 3 reads the
	 * row's value 2.
	 */
	public Object getValueAt(int row, int col) {
		if(col == 0) { // return row number
			return new Integer(row+1);
		}
		col--;
		AbstractTableRow tableRow = (AbstractTableRow)mTableRowVec.elementAt(row);
		return tableRow.getValueAt(col);
	}
	
	/**
	 * The value goes straight into the row object; this method fires no event itself.
	 */
	public void setValueAt(Object aValue, int row, int col) {
		if(col == 0) return; // can't set the row number
		col--;
		AbstractTableRow tableRow = (AbstractTableRow)mTableRowVec.elementAt(row);
		tableRow.setValueAt(aValue, col);
	}
	
	/**
	 * The row-number column is never editable; other columns defer to the row.
	 */
	public boolean isCellEditable(int row, int col) {
		if(col == 0) return false;
		col--;
		AbstractTableRow tableRow = (AbstractTableRow)mTableRowVec.elementAt(row);
		return tableRow.isCellEditable(col);
	}
	
////////////// END implementation of TableModel interface  ///////////////////////

	class TableRowComparator implements Comparator {
		int mSortingCol;
		boolean mSortingAscending;
		
		public TableRowComparator(int sortingCol, boolean sortingAscending) { mSortingCol = sortingCol; mSortingAscending = sortingAscending; }
		
		/**
		 * Non-row arguments compare equal. Keys that are not Comparable, null included, count as
		 * empty: ascending sorts them first, descending last.
		 */
		public int compare(Object o1, Object o2) {
			if( ! (o1 instanceof AbstractTableRow && o2 instanceof AbstractTableRow)) return 0;

			Object key1 = ((AbstractTableRow)o1).getValueAt(mSortingCol - 1);
        	Object key2 = ((AbstractTableRow)o2).getValueAt(mSortingCol - 1);
        	if(key1 instanceof Comparable && key2 instanceof Comparable) {
        		if(mSortingAscending) return ((Comparable)key1).compareTo(key2);
        		else return ((Comparable)key2).compareTo(key1);
        	} else if(key1 instanceof Comparable) { return mSortingAscending?1:-1;
        	} else if(key2 instanceof Comparable) { return mSortingAscending?-1:1; // empty < nonEmpty 
        	} else return 0; // both are empty
		
		}
		
		/**
		 * Equal only to the same instance.
		 */
		public boolean equals(Object obj) {
            return(obj == this);
        }
	}

}
