/*
 * Main window of the mission planner. It holds at most one open mission (Einsatz), shows that
 * mission's tables and panels as tabs, and offers file, export, print, preference and registration
 * actions. main creates the single frame, sends System.err into an ErrorMessageOutputStream, calls
 * init, shows the window and then starts a thread for the registration prompts. Every menu item
 * reports to actionPerformed, which picks the action by comparing the event source with the item
 * fields. mMission and mTabbedPane change together, and eineDateiIstOffen keeps the menu
 * enablement and the tabs in step with whether a mission is open.
 */
package de.elrenor.missionplanner;

import de.elrenor.missionplanner.component.AbstractTableTab;
import de.elrenor.missionplanner.dialog.DruckenDialog;
import de.elrenor.missionplanner.dialog.EigenschaftenDialog;
import de.elrenor.missionplanner.dialog.RisikoAbschaetzungDialog;
import de.elrenor.missionplanner.dialog.TutorialDialog;
import de.elrenor.missionplanner.dialog.WelcomeDialog;
import de.elrenor.missionplanner.pref.PreferencesDialog;
import de.elrenor.tools.excel.ExcelToolkit;
import de.elrenor.tools.io.ErrorMessageOutputStream;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.ExtensionFileFilter;
import de.elrenor.tools.ui.FileChooserDialog;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SerialManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Hauptfenster des Programms
 */
public class MainFrame extends JFrame implements ActionListener
{

    /**
     * Looks up localized texts, falling back to the given default text when a key is absent; {n}
     * placeholders are filled from the args arrays passed alongside.
     */
    private static final ResourceManager mRes = Constants.RESOURCE;
    /**
     * Set once in main and running the startup and repeated registration prompts described there.
     */
    public static Thread mLicenceThread;
    private static ErrorMessageOutputStream mErrorMessageOutputStream;
    /**
     * Assigned only in main before init runs, so getInstance returns null until main has run.
     */
    private static MainFrame mFrameSingleton;
    private JPanel mMainPanel;
    private JTabbedPane mTabbedPane;
    private JMenuItem mNewFileMI;
    private JMenuItem mOpenFileMI;
    private JMenuItem mSaveFileMI;
    private JMenuItem mSaveFileAsMI;
    private JMenuItem mCloseFileMI;
    private JMenuItem mExportMI;
    private JMenuItem mPrintMI;
    private JMenuItem mEstimateRiskMI;
    private JMenuItem mFilePropertiesMI;
    private JMenuItem mGeneralPreferencesMI;
    private JMenuItem mExitMI;
    private JMenuItem mShowTutorialMI;
    private JMenuItem mShowLicenceMI;
    /**
     * Added straight to the menu bar rather than into a menu, bound to F7, and shown or hidden by
     * updatePreferences.
     */
    private JMenuItem mNewEmergencyMI;
    /**
     * Null whenever no mission is open; dateiNeu and dateiOeffnen set it, dateiSchliessen closes
     * and clears it, and the close and export paths read it without their own null check because
     * eineDateiIstOffen disables those items while it is null.
     */
    private Einsatz mMission;

