/*
 * Builds the "general" preferences tab as two titled groups stacked in one column. The first group
 * holds three checkboxes bound to Global properties, and the second pairs labels with colour
 * editors for the map. Every editor is handed to the base tab through registerPropertyEditor right
 * after it is added. savePreferences delegates to the superclass and only refreshes the MainFrame
 * when that save succeeds.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.prop.AbstractPreferencesTab;
import de.elrenor.tools.ui.prop.CheckBoxPropertyEditor;
import de.elrenor.tools.ui.prop.ColorPropertyEditor;
import de.elrenor.tools.util.ResourceManager;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A {@link de.elrenor.tools.ui.prop.AbstractPreferencesTab} for general preferences.
 */
public class GeneralPreferencesTab extends AbstractPreferencesTab {
	
	private static final ResourceManager mRes = Constants.RESOURCE;
	
	/**
	 * Creates a new {@link GeneralPreferencesTab}.
	 */
	public GeneralPreferencesTab() {
		// TabLayout gets 1 for groups stacked one below the other and 2 where each label is
		// followed by its editor.
		JPanel main = new JPanel(new TabLayout(1));
		add(main);
		
		String msg = mRes.getString("dialog.GeneralPreferencesTab.title", "Allgemein");
		JPanel p1 = new JPanel(new TabLayout(1));
		p1.setBorder(BorderFactory.createTitledBorder(msg));
		main.add(p1);
		
		// Beim Start Willkommen-Dialog zeigen
		msg = mRes.getString("dialog.GeneralPreferencesTab.showWelcomeDialogOnStartup", "Beim Start Willkommen-Dialog zeigen");
		// Each checkbox editor is bound to one Global property and then registered with the base
		// tab.
		CheckBoxPropertyEditor chbPE = new CheckBoxPropertyEditor(msg, Global.getInstance().propShowWelcomeDialogOnStartup);
		p1.add(chbPE);
		registerPropertyEditor(chbPE);
			
		// 'Neuer Einsatz' in Menüleiste zeigen
		msg = mRes.getString("dialog.GeneralPreferencesTab.showNewEmergencyInMenuBar", "'Neuer Einsatz' in Menüleiste zeigen");
		// chbPE is reused for the next editor; the previous one stays in p1 and stays registered.
		chbPE = new CheckBoxPropertyEditor(msg, Global.getInstance().propShowNewEmergencyMenuItem);
		p1.add(chbPE);
		registerPropertyEditor(chbPE);
		
		// Fehlerprotokolldatei ...
		msg = mRes.getString("dialog.GeneralPreferencesTab.writeErrorLogFile", "Fehler in Log-Datei schreiben");
		chbPE = new CheckBoxPropertyEditor(msg, Global.getInstance().propWriteErrorLogFile);
		p1.add(chbPE);
		registerPropertyEditor(chbPE);
			
		// Karte
		msg = mRes.getString("dialog.GeneralPreferencesTab.map", "Karte");
		// p1 now refers to a new panel; the first group is already in main and remains there.
		p1 = new JPanel(new TabLayout(2));
		p1.setBorder(BorderFactory.createTitledBorder(msg));
		main.add(p1);
		
		// Farbe der Auswahl
		msg = mRes.getString("dialog.GeneralPreferencesTab.mapSelectionColor", "Farbe der Auswahl");
		// Labels and editors are added in pairs so the two-column layout puts each label beside
		// its colour editor.
		p1.add(new JLabel(msg));
		ColorPropertyEditor colPE = new ColorPropertyEditor(Global.getInstance().propMapSelectionColor);
		p1.add(colPE);
		registerPropertyEditor(colPE);
		
		// Farbe des Textes
		msg = mRes.getString("dialog.GeneralPreferencesTab.mapTextColor", "Farbe des Textes");
		p1.add(new JLabel(msg));
		colPE = new ColorPropertyEditor(Global.getInstance().propMapTextColor);
		p1.add(colPE);
		registerPropertyEditor(colPE);
	}
	
	// Von AbstractPreferencesTab
	/**
	 * Saves the preferences and, on success, updates the {@link MainFrame}.
	 * Returns <code>true</code> if saving succeeded; <code>false</code> otherwise.
	 */
	public boolean savePreferences() {
		// MainFrame.updatePreferences is called only after the superclass save returns true; on
		// false the method just reports failure.
		if (super.savePreferences()) {
			// Update MainFrame
			MainFrame.getInstance().updatePreferences();
			return true;
		}
		return false;
	}

	/**
	 * Returns the title of this {@link GeneralPreferencesTab}.
	 */
	public String getTitle() {
		// Uses the same key as the first group's border, so the tab title and that group show the
		// same text.
		return mRes.getString("dialog.GeneralPreferencesTab.title", "Allgemein");
	}
	
}
