/*
 * Builds a start-up dialog with three actions (new mission, open mission, tutorial), a checkbox
 * tied to the show-on-startup preference, and a close button. Every button reports to
 * actionPerformed, which sends the new, open and tutorial requests to the main frame singleton.
 * The new and open actions close the dialog only when the main frame returns true, while the
 * tutorial button leaves it open. The checkbox state is written back to its property by saveValues
 * once the wrapped window fires its closed event.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.prop.CheckBoxPropertyEditor;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WelcomeDialog extends AbstractDialog
	implements ActionListener
{
	private static final ResourceManager mRes = Constants.RESOURCE;
	private JButton mNewMissionBt;
	private JButton mOpenMissionBt;
	private JButton mTutorialBt;
	private CheckBoxPropertyEditor mShowOnStartupChB;
	private JButton mCloseBt;

	public WelcomeDialog(Component parent)
	{
		super(parent, false);

		String msg = mRes.getString("dialog.WelcomeDialog.title", "Willkommen");
		setTitle(msg);

		Insets buttonInsets = new Insets(1, 1, 1, 1);

		JPanel p, main;
		// A single-column layout stacks the button grid, the checkbox and the close-button row in
		// that order.
		main = new JPanel(new TabLayout(1));
		main.setBorder(Constants.DIALOG_BORDER);
		setContentPane(main);

		// Two columns pair each icon button with its description label, so buttons and labels must
		// be added alternately.
		p = new JPanel(new TabLayout(2));
		main.add(p);
		Icon icon = ImageToolkit.createImageIconOfJar("/de/elrenor/missionplanner/img/New24.gif");
		mNewMissionBt = new JButton(icon);
		mNewMissionBt.setMargin(buttonInsets);
		mNewMissionBt.addActionListener(this);
		p.add(mNewMissionBt);
		msg = mRes.getString("dialog.WelcomeDialog.newBt.decr", "Einen neuen Einsatz planen.");
		p.add(new JLabel(msg));

		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/missionplanner/img/Open24.gif");
		mOpenMissionBt = new JButton(icon);
		mOpenMissionBt.setMargin(buttonInsets);
		mOpenMissionBt.addActionListener(this);
		p.add(mOpenMissionBt);
		msg = mRes.getString("dialog.WelcomeDialog.openBt.decr", "Einen gespeicherten Einsatz öffnen.");
		p.add(new JLabel(msg));

		icon = ImageToolkit.createImageIconOfJar("/de/elrenor/missionplanner/img/Information24.gif");
		mTutorialBt = new JButton(icon);
		mTutorialBt.setMargin(buttonInsets);
		mTutorialBt.addActionListener(this);
		p.add(mTutorialBt);
		msg = mRes.getString("dialog.WelcomeDialog.tutorialBt.decr", "Ein Tutorial beginnen.");
		p.add(new JLabel(msg));

		msg = mRes.getString("dialog.WelcomeDialog.showOnStartup", "Dieses Fenster beim Start zeigen");
		// The editor is tied to the global show-on-startup property, and saveValues pushes its
		// state back through saveProperty.
		mShowOnStartupChB = new CheckBoxPropertyEditor(msg, Global.getInstance().propShowWelcomeDialogOnStartup);
		main.add(mShowOnStartupChB);

		p = new JPanel();
		main.add(p);
		msg = mRes.getString("shared.close", "Schließen");
		mCloseBt = new JButton(msg);
		mCloseBt.addActionListener(this);
		setDefaultButton(mCloseBt);
		p.add(mCloseBt);


		// Sizing runs after all components are added so that the dialog fits them.
		pack();

		// Saving hangs on the window's closed event rather than on the close button, so it also
		// runs when a confirmed new or open action disposes the dialog.
		getDialog().addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent evt)
			{ saveValues(); }
		});
	}

	final void saveValues()
	{
		mShowOnStartupChB.saveProperty();
	}

	public void actionPerformed(ActionEvent evt)
	{
		if(evt.getSource() == mNewMissionBt)
		{
			boolean userConfirmed = MainFrame.getInstance().dateiNeu();
			// A false result from the main frame keeps the dialog open so the user can make
			// another choice.
			if(userConfirmed) { dispose(); }
		}
		else if(evt.getSource() == mOpenMissionBt)
		{
			boolean userConfirmed = MainFrame.getInstance().dateiOeffnen();
			if(userConfirmed) { dispose(); }
		}
		else if(evt.getSource() == mTutorialBt) { MainFrame.getInstance().showTutorial(true); }
		else if(evt.getSource() == mCloseBt) { dispose(); }
	}
}
