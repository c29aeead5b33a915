/*
 * Provides a base dialog for editing one table row. The constructor stacks three panels: an editor
 * panel of label/editor pairs, a check-box panel, and a button panel holding OK and Cancel.
 * Subclasses fill the first two through addEditor and addCheckBox. OK calls the subclass's
 * saveValues and closes the dialog with the confirmed flag set only when that returns true; Cancel
 * closes without setting it, so callers read getUserConfirmed afterwards. Static helpers build
 * unit, location and state combo boxes, each optionally headed by a placeholder string that the
 * matching getter turns back into null.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Location;
import de.elrenor.missionplanner.liste.Protokollzeile;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.missionplanner.liste.VectorToTableRowModelAdapter;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SortedVector;
import de.elrenor.tools.util.UtilToolkit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Subclasses must implement saveValues and add their editors after this constructor has run, since
 * the panels they fill are created there.
 */
public abstract class AbstractTableRowDialog extends AbstractDialog implements ActionListener {
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anfang Klassenvariable
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final ResourceManager mRes = Constants.RESOURCE;
    
    /**
     * First unit entry when allowNull is set; getUnitFromUnitComboBox returns null for it because
     * it is a String, not an Einheit.
     */
    public static final String WITHOUT_UNIT_STRING = mRes.getString("dialog.AbstractTableRowDialog.withoutUnit", "- ohne Einheit -");

    /**
     * First location entry when allowNull is set; getSelectedLocation compares the editor content
     * with this exact string to return null.
     */
    public static final String WITHOUT_LOCATION_STRING = mRes.getString("dialog.AbstractTableRowDialog.withoutLocation", "- ohne Standort -");

    /**
     * First state entry when allowNull is set; getStateFromStateComboBox maps it to null because
     * it is not a State.
     */
    public static final String WITHOUT_STATE_STRING = mRes.getString("dialog.AbstractTableRowDialog.withoutState", "- ohne Status -");

    /**
     * Column count of the title text field built by createUpdateTitleTextField.
     */
    public static final int EDITOR_COLUMNS = 20;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anfang Instanzvariable
    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected JPanel mEditorPanel;
    /**
     * Protected so subclasses can reach the panels directly; addCheckBox and addButton are the
     * usual way in.
     */
    protected JPanel mCheckBoxPanel;
    protected JPanel mButtonPanel;
    
    private JButton mOkButton;
    private JButton mCancelButton;
    
