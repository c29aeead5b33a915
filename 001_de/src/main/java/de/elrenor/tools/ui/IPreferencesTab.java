package de.elrenor.tools.ui;

import java.awt.Component;

/**
 * A tab supplying a title, a component, a refresh step, and a save step that returns a boolean.
 */
public interface IPreferencesTab {
  /**
   * Returnt den Titel des Tabs.
   */
  String getTitle();

  /**
   * Returns the gui that represents the implementation of this tab.
   */
  Component getPreferencesComponent();

  /**
   * Brings the content of this tab up to date.
   */
  void updateContent();

  /**
   * Saves the changed preferences.
   */
  boolean savePreferences();
}
