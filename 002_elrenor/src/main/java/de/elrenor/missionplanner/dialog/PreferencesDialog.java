package de.elrenor.missionplanner.dialog;

import de.elrenor.tools.ui.prop.AbstractPreferencesDialog;

import java.awt.Component;

/**
 * A {@link de.elrenor.tools.ui.prop.AbstractPreferencesDialog} for this application.
 */
public class PreferencesDialog extends AbstractPreferencesDialog {
	
    /**
     * Creates a new preferences dialog.
     *
     * @param parent   The parent that is used to position the new dialog.
     */
    public PreferencesDialog(Component parent) {
		super(parent);
		
		// The order of adding decides the order of the tabs.
		addPreferencesTab(new GeneralPreferencesTab());
		addPreferencesTab(new PrintPreferencesTab());

		// Packed after both tabs are added so the dialog fits the larger one.
		getDialog().pack();
    }
	
}
