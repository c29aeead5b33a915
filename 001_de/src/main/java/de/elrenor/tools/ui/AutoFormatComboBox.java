/*
 * A combo box that, whenever its editor component loses focus, runs the typed item through
 * AutoFormatTextField.prepareString with the settings read from the IFormatEinstellungen at that
 * moment, and selects the cleaned text.
 */
package de.elrenor.tools.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Eine Combobox, deren eingegebener Text beim Verlassen wie im {@link AutoFormatTextField}
 * aufgeraeumt wird.
 */
public class AutoFormatComboBox extends JComboBox {

  public AutoFormatComboBox(Vector items, final IFormatEinstellungen einstellungen) {
    super(items);
    getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {
        Object item = getEditor().getItem();
        // A non-editable box or an empty editor item is left alone; toString turns the editor's
        // item into the text that gets cleaned up.
        if (isEditable() && item != null) {
          setSelectedItem(AutoFormatTextField.prepareString(item.toString(),
              einstellungen.getAnfangsbuchstabenGross(), einstellungen.getRestlicheBuchstabenKlein()));
        }
      }
    });
  }
}
