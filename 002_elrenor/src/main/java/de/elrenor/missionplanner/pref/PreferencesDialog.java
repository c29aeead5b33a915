/*
 * Assembles the preferences dialog from four tabs (general, states, FMS and printing), added in
 * that order, then packs the dialog to their preferred size.
 */
package de.elrenor.missionplanner.pref;

import de.elrenor.tools.ui.prop.AbstractPreferencesDialog;

import java.awt.Component;

/**
  * This dialog shows the user preferences.
  *
  **/
public class PreferencesDialog extends AbstractPreferencesDialog
{
	/**
	  * Create the GUI.
	  *
	  **/
	public PreferencesDialog( Component parent )
	{
		super( parent );

		addPreferencesTab( new GeneralPreferencesTab() );
		addPreferencesTab( new StatePreferencesTab() );
		addPreferencesTab( new FmsPreferencesTab() );
		addPreferencesTab( new PrintPreferencesTab() );

		getDialog().pack();
	}
}
