/*
 * Shows a dialog that splits a file name into artist and title, lets the user correct them along
 * with album and track number, and writes the result to an ISongInfoTarget. The constructor stores
 * the name and both song-info objects, then init builds the form, loads the interpretation
 * settings from the playlist properties and runs neuInterpretieren once to fill the fields.
 * neuInterpretieren reads the separator and checkboxes each time it runs, so changing them and
 * then pressing the re-interpret button, or Enter in the separator field, refreshes the guess.
 * Accepting writes the fields to the target and saves the settings back to the properties;
 * cancelling only closes the dialog.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.ISongInfoSource;
import de.elrenor.playlist.data.ISongInfoTarget;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.Converter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Listens to its own buttons and text fields; actionPerformed tells them apart by event source.
 */
public class InterpretFilenameDialog implements ActionListener {

	JDialog mDialog;
	/**
	 * Full path or name as given; the directory part and the extension are stripped before
	 * interpreting.
	 */
	String dateiname;
	/**
	 * Supplies only album and track number; title and artist come from the file name.
	 */
	ISongInfoSource liedInfoQuelle;
	ISongInfoTarget liedInfoZiel;
	JTextField titelTF, interpretTF, albumTF, tracknummerTF;
	JTextField trennzeichenTF;
	JCheckBox anfangsbuchstabenGrossChB,
			buchstabenKleinChB,
			unterstricheUmwandelnChB;
	JButton neuInterpretierenButton, uebernehmenButton, nichtUebernehmenButton;
	
	/**
	 * When sonstigerText is not null, it is shown together with a line explaining that the file
	 * name will be interpreted; null leaves out both lines.
	 */
	public InterpretFilenameDialog(Component parent, String sonstigerText,
			String _dateiname, ISongInfoSource _liedInfoQuelle,
			ISongInfoTarget _liedInfoZiel) {
		mDialog = UiToolkit.createDialog(parent, true);
		
		dateiname = _dateiname;
		liedInfoQuelle = _liedInfoQuelle;
		liedInfoZiel = _liedInfoZiel;
		
		init(sonstigerText);
	}

	public void centerAndShow() {
		UiToolkit.centerAndShow(mDialog);
	}
	
