/*
 * Extends the Swing table column with a data-type object, which supplies the column class for the
 * row model. Setting a type, including in either constructor, pushes that type's editor, cell
 * renderer and header renderer onto the column.
 */
package de.elrenor.tools.ui.table;

import javax.swing.table.TableColumn;

public class DynamicTableColumn
    extends TableColumn
{
    IColumnDataType mColumnDataType;


    public DynamicTableColumn(int modelIndex, Object headerValue, IColumnDataType dataType)
    {
        super(modelIndex);
        super.setHeaderValue(headerValue);

        setColumnDataType(dataType);
    }

    /**
     * Delegates to the other constructor with a data type built from the class by
     * ColumnDataTypeFactory.
     */
    public DynamicTableColumn(int modelIndex, Object headerValue, Class columnClass)
    {
        this(modelIndex, headerValue, ColumnDataTypeFactory.createColumnDataType(columnClass));
    }


    public Class getColumnClass()
    {
        return mColumnDataType.getColumnClass();
    }

    public IColumnDataType getColumnDataType()
    {
        return mColumnDataType;
    }

    /**
     * Overwrites any editor or renderers set on this column earlier, so per-column customisation
     * must be applied after this call.
     */
    public void setColumnDataType(IColumnDataType dataType)
    {
        mColumnDataType = dataType;

        setCellEditor(dataType.getCellEditor());
        setCellRenderer(dataType.getCellRenderer());
        setHeaderRenderer(dataType.getHeaderRenderer());
    }

    public String toString()
    {
        return headerValue.toString();
    }
}
