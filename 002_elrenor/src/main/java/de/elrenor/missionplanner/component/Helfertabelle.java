/*
 * Shows the mission's helpers as a table tab and lets the user assign them to units through a
 * toolbar combo box. The combo box holds a "without unit" entry at index 0, followed by the units
 * from the mission's unit table. Selecting table rows syncs the combo to the first selected
 * helper's unit, and picking an entry writes that unit to every selected helper. Whenever the code
 * changes the combo itself, it first detaches this tab as listener, so only user choices reach
 * setUnitOfAttendant. A separate toolbar button opens the helper database dialog.
 */
package de.elrenor.missionplanner.component;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.missionplanner.dialog.AbstractTableRowDialog;
import de.elrenor.missionplanner.dialog.EditAttendantDialog;
import de.elrenor.missionplanner.dialog.HelferDatenbankDialog;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Helfer;
import de.elrenor.missionplanner.liste.Helferliste;
import de.elrenor.missionplanner.liste.VectorToTableRowModelAdapter;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Helfertabelle extends AbstractTableTab
{
	private static final ResourceManager mRes = Constants.RESOURCE;

	private JComboBox        mUnitCB;
	private JButton          mAttendantDatabaseBt;
	
	public Helfertabelle(final Einsatz einsatz)
	{
		// The backing list is a Helferliste built for the same mission; the later casts of
		// getList() to Helferliste and of its elements to Helfer rely on this.
		super(einsatz, new Helferliste(einsatz), mRes.getString("shared.attendants",  "Helfer"));

		//Toolbar.........................................................
		String msg = mRes.getString("shared.unit",  "Einheit");
		addToToolBar(new JLabel("   " + msg));
		mUnitCB = new JComboBox();
		mUnitCB.addActionListener(this);
		updateEinheitenCB();
		addToToolBar(mUnitCB);
		
		// Keeps the combo box showing the unit of the selected row whenever the table selection
		// changes.
		getTablePane().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(final ListSelectionEvent evt)
			{
				updateEinheitenCBSelection();
			}
		});
		
		msg = mRes.getString("component.Helfertabelle.attendantDB",  "Helferdatenbank...");
		mAttendantDatabaseBt = new JButton(msg);
		mAttendantDatabaseBt.addActionListener(this);
		msg = mRes.getString("component.Helfertabelle.attendantDB.tooltip",  "Öffnet die Helferdatenbank");
		mAttendantDatabaseBt.setToolTipText(msg);
		addToToolBar(mAttendantDatabaseBt);
	}

	public Vector getHelferVectorForEinheit(final Einheit unit)
	{
		return ((Helferliste) getList()).getHelferVectorForEinheit(unit);
	}

	/**
	 * Rebuilds the combo from the mission's current unit list and then reselects to match the
	 * table; it must run again whenever units change, or the entries go stale.
	 */
	public void updateEinheitenCB()
	{
		// Without detaching, removeAllItems and addItem would fire action events and reassign the
		// selected helpers' units.
		mUnitCB.removeActionListener(this);
		final VectorToTableRowModelAdapter vec = getMission().getEinheittabelle().getList();
		mUnitCB.removeAllItems();
		mUnitCB.addItem(AbstractTableRowDialog.WITHOUT_UNIT_STRING);
		for (int i=0;  i < vec.size();  i++)
			mUnitCB.addItem(vec.elementAt(i));
		mUnitCB.addActionListener(this);
		updateEinheitenCBSelection();
	}

	private void updateEinheitenCBSelection()
	{
		mUnitCB.removeActionListener(this);
		
		//Überprüfen, ob eine Zeile der Tabelle aktiv ist:
		final int selectedAttendantIndex = getTablePane().getSelectedRow();
		if (selectedAttendantIndex == -1)
		{	//Es ist keine Zeile akiv
			mUnitCB.setSelectedIndex(0); //....''ohne Einheit''....
		}
		else
		{	//Es ist eine Zeile aktiv
			//Holt das aktuelle Attendant aus der Zeile heraus und bekommt so
			//dessen Einheit heraus:
			final Helfer selectedAttendant = (Helfer) getList().elementAt(selectedAttendantIndex);
			final Einheit unitOfSelectedAttendant = selectedAttendant.getEinheit();
			// A helper without a unit maps to index 0, because null is not an item in the combo.
			if (unitOfSelectedAttendant == null)
				mUnitCB.setSelectedIndex(0); //....''ohne Einheit''....
			else
				mUnitCB.setSelectedItem(unitOfSelectedAttendant);
		}
		mUnitCB.addActionListener(this);
	}
	
	@Override
	public void einheitWurdeEntfernt(final Einheit e)
	{
		((Helferliste) getList()).einheitWurdeEntfernt(e);
	}
	
	private void setUnitOfAttendant()
	{
		final Einheit selectedUnit;
		//Überprüfen, ob Ohne Einheit ausgewählt ist:
		if (mUnitCB.getSelectedIndex() == 0)
			selectedUnit = null;
		else
			selectedUnit = (Einheit) mUnitCB.getSelectedItem();
		//Prüfen, ob Zeilen ausgewählt sind und falls ja, diese auf ausgewählte
		//Einheit setzen:
		final int[] selZeilen = getTablePane().getSelectedRows();
		// With rows 2 and 5 selected, for example, both helpers get the unit, and rows 2..2 and
		// 5..5 are repainted separately.
		if (selZeilen.length != 0)
		{
			for (int i=0;  i < selZeilen.length;  i++)
			{
				final Helfer akt = (Helfer) getList().elementAt(selZeilen[i]);
				akt.setEinheit(selectedUnit);
				getTablePane().getModel().fireTableRowsUpdated(selZeilen[i], selZeilen[i]);
			}
		}
		else
		{	String msg = mRes.getString("component.Helfertabelle.error.1",  "Sie müssen erst eine Zeile markieren!");
			UiToolkit.showMessageDialog(this, msg);
		}
		// Resyncs so the combo shows the first selected row's unit; with nothing selected it falls
		// back to index 0, which undoes the user's pick after the message.
		updateEinheitenCBSelection();
	}
	
	@Override
	public void actionPerformed(final ActionEvent evt)
	{
		// The base tab handles its own toolbar actions first; only the two controls created here
		// are handled below.
		super.actionPerformed(evt);
		if (evt.getSource() == mUnitCB)
			setUnitOfAttendant();
		else if (evt.getSource() == mAttendantDatabaseBt)
		{
			final HelferDatenbankDialog dlg = new HelferDatenbankDialog(MainFrame.getInstance(), getMission());
			dlg.showInCornerOf(this, javax.swing.SwingConstants.SOUTH_EAST, 0);
		}
	}

	@Override
	public boolean editRow(final AbstractTableRow tableRow)
	{
		// Edits the helper in a modal-style dialog; the returned flag tells the caller whether the
		// user confirmed the changes.
		final EditAttendantDialog dlg = new EditAttendantDialog(this, getMission(), (Helfer) tableRow, true);
		dlg.centerAndShow();
		return dlg.getUserConfirmed();
	}

	@Override
	public AbstractTableRow createNewRow()
	{
		return new Helfer();
	}
}
