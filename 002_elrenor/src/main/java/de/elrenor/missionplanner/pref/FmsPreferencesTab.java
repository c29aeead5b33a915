/*
 * Builds the FMS preferences tab: an enable checkbox and a log-file field, both bound to global
 * properties, plus a setup button and a read-only HTML installation guide. Clicking the checkbox
 * runs updateValues, which enables the file field and the setup button only while FMS is enabled.
 * setupFms lets the user pick a directory, writes a batch file there that appends its arguments to
 * a log file, and puts that log path into the field. Registered editors are stored by the
 * inherited savePreferences, after which the main frame's FMS manager is reset.
 */
package de.elrenor.missionplanner.pref;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.FileChooserDialog;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.prop.AbstractPreferencesTab;
import de.elrenor.tools.ui.prop.BrowseTextFieldPropertyEditor;
import de.elrenor.tools.ui.prop.CheckBoxPropertyEditor;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
  * The preferences tab for FMS.
  *
  **/
public class FmsPreferencesTab extends AbstractPreferencesTab
{
	private static final ResourceManager mRes = Constants.RESOURCE;

	/** Checkbox to enable FMS. */
	private CheckBoxPropertyEditor mEnableFmsChBPE;

	/** Text field to enter the filename of the FMS log file. */
	private BrowseTextFieldPropertyEditor mFmsLogFilenamePE;

	/** The setup FMS button. */
	private JButton mSetupFmsBt;

