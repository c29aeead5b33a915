package de.elrenor.tools.ui.table;

/**
 * Holds one row's cell values and optional preferred widths per column. DynamicTableRowModel
 * passes column indices already shifted past its row number column.
 */
public abstract class AbstractTableRow
{
    protected int[] mPreferredWidthArray;


    /**
    * Override this method to return the columns value. The data type of the value must await the column's <code>IColumnDataType</code>.
    */
    public abstract Object getValueAt(int col);

    /**
    * Sets the new value to the specified column. The new value must have the same data type that is expected by the column's <code>IColumnDataType</code>.
    */
    public void setValueAt(Object aValue, int col)
    {
    }

    /**
    * Override this method to specify which cells are editable.
    */
    public boolean isCellEditable(int col)
    {
        return false;
    }

    /**
    * Returns the preferred width of the specified column.
    * If no value has been set using <code>setPreferredWidthAt(int, int)</code> this method returns <code>-1</code>.
    */
    public int getPreferredWidthAt(int col)
    {
        if( mPreferredWidthArray == null || col < 0 || col >= mPreferredWidthArray.length )
            return -1;

        return mPreferredWidthArray[col];
    }

    /**
    * Sets the preferred width of the specified column.
    */
    public void setPreferredWidthAt(int col, int preferredWidth)
    {
        // Negative columns are ignored silently.
        if( col < 0 )
            return;

        if( mPreferredWidthArray == null || col >= mPreferredWidthArray.length )
        {
            // The array grows to exactly col+1 entries, and slots never set read back as 0, not
            // -1. Setting column 3 on an empty row gives length 4, with columns 0 to 2 at 0.
            int[] newArray = new int[col+1];
            if( mPreferredWidthArray != null )
                System.arraycopy(mPreferredWidthArray, 0, newArray, 0, mPreferredWidthArray.length);

            mPreferredWidthArray = newArray;
        }

        mPreferredWidthArray[col] = preferredWidth;
    }

    /**
    * Remove all previously set preferred widths.
    */
    public void invalidatePreferredWidths()
    {
        mPreferredWidthArray = null;
    }
}
