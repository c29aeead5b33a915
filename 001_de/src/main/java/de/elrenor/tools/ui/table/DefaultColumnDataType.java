/*
 * Holds a column class, cell editor, cell renderer and header renderer fixed at construction and
 * returns each unchanged, so that DynamicTableColumn.setColumnDataType can copy them onto a
 * column.
 */
package de.elrenor.tools.ui.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DefaultColumnDataType
	implements IColumnDataType
{
	Class mColumnClass;
	TableCellEditor mCellEditor;
	TableCellRenderer mCellRenderer;
	TableCellRenderer mHeaderRenderer;


	/**
	 * Arguments are stored as given, with no null checks; a null editor or renderer is handed
	 * straight to the column's setters.
	 */
	public DefaultColumnDataType(Class columnClass, TableCellEditor cellEditor, TableCellRenderer cellRenderer, TableCellRenderer headerRenderer)
	{
		mColumnClass = columnClass;
		mCellEditor = cellEditor;
		mCellRenderer = cellRenderer;
		mHeaderRenderer = headerRenderer;
	}


	public Class getColumnClass()
	{
		return mColumnClass;
	}

	public TableCellEditor getCellEditor()
	{
		return mCellEditor;
	}

	public TableCellRenderer getCellRenderer()
	{
		return mCellRenderer;
	}

	public TableCellRenderer getHeaderRenderer()
	{
		return mHeaderRenderer;
	}
}
