/*
 * Shows one SongTable per tab and presents the whole tab set as a single SongTableInterface. Most
 * calls go only to the table in the selected tab, while songDataChanged and validateSongs go to
 * every tab. Each table reports selection and model events through two shared forwarder listeners,
 * which pass them to the panel's own listener lists. A tab switch fires both kinds of event with a
 * null argument. The constructor creates the first tab, and removeCurrentTab never removes the
 * last one, so a selected table normally exists for the delegating calls.
 */
package de.elrenor.playlist.ui.table;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Song;

import java.awt.BorderLayout;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/*******************************************************************************
 * Eines oder mehrere SongTable.
 */
public class SongTablePanel extends JPanel implements SongTableInterface
{
	/**
	 * These are plain lists that allow duplicates, so a listener added twice is notified twice.
	 * Removal is only offered for table-model listeners.
	 */
	private ArrayList mListSelectionListenerList = new ArrayList();
	private ArrayList mTableModelListenerList = new ArrayList();
	/**
	 * One forwarder instance is registered on every table, so events from any tab reach the
	 * panel's listeners with the original event object.
	 */
	private ListSelectionListener mListSelectionListenerForwarder = new ListSelectionListener()
	{
			public void valueChanged(ListSelectionEvent evt)
			{
				fireSelectionChanged(evt);
			}
	};
	private TableModelListener mTableModelListenerForwarder = new TableModelListener()
	{
			public void tableChanged(TableModelEvent evt)
			{
				fireTableChanged(evt);
			}
	};
	/**
	 * While this flag is true, fireTableChanged drops model events; selection events are still
	 * forwarded.
	 */
	private boolean mIgnoreTableModelChanges;

	private JTabbedPane mTabbedPane
		= new JTabbedPane();


