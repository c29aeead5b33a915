/*
 * Supplies the column class, editor and renderers that a DynamicTableColumn copies onto itself.
 */
package de.elrenor.tools.ui.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public interface IColumnDataType
{
	public Class getColumnClass();

	public TableCellEditor getCellEditor();

	public TableCellRenderer getCellRenderer();

	public TableCellRenderer getHeaderRenderer();
}