    /**
     * Becomes true only in handleOkPressed after saveValues succeeded; it stays false after Cancel
     * or any other close.
     */
    private boolean mUserConfirmed = false;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anfang Konstruktoren
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public AbstractTableRowDialog(Component parent) {
        super(parent);
        getDialog().setResizable(false);

        // Stacks its children in add order: editors, then check boxes, then buttons.
        JPanel main = new JPanel(new TabLayout(1));
        main.setBorder(Constants.DIALOG_BORDER);
        setContentPane(main);
        
        mEditorPanel = new JPanel(new TabLayout(2));
        main.add(mEditorPanel);
        
        mCheckBoxPanel = new JPanel(new TabLayout(1));
        main.add(mCheckBoxPanel);

        mButtonPanel = new JPanel();
        main.add(mButtonPanel);
        
        String msg = mRes.getString("shared.ok", "OK");
        mOkButton = new JButton(msg);
        mOkButton.addActionListener(this);
        // OK is added first, so it stays left of Cancel and of any button a subclass adds later.
        addButton(mOkButton);
        
        setDefaultButton(mOkButton);
        
        msg = mRes.getString("shared.cancel", "Abbrechen");
        mCancelButton = new JButton(msg);
        mCancelButton.addActionListener(this);
        addButton(mCancelButton);
        
        // With null the title is the plain preferences text until a subclass supplies an item
        // name.
        updateTitle(null); // => Eigenschaften
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anfang Methoden
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void addEditor(String labelText, Component editor) {
        // The label is added before the editor, so they fill consecutive cells of the panel built
        // with TabLayout(2).
        mEditorPanel.add(new JLabel(labelText));
        mEditorPanel.add(editor);
    }
    
    public void addCheckBox(JCheckBox checkBox) {
        mCheckBoxPanel.add(checkBox);
    }
    
    public void addButton(JButton button) {
        mButtonPanel.add(button);
    }    

    /**
     * Sets the title from the initial text and keeps it in step afterwards: every caret event,
     * including those from typing, re-reads the field and calls updateTitle. Clearing the field
     * therefore falls back to the plain title.
     */
    public JTextField createUpdateTitleTextField(String initialText) {
        updateTitle(initialText);
        
        JTextField tf = new JTextField(initialText, EDITOR_COLUMNS);
        tf.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                String text = ((JTextField)evt.getSource()).getText();
                updateTitle(text);
            }
        });
        return tf;
    }
    
    /**
     * Puts the given field in the centre of a new panel with a button to its right that writes
     * UtilToolkit.getCurrentTime() into it. A Swing component has only one parent, so the field
     * must not be added to another container as well.
     */
    public static JPanel createTimePanel(final JTextField timeTextField) {
        // Zeitfeld mit Knopf zur schnellen Eingabe der aktuellen Zeit

        final JTextField fTimeTextField = timeTextField;
        
        JPanel p1 = new JPanel(new BorderLayout());
        p1.add(timeTextField, BorderLayout.CENTER);
        
        String msg = mRes.getString("dialog.AbstractTableRowDialog.now", "Jetzt");
        JButton nowButton = new JButton(msg);
        
        // The button keeps its preferred width but takes the field's preferred height, so both
        // line up in one row.
        Dimension size = nowButton.getPreferredSize();
        size.height = timeTextField.getPreferredSize().height;
        nowButton.setPreferredSize(size);

        nowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fTimeTextField.setText(UtilToolkit.getCurrentTime());
            }
        });
        p1.add(nowButton, BorderLayout.EAST);
        
        return p1;
    }

    /**
     * Erzeugt aus alle Einheiten der Einheitentabelle der <CODE>Mission</CODE> eine Combobox
     * @param selectedUnit ist sie ausgeaehlte Einheit, kann auch null sein, dann ist
     *         der erste Eintrag ausgewaehlt
     */
    public static JComboBox createUnitComboBox(Einsatz mission, Einheit selectedUnit, boolean allowNull) {
        JComboBox cb = new JComboBox();

        if (allowNull) {
            cb.addItem(WITHOUT_UNIT_STRING);
        }
        
        // The items are the unit objects themselves, so selecting an Einheit and reading it back
        // with getUnitFromUnitComboBox need no conversion.
        VectorToTableRowModelAdapter vec = mission.getEinheittabelle().getList();
        for (int i = 0; i < vec.size(); i++) {
            cb.addItem(vec.elementAt(i));
        }
        
        if (selectedUnit == null) {
            // With allowNull, index 0 is the placeholder, so a null unit means no unit; without it
            // the first unit is preselected. The count check avoids an exception for an empty list
            // without placeholder.
            if (cb.getItemCount() > 0) cb.setSelectedIndex(0);
        } else {
            // The box is not editable, so a unit that is not in the list leaves the current
            // selection unchanged.
            cb.setSelectedItem(selectedUnit);
        }

        return cb;
    }

    /**
     * Holt die Einheit aus der mit createUnitComboBox erzeugten ComboBox
     * @return die ausgewaehlte Einheit oder NULL, falls keine ausgewaehlt
     */
    public static Einheit getUnitFromUnitComboBox(JComboBox unitComboBox) {
        Object selectedItem = unitComboBox.getSelectedItem();
        // Both the placeholder string and a null selection from an empty box fail this check and
        // give null.
        if (selectedItem instanceof Einheit) {
            return (Einheit)selectedItem;
        }
        return null;
    }

    /**
     * Copies the mission's location list into a SortedVector, then adds each non-null location
     * from the protocol rows unless Location.equalsIgnoreCase matches an item already collected.
     * Later rows are checked against the growing vector, so a location found in two rows is added
     * once: the second row matches the entry added for the first.
     */
    private static Vector createLocationVector(Einsatz mission) {
        SortedVector itemVec = new SortedVector();
        Iterator locationIter = mission.getLocationList().iterator();
        while (locationIter.hasNext()) {
            itemVec.add(locationIter.next());
        }
        // noch alle Locations aus der Protokolltabelle hinzunehmen
        VectorToTableRowModelAdapter list = mission.getProtokolltabelle().getList();
        for (int i = 0; i < list.size(); i++) {
            Protokollzeile row = (Protokollzeile)list.elementAt(i);
            Location location = row.getLocation();
            
            if (location != null) {
                boolean alreadyInItemVec = false;
                // Each row is scanned linearly against all collected items.
                for (int j = 0; j < itemVec.size(); j++) {
                    if (location.equalsIgnoreCase((Location)itemVec.elementAt(j))) {
                        alreadyInItemVec = true;
                        break;
                    }
                }
                if (!alreadyInItemVec) {
                    itemVec.add(location);
                }
            }
        }
        return itemVec;
    }
    
    /**
     * Erzeugt aus allen Orten der Ortsliste und der Protokolltabelle der <CODE>Mission</CODE> eine Combobox
     * @param selectedLocation ist der ausgewaehlte Ort, kann auch null sein (ohne Ort)
     */
    public static JPanel createLocationComboBox(Einsatz mission, Location selectedLocation, boolean allowNull) {
        // Returns a plain JPanel; read the choice back only through
        // getLocationFromLocationComboBox, which needs exactly this panel type.
        return new LocationComboBoxPanel(mission, selectedLocation, allowNull);
    }

    /**
     * Holt den Ort aus mit <code>createLocationComboBox</code> erzeugten ComboBox
     * @return ausgewaehlte Ort oder NULL, falls keiner ausgewaehlt
     */
    public static Location getLocationFromLocationComboBox(JPanel locationComboBoxPanel, Einsatz mission) {
        // Throws ClassCastException if the panel did not come from createLocationComboBox.
        return ((LocationComboBoxPanel)locationComboBoxPanel).getSelectedLocation();
    }
    
    /**
     * Erzeugt eine ComboBox mit allen Stati
     */
    public static JComboBox createStateComboBox(State selectedState, boolean allowNull) {
        JComboBox cb = new JComboBox();

        if (allowNull) {
            cb.addItem(WITHOUT_STATE_STRING);
        }
        
        // The states come from the application-wide Global instance, not from the mission.
        State[] stateArr = Global.getInstance().getStateArr();
        for (int i = 0; i < stateArr.length; i++) {
            cb.addItem(stateArr[i]);
        }
        
        if (selectedState == null) {
            // Index 0 is the placeholder when allowNull is set, otherwise the first state.
            cb.setSelectedIndex(0);
        } else {
            cb.setSelectedItem(selectedState);
        }
        
        return cb;
    }

    /**
     * Holt die State aus der mit createStateComboBox erzeugten ComboBox
     * @return den ausgewaehlte State oder NULL, falls keiner ausgewaehlt
     */
    public static State getStateFromStateComboBox(JComboBox stateComboBox) {
        Object selectedItem = stateComboBox.getSelectedItem();
        // The placeholder or a null selection gives null.
        if (selectedItem instanceof State) {
            return (State)selectedItem;
        }
        return null;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anfang statische Hilfsmethoden
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Meldet den FocusListener an, um aus dem Geburtstag das Alter auszurechnen.
     */
    public static void prepareBirthdayTextField(JTextField birthdayTF, JTextField ageTF) {
        final JTextField fBirthdayTF = birthdayTF;
        final JTextField fAgeTF = ageTF;
        
        // Each call registers another listener, so calling it twice for one field computes the age
        // twice on every focus loss.
        birthdayTF.addFocusListener(new BirthdayFocusListener(fBirthdayTF, fAgeTF));
    }

    /**
     * Aktualisiert des Titels Leiste des Dialog
     */
    public void updateTitle(String editingItemName) {
        // A null or empty name gives the plain title; otherwise the name replaces {0}, so "Truck
        // 1" yields "Eigenschaften von Truck 1" with the fallback text.
        String title;
        if (editingItemName != null && editingItemName.length() != 0) {
            Object[] args = new Object[] { editingItemName };
            title = mRes.getString("dialog.AbstractTableRowDialog.preferencesOf", "Eigenschaften von {0}", args);
        } else {
            title = mRes.getString("dialog.AbstractTableRowDialog.preferences", "Eigenschaften");
        }
        setTitle(title);
    }
    
    /**
     * Meaningful after the dialog has closed.
     */
    public boolean getUserConfirmed() {
        return mUserConfirmed;
    }
    
    /**
     * If saveValues returns false, the dialog stays open and the flag unchanged so the user can
     * correct the input.
     */
    protected void handleOkPressed() {
        if (saveValues()) {
            mUserConfirmed = true;
            dispose();
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // implements ActionListener
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void actionPerformed(ActionEvent evt) {
        // Both buttons share this listener, so the event source is compared by reference.
        if (evt.getSource() == mOkButton) {
            handleOkPressed();
        } else if (evt.getSource() == mCancelButton) {
            dispose();
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anfang abstrakte Methoden
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Speichert die Werte der Editoren in das ausgewaehlte Objekt oder,
     * falls das nicht moeglich ist, wird false zurueckgegeben und eine
     * Fehlermeldung ausgegeben.
     */
    abstract public boolean saveValues();
    
    
    /**
     * Groups an editable location combo box with a toggle button on its left that flips the
     * visibility of the chosen location. Visible locations appear in italics in both the editor
     * and the list.
     */
    public static class LocationComboBoxPanel extends JPanel {

        /**
         * Package-visible so LocationCellRenderer can read the list fonts; the "visible" variants
         * add italic to the default style.
         */
        Font mDefaultEditorFont;
        Font mVisibleEditorFont;
        Font mDefaultListFont;
        Font mVisibleListFont;

        Einsatz mMission;
        JComboBox mLocationCB;
        JToggleButton mToggleVisibleBt;
        
        public LocationComboBoxPanel(Einsatz mission, Location selectedLocation, boolean allowNull) {
            super(new BorderLayout());
            
            mMission = mission;
            
            Icon icon = ImageToolkit.createImageIconOfJar("/de/elrenor/missionplanner/img/Location16.gif");
            mToggleVisibleBt = new JToggleButton(icon);
            mToggleVisibleBt.setMargin(new Insets(0,0,0,0));
            mToggleVisibleBt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    toggleVisibility();
                }
            });
            add(mToggleVisibleBt, BorderLayout.WEST);
            
            // Collected from the location list plus the protocol rows at construction time; later
            // changes to the mission do not reach this box.
            Vector itemVec = createLocationVector(mission);
            
            if (allowNull) {
                // The placeholder goes into a new plain Vector ahead of the collected locations,
                // so it stays at index 0.
                Vector vec = new Vector(itemVec.size() + 1);
                vec.add(WITHOUT_LOCATION_STRING);
                vec.addAll(itemVec);
                itemVec = vec;
            }
            
            mLocationCB = new JComboBox(itemVec);
            // Being editable lets the user type a name that is not in the list;
            // getSelectedLocation then resolves that text through the mission's location list.
            mLocationCB.setEditable(true);
            mLocationCB.setRenderer(new LocationCellRenderer(this));
            
            if (selectedLocation == null) {
                if (mLocationCB.getItemCount() > 0) mLocationCB.setSelectedIndex(0);
            } else {
                mLocationCB.setSelectedItem(selectedLocation);
            }

            // The cast holds for the default editor of an editable JComboBox, whose component is a
            // JTextField.
            JTextField editor = (JTextField)mLocationCB.getEditor().getEditorComponent();
            // Typing moves the caret and picking an entry fires an action, so both keep the button
            // and editor font in step with the current choice.
            editor.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent evt) {
                    updateToggleVisibleBt();
                }
            });
            mLocationCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    updateToggleVisibleBt();
                }   
            });
            add(mLocationCB, BorderLayout.CENTER);
            
            // The fonts must exist before updateToggleVisibleBt runs below, because it sets the
            // editor font.
            mDefaultEditorFont = editor.getFont();
            mVisibleEditorFont = new Font(mDefaultEditorFont.getName(), mDefaultEditorFont.getStyle() | Font.ITALIC, mDefaultEditorFont.getSize());

            mDefaultListFont = mLocationCB.getFont();
            mVisibleListFont = new Font(mDefaultListFont.getName(), mDefaultListFont.getStyle() | Font.ITALIC, mDefaultListFont.getSize());
            
            // Sets the initial button and font state for the preselected location.
            updateToggleVisibleBt();
        }
    
        /**
         * With no resolvable location the button is disabled and deselected. Otherwise it is
         * enabled, and both its selected state and the italic editor font follow
         * location.isVisible().
         */
        private void updateToggleVisibleBt() {
            Location location = getSelectedLocation();
            if (location == null) {
                mToggleVisibleBt.setEnabled(false);
                mToggleVisibleBt.setSelected(false);
                mLocationCB.getEditor().getEditorComponent().setFont(mDefaultEditorFont);
            } else {
                mToggleVisibleBt.setEnabled(true);
                
                if (!location.isVisible()) {
                    mToggleVisibleBt.setSelected(false);
                    mLocationCB.getEditor().getEditorComponent().setFont(mDefaultEditorFont);
                } else {
                    mToggleVisibleBt.setSelected(true);
                    mLocationCB.getEditor().getEditorComponent().setFont(mVisibleEditorFont);
                }
            }
        }
        
        /**
         * A click already flips the toggle button's selected state, and this flips the location's
         * visibility to match. The location object itself is changed, so the change is not held
         * back when the dialog is cancelled.
         */
        private void toggleVisibility() {
            Location location = getSelectedLocation();
            if (location != null) {
                boolean visible = !location.isVisible();
                location.setVisible(visible);
            }
        }

        public Location getSelectedLocation() {
            // Reads the editor's current item, which may be typed text rather than a list element.
            Object selectedItem = mLocationCB.getEditor().getItem();
            if (WITHOUT_LOCATION_STRING.equals(selectedItem)) {
                return null;
            }
            
            if (selectedItem instanceof Location) {
                return (Location)selectedItem;
            }
            
            // Anything else, such as typed text, is looked up by its string form in the mission's
            // location list.
            return mMission.getLocationList().getLocation(selectedItem.toString());
        }
    }
}
