package de.elrenor.tools.ui.prop;

import java.awt.Component;

/**
 * Tab, welches in einem AbstractPreferencesDialog angezeigt wird. Normalerweise
 * auf einem JPanel implementiert (siehe AbstractPreferencesTab).
 * 
 */
public interface IPreferencesTab
{
public abstract String getTitle();

public abstract Component getPreferencesComponent();

/**
 * Called when the tab is selected, and for the first tab when it is added.
 */
public abstract void updateContent();

/**
 * Returning false keeps the dialog open and skips the remaining tabs.
 */
public abstract boolean savePreferences();
}
