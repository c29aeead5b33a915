package de.elrenor.tools.ui;

/**
 * HorizontalOrderComponent returns only the items placed left of its separator.
 */
public interface IOrderComponent {
  /**
   * Returniert die aktuell gewaehlte Reihenfolge der Items.
   */
  Object[] getOrder();
}
