/*
 * Edits an attendant: the constructor fills text fields from the attendant and, only when the
 * caller allows it, adds a unit combo box built with the mission. saveValues writes every field
 * back into the same Helfer object. The mission is kept only to build that combo box. Birthday and
 * age fields are linked through prepareBirthdayTextField once both exist.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.liste.Helfer;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class EditAttendantDialog extends AbstractTableRowDialog {

    private static final ResourceManager mRes = Constants.RESOURCE;

    Einsatz mMission;
    Helfer mAttendant;
    JTextField mNameTF;
    JTextField mLevelOfTrainingTF;
    /**
     * Stays null when allowUnitSelection is false, and saveValues checks for that before reading
     * it.
     */
    JComboBox mUnitCB; // may be null!
    JTextField mAddressTF;
    JTextField mBirthdayTF;
    JTextField mAgeTF;
    JTextField mTelefoneTF;
    JTextField mMobileTF;
    JTextField mEMailTF;

    public EditAttendantDialog(Component parent, Einsatz mission, Helfer attendant, boolean allowUnitSelection) {
        super(parent);
        mMission = mission;
        mAttendant = attendant;

        // create dialog
        mNameTF = createUpdateTitleTextField(mAttendant.getName());
        String msg = mRes.getString("shared.name", "Name");
        addEditor(msg, mNameTF);

        mLevelOfTrainingTF = new JTextField(mAttendant.getAusbildung());
        msg = mRes.getString("shared.levelOfTraining", "Ausbildung");
        addEditor(msg, mLevelOfTrainingTF);

        if (allowUnitSelection) {
            mUnitCB = createUnitComboBox(mMission, mAttendant.getEinheit(), true);
            msg = mRes.getString("shared.unit", "Einheit");
            addEditor(msg, mUnitCB);
        }

        mAddressTF = new JTextField(mAttendant.getAddress());
        msg = mRes.getString("shared.address", "Adresse");
        addEditor(msg, mAddressTF);

        mBirthdayTF = new JTextField(mAttendant.getBirthday());
        msg = mRes.getString("shared.birthday", "Geburtstag");
        addEditor(msg, mBirthdayTF);

        mAgeTF = new JTextField(mAttendant.getAge());
        msg = mRes.getString("shared.age", "Alter");
        addEditor(msg, mAgeTF);

        // Must come after both fields are created, since it receives the two text fields together.
        prepareBirthdayTextField(mBirthdayTF, mAgeTF);

        mTelefoneTF = new JTextField(mAttendant.getTelefone());
        msg = mRes.getString("shared.telefone", "Telefon");
        addEditor(msg, mTelefoneTF);

        mMobileTF = new JTextField(mAttendant.getMobile());
        msg = mRes.getString("shared.mobile", "Telefon mobil");
        addEditor(msg, mMobileTF);

        mEMailTF = new JTextField(mAttendant.getEMail());
        msg = mRes.getString("shared.eMail", "E-Mail");
        addEditor(msg, mEMailTF);

        pack();
    }

    public boolean saveValues() {
        mAttendant.setName(mNameTF.getText());
        mAttendant.setAusbildung(mLevelOfTrainingTF.getText());
        // Without the combo box the unit assignment is kept as it was, so a dialog opened without
        // unit selection can neither change nor clear it.
        if (null != mUnitCB) {
            mAttendant.setEinheit(getUnitFromUnitComboBox(mUnitCB));
        }
        mAttendant.setAddress(mAddressTF.getText());
        mAttendant.setBirthday(mBirthdayTF.getText());
        mAttendant.setAge(mAgeTF.getText());
        mAttendant.setTelefone(mTelefoneTF.getText());
        mAttendant.setMobile(mMobileTF.getText());
        mAttendant.setEMail(mEMailTF.getText());
        // No input is validated, so the method always returns true.
        return true;
    }

}
