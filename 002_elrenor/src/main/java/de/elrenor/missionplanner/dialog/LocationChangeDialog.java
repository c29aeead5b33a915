package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Location;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This dialog lets the user enter a comment and select a location for a
 * {@link de.elrenor.missionplanner.liste.Einheit} and status change.
 */
public class LocationChangeDialog extends AbstractTableRowDialog {
	
	private static final ResourceManager mRes = Constants.RESOURCE;

	private JLabel mQuestionLb;
	private JPanel mLocationPn;
	private JTextField mCommentTF;
	private Einsatz mMission;
	private Einheit mUnit;
	private State mState;

	/**
	 * Creates a new {@link LocationChangeDialog}.
	 *
	 * @param parent   The parent that is used to position the new dialog.
	 * @param mission  The mission {@link #mUnit} belongs to.
	 * @param unit     An {@link Einheit}.
	 * @param state    The new {@link State} of the unit.
	 */
	public LocationChangeDialog(Component parent, Einsatz mission, Einheit unit, State state) {
		super(parent);
	
		mMission = mission;
		mUnit = unit;
		mState = state;

		String msg = mRes.getString("shared.location", "Standort");
		getDialog().setTitle(msg);
		// Non-modal, so the caller cannot rely on the values being set when the constructor
		// returns.
		getDialog().setModal(false);
	
		// Text
		mCheckBoxPanel.add(mQuestionLb = new JLabel(state.getQuestion()));
					
		// Standort
		mLocationPn = AbstractTableRowDialog.createLocationComboBox(mission, unit.getLocation(), true);
		mCheckBoxPanel.add(mLocationPn);

		// Bemerkung
		msg = mRes.getString("shared.comment", "Bemerkung");
		mCheckBoxPanel.add(new JLabel(msg));
		// Starts empty, so saving always replaces the unit's comment, possibly with an empty
		// string.
		mCommentTF = new JTextField(15);
		mCheckBoxPanel.add(mCommentTF);
	    
	    pack();
	}

	/**
	 * Returns the selected location.
	 */
	protected Location getSelectedLocation() {
		return AbstractTableRowDialog.getLocationFromLocationComboBox(mLocationPn, mMission);
	}
	
	// from AbstractTableRowDialog
	/**
	 * Only sets the state, location and comment of {@link #mUnit}.
	 */
	public boolean saveValues() {
		// The state is set unconditionally, even if the user leaves the location unchanged.
		mUnit.setState(mState);
		
		Location location = getSelectedLocation();
		mUnit.setLocation(location);

		// Bemerkung
		String bem = mCommentTF.getText();
		mUnit.setBemerkung(bem);

		return true;
	}
	
}
