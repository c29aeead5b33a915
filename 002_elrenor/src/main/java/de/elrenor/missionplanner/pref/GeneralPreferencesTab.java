/*
 * Builds the general preferences tab from two titled sections: startup, menu and error-log
 * checkboxes, and the map selection and text colours. Each editor is bound to a global property
 * and registered, so the inherited savePreferences stores it. A button exports the error log:
 * saveErrorLogFileAs writes a gzip file holding a program header, then the backup log if one
 * exists, then the current log. After a successful save the main frame's updatePreferences is
 * called.
 */
package de.elrenor.missionplanner.pref;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.tools.ui.FileChooserDialog;
import de.elrenor.tools.ui.GridBagPanel;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.prop.AbstractPreferencesTab;
import de.elrenor.tools.ui.prop.CheckBoxPropertyEditor;
import de.elrenor.tools.ui.prop.ColorPropertyEditor;
import de.elrenor.tools.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
  * The general preferences tab.
  *
  **/
public class GeneralPreferencesTab extends AbstractPreferencesTab
{
	private static final ResourceManager mRes = Constants.RESOURCE;

	/**
	  * Create the GUI.
	  *
	  **/
	public GeneralPreferencesTab()
	{
		JPanel main = new JPanel( new TabLayout( 1 ) );
		add( main );

		String msg = mRes.getString( "dialog.GeneralPreferencesTab.title" , "Allgemein" );
		GridBagPanel gp1 = new GridBagPanel();
		gp1.setBorder( BorderFactory.createTitledBorder( msg ) );
		main.add( gp1 );

		gp1.newRow();
		msg = mRes.getString
		(
			"dialog.GeneralPreferencesTab.showWelcomeDialogOnStartup",
			"Beim Start Willkommen-Dialog zeigen"
		);
		CheckBoxPropertyEditor chbPE = new CheckBoxPropertyEditor
		(
			msg , Global.getInstance().propShowWelcomeDialogOnStartup
		);
		gp1.add( chbPE );
		registerPropertyEditor( chbPE );

		gp1.newRow();
		msg = mRes.getString
		(
			"dialog.GeneralPreferencesTab.showNewEmergencyInMenuBar",
			"'Neuer Einsatz' in Menüleiste zeigen"
		);
		chbPE = new CheckBoxPropertyEditor
		(
			msg , Global.getInstance().propShowNewEmergencyMenuItem
		);
		gp1.add( chbPE );
		registerPropertyEditor( chbPE );

		gp1.newRow();
		msg = mRes.getString
		(
			"dialog.GeneralPreferencesTab.writeErrorLogFile",
			"Fehler in Log-Datei schreiben"
		);
		chbPE = new CheckBoxPropertyEditor
		(
			msg , Global.getInstance().propWriteErrorLogFile
		);
		gp1.add( chbPE );
		registerPropertyEditor( chbPE );

		gp1.newRow();
		msg = mRes.getString
		(
			"dialog.GeneralPreferencesTab.saveErrorLogFile",
			"Fehler-Log-Datei speichern unter..."
		);
		JButton saveErrorLogFileBt = new JButton( msg );
		saveErrorLogFileBt.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					saveErrorLogFileAs();
				}
			}
		);
		// The button is not a property editor, so it is not registered and stores no value.
		gp1.add( saveErrorLogFileBt );


		msg = mRes.getString( "dialog.GeneralPreferencesTab.map" , "Karte" );
		JPanel p1 = new JPanel( new TabLayout( 2 ) );
		p1.setBorder( BorderFactory.createTitledBorder( msg ) );
		main.add( p1 );

		msg = mRes.getString
		(
			"dialog.GeneralPreferencesTab.mapSelectionColor",
			"Farbe der Auswahl"
		);
		p1.add( new JLabel( msg ) );

		ColorPropertyEditor colPE = new ColorPropertyEditor
		(
			Global.getInstance().propMapSelectionColor
		);
		p1.add( colPE );
		registerPropertyEditor( colPE );

		msg = mRes.getString
		(
			"dialog.GeneralPreferencesTab.mapTextColor",
			"Farbe des Textes"
		);
		p1.add( new JLabel( msg ) );

		colPE = new ColorPropertyEditor
		(
			Global.getInstance().propMapTextColor
		);
		p1.add( colPE );
		registerPropertyEditor( colPE );
	}

	/**
	  * Let the user select a target file for the error log file.
	  *
	  **/
	private void saveErrorLogFileAs()
	{
		// The chooser proposes error.log.gz inside the configured save path, e.g. the save path
		// D:\data gives D:\data\error.log.gz.
		String savePath = Global.getInstance().propSavePath.getString();
		String defaultFile = savePath + File.separator + "error.log.gz";
		FileChooserDialog dlg =
		  FileChooserDialog.createSaveDialog( this , defaultFile , savePath );
		dlg.centerAndShow();
		// Nothing is written if the user cancels.
		if( dlg.getUserConfirmed() )
		{
			File targetFile = dlg.getSelectedFile();

			FileOutputStream out = null;
			FileInputStream bakIn = null;
			FileInputStream logIn = null;
			try
			{
				// The log file comes from the main frame's error output stream, and its backup is
				// the same absolute path with .bak appended, e.g. a log at X has its backup at
				// X.bak.
				File logFile = MainFrame.getInstance().getErrorMessageOutputStream().getLogFile();
				File bakLogFile = new File( logFile.getAbsolutePath() + ".bak" );

				out = new FileOutputStream( targetFile );
				GZIPOutputStream stream = new GZIPOutputStream( out );
				// A 10 KB buffer copies both inputs in chunks, and each write passes on only the
				// number of bytes that read returned.
				byte[] buffer = new byte[ 10 * 1024 ];

				// The program name...
				String header = "Program: " + Constants.PROGRAM_NAME + "\n";
				// getBytes uses the platform default charset for both the header and the
				// separator.
				stream.write( header.getBytes() );

				// The backup is optional; when it exists, its content comes before the current
				// log, with a marker line between them.
				if( bakLogFile.exists() )
				{
					bakIn = new FileInputStream( bakLogFile );
					int read;
					while( (read = bakIn.read( buffer )) != -1 )
						stream.write( buffer , 0 , read );

					String separator = "\n\n*** Concatinated with log file backup ***\n\n\n";
					stream.write( separator.getBytes() );
				}

				// The current log must exist; if it does not, opening it throws and the error
				// dialog names the target file.
				logIn = new FileInputStream( logFile );
				int read;
				while( (read = logIn.read( buffer )) != -1 )
					stream.write( buffer , 0 , read );
				// Closing the gzip stream writes its trailer and closes the target stream; without
				// this step the archive would be incomplete.
				stream.close();
			}
			catch( Exception exc )
			{
				Object[] args = { targetFile.getAbsolutePath() };
				String msg = mRes.getString
				(
					"shared.errorWriting",
					"Fehler beim Schreiben von {0}!",
					args
				);
				UiToolkit.showErrorDialog( MainFrame.getInstance() , msg , exc );
			}
			finally
			{
				// Closes whatever was opened, on every path; each close is wrapped so that one
				// failure does not skip the others.
				if( out != null )
					try
					{
						out.close();
					}
					catch( Exception exc ) {}

				if( bakIn != null )
					try
					{
						bakIn.close();
					}
					catch( Exception exc ) {}

				if( logIn != null )
					try
					{
						logIn.close();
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
		// updatePreferences on the main frame runs only after the inherited save succeeded; a
		// failed save returns false without calling it.
		if( super.savePreferences() )
		{
			MainFrame.getInstance().updatePreferences();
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
		return mRes.getString( "dialog.GeneralPreferencesTab.title" , "Allgemein" );
	}
}
