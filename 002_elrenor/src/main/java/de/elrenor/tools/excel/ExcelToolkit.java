package de.elrenor.tools.excel;

import de.elrenor.tools.Global;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.ui.table.ITableRowModel;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Border;
import jxl.write.BorderLineStyle;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Diese Klasse enth&auml;lt statische Methoden zum Im- und Export in Excel.
 */
public class ExcelToolkit {

  protected static ResourceManager mRes = Global.RESOURCE;

  /**
   * Read an Excel file and store the data in the given table row model.
   *
   * @param excelFile The Excel file
   * @param tableRowModel The table row model
   */
  public static void importExcelFile(File excelFile, ITableRowModel tableRowModel,
                                     TableRowFactory factory,
                                     boolean showChooseSheetDialog, Component parent) throws Exception {
    // Hole "Workbook" (Buch) aus der Festplattendatei excelFile
    Workbook workbook = Workbook.getWorkbook(excelFile);
    // Hole "Sheet" ("Blatt") aus dem Buch
    Sheet sheet;
    // The choice dialog is shown only for workbooks with more than one sheet and when asked for;
    // otherwise the first sheet is read.
    if (workbook.getNumberOfSheets() > 1 && showChooseSheetDialog) {
      // Es gibt mehr als ein Blatt, so frage was gewünscht ist
      String[] list = new String[workbook.getNumberOfSheets()];
      for (int i = 0; i < list.length; i++) {
        list[i] = workbook.getSheet(i).getName();
      }
      String msg = mRes.getString("excel.ExcelToolkit.selectSheet", "Blatt wählen");
      Object sel = UiToolkit.showSelectFromListDialog(parent, msg, list);
      // Cancelling the dialog ends the import without adding any rows.
      if (sel == null) {
        return;
      }
      sheet = workbook.getSheet((String)sel);
    } else {
      // Sonst das erste Blatt nehmen
      sheet = workbook.getSheet(0);
    }
    // Es darf nur so viele Spalten geben wie das Modell hat,
    // oder weniger
    int modelColumnCount = tableRowModel.getColumnCount();
    // Sheet columns beyond the model's column count are ignored; with fewer sheet columns, the
    // remaining array entries stay null.
    int columnCount = Math.min(sheet.getColumns(), modelColumnCount);
    // Die erste Zeile (Überschrift) wird übersprungen
    for (int row = 1; row < sheet.getRows(); row++) {
      // The array always has the model's column count, so the factory sees a fixed length whatever
      // the sheet width.
      String[] data = new String[modelColumnCount];
      for (int col = 0; col < columnCount; col++) {
        Cell cell = sheet.getCell(col, row);
        if (cell != null) {
          data[col] = cell.getContents();
        }
      }
      AbstractTableRow tableRow = factory.createTableRow(data);
      // A null row stops the import, but rows added before it stay in the model.
      if (tableRow == null) {
        // Wenn keine Zeile erstellt wurde, so ist ein Fehler
        // aufgetreten und wir brechen den Import ab
        return;
      }
      tableRowModel.addRow(tableRow);
    }
  }

  /**
   * Write the table to an Excel file as a new sheet. <p>
   *
   * @param excelFile The Excel file
   * @param table The JTable
   * @param sheetTitle The title of the new sheet
   * @param append Whether to add the sheet to an existing file
   */
  public static void exportExcelFile(File excelFile, JTable table, String sheetTitle, boolean append)
      throws Exception {
    WritableWorkbook workbook = null;
    try {
      if (append && excelFile.exists()) {
        // Alte Datei einlesen und den Inhalt kopieren
        Workbook srcBook = Workbook.getWorkbook(excelFile);
        // Prüfen, ob Blatt schon existiert (dann wird ein neuer Name gewählt),
        // ansonsten liefert getSheet null
        String oldSheetTitle = sheetTitle;
        int counter = 1;
        // Picks the first free name: with "Liste" and "Liste (1)" taken, the new sheet is "Liste
        // (2)".
        while (srcBook.getSheet(sheetTitle) != null) {
          sheetTitle = oldSheetTitle + " (" + counter + ")";
          counter++;
        }
        // The writable copy is made before the source book is closed, which it reads from.
        workbook = Workbook.createWorkbook(excelFile, srcBook);
        srcBook.close();
      } else {
        // Neue Datei einfach anlegen
        workbook = Workbook.createWorkbook(excelFile);
      }
      // Das neue Sheet anlegen (soll direkt hinter dem letzten liegen)
      WritableSheet sheet = workbook.createSheet(sheetTitle, workbook.getNumberOfSheets());
      // Spaltenanzahl und Zeilenanzahl ermitteln
      int colCount = table.getColumnCount();
      int rowCount = table.getRowCount();
      // Schriftart für die Überschrift
      WritableFont headlineFont =
          new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
      // und das Schriftformat
      WritableCellFormat headlineFormat = new WritableCellFormat(headlineFont);
      // Die Überschrift bekommt einen Rahmen unten
      headlineFormat.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
      // Table-Spalten durchgehen, um die Überschriften und die
      // Spaltenbreite zu holen
      TableColumnModel columnModel = table.getColumnModel();
      for (int col = 0; col < colCount; col++) {
        // Die Table-Spalte ermitteln, die auch die Überschrift enthält
        TableColumn tableColumn = columnModel.getColumn(col);
        // Den Wert der Überschrift ermitteln, wenn nicht vorhanden, so nimm
        // einen Leerstring
        Object colHeaderValue = tableColumn.getHeaderValue();
        // Header text goes to row 0, so data rows are written one row lower, at row+1.
        String colName = colHeaderValue == null ? "" : colHeaderValue.toString();
        // Zelle für die Überschrift erstellen
        WritableCell cell =
            new Label(col, 0, colName, headlineFormat);
        // und der Tabelle hinzufügen
        sheet.addCell(cell);
        // Die Spaltenbreite in Pixeln
        int widthInPixels = tableColumn.getWidth();
        // Die Spaltenbreite in Zeichen umrechnen
        int widthInCharacters = widthInPixels / 6;
        // und setzen
        sheet.setColumnView(col, widthInCharacters);
      }
      // Table-Zeilen durchgehen
      for (int row = 0; row < rowCount; row++) {
        // Table-Spalten durchgehen
        for (int col = 0; col < colCount; col++) {
          // Der Value der Tabellenzelle
          Object value = table.getValueAt(row, col);
          // Icons and null values leave the cell empty.
          if ((value != null) && !(value instanceof Icon)) {
            WritableCell cell;
            if (value instanceof Number) {
              // Ein Zahlenwert muss auch als Zahlenwert gespeichert werden
              double asDouble = ((Number)value).doubleValue();
              // Numbers are written as numeric cells so the spreadsheet can calculate with them.
              cell = new jxl.write.Number(col, row+1, asDouble);
            } else {
              // ein Stringwert muss als Stringwert gespeichert werden
              cell = new Label(col, row+1, value.toString());
            }
            sheet.addCell(cell);
          }
        }
      }
      // Alles in die Datei schreiben
      workbook.write();
    } finally {
      // The workbook is closed even when writing fails.
      if (workbook != null) {
        workbook.close();
      }
    }
  }

}
