/*
 * Renders a list cell by letting DefaultListCellRenderer set colours, font and the value's
 * toString text first, then, for a Valuation, showing the valuation itself as the icon and its
 * getText as the label.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.data.Valuation;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Zeigt eine Bewertung in einer Liste mit ihrem Bild und ihrem Text.
 */
public class ValuationCellRenderer extends DefaultListCellRenderer {

  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // Any other value, including null, keeps the default rendering unchanged.
    if (value instanceof Valuation) {
      Valuation valuation = (Valuation) value;
      label.setIcon(valuation);
      label.setText(valuation.getText());
    }
    return label;
  }
}
