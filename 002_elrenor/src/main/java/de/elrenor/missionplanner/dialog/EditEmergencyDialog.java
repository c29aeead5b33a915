/*
 * Edits an emergency record and, on save, can put a newly assigned unit into the configured
 * turn-out state. The constructor creates editors for time, place, message, unit, turn-out time,
 * patient data, transport target and comment, plus two check boxes whose initial values come from
 * static fields. saveValues writes all editors into the emergency, compares the unit before and
 * after, and applies the automatic turn-out steps when the unit changed. It then stores both check
 * box values back into the static fields, which all instances share, so each new dialog starts
 * with the choices made at the last save.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Emergency;
import de.elrenor.missionplanner.liste.Location;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.UtilToolkit;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditEmergencyDialog extends AbstractTableRowDialog {

    private static final ResourceManager mRes = Constants.RESOURCE;
    private static boolean mAutoSetS3 = false; // static keeps value for next use
    /**
     * Starts true, but only takes effect once automatic turn-out is also on, because its check box
     * is disabled otherwise.
     */
    private static boolean mAutoTurnOutTime = true;

    private Einsatz mMission;
    private Emergency mEmergency;
    private JTextField mTimeTF;
    private JTextField mMessageTF;
    private JPanel mLocationPn;
    private JComboBox mUnitCB;
    private JTextField mTurnOutTimeTF;
    private JTextField mNameOfPatientTF;
    private JTextField mBirthdayTF;
    private JTextField mAgeTF;
    private JPanel mTransportTargetPn;
    private JTextField mCommentTF;
    private JCheckBox mAutoSetTurnOutChB;
    private JCheckBox mAutoTurnOutTimeChB;

    public EditEmergencyDialog(Component parent, Einsatz mission, Emergency emergency) {
        super(parent);
        mMission = mission;
        mEmergency = emergency;

        // create dialog
        mTimeTF = new JTextField(mEmergency.getTime());
        String msg = mRes.getString("shared.time", "Zeit");
        addEditor(msg, createTimePanel(mTimeTF));

        // Place and transport target use the same panel kind and are read back with
        // getLocationFromLocationComboBox against the mission.
        mLocationPn = createLocationComboBox(mMission, mEmergency.getLocation(), true);
        msg = mRes.getString("shared.place", "Ort");
        addEditor(msg, mLocationPn);

        mMessageTF = createUpdateTitleTextField(mEmergency.getMessage());
        msg = mRes.getString("shared.emergencyMessage", "Einsatzmeldung");
        addEditor(msg, mMessageTF);

        mUnitCB = createUnitComboBox(mission, mEmergency.getUnit(), true);
        msg = mRes.getString("shared.unit", "Einheit");
        addEditor(msg, mUnitCB);

        mTurnOutTimeTF = new JTextField(mEmergency.getTurnOutTime());
        msg = mRes.getString("shared.turnOutTime", "Ausrückzeit");
        addEditor(msg, createTimePanel(mTurnOutTimeTF));

        mNameOfPatientTF = new JTextField(mEmergency.getNameOfPatient());
        msg = mRes.getString("shared.nameOfPatient", "Patientenname");
        addEditor(msg, mNameOfPatientTF);

        mBirthdayTF = new JTextField(mEmergency.getBirthday());
        msg = mRes.getString("shared.birthday", "Geburtsdatum");
        addEditor(msg, mBirthdayTF);

        mAgeTF = new JTextField(mEmergency.getAge());
        msg = mRes.getString("shared.age", "Alter");
        addEditor(msg, mAgeTF);

        prepareBirthdayTextField(mBirthdayTF, mAgeTF);

        mTransportTargetPn = createLocationComboBox(mMission, mEmergency.getTransportTarget(), true);
        msg = mRes.getString("shared.transportTarget", "Transportziel");
        addEditor(msg, mTransportTargetPn);

        mCommentTF = new JTextField(mEmergency.getComment());
        msg = mRes.getString("shared.comment", "Bemerkung");
        addEditor(msg, mCommentTF);

        // 'Neue Einheit automatisch auf ''rückt aus'' setzen'
        msg = mRes.getString("dialog.EditEmergencyDialog.autoSetTurnsOut", "Neue Einheit automatisch auf 'rückt aus' setzen");
        mAutoSetTurnOutChB = new JCheckBox(msg, mAutoSetS3);
        mAutoSetTurnOutChB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Enables the turn-out-time option only while automatic turn-out is checked; the
                // listener reads mAutoTurnOutTimeChB at click time, after it has been assigned
                // below.
                mAutoTurnOutTimeChB.setEnabled(mAutoSetTurnOutChB.isSelected());
            }
        });
        addCheckBox(mAutoSetTurnOutChB);

        // 'Ausrückzeit automatisch setzen'
        msg = mRes.getString("dialog.EditEmergencyDialog.autoTurnOutTime", "Ausrückzeit automatisch setzen");
        mAutoTurnOutTimeChB = new JCheckBox(msg, mAutoTurnOutTime);
        // Matches the enabled state to the remembered auto-turn-out choice, since the listener
        // only fires on later clicks.
        mAutoTurnOutTimeChB.setEnabled(mAutoSetS3);
        addCheckBox(mAutoTurnOutTimeChB);

        pack();
    }

    public boolean saveValues() {
        // Read before setUnit so the previous assignment can be compared with the new one.
        Einheit oldUnit = mEmergency.getUnit();
        // store values
        mEmergency.setTime(mTimeTF.getText());
        mEmergency.setLocation(getLocationFromLocationComboBox(mLocationPn, mMission));
        mEmergency.setMessage(mMessageTF.getText());
        mEmergency.setUnit(getUnitFromUnitComboBox(mUnitCB));
        mEmergency.setTurnOutTime(mTurnOutTimeTF.getText());
        mEmergency.setNameOfPatient(mNameOfPatientTF.getText());
        mEmergency.setBirthday(mBirthdayTF.getText());
        mEmergency.setAge(mAgeTF.getText());
        mEmergency.setTransportTarget(getLocationFromLocationComboBox(mTransportTargetPn, mMission));
        mEmergency.setComment(mCommentTF.getText());

        // update state if now assigned unit changes:
        Einheit newUnit = mEmergency.getUnit();
        // Compares object identity, so reselecting the same unit or clearing it to null triggers
        // nothing. Example: unit A replaced by unit B with the box checked puts B into the
        // turn-out state and at the emergency's place.
        if (mAutoSetTurnOutChB.isSelected() && (oldUnit != newUnit) && (newUnit != null)) {
            newUnit.setState(mMission.getConfig().getTurnOutIdentifyingState());
            // set unit to emergency's location:
            Location location = getLocationFromLocationComboBox(mLocationPn, mMission);
            newUnit.setLocation(location);
            // set turn-out time, if requested:
            if (mAutoTurnOutTimeChB.isSelected()) {
                // Overwrites the turn-out time copied from its text field a few steps earlier with
                // the current time.
                mEmergency.setTurnOutTime(UtilToolkit.getCurrentTime());
            }
        }
        // remember settings for next use:
        mAutoSetS3 = mAutoSetTurnOutChB.isSelected();
        mAutoTurnOutTime = mAutoTurnOutTimeChB.isSelected();
        return true;
    }


}
