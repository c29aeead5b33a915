/*
 * Builds the print settings tab as a single-column panel with two titled groups: one for the four
 * page margins, and one for font and spacing. Each setting pairs a label with a property editor.
 * The label text is looked up in the shared resource manager, with a German default. The editor is
 * bound to a property of the Global singleton. Each editor is added to its panel and then passed
 * to the inherited registerPropertyEditor, so a new setting needs both calls.
 */
package de.elrenor.missionplanner.pref;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Global;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.prop.AbstractPreferencesTab;
import de.elrenor.tools.ui.prop.ComboBoxPropertyEditor;
import de.elrenor.tools.ui.prop.IntPropertyEditor;
import de.elrenor.tools.util.ResourceManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tab der Einstellungen für den Druck.
 *
 */
public class PrintPreferencesTab extends AbstractPreferencesTab {

    /**
     * Shared resource manager; each lookup passes a key together with the German text that the
     * call site spells out, and the tab title comes from the same instance.
     */
    private static final ResourceManager mRes = Constants.RESOURCE;

    public PrintPreferencesTab() {
        super();

        // Eine große Box
        JPanel main = new JPanel(new TabLayout(/* anzahlSpalten = */ 1));
        add(main);

        // Alle Optionen zum Seitenrand
        {
            String msg = mRes.getString("dialog.PrintPreferencesTab.pageBorder",
                "Seitenrand");

            // Two columns, so each label sits left of its editor, one row per pair, in the order
            // of the add calls: top, bottom, left, right.
            JPanel p1 = new JPanel(new TabLayout(/* anzahlSpalten = */ 2));
            p1.setBorder(javax.swing.BorderFactory.createTitledBorder(msg));
            main.add(p1);

            msg = mRes.getString("dialog.PrintPreferencesTab.borderTop",
                "Seitenrand oben (Punkte)");
            p1.add(new JLabel(msg));
            // The four margin editors take the same arguments apart from the bound property: 3,
            // then 0 and Integer.MAX_VALUE.
            IntPropertyEditor intPE = new IntPropertyEditor(Global.getInstance().propPrintBorderTop, 3, 0,
                Integer.MAX_VALUE);
            p1.add(intPE);
            registerPropertyEditor(intPE);

            msg = mRes.getString("dialog.PrintPreferencesTab.borderBottom",
                "Seitenrand unten (Punkte)");
            p1.add(new JLabel(msg));
            intPE = new IntPropertyEditor(Global.getInstance().propPrintBorderBottom, 3, 0,
                Integer.MAX_VALUE);
            p1.add(intPE);
            registerPropertyEditor(intPE);

            msg = mRes.getString("dialog.PrintPreferencesTab.borderLeft",
                "Seitenrand links (Punkte)");
            p1.add(new JLabel(msg));
            intPE = new IntPropertyEditor(Global.getInstance().propPrintBorderLeft, 3, 0,
                Integer.MAX_VALUE);
            p1.add(intPE);
            registerPropertyEditor(intPE);

            msg = mRes.getString("dialog.PrintPreferencesTab.borderRight",
                "Seitenrand rechts (Punkte)");
            p1.add(new JLabel(msg));
            intPE = new IntPropertyEditor(Global.getInstance().propPrintBorderRight, 3, 0,
                Integer.MAX_VALUE);
            p1.add(intPE);
            registerPropertyEditor(intPE);
        }

        // Alle Optionen zur Schrift
        {
            String msg = mRes.getString("dialog.PrintPreferencesTab.text",
                "Schrift");

            // The font group stacks two two-column grids in a single column: the first holds only
            // the font name combo box, the second the three sizes and the table gap.
            JPanel p2 = new JPanel(new TabLayout(/* anzahlSpalten = */ 1));
            p2.setBorder(javax.swing.BorderFactory.createTitledBorder(msg));
            main.add(p2);

            JPanel p1 = new JPanel(new TabLayout(/* anzahlSpalten = */ 2));
            p2.add(p1);

            msg = mRes.getString("dialog.PrintPreferencesTab.fontName", "Schriftart");
            p1.add(new JLabel(msg));
            // The choices are the font family names available on the machine running the tab, so
            // the list can differ from one system to another.
            String[] fonts = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames();
            ComboBoxPropertyEditor cbPE = new ComboBoxPropertyEditor(Global.getInstance().propPrintFontName,
                fonts);
            p1.add(cbPE);
            registerPropertyEditor(cbPE);

            // Only the variable p1 is reused here; the first grid is already inside p2 and stays
            // there.
            p1 = new JPanel(new TabLayout(/* anzahlSpalten = */ 2));
            p2.add(p1);

            msg = mRes.getString("dialog.PrintPreferencesTab.standardFontSize",
                "Schriftgröße Standard (Punkte)");
            p1.add(new JLabel(msg));
            // The three font size editors pass 1 as the third argument, where the margin and gap
            // editors pass 0.
            IntPropertyEditor intPE = new IntPropertyEditor(Global.getInstance().propPrintFontSize, 3, 1,
                Integer.MAX_VALUE);
            p1.add(intPE);
            registerPropertyEditor(intPE);

            msg = mRes.getString("dialog.PrintPreferencesTab.titleFontSize",
                "Schriftgröße Titel (Punkte)");
            p1.add(new JLabel(msg));
            intPE = new IntPropertyEditor(Global.getInstance().propPrintTitleFontSize, 3, 1,
                Integer.MAX_VALUE);
            p1.add(intPE);
            registerPropertyEditor(intPE);

            msg = mRes.getString("dialog.PrintPreferencesTab.headlineFontSize",
                "Schriftgröße Überschrift (Punkte)");
            p1.add(new JLabel(msg));
            intPE = new IntPropertyEditor(Global.getInstance().propPrintHeadlineFontSize, 3, 1,
                Integer.MAX_VALUE);
            p1.add(intPE);
            registerPropertyEditor(intPE);

            msg = mRes.getString("dialog.PrintPreferencesTab.gapBetweenTables",
                "Abstand zwischen Tabellen (Punkte)");
            p1.add(new JLabel(msg));
            // The gap between tables passes 0 again as the third argument, like the margins.
            intPE = new IntPropertyEditor(Global.getInstance().propPrintComponentGap, 3, 0,
                Integer.MAX_VALUE);
            p1.add(intPE);
            registerPropertyEditor(intPE);
        }
    }

    /**
     * Title of the tab, resolved on every call from the resource manager, with the German default.
     */
    public String getTitle() {
        return mRes.getString("dialog.PrintPreferencesTab.title", "Drucken");
    }

}
