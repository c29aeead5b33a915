/*
 * Builds the form for one pending status change of a unit and writes it back on save. The
 * constructor lays out the unit's icon, the state's question, a location chooser preset to the
 * unit's current location, a comment field, and up to two optional checkboxes depending on the
 * state. saveValues writes state, location and comment to the unit, then acts on the ticked
 * checkboxes through the mission's EmergencyTable. setLocation lets the owning dialog refresh the
 * chooser after another entry for the same unit has been saved.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.component.EmergencyTable;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Emergency;
import de.elrenor.missionplanner.liste.Location;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Ein Tab zum Ändern des Status einer Einheit.
 */
public class StateChangeTab {
   
   private final static ResourceManager mRes = Constants.RESOURCE;
   
   
   /**
    * Built once from the state's text; the dialog shows it above the panel.
    */
   private String mTitle;
   
   private JPanel mMainPanel;
   private JPanel mLocationPn;
   private JTextField mCommentTF;
   /**
    * Null when the state does not offer the option; saveValues checks for null before reading it.
    */
   private JCheckBox mNewMissionChB;
   /**
    * Null unless the constructor found an open emergency without a target; checked for null when
    * saving.
    */
   private JCheckBox mSetTransportTargetChB;
   
   private Einsatz mMission;
   private Einheit mUnit;
   private State mState;
   
   
   public StateChangeTab(Einsatz mission, Einheit unit, State state, String comment) {
      mMission = mission;
      mUnit = unit;
      mState = state;
      
      String msg;
      mTitle = mRes.getString("dialog.StateChangeTab.tabTitle",
                                "Neuer Status: {0}", mState.toString());
      
      mMainPanel = new JPanel(new TabLayout(1));
      
      JLabel unitLb = new JLabel(new UnitIcon(unit));
      mMainPanel.add(unitLb);
      
      JLabel questionLb = new JLabel(state.getQuestion());
      mMainPanel.add(questionLb);
      
      mLocationPn = AbstractEditorDialog.createLocationComboBox(mission,
                                                                unit.getLocation(),
                                                                true);
      mMainPanel.add(mLocationPn);
      
      msg = mRes.getString("shared.comment", "Bemerkung");
      mMainPanel.add(new JLabel(msg));
      mCommentTF = new JTextField(15);
      // A null comment leaves the field empty.
      if (comment != null)
         mCommentTF.setText(comment);
      mMainPanel.add(mCommentTF);
      
      // Set when at least one checkbox is added, so the separator appears only below options.
      boolean addSeparator = false;
      if (state.getProvideNewEmergency()) {
         msg = mRes.getString("dialog.StateChangeTab.newMission", "Neuen Einsatz erstellen");
         mNewMissionChB = new JCheckBox(msg);
         mMainPanel.add(mNewMissionChB);
         addSeparator = true;
      }
      
      // The transport-target option appears only when the unit has an open emergency that has no
      // target yet.
      if (state.getIdentifiesTransportTarget()) {
         EmergencyTable table = mMission.getEmergencyTable();
         Emergency emergency = table.getLastOpenEmergencyOf(unit);
         if (emergency != null) {
            if (emergency.getTransportTarget() == null) {
               msg = mRes.getString("dialog.StateChangeTab.setTransportTarget",
                                    "Ort als Einsatz-Transportziel setzen");
               mSetTransportTargetChB = new JCheckBox(msg);
               mMainPanel.add(mSetTransportTargetChB);
               addSeparator = true;
            }
         }
      }
      
      // Falls notwendig, kommt eine Trennlinie
      if (addSeparator)
         mMainPanel.add(new JSeparator());
   }
   
   
   /**
    * Replaces the chooser's selection, e.g. when an earlier entry for this unit moved it.
    */
   public void setLocation(Location location) {
      AbstractEditorDialog.setLocationOfLocationComboBox(mLocationPn, location);
   }



   public Einheit getUnit() {
      return mUnit;
   }
   
   
   public String getTitle() {
      return mTitle;
   }
   
   
   public JPanel getPanel() {
      return mMainPanel;
   }
   
   
   /**
    * State, location and comment are written to the unit before any emergency is touched. The
    * chosen location is read once and reused for the new emergency and the transport target.
    * Always returns true.
    */
   public boolean saveValues() {
      mUnit.setState(mState);
      
      Location loc = AbstractEditorDialog.getLocationOfLocationComboBox(mLocationPn, mMission);
      mUnit.setLocation(loc);
      
      String comment = mCommentTF.getText();
      mUnit.setBemerkung(comment);
      
      if (mNewMissionChB != null) {
         if (mNewMissionChB.isSelected()) {
            EmergencyTable table = mMission.getEmergencyTable();
            // The row is filled before insertion, and its turn-out time is set equal to the row's
            // own time.
            Emergency emergency = (Emergency)table.createNewRow();
            emergency.setUnit(mUnit);
            emergency.setLocation(loc);
            emergency.setMessage(comment);
            emergency.setTurnOutTime(emergency.getTime());
            table.insertNewRow(emergency);
         }
      }
      
      if (mSetTransportTargetChB != null) {
         if (mSetTransportTargetChB.isSelected()) {
            EmergencyTable table = mMission.getEmergencyTable();
            // The lookup is repeated at save time. If the open emergency found when the tab was
            // built has been closed since, no transport target is set.
            Emergency emergency = table.getLastOpenEmergencyOf(mUnit);
            if (emergency != null) {
               emergency.setTransportTarget(loc);
               String emergencyComment = emergency.getComment();
               // An empty or null comment is replaced. Otherwise the new comment is appended: "A"
               // plus "B" gives "A, B".
               if ((emergencyComment == null) || (emergencyComment.length() == 0))
                  emergencyComment = comment;
               else
                  emergencyComment = emergencyComment + ", " + comment;
               emergency.setComment(emergencyComment);
            }
         }
      }
      
      return true;
   }
   
   
   /**
    * Draws the unit as it appears on the map, sized by the unit's own width and height.
    */
   private class UnitIcon implements Icon {
      private Einheit mUnit;
      
      public UnitIcon(Einheit unit) {
         mUnit = unit;
      }
      
      public int getIconHeight() {
         return mUnit.getHeight();
      }
      
      public int getIconWidth() {
         return mUnit.getWidth();
      }
      
      public void paintIcon(Component comp, Graphics g, int x, int y) {
         Graphics2D grp = (Graphics2D)g;
         Color textColor = Global.getInstance().propMapTextColor.getColor();
         // Passes the centre of the icon area: at x=10 with width 20, the unit is painted at x=20.
         // The text colour is read from the global settings on every paint.
         mUnit.paint(grp,
                     x + mUnit.getWidth() / 2,
                     y + mUnit.getHeight() / 2,
                     textColor);
      }
   }
}
