/*
 * Builds IColumnDataType objects as DefaultColumnDataType instances that all share one header
 * renderer and get either the caller's cell renderer or a new ValueRenderer. The one-argument and
 * date variants both delegate to the three-argument method; the date variant hands its
 * ValueRenderer a date-time format, so Date cells show formatted text, while icons and null still
 * follow the general rules in setValue.
 */
package de.elrenor.tools.ui.table;

import java.awt.Component;
import java.text.DateFormat;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Erzeugt Spalten-Datentypen; Kopf- und Zellen-Renderer sind nie null, da TablePane
 * sie zum Ausmessen der Spalten benutzt.
 */
public class ColumnDataTypeFactory
{
	/**
	 * Shared by every column type this factory creates.
	 */
	private static final TableCellRenderer HEADER_RENDERER = new HeaderRenderer();

	public static IColumnDataType createColumnDataType(Class columnClass)
	{
		// Neither an editor nor a format is set, so the cells show icons or plain toString text.
		return createColumnDataType(columnClass, null, new ValueRenderer(null));
	}

	/**
	 * @param cellRenderer null fuer die Voreinstellung
	 */
	public static IColumnDataType createColumnDataType(Class columnClass, TableCellEditor cellEditor, TableCellRenderer cellRenderer)
	{
		// A null cellRenderer is replaced here, so the column type never receives a null cell
		// renderer.
		TableCellRenderer renderer = (cellRenderer != null) ? cellRenderer : new ValueRenderer(null);
		return new DefaultColumnDataType(columnClass, cellEditor, renderer, HEADER_RENDERER);
	}

	public static IColumnDataType createDateColumnDataType(int dateStyle, int timeStyle)
	{
		// dateStyle and timeStyle are DateFormat style constants such as DateFormat.SHORT; the
		// format uses the default locale.
		DateFormat format = DateFormat.getDateTimeInstance(dateStyle, timeStyle);
		return createColumnDataType(java.util.Date.class, null, new ValueRenderer(format));
	}

	/** Zeigt Icons als Bild, Datumswerte im Format und alles andere als Text. */
	static class ValueRenderer extends DefaultTableCellRenderer
	{
		private final DateFormat mFormat;

		ValueRenderer(DateFormat format)
		{
			mFormat = format;
		}

		/**
		 * Checks in order: an Icon shows only its image with empty text, a non-null value with a
		 * format goes through DateFormat.format, null gives empty text, and anything else shows
		 * its toString.
		 */
		protected void setValue(Object value)
		{
			// The icon is set or cleared on every call because the same renderer component paints
			// every cell of the column; otherwise an icon from an earlier cell would remain.
			setIcon((value instanceof Icon) ? (Icon)value : null);
			if (value instanceof Icon)
				setText("");
			else if (mFormat != null && value != null)
				setText(mFormat.format(value));
			else
				setText((value == null) ? "" : value.toString());
		}
	}

	/** Zeichnet den Spaltenkopf wie der Standard-Kopf der Tabelle. */
	static class HeaderRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Without a table or a table header, the plain DefaultTableCellRenderer draws the
			// value.
			if (table != null && table.getTableHeader() != null)
				return table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