	void init(String sonstigerText) {
		mDialog.getContentPane().setLayout(new BorderLayout());
		mDialog.setTitle(
				Constants.RESOURCE.getString("ui.InterpretFilenameDialog.title",
						"Interpretation des Dateinamens"));
		JPanel cp = new JPanel(new TabLayout(1));
		cp.setBorder(Constants.DIALOG_BORDER);
		mDialog.setContentPane(cp);
		
		if (sonstigerText != null) {
			cp.add(new JLabel("" + sonstigerText));
			cp.add(new JLabel(Constants.RESOURCE.getString(
					"ui.InterpretFilenameDialog.text.1",
					"Deshalb wird versucht Titel und Interpret aus dem Dateinamen zu interpretieren.")
					));
		}
		
		cp.add(new JLabel(Constants.RESOURCE.getString(
				"ui.InterpretFilenameDialog.question.1",
				"Ist die folgende Interpretation des Dateinamens richtig? (Ggf. anpassen)")
				));
		
		JPanel p;
		cp.add(p = new JPanel(new TabLayout(2)));
		p.setBorder(BorderFactory.createTitledBorder(Constants.RESOURCE.getString(
		"ui.InterpretFilenameDialog.interpretation", "Interpretation")));
		Global.putDateinameInPanel(p, dateiname);
		p.add(new JLabel(Constants.RESOURCE.getString(
				"ui.InterpretFilenameDialog.detectedTitle", "erkannter Titel")+" "));
		p.add(titelTF = new JTextField(15));
		titelTF.addActionListener(this);
		p.add(new JLabel(Constants.RESOURCE.getString(
				"ui.InterpretFilenameDialog.detectedArtist", "erkannter Interpret")+" "));
		p.add(interpretTF = new JTextField(15));
		interpretTF.addActionListener(this);
		p.add(new JLabel(Constants.RESOURCE.getString(
				"ui.InterpretFilenameDialog.detectedAlbum", "erkanntes Album")+" "));
		p.add(albumTF = new JTextField(15));
		albumTF.addActionListener(this);
		p.add(new JLabel(Constants.RESOURCE.getString(
				"ui.InterpretFilenameDialog.detectedTrackNumber", "erkannte Tracknummer")+" "));
		p.add(tracknummerTF = new JTextField(15));
		tracknummerTF.addActionListener(this);
		
		cp.add(p = new JPanel());
		p.add(uebernehmenButton = new JButton(Constants.RESOURCE.getString(
				"shared.assume", "Übernehmen")));
		uebernehmenButton.addActionListener(this);
		// Enter accepts by default; the four info fields also accept through their own listener,
		// while the separator field re-interprets instead.
		mDialog.getRootPane().setDefaultButton(uebernehmenButton);
		p.add(nichtUebernehmenButton= new JButton(Constants.RESOURCE.getString(
				"shared.cancel", "Abbrechen")));
		nichtUebernehmenButton.addActionListener(this);
		p.add(new HilfeButton(mDialog,
				"/de/elrenor/playlist/help/InterpretFilenameDialog.html"));
		
		// Einstellungen zur Interpretation
		cp.add(p = new JPanel(new TabLayout(1)));
		p.setBorder(BorderFactory.createTitledBorder(Constants.RESOURCE.getString(
		"ui.InterpretFilenameDialog.interpretationPreferences",
		"Einstellungen zur Interpretation")));
		JPanel _p;
		p.add(_p = new JPanel(new TabLayout(2)));
		_p.add(new JLabel(Constants.RESOURCE.getString(
				"ui.InterpretFilenameDialog.separatorString", "Trennzeichen von Titel und Interpret")+" "));
		// The initial '_' is overwritten from the properties below.
		_p.add(trennzeichenTF = new JTextField("_", 5));
		trennzeichenTF.addActionListener(this);
		
		p.add(anfangsbuchstabenGrossChB = new JCheckBox(
				Constants.RESOURCE.getString(
						"shared.firstLetterUppercase", "Anfangsbuchstabe von jedem Wort groß schreiben"), true));
		p.add(buchstabenKleinChB = new JCheckBox(
				Constants.RESOURCE.getString(
						"shared.nextLettersLowercase", "Alle weiteren Buchstaben eines Wortes klein schreiben"), true));
		p.add(unterstricheUmwandelnChB = new JCheckBox(
				Constants.RESOURCE.getString(
						"shared.convertUnderlines", "Unterstriche (_) in Leerzeichen umwandeln"), true));
		p.add(neuInterpretierenButton = new JButton(Constants.RESOURCE.getString(
				"ui.InterpretFilenameDialog.interpretAgain", "Neu Interpretieren")));
		neuInterpretierenButton.addActionListener(this);
		
		// Stored settings override the checkbox defaults given at construction; the lower-case
		// option falls back to false here even though its checkbox starts selected.
		Properties cfg = Global.getPlaylistProperties();
		String trennzeichen = cfg.getProperty("DateinameInterpretierDlg_Trennzeichen", "_");
		trennzeichenTF.setText(trennzeichen);
		
		String abs = cfg.getProperty("Autoformat_AnfangsbuchstabenGross", "true");
		anfangsbuchstabenGrossChB.setSelected(Converter.toBoolean(abs));
	
		String ks = cfg.getProperty("Autoformat_RestKlein", "false");
		buchstabenKleinChB.setSelected(Converter.toBoolean(ks));

		String um = cfg.getProperty("DateinameInterpretierDlg_UnterstricheUmwandeln", "true");
		unterstricheUmwandelnChB.setSelected(Converter.toBoolean(um));
		
		// Runs only after the settings are loaded, so the first guess uses the stored separator
		// and options.
		neuInterpretieren();
		mDialog.pack();
	}
	
