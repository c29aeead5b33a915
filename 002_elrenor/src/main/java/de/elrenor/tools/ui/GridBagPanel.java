package de.elrenor.tools.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Ein Panel, das seine Komponenten zeilenweise in ein <code>GridBagLayout</code> setzt:
 * {@link #add(Component)} fuellt die naechste Zelle, {@link #newRow()} beginnt eine neue Zeile.
 */
public class GridBagPanel extends JPanel {
    private final GridBagConstraints mConstraints = new GridBagConstraints();

    public GridBagPanel() {
        super(new GridBagLayout());
        mConstraints.gridx = 0;
        mConstraints.gridy = 0;
        mConstraints.anchor = GridBagConstraints.WEST;
        mConstraints.fill = GridBagConstraints.HORIZONTAL;
        mConstraints.insets = new Insets(2, 2, 2, 2);
    }

    /** Beginnt eine neue Zeile. */
    public void newRow() {
        mConstraints.gridx = 0;
        mConstraints.gridy++;
    }

    public Component add(Component comp) {
        return add(comp, 1);
    }

    /**
     * Fuegt die Komponente in die naechste Zelle ein.
     * @param gridWidth Anzahl der Spalten, welche die Komponente ueberspannt
     */
    public Component add(Component comp, int gridWidth) {
        mConstraints.gridwidth = gridWidth;
        // Each component gets its own copy, so later changes to gridx, gridy and gridwidth do not
        // move components already added.
        super.add(comp, mConstraints.clone());
        // The next cell starts after the spanned columns: add(c, 2) in column 0 puts the following
        // component into column 2.
        mConstraints.gridx += gridWidth;
        return comp;
    }
}
