/*
 * Keeps table rows in a vector and answers the Swing table model from them. Model column 0 is a
 * row number computed from the position, and every other model column c is read from, written to
 * or checked on the row's own column c - 1. Inserts and deletes fire matching row events, while
 * sorting and shuffling reorder the vector in place and fire a single data-changed event.
 */
package de.elrenor.tools.ui.table;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class DynamicTableRowModel
	extends AbstractTableRowModel
{
	Vector mTableRowVec = new Vector();


	public DynamicTableRowModel(DynamicTableColumnModel columnModel)
	{
		super(columnModel);
	}


	public boolean isSortable()
	{
		return true;
	}

	/**
	 * sortColumn is a model index; the comparator shifts it by one to reach the row's column.
	 */
	public void sort(int sortColumn, boolean ascending)
	{
		// do the sort
		TableRowComparator comparator = new TableRowComparator(sortColumn, ascending);
		Object[] asArray = mTableRowVec.toArray();
		// Arrays.sort on objects is stable, so rows with equal keys keep their previous relative
		// order.
		Arrays.sort(asArray, comparator);

		// fill results back into vector
		mTableRowVec.removeAllElements();
		for( int i=0; i<asArray.length; i++ )
			mTableRowVec.add(asArray[i]);

		// notify model listeners
		fireTableDataChanged();
	}


	public void mixRows()
	{
		int row;
		Vector oldTableRowVec = (Vector) mTableRowVec.clone();
		mTableRowVec.removeAllElements();
		while( oldTableRowVec.size() > 0 )
		{
			// Picks a random index in [0, size) from the rows still left, which yields a random
			// permutation of all rows.
			row = (int) (Math.random() * oldTableRowVec.size());
			mTableRowVec.add(oldTableRowVec.remove(row));
		}

		// notify model listeners
		fireTableDataChanged();
	}


	public void ensureCapacity(int minCapacity)
	{
		mTableRowVec.ensureCapacity(minCapacity);
	}


	/**
	 * Returns null for an out-of-range row instead of throwing, unlike getValueAt and deleteRowAt.
	 */
	public AbstractTableRow getRowAt(int row)
	{
		if( row < 0 || row >= mTableRowVec.size() )
			return null;
		else
			return (AbstractTableRow) mTableRowVec.elementAt(row);
	}

	public Iterator rowIterator()
	{
		return mTableRowVec.iterator();
	}

	public void insertRowAt(AbstractTableRow tableRow, int row)
	{
		// Clamps the position, e.g. with 3 rows, row 7 becomes 3 (an append) and row -2 becomes 0.
		if( row > mTableRowVec.size() )
			row = mTableRowVec.size();
		if( row < 0 )
			row = 0;

		mTableRowVec.insertElementAt(tableRow, row);
		fireTableRowsInserted(row, row);
	}

	public void insertRowsAt(AbstractTableRow[] tableRowArray, int row)
	{
		if( row > mTableRowVec.size() )
			row = mTableRowVec.size();
		if( row < 0 )
			row = 0;

		mTableRowVec.ensureCapacity(mTableRowVec.size() + tableRowArray.length);
		// Consecutive positions keep the array's order in the table.
		for( int i=0; i<tableRowArray.length; i++ )
			mTableRowVec.insertElementAt(tableRowArray[i], row+i);
		// An empty array fires no event, since its range would end before it starts.
		if( tableRowArray.length > 0 )
			fireTableRowsInserted(row, row+tableRowArray.length-1);
	}

	public void deleteAllRows()
	{
		int nrRows = mTableRowVec.size();
		if( nrRows > 0 )
		{
			mTableRowVec.removeAllElements();
			fireTableRowsDeleted(0, nrRows-1);
		}
	}

	public AbstractTableRow deleteRowAt(int row)
	{
		// No clamping here: an invalid index throws from the vector before any event fires.
		AbstractTableRow deletedTableRow = (AbstractTableRow) mTableRowVec.elementAt(row);
		mTableRowVec.removeElementAt(row);
		fireTableRowsDeleted(row, row);

		return deletedTableRow;
	}

	/**
	 * Both bounds are inclusive; removing at firstRow each time works because later rows shift up,
	 * e.g. 2..4 removes three rows starting at index 2.
	 */
	public void deleteRowsAt(int firstRow, int lastRow)
	{
		// the following rows move up after each removal
		for( int row=firstRow; row<=lastRow; row++ )
			mTableRowVec.removeElementAt(firstRow);
		fireTableRowsDeleted(firstRow, lastRow);
	}

	public int getRowCount()
	{
		return mTableRowVec.size();
	}

	public Object getValueAt(int row, int col)
	{
		// The row number is 1-based and follows the current order, e.g. row 0 shows 1.
		if( col == 0 )
			return new Integer(row + 1);

		// since col 0 is the RowNumberTableColumn subtract 1 from the index
		col--;
		AbstractTableRow tableRow = (AbstractTableRow) mTableRowVec.elementAt(row);
		return tableRow.getValueAt(col);
	}

	public void setValueAt(Object aValue, int row, int col)
	{
		if( col == 0 )
			return;

		// since col 0 is the RowNumberTableColumn subtract 1 from the index
		col--;
		AbstractTableRow tableRow = (AbstractTableRow) mTableRowVec.elementAt(row);
		tableRow.setValueAt(aValue, col);
	}

	public boolean isCellEditable(int row, int col)
	{
		if( col == 0 )
			return false;

		// since col 0 is the RowNumberTableColumn subtract 1 from the index
		col--;
		AbstractTableRow tableRow = (AbstractTableRow) mTableRowVec.elementAt(row);
		return tableRow.isCellEditable(col);
	}


	class TableRowComparator
		implements Comparator
	{
		int mSortingCol;
		boolean mSortingAscending;


		public TableRowComparator(int sortingCol, boolean sortingAscending)
		{
			mSortingCol = sortingCol;
			mSortingAscending = sortingAscending;
		}


		/**
		 * Comparable keys are compared directly, reversed for descending order. When only one key
		 * is Comparable, that row sorts after the other in ascending order and before it in
		 * descending order. Two non-comparable keys, or non-row objects, compare as equal.
		 */
		public int compare(Object o1, Object o2)
		{
			Object key1, key2;

			if( (o1 instanceof AbstractTableRow) && (o2 instanceof AbstractTableRow) )
			{
				key1 = ((AbstractTableRow) o1).getValueAt(mSortingCol-1);
				key2 = ((AbstractTableRow) o2).getValueAt(mSortingCol-1);

				if( (key1 instanceof Comparable) && (key2 instanceof Comparable) )
					if( mSortingAscending )
						return ((Comparable) key1).compareTo(key2);
					else
						return ((Comparable) key2).compareTo(key1);
				else if( key1 instanceof Comparable )
					return mSortingAscending ? 1: -1;
				else if( key2 instanceof Comparable )
					return mSortingAscending ? -1: 1;
				else
					return 0;
			}
			else
				return 0;
		}

		/**
		 * Uses identity equality, so two comparators are equal only if they are the same object.
		 */
		public boolean equals(Object obj)
		{
			return obj == this;
		}
	}
}
