/*
 * Manages the visible and hidden columns of a table: visible ones live in the inherited column
 * list, hidden ones in a separate vector, and showing or hiding moves a column between the two. A
 * row-number column with model index 0 is always created first, and the data columns follow it.
 * Because the public addColumn is blocked, all insertion goes through super.addColumn, so a column
 * that is shown again lands at the end of the view. The popup menu and order dialog drive the same
 * show and hide calls to let users toggle and reorder columns.
 */
package de.elrenor.tools.ui.table;

import de.elrenor.tools.Global;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class DynamicTableColumnModel
    extends DefaultTableColumnModel
{
    /**
     * Caps the check items in the popup menu; any further columns are reachable only through the
     * order dialog.
     */
    protected final static int MAX_NR_MENU_ITEMS_IN_POPUP_MENU = 15;


    /**
     * Hidden columns in the order they were hidden; columns that are shown again from here
     * reappear in this order.
     */
    private Vector mHiddenColumnVec = new Vector();
	private DynamicTableColumn mRowNumberTableColumn;

    /**
     * Lazily cached Integer class for the row-number column, filled on the first construction.
     */
    static Class integerClass;


    public DynamicTableColumnModel(Object[] headerValueArr, Class[] columnClassArr)
    {
        this(createColumns(headerValueArr, columnClassArr));
    }

    public DynamicTableColumnModel(DynamicTableColumn[] tableColumnArr)
    {
        // The header text comes from the resources, with "Nr." as the default.
        String msg = Global.RESOURCE.getString("ui.table.DynamicTableColumnModel.rowNumberTableColumnTitle", "Nr.");
		mRowNumberTableColumn = new DynamicTableColumn(0, msg, (integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass);
		// Uses super.addColumn because this class's own addColumn always throws.
		super.addColumn(mRowNumberTableColumn);

        // the row number column has model index 0, the other columns follow it
        for( int i=0; i<tableColumnArr.length; i++ )
            super.addColumn(tableColumnArr[i]);
    }

    /**
     * Builds one column per header and class pair and throws if the two arrays differ in length.
     */
    private static DynamicTableColumn[] createColumns(Object[] headerValueArr, Class[] columnClassArr)
    {
        if( headerValueArr.length != columnClassArr.length )
            throw new IllegalArgumentException("headerValueArr and columnClassArr must have the same lenght!");

        DynamicTableColumn[] columnArr = new DynamicTableColumn[headerValueArr.length];
        // Model indices start at 1 because index 0 belongs to the row-number column; e.g. the
        // third header gets model index 3.
        for( int i=0; i<columnArr.length; i++ )
            columnArr[i] = new DynamicTableColumn(i+1, headerValueArr[i], columnClassArr[i]);

        return columnArr;
    }


	public DynamicTableColumn getRowNumberTableColumn()
	{
		return mRowNumberTableColumn;
	}

    public void setAllColumnsVisible(boolean visible)
    {
        if( visible )
        {
            // Always takes element 0, because each setColumnVisible call removes that element from
            // the vector and so shrinks the loop.
            while( mHiddenColumnVec.size() != 0 )
            {
                setColumnVisible((TableColumn) mHiddenColumnVec.elementAt(0), true);
            }
        }
        else
        {
            // Hides the row-number column too; each pass removes view column 0 until the view is
            // empty.
            while( getColumnCount() != 0 )
            {
                setColumnVisible(getColumn(0), false);
            }
        }
    }

    /**
     * Does nothing if the column is already in the requested state or unknown here, so a column
     * can never end up in both lists.
     */
    public void setColumnVisible(TableColumn aColumn, boolean visible)
    {
        int idx;

        if( visible )
        {
            idx = mHiddenColumnVec.indexOf(aColumn);
            if( idx != -1 )
            {
                mHiddenColumnVec.removeElementAt(idx);
                super.addColumn(aColumn);
            }
        }
        else
        {
            idx = tableColumns.indexOf(aColumn);
            if( idx != -1 )
            {
                super.removeColumn(aColumn);
                mHiddenColumnVec.add(aColumn);
            }
        }
    }

    public boolean isColumnVisible(TableColumn aColumn)
    {
        return tableColumns.indexOf(aColumn) == -1 ? false : true;
    }


    /**
     * view => model
     */
    public int toModelColumIndex(int viewColIndex)
    {
        // Passes -1 through for "no column"; any other out-of-range index goes unchecked to
        // getColumn.
        if( viewColIndex == -1 )
            return -1;

        TableColumn tableColumn = getColumn(viewColIndex);
        return tableColumn.getModelIndex();
    }

    /**
     * model => view
     */
    public int toViewColumnIndex(int modelColumnIndex)
    {
        // Linear search over visible columns only; returns -1 when the column is hidden or does
        // not exist.
        for( int viewCol=0; viewCol<getColumnCount(); viewCol++ )
        {
            int currCol = getColumn(viewCol).getModelIndex();
            if( currCol == modelColumnIndex )
                return viewCol;
        }

        return -1;
    }

    public int getHiddenColumnCount()
    {
        return mHiddenColumnVec.size();
    }

    public DynamicTableColumn getHiddenColumnAt(int viewIdx)
    {
        return (DynamicTableColumn) mHiddenColumnVec.elementAt(viewIdx);
    }

    /**
     * Searches visible columns first, then hidden ones if asked, and returns null if no column has
     * the index.
     */
    public DynamicTableColumn getColumnWithModelIndex(int modelIndex, boolean includeHiddenColumns)
    {
        DynamicTableColumn currTableColumn;

        for( int i=0; i<getColumnCount(); i++ )
        {
            currTableColumn = (DynamicTableColumn) getColumn(i);
            if( modelIndex == currTableColumn.getModelIndex() )
                return currTableColumn;
        }
        if( includeHiddenColumns == false )
            return null;

        for( int i=0; i<mHiddenColumnVec.size(); i++ )
        {
            currTableColumn = (DynamicTableColumn) mHiddenColumnVec.elementAt(i);
            if( modelIndex == currTableColumn.getModelIndex() )
                return currTableColumn;
        }

        return null;
    }

    /**
     * Model indices of the visible columns in view order, including 0 for the row-number column
     * when it is shown.
     */
    public int[] getColumnOrder()
    {
        int[] columnOrder = new int[getColumnCount()];
        for( int i=0; i<columnOrder.length; i++ )
            columnOrder[i] = ((TableColumn) getColumn(i)).getModelIndex();

        return columnOrder;
    }

    /**
     * Model indices missing from newOrder stay hidden, and indices with no matching column are
     * skipped.
     */
    public void setColumnOrder(int[] newOrder)
    {
        // hide all columns
        setAllColumnsVisible(false);

        // show all columns in the order specified by newOrder
        for( int i=0; i<newOrder.length; i++ )
        {
            int modelIndex = newOrder[i];

            // Finds the matching hidden column by model index; the break stops after the first
            // match.
            for( int j=0; j<mHiddenColumnVec.size(); j++ )
            {
                DynamicTableColumn tableColumn = (DynamicTableColumn) mHiddenColumnVec.elementAt(j);
                if( tableColumn.getModelIndex() == modelIndex )
                {
                    setColumnVisible(tableColumn, true);
                    break;
                }
            }
        }
    }


    public JPopupMenu createPopupMenu(Component parent)
    {
        JPopupMenu menu = new JPopupMenu();

        int maxItems = MAX_NR_MENU_ITEMS_IN_POPUP_MENU;
        int colCount = getColumnCount();
        // Example: with 10 visible and 8 hidden columns, all 10 visible columns get checked items,
        // and 5 hidden ones get unchecked items (15 minus 10).
        for( int i=0; i<colCount && i<maxItems; i++ )
            menu.add(createShowColumnMenuItem((DynamicTableColumn) getColumn(i), true));
        // When 15 or more columns are visible, the bound is zero or negative, so no hidden column
        // is listed.
        for( int i=0; i<mHiddenColumnVec.size() && i<maxItems-colCount; i++ )
            menu.add(createShowColumnMenuItem((DynamicTableColumn) mHiddenColumnVec.elementAt(i), false));

        menu.addSeparator();
        final Component fParent = parent;
        JMenuItem othersMI;
        // The "Weitere..." item opens the order dialog, which covers every column, including those
        // cut off by the cap.
        menu.add(othersMI = new JMenuItem(Global.RESOURCE.getString("ui.table.DynamicTableColumnModel.others", "Weitere...")));
        othersMI.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    showChangeOrderDialog(fParent);
                }
            }
        );

        return menu;
    }

    protected void showChangeOrderDialog(Component parent)
    {
        int columnCount = getColumnCount();
        // Visible columns come first in view order, then hidden ones, and the separator position
        // marks the boundary between them.
        Object[] allItems = new Object[columnCount + mHiddenColumnVec.size()];
        for( int i=0; i<columnCount; i++ )
            allItems[i] = getColumn(i);
        for( int i=0; i<mHiddenColumnVec.size(); i++ )
            allItems[columnCount + i] = mHiddenColumnVec.elementAt(i);

        String title = Global.RESOURCE.getString("ui.table.DynamicTableColumnModel.othersDlgTitle", "Spaltenreihenfolge w\u00e4hlen");
        String description = Global.RESOURCE.getString("ui.table.DynamicTableColumnModel.othersDlgDescription", "W\u00e4hlen Sie die Reihenfolge der\nSpalten dieser Tabelle");
        final int separatorPos = columnCount;

        // A null result is treated as cancel and leaves the columns as they were.
        Object[] newColumnOrder = UiToolkit.showOrderDialog(parent, title, description, allItems, separatorPos);
        if( newColumnOrder == null )
            return;

        // Hides everything, then shows the returned columns in the returned order, so any column
        // left out of the result stays hidden.
        setAllColumnsVisible(false);
        for( int i=0; i<newColumnOrder.length; i++ )
            setColumnVisible((TableColumn) newColumnOrder[i], true);
    }

    protected JMenuItem createShowColumnMenuItem(DynamicTableColumn tableColumn, boolean selected)
    {
        final JMenuItem fItem;
        // The label is the column's header value, taken through DynamicTableColumn.toString.
        fItem = new JCheckBoxMenuItem(tableColumn.toString(), selected);

        final DynamicTableColumn fTableColumn = tableColumn;
        fItem.addActionListener (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // Reads the check state after the click, so a checked item shows its column
                    // and an unchecked one hides it.
                    setColumnVisible(fTableColumn, fItem.isSelected());
                }
            }
        );

        return fItem;
    }

    /**
     * Blocks adding columns from outside; this class adds through super.addColumn instead.
     */
    public void addColumn(TableColumn aColumn)
        throws IllegalArgumentException
    {
        throw new IllegalArgumentException("Columns can't be added after instantiation!");
    }


    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch( ClassNotFoundException e )
        {
            // Rethrows as an Error so that callers need not handle a checked exception for a core
            // class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
