/*
 * Declares two boolean getters that implementing classes must supply, with no behavior here.
 */
package de.elrenor.tools.ui;

public interface IFormatEinstellungen {
  boolean getAnfangsbuchstabenGross();
  boolean getRestlicheBuchstabenKlein();
}
