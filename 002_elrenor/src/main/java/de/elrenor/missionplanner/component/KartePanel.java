package de.elrenor.missionplanner.component;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.missionplanner.dialog.EditLocationDialog;
import de.elrenor.missionplanner.dialog.LocationChangeDialog;
import de.elrenor.missionplanner.dialog.StateChangeDialog;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Location;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Is the panel that contains the {@link Karte map} and 
 * the toolbar with all the status buttons on top.
 *
 */
public class KartePanel extends JPanel implements ActionListener
{
	private static final ResourceManager mRes = Constants.RESOURCE;

	private Einsatz mMission;
	private Karte mMap;
	private JScrollPane mScrollPane;
	private JButton[] mStateBtArr;
	private JToolBar mToolBar;
	private JComboBox mZoomCB;
	private JButton mNewLocationBt;
	private LocationChangeDialog mQuestionDialog;
	private StateChangeDialog mStateChangeDialog;

	public KartePanel(Einsatz mission)
	{
		mMission = mission;
		init();
	}

	private void init()
	{
		setLayout(new BorderLayout());
		mMap = new Karte(mMission, mMission.getKarteDateiname());
		mScrollPane = new JScrollPane(mMap);
		add(mScrollPane, BorderLayout.CENTER);

		mToolBar = new JToolBar();
		add(mToolBar, BorderLayout.NORTH);
				
		State[] stateArr = Global.getInstance().getStateArr();
		mStateBtArr = new JButton[stateArr.length];
		for (int i = 0; i < stateArr.length; i++)
		{
			State state = stateArr[i];
			
			Image img = state.getButtonImage();
			if (img == null)
			{
				mStateBtArr[i] = UiToolkit.createToolBarButton(state.getName(), (ImageIcon) null);
			}
			else
			{
				ImageIcon icon = new ImageIcon(img);
				mStateBtArr[i] = UiToolkit.createToolBarButton(null, icon);
			}
			
			mStateBtArr[i].setToolTipText(state.getDescription());
			// The status buttons start disabled and are switched on only through
			// setStatusButtonsEnabled().
			mStateBtArr[i].setEnabled(false);
			mStateBtArr[i].addActionListener(this);
			mToolBar.add(mStateBtArr[i]);

			// Any failure while registering a key stroke is swallowed, so one bad shortcut never
			// stops the remaining buttons from being built.
			try 
			{ 
				if (state.getKeyStroke() != null)
				{
					registerKeyboardAction(this, Integer.toString(i), state.getKeyStroke(),
							JComponent.WHEN_IN_FOCUSED_WINDOW); 
				}
			}
			catch (Throwable thr) {}
		}

		Object[] items = { 
				mRes.getString("component.KartePanel.window", "Fenster"), //$NON-NLS-1$ //$NON-NLS-2$
				mRes.getString("component.KartePanel.width", "Breite"), //$NON-NLS-1$ //$NON-NLS-2$
				mRes.getString("component.KartePanel.height", "Höhe"), //$NON-NLS-1$ //$NON-NLS-2$
				"50%",  //$NON-NLS-1$
				"66%", //$NON-NLS-1$
				"100%", //$NON-NLS-1$
				"150%", //$NON-NLS-1$
				"200%" //$NON-NLS-1$
				};
		mZoomCB = new JComboBox(items);
		// The combo box is editable, so its text may be any percentage the user types, not only
		// the listed entries.
		mZoomCB.setEditable(true);
		mZoomCB.setSelectedItem("100%"); //$NON-NLS-1$
		mZoomCB.addActionListener(this);
		mZoomCB.setMaximumSize(new Dimension(60, 20));
		mToolBar.add(mZoomCB);

		// "Create a new location" button
		String msg = mRes.getString("component.KartePanel.createLocation", "Neuen Ort erstellen"); //$NON-NLS-1$ //$NON-NLS-2$
		mNewLocationBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Location24.gif");  //$NON-NLS-1$
		mNewLocationBt.addActionListener(this);
		mToolBar.add(mNewLocationBt);
	}

	/**
	 * Loads zoom factor and scroll positions of the map.
	 */
	public void load(ObjectInputStream in, int version) throws IOException, ClassNotFoundException 
	{
		// Reads the values in the order save() writes them: zoom factor, then horizontal, then
		// vertical scroll position.
		getKarte().setZoomFaktor(in.readDouble());
		// Shows the restored zoom as a whole percentage, e.g. 0.666 becomes "66%".
		mZoomCB.setSelectedItem(((int) (100 * getKarte().getZoomFaktor())) + "%"); //$NON-NLS-1$
		
		final int horizontalValue = in.readInt();
		final int verticalValue = in.readInt();
		// The scroll bars are set later on the event thread, so that the map's new size after the
		// zoom change is in place first. Otherwise the values could be clamped to the old extent.
		SwingUtilities.invokeLater(new Runnable() { public void run()
		{
			getScrollPane().getHorizontalScrollBar().setValue(horizontalValue);
			getScrollPane().getVerticalScrollBar().setValue(verticalValue);
		}});
	}
	
	/**
	 * Saves zoom factor and scroll positions of the map.
	 */
	public void save(ObjectOutputStream out) throws IOException 
	{
		out.writeDouble(getKarte().getZoomFaktor());

		int horizontalValue = getScrollPane().getHorizontalScrollBar().getValue();
		int verticalValue = getScrollPane().getVerticalScrollBar().getValue();
		out.writeInt(horizontalValue);
		out.writeInt(verticalValue);
	}

