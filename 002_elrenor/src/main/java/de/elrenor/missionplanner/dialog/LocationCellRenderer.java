/*
 * Renders entries of the location combo box. Location items get their small icon and, when
 * visible, the owner panel's italic list font; any other item, such as the placeholder string,
 * gets the default list font and no icon.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.liste.Location;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

class LocationCellRenderer extends DefaultListCellRenderer {
    private final AbstractTableRowDialog.LocationComboBoxPanel owner;
    
    LocationCellRenderer(AbstractTableRowDialog.LocationComboBoxPanel owner) {
        this.owner = owner;
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The default renderer sets text, colours and selection look; only icon and font are
        // adjusted afterwards.
        JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        
        if (value instanceof Location) {
            Location location = (Location)value;
            
            Icon icon = location.getSmallIcon();
            label.setIcon(icon);

            if (location.isVisible()) {
                label.setFont(owner.mVisibleListFont);
            } else {
                label.setFont(owner.mDefaultListFont);
            }
            
        } else {
            label.setFont(owner.mDefaultListFont);
            label.setIcon(null);
        }
        
        return label;
    }
    
}
