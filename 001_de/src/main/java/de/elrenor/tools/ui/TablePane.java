/*
 * Shows an ITableRowModel in a JTable inside a scroll pane, with columns supplied by a
 * DynamicTableColumnModel. Model column 0 holds row numbers, and data columns map to row values at
 * one less than their model index. Clicks on the header drive sorting, width fitting and a column
 * popup. Every model event reaches tableChanged. That method resets the sorting unless the event
 * came from the pane's own sort, then recomputes column widths when automatic sizing is on.
 * Selection is saved and restored as row objects, so it survives reordering.
 */
package de.elrenor.tools.ui;

import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.ui.table.DynamicTableColumnModel;
import de.elrenor.tools.ui.table.ITableRowModel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TablePane extends JScrollPane implements TableModelListener {
	PointeredTable mTable;
	/**
	 * Rows selected before a sort, kept as row objects so they can be found again after the order
	 * changes. It is null until rememberSelection is called.
	 */
	private AbstractTableRow[] mRememberedSelection;
	private boolean mIsSortable = false;
	/**
	 * Sorting column as a model index. Index 0 is the row number column, so only values above 0
	 * cause a sort.
	 */
	private int mSortingCol = -1; // -1 ==> no sorting
	private boolean mSortingAscending;
	/**
	 * Set just before the model sorts, so that tableChanged consumes the resulting change event
	 * without resetting the sorting state.
	 */
	private boolean mTableChangedBySorting = false;
	private boolean mAutoPreferredColumnWidth;

	/**
	 * The table already holds the model at this point. setModel then registers this pane as
	 * listener and runs tableChanged once, which resets the sorting and sizes the columns.
	 */
	public TablePane(ITableRowModel tableRowModel) {
		super();

		DynamicTableColumnModel columnModel = tableRowModel.getColumnModel();
		mTable = new PointeredTable(this, tableRowModel, columnModel);
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		setViewportView(mTable);
		addMouseListenerToHeaderInTable();
		setAutoPreferredColumnWidth(true);
		setModel(tableRowModel);
	}

	public AbstractTableRow[] getSelectedAbstractTableRows() {
		int[] selection = mTable.getSelectedRows();
		return getModel().getRowsAt(selection);
	}

	public int getSelectedRow() {
		// Lowest selected view index, or -1 when nothing is selected.
		return getSelectionModel().getMinSelectionIndex();
	}

	public int[] getSelectedRows() {
		return mTable.getSelectedRows();
	}

	public void rememberSelection() {
		mRememberedSelection = getSelectedAbstractTableRows();
	}

	/**
	 * Needs a prior rememberSelection. Remembered rows are looked up again with getRowIndexOf, and
	 * rows that are null or no longer found stay unselected.
	 */
	public void setRememberedSelection() {
		ListSelectionModel selModel = mTable.getSelectionModel();
		selModel.clearSelection();
		for (int i = 0; i < mRememberedSelection.length; i++) {
			if (mRememberedSelection[i] == null)
				continue;
			int row = getModel().getRowIndexOf(mRememberedSelection[i]);
			if (row != -1)
				selModel.addSelectionInterval(row, row);
		}
	}

	public void moveSelectedRows(int nrRows) {
		int[] selection = getSelectedRows();
		if (selection.length == 0)
			return;

		int einfuegePos, scrollPos;
		// The target follows the first selected row, so a selection with gaps is gathered into one
		// block. With ten rows, selection 3..4 and nrRows -2, the block is removed, reinserted at
		// 1, and rows 1..2 are selected.
		einfuegePos = getSelectedRow() + nrRows;
		scrollPos = einfuegePos;
		// Moving down scrolls past the end of the block so the rows after it come into view.
		if (nrRows > 0)
			scrollPos += selection.length;
		if (einfuegePos < 0)
			einfuegePos = 0;
		// The bound is the row count after the block is removed. With ten rows and two selected, 8
		// is the last start that fits.
		if (einfuegePos > getModel().getRowCount() - selection.length)
			einfuegePos = getModel().getRowCount() - selection.length;

		AbstractTableRow[] selectedRows = getSelectedAbstractTableRows();
		// Deletion comes first, so the insertion index refers to the shortened model.
		getModel().deleteRowsAt(selection);
		getModel().insertRowsAt(selectedRows, einfuegePos);
		getSelectionModel().setSelectionInterval(einfuegePos, einfuegePos + selection.length - 1);
		ensureCellIsVisible(scrollPos, 0);
	}

	public int getSortingColumn() {
		return mSortingCol;
	}

	public boolean getSortingAscending() {
		return mSortingAscending;
	}

	public void ensureCellIsVisible(int row, int col) {
		Rectangle cellBounds = mTable.getCellRect(row, col, true);
		if (cellBounds != null)
			mTable.scrollRectToVisible(cellBounds);
	}

	public void setIgnoreModelChanges(boolean ignoreModelChanges) {
		getModel().setIgnoreModelChanges(ignoreModelChanges);
	}

	public void setPreferredColumnWidths() {
		int i;
		for (i = mTable.getColumnCount() - 1; i >= 0; i--)
			setPreferredColumnWidth(i);
	}

	/**
	 * The width is the widest of the header and every cell, plus 8 pixels of padding. A header of
	 * 40 with cells of 55 and 70 gives 78.
	 */
	public void setPreferredColumnWidth(int viewColIdx) {
		TableColumn tableColumn = getColumnModel().getColumn(viewColIdx);
		int modelColIdx = tableColumn.getModelIndex();
		Object value = tableColumn.getHeaderValue();
		Component renderedComp = tableColumn.getHeaderRenderer().getTableCellRendererComponent(mTable, value, false,
				false, -1, viewColIdx);
		int maxWidth = renderedComp.getPreferredSize().width;
		int rowCount = mTable.getRowCount();
		TableCellRenderer cellRenderer = tableColumn.getCellRenderer();

		// Model column 0 holds row numbers. Data columns are read from each row at one less than
		// their model index.
		if (modelColIdx != 0) {
			int width;
			for (int row = 0; row < rowCount; row++) {
				AbstractTableRow tableRow = getModel().getRowAt(row);
				width = tableRow.getPreferredWidthAt(modelColIdx - 1);
				// A width of 0 or less means nothing is cached, so the cell is rendered and
				// measured and the result is stored in the row.
				if (width <= 0) {
					value = tableRow.getValueAt(modelColIdx - 1);
					renderedComp = cellRenderer.getTableCellRendererComponent(mTable, value, false, false, row,
							viewColIdx);
					width = renderedComp.getPreferredSize().width;
					// A width above 15000 is dropped and does not count in this pass either. One
					// above 2000 is printed and left uncached, but it still counts toward the
					// maximum.
					if (width > 15000)
						width = -1; // implausibly large width is not cached
					tableRow.setPreferredWidthAt(modelColIdx - 1, width);
					if (width > 2000) {
						System.out.println("Much too big column size: " + width + " (is event dispatch thread: "
								+ SwingUtilities.isEventDispatchThread() + ")");
						tableRow.setPreferredWidthAt(modelColIdx - 1, -1);
					}
				}
				if (maxWidth < width)
					maxWidth = width;
			}
		} else {
			// For the row number column only the largest number, the row count, is rendered, as
			// the widest entry.
			renderedComp = cellRenderer.getTableCellRendererComponent(mTable, new Integer(rowCount), false, false,
					rowCount - 1, viewColIdx);
			maxWidth = Math.max(maxWidth, renderedComp.getPreferredSize().width);
		}
		setColumnWidth(viewColIdx, maxWidth + 8);
	}

	public void setColumnWidth(int viewCol, int width) {
		getColumnModel().getColumn(viewCol).setPreferredWidth(width);
	}

	public boolean isSortable() {
		return mIsSortable;
	}

	/**
	 * setSortingColumn is called before the flag is cleared, because it returns at once when
	 * sorting is off.
	 */
	public void setSortable(boolean sortable) {
		if (!sortable)
			setSortingColumn(-1);
		mIsSortable = sortable;
	}

	/**
	 * Clicking the current sort column again flips the direction, and a new column starts
	 * ascending. The row number column leaves the sorting as it is. setSortable and tableChanged
	 * pass -1, and the sort itself runs only when the mapped index is not -1.
	 */
	public void setSortingColumn(int viewCol) {
		if (!mIsSortable) // sorting not allowed?
			return;

		int sortingColModelIdx = getColumnModel().toModelColumIndex(viewCol);
		if (sortingColModelIdx == 0) // row number column keeps the old sorting
			return;

		if (mSortingCol != sortingColModelIdx) {
			mSortingCol = sortingColModelIdx;
			mSortingAscending = true;
		} else
			mSortingAscending = !mSortingAscending;

		if (mIsSortable && sortingColModelIdx != -1) {
			sortTable();
			if (getAutoPreferredColumnWidth())
				setPreferredColumnWidth(viewCol);
		}
		JTableHeader tableHeader = mTable.getTableHeader();
		if (tableHeader != null)
			tableHeader.repaint();
	}

	public void setAutoPreferredColumnWidth(boolean autoColWidth) {
		mAutoPreferredColumnWidth = autoColWidth;
		if (autoColWidth)
			setPreferredColumnWidths();
	}

	public boolean getAutoPreferredColumnWidth() {
		return mAutoPreferredColumnWidth;
	}

	public int[] getColumnWidths() {
		int colCount = getColumnModel().getColumnCount();
		int columnWidthArr[] = new int[colCount];
		for (int i = 0; i < colCount; i++) {
			columnWidthArr[i] = getColumnModel().getColumn(i).getWidth();
		}
		return columnWidthArr;
	}

	/**
	 * Only as many columns as both the array and the column model have are set. Widths are applied
	 * as preferred widths by view index, matching the order getColumnWidths returns.
	 */
	public void setColumnWidths(int columnWidthArr[]) {
		int colCount = Math.min(getColumnModel().getColumnCount(), columnWidthArr.length);
		for (int i = 0; i < colCount; i++) {
			setColumnWidth(i, columnWidthArr[i]);
		}
	}

	public void setShowRowNumbers(boolean showRowNumbers) {
		TableColumn rowNumCol = getColumnModel().getRowNumberTableColumn();
		getColumnModel().setColumnVisible(rowNumCol, showRowNumbers);
	}

	public boolean getShowRowNumbers() {
		TableColumn rowNumCol = getColumnModel().getRowNumberTableColumn();
		return getColumnModel().isColumnVisible(rowNumCol);
	}

	public void setModel(TableModel model) {
		// Null and any model that is not an ITableRowModel are rejected, since the rest of the
		// pane casts the model to that type.
		if (model == null) {
            throw new IllegalArgumentException("model is null!");
        }
        if (!(model instanceof ITableRowModel)) {
            throw new IllegalArgumentException("model must be a ITableRowModel!");
        }
		TableModel old = mTable.getModel();
		mTable.setModel(model);
		if (old != null) {
			// The listener is removed before it is added, so setting the same model again still
			// leaves a single registration.
			old.removeTableModelListener(this);
		}
		model.addTableModelListener(this);
		// A whole-table event treats the new model as changed, so the sorting is reset and widths
		// are recomputed.
		tableChanged(new TableModelEvent(model));
	}

	public ITableRowModel getModel() {
		return (ITableRowModel) mTable.getModel();
	}

	public ListSelectionModel getSelectionModel() {
		return mTable.getSelectionModel();
	}

	public JTable getTable() {
		return mTable;
	}

	public void scrollTo(int rowIndex, int colIndex) {
		Rectangle cellRect = mTable.getCellRect(rowIndex, colIndex, true);
		mTable.scrollRectToVisible(cellRect);
	}

	public void setColumnModel(TableColumnModel columnModel) {
		if (mTable.getColumnModel() != null)
			throw new IllegalArgumentException("changing the column model is not allowed in this table!");
		mTable.setColumnModel(columnModel);
	}

	public DynamicTableColumnModel getColumnModel() {
		return (DynamicTableColumnModel) mTable.getColumnModel();
	}

	/**
	 * Handles single clicks on a header column. A left click sorts by that column, a Ctrl+left
	 * click fits its width, and any other button opens the column model's popup menu. Double
	 * clicks and clicks outside any column are ignored.
	 */
	protected void addMouseListenerToHeaderInTable() {
		mTable.setColumnSelectionAllowed(false);
		MouseAdapter listMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				int viewCol = mTable.getColumnModel().getColumnIndexAtX(evt.getX());
				if (viewCol != -1 && evt.getClickCount() == 1) {
					if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
						if ((evt.getModifiers() & InputEvent.CTRL_MASK) != 0) {
							setPreferredColumnWidth(viewCol);
						} else {
							setSortingColumn(viewCol);
						}
					} else {
						JPopupMenu popupMenu = getColumnModel().createPopupMenu(mTable);
						popupMenu.show(mTable, evt.getX(), evt.getY());
					}
				}
			}
		};

		JTableHeader th = mTable.getTableHeader();
		th.addMouseListener(listMouseListener);
	}

	protected void sortTable() {
		if (mSortingCol <= 0)
			return; // only usual columns should be sortable

		// The selection is saved as row objects before the reorder and restored by lookup
		// afterwards, so the same rows stay selected at their new positions.
		rememberSelection();
		mTableChangedBySorting = true;
		getModel().sort(mSortingCol, mSortingAscending);
		setRememberedSelection();
	}

	// ---- interface TableModelListener ----

	public void tableChanged(TableModelEvent evt) {
		// Any other model change resets the sorting, since the rows may no longer be in sorted
		// order. Column widths are recomputed in both cases.
		if (mTableChangedBySorting) // do nothing - doing the other below would turn off sorting innertable!
			mTableChangedBySorting = false;
		else
			setSortingColumn(-1);

		if (getAutoPreferredColumnWidth())
			setPreferredColumnWidths();
	}

    /**
     * A JTable that keeps a reference to the TablePane showing it, so code holding only the table
     * can reach the pane.
     */
    public static class PointeredTable extends JTable {
        private final TablePane tablePane;
        
        public PointeredTable(TablePane tablePane, TableModel tableModel, TableColumnModel tableColumnModel) {
            super(tableModel, tableColumnModel);
            this.tablePane = tablePane;
        }
        
        public TablePane getTablePane() {
            return tablePane;
        }
    }
}
