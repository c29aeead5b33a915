/*
 * Builds an editing form for one Einheit and copies the form back into it. The constructor fills
 * text fields, combo boxes and buttons from the unit's current values, and saveValues writes them
 * to the unit. The FMS code and the image live in mFmsCode and mNewUnitImage while the form is
 * open. Child dialogs replace them, and the unit only receives them when saveValues runs. The
 * helper list is shown for reference, and saveValues reads nothing from it.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.image.UnitImage;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Location;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This dialog lets the user change a {@link de.elrenor.missionplanner.liste.Einheit}.
 */
public class EinheitDialog extends AbstractTableRowDialog {
	
	/**
	 * Shared resource manager; each label is looked up by key, with a German text passed as the
	 * second argument.
	 */
	private static final ResourceManager mRes = Constants.RESOURCE;

	private Einsatz mMission;
	
	private JTextField mNameTF;
	private JTextField mFunknameTF;
	private JTextField mBemerkungTF;
	private JPanel mLocationPn;
	private JComboBox mStateCB;
	private JButton mSchemaButton;
	/**
	 * Image chosen so far; null means the unit has no image, and the button then shows text
	 * instead of an icon.
	 */
	private UnitImage mNewUnitImage;
	/**
	 * Must not be null, because getFmsCodeText calls length() on it.
	 */
	private String mFmsCode;
	private JButton mFmsCodeButton;
	
	private Einheit mUnit;

	/**
	 * Creates a new {@link EinheitDialog}.
	 *
	 * @param parent   The parent that is used to position the new dialog.
	 * @param mission  The mission {@link #mUnit} belongs to.
	 * @param unit     An {@link Einheit}.
	 */
	public EinheitDialog(Component parent, Einsatz mission, Einheit unit) {
		super(parent);
		
		mMission = mission;
		mUnit = unit;
		// Keeps the unit's current image reference so selectSchema can swap it without touching
		// the unit before saveValues.
		mNewUnitImage = unit.getUnitImage();
		
		// Name
		mNameTF = createUpdateTitleTextField(unit.getName());
		String msg = mRes.getString("shared.name", "Name");
		addEditor(msg, mNameTF);
		
		// Funkname
		mFunknameTF = new JTextField(unit.getFunkname());
		msg = mRes.getString("shared.radioName", "Funkname");
		addEditor(msg, mFunknameTF);
		
		// Bemerkung
		mBemerkungTF = new JTextField(unit.getBemerkung());
		msg = mRes.getString("shared.comment", "Bemerkung");
		addEditor(msg, mBemerkungTF);
		
		// Standort
		mLocationPn = AbstractTableRowDialog.createLocationComboBox(mMission, unit.getLocation(), true);
		msg = mRes.getString("shared.location", "Standort");
		addEditor(msg, mLocationPn);

		// Status
		mStateCB = AbstractTableRowDialog.createStateComboBox(unit.getState(), true);
		msg = mRes.getString("shared.status", "Status");
		addEditor(msg, mStateCB);
		
		// FMS-Kennung; der Knopf zeigt sie und oeffnet den Dialog, der sie bearbeitet
		mFmsCode = unit.getFmsCode();
		mFmsCodeButton = new JButton(getFmsCodeText());
		mFmsCodeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The result is read as soon as centerAndShow returns and replaces mFmsCode
				// unconditionally, unlike selectSchema, which checks getUserConfirmed first.
				EditFmsCodeDialog dlg = new EditFmsCodeDialog(getDialog(), mFmsCode);
				dlg.centerAndShow();
				mFmsCode = dlg.getFmsCode();
				mFmsCodeButton.setText(getFmsCodeText());
			}
		});
		msg = mRes.getString("dialog.EinheitDialog.fmsCode", "FMS-Kennung");
		addEditor(msg, mFmsCodeButton);

		// Helfer
		JList list = new JList(mission.getHelferVectorForEinheit(unit));
		list.setVisibleRowCount(5);
		msg = mRes.getString("shared.attendants", "Helfer");
		addEditor(msg, new JScrollPane(list));
		
		// Bild
		if (mNewUnitImage == null) {
			msg = mRes.getString("dialog.EinheitDialog.noImage", "- kein Bild -");
			mSchemaButton = new JButton(msg);
		}
		else {
			mSchemaButton = new JButton(null, new ImageIcon(mNewUnitImage.getImage()));
		}
		mSchemaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectSchema();
			}
		});
		msg = mRes.getString("shared.image", "Bild");
		addEditor(msg, mSchemaButton);
		
		// Sized once after every editor has been added.
		pack();
	}
	
	// from AbstractTableRowDialog
	public boolean saveValues() {
		String s;  Location oldLocation, newLocation;

		// Name & Funkname
		mUnit.setName(mNameTF.getText());
		mUnit.setFunkname(mFunknameTF.getText());
		
		// Bemerkung
		s = mBemerkungTF.getText();
		// The comment is only set when it differs from the stored one; getBemerkung must not
		// return null here.
		if (!mUnit.getBemerkung().equals(s)) mUnit.setBemerkung(s);
		
		// Standort
		oldLocation = mUnit.getLocation();
		newLocation = AbstractTableRowDialog.getLocationFromLocationComboBox(mLocationPn, mMission);
		// Null-aware comparison: with no old location, setLocation runs only if a location was
		// chosen; otherwise equals decides. For example, null to null makes no call, and null to a
		// location sets it.
		if (oldLocation == null ? oldLocation != newLocation : !oldLocation.equals(newLocation))
			mUnit.setLocation(newLocation);

		// Status
		mUnit.setState(AbstractTableRowDialog.getStateFromStateComboBox(mStateCB));
		
		// Bild
		mUnit.setUnitImage(mNewUnitImage);

		// The FMS code is always written back, even when it is unchanged.
		mUnit.setFmsCode(mFmsCode);
		
		// Nothing is validated, so saving always reports success.
		return true;
	}
	
	private String getFmsCodeText() {
		// An empty code shows the "none" text, so "" becomes the resource text while "1234" is
		// shown as is.
		return mFmsCode.length() == 0 ? mRes.getString("dialog.EinheitDialog.noFmsCode", "- keine -") : mFmsCode;
	}

	/**
	 * Let the user select a new image.
	 */
	private void selectSchema() {
		SchemaDialog sd = new SchemaDialog(getDialog(), mNewUnitImage);
		sd.centerAndShow();
		// Only a confirmed choice replaces the image; confirming a null image switches the button
		// back to the text form.
		if (sd.getUserConfirmed()) {
			mNewUnitImage = sd.getUnitImage();
			if (mNewUnitImage == null) {
				String msg = mRes.getString("dialog.EinheitDialog.noImage", "- kein Bild -");
				mSchemaButton.setText(msg);
				mSchemaButton.setIcon(null);
			}
			else {
				mSchemaButton.setText(null);
				mSchemaButton.setIcon(new ImageIcon(mNewUnitImage.getImage()));
			}
			// Repacked because the button changes size when it switches between text and icon.
			pack();
		}
	}
	
}
