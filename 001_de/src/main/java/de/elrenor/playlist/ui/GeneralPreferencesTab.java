/*
 * A preferences tab for the player and recorder programs, what happens to a song after playing,
 * autoplay at start, error logging and the structure of the overview tree. Each ordinary setting
 * is an editor bound to a key of the playlist properties and passed to the base class with
 * registerPropertyEditor. The tree structure is held apart as a semicolon-separated id string in
 * mOverwiewTreeStructureCvs. It is edited through ChoiceTree's dialog and shown in a label.
 * savePreferences writes it to the properties only after the base class saved and only when it
 * changed.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.prop.StringProperty;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.prop.AbstractPreferencesTab;
import de.elrenor.tools.ui.prop.BrowseTextFieldPropertyEditor;
import de.elrenor.tools.ui.prop.CheckBoxPropertyEditor;
import de.elrenor.tools.ui.prop.RadioButtonGroupPropertyEditor;
import de.elrenor.tools.util.Converter;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SmartProperties;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GeneralPreferencesTab extends AbstractPreferencesTab
{
	// das i18n-Objekt
	protected static ResourceManager mRes = Constants.RESOURCE;
	
	
	
	// Änderungen am Übersichtsbaum
	JLabel        mOverwiewTreeStructureLabel;
	JButton       mChangeOverwiewTreeStructureButton;
	/**
	 * Working copy of the tree order as semicolon-separated song field ids; stays null until first
	 * loaded from ChoiceTreeOrder.
	 */
	String        mOverwiewTreeStructureCvs;
	
	
	
	public GeneralPreferencesTab()
	{
		init();
	}
	
	
	
	void init()
	{
		SmartProperties	props = Global.getPlaylistProperties();
		
		// Panel, welches von oben nach unten die einzelnen Bereiche anzeigt
		Container mainPanel = new JPanel(new TabLayout(1));
		add(mainPanel);
		
		
		
		// 1. Abspielbereich
		JPanel ContentPanel;
		mainPanel.add(ContentPanel = new JPanel(new TabLayout(1)));
		ContentPanel.setBorder(BorderFactory.createTitledBorder(mRes.getString(
				"ui.GeneralPreferencesTab.playAndRecord", "Abspielen und Aufnehmen")));
		
		
		// Festlegen der für die Prefs verwendeten Properties
		StringProperty stringProperty;
		
		BrowseTextFieldPropertyEditor btfE;
		
		String txt;
		
		
		
		// 1.1  Angabe, welche Programme zum Abspielen und Aufnehmen verwendet werden sollen;
		//      verpackt in einem extra Panel innerhalb des ContentPanel
		Container panel;
		ContentPanel.add(panel = new JPanel(new TabLayout(2)));
		
		txt = mRes.getString("ui.GeneralPreferencesTab.player", "Player");
		panel.add(new JLabel(txt + " "));
		
		stringProperty = new StringProperty(props, "Abspielprogramm", null);
		btfE = new BrowseTextFieldPropertyEditor(stringProperty);
		panel.add(btfE);
		registerPropertyEditor(btfE);
		
		
		txt = mRes.getString("ui.GeneralPreferencesTab.recorder", "Recorder");
		panel.add(new JLabel(txt + " "));
		
		stringProperty = new StringProperty(props, "Aufnahmeprogramm", null);
		btfE = new BrowseTextFieldPropertyEditor(stringProperty);
		panel.add(btfE);
		registerPropertyEditor(btfE);
		
		
		// was nach dem Abspielen mit dem Lied geschehen soll
		Container radioPanel;
		ContentPanel.add(radioPanel = new JPanel(new TabLayout(1)));
		String GruppenEditorTeilDialog_titel = mRes.getString(
				"ui.GeneralPreferencesTab.afterPlaying", "Nach dem Abspielen");
		// Stored values and their labels are paired by index, and the first value,
		// removeSongFromList, is passed as the default.
		String GruppenEditorTeilDialog_slarr[] =
			{
			"removeSongFromList",
			"moveSongToEndOfList"
			};
		String GruppenEditorTeilDialog_utarr[] =
			{
			mRes.getString("ui.GeneralPreferencesTab.removeSongFromList",
					"Song aus Liste entfernen"),
			mRes.getString("ui.GeneralPreferencesTab.moveSongToEndOfList",
					"Song ans Ende der Liste verschieben")
			};
		
		RadioButtonGroupPropertyEditor radioGroupPropertyEditor =
			new RadioButtonGroupPropertyEditor(
			    GruppenEditorTeilDialog_titel, GruppenEditorTeilDialog_slarr, 
			    GruppenEditorTeilDialog_utarr, props,
			    "Abspielmanager_AfterLiedWasPlayed", GruppenEditorTeilDialog_slarr[0]);
		
		radioPanel.add(radioGroupPropertyEditor);
		registerPropertyEditor(radioGroupPropertyEditor);
		
		
		// Ob direkt nach dem Starten des Programmes mit dem Abspielen begonnen werden soll
		txt = mRes.getString("ui.GeneralPreferencesTab.autoPlayAtStartUp",
				"Beim Start von Playlist automatisch abspielen");
		CheckBoxPropertyEditor autoPlayE = new CheckBoxPropertyEditor(txt, props,
				"Abspielmanager_BeimStartAbspielen", false);
		ContentPanel.add(autoPlayE);
		registerPropertyEditor(autoPlayE);
	
		
		
		// 2. Übersichtsbaum
		String title = mRes.getString("ui.GeneralPreferencesTab.overviewTree",
				"Übersichtsbaum");
		JPanel treePanel = new JPanel(new TabLayout(1));
		treePanel.setBorder(BorderFactory.createTitledBorder(title));
		mainPanel.add(treePanel);
		
		// The label must exist before updateOverwiewTreeStructureLabel runs, since that method
		// sets its text.
		mOverwiewTreeStructureLabel = new JLabel();
		treePanel.add(mOverwiewTreeStructureLabel);
		updateOverwiewTreeStructureLabel();
		
		title = mRes.getString("ui.GeneralPreferencesTab.changeStructure", "Struktur ändern...");
		mChangeOverwiewTreeStructureButton = new JButton(title);
		// An anonymous listener forwards to the outer tab, which is not itself an ActionListener.
		mChangeOverwiewTreeStructureButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent ae)
				{
				GeneralPreferencesTab.this.changeOverwiewTreeStructure();
				}
			});
		treePanel.add(mChangeOverwiewTreeStructureButton); 
		
		
		
		// 3. Fehler in Logfile schreiben
		txt = mRes.getString("ui.GeneralPreferencesTab.writeErrorsToLogfile",
				"Fehler in Logfile schreiben");
		CheckBoxPropertyEditor logErrorsE = new CheckBoxPropertyEditor(txt, props, "LogErrors", false);
		mainPanel.add(logErrorsE);
		registerPropertyEditor(logErrorsE);
		
		
		Container helpPanel;
		mainPanel.add(helpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT)));
		helpPanel.add(new HilfeButton(this, "/de/elrenor/playlist/help/GeneralPreferencesTab.html"));
	}
	
	// sorgt dafür, dass das Label mit der Struktur des Übersichtsbaumes richtig aktualisiert wird
	void updateOverwiewTreeStructureLabel()
	{
		// gibt es schon eine Struktur?
		if (mOverwiewTreeStructureCvs == null)
			{
			// gespeicherte Struktur bzw. Standarddarstellung
			mOverwiewTreeStructureCvs = Global.getPlaylistProperties().getProperty(
					"ChoiceTreeOrder", "1;7");
			}
		
		
		String txt = mRes.getString("ui.GeneralPreferencesTab.structure", "Struktur:");
		// Builds a path-like text: with the default order 1;7 and separator /, the label reads the
		// structure word, then /[name of 1]/[name of 7]/, each name coming from Song.idToUiString.
		String str = txt + " " + File.separator;
		
		int ids[] = Converter.csvToIntArray(mOverwiewTreeStructureCvs);
		String id;
		for (int index = 0;  index < ids.length;  index++)
			{
			id = Song.idToUiString(ids[index]);
			str += "[" + id + "]";
			str += File.separator;
			}
		
		mOverwiewTreeStructureLabel.setText(str);
	}
	
	// erlaubt eine Änderung der Struktur des Übersichtsbaumes
	void changeOverwiewTreeStructure()
	{
		// The result replaces the working copy only and nothing is saved until savePreferences.
		// Should the dialog return null, the label update reloads the stored structure.
		mOverwiewTreeStructureCvs = ChoiceTree.showChangeTreeOrderDialog(this, mOverwiewTreeStructureCvs); 
		updateOverwiewTreeStructureLabel();
	}
	
	
	
	public String getTitle()
	{
		return mRes.getString("ui.GeneralPreferencesTab.title", "Allgemein");
	}
	
	public boolean savePreferences()
	{
		// A failure in the base class stops here, so the tree order is not written when the other
		// settings were not saved.
		if (!super.savePreferences())
			return false;
		
		
		// Struktur des Übersichtsbaums nur bei Änderung speichern
		// und die Oberfläche aktualisieren
		Properties	props = Global.getPlaylistProperties();
		String val = props.getProperty("ChoiceTreeOrder", "1;7");
		// Comparing with the stored value, using the same 1;7 default, skips both the write and
		// the interface refresh when nothing changed.
		if (!val.equals(mOverwiewTreeStructureCvs))
			{
			props.setProperty("ChoiceTreeOrder", mOverwiewTreeStructureCvs);
			
			// The refresh runs only after the new order is in the properties.
			Global.updateUserinterface();
			}
		
		return true;
	}
}
