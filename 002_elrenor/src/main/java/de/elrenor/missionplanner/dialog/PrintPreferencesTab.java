/*
 * Builds the printing preferences tab from two titled groups stacked in one column. The "page
 * border" group pairs four labels with integer editors for the top, bottom, left and right
 * margins. The "text" group holds two inner two-column panels: one offers a font family combo box,
 * and the other has integer editors for three font sizes and the gap between tables. The labels
 * give these values in points. Every editor is bound to a Global property and registered with the
 * base tab via registerPropertyEditor, in the order it is added.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Global;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.prop.AbstractPreferencesTab;
import de.elrenor.tools.ui.prop.ComboBoxPropertyEditor;
import de.elrenor.tools.ui.prop.IntPropertyEditor;
import de.elrenor.tools.util.ResourceManager;

import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A {@link de.elrenor.tools.ui.prop.AbstractPreferencesTab} for printing preferences.
 */
public class PrintPreferencesTab extends AbstractPreferencesTab {
	
	/**
	 * Shared resource manager; each label is looked up by key, with a German text passed as the
	 * second argument.
	 */
	private static final ResourceManager mRes = Constants.RESOURCE;
	
	/**
	 * Creates a new {@link PrintPreferencesTab}.
	 */
	public PrintPreferencesTab() {
		JPanel main = new JPanel(new TabLayout(1));
		add(main);
		
		// Seitenrand bestimmen
		String msg = mRes.getString("dialog.PrintPreferencesTab.pageBorder", "Seitenrand");
		// Two columns so each margin label sits next to its integer editor.
		JPanel p1 = new JPanel(new TabLayout(2));
		p1.setBorder(BorderFactory.createTitledBorder(msg));
		main.add(p1);
		
		// Seitenrand oben
		msg = mRes.getString("dialog.PrintPreferencesTab.borderTop", "Seitenrand oben (Punkte)");
		p1.add(new JLabel(msg));
		// Bound to propPrintBorderTop; the other three margins follow the same label, editor and
		// register pattern.
		IntPropertyEditor intPE = new IntPropertyEditor(Global.getInstance().propPrintBorderTop);
		p1.add(intPE);
		registerPropertyEditor(intPE);
			
		// Seitenrand unten
		msg = mRes.getString("dialog.PrintPreferencesTab.borderBottom", "Seitenrand unten (Punkte)");
		p1.add(new JLabel(msg));
		intPE = new IntPropertyEditor(Global.getInstance().propPrintBorderBottom);
		p1.add(intPE);
		registerPropertyEditor(intPE);
			
		// Seitenrand links
		msg = mRes.getString("dialog.PrintPreferencesTab.borderLeft", "Seitenrand links (Punkte)");
		p1.add(new JLabel(msg));
		intPE = new IntPropertyEditor(Global.getInstance().propPrintBorderLeft);
		p1.add(intPE);
		registerPropertyEditor(intPE);
			
		// Seitenrand rechts
		msg = mRes.getString("dialog.PrintPreferencesTab.borderRight", "Seitenrand rechts (Punkte)");
		p1.add(new JLabel(msg));
		intPE = new IntPropertyEditor(Global.getInstance().propPrintBorderRight);
		p1.add(intPE);
		registerPropertyEditor(intPE);
			
		// Text
		msg = mRes.getString("dialog.PrintPreferencesTab.text", "Schrift");
		// One-column outer panel for the text group, so the font name row and the size rows go
		// into separate two-column grids.
		JPanel p2 = new JPanel(new TabLayout(1));
		p2.setBorder(BorderFactory.createTitledBorder(msg));
		main.add(p2);

		// Schriftart
		p1 = new JPanel(new TabLayout(2));
		p2.add(p1);
		msg = mRes.getString("dialog.PrintPreferencesTab.fontName", "Schriftart");
		p1.add(new JLabel(msg));
		// Font families are read from the local graphics environment when the tab is built, so the
		// combo box only lists families installed on this machine.
		String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		ComboBoxPropertyEditor cbPE = new ComboBoxPropertyEditor(Global.getInstance().propPrintFontName, fonts);
		p1.add(cbPE);
		registerPropertyEditor(cbPE);

		// Schriftgröße
		p1 = new JPanel(new TabLayout(2));
		p2.add(p1);
		
		// Standard
		msg = mRes.getString("dialog.PrintPreferencesTab.standardFontSize", "Schriftgröße Standard (Punkte)");
		p1.add(new JLabel(msg));
		intPE = new IntPropertyEditor(Global.getInstance().propPrintFontSize);
		p1.add(intPE);
		registerPropertyEditor(intPE);
		
		// Titel
		msg = mRes.getString("dialog.PrintPreferencesTab.titleFontSize", "Schriftgröße Titel (Punkte)");
		p1.add(new JLabel(msg));
		intPE = new IntPropertyEditor(Global.getInstance().propPrintTitleFontSize);
		p1.add(intPE);
		registerPropertyEditor(intPE);
		
		// Überschrift
		msg = mRes.getString("dialog.PrintPreferencesTab.headlineFontSize", "Schriftgröße Überschrift (Punkte)");
		p1.add(new JLabel(msg));
		intPE = new IntPropertyEditor(Global.getInstance().propPrintHeadlineFontSize);
		p1.add(intPE);
		registerPropertyEditor(intPE);
		
		// Abstand zwischen Tabellen
		msg = mRes.getString("dialog.PrintPreferencesTab.gapBetweenTables", "Abstand zwischen Tabellen (Punkte)");
		p1.add(new JLabel(msg));
		// Gap placed between printed tables, also entered in points like the font sizes above.
		intPE = new IntPropertyEditor(Global.getInstance().propPrintComponentGap);
		p1.add(intPE);
		registerPropertyEditor(intPE);
	}
	
	/**
	 * Returns the title of this {@link PrintPreferencesTab}.
	 */
	public String getTitle() {
		// Uses its own key, which differs from the keys of both group titles.
		return mRes.getString("dialog.PrintPreferencesTab.title", "Drucken");
	}
	
}
