/*
 * Lets the user edit an eight-character FMS code, one combo box per character, where each
 * character is 0-9 or A-F. The constructor builds the boxes and fills each one from the matching
 * character of the given code; if that is missing, it falls back to the last edited code kept in
 * Global, then to index 0. OK rebuilds the code from the selected indices, keeps it in mFmsCode
 * and as the new last edited code, then closes. Cancel only closes, so getFmsCode still returns
 * the code passed in.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Global;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.GridBagPanel;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditFmsCodeDialog extends AbstractDialog {
	private static final ResourceManager mRes = Constants.RESOURCE;
	
	/**
	 * A box's selected index and the code character are linked through this table: index i stands
	 * for HEX_CODES[i], so every combo box list needs 16 entries in this order.
	 */
	private static final String[] HEX_CODES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

	/**
	 * Holds the code passed in until OK replaces it; it must be non-null when
	 * loadValuesFromFmsCode runs, because its length is read.
	 */
	private String mFmsCode;
	private JComboBox mBosCodeCB;
	private JComboBox mStateCodeCB;
	private JComboBox mTownCode1CB;
	private JComboBox mTownCode2CB;
	private JComboBox mVehicleCode1CB;
	private JComboBox mVehicleCode2CB;
	private JComboBox mVehicleCode3CB;
	private JComboBox mVehicleCode4CB;
	private JButton mOkButton;
	private JButton mCancelButton;
	
	public EditFmsCodeDialog(Component parent, String fmsCode) {
		super(parent);
		mFmsCode = fmsCode;
		
		setResizable(false);
		String msg = mRes.getString("dialog.EditFmsCodeDialog.title", "FMS-Kennung bearbeiten");
		setTitle(msg);
		
		JPanel main = new JPanel(new TabLayout(1));
		main.setBorder(Constants.DIALOG_BORDER);
		setContentPane(main);
		
		GridBagPanel gp1 = new GridBagPanel();
		main.add(gp1);
		
		gp1.newRow();
		msg = mRes.getString("dialog.EditFmsCodeDialog.bosCode", "BOS-Kennung");
		gp1.add(new JLabel(msg));
		// Only the position of each label matters: the selected index, not the text, becomes the
		// first character, so a translated list must keep 16 entries in this order.
		Object[] items = {
				// BOS identifier
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.0", "0 (NN)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.1", "1 (POL)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.2", "2 (BGS)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.3", "3 (BKA)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.4", "4 (KAT)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.5", "5 (ZOLL)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.6", "6 (BF/FF)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.7", "7 (THW)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.8", "8 (ASB)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.9", "9 (DRK)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.A", "A (JUH)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.B", "B (MHD)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.C", "C (DLRG)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.D", "D (RD)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.E", "E (ZVS)"),
				mRes.getString("dialog.EditFmsCodeDialog.bosCode.F", "F (FERNW)")
		};
		mBosCodeCB = new JComboBox(items);
		gp1.add(mBosCodeCB, 4);
		
		gp1.newRow();
		msg = mRes.getString("dialog.EditFmsCodeDialog.stateCode", "Landeskennung");
		gp1.add(new JLabel(msg));
		// Same rule as the first list: entry i yields HEX_CODES[i] as the second character.
		items = new Object[] {
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.0", "0 (Sachsen-Anhalt)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.1", "1 (Bund)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.2", "2 (Baden-Würtemberg)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.3", "3 (Bayern I)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.4", "4 (Berlin)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.5", "5 (Bremen)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.6", "6 (Hamburg)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.7", "7 (Hessen)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.8", "8 (Niedersachsen)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.9", "9 (Nordrhein-Westfalen)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.A", "A (Rheinland-Pfalz)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.B", "B (Schleswig-Holstein)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.C", "C (Saarland)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.D", "D (Bayern II)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.E", "E (Mecklenburg-Vorpommern)"),
				mRes.getString("dialog.EditFmsCodeDialog.stateCode.F", "F (Brandenburg)"),
		};
		mStateCodeCB = new JComboBox(items);
		gp1.add(mStateCodeCB, 4);
		
		gp1.newRow();
		msg = mRes.getString("dialog.EditFmsCodeDialog.townCode", "Ortskennung");
		gp1.add(new JLabel(msg));
		mTownCode1CB = new JComboBox(HEX_CODES);
		gp1.add(mTownCode1CB);
		mTownCode2CB = new JComboBox(HEX_CODES);
		gp1.add(mTownCode2CB);
		
		gp1.newRow();
		msg = mRes.getString("dialog.EditFmsCodeDialog.vehicleCode", "Fahrzeugkennung");
		gp1.add(new JLabel(msg));
		mVehicleCode1CB = new JComboBox(HEX_CODES);
		gp1.add(mVehicleCode1CB);
		mVehicleCode2CB = new JComboBox(HEX_CODES);
		gp1.add(mVehicleCode2CB);
		mVehicleCode3CB = new JComboBox(HEX_CODES);
		gp1.add(mVehicleCode3CB);
		mVehicleCode4CB = new JComboBox(HEX_CODES);
		gp1.add(mVehicleCode4CB);

		JPanel p1 = new JPanel();
		main.add(p1);
		
		msg = mRes.getString("shared.ok", "OK");
		mOkButton = new JButton(msg);
		mOkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ok();
			}
		});
		p1.add(mOkButton);
		setDefaultButton(mOkButton);
		
		msg = mRes.getString("shared.cancel", "Abbrechen");
		mCancelButton = new JButton(msg);
		mCancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancel();
			}
		});
		p1.add(mCancelButton);
		
		// Runs only after all eight boxes exist, because it sets a selection on each one.
		loadValuesFromFmsCode();
		
		pack();
	}
	
	public String getFmsCode() {
		return mFmsCode;
	}
	
	/**
	 * Saving before dispose is what makes getFmsCode return the edited code afterwards.
	 */
	private void ok() {
		saveValuesToFmsCode();
		dispose();
	}
	
	/**
	 * Leaves both mFmsCode and the stored last edited code untouched.
	 */
	private void cancel() {
		dispose();
	}
	
	private void loadValuesFromFmsCode() {
		loadCBValue(mBosCodeCB, 0);
		loadCBValue(mStateCodeCB, 1);
		loadCBValue(mTownCode1CB, 2);
		loadCBValue(mTownCode2CB, 3);
		loadCBValue(mVehicleCode1CB, 4);
		loadCBValue(mVehicleCode2CB, 5);
		loadCBValue(mVehicleCode3CB, 6);
		loadCBValue(mVehicleCode4CB, 7);
	}
	
	/**
	 * Picks the index for one position: the character at charIndex of mFmsCode if it is a valid
	 * digit, else the one from the last edited code, else 0. For a code "6B" and charIndex 1 the
	 * result is 11; for charIndex 2 the code is too short, so the stored code decides.
	 */
	private void loadCBValue(JComboBox cb, int charIndex) {
		int selection = -1;
		if (charIndex < mFmsCode.length())
			selection = charToHexInt(mFmsCode.charAt(charIndex));
		if (selection == -1) {
			String lastEditedFmsCode = Global.getInstance().propLastEditedFmsCode.getString();
			if (charIndex < lastEditedFmsCode.length())
				selection = charToHexInt(lastEditedFmsCode.charAt(charIndex));
		}
		// Reached when neither code has a valid character at this position, so the box shows 0.
		if (selection == -1)
			selection = 0;
		cb.setSelectedIndex(selection);
	}
	
	/**
	 * Returns the index of c in HEX_CODES, or -1. The match is exact, so a lowercase letter gives
	 * -1 and falls back like any unknown character.
	 */
	private int charToHexInt(char c) {
		for (int i = 0; i < HEX_CODES.length; ++i) {
			if (c == HEX_CODES[i].charAt(0))
				return i;
		}
		return -1;
	}
	
	/**
	 * Always yields exactly eight characters, in the same box order that loadValuesFromFmsCode
	 * reads. For example, selections 6, 11, 0, 3, 1, 2, 0, 4 give "6B031204".
	 */
	private void saveValuesToFmsCode() {
		mFmsCode = new StringBuffer().append(HEX_CODES[mBosCodeCB.getSelectedIndex()])
				.append(HEX_CODES[mStateCodeCB.getSelectedIndex()])
				.append(HEX_CODES[mTownCode1CB.getSelectedIndex()])
				.append(HEX_CODES[mTownCode2CB.getSelectedIndex()])
				.append(HEX_CODES[mVehicleCode1CB.getSelectedIndex()])
				.append(HEX_CODES[mVehicleCode2CB.getSelectedIndex()])
				.append(HEX_CODES[mVehicleCode3CB.getSelectedIndex()])
				.append(HEX_CODES[mVehicleCode4CB.getSelectedIndex()])
				.toString();
		// Storing the result lets the next dialog fill any positions its own code lacks.
		Global.getInstance().propLastEditedFmsCode.setString(mFmsCode);
	}
	
}

//EOF
