/*
 * Manages the mission's units as a table tab. New units are placed at the centre of the map, and
 * every change to the table refreshes the unit choice in the helper table.
 */
package de.elrenor.missionplanner.component;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.missionplanner.dialog.EinheitDialog;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Einheitliste;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SerialManager;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * In dieser Klasse werden die Einheiten verwaltet. Vom AbstractTableTab erhält sie die
 * Symbolleiste mit den wichtigsten Schaltflächen.
 */

public class Einheittabelle extends AbstractTableTab
{
 private final static ResourceManager mRes = Constants.RESOURCE;

 public Einheittabelle(Einsatz mission)
 {
  super(mission, new Einheitliste(mission), mRes.getString("shared.units", "Einheiten"));

  // Bei Änderungen der Einheiten die Einheitenauswahl der Helfertabelle aktualisieren
  this.getTablePane().getModel().addTableModelListener(new TableModelListener()
  {
   public void tableChanged(TableModelEvent evt)
   {
    Einheittabelle.this.getMission().getHelfertabelle().updateEinheitenCB();
   }
  });
 }

 public boolean editRow(AbstractTableRow tableRow)
 {
  // createNewRow can return null, and this guard turns that into a refusal so insertNewRow adds
  // nothing.
  if(tableRow == null) return false;
  Einheit akt = (Einheit)tableRow;
  EinheitDialog dlg = new EinheitDialog(MainFrame.getInstance(), this.getMission(), akt);
  dlg.centerAndShow();
  return dlg.getUserConfirmed();
 }

 /**
  * When the stored user name does not decode, the number of units is capped at
  * MAX_UNITS_WHEN_NOT_REGISTERED. Reaching the cap shows an error and returns null; otherwise it
  * returns a new unit centred on the mission's map.
  */
 public AbstractTableRow createNewRow()
 {
  String encodedUsername = Global.getInstance().propEncodedUsername.getString();
  String registrationName = SerialManager.decodeUsername(encodedUsername);
  if(registrationName == null && this.getList().size() >= Constants.MAX_UNITS_WHEN_NOT_REGISTERED)
  {
   Object[] args = {new Integer(Constants.MAX_UNITS_WHEN_NOT_REGISTERED)};
   String msg = mRes.getString("component.Einheittabelle.error.1", "In der unregistrierten Version können nicht mehr als {0} Einheiten angelegt werden!", args);
   UiToolkit.showErrorDialog(this, msg);
   return null;
  }
  Einheit akt = new Einheit(this.getMission());
  Karte map = this.getMission().getKartePanel().getKarte();
  map.centerMapObject(akt);
  return akt;
 }
}
