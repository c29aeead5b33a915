package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Location;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.liste.Protokollzeile;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.missionplanner.liste.VectorToTableRowModelAdapter;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.util.Converter;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public abstract class AbstractEditorDialog extends AbstractDialog implements ActionListener {

   private static final ResourceManager mRes = Constants.RESOURCE;

   public static final String WITHOUT_UNIT_STRING    = mRes.getString("dialog.AbstractTableRowDialog.withoutUnit",     "- ohne Einheit -"  );
   public static final String WITHOUT_LOCATION_STRING= mRes.getString("dialog.AbstractTableRowDialog.withoutLocation", "- ohne Standort -");
   public static final String WITHOUT_STATE_STRING   = mRes.getString("dialog.AbstractTableRowDialog.withoutState",    "- ohne Status -"  );

   public static final int EDITOR_COLUMNS = 20;

   protected JPanel mEditorPanel;
   protected JPanel mCheckBoxPanel;
   protected JPanel mButtonPanel;

   private JButton mOkButton;
   private JButton mCancelButton;

   private boolean mUserConfirmed = false;

   /**
    * Initializes the Class, especially the GUI.
    * 
    * @param parent the parent of the dialog
    */
   public AbstractEditorDialog(Component parent) {
      super(parent);

      JPanel main = new JPanel(new TabLayout(1));
      main.setBorder(Constants.DIALOG_BORDER);
      setContentPane(main);

      mEditorPanel = new JPanel(new TabLayout(2));
      main.add(mEditorPanel);

      mCheckBoxPanel = new JPanel(new TabLayout(1));
      main.add(mCheckBoxPanel);

      mButtonPanel = new JPanel();
      main.add(mButtonPanel);

      String msg;
      msg = mRes.getString("shared.ok", "OK");
      mOkButton = new JButton(msg);
      mOkButton.addActionListener(this);
      addButton(mOkButton);
      setDefaultButton(mOkButton);

      msg = mRes.getString("shared.cancel", "Abbrechen");
      mCancelButton = new JButton(msg);
      mCancelButton.addActionListener(this);
      addButton(mCancelButton);
      
      updateTitle(null);
   }

   /**
    * adds an editorPanel.
    * Usage: addEditor(String labelText, Component editor);
    * @param labelText
    * @param editor
    */
   public void addEditor(String labelText, Component editor) {
      mEditorPanel.add(new JLabel(labelText));
      mEditorPanel.add(editor);
   }

   /**
    * adds a checkBox
    * @param checkBox
    */
   public void addCheckBox(JCheckBox checkBox) {
      mCheckBoxPanel.add(checkBox);
   }

   /**
    * adds an button
    * @param button
    */
   public void addButton(JButton button) {
      mButtonPanel.add(button);
   }

   /**
    * creates a text field whose text is shown in the dialog title
    * @param initialText
    * @return
    */
   public JTextField createUpdateTitleTextField(String initialText) {
      // Set once here because the caret listener only fires after the first change.
      updateTitle(initialText);
      JTextField tf = new JTextField(initialText, EDITOR_COLUMNS);
      // The caret listener fires on every edit and caret move, so the title follows the text as it
      // is typed.
      tf.addCaretListener(new CaretListener() {
         public void caretUpdate(CaretEvent evt) {
            String text = ((JTextField)evt.getSource()).getText();
            updateTitle(text);
         }
      });
      return tf;
   }

   /**
    * creates a panel containing the time text field and a button that sets the current time
    * @param timeTextField
    * @return
    */
   public static JPanel createTimePanel(final JTextField timeTextField) {
      JPanel p1 = new JPanel(new BorderLayout());
      p1.add(timeTextField, BorderLayout.CENTER);
      String msg = mRes.getString("dialog.AbstractTableRowDialog.now", "Jetzt");
      JButton nowButton = new JButton(msg);
      //  same height as the text field
      Dimension size = nowButton.getPreferredSize();
      // Only the height is copied so the button lines up with the text field while keeping its own
      // width.
      size.height = timeTextField.getPreferredSize().height;
      nowButton.setPreferredSize(size);
      nowButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            timeTextField.setText(UtilToolkit.getCurrentTime());
         }
      });
      p1.add(nowButton, BorderLayout.EAST);
      return p1;
   }

   //-------------------------------------------------------------------------------
   // Einheit
   //-------------------------------------------------------------------------------

   /**
    * creates an {@link JComboBox} containing all already defined units<br>
    * Usage: JComboBox orgaCB = createUnitComboBox(mission, selectedUnit, all)
    * @param mission
    * @param selectedUnit
    * @return
    * @see Einsatz#getEinheittabelle()
    */
   public static JComboBox createUnitComboBox(Einsatz mission, Einheit selectedUnit, boolean allowNull) {
      JComboBox cb = new JComboBox();
      // The placeholder comes first, so getUnitFromUnitComboBox returns null for it because it is
      // a String, not an Einheit.
      if (allowNull) {
         cb.addItem(WITHOUT_UNIT_STRING);
      }
      VectorToTableRowModelAdapter vec = mission.getEinheittabelle().getList();
      for(int i=0; i<vec.size(); i++) {
         cb.addItem(vec.elementAt(i));
      }
      // With no selected unit the combo box keeps its default selection, the first item.
      if (selectedUnit != null) {
         cb.setSelectedItem(selectedUnit);
      }
      return cb;
   }

   /**
    * Usage: Einheit selectedUnit = getUnitFromUnitComboBox(orgaCB)<br>
    * @param unitComboBox
    * @return
    */
   public static Einheit getUnitFromUnitComboBox(JComboBox unitComboBox) {
      Object selectedItem = unitComboBox.getSelectedItem();
      if (selectedItem instanceof Einheit) {
         return (Einheit)selectedItem;
      } else {
         return null;
      }
   }

   //-------------------------------------------------------------------------------
   // Location
   //-------------------------------------------------------------------------------

   private static Vector createLocationVector(Einsatz mission) {
      // A SortedVector keeps the combined list ordered; protocol locations are added after the
      // mission locations, so the duplicate check sees every mission location first.
      SortedVector itemVec = new SortedVector();
      //  add locations
      Iterator locationIter = mission.getLocationList().iterator();
      while(locationIter.hasNext()) {
         itemVec.add(locationIter.next());
      }
      //  add temporary used locations from the protocoll
      VectorToTableRowModelAdapter list = mission.getProtokolltabelle().getList();
      for (int i = 0; i < list.size(); i++) {
         Protokollzeile row = (Protokollzeile) list.elementAt(i);
         Location location = row.getLocation();
         if (location != null) {
            boolean alreadyInItemVec = false;
            for (int j = 0; j < itemVec.size(); j++) {
               // Protocol locations are compared case-insensitively against what is already
               // collected, so a protocol entry differing only in case from a listed location is
               // not added twice.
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
    * creates an Location panel that contains a location editor {@link JComboBox}
    * and a visibility toggle button <br>
    * Usage: JPanel p = createLocationComboBox(mission, selectedLocation, all)
    * @param mission
    * @param selectedLocation may be null
    * @return
    * @see #getLocationOfLocationComboBox(JPanel, Einsatz)
    * @see Einsatz#getLocationList()
    * @see Einsatz#getProtokolltabelle()
    * @see LocationComboBoxPanel#LocationComboBoxPanel(Einsatz, Location, boolean)
    */
   public static JPanel createLocationComboBox(Einsatz mission, Location selectedLocation, boolean allowNull) {
      return new LocationComboBoxPanel(mission, selectedLocation, allowNull);
   }

   /**
    * Usage: Location selectedLocation = getLocationOfLocationComboBox(locationCombiPanel, mission)<br>
    *   Note: if the return value is null, no location or an undefined location is selected.
    * @param locationComboBoxPanel the location combi panel that was created with the method
    * {@link #createLocationComboBox(Einsatz, Location, boolean)}
    * @param mission
    * @return
    * @see #createLocationComboBox(Einsatz, Location, boolean)
    */
   public static Location getLocationOfLocationComboBox(JPanel locationComboBoxPanel, Einsatz mission) {
      return ((LocationComboBoxPanel)locationComboBoxPanel).getSelectedLocation();
   }

   /**
    * Set the text of a location combo box to the Locationname
    * @param locationComboBoxPanel
    * @param location
    */
   public static void setLocationOfLocationComboBox(JPanel locationComboBoxPanel, Location location) {
      ((LocationComboBoxPanel)locationComboBoxPanel).setSelectedLocation(location);
   }

   /**
    * a panel containing all method to deal with location editors
    */
   public static class LocationComboBoxPanel extends JPanel {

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
         //  create Toggle Visibility Button
         Icon icon = ImageToolkit.createImageIconOfJar("/de/elrenor/missionplanner/img/Location16.gif");
         String msg = mRes.getString("dialog.AbstractTableRowDialog.toggleVisible.tooltip", "Ort auf Karte zeigen?");
         mToggleVisibleBt = new JToggleButton(icon);
         mToggleVisibleBt.setToolTipText(msg);
         mToggleVisibleBt.setMargin(new Insets(0,0,0,0));  //  less space
         mToggleVisibleBt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               toggleVisibility();
            }
         });
         add(mToggleVisibleBt, BorderLayout.WEST);
         //  create text editor
         Vector itemVec = createLocationVector(mission);
         // The placeholder is put at index 0 in front of the sorted items, so selecting index 0
         // means "no location" only when allowNull is true.
         if (allowNull) {
            //  add "without Location"
            Vector vec = new Vector(itemVec.size() + 1);
            vec.add(WITHOUT_LOCATION_STRING);
            vec.addAll(itemVec);
            itemVec = vec;
         }

         mLocationCB = new JComboBox(itemVec);
         mLocationCB.setEditable(true);
         // List entries that are Locations show their small icon and are italic when visible; the
         // placeholder string gets the default font and no icon.
         mLocationCB.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
               JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
               if (value instanceof Location) {
                  Location location = (Location)value;
                  Icon icon = location.getSmallIcon();
                  label.setIcon(icon);
                  if (location.isVisible()) {
                     label.setFont(mVisibleListFont);
                  } else {
                     label.setFont(mDefaultListFont);
                  }
               } else {
                  label.setFont(mDefaultListFont);
                  label.setIcon(null);
               }
               return label;
            }
         });
         //  set selection
         if (selectedLocation == null) {
            // With allowNull false, index 0 is the first real location, so a null selection then
            // shows that location instead of an empty box; an empty item list is left without a
            // selection.
            if (mLocationCB.getItemCount() > 0) {
               mLocationCB.setSelectedIndex(0);
            }
         } else {
            mLocationCB.setSelectedItem(selectedLocation);
         }
         //  toggle toggle button on text field change
         JTextField editor = (JTextField)mLocationCB.getEditor().getEditorComponent();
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

         // The fonts are read after the combo box is built so they match its look; the renderer
         // and updateToggleVisibleBt use them, so neither may run before these fields are set
         // except through listeners fired during setup, which then see null fonts.
         mDefaultEditorFont = editor.getFont();
         mVisibleEditorFont = new Font(mDefaultEditorFont.getName(), mDefaultEditorFont.getStyle()|Font.ITALIC, mDefaultEditorFont.getSize());
         mDefaultListFont = mLocationCB.getFont();
         mVisibleListFont  = new Font(mDefaultListFont.getName(), mDefaultListFont.getStyle()|Font.ITALIC, mDefaultListFont.getSize());
         //  set current selection correctly
         updateToggleVisibleBt();
      }

      /**
       * Keeps button state and editor font in step with the current location: disabled and
       * unselected when none, selected and italic when the location is visible.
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
       * Flips the visibility flag on the selected Location object itself, so the change applies to
       * the shared mission data even if the dialog is cancelled.
       */
      private void toggleVisibility() {
         Location location = getSelectedLocation();
         //  the button is only enabled if a location is present
         if (location != null) {
            boolean visible = !location.isVisible();
            location.setVisible(visible);
         }
      }

      public Location getSelectedLocation() {
         Object selectedItem = mLocationCB.getEditor().getItem();
         // The editor is editable, so its item may be typed text rather than a list entry; the
         // placeholder string maps back to no location.
         if (WITHOUT_LOCATION_STRING.equals(selectedItem)) {
            return null;
         }
         if (selectedItem instanceof Location) {
            return (Location)selectedItem;
         } else {
            // the location may be already in the Locationlist
            return mMission.getLocationList().getLocation(selectedItem.toString());
         }
      }

      public void setSelectedLocation(Location location) {
         if (location == null) {
            mLocationCB.setSelectedIndex(0);
         } else {
           mLocationCB.setSelectedItem(location);
         }
      }

   }

   //-------------------------------------------------------------------------------
   // State
   //-------------------------------------------------------------------------------

   /**
    * creates an {@link JComboBox} containing all defined states<br>
    * Usage: JComboBox stateCB = createStateComboBox(mission, selectedState, all)
    * @param mission
    * @param selectedState
    * @return
    * @see Einsatz#getConfig()
    */
   public static JComboBox createStateComboBox(Einsatz mission, State selectedState, boolean allowNull) {
      JComboBox cb = new JComboBox();
      if (allowNull) {
         cb.addItem(WITHOUT_STATE_STRING);
      }
      State[] stateArr = mission.getConfig().getStateArr();
      for(int i=0; i<stateArr.length; i++) {
         cb.addItem(stateArr[i]);
      }
      // With allowNull false, a null state selects the first configured state; an empty state
      // array with allowNull false makes setSelectedIndex(0) throw.
      if (selectedState == null) {
         //  select first entry
         cb.setSelectedIndex(0);
      } else {
         cb.setSelectedItem(selectedState);
      }
      return cb;
   }

   /**
    * Usage: State selectedState = getStateFromStateComboBox(stateCB)<br>
    * @param stateComboBox
    * @return
    */
   public static State getStateFromStateComboBox(JComboBox stateComboBox) {
      Object selectedItem = stateComboBox.getSelectedItem();
      if (selectedItem instanceof State) {
         return (State)selectedItem;
      } else {
         return null;
      }
   }

   //-------------------------------------------------------------------------------
   //
   //-------------------------------------------------------------------------------

   /**
    * handles the birthday<br>
    * Usage: prepareBirthdayTextField(birthdayTF, ageTF);
    * @param birthdayTF Birthday TextField: reformats the birthday to the default local format of the {@link DateFormat#MEDIUM} <br>
    *                   and sets the tooltip to the {@link DateFormat#FULL} format
    * @param ageTF age TextField: sets the age of the birthday TextField<br>
    *   Note: "?" for invalid birthday, if the age is empty.
    * @see FocusAdapter
    * @see DateFormat#getDateInstance()
    * @see Converter#guessCenturyForBirthday(java.util.Date)
    * @see Converter#birthdayToAge(java.util.Date)
    */
   public static void prepareBirthdayTextField(final JTextField birthdayTF, final JTextField ageTF) {

      birthdayTF.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent evt) {
            String birthdayAsString = birthdayTF.getText();
            try {
               //  calculate the age
               DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
               Date birthday = format.parse(birthdayAsString);
               // guess the correct century of the birthday
               birthday = Converter.guessCenturyForBirthday(birthday);
               int age = Converter.birthdayToAge(birthday);
               ageTF.setText(Integer.toString(age));
               //  modifiy the birthday text
               //  re-format the text
               birthdayTF.setText(format.format(birthday));
               //  correct date to the locale format
               format = DateFormat.getDateInstance(DateFormat.FULL);
               birthdayTF.setToolTipText(format.format(birthday));
            } catch (ParseException exc) {
               //  age is unknown
               if (ageTF.getText().length() == 0) {
                  ageTF.setText("?");
               }
            }
         }
      });

   }

   //-------------------------------------------------------------------------------
   //
   //-------------------------------------------------------------------------------

   /**
    * changes the title dialog
    * @param editingItemName
    */
   public void updateTitle(String editingItemName) {
      String title;
      // A null or empty name falls back to the plain title without an item name.
      if ((editingItemName == null) || (editingItemName.length() == 0)) {
         // set Title without items
         title = mRes.getString("dialog.AbstractTableRowDialog.preferences", "Eigenschaften");
      } else {
         //  set name in Title
         Object[] args = {editingItemName};
         title = mRes.getString("dialog.AbstractTableRowDialog.preferencesOf", "Eigenschaften von {0}", args);
      }
      setTitle(title);
   }

   //-------------------------------------------------------------------------------
   //  user data access
   //-------------------------------------------------------------------------------

   public boolean getUserConfirmed() {
      return mUserConfirmed;
   }

   protected void handleOkPressed() {
      // The dialog stays open when saveValues rejects the input, so the user can correct it; only
      // a successful save counts as confirmed.
      if (saveValues()) {
         mUserConfirmed = true;
         dispose();
      }
   }

   public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == mOkButton) {
         handleOkPressed();
      } else if (evt.getSource() == mCancelButton) {
         // Cancel leaves mUserConfirmed false, which callers read through getUserConfirmed.
         dispose();
      }
   }

   //-------------------------------------------------------------------------------
   //  abstract methods
   //-------------------------------------------------------------------------------

   /**
    * Saves the values provided in the dialog.
    * @return true, if all values are okay, false otherwise
    */
   public abstract boolean saveValues();

}
