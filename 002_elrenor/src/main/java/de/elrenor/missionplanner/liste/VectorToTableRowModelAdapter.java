package de.elrenor.missionplanner.liste;

import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.ui.table.DynamicTableColumnModel;
import de.elrenor.tools.ui.table.DynamicTableRowModel;
import de.elrenor.tools.ui.table.ITableRowModel;
import de.elrenor.tools.util.Converter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

/**
 * Diese Klasse dient der "Übersetzung" einer Liste von AbstractTableRow-Objekte in
 * das ITableRowModel und umgekehrt.
 */
public class VectorToTableRowModelAdapter {

  DynamicTableRowModel mTableRowModel;

  /**
   * Wraps a new empty DynamicTableRowModel built from the given headers and column classes.
   */
  public VectorToTableRowModelAdapter(Object[] headerValueArr, Class[] columnClassArr) {
    this(new DynamicTableRowModel(new DynamicTableColumnModel(headerValueArr, columnClassArr)));
  }

  public VectorToTableRowModelAdapter(DynamicTableRowModel tableRowModel) {
    mTableRowModel = tableRowModel;
  }

  /**
   * Returns the given age unchanged when the birthday is missing or does not parse in the
   * default locale's MEDIUM date format.
   */
  public static String updateAge(String birthdayAsString, String ageAsString) {
    if (birthdayAsString == null) {
      return ageAsString;
    }
    try {
      DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
      Date birthday = format.parse(birthdayAsString);
      int age = Converter.birthdayToAge(birthday);
      ageAsString = Integer.toString(age);
    } catch (ParseException exc) {
      // Wenn Birthday nicht parsebar ist, so lassen wir ageAsString in Ruhe
    }
    return ageAsString;
  }

  public ITableRowModel getTableRowModel() {
    return mTableRowModel;
  }

  /**
   * Hängt das übergebene Objekt obj an das Ende an
   */
  public void add(AbstractTableRow obj) {
    mTableRowModel.addRow(obj);
  }

  /**
   * Fügt das übergebene Objekt obj an der Position index ein
   */
  public void insertElementAt(AbstractTableRow obj, int index) {
    mTableRowModel.insertRowAt(obj, index);
  }

  /**
   * Liefert das Objekt an der Position idx
   */
  public AbstractTableRow elementAt(int idx) {
    return mTableRowModel.getRowAt(idx);
  }

  /**
   * Liefert alle Elemente der Liste
   */
  public AbstractTableRow[] toArray() {
    // Copies the row references in model order into a new array; an empty model gives an empty
    // array.
    int rowCount = mTableRowModel.getRowCount();
    AbstractTableRow[] asArray = new AbstractTableRow[rowCount];
    for (int i = 0; i < rowCount; i++)
      asArray[i] = mTableRowModel.getRowAt(i);
    return asArray;
  }

  /**
   * Liefert einen Iterator über die Elemente der Liste
   */
  public Iterator iterator() {
    return mTableRowModel.rowIterator();
  }

  /**
   * Entfernt das übergebene Objekt obj aus der Liste
   */
  public void removeElement(AbstractTableRow obj) {
    mTableRowModel.deleteRow(obj);
  }

  /**
   * Liefert die Anzahl der Objekte
   */
  public int size() {
    return mTableRowModel.getRowCount();
  }

  /**
   * Liefert den Index des übergebenen Objekts obj
   */
  public int indexOf(AbstractTableRow obj) {
    return mTableRowModel.getRowIndexOf(obj);
  }

  /**
   * Löscht alle Objekte
   */
  public void removeAllElements() {
    mTableRowModel.deleteAllRows();
  }

  /**
   * Does nothing with the stream, so rows are neither read nor written here.
   */
  public void load(ObjectInputStream stream, int version) throws IOException, ClassNotFoundException {
  }

  public void save(ObjectOutputStream stream) throws IOException {
  }

}