	public SongTablePanel()
	{
		super(new BorderLayout());

		mTabbedPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				// Beim Tabwechsel aendern sich Auswahl und angezeigte Tabelle,
				// deshalb werden beide Events explizit gefeuert:
				fireSelectionChanged(null);
				// Listeners must accept a null event, because no source table or row range is
				// known here.
				fireTableChanged(null);
			}
		});
		add(mTabbedPane);

		// If the method or field lookup fails, the stack trace is printed and the tabs keep the
		// default layout policy.
		try
		{
			// Scrollbare Tabs per Reflection einstellen;
			// schlaegt das fehl, bleibt das Standard-Layout.
			Method setTabLayoutPolicy = JTabbedPane.class.getMethod("setTabLayoutPolicy", int.class);
			int scrollTabLayout = JTabbedPane.class.getField("SCROLL_TAB_LAYOUT").getInt(null);
			setTabLayoutPolicy.invoke(mTabbedPane, new Integer(scrollTabLayout));
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		// Creating the first tab here means getCurrentTable returns a table as soon as
		// construction finishes.
		addTab();
	}


	/**
	 * Listeners are called in the order they were registered.
	 */
	private void fireSelectionChanged(ListSelectionEvent evt)
	{
		for (int i = 0; i < mListSelectionListenerList.size(); i++)
		{
			ListSelectionListener lst = (ListSelectionListener)mListSelectionListenerList.get(i);
			lst.valueChanged(evt);
		}
	}


	private void fireTableChanged(TableModelEvent evt)
	{
		if (!mIgnoreTableModelChanges)
		{
			for (int i = 0; i < mTableModelListenerList.size(); i++)
			{
				TableModelListener lst = (TableModelListener)mTableModelListenerList.get(i);
				lst.tableChanged(evt);
			}
		}
	}


	/**
	 * The new table takes its column order and widths from the table selected until now; for the
	 * very first tab it takes them from the properties instead. Widths are copied only when
	 * automatic preferred widths are switched off.
	 */
	public void addTab()
	{
		PlaylistProperties prop = PlaylistProperties.getInstance();

		String title = Constants.RESOURCE.getString("ui.SongTablePanel.newTab", "Neuer Tab");
		SongTable table = new SongTable();
		table.addListSelectionListener(mListSelectionListenerForwarder);
		table.addTableModelListener(mTableModelListenerForwarder);

		// This is read before the new tab is added, so it still refers to the previous tab; it is
		// null only on the first call from the constructor.
		SongTable currentTable = getCurrentTable();
		
		int[] columnOrder;
		if (currentTable != null)
			columnOrder = currentTable.getColumnModel().getColumnOrder();
		else
			columnOrder = prop.propChoiceTableColumnOrder.getIntArray();
		if (columnOrder != null)
			table.getColumnModel().setColumnOrder(columnOrder);

		if (!prop.propAutoPreferredColumnWidth.getBoolean())
		{
			if (currentTable != null)
				table.setColumnWidths(currentTable.getColumnWidths());
			else
			{
				int[] columnWidthArr = prop.propChoiceTableColumnWidths.getIntArray();
				if (columnWidthArr != null)
					table.setColumnWidths(columnWidthArr);
			}
		}

		mTabbedPane.addTab(title, table);
		// Selecting the new tab triggers the change listener, so listeners receive null selection
		// and model events.
		mTabbedPane.setSelectedIndex(mTabbedPane.getTabCount() - 1);
	}


	/**
	 * With a single tab this does nothing, which keeps at least one table present.
	 */
	public void removeCurrentTab()
	{
		if (mTabbedPane.getTabCount() > 1)
			mTabbedPane.removeTabAt(mTabbedPane.getSelectedIndex());
	}
	
	
	public int getTabCount()
	{
		return mTabbedPane.getTabCount();
	}


	public void setColumnOrder(int[] orderArr)
	{
		getCurrentTable().getColumnModel().setColumnOrder(orderArr);
	}


	public int[] getColumnOrder()
	{
		return getCurrentTable().getColumnModel().getColumnOrder();
	}


	public void setCurrentTabTitle(String title)
	{
		mTabbedPane.setTitleAt(mTabbedPane.getSelectedIndex(), title);
	}


	/**
	 * This returns null if no tab is selected, and the delegating methods below would then fail.
	 */
	public SongTable getCurrentTable()
	{
		return (SongTable)mTabbedPane.getSelectedComponent();
	}


	public void addListSelectionListener(ListSelectionListener listener)
	{
		mListSelectionListenerList.add(listener);
	}


	public void addTableModelListener(TableModelListener listener)
	{
		mTableModelListenerList.add(listener);
	}


	public void removeTableModelListener(TableModelListener listener)
	{
		mTableModelListenerList.remove(listener);
	}


	public boolean isSelectionEmpty()
	{
		return getCurrentTable().isSelectionEmpty();
	}


	public int getMinSelectionIndex()
	{
		return getCurrentTable().getMinSelectionIndex();
	}


	public int getMaxSelectionIndex()
	{
		return getCurrentTable().getMaxSelectionIndex();
	}


	public Song[] getSelectedSongs()
	{
		return getCurrentTable().getSelectedSongs();
	}


	public void moveSelectedRows(int nrRows)
	{
		getCurrentTable().moveSelectedRows(nrRows);
	}


	public void copySelectionToClipboard()
	{
		getCurrentTable().copySelectionToClipboard();
	}


	public void insertClipboard()
	{
		getCurrentTable().insertClipboard();
	}


	public void rememberSelection()
	{
		getCurrentTable().rememberSelection();
	}


	public void setRememberedSelection()
	{
		getCurrentTable().setRememberedSelection();
	}


	public void addSong(Song song)
	{
		getCurrentTable().addSong(song);
	}


	public Song getSongAt(int row)
	{
		return getCurrentTable().getSongAt(row);
	}


	/**
	 * Every tab is notified, not only the visible one.
	 */
	public void songDataChanged(Song changedSong)
	{
		for (int i = 0; i < mTabbedPane.getTabCount(); i++)
		{
			SongTable table = (SongTable)mTabbedPane.getComponentAt(i);
			table.songDataChanged(changedSong);
		}
	}


	public int getRowCount()
	{
		return getCurrentTable().getRowCount();
	}


	public void mixRows()
	{
		getCurrentTable().mixRows();
	}

	public void removeSelectedSongs()
	{
		getCurrentTable().removeSelectedSongs();
	}


	public void deleteAllRows()
	{
		getCurrentTable().deleteAllRows();
	}
	
	
	/**
	 * Repeating the current value returns early without refiring. The flag is passed only to the
	 * currently selected table. Switching it off fires one null model event so that listeners can
	 * catch up on the changes they missed.
	 */
	public void setIgnoreModelChanges(boolean ignoreModelChanges)
	{
		if (mIgnoreTableModelChanges == ignoreModelChanges) return;
		mIgnoreTableModelChanges = ignoreModelChanges;
		getCurrentTable().setIgnoreModelChanges(ignoreModelChanges);
		if (!ignoreModelChanges)
			fireTableChanged(null);
	}
	
	
	public void validateSongs()
	{
		for (int i = 0; i < mTabbedPane.getTabCount(); i++)
		{
			SongTable table = (SongTable)mTabbedPane.getComponentAt(i);
			table.validateSongs();
		}
	}
}
