/*
 * Builds one table row from a row of cell texts; null stops the import.
 */
package de.elrenor.tools.excel;

import de.elrenor.tools.ui.table.AbstractTableRow;

public interface TableRowFactory {

  public AbstractTableRow createTableRow(String data[]);

}
