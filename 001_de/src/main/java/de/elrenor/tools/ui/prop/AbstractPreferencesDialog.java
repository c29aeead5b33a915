/*
 * Builds a dialog that shows preference tabs in a tabbed pane above OK and Cancel buttons. Tabs
 * are kept in a vector in the same order as the pane's tabs, so the index of the selected tab also
 * finds the tab object. That lookup lets each tab refresh its content when it is selected. OK asks
 * every tab to save in turn and closes the dialog only if all of them report success. Cancel
 * closes the dialog without saving. init runs from the constructor, so a subclass override of init
 * runs before that subclass's own field initialisers.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.Global;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Zeigt einen Dialog mit beliebig vielen Tabs.
 * Je nach Implementation mit zusätzlichen Buttons am unteren Rand.
 *
 */
public abstract class AbstractPreferencesDialog implements ChangeListener, ActionListener
	{
	protected JDialog mDialog;
	
	/**
	 * Holds IPreferencesTab objects in the order they were added, so index i here is tab i in
	 * mTabbedPane; stateChanged depends on this match.
	 */
	protected Vector mPreferencesTabVector = new Vector();
	
	protected JTabbedPane mTabbedPane;

	protected JButton mOkButton;
	
	protected JButton mCancelButton;

	
	public AbstractPreferencesDialog(Component parent)
		{
		mDialog = UiToolkit.createDialog(parent, true);
		init();
		}

	public JDialog getDialog()
		{
		return mDialog;
		}

	protected void init()
		{
		String msg = Global.RESOURCE.getString("ui.pref.AbstractPreferencesDialog.title", "Einstellungen");
		mDialog.setTitle(msg);

		JPanel main = new JPanel(new BorderLayout());
		main.setBorder(Global.DIALOG_BORDER);
		mDialog.setContentPane(main);
		
		mTabbedPane = new JTabbedPane();
		mTabbedPane.addChangeListener(this);
		main.add(mTabbedPane, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		main.add(buttonPanel, BorderLayout.SOUTH);
		
		mOkButton = new JButton(Global.RESOURCE.getString("shared.ok", "OK"));
		mOkButton.addActionListener(this);
		buttonPanel.add(mOkButton);
		
		// Makes Enter in the dialog trigger OK, which goes through the same save-then-close path
		// as a click.
		mDialog.getRootPane().setDefaultButton(mOkButton);

		mCancelButton = new JButton(Global.RESOURCE.getString("shared.cancel", "Abbrechen"));
		mCancelButton.addActionListener(this);
		buttonPanel.add(mCancelButton);
		}
	
	public void centerAndShow()
		{
		UiToolkit.centerAndShow(mDialog);
		}
	
	/**
	 * Only the first tab is refreshed here, because it is the one shown when the dialog opens;
	 * later tabs are refreshed by stateChanged when selected. The vector is filled before addTab
	 * so a change event fired while adding finds the tab at its index.
	 */
	public void addPreferencesTab(IPreferencesTab tab)
		{
		if (mPreferencesTabVector.isEmpty() == true)
			{
			tab.updateContent();
			}
		
		mPreferencesTabVector.add(tab);
		mTabbedPane.addTab(tab.getTitle(), tab.getPreferencesComponent());
		}
	
	/**
	 * Stops at the first tab that returns false: tabs before it have already saved, and tabs after
	 * it are not called. With no tabs it returns true.
	 */
	protected boolean savePreferences()
		{
		for (int tabIdx=0; tabIdx<mPreferencesTabVector.size(); tabIdx++)
			{
			IPreferencesTab tab = (IPreferencesTab)mPreferencesTabVector.elementAt(tabIdx);
			boolean saveSucceed = tab.savePreferences();
			if (saveSucceed == false)
				{
				return false;
				}
			}
		
		return true;
		}
	
	
	////////////////////////////////////////////////////////////////////////////
	// begin ChangeListener
	public void stateChanged(ChangeEvent evt)
		{
		// The pane index is used directly as the vector index, which holds only while tabs are
		// added through addPreferencesTab.
		int selTabIdx = mTabbedPane.getSelectedIndex();
		IPreferencesTab selTab = (IPreferencesTab)mPreferencesTabVector.elementAt(selTabIdx);
		selTab.updateContent();
		}
	// end ChangeListener
	////////////////////////////////////////////////////////////////////////////
	
	
	////////////////////////////////////////////////////////////////////////////
	// begin ActionListener
	public void actionPerformed(ActionEvent evt)
		{
		if (evt.getSource() == mOkButton)
			{
			// A failed save keeps the dialog open so the user can correct the input.
			if (savePreferences() == true)
				{
				mDialog.dispose();
				}
			}
		else if (evt.getSource() == mCancelButton)
			{
			mDialog.dispose();
			}
		}
	// end ActionListener	
	////////////////////////////////////////////////////////////////////////////

	}
