/*
 * Edits one protocol row of a mission in place. The constructor fills one editor each for time,
 * unit, state, location and comment from the row's current values. saveValues later writes every
 * editor's content back into that same row object, so the caller's row shows the edits once
 * saveValues has run. The mission is handed to the unit and location helpers both when the editors
 * are built and when their values are read back.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.missionplanner.liste.Protokollzeile;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProtokollDialog extends AbstractTableRowDialog {
	private final static ResourceManager mRes = Constants.RESOURCE;

	private Einsatz        mMission;
	private Protokollzeile mZeile;

	private JTextField  mZeitTF;
	private JTextField  mBemerkungTF;
	private JComboBox   mEinheitCB;
	private JComboBox   mStatusCB;
	private JPanel      mLocationPn;

	public ProtokollDialog(Component parent_p,
	                       Einsatz       mission_p,
	                       Protokollzeile zeile_p) {

		super(parent_p);

		mMission              = mission_p;
		mZeile                = zeile_p;

		// The time is shown through MainFrame.timeDateToString and read back through
		// MainFrame.stringToTimeDate in saveValues, so an unedited value only survives the round
		// trip if both use the same format.
		String timeAsString   = MainFrame.timeDateToString( mZeile.getTime() );
		mZeitTF               = new JTextField( timeAsString, 20 );
		String     msg        = mRes.getString("shared.time", "Zeit");
		addEditor( msg, AbstractTableRowDialog.createTimePanel( mZeitTF ) );

		mEinheitCB            = AbstractTableRowDialog.createUnitComboBox( mMission, mZeile.getUnit(), false );
		msg                   = mRes.getString("shared.unit", "Einheit");
		addEditor( msg, mEinheitCB );

		mStatusCB             = AbstractTableRowDialog.createStateComboBox( mZeile.getState(), false );
		msg                   = mRes.getString("shared.status", "Status");
		addEditor( msg, mStatusCB );

		// Unlike the unit and state editors, the location editor is created with true as its last
		// argument and is held as a JPanel; saveValues reads it back with the mission.
		mLocationPn           = AbstractTableRowDialog.createLocationComboBox( mMission, mZeile.getLocation(), true );
		msg                   = mRes.getString("shared.location", "Standort");
		addEditor( msg, mLocationPn );

		mBemerkungTF          = new JTextField( mZeile.getComment() );
		msg                   = mRes.getString("shared.comment", "Bemerkung");
		addEditor( msg, mBemerkungTF );

		// pack runs after every editor is added, so the dialog is sized to fit all of them.
		pack();
	}



	/**
	 * Copies each editor into mZeile in field order and returns true in every case; nothing is
	 * checked here, so whatever stringToTimeDate returns for the typed text becomes the row time.
	 */
	public boolean saveValues() {
		Date asTimeDate       = MainFrame.stringToTimeDate( mZeitTF.getText() );
		mZeile.setTime( asTimeDate );
		mZeile.setUnit( AbstractTableRowDialog.getUnitFromUnitComboBox( mEinheitCB ) );
		mZeile.setState( AbstractTableRowDialog.getStateFromStateComboBox( mStatusCB ) );
		mZeile.setLocation( AbstractTableRowDialog.
		                    getLocationFromLocationComboBox( mLocationPn, mMission ) );
		mZeile.setComment( mBemerkungTF.getText() );

		return true;
	}

}