	/**
	  * Create the GUI.
	  *
	  **/
	public FmsPreferencesTab()
	{
		// The tab itself is the root panel; the settings go at the top and the instructions fill
		// the remaining centre.
		JPanel main = this;
		main.setLayout( new BorderLayout() );

		JPanel p1 = new JPanel( new TabLayout( 1 ) );
		main.add( p1 , BorderLayout.NORTH );

		String msg = mRes.getString( "dialog.FmsPreferencesTab.preferences" , "Einstellungen" );
		p1.setBorder( BorderFactory.createTitledBorder( msg ) );

		msg = mRes.getString( "dialog.FmsPreferencesTab.enableFms" , "FMS-Anbindung aktivieren" );
		mEnableFmsChBPE = new CheckBoxPropertyEditor( msg , Global.getInstance().propEnableFms );
		mEnableFmsChBPE.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					updateValues();
				}
			}
		);
		p1.add( mEnableFmsChBPE );
		// Registering the editor lets the inherited savePreferences store its value into the bound
		// global property.
		registerPropertyEditor( mEnableFmsChBPE );

		JPanel p2 = new JPanel( new BorderLayout( 5 , 0 ) );
		p1.add( p2 );

		msg = mRes.getString( "dialog.FmsPreferencesTab.fmsLogFilename" , "FMS-Log-Datei" );
		p2.add( new JLabel( msg ) , BorderLayout.WEST );

		mFmsLogFilenamePE = new BrowseTextFieldPropertyEditor( Global.getInstance().propFmsLogFilename );
		p2.add( mFmsLogFilenamePE , BorderLayout.CENTER );
		registerPropertyEditor( mFmsLogFilenamePE );

		p2 = new JPanel();
		p1.add( p2 );

		msg = mRes.getString( "dialog.FmsPreferencesTab.setupFms" , "FMS einrichten" );
		mSetupFmsBt = new JButton( msg );
		mSetupFmsBt.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					setupFms();
				}
			}
		);
		p2.add( mSetupFmsBt );

		msg = mRes.getString( "dialog.FmsPreferencesTab.instructionText" , "" );
		JEditorPane instructionEP = new JEditorPane();
		// The HTML content type makes the localized instruction text render as formatted markup
		// rather than plain text.
		instructionEP.setContentType( "text/html" );
		instructionEP.setText( msg );
		instructionEP.setPreferredSize( new Dimension( 150 , 150 ) );
		instructionEP.setEditable( false );

		JScrollPane scrollpane = new JScrollPane( instructionEP );
		msg = mRes.getString( "dialog.FmsPreferencesTab.instruction" , "Installationsanleitung" );
		scrollpane.setBorder( BorderFactory.createTitledBorder( msg ) );
		main.add( scrollpane , BorderLayout.CENTER );

		// Deferred to the event queue so the scroll reset runs after the freshly filled pane has
		// been laid out, showing the instructions from the top.
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					scrollpane.getVerticalScrollBar().setValue( 0 );
				}
			}
		);
		// Applies the enabled state for the checkbox value loaded from the property before the tab
		// is shown.
		updateValues();
	}

	/**
	  * Update enabled flag ob other editors according to check box state.
	  *
	  **/
	private void updateValues()
	{
		// Only the enabled flags change; the field contents are kept while FMS is switched off.
		boolean enabled = mEnableFmsChBPE.isSelected();
		mFmsLogFilenamePE.setEnabled( enabled );
		mSetupFmsBt.setEnabled( enabled );
	}

	/**
	  * Ask for a target directory, create a batch file and fill the log file name text field.
	  *
	  **/
	private void setupFms()
	{
		// Ask for target directory.
		String pathName = "";
		// An existing log path seeds the chooser: the first element of splitFilename's result is
		// used as the start directory, and an empty field leaves the start directory empty.
		String logFileName = mFmsLogFilenamePE.getText();
		if( logFileName.length() != 0 )
		{
			String[] fileNameArr = IOToolkit.splitFilename( logFileName );
			pathName = fileNameArr[0];
		}

		String title = mRes.getString( "dialog.FmsPreferencesTab.selectTargetDirectoy" , "Zielverzeichnis wählen" );
		FileChooserDialog dlg =
		  new FileChooserDialog( this, false );
		dlg.setTitle( title );
		dlg.setCurrentDirectory( pathName );
		dlg.setDirectoriesOnly();
		dlg.centerAndShow();

		// Nothing is written and the field is left unchanged when the user cancels.
		if( dlg.getUserConfirmed() )
		{
			File targetPath = dlg.getSelectedFile();
			String targetPathName = targetPath.getAbsolutePath();
			// Creates the chosen directory and any missing parents; the boolean result is not
			// checked, so a failure only shows up when the batch file is opened.
			targetPath.mkdirs();

			// Example: target C:\fms gives the log C:\fms\FmsLogfile.txt and the batch file
			// C:\fms\FmsToLogfile.cmd.
			logFileName = targetPathName + File.separator + "FmsLogfile.txt";

			File batchFile = new File( targetPathName + File.separator + "FmsToLogfile.cmd" );
			FileOutputStream stream = null;

			try
			{
				stream = new FileOutputStream( batchFile );
				PrintWriter writer = new PrintWriter( stream );
				// Each run of the batch file appends its first, third and second arguments, in
				// that order, as one line to the quoted log path; the quotes keep paths with
				// spaces intact.
				writer.println( "@echo %1 %3 %2 >> \"" + logFileName + "\"" );
				writer.close();
				// The field is set only after the batch file was opened and written, so a failure
				// to open it leaves the previous value in place.
				mFmsLogFilenamePE.setText( logFileName );

				String msg = mRes.getString
				(
					"dialog.FmsPreferencesTab.setupFmsSucceed",
					"FMS ist eingerichtet unter {0}!\n\n" +
					"Sie müssen nun noch FMS32-PRO einrichten.",
					targetPathName
				);
				UiToolkit.showMessageDialog( this , msg );
			}
			catch( Exception exc )
			{
				Object[] args = { batchFile.getAbsolutePath() };
				String msg = mRes.getString
				(
					"shared.errorWriting",
					"Fehler beim Schreiben von {0}!",
					args
				);
				// Errors are shown with the main frame as owner and include the exception.
				UiToolkit.showErrorDialog( MainFrame.getInstance() , msg , exc );
			}
			finally
			{
				// Closes the raw stream on every path, including when the try block stopped early;
				// closing it again after writer.close has no further effect.
				if( stream != null )
					try
					{
						stream.close();
					}
					catch( Exception exc ) {}
			}
		}
	}

	/**
	  * Save the dialog values.
	  *
	  **/
	public boolean savePreferences()
	{
		// The FMS manager is reset only when the inherited save succeeds; otherwise false is
		// returned without touching it.
		if( super.savePreferences() )
		{
			MainFrame.getInstance().resetFmsManager();
			return true;
		}
		else
			return false;
	}

	/**
	  * Tab header message.
	  *
	  **/
	public String getTitle()
	{
		return mRes.getString( "dialog.FmsPreferencesTab.title" , "FMS" );
	}
}
