package de.elrenor.tools.ui;

/**
 * GUI Elements, die die verschiedenen LAFs anzeigen, benutzen dieses Interface
 */
interface ILafSetter {
  /**
   * Returniert den Namen der LookAndFeel.
   */
  String getName();

  /**
   * Return <code>true</code> wenn das LookAndFeel zur Verfuegung steht, also schon
   * auf dem Rechner vorhanden ist, <code>false</code> wenn nicht.
   */
  boolean isAvaliable();

  /**
   * Setzt der UIManager auf das jeweilige LAF um.
   */
  void setLaf();
}
