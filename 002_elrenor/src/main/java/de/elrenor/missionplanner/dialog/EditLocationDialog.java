/*
 * Opens on a Location and fills a name field, a docking-style combo box and a visibility check box
 * from it; saveValues writes all three back and asks the location to rearrange its units. The
 * combo box entries map one-to-one to DOCKING_STYLE_ARR, so the constructor searches for the index
 * of the current style, and saveValues turns the selected index back into a style.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.liste.Location;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Editor for one location of the map: name, the side on which docked units are arranged, and
 * whether it is shown.
 */
public class EditLocationDialog extends AbstractTableRowDialog {

    private static final ResourceManager mRes = Constants.RESOURCE;

    /** Docking styles in the order of the combo box entries. */
    private static final int[] DOCKING_STYLE_ARR = { Location.LEFT, Location.RIGHT, Location.ABOVE, Location.BELOW };

    Location mLocation;
    JTextField mNameTF;
    JComboBox mDockingStyleCB;
    JCheckBox mVisibleChB;

    public EditLocationDialog(Component parent, Einsatz mission, Location location) {
        super(parent);
        mLocation = location;

        mNameTF = createUpdateTitleTextField(mLocation.getName());
        String msg = mRes.getString("shared.name", "Name");
        addEditor(msg, mNameTF);

        mDockingStyleCB = new JComboBox(new String[] {
                mRes.getString("dialog.EditLocationDialog.left", "Links"),
                mRes.getString("dialog.EditLocationDialog.right", "Rechts"),
                mRes.getString("dialog.EditLocationDialog.above", "Oben"),
                mRes.getString("dialog.EditLocationDialog.below", "Unten") });
        // If the location's style is none of the four, no index is set and the combo box keeps its
        // first entry, "Links", which saveValues then stores as Location.LEFT.
        for (int i = 0; i < DOCKING_STYLE_ARR.length; i++) {
            if (DOCKING_STYLE_ARR[i] == mLocation.getDockingStyle()) {
                mDockingStyleCB.setSelectedIndex(i);
            }
        }
        msg = mRes.getString("dialog.EditLocationDialog.dockingStyle", "Einheiten anordnen");
        addEditor(msg, mDockingStyleCB);

        msg = mRes.getString("dialog.EditLocationDialog.visible", "Auf der Karte zeigen");
        mVisibleChB = new JCheckBox(msg, mLocation.isVisible());
        // mCheckBoxPanel belongs to the base dialog; the check box is placed there instead of
        // being added through addEditor.
        mCheckBoxPanel.add(mVisibleChB);

        pack();
    }

    /**
     * The selected index always lies in 0..3 because the combo box is not editable and has exactly
     * four entries.
     */
    public boolean saveValues() {
        mLocation.setName(mNameTF.getText());
        mLocation.setDockingStyle(DOCKING_STYLE_ARR[mDockingStyleCB.getSelectedIndex()]);
        mLocation.setVisible(mVisibleChB.isSelected());
        // Called only after name, style and visibility are stored, so it sees the new values;
        // saving always reports success.
        mLocation.updateUnitLocations();
        return true;
    }

}