	/**
	 * Returns the map in the center of this panel.
	 */
	public Karte getKarte()
	{
		return mMap;
	}

	public JScrollPane getScrollPane()
	{
		return mScrollPane;
	}
	
	/**
	 * Activates or deactivates the status buttons in the toolbar.
	 */
	public void setStatusButtonsEnabled(boolean b)
	{
		for (int i = 0; i < mStateBtArr.length; i++) 
		{
			mStateBtArr[i].setEnabled(b);
		}
	}

	public void showQuestionDialog(Einheit einheit, State state)
	{
		// Only one question dialog is kept: any earlier one is disposed before a new one is shown.
		disposeQuestionDialog();
		mQuestionDialog = new LocationChangeDialog(this, mMission, einheit, state);
		mQuestionDialog.showInCornerOf(mScrollPane, 4, 1);
	}
	
	public void disposeQuestionDialog()
	{
		if (mQuestionDialog != null)
		{
			mQuestionDialog.getDialog().dispose();
		}
	}
	
	private void setActiveUnitState(State state)
	{
		Einheit einheit = mMap.getEinheitAktiv();
		
		// A state with no question text (null or empty) is applied at once. Otherwise the user is
		// asked first through the dialog.
		String question = state.getQuestion();
		if (question == null || question.length() == 0)
		{
			einheit.setState(state);
			disposeQuestionDialog();
		}
		else
		{
			showQuestionDialog(einheit, state);
	    }
		mMap.repaint();
	}

	/**
	 * Sets a state that came in for a unit (e.g. by FMS) as its state button would, on the event
	 * thread. A state with a question is queued as a tab of the state change dialog.
	 */
	public void setUnitState(final Einheit unit, final State state, final String text)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				String question = state.getQuestion();
				if (question == null || question.length() == 0)
				{
					unit.setState(state);
					mMap.repaint();
				}
				else
				{
					if (mStateChangeDialog == null)
					{
						mStateChangeDialog = new StateChangeDialog(mScrollPane, mMission);
					}
					mStateChangeDialog.addTab(unit, state, text);
				}
			}
		});
	}

	/**
	 * Creates a dialog to create a new location.
	 * If the user confirms, adds the location to the location list.
	 */
	private void createLocation()
	{
		// The new location is added to the list only if the user confirms the dialog. On cancel it
		// is dropped.
		Location e = new Location(mMission, true);
		EditLocationDialog dlg = new EditLocationDialog(this, mMission, e);
		dlg.centerAndShow();
		if (dlg.getUserConfirmed())
		{
			mMission.getLocationList().add(e);
			mMap.repaint();
		}
	}

	/**
	 * Handles user actions.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == mZoomCB)
		{
			MainFrame.getInstance().setWaitCursor();
			
			try
			{
				double neuerZoom = 1;
				mMap.getZoomFaktor();
				String s = (String) mZoomCB.getSelectedItem();
				double scrollWidth = mScrollPane.getWidth();
				double scrollHeight = mScrollPane.getHeight();
				// The three fit modes are recognized by their localized label, so these keys and
				// defaults must match the combo box items built in init().
				if (s.equals(mRes.getString("component.KartePanel.window", "Fenster"))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// The fit-to-window mode takes the smaller of the two ratios so the whole map
					// fits. For example, a 804x604 view and a 1600x1200 map give min(0.5, 0.5) = 0.5.
					double breiteZoom = (scrollWidth - 4) / mMap.getOriginalBreite();
					double hoeheZoom = (scrollHeight - 4) / mMap.getOriginalHoehe();
					neuerZoom = Math.min(breiteZoom, hoeheZoom);
				}
				else if (s.equals(mRes.getString("component.KartePanel.width", "Breite"))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// The width and height modes subtract 20 pixels, where the window mode subtracts
					// 4.
					neuerZoom = (scrollWidth - 20) / mMap.getOriginalBreite();
				}
				else if (s.equals(mRes.getString("component.KartePanel.height", "Höhe"))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					neuerZoom = (scrollHeight - 20) / mMap.getOriginalHoehe();
				}
				else
				{
					// Typed text may omit the percent sign: "75" and "75%" both give 0.75. Text that
					// is not a number makes parseDouble throw, and the wait cursor is still reset.
					int prozentPos = s.indexOf('%');
					if (prozentPos != -1)
					{
						s = s.substring(0, prozentPos);
					}
					neuerZoom = Double.parseDouble(s) / 100;
				}

				mMap.setZoomFaktor(neuerZoom);
				// The selection is rewritten with the zoom the map actually holds, as a truncated
				// whole percentage. This shows computed fit zooms in the same percent form as the
				// listed entries.
				mZoomCB.setSelectedItem("" + (int) (mMap.getZoomFaktor() * 100) + "%"); //$NON-NLS-1$ //$NON-NLS-2$

				// Update Karte
				mScrollPane.setViewportView(mMap);
			}
			finally
			{
				MainFrame.getInstance().setDefaultCursor();
			}
		}
		else if (evt.getSource() == mNewLocationBt)
		{
			createLocation();
		}
		else
		{
			State[] stateArr = Global.getInstance().getStateArr();
			for (int i = 0; i < stateArr.length; i++)
			{
				// A state is triggered either by its toolbar button or by its key stroke, whose
				// command is the state's index; the key acts only while the button is enabled.
				if (evt.getSource() == mStateBtArr[i]
						|| (evt.getSource() == this && mStateBtArr[i].isEnabled() && Integer.toString(i).equals(evt.getActionCommand())))
				{
					setActiveUnitState(stateArr[i]);
				}
			}
		}
	}
}
