package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.component.AbstractTableTab;
import de.elrenor.missionplanner.liste.Helfer;
import de.elrenor.missionplanner.liste.VectorToTableRowModelAdapter;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This dialog lets the user see a database of {@link de.elrenor.missionplanner.liste.Helfer}s
 * stored in Helfer.dat in the save directory and insert them into a {@link de.elrenor.missionplanner.Einsatz}.
 */
public class HelferDatenbankDialog extends AbstractDialog implements ActionListener {

	private static final ResourceManager mRes = Constants.RESOURCE;

	private Einsatz mMission;
	
	private AbstractTableTab mTable;
	
	private JButton mInsertBt, mCloseBt;
	
	private VectorToTableRowModelAdapter mAttendantDatabaseVec;

	/**
	 * Creates a new {@link HelferDatenbankDialog}.
	 *
	 * @param parent   The parent that is used to position the new dialog.
	 * @param mission  The mission this dialog belongs to.
	 */
	public HelferDatenbankDialog(Component parent, Einsatz mission) {
		// False makes this dialog non-modal, so the mission window stays usable while it is open.
		super(parent, false);

		mMission = mission;
		String msg = mRes.getString("dialog.HelferDatenbankDialog.title", "Helferdatenbank");
		setTitle(msg);
			
		// Helfer laden
		load();
			
		JPanel main = new JPanel(new BorderLayout());
	
		main.setBorder(Constants.DIALOG_BORDER);
		setContentPane(main);
	
		// Tabelle
		msg = mRes.getString("dialog.HelferDatenbankDialog.title", "Helferdatenbank");
		// Rows edited here change only the database copy; insert clones them into the mission.
		mTable = new AbstractTableTab(mMission, mAttendantDatabaseVec, msg) {
			public boolean editRow(AbstractTableRow tableRow) {
				EditAttendantDialog dlg = new EditAttendantDialog(this, getMission(), (Helfer)tableRow, false);
				dlg.centerAndShow();
				return dlg.getUserConfirmed();
			}
			public AbstractTableRow createNewRow() {
				return new Helfer();
			}
		};
		main.add(mTable, BorderLayout.CENTER);
	
		// Knöpfe
		JPanel buttonPanel = new JPanel();
	    main.add(buttonPanel, BorderLayout.SOUTH);
	    
	    // Einfügen
	    msg = mRes.getString("shared.insert", "Einfügen");
	    buttonPanel.add(mInsertBt = new JButton(msg));
	    
	    // Default Button
		setDefaultButton(mInsertBt);
		
	    mInsertBt.addActionListener(this);
	    
	    // Schließen
	    msg = mRes.getString("shared.close", "Schließen");
	    buttonPanel.add(mCloseBt = new JButton(msg));
	    
	    mCloseBt.addActionListener(this);

	    pack();
	}
	
	/**
	 * Writes the helfer database to Helfer.dat in the save directory.
	 */
	private void save() {
		ObjectOutputStream stream = null;
		try {
			String fileName = Global.getInstance().propSavePath.getString() + File.separator + "Helfer.dat";
			stream = new ObjectOutputStream(new FileOutputStream(fileName));
			// The version is written first so load can pass it to each Helfer.load and read older
			// files.
			stream.writeInt(Constants.CURRENT_VERSION);

			Helfer akt;
			int i;
			
			// Liste mit Helfern speichern
			stream.writeInt(mAttendantDatabaseVec.size());
			for (i=0; i<mAttendantDatabaseVec.size(); i++) {
				akt = (Helfer)mAttendantDatabaseVec.elementAt(i);
				// No mission is passed when writing the database file.
				akt.save(stream, null);
			}
			// Closed here so write errors surface in the catch; the finally close then only covers
			// failures.
			stream.close();
		}
		catch (Exception exc) {
			String msg = mRes.getString("shared.errorWriting", "Fehler beim Schreiben von {0}!");
			UiToolkit.showErrorDialog(getDialog(), msg, exc);
		}
		finally {
			if (stream != null) {
				try { stream.close(); } catch (Exception exc) {}
			}
		}
	}
	
	/**
	 * Loads the helfer database from Helfer.dat in the save directory.
	 */
	private void load() {
		// Always built fresh, so a missing or unreadable file leaves an empty table instead of
		// null.
		mAttendantDatabaseVec = new VectorToTableRowModelAdapter(Helfer.getHeaderValueArr(), Helfer.getColumnClassArr());
		
		String fileName = Global.getInstance().propSavePath.getString() + File.separator + "Helfer.dat";
		File attendantDatabaseFile = new File(fileName);
		// No file yet means an empty database; nothing is shown to the user.
		if (!attendantDatabaseFile.exists()) return;
		
		ObjectInputStream stream = null;
		try {
			stream = new ObjectInputStream(new FileInputStream(attendantDatabaseFile));
			int version = stream.readInt();

			Helfer akt;
			int i;
			
			// Liste mit Helfern laden
			i = stream.readInt();
			// A count of zero or less reads no entries.
			while (i > 0) {
				akt = new Helfer();
				akt.load(stream, version, null);
				// A failure midway keeps the entries read so far.
				mAttendantDatabaseVec.add(akt);
				i--;
			}
			stream.close();
		}
		catch (Exception exc) {
			String msg = mRes.getString("shared.errorLoading", "Fehler beim Laden von {0}!");
			UiToolkit.showErrorDialog(getDialog(), msg, exc);
		}
		finally {
			if (stream != null) {
				try { stream.close(); } catch (Exception exc) {}
			}
		}
	}
	
	/**
	 * Copies the selected {@link de.elrenor.missionplanner.liste.Helfer} into the
	 * mission's attendant table.
	 */
	private void insert() {
		VectorToTableRowModelAdapter vec;
		int[] selZeilen = mTable.getTablePane().getSelectedRows();
		if (selZeilen.length != 0) {
			Helfer akt;
			vec = mMission.getHelfertabelle().getList();
			for (int i=0; i<selZeilen.length; i++) {
				// Selected row indexes are used directly as indexes into the database vector.
				akt = (Helfer)mAttendantDatabaseVec.elementAt(selZeilen[i]);
				// A clone is inserted so later edits in either table do not change the other.
				vec.add((Helfer)akt.clone());
			}
		}
		else {
			String msg = mRes.getString("dialog.HelferDatenbankDialog.error.1", "Sie müssen erst eine Zeile markieren!");
			UiToolkit.showMessageDialog(getDialog(), msg);
		}
	}
	
	/**
	 * When the user presses the close button, we save the helfer database to Helfer.dat.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == mInsertBt) {
			// mInsertBt gedrückt => Helfer einfügen
			insert();
		}
		else if (evt.getSource() == mCloseBt) {
			// mCloseBt gedrückt => Dialog schließen
			dispose();
		
			// Helferdatenbank speichern
			save();
		}
	}

}
