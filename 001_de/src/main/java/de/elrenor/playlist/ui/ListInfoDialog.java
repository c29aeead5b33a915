/*
 * Shows a read-only summary of a song table: the song count, how many songs have an unknown
 * length, the total play time and the average play time. All figures are computed once in init
 * from the table passed to the constructor, so the dialog does not follow later changes to the
 * list; OK only closes it.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ListInfoDialog implements ActionListener {
	
	JDialog mDialog;
	JButton okButton;
	
	public ListInfoDialog(Component parent, SongTable listToInfo) {
		mDialog = UiToolkit.createDialog(parent, false);
		init(listToInfo);
	}
	
	public void centerAndShow() {
		UiToolkit.centerAndShow(mDialog);
	}
	
	protected void init(SongTable listToInfo) {
		
		mDialog.setTitle(Constants.RESOURCE.getString(
				"ui.ListInfoDialog.title", "Listeninformationen"));
		
		JPanel cp;
		mDialog.setContentPane(
				cp = new JPanel(new BorderLayout()));
		cp.setBorder(Constants.DIALOG_BORDER);
		JPanel p;
		cp.add(p = new JPanel(new TabLayout(2)), BorderLayout.CENTER);
		// Infos ermitteln
		int anzahlLieder = listToInfo.getModel().getRowCount(); // Anzahl der Lieder
		int gesamtZeit = 0; // in Sekunden
		int anzahlLiederMitUnbekannterLaenge = 0;
		for (int i = 0; i < anzahlLieder; i++) {
			int l = listToInfo.getSongAt(i).getLengthInSecs();
			// -1 marks an unknown length; such songs are counted separately and add nothing to the
			// total.
			if (l == -1) {
				// zähle die unbekannte Länge
				anzahlLiederMitUnbekannterLaenge++;
			} else {
				gesamtZeit += l;
			}
		}
		
		p.add(new JLabel(Constants.RESOURCE.getString(
				"ui.ListInfoDialog.nrSongs", "Anzahl Lieder")+": "));
		p.add(new JLabel(""+anzahlLieder, SwingConstants.RIGHT));
		// The unknown-length row appears only when at least one such song exists.
		if (anzahlLiederMitUnbekannterLaenge != 0) {
			p.add(new JLabel(Constants.RESOURCE.getString(
				"ui.ListInfoDialog.nrSongsOfUnknownLength",
				"Anzahl Lieder mit unbekannter Länge")+": "));
			p.add(new JLabel(""+anzahlLiederMitUnbekannterLaenge, SwingConstants.RIGHT));
		}
		
		p.add(new JLabel(Constants.RESOURCE.getString(
				"ui.ListInfoDialog.totalPlayTime", "Gesamtspielzeit")+": "));
		p.add(new JLabel(Global.getAsZeitString(gesamtZeit), SwingConstants.RIGHT));
		
		p.add(new JLabel(Constants.RESOURCE.getString(
				"ui.ListInfoDialog.averagePlayTime",
				"Durchschnittliche Spielzeit")+": "));
		String ausgabeString;
		// Guards against dividing by zero for an empty list; otherwise integer division truncates,
		// e.g. 301 seconds over 2 songs gives 150.
		if (anzahlLieder == 0) {
			ausgabeString = Global.getAsZeitString(0);
		} else {
			ausgabeString = Global.getAsZeitString(gesamtZeit/anzahlLieder);
		}
		p.add(new JLabel(ausgabeString, SwingConstants.RIGHT));
		
		cp.add(p = new JPanel(), BorderLayout.SOUTH);
		p.add(okButton = new JButton(Constants.RESOURCE.getString(
				"shared.ok", "OK")));
		okButton.addActionListener(this);
		mDialog.getRootPane().setDefaultButton(okButton);
		
		mDialog.pack();
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			mDialog.dispose();
		}
	}
	
}
