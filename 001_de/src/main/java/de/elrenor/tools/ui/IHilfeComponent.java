package de.elrenor.tools.ui;

import java.awt.Component;

/**
 * Interface, an das man eine Component gibt, aus der heraus ein Hilfe Dialog
 * erzeugt wird.
 */
public interface IHilfeComponent {
  /**
   * Returnt eine Component, die als Parent oder als Koordinatenbezugsquelle fuer
   * das Fenster gilt.
   */
  Component getHilfeComponent();

  /**
   * Returnt den Hilfetext (HTML) zu getHilfeComponent().
   */
  String getHilfeText();
}