    /**
     * Initialisiert das Fenster mit Menü und Hauptpanel
     */
    private void init()
    {
        // Titel setzen
        updateTitle();

        // Größe maximieren
        UiToolkit.maximizeFrame(this);

        // Icon setzen
        Image iconImage = ImageToolkit
                .createImageOfJar("/de/elrenor/missionplanner/img/Icon.gif");
        setIconImage(iconImage);

        // Listener definieren. The window closes only through beenden().
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE the window stays open if beenden returns early, for example
        // when the user cancels the save chooser in the close prompt.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                beenden();
            }
        });

        // Hauptpanel erstellen
        mMainPanel = new JPanel(new BorderLayout());
        setContentPane(mMainPanel);

        // MenuBar
        JMenuBar menuBar = new JMenuBar();
        // A left-aligned FlowLayout with zero gaps lines up the two menus and the bare emergency
        // item side by side in the bar.
        menuBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setJMenuBar(menuBar);

        // Datei Menu
        String msg = mRes.getString("MainFrame.file", "Datei");
        JMenu menu = new JMenu(msg);
        msg = mRes.getString("MainFrame.file.mnemonic", "d");
        // The mnemonic text must not be empty here, because charAt(0) is called without the length
        // check that createMenuItem makes.
        menu.setMnemonic(msg.charAt(0));
        menuBar.add(menu);

        // Each item must stay stored in its field, since actionPerformed tells the items apart
        // only by comparing the event source against these fields.
        menu.add(mNewFileMI = createMenuItem("MainFrame.new", "New16.gif"));
        mNewFileMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                KeyEvent.CTRL_MASK));
        menu.add(mOpenFileMI = createMenuItem("MainFrame.open", "Open16.gif"));
        mOpenFileMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                KeyEvent.CTRL_MASK));
        menu.add(mSaveFileMI = createMenuItem("MainFrame.save", "Save16.gif"));
        mSaveFileMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                InputEvent.CTRL_MASK));
        menu.add(mSaveFileAsMI = createMenuItem("MainFrame.saveAs",
                "SaveAs16.gif"));
        menu.add(mCloseFileMI = createMenuItem("MainFrame.close", null));
        menu.addSeparator();
        menu.add(mExportMI = createMenuItem("MainFrame.export", "Export16.gif"));
        menu.add(mPrintMI = createMenuItem("MainFrame.print", "Print16.gif"));
        mPrintMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                InputEvent.CTRL_MASK));
        menu.add(mFilePropertiesMI = createMenuItem("MainFrame.fileProperties",
                "Properties16.gif"));
        menu.addSeparator();
        // Risk estimation and general preferences are not touched by eineDateiIstOffen, so they
        // stay usable with no mission open.
        menu.add(mEstimateRiskMI = createMenuItem("MainFrame.estimateRisk",
                null));
        menu.add(mGeneralPreferencesMI = createMenuItem(
                "MainFrame.generalPreferences", "Preferences16.gif"));
        menu.addSeparator();
        menu.add(mExitMI = createMenuItem("MainFrame.exit", null));

        // Emergency Menu
        menuBar.add(mNewEmergencyMI = createMenuItem("MainFrame.newEmergency",
                "Icon.gif"));
        // F7 is bound with no modifier keys, so a single key press adds a new emergency row.
        mNewEmergencyMI.setAccelerator(KeyStroke
                .getKeyStroke(KeyEvent.VK_F7, 0));

        // Hilfe Menu
        msg = mRes.getString("MainFrame.help", "?");
        menu = new JMenu(msg);
        msg = mRes.getString("MainFrame.help.mnemonic", "?");
        menu.setMnemonic(msg.charAt(0));
        menuBar.add(menu);

        menu
                .add(mShowTutorialMI = createMenuItem("MainFrame.showTutorial",
                        "Information16.gif"));
        menu.addSeparator();
        // All item fields must be assigned before the two calls below: eineDateiIstOffen(false)
        // disables the mission items, and updatePreferences hides or shows the emergency item and
        // needs the error stream that main builds before init.
        menu.add(mShowLicenceMI = createMenuItem("MainFrame.showLicence",
                "History16.gif"));

        // Im Anfang keine Datei geöffnet
        eineDateiIstOffen(false);

        // Preferences
        updatePreferences();
    }

    /**
     * Diese Methode erzeugt ein JMenuItem für das Menü des Hauptfensters.
     * 
     * @param messageKey
     *            key des Textes für das MenuItem
     * @param iconFilename
     *            Filename des Icons aus dem jar Archive. Wenn null, wird ein
     *            leeres Icon benutzt
     * @return JMenuItem
     */
    private JMenuItem createMenuItem(String messageKey, String iconFilename)
    {
        // A null file name is replaced by the blank image, so every item gets an icon from the
        // same image folder.
        if (iconFilename == null) iconFilename = "Empty16.gif";
        // Icon erzeugen
        Icon icon = ImageToolkit
                .createImageIconOfJar("/de/elrenor/missionplanner/img/"
                        + iconFilename);
        // MenuItem mit Icon und Mnemonic erzeugen
        String msg = mRes.getString(messageKey, messageKey);
        JMenuItem mi = new JMenuItem(msg, icon);
        // The fallback is the key text itself, so a missing mnemonic for "MainFrame.new" yields
        // "MainFrame.new.mnemonic" and charAt(0) gives 'M'.
        msg = mRes.getString(messageKey + ".mnemonic", messageKey
                + ".mnemonic");
        // A resource value that is present but empty leaves the item without a mnemonic instead of
        // failing on charAt(0).
        if (msg.length() > 0) mi.setMnemonic(msg.charAt(0));
        // Als ActionListener hinzufügen
        mi.addActionListener(this);
        // Zurückgeben
        return mi;
    }

    /**
     * Returns the frame built in main; it is null before main runs.
     */
    public static MainFrame getInstance()
    {
        return mFrameSingleton;
    }

    /**
     * Returns the static stream created in main, which the rest of the program reaches through the
     * frame instance.
     */
    public ErrorMessageOutputStream getErrorMessageOutputStream()
    {
        return mErrorMessageOutputStream;
    }

    /**
     * Lets the open mission's FmsManager take changed FMS settings at once.
     */
    public void resetFmsManager()
    {
        // Without an open mission there is no FmsManager to reset, so the call does nothing.
        if (mMission != null)
        {
            mMission.getFmsManager().reset();
        }
    }

    /**
     * Uhrzeit wird in einen String kodiert. <BR>
     * <BR>
     * 
     * @param time
     *            Zeit und Datum
     * @return String
     */
    public static String timeDateToString(Date time)
    {
        // Null gives an empty string. Otherwise the SHORT time style of the default locale is
        // used, so 14:05 prints as "14:05" under a German locale.
        if (time == null) return "";
        // DateFormat erstellen
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        // String ausgeben
        return format.format(time);
    }

    /**
     * String wird in ein Zeit kodiert. <BR>
     * Es werden nur Stunde und Minute in dem String erwartet
     * <BR>
     * 
     * @param time
     *            Zeit
     * @return Zeit
     */
    public static Date stringToTimeDate(String time)
    {
        // Parsing uses the same SHORT time style as timeDateToString, so its output parses back.
        // "14:05" gives 14:05 on 1 January 1970 in the local time zone, since the text holds no
        // date part.
        try
        {
            // DateFormat erstellen
            DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
            // String ausgeben
            return format.parse(time);
        }
        catch (ParseException exc)
        {
            // Text that does not match the short time pattern returns null instead of throwing, so
            // callers must check for null.
            return null;
        }
    }

    private void updateTitle()
    {
        // The stored encoded name counts as registered only if decodeUsername returns a non-null
        // name.
        String encodedUsername = Global.getInstance().propEncodedUsername
        		.getString();
        String registrationName = SerialManager
                .decodeUsername(encodedUsername);
        // Null means unregistered: only the program name fills {0}; otherwise {1} carries the
        // decoded registration name.
        if (registrationName == null)
        {
            Object[] args = {Constants.PROGRAM_NAME};
            String msg = mRes.getString("MainFrame.titleNotRegistered",
                    "{0} - Nicht registriert!", args);
            this.setTitle(msg);
        } else
        {
            Object[] args = {Constants.PROGRAM_NAME,
                    registrationName};
            String msg = mRes.getString("MainFrame.titleRegistered",
                    "{0} - registriert für {1}", args);
            this.setTitle(msg);
        }
    }

    private void showLicenseDialog()
    {
        // Bisherigen Username übergeben
        String encodedUsername = Global.getInstance().propEncodedUsername
        		.getString();
        // The shared SerialManager gets the stored name before the dialog is built, so the dialog
        // starts from the current registration state.
        SerialManager.getInstance().setEncodedUsername(encodedUsername);
        
        String registrationFee = mRes.getString("MainFrame.registrationFee",
                "100,- Euro");
        // args[0] is the unit cap for unregistered use and args[1] the program name; the default
        // text uses only {1}, while a localized text may use both.
        Object[] args = {
                new Integer(Constants.MAX_UNITS_WHEN_NOT_REGISTERED),
                Constants.PROGRAM_NAME};
        String whatHappensOnRegistration = mRes.getString(
                "MainFrame.whatHappensOnRegistration",
                "Sie werden damit diesen Hinweis los, können ihre Einsätze "
                        + "drucken und sie speichern und laden. Sie tragen zudem "
                        + "wesentlich zur Weiterentwicklung von {1} bei und "
                        + "erwerben eine kostenlose Upgrade-Berechtigung für "
                        + "alle 2.x Versionen!", args);

        // Lizenzierungs Dialog
        AbstractDialog licenceDlg = SerialManager.getInstance()
                .createLicenceDialog(this, Constants.PROGRAM_NAME,
                        whatHappensOnRegistration, registrationFee,
                        Constants.PROGRAM_ID, Constants.CURRENT_VERSION);

        // Dialog Zeigen
        licenceDlg.centerAndShow();

        // Kodierter Username
        encodedUsername = SerialManager.getInstance().getEncodedUsername();
        // The encoded name is read back from the manager after centerAndShow returns, stored,
        // written at once by saveProperties instead of at exit, and then shown in the title.
        Global.getInstance().propEncodedUsername.setString(encodedUsername);

        // Speichern
        saveProperties();

        // Titel
        updateTitle();
    }

    public boolean dateiNeu()
    {
        // Any open mission is closed first; if the user cancels or a save fails there, the old
        // mission stays open and nothing new is created.
        if (dateiSchliessen() != true) return false; // Dann evtl. alte Datei schließen

        // Erstelle neuen Mission und einen Dialog
        mMission = new Einsatz();

        // The properties dialog edits the freshly created mission in place.
        EigenschaftenDialog ed = new EigenschaftenDialog(this, mMission);

        ed.centerAndShow();
        // Only a confirmed dialog builds the tabs; on cancel the new mission is closed and
        // mMission returns to null, and the menus stay disabled because dateiSchliessen already
        // disabled them.
        if (ed.getUserConfirmed() == true)
        {
            eineDateiIstOffen(true);
            return true;
        }

        // Abgebrochen
        mMission.close();
        mMission = null;
        return false;
    }

    public boolean dateiOeffnen()
    {
        // Erstelle Dialog
        String savePath = Global.getInstance().propSavePath.getString();
        FileChooserDialog dlg = FileChooserDialog.createOpenDialog(this,
                savePath);
        String msg = mRes.getString("shared.missionFileFilter",
                "Einsatz (*.sve)");
        // Only files ending in .sve are offered in the chooser.
        dlg.setFileFilter(new ExtensionFileFilter(".sve", msg));

        // Zeige den Dialog
        dlg.centerAndShow();
        if (dlg.getUserConfirmed() == true)
        {
            // Declared final so the deferred Runnable below can read it.
            final File selFile = dlg.getSelectedFile();

        	// Aktueller Pfad speichern
            savePath = dlg.getCurrentDirectory().getAbsolutePath();
            // The chosen directory is stored even if the close step below is cancelled and no file
            // is opened.
            Global.getInstance().propSavePath.setString(savePath);
            
            // Die alte Datei evtl. schließen
            if (dateiSchliessen() != true) return false;

            // Erstelle neuen Mission
            mMission = new Einsatz();
            // The tabs are built for an empty mission first, and the file is loaded into it later
            // on the event queue.
            eineDateiIstOffen(true);

            // Lade die Datei (evt. später)
            SwingUtilities.invokeLater(new Runnable()
            {
                // Runs after actionPerformed has already reset the cursor, so it sets its own wait
                // cursor around the load; it reads mMission when it runs, not when it was queued.
                public void run()
                {
                    setWaitCursor();
                    mMission.sveDateiLaden(selFile.getAbsolutePath());
                    setDefaultCursor();
                }
            });

            return true;
        }
        return false;
    }

    public boolean dateiSpeichern(boolean auswahlZeigen)
    {
        // Without an open mission there is nothing to save, so the call reports failure.
        if (mMission == null) return false;
        String sveFilename = mMission.getSveDateiname();

        // Gab es einen Dateinamen ?
        if ((sveFilename == null) || (sveFilename.length() == 0))
        {
            // A mission that has no file name yet always gets the chooser, so Save behaves like
            // Save As the first time.
            auswahlZeigen = true;
        }

        if (auswahlZeigen == true)
        {
        	// Erzeuge Dialog
            String savePath = Global.getInstance().propSavePath.getString();
            FileChooserDialog dlg = FileChooserDialog.createSaveDialog(this,
                    sveFilename, savePath);
            String msg = mRes.getString("shared.missionFileFilter",
                    "Einsatz (*.sve)");
            dlg.setFileFilter(new ExtensionFileFilter(".sve", msg));

            // Zeige ihn an
            dlg.centerAndShow();
            // Cancelling the chooser returns false and leaves the mission's file name unchanged.
            if (dlg.getUserConfirmed() != true) return false;

            // Dateiname setzen
            File selFile = dlg.getSelectedFile();
            // The new name is set before saving and stays set even if sveDateiSpeichern then
            // fails.
            mMission.setSveDateiname(selFile.getAbsolutePath());

        	// Aktueller Pfad speichern
            savePath = dlg.getCurrentDirectory().getAbsolutePath();
            Global.getInstance().propSavePath.setString(savePath);
        }

        // The result of the mission's own save is passed on; dateiSchliessen uses it to decide
        // whether closing may go ahead.
        return mMission.sveDateiSpeichern();
    }

    private boolean dateiSchliessen()
    {
        // Having nothing open counts as a successful close, so dateiNeu, dateiOeffnen and beenden
        // can call this freely.
        if (mMission == null) return true;

        // Datei ist offen, schließe sie. Evtl. speichern
        String sveDateiname = mMission.getSveDateiname();

        // Frage speichern ?
        Object[] args = {(sveDateiname == null) ? "" : "'" + sveDateiname
                + "' "};

        // The argument holds its own trailing space: with name plan.sve the default reads "Soll
        // die Datei 'plan.sve' gespeichert werden?", and without a name it reads "Soll die Datei
        // gespeichert werden?".
        String frage = mRes.getString("MainFrame.question.1",
                "Soll die Datei {0}gespeichert werden?", args);

        // Answering no closes the mission without saving; answering yes saves to the existing name
        // or opens the chooser if there is none.
        boolean speichern = UiToolkit.showYesNoDialog(
                MainFrame.getInstance(), frage);
        // A save that is cancelled in the file dialog or fails keeps the mission open.
        if (speichern == true && dateiSpeichern(false) != true) return false;

        // Schließe die Mission
        mMission.close();
        mMission = null;
        eineDateiIstOffen(false);
        return true;
    }

    /**
     * With b true, mMission must already be set, because each tab is taken from it.
     */
    private void eineDateiIstOffen(boolean b)
    {
        mSaveFileMI.setEnabled(b);
        mSaveFileAsMI.setEnabled(b);
        mCloseFileMI.setEnabled(b);
        mExportMI.setEnabled(b);
        mPrintMI.setEnabled(b);
        mFilePropertiesMI.setEnabled(b);
        mNewEmergencyMI.setEnabled(b);

        // The tabs are added in a fixed order: units at index 0, then helpers, map, protocol,
        // overview, notepad, addresses and reminders; index 0 is selected.
        if (b == true)
        {
    		// Erstelle Tabbedpane
            mTabbedPane = new JTabbedPane();
            AbstractTableTab tableTab;
            
            // Alle Panel hinzufügen

            // Einheiten
            tableTab = mMission.getEinheittabelle();
            mTabbedPane.addTab(tableTab.getTabName(), null,tableTab);

            // Helfer
            tableTab = mMission.getHelfertabelle();
            mTabbedPane.addTab(tableTab.getTabName(), null, tableTab);

            // Karte
            String msg = mRes.getString("shared.map", "Karte");
            mTabbedPane.addTab(msg, null, mMission.getKartePanel());

            // Protokoll
            tableTab = mMission.getProtokolltabelle();
            mTabbedPane.addTab(tableTab.getTabName(), null,tableTab);

            // Übersicht
            tableTab = mMission.getEmergencyTable();
            mTabbedPane.addTab(tableTab.getTabName(), null,tableTab);

            // Notizblock
            msg = mRes.getString("shared.notepad", "Notizblock");
            mTabbedPane.addTab(msg, null, mMission.getNotizblock());

            // Adressen 
            tableTab = mMission.getAdresstabelle();
            mTabbedPane.addTab(tableTab.getTabName(), null,tableTab);
            
            // Erinnerungen
            tableTab = mMission.getErinnerungtabelle();
            mTabbedPane.addTab(tableTab.getTabName(), null,tableTab);
            
            // 1. Anzeigen
            mTabbedPane.setSelectedIndex(0);

            // Panel anzeigen
            mMainPanel.add(mTabbedPane);
        } else
        {
            // Dropping the pane reference lets setTabIconFor reach only the tabs of an open
            // mission, and removeAll clears the content area.
            mTabbedPane = null;
            mMainPanel.removeAll();
        }
        
		// Aktualisiere Anzeige
        mMainPanel.validate();
        // The content area changes while the frame is already visible, so it is validated and
        // repainted to show the new tabs or the empty panel.
        mMainPanel.repaint();
    }

    public void setTabIconFor(Component comp, Icon icon)
    {
        // The caller must pass a component that is one of the current tabs while a mission is
        // open; indexOfComponent is used to find its tab.
        int index = mTabbedPane.indexOfComponent(comp);
        mTabbedPane.setIconAt(index, icon);
    }

    public void showTutorial(boolean welcomeDialogIsVisible)
    {
        TutorialDialog dlg = new TutorialDialog(this, welcomeDialogIsVisible);
        dlg.showInCornerOf(this, 2, 3);
    }

    /**
     * Writes every value held by Global, including the save path and the encoded name.
     */
    private static void saveProperties()
    {
        // ggf. speichern
        Global.getInstance().saveValues();
    }

    public void updatePreferences()
    {
        boolean writeErrorLogFile = Global.getInstance().propWriteErrorLogFile
        		.getBoolean();
        // Applies the current log preference to the stream that receives System.err.
        mErrorMessageOutputStream.setFehlerInDateiSchreiben(writeErrorLogFile);

        boolean showNewEmergencyMenuItem = Global.getInstance().propShowNewEmergencyMenuItem
        		.getBoolean();
        // Shows or hides the emergency item on the menu bar to match the preference.
        mNewEmergencyMI.setVisible(showNewEmergencyMenuItem);
    }

    /**
     * The order matters: the file is closed first, which may prompt to save, then the preferences
     * are saved, then the VM exits. Nothing runs after System.exit. A save that is cancelled or
     * fails keeps the program open.
     */
    final void beenden()
    {
    	// Datei schließen und ggf. speichern
        if (dateiSchliessen() != true) return;

        // Einstellungen speichern
        saveProperties();

        // Beenden
        System.exit(0);
    }

    /**
     * Adds a new row to the overview table of the open mission; it does nothing when no mission is
     * open.
     */
    private void newEmergency()
    {
        // Neue Zeile
        if (mMission != null)
        {
            mMission.getEmergencyTable().insertNewRow();
        }
    }

    private void exportToExcel()
    {

        // Erzeuge Dialog
        String savePath = Global.getInstance().propSavePath.getString();
        // No file name is suggested, so the chooser starts at the stored save path with an empty
        // name.
        FileChooserDialog dlg = FileChooserDialog.createSaveDialog(this, null,
                savePath);
        String msg = mRes.getString("shared.excelFileFilter",
                "MS Excel Datei (*.xls)");
        dlg.setFileFilter(new ExtensionFileFilter(".xls", msg));

        // Zeige ihn an
        dlg.centerAndShow();
        if (dlg.getUserConfirmed() != true) return;

        // Dateiname
        File selFile = dlg.getSelectedFile();

        // Wenn er nicht mit '.xls' endet
        String absolutePath = selFile.getAbsolutePath();
        // The check ignores case, so "plan" becomes "plan.xls" while "PLAN.XLS" is kept as it is.
        if (absolutePath.toLowerCase().endsWith(".xls") == false)
        {
            // Dann füge sie an
            selFile = new File(absolutePath + ".xls");
        }

        // Existiert sie schon ?
        if (selFile.exists() == true)
        {
            // The overwrite question is asked for the final path, after any ".xls" has been added.
            msg = mRes.getString("MainFrame.question.2",
                    "Die angegebene Datei existiert bereits!\n\n"
                            + "Wollen Sie sie überschreiben?");
            boolean y = UiToolkit.showYesNoDialog(this, msg);

            // Declining leaves the method before the wait cursor is set, so no cursor reset is
            // needed.
            if (y == false) return;
        }

        try
        {
            setWaitCursor();

            // Exportiere die Tabellen
            AbstractTableTab tableTab;
            // Einheiten
            tableTab = mMission.getEinheittabelle();
            // Five tables go to the same file, each under its tab name: units, helpers, protocol,
            // overview and reminders. The first call passes false and the other four pass true.
            ExcelToolkit.exportExcelFile(selFile, tableTab.getTablePane()
            		.getTable(), tableTab.getTabName(), false);

            // Helfer
            tableTab = mMission.getHelfertabelle();
            ExcelToolkit.exportExcelFile(selFile, tableTab.getTablePane()
            		.getTable(), tableTab.getTabName(), true);

            // Protokoll
            tableTab = mMission.getProtokolltabelle();
            ExcelToolkit.exportExcelFile(selFile, tableTab.getTablePane()
            		.getTable(), tableTab.getTabName(), true);

            // Übersicht
            tableTab = mMission.getEmergencyTable();
            ExcelToolkit.exportExcelFile(selFile, tableTab.getTablePane()
            		.getTable(), tableTab.getTabName(), true);

            // Erinnerungen
            tableTab = mMission.getErinnerungtabelle();
            ExcelToolkit.exportExcelFile(selFile, tableTab.getTablePane()
            		.getTable(), tableTab.getTabName(), true);

            // Zusammenfassung
            Object[] args = {selFile.getAbsolutePath()};
            msg = mRes.getString("shared.exportSuceed",
                    "Export erfolgreich!\n\nDatei: {0}", args);
            // The success message shows the final path, including any added ".xls".
            UiToolkit.showMessageDialog(this, msg);
            setDefaultCursor();

        }
        catch (Exception exc)
        {
            // An exception from any of the five exports lands here; the cursor is reset before the
            // error dialog is shown.
            setDefaultCursor();

            msg = mRes.getString("shared.error.excelExport",
                    "Beim Export nach Microsoft Excel ist ein Fehler "
                            + "aufgetreten!");
            UiToolkit.showErrorDialog(this, msg, exc);
        }

    }

    public void setWaitCursor()
    {
        // A new Cursor object is made on every call, and the cursor applies to the whole frame.
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    public void setDefaultCursor()
    {
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void actionPerformed(ActionEvent evt)
    {
        // The wait cursor covers the whole dispatch, including dialogs that are opened from it.
        setWaitCursor();

        // The sender is matched by object identity against the item fields, so only items made in
        // init are recognized.
        if (evt.getSource() == mNewFileMI)
        {
            dateiNeu();
        } else if (evt.getSource() == mOpenFileMI)
        {
            dateiOeffnen();
        } else if (evt.getSource() == mSaveFileMI)
        {
            dateiSpeichern(false);
        } else if (evt.getSource() == mSaveFileAsMI)
        {
            dateiSpeichern(true);
        } else if (evt.getSource() == mCloseFileMI)
        {
            dateiSchliessen();
        } else if (evt.getSource() == mExportMI)
        {
            exportToExcel();
        } else if (evt.getSource() == mPrintMI)
        {
            (new DruckenDialog(this, mMission)).centerAndShow();
        } else if (evt.getSource() == mEstimateRiskMI)
        {
            (new RisikoAbschaetzungDialog(this)).centerAndShow();
        } else if (evt.getSource() == mFilePropertiesMI)
        {
            (new EigenschaftenDialog(this, mMission)).centerAndShow();
        } else if (evt.getSource() == mGeneralPreferencesMI)
        {
            (new PreferencesDialog(this)).centerAndShow();
        } else if (evt.getSource() == mExitMI)
        {
            // Exit takes the same path as closing the window, including the save question.
            beenden();
        } else if (evt.getSource() == mNewEmergencyMI
                || evt.getActionCommand().equals("F7"))
        {
            // This branch is also taken for any event whose action command is "F7", whatever its
            // source.
            newEmergency();
        } else if (evt.getSource() == mShowTutorialMI)
        {
            showTutorial(false);
        } else if (evt.getSource() == mShowLicenceMI)
        {
            showLicenseDialog();
        }

        // The cursor is always reset here, including after branches that set and reset it
        // themselves.
        setDefaultCursor();
    }

    // main
    public static void main(String[] args)
    {
        // Erzeuge das Programmfenster
        mFrameSingleton = new MainFrame();

        // Schreibe Fehler in Datei ?
        boolean writeErrorLogFile = Global.getInstance().propWriteErrorLogFile
        		.getBoolean();
        // The log file sits in the stored save path; with save path C:\Einsaetze it is
        // C:\Einsaetze\error.log.
        String errorLogFilename = Global.getInstance().propSavePath
        		.getString()
                + File.separator + "error.log";

        // The stream is built before init, because init calls updatePreferences, which uses it.
        mErrorMessageOutputStream = new ErrorMessageOutputStream(
                mFrameSingleton, writeErrorLogFile, errorLogFilename, true);
        // From here on, everything written to System.err goes through the error stream, and the
        // PrintStream flushes automatically.
        System.setErr(new PrintStream(mErrorMessageOutputStream, true));

        // Fenster zeigen
        mFrameSingleton.init();
        // The window is shown before the registration thread starts, so its dialogs appear over a
        // visible frame.
        mFrameSingleton.show();

        // Sind wir registriert

        // Reagiere auf die Registrierung dann, wenn
        // das Fenster sichtbar ist!
        mLicenceThread = new Thread()
        {
            // Runs on its own thread, not on the Swing event thread, and ends only once a stored
            // name decodes.
            public void run()
            {
                // Nicht registriert ?
            	String encodedUsername = Global.getInstance().propEncodedUsername
            			.getString();
                String registrationName = SerialManager
                        .decodeUsername(encodedUsername);
                // An unregistered start shows the licence dialog once right away, then checks the
                // stored name again.
                if (registrationName == null)
                {
                    // Ersteinmal ggf. freiwillige Registrierung
                    mFrameSingleton.showLicenseDialog();

                    // Checke den String erneut
                    encodedUsername = Global.getInstance().propEncodedUsername
                    		.getString();
                    registrationName = SerialManager
                            .decodeUsername(encodedUsername);
                }

                // ggf. Willkommen
                boolean showWelcomeDialogOnStartup = Global.getInstance().propShowWelcomeDialogOnStartup
                		.getBoolean();
                // The welcome dialog follows the first licence check and depends only on the
                // preference, not on registration.
                if (showWelcomeDialogOnStartup == true)
                {
                    (new WelcomeDialog(mFrameSingleton)).centerAndShow();
                }

                // Während nicht registriert werden soll;
                while (registrationName == null)
                {
                    // Warte 2 min
                    try
                    {
                        // Waits 120 * 1000 ms, that is two minutes; any exception, including an
                        // interrupt, is swallowed and the loop goes on.
                        Thread.sleep(120 * 1000); // 120*1000 ms
                    }
                    catch (Exception exc)
                    {
                    }

                    // Zeige Lizenzdialog an
                    mFrameSingleton.showLicenseDialog();

                    // Checke den String erneut
                    encodedUsername = Global.getInstance().propEncodedUsername
                    		.getString();
                    // The loop stops only when the stored encoded name decodes to a non-null
                    // registration name.
                    registrationName = SerialManager
                            .decodeUsername(encodedUsername);
                }
            }
        };
        // Started after the frame is visible; main returns right after, and the event thread keeps
        // the program running.
        mLicenceThread.start();
    }
}
