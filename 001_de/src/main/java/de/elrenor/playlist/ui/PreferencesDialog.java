/*
 * Builds the preferences dialog from four tabs and offers shortcuts that open a particular tab.
 */
package de.elrenor.playlist.ui;

import de.elrenor.tools.ui.prop.AbstractPreferencesDialog;

import java.awt.Component;

public class PreferencesDialog extends AbstractPreferencesDialog {
	
	public PreferencesDialog(Component parent) {
		super(parent);
		
		addPreferencesTab(new GeneralPreferencesTab());
		addPreferencesTab(new EditSongInfoDlgPreferencesTab());
		SourcesPreferencesTab sourcesPreferencesTab =
			new SourcesPreferencesTab();
		addPreferencesTab(sourcesPreferencesTab);
		// The volumes tab gets the vector from the sources tab created just above.
		addPreferencesTab(
				new VolumesPreferencesTab(
						sourcesPreferencesTab.getSourcesVector()));
		
		mDialog.pack();
	}
	
	/**
	 * Tab indexes follow the order of the addPreferencesTab calls: 1 is the song-info tab and 3
	 * the volumes tab, so reordering the tabs changes what these open.
	 */
	public void showEditSongInfoDlgTab() {
		mTabbedPane.setSelectedIndex(1);
	}
	
	public void showVolumesTab() {
		mTabbedPane.setSelectedIndex(3);
	}
	
}
