/*
 * A preferences tab for the song info dialog. Each checkbox is a CheckBoxPropertyEditor bound to
 * one key of the playlist properties with its own default value, and each is added to a panel and
 * then registered with the tab through registerPropertyEditor. The tab listens to the ID3v2
 * checkbox so the Unicode option is enabled only while saving an ID3v2 tag is selected. The path
 * option's label is filled with the folder structure string of the song currently being edited, or
 * of the default volume.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Volume;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.prop.AbstractPreferencesTab;
import de.elrenor.tools.ui.prop.CheckBoxPropertyEditor;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SmartProperties;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class EditSongInfoDlgPreferencesTab extends AbstractPreferencesTab implements ActionListener
{
	/**
	 * Shared by all instances; init and getTitle read their texts and labels from it.
	 */
	protected static ResourceManager mRes = Constants.RESOURCE;

	/**
	 * These two editors are kept as fields because actionPerformed must compare the event source
	 * with the ID3v2 editor and then enable or disable the Unicode editor.
	 */
	CheckBoxPropertyEditor mSaveID3v2TagChBPE;
	CheckBoxPropertyEditor mSaveTagInUnicodeChBPE;

	public EditSongInfoDlgPreferencesTab()
	{
		init();
	} /* EditSongInfoDlgPreferencesTab() */

	protected void init()
	{
		SmartProperties playlistProperties = Global.getPlaylistProperties();

		Container pMainPanel = new JPanel(new TabLayout(1));
		add(pMainPanel);

		// Dialog
		String text = mRes.getString("ui.EditSongInfoDlgPreferencesTab.useNewSongInfoDlg", "Neuen Songinformation-Bearbeiten-Dialog nutzen");
		// The last two arguments are the property key and the value used when that key is not set;
		// here the new dialog is on by default.
		CheckBoxPropertyEditor chbPE = new CheckBoxPropertyEditor(text, playlistProperties, "NeuenLiedInfoDlgNutzen", true);
		pMainPanel.add(chbPE);
		registerPropertyEditor(chbPE);

		// Bei der Eingabe
		JPanel panel = new JPanel(new TabLayout(1));
		pMainPanel.add(panel);
		panel.setBorder(BorderFactory.createTitledBorder(mRes.getString("ui.EditSongInfoDlgPreferencesTab.editingOptions", "Bei der Eingabe")));

		// Autoformat: Anfangsbuchstab von jedem Wort groß
		text = mRes.getString("ui.EditSongInfoDlgPreferencesTab.firstLetterUppercase", "Anfangsbuchstabe von jedem Wort groß schreiben");
		chbPE = new CheckBoxPropertyEditor(text, playlistProperties, "Autoformat_AnfangsbuchstabenGross", true);
		panel.add(chbPE);
		registerPropertyEditor(chbPE);

		// Autoformat: Rest klein
		text = mRes.getString("ui.EditSongInfoDlgPreferencesTab.otherLettersLowercase", "Alle weiteren Buchstaben eines Wortes klein schreiben");
		// Unlike the capitalization option above, lowercasing the rest of each word defaults to
		// off.
		chbPE = new CheckBoxPropertyEditor(text, playlistProperties, "Autoformat_RestKlein", false);
		panel.add(chbPE);
		registerPropertyEditor(chbPE);

		// Anzeigen wo was gespeichert wird
		text = mRes.getString("ui.EditSongInfoDlgPreferencesTab.showSaveTargetInfo", "Anzeigen, welche Attribute wo gespeichert werden");
		chbPE = new CheckBoxPropertyEditor(text, playlistProperties, "LiedInfoDlg_ShowSaveTargetInfo", false);
		panel.add(chbPE);
		registerPropertyEditor(chbPE);

		// Beim Speichern
		panel = new JPanel(new TabLayout(1));
		pMainPanel.add(panel);
		panel.setBorder(BorderFactory.createTitledBorder(mRes.getString("ui.EditSongInfoDlgPreferencesTab.saveOptions", "Beim Speichern")));

		// ID3v1 Tag speichern
		text = mRes.getString("ui.EditSongInfoDlgPreferencesTab.saveID3v1", "ID3-Tag Version 1 speichern");
		chbPE = new CheckBoxPropertyEditor(text, playlistProperties, "LiedInfoDlg_ID3v1Speichern", true);
		panel.add(chbPE);
		registerPropertyEditor(chbPE);

		// ID3v2 Tag speichern
		text = mRes.getString("ui.EditSongInfoDlgPreferencesTab.saveID3v2", "ID3-Tag Version 2 speichern");
		mSaveID3v2TagChBPE = new CheckBoxPropertyEditor(text, playlistProperties, "LiedInfoDlg_ID3v2Speichern", true);
		// The tab itself is the listener, so actionPerformed receives clicks on this checkbox.
		mSaveID3v2TagChBPE.addActionListener(this);
		panel.add(mSaveID3v2TagChBPE);
		registerPropertyEditor(mSaveID3v2TagChBPE);

		// ID3v2 in Unicode speichern
		text = mRes.getString("ui.EditSongInfoDlgPreferencesTab.saveInUnicode", "ID3-Tag Version 2 in Unicode speichern");
		mSaveTagInUnicodeChBPE = new CheckBoxPropertyEditor(text, playlistProperties, "LiedInfoDlg_SaveId3v2InUnicode", false);
		// The starting enabled state comes from the stored ID3v2 setting, because actionPerformed
		// only reacts to later clicks.
		mSaveTagInUnicodeChBPE.setEnabled(mSaveID3v2TagChBPE.isSelected());
		panel.add(mSaveTagInUnicodeChBPE);
		registerPropertyEditor(mSaveTagInUnicodeChBPE);

		// Dateiname ändern
		text = mRes.getString("ui.EditSongInfoDlgPreferencesTab.changeFilename", "Dateiname nach \"[Interpret]_[Titel]\" ändern");
		chbPE = new CheckBoxPropertyEditor(text, playlistProperties, "LiedInfoDlg_DateinameAendern", true);
		panel.add(chbPE);
		registerPropertyEditor(chbPE);

		// Pfad ändern
		Song editingSong = EditSongInfoDialog.getEditingSong();
		// When no song is being edited, getEditingSong returns null and the default volume
		// supplies the structure string instead of the song's own volume.
		Volume volumeNamedStruktur = editingSong == null ? Global.getDefaultVolume() : editingSong.getVolume();
		Object[] strukturOptionArray = new Object[] {volumeNamedStruktur.getStringForStruktur()};
		// The structure string is passed as the argument that fills the "{0}" placeholder in the
		// label text.
		text = mRes.getString("ui.EditSongInfoDlgPreferencesTab.changePath", "Song in Verzeichnis namens \"{0}\" verschieben", strukturOptionArray);
		chbPE = new CheckBoxPropertyEditor(text, playlistProperties, "LiedInfoDlg_PfadAendern", true);
		panel.add(chbPE);
		registerPropertyEditor(chbPE);

		// The right-aligned bottom row holds only the help button, which opens the tab's HTML help
		// page.
		pMainPanel.add((panel = new JPanel(new FlowLayout(FlowLayout.RIGHT))));
		panel.add(new HilfeButton(this, "/de/elrenor/playlist/help/EditSongInfoDlgPreferencesTab.html"));
	} /* init() */

	public String getTitle()
	{
		return mRes.getString("ui.EditSongInfoDlgPreferencesTab.songInfoDialog", "Liedinfo Dialog");
	} /* getTitle() */

	public void actionPerformed(ActionEvent event)
	{
		// Other action sources are ignored; the Unicode option follows the current state of the
		// ID3v2 checkbox.
		if (event.getSource() == mSaveID3v2TagChBPE)
			mSaveTagInUnicodeChBPE.setEnabled(mSaveID3v2TagChBPE.isSelected());
	} /* actionPerformed() */
} /* class EditSongInfoDlgPreferencesTab */
