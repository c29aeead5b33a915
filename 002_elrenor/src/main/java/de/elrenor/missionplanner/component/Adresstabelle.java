/*
 * Manages the mission's address list as a table tab. New rows are empty addresses, and editing
 * opens an address dialog, but only after an address file has been set for the mission.
 */
package de.elrenor.missionplanner.component;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.dialog.EditAddressDialog;
import de.elrenor.missionplanner.dialog.EigenschaftenDialog;
import de.elrenor.missionplanner.liste.Adresse;
import de.elrenor.missionplanner.liste.Adressliste;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

/**
 * In dieser Klasse werden die Adressen verwaltet. Vom AbstractTableTab erbt sie die
 * Symbolleiste mit den wichtigsten Schaltflächen.
 */

public class Adresstabelle extends AbstractTableTab
{
 private final static ResourceManager mRes = Constants.RESOURCE;
 private Adressliste mAdressList;
 
 public Adresstabelle(Einsatz einsatz)
 {
  super(einsatz, new Adressliste(), mRes.getString("shared.addresses", "Adressen"));
 }

 /**
  * While no address file is set, this asks whether to set one, opens the properties dialog and
  * then tries again. It keeps asking until a file is set or the user declines, which returns false
  * so nothing is inserted.
  */
 public boolean editRow(AbstractTableRow tableRow)
 {
  String adrFilename = this.getMission().getAdressDateiname();
  if(adrFilename == null)
  {
   String msg = mRes.getString("component.Adresstabelle.error.1", "Sie haben keine Adressdatei angegeben.\n\nWollen Sie jetzt eine Adressdatei angegeben?");
   if(UiToolkit.showYesNoDialog(this, msg))
   {
    new EigenschaftenDialog(this, this.getMission()).centerAndShow();
    return editRow(tableRow);
   }
   else
   {
    return false;
   }
  }
  EditAddressDialog dlg = new EditAddressDialog(this, (Adresse)tableRow);
  dlg.centerAndShow();
  return dlg.getUserConfirmed();
 }

 public AbstractTableRow createNewRow()
 {
  return new Adresse();
 }
}
