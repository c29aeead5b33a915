package de.elrenor.missionplanner.component;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.dialog.ProtokollDialog;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Protokollliste;
import de.elrenor.missionplanner.liste.Protokollzeile;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.ui.table.DynamicTableColumn;
import de.elrenor.tools.util.ResourceManager;

import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is the panel that shows the activity log.
 */
public class Protokolltabelle extends AbstractTableTab
{
	
	private static final ResourceManager mRes = Constants.RESOURCE;

	/**
	 * Creates a new Protokolltabelle for mission.
	 * Adds a listener to validate the log after changes.
	 */
	public Protokolltabelle(Einsatz einsatz)
	{
		super (einsatz, new Protokollliste(einsatz), mRes.getString("shared.statusChanges", "Statusmeldungen")); //$NON-NLS-1$ //$NON-NLS-2$

		// Sorting is turned off, so rows stay in list order. The duration update in
		// updateCurrentTime() relies on this, because it fires updates by list index.
		getTablePane().setSortable(false);
		
		// Validate the log after changes
		getList().getTableRowModel().addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent evt)
			{
				validateProtokoll();
			}
		});
		// Align column 2 to the right
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		// The renderer is attached to the column with model index 2, whatever its position on
		// screen.
		DynamicTableColumn col = getTablePane().getColumnModel().getColumnWithModelIndex(2, true);
		col.setCellRenderer(renderer);
	}
	
	/**
	 * Logs adding.
	 */
	public void log(Einheit einheit, Object o, int was)
	{
		((Protokollliste) getList()).log(einheit, o, was);
		// Column widths are recomputed after each logged row so that the new content fits.
		getTablePane().setPreferredColumnWidths();
	}
	
	/**
	 * Turn the logging of line additions on and off.
	 */
	public void setLoggingEnabled(boolean b)
	{
		((Protokollliste) getList()).setLoggingEnabled(b);
	}
	
	/**
	 * Updates the current time. When the minute has changed, the duration
	 * of each unit's latest row is updated and that row is repainted.
     */
	public void updateCurrentTime()
	{
		int oldTime = Protokollzeile.getCurrentTimeInMinutes();
		Protokollzeile.updateCurrentTime();
		int newTime = Protokollzeile.getCurrentTimeInMinutes();

		// Durations are refreshed at most once per minute, and only when the minute value has
		// changed.
		if (oldTime != newTime)
		{
			for (int i = 0; i < getList().size(); i++) 
			{
				Protokollzeile row = (Protokollzeile) getList().elementAt(i);
				// Only the latest row of each unit, which has no following row, still has an open
				// duration that grows with the current time.
				if (row.getNextRowForThisUnit() == null)
				{
					row.updateDuration();
					getTablePane().getModel().fireTableRowsUpdated(i, i);
				}
			}
		}
	}

	/**
	 * Ensures that timespans between rows are valid.
	 */
	private void validateProtokoll()
	{
		((Protokollliste) getList()).validateProtokoll();
	}
	
	
	public boolean editRow(AbstractTableRow tableRow)
	{
		ProtokollDialog dlg = new ProtokollDialog(this, getMission(), (Protokollzeile) tableRow);
		dlg.centerAndShow();
		return dlg.getUserConfirmed();
	}
	
	public AbstractTableRow createNewRow() 
	{
		return new Protokollzeile(getMission());
	}

}
