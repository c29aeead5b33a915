/*
 * A text field that cleans up its own text each time it loses focus by passing it through the
 * static prepareString with the current settings; the combo box of this package reuses the same
 * method.
 */
package de.elrenor.tools.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Ein Textfeld, das seinen Text beim Verlassen nach den Format-Einstellungen
 * (Anfangsbuchstaben gross, restliche Buchstaben klein) aufraeumt.
 */
public class AutoFormatTextField extends JTextField {

  public AutoFormatTextField(int columns, final IFormatEinstellungen einstellungen) {
    super(columns);
    addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent evt) {
        setText(prepareString(getText(), einstellungen.getAnfangsbuchstabenGross(),
            einstellungen.getRestlicheBuchstabenKlein()));
      }
    });
  }

  /**
   * Trims s and walks it once; space, hyphen, opening brackets and both slashes are copied
   * unchanged and start a new word. For example "  hans-peter (live)" with both flags set becomes
   * "Hans-Peter (Live)". A null s throws NullPointerException at trim.
   */
  public static String prepareString(String s, boolean anfangsbuchstabenGross,
      boolean buchstabenKlein) {
    s = s.trim();
    StringBuffer retBuffer = new StringBuffer(s.length());
    boolean neuesWort = true;
    int maxI = s.length();
    for (int i = 0; i < maxI; i++) {
      char c = s.charAt(i);
      switch (c) {
      case ' ':
      case '-':
      case '(':
      case '[':
      case '{':
      case '\\':
      case '/':
        neuesWort = true;
        retBuffer.append(c);
        break;
      default:
        // Only the first character after a separator, or at the start, counts as an initial;
        // closing brackets and other punctuation are treated as letters inside a word.
        if (neuesWort) {
          neuesWort = false;
          if (anfangsbuchstabenGross) {
            retBuffer.append(Character.toUpperCase(c));
          } else {
            retBuffer.append(c);
          }
        } else {
          if (buchstabenKlein) {
            retBuffer.append(Character.toLowerCase(c));
          } else {
            retBuffer.append(c);
          }
        }
      }
    }

    return retBuffer.toString();
  }
}
