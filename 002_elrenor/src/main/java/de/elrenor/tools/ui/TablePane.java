package de.elrenor.tools.ui;

import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.ui.table.DynamicTableColumnModel;
import de.elrenor.tools.ui.table.ITableRowModel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A TablePane is a JScrollPane with a JTable inside.
 * It has some more capabilities:
 * <ul>
 * <li>It sets automatically preferred size of the columns
 * <li>It can be sorted
 * <li>You can hide some columns
 * </ul>
 * The method {@link #getSelectedAbstractTableRows} returns
 * the {@link AbstractTableRow}s selected in the table
 * (the default {@link #getSelectedRow} returns table rows).
 *
 * @see AbstractTableRow
 */
public class TablePane extends JScrollPane implements TableModelListener {

    /**
     * A JTable that knows the TablePane it belongs to.
     */
    public static class PointeredTable extends JTable {
        private final TablePane tablePane;

        public PointeredTable(
                TablePane tablePane,
                TableModel tableModel,
                TableColumnModel tableColumnModel) {
            super(tableModel, tableColumnModel);
            this.tablePane = tablePane;
        }

        public TablePane getTablePane() {
            return tablePane;
        }
    }

    PointeredTable mTable;
    AbstractTableRow[] mRememberedSelection;

    /**
     * A flag for the situation when many changes occur at one time.
     * The TableModelEvents can be ignored.
     */
    boolean mIgnoreModelChanges = false;

    DynamicTableColumnModel mTableColumnModel;
    boolean mIsSortable = false;

    /**
     * -1 if the table is not sorted, otherwise the column index.
     * The index of the columns where the row number is displayed is 0.
     */
    int mSortingCol = -1;
    boolean mSortingAscending;
    boolean mTableChangedBySorting = false;
    boolean mAutoPreferredColumnWidth;

    /**
     * Create a new table.
     */
    public TablePane(ITableRowModel tableRowModel) {
        // The column model is built from all columns; view column 0 shows the row number and maps
        // to model column 0, while data column n is model column n + 1.
        mTableColumnModel = new DynamicTableColumnModel(tableRowModel.getAllColumns());

        mTable = new PointeredTable(this, tableRowModel, mTableColumnModel);
        mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setViewportView(mTable);

        addMouseListenerToHeaderInTable();
        // Sizes the columns before setModel is called; the table already has a model from the
        // constructor, so this pass uses the initial row data.
        setAutoPreferredColumnWidth(true);
        // setModel registers this pane as the model listener and fires tableChanged, which clears
        // sorting and sizes the columns again.
        setModel(tableRowModel);
    }

    /**
     * Get the rows currently selected in the table.
     */
    public AbstractTableRow[] getSelectedAbstractTableRows() {
        int[] selection = mTable.getSelectedRows();
        return getModel().getRowsAt(selection);
    }

    /**
     * Equivalent to {@link #getSelectionModel}().getMinSelectionIndex().
     */
    public int getSelectedRow() {
        return getSelectionModel().getMinSelectionIndex();
    }

    public int[] getSelectedRows() {
        return mTable.getSelectedRows();
    }

    /**
     * Saves the current selection.
     */
    public void rememberSelection() {
        // Stores row objects, not indices, so the selection can be restored after sorting moves
        // the rows.
        mRememberedSelection = getSelectedAbstractTableRows();
    }

    /**
     * Sets the saved selection.
     */
    public void setRememberedSelection() {
        // Selektieren
        ListSelectionModel selModel = mTable.getSelectionModel();
        selModel.clearSelection();
        // Rows that are no longer in the model have index -1 and are dropped. Call
        // rememberSelection first, since a null array throws here.
        for (int i = 0; i < mRememberedSelection.length; i++) {
            if (mRememberedSelection[i] != null) {
                int row = getModel().getRowIndexOf(mRememberedSelection[i]);
                if (row != -1)
                    selModel.addSelectionInterval(row, row);
            }
        }
    }

    /**
     * Fuegt die selektierten Zeilen nrRows weiter unten in die Tabelle.
     * Wenn nrRows<0, wird in die andere Richtung gewandert.
     */
    public void moveSelectedRows(int nrRows) {
        int[] selection = getSelectedRows();
        if (selection.length == 0)
            return;

        // As in the list component, the selection is moved as one contiguous block starting at its
        // lowest index. The scroll target is taken before clamping and may lie outside the table.
        int einfuegePos = getSelectedRow() + nrRows;
        int scrollPos = einfuegePos;
        if (nrRows > 0)
            scrollPos += selection.length;

        if (einfuegePos < 0)
            einfuegePos = 0;
        if (einfuegePos > getModel().getRowCount() - selection.length)
            einfuegePos = getModel().getRowCount() - selection.length;

        AbstractTableRow[] selectedRows = getSelectedAbstractTableRows();
        // Deleting fires a model event, which resets any sorting, because mTableChangedBySorting
        // is not set here.
        getModel().deleteRowsAt(selection);
        getModel().insertRowsAt(selectedRows, einfuegePos);

        // Neue Positionen selektieren
        getSelectionModel().setSelectionInterval(einfuegePos, einfuegePos + selection.length - 1);
        ensureCellIsVisible(scrollPos, 0);
    }

    /**
     * Is the table sorted?
     * The index of the the column where the row number is displayed is 0.
     *
     * @return -1 if the table is not sorted, otherwise the column index.
     */
    public int getSortingColumn() {
        return mSortingCol;
    }

    /**
     * If the table is sorted, is its order ascending?
     *
     * @return true if order is ascending, false if it is descending.
     */
    public boolean getSortingAscending() {
        return mSortingAscending;
    }

    /**
     * Scrolls the viewport so that the cell in the specified row and col is visible.
     */
    public void ensureCellIsVisible(int row, int col) {
        Rectangle cellBounds = mTable.getCellRect(row, col, true);
        if (cellBounds != null)
            mTable.scrollRectToVisible(cellBounds);
    }

    /**
     * Start or stop to ignore changes of the model.
     * While ignoring, all changes are ignored;
     * after the ignoring we process one TableModelEvent
     * informing us about all changes at once.
     */
    public void setIgnoreModelChanges(boolean ignoreModelChanges) {
        // Only a change of state has an effect. Switching ignoring off fires one full-table
        // change, which resets sorting and resizes the columns.
        if (mIgnoreModelChanges == ignoreModelChanges)
            return;

        mIgnoreModelChanges = ignoreModelChanges;

        if (!ignoreModelChanges)
            tableChanged(new TableModelEvent(mTable.getModel()));
    }

    /**
     * Sets the PreferredColumnWidth for all columns (viewCol=0..getColumnCount()-1).
     */
    public void setPreferredColumnWidths() {
        // Depends on every column having a non-null header renderer; JTable defaults leave it
        // null.
        for (int col = mTable.getColumnCount() - 1; col >= 0; col--) {
            setPreferredColumnWidth(col);
        }
    }

    public void setPreferredColumnWidth(int viewCol) {
        int col = toCol(viewCol);

        TableColumn tableColumn = mTableColumnModel.getColumn(viewCol);
        Object value = tableColumn.getHeaderValue();
        Component renderedComp = tableColumn.getHeaderRenderer()
                .getTableCellRendererComponent(mTable, value, false, false, -1, viewCol);
        int maxWidth = renderedComp.getPreferredSize().width;

        int rowCount = mTable.getRowCount();
        TableCellRenderer cellRenderer = tableColumn.getCellRenderer();
        // Model column 0 holds row numbers, so it is sized from the widest number, rowCount. Data
        // columns use index col - 1 into the row.
        if (col != 0) {
            for (int row = 0; row < rowCount; row++) {
                AbstractTableRow tableRow = getModel().getRowAt(row);
                int width = tableRow.getPreferredWidthAt(col - 1);
                // Widths are cached per row; a value of 0 or less means not yet measured. Widths
                // over 15000 are discarded, and widths over 1000 are still used this time but not
                // cached, so they are measured again.
                if (width <= 0) {
                    value = tableRow.getValueAt(col - 1);
                    renderedComp = cellRenderer.getTableCellRendererComponent(
                            mTable, value, false, false, row, viewCol);
                    width = renderedComp.getPreferredSize().width;
                    if (width > 15000)
                        // Unplausibel grosse Breiten verwerfen
                        width = -1;
                    tableRow.setPreferredWidthAt(col - 1, width);
                    if (width > 1000) {
                        System.out.println("Viel zu gro\u00dfe Spaltenbreite: " + width);
                        tableRow.setPreferredWidthAt(col - 1, -1);
                    }
                }
                if (maxWidth < width)
                    maxWidth = width;
            }
        } else {
            renderedComp = cellRenderer.getTableCellRendererComponent(
                    mTable, new Integer(rowCount), false, false, rowCount - 1, viewCol);
            maxWidth = Math.max(maxWidth, renderedComp.getPreferredSize().width);
        }
        setColumnWidth(viewCol, maxWidth);
    }

    public void setColumnWidth(int viewCol, int width) {
        // Adds 4 px of padding to the measured content width.
        mTableColumnModel.getColumn(viewCol).setPreferredWidth(width + 4);
    }

    /**
     * Returns true if the table is sortable.
     *
     * @see #setSortable
     */
    public boolean isSortable() {
        return mIsSortable;
    }

    /**
     * Makes the table sortable and unsortable.
     * This can be queried with {@link #isSortable()}.
     */
    public void setSortable(boolean sortable) {
        // Turning sorting off first clears the sort column while mIsSortable is still true;
        // otherwise setSortingColumn would return early.
        if (!sortable)
            setSortingColumn(-1);
        mIsSortable = sortable;
    }

    /**
     * Sort the table according to the specified column.
     * Selecting the current sorting column again reverses the order.
     *
     * @param viewCol -1 for no sorting.
     */
    public void setSortingColumn(int viewCol) {
        if (!mIsSortable)
            return;

        // -1 passes through toCol as -1 and clears sorting.
        int sortingCol = toCol(viewCol);
        if (sortingCol == 0)
            // RowNumber-Spalte ist nicht sortierbar.
            return;

        // Clicking a new column sorts ascending; clicking the same column again reverses the
        // direction.
        if (mSortingCol != sortingCol) {
            mSortingCol = sortingCol;
            mSortingAscending = true;
        } else {
            // Richtung umkehren
            mSortingAscending = !mSortingAscending;
        }
        // Sorting also resizes only the clicked column, not all of them.
        if (mIsSortable && sortingCol != -1) {
            sortTable();
            if (mAutoPreferredColumnWidth)
                setPreferredColumnWidth(viewCol);
        }

        JTableHeader tableHeader = mTable.getTableHeader();
        if (tableHeader != null)
            tableHeader.repaint();
    }

    /**
     * If this is set to true the size of the columns are automatically set to their optimum.
     * <p>
     * Default value is true.
     */
    public void setAutoPreferredColumnWidth(boolean autoColWidth) {
        mAutoPreferredColumnWidth = autoColWidth;
        if (autoColWidth)
            setPreferredColumnWidths();
    }


    public boolean getAutoPreferredColumnWidth() {
        return mAutoPreferredColumnWidth;
    }


    /**
     * Shows or hides the column of row numbers.
     */
    public void setShowRowNumbers(boolean showRowNumbers) {
        mTableColumnModel.setColumnIsVisible(
                mTableColumnModel.getRowNumberTableColumn(),
                showRowNumbers);
    }

    /**
     * Returns whether the column of row numbers is shown.
     */
    public boolean getShowRowNumbers() {
        return mTableColumnModel.getColumnIndex(
                mTableColumnModel.getRowNumberTableColumn()) != -1;
    }

    /**
     * Converts a view column to a model column.
     */
    public int toCol(int viewCol) {
        if (viewCol == -1)
            return -1;
        TableColumn tableColumn = mTableColumnModel.getColumn(viewCol);
        return tableColumn.getModelIndex();
    }

    /**
     * Konvertiert ein Model-Spalte in ein View-Spalte.
     */
    public int toViewCol(int col) {
        for (int viewCol = 0; viewCol < mTableColumnModel.getColumnCount(); viewCol++) {
            int currCol = mTableColumnModel.getColumn(viewCol).getModelIndex();
            if (col == currCol)
                return viewCol;
        }
        return -1;
    }

    /**
     * Set the model. The model must be an instance of {@link ITableRowModel}!
     */
    public void setModel(TableModel model) {
        if (model == null)
            throw new IllegalArgumentException("model is null!");
        if (!(model instanceof ITableRowModel))
            throw new IllegalArgumentException("model must be a ITableRowModel!");

        TableModel old = mTable.getModel();
        mTable.setModel(model);
        if (old != null)
            old.removeTableModelListener(this);

        model.addTableModelListener(this);
        tableChanged(new TableModelEvent(model));
    }

    /**
     * Return the model of this table.
     */
    public ITableRowModel getModel() {
        return (ITableRowModel) mTable.getModel();
    }

    /**
     * Return the selection model of this table.
     * The selection indexes are equal to the view indexes of the table.
     */
    public ListSelectionModel getSelectionModel() {
        return mTable.getSelectionModel();
    }

    /**
     * Returns the embedded  table.
     */
    public JTable getTable() {
        return mTable;
    }

    /**
     * Scroll to the specified position.
     *
     * @param rowIndex view index of the row
     * @param colIndex view index of the column
     */
    public void scrollTo(int rowIndex, int colIndex) {
        Rectangle cellRect = mTable.getCellRect(rowIndex, colIndex, true);
        mTable.scrollRectToVisible(cellRect);
    }

    public void setColumnModel(TableColumnModel columnModel) {
        // The constructor always installs a column model, so this call always throws for an
        // existing pane.
        if (mTable.getColumnModel() != null)
            throw new IllegalArgumentException(
                    "changing the column model is not allowed in this table!");
        mTable.setColumnModel(columnModel);
    }

    public DynamicTableColumnModel getColumnModel() {
        return (DynamicTableColumnModel) mTable.getColumnModel();
    }

    //
    // Local methods
    //

    /**
     * Listen which column was clicked.
     */
    protected void addMouseListenerToHeaderInTable() {
        mTable.setColumnSelectionAllowed(false);
        MouseAdapter listMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                TableColumnModel columnModel = mTable.getColumnModel();
                int viewCol = columnModel.getColumnIndexAtX(evt.getX());
                if (viewCol < 0)
                    return;

                setSortingColumn(viewCol);
            }
        };

        JTableHeader th = mTable.getTableHeader();
        th.addMouseListener(listMouseListener);
    }

    /**
     * Sort the table according to the current sorting column.
     */
    protected void sortTable() {
        // The row-number column 0 and the unsorted state -1 do not sort.
        if (mSortingCol <= 0)
            return;

        rememberSelection();
        // Marks the next model event as caused by our own sort, so tableChanged keeps the sorting
        // instead of clearing it.
        mTableChangedBySorting = true;
        getModel().sort(mSortingCol, mSortingAscending);
        setRememberedSelection();
    }

    public void tableChanged(TableModelEvent evt) {
        if (mIgnoreModelChanges)
            return;

        evt.getType();

        // Any other change means the rows may be out of order, so the sort indicator is cleared.
        // mSortingCol is set to -1 only when sorting is enabled.
        if (mTableChangedBySorting)
            mTableChangedBySorting = false;
        else {
            // A change from outside. The list is no longer sorted.
            setSortingColumn(-1);
        }
        if (mAutoPreferredColumnWidth)
            setPreferredColumnWidths();
    }

}
