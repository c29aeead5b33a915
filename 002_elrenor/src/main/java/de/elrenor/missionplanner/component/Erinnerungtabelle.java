/*
 * Manages the mission's reminders as a table tab: new rows are empty reminders, edited in a
 * reminder dialog.
 */
package de.elrenor.missionplanner.component;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.dialog.EditReminderDialog;
import de.elrenor.missionplanner.liste.Erinnerung;
import de.elrenor.missionplanner.liste.Erinnerungliste;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

/**
 * In dieser Klasse werden die Erinnerungen verwaltet. Vom AbstractTableTab erbt 
 * sie die Symbolleiste mit den wichtigsten Schaltflächen.
 */

public class Erinnerungtabelle extends AbstractTableTab
{
 private final static ResourceManager mRes = Constants.RESOURCE;

 public Erinnerungtabelle(Einsatz einsatz)
 {
  super(einsatz, new Erinnerungliste(), mRes.getString("shared.reminders", "Termine"));
 }

 /**
  * The row is cast to a reminder, so only rows made by createNewRow or loaded into this tab's list
  * belong here; the result tells whether the user confirmed.
  */
 public boolean editRow(AbstractTableRow tableRow)
 {
  EditReminderDialog dlg = new EditReminderDialog(this, (Erinnerung)tableRow);
  dlg.centerAndShow();
  return dlg.getUserConfirmed();
 }

 public AbstractTableRow createNewRow()
 {
  return new Erinnerung();
 }
}
