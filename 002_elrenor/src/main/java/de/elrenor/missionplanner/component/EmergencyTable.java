package de.elrenor.missionplanner.component;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.dialog.EditEmergencyDialog;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Emergency;
import de.elrenor.missionplanner.liste.EmergencyList;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

/**
 * In dieser Klasse werden die Einsätze verwaltet. Vom AbstractTableTab erbt
 * sie die Symbolleiste mit den wichtigsten Schaltflächen.
 */

public class EmergencyTable extends AbstractTableTab
{
 private final static ResourceManager mRes = Constants.RESOURCE;

 public EmergencyTable(Einsatz einsatz)
 {
  super(einsatz, new EmergencyList(einsatz), mRes.getString("shared.emergencies", "Einsätze"));
 }

 public boolean editRow(AbstractTableRow tableRow)
 {
  // Only Emergency rows can be edited here; any other row type throws ClassCastException. The
  // result says whether the user confirmed.
  EditEmergencyDialog dlg = new EditEmergencyDialog(this, getMission(), (Emergency)tableRow);
  dlg.centerAndShow();
  return dlg.getUserConfirmed();
 }

 public AbstractTableRow createNewRow()
 {
  Emergency emergency = new Emergency(getMission());
  emergency.setTime();
  return emergency;
 }

 /**
  * Liefert den letzten Einsatz der Einheit, der noch kein Transportziel hat, oder null.
  */
 public Emergency getLastOpenEmergencyOf(Einheit unit)
 {
  // The search runs from the end, so the most recent matching emergency wins. Units are compared
  // by identity, and an emergency with a transport target is skipped.
  for(int i = getList().size() - 1; i >= 0; i--)
  {
   Emergency emergency = (Emergency)getList().elementAt(i);
   if(emergency.getUnit() == unit && emergency.getTransportTarget() == null) return emergency;
  }
  return null;
 }
}