	/**
	 * Splits the bare file name at the first occurrence of the separator: the text before it
	 * becomes the artist, the text after it the title. Example with separator '_' and underscore
	 * conversion on: 'C:\music\Artist_Title.mp3' gives the name 'Artist_Title', the separator at
	 * 6, the converted text 'Artist Title', the artist 'Artist' and the title 'Title'. Album and
	 * track number are reset from the source on every call, discarding edits to them.
	 */
	private void neuInterpretieren() {

		String _s = dateiname;
		
		// Alle nachfolgenden Aktionen beziehen sich auf den Dateinamen ohne Extension.
		// 1. Extensionnamen herausfinden
		int i;
		// Leaves i at the last dot, or at -1 when the string has none.
		for (i = _s.length()-1; i >= 0 && _s.charAt(i) != '.'; i--) {
			// nothing
		}
		
		// 2. Verzeichnisnamen herausfinden
		int j;
		// Stops j at the last slash or backslash before the dot, or at -1 when there is none, so
		// the name starts at j+1.
		for (j = i-1; j >= 0; j--) {
			char c = _s.charAt(j);
			if (c == '/' || c == '\\') {
				break;
			}
		}
		
		// 3. Name bestimmen
		try {
			// With no dot, i is -1 and j is -2, so substring throws and _s keeps the whole string.
			_s = _s.substring(j+1, i);
		} catch (IndexOutOfBoundsException ex) {}
			
		// Separator suchen
		int sepIndex;
		// Searched before underscores are converted, so a separator of '_' is still found; the
		// conversion keeps the length, so sepIndex stays valid for the converted string. An empty
		// separator gives 0.
		sepIndex = _s.indexOf(trennzeichenTF.getText());
			
		// Was wird zur Interpretation benötigt? (auswählen)
		boolean anfBuchGrossEinstellung = 
			anfangsbuchstabenGrossChB.isSelected();
		boolean buchKleinEinstellung =
			buchstabenKleinChB.isSelected();
		boolean unterUmwandEinstellung = 
			unterstricheUmwandelnChB.isSelected();
		
		if (unterUmwandEinstellung) {
			// Unterstriche umwandeln
			StringBuffer sb =
				new StringBuffer(_s.length());
			for (int ccc = 0, llll = _s.length(); ccc < llll; ccc++) {
				char c = _s.charAt(ccc);
				switch (c) {
					case '_':
						sb.append(' ');
						break;
					default:
						sb.append(c);
				}
			}
			_s = sb.toString();
		}
			
		String interpret, titel;
		// No separator (-1) or one at the very start (0) yields no artist and the whole name as
		// title.
		if (sepIndex < 1) {
			interpret = "";
			titel = _s;
		} else {
			interpret = _s.substring(0, sepIndex);
			titel = _s.substring(sepIndex+trennzeichenTF.getText().length(),
						_s.length());
		}
		titel = OldEditSongInfoDialog.prepareString(titel,
				anfBuchGrossEinstellung,
				buchKleinEinstellung);
		interpret = OldEditSongInfoDialog.prepareString(interpret,
				anfBuchGrossEinstellung,
				buchKleinEinstellung);
		titelTF.setText(titel);
		interpretTF.setText(interpret);
		albumTF.setText(liedInfoQuelle.getAlbum());
		tracknummerTF.setText(Integer.toString(liedInfoQuelle.getTrackNumber()));
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Enter in the separator field only re-interprets; Enter in any of the four info fields
		// accepts, just like the button.
		if (source == neuInterpretierenButton || source == trennzeichenTF) {
			neuInterpretieren();
		} else if (source == uebernehmenButton ||
				source == titelTF || source == interpretTF || source == albumTF
				|| source == tracknummerTF) {
			// Neue Infos setzen
			liedInfoZiel.setSongTitle(titelTF.getText());
			liedInfoZiel.setArtist(interpretTF.getText());
			liedInfoZiel.setAlbum(albumTF.getText());
			// Empty input means track number 0; anything that is not an integer shows an error and
			// returns, leaving the dialog open and the settings unsaved.
			try {
				String tracknummer = tracknummerTF.getText().trim();
				if (tracknummer.length() == 0) {
					liedInfoZiel.setTrackNumber(0);
				} else {
					liedInfoZiel.setTrackNumber(Integer.parseInt(tracknummer));
				}
			} catch (NumberFormatException ex) {
				UiToolkit.showErrorDialog(mDialog,
						Constants.RESOURCE.getString(
								"ui.InterpretFilenameDialog.error.1",
								"Die Tracknummer muss eine ganze Zahl sein!"));
				return;
			}
			
			// Settings are saved only on a successful accept, so the next dialog starts with the
			// separator and options used here.
			Properties cfg = Global.getPlaylistProperties();
			cfg.setProperty("DateinameInterpretierDlg_Trennzeichen", trennzeichenTF.getText());
			cfg.setProperty("Autoformat_AnfangsbuchstabenGross",
					Converter.toString(anfangsbuchstabenGrossChB.isSelected()));
			cfg.setProperty("Autoformat_RestKlein",
					Converter.toString(buchstabenKleinChB.isSelected()));
			cfg.setProperty("DateinameInterpretierDlg_UnterstricheUmwandeln",
					Converter.toString(unterstricheUmwandelnChB.isSelected()));
			mDialog.dispose();
		} else if (e.getSource() == nichtUebernehmenButton) {
			// nicht übernehmen
			mDialog.dispose();
		}
	}
	
}
