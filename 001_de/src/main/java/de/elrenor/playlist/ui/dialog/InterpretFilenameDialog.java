/*
 * Guesses a song's title and artist from a file name, lets the user correct them together with
 * album and track number, and writes the accepted values to a song-info target. The constructor
 * builds the whole form in init, which loads the separator and the three formatting switches from
 * the shared PlaylistProperties and then runs neuInterpretieren once to fill the fields.
 * neuInterpretieren strips path and extension, splits the name at the separator and formats both
 * parts, while album and track number come from the source object rather than from the name.
 * actionPerformed handles the buttons and the Enter key. The separator field and the re-interpret
 * button parse again, while the four result fields and the accept button check the track number,
 * write to the target, save the settings and close the dialog.
 */
package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.ISongInfoSource;
import de.elrenor.playlist.data.ISongInfoTarget;
import de.elrenor.tools.ui.AutoFormatTextField;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog zum interpretieren des Dateinamens und ermitteln des Titels und des
 * Interpreten aus dem Dateinamen.
 */
public class InterpretFilenameDialog implements ActionListener {
	/**
	 * Created in the constructor before init runs, so init can fill it; disposed by
	 * actionPerformed on accept or cancel.
	 */
	JDialog mDialog;

	// Initialisierungswerte
	String dateiname;
	/**
	 * Read only by neuInterpretieren, for album and track number.
	 */
	ISongInfoSource liedInfoQuelle;
	/**
	 * Written only when the user accepts; cancelling leaves it untouched.
	 */
	ISongInfoTarget liedInfoZiel;

	// Eingabe Komponenten
	JTextField titelTF;
	JTextField interpretTF;
	JTextField albumTF;
	JTextField tracknummerTF;
	/**
	 * Its text is both a stored setting and the string searched for in neuInterpretieren; pressing
	 * Enter in it parses the name again.
	 */
	JTextField trennzeichenTF;
	JCheckBox anfangsbuchstabenGrossChB;
	JCheckBox buchstabenKleinChB;
	JCheckBox unterstricheUmwandelnChB;

	JButton neuInterpretierenButton;
	JButton uebernehmenButton;
	JButton nichtUebernehmenButton;

	/**
	 * @param parent
	 *                   Elternfenster oder null, wenn keins existiert.
	 * @param grund
	 *                   Warum der Interpretationsdialog kommt oder <b>null</b>,
	 *                   wenn der Dialog nur auf anfrage kam.
	 * @param dateiname
	 *                   Name der Datei, die interpretiert werden soll.
	 * @param liedInfoQuelle
	 *                   Aus hier werden die Informationen übernommen
	 * @param liedInfoZiel
	 *                   Hierhin werden die Informationen geschrieben
	 */
	public InterpretFilenameDialog(Component parent, String grund, String dateiname, ISongInfoSource liedInfoQuelle,
			ISongInfoTarget liedInfoZiel) {
		mDialog = UiToolkit.createDialog(parent, true);
		this.dateiname = dateiname;
		this.liedInfoQuelle = liedInfoQuelle;
		this.liedInfoZiel = liedInfoZiel;
		init(grund);
	}

	/**
	 * Zentriert und zeigt den Dialog mit den eigestellten Werten an.
	 */
	public void centerAndShow() {
		UiToolkit.centerAndShow(mDialog);
	}

	/**
	 * grund decides whether two explanatory labels appear at the top; with null the dialog starts
	 * directly with the question.
	 */
	void init(String grund) {
		mDialog.getContentPane().setLayout(new BorderLayout());
		{
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.title", "Interpretation des Dateinamens");
			mDialog.setTitle(msg);
		}
		JPanel haupt = new JPanel(new TabLayout(1));
		haupt.setBorder(Constants.DIALOG_BORDER);
		mDialog.setContentPane(haupt);
		if (grund != null) {
			haupt.add(new JLabel(grund));
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.text.1",
					"Deshalb wird versucht Titel und Interpret aus dem Dateinamen zu interpretieren.");
			haupt.add(new JLabel(msg));
		}
		{
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.question.1",
					"Ist die folgende Interpretation des Dateinamens richtig? (Ggf. anpassen)");
			haupt.add(new JLabel(msg));
		}

		JPanel interpretationPanel = new JPanel(new TabLayout(2));
		haupt.add(interpretationPanel);
		{
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.interpretation", "Interpretation");
			interpretationPanel.setBorder(BorderFactory.createTitledBorder(msg));
		}
		Global.putDateinameInPanel(interpretationPanel, dateiname);
		{
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.detectedTitle", "erkannter Titel");
			interpretationPanel.add(new JLabel(msg + " "));
		}
		interpretationPanel.add(titelTF = new JTextField(15));
		titelTF.addActionListener(this);
		{
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.detectedArtist", "erkannter Interpret");
			interpretationPanel.add(new JLabel(msg + " "));
		}
		interpretationPanel.add(interpretTF = new JTextField(15));
		interpretTF.addActionListener(this);
		{
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.detectedAlbum", "erkanntes Album");
			interpretationPanel.add(new JLabel(msg + " "));
		}
		interpretationPanel.add(albumTF = new JTextField(15));
		albumTF.addActionListener(this);
		{
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.detectedTrackNumber", "erkannte Tracknummer");
			interpretationPanel.add(new JLabel(msg + " "));
		}
		interpretationPanel.add(tracknummerTF = new JTextField(15));
		tracknummerTF.addActionListener(this);

		JPanel p1;
		haupt.add(p1 = new JPanel());
		{
			String msg = Constants.RESOURCE.getString("shared.assume", "Übernehmen");
			p1.add(uebernehmenButton = new JButton(msg));
		}
		uebernehmenButton.addActionListener(this);
		// Makes the accept button the root pane's default button, so Enter triggers it unless the
		// focused component handles Enter itself.
		mDialog.getRootPane().setDefaultButton(uebernehmenButton);
		{
			String msg = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
			p1.add(nichtUebernehmenButton = new JButton(msg));
		}
		nichtUebernehmenButton.addActionListener(this);
		p1.add(new HilfeButton(mDialog, "/de/elrenor/playlist/help/InterpretFilenameDialog.html"));

		JPanel einstellungenPanel = new JPanel(new TabLayout(1));
		haupt.add(einstellungenPanel);
		{
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.interpretationPreferences",
					"Einstellungen zur Interpretation");
			einstellungenPanel.setBorder(BorderFactory.createTitledBorder(msg));
		}
		einstellungenPanel.add(p1 = new JPanel(new TabLayout(2)));
		{
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.separatorString",
					"Trennzeichen von Titel und Interpret");
			p1.add(new JLabel(msg + " "));
		}
		// The "_" here is only an initial value; init replaces it with the stored separator
		// further down.
		p1.add(trennzeichenTF = new JTextField("_", 5));
		trennzeichenTF.addActionListener(this);
		{
			String msg = Constants.RESOURCE.getString("shared.firstLetterUppercase",
					"Anfangsbuchstabe von jedem Wort groß schreiben");
			einstellungenPanel.add(anfangsbuchstabenGrossChB = new JCheckBox(msg, true));
		}
		{
			String msg = Constants.RESOURCE.getString("shared.nextLettersLowercase",
					"Alle weiteren Buchstaben eines Wortes klein schreiben");
			einstellungenPanel.add(buchstabenKleinChB = new JCheckBox(msg, true));
		}
		{
			String msg = Constants.RESOURCE.getString("shared.convertUnderlines", "Unterstriche (_) in Leerzeichen umwandeln");
			einstellungenPanel.add(unterstricheUmwandelnChB = new JCheckBox(msg, true));
		}
		{
			String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.interpretAgain", "Neu Interpretieren");
			einstellungenPanel.add(neuInterpretierenButton = new JButton(msg));
		}
		neuInterpretierenButton.addActionListener(this);

		{
			// --- Einstellungen aus den Eigenschaften holen
			PlaylistProperties prop = de.elrenor.playlist.PlaylistProperties.getInstance();
			// The stored settings must be in the components before neuInterpretieren runs, because
			// it reads the separator and checkboxes from them.
			trennzeichenTF.setText(prop.propInterpretDlgSeparator.getString());
			anfangsbuchstabenGrossChB.setSelected(prop.propAutoFormatFirstLetterUppercase.getBoolean());
			buchstabenKleinChB.setSelected(prop.propAutoFormatOtherLettersLowercase.getBoolean());
			unterstricheUmwandelnChB.setSelected(prop.propInterpretDlgConvertUnderscore.getBoolean());
		}
		// pack comes after the first interpretation so the window is sized for the filled-in text.
		neuInterpretieren();
		mDialog.pack();
	}

	/**
	 * Löst eine neue Interpretation des aktuellen Dateinamens aus. Alle Werte in den
	 * Änderungskomponenten werden verworfen.
	 */
	private void neuInterpretieren() {
		String quellString = dateiname;

		// --- Querstrich und Erweiterung rauswerfen
		int erweiterungPos;
		// Scans backwards for the last '.'; if there is none, erweiterungPos ends at -1.
		for (erweiterungPos = quellString.length() - 1; erweiterungPos >= 0 && quellString.charAt(erweiterungPos) != '.'; erweiterungPos--) {
			// Nix
		}
		int slashPos;
		// Searches left of the dot for the last '/' or '\\', so both path styles are cut off. For
		// "C:\\Musik\\Band_Lied.mp3" slashPos stops at the last backslash, giving "Band_Lied";
		// with no slash it ends at -1 and the substring starts at 0.
		for (slashPos = erweiterungPos - 1; slashPos >= 0; slashPos--) {
			char c = quellString.charAt(slashPos);
			if (c == '/' || c == '\\') {
				break;
			}
		}
		// Without any dot slashPos is -2 and substring(-1, -1) throws; the exception is swallowed,
		// so the whole name, path included, is interpreted.
		try {
			quellString = quellString.substring(slashPos + 1, erweiterungPos); // ggf. IndexOutOfBounds
		} catch (IndexOutOfBoundsException e) {
			// Nix
		}

		// --- Einstellungen holen
		int trennzeichenPos = quellString.indexOf(trennzeichenTF.getText());
		boolean anfangsbuchstabenGross = anfangsbuchstabenGrossChB.isSelected();
		boolean buchstabenKlein = buchstabenKleinChB.isSelected();
		boolean unterstricheUmwandeln = unterstricheUmwandelnChB.isSelected();

		// --- Einstellungen anwenden
		if (unterstricheUmwandeln) {
			// The separator position was taken before this replacement, so a "_" separator is
			// still found; each character is replaced one for one, so the position stays valid in
			// the converted string.
			StringBuffer buffer = new StringBuffer(quellString.length());
			for (int i = 0, max = quellString.length(); i < max; i++) {
				char c = quellString.charAt(i);
				switch (c) {
				case '_':
					buffer.append(' ');
					break;
				default:
					buffer.append(c);
					break;
				}
			}
			quellString = buffer.toString();
		}

		// --- Titel und Interpret ermitteln
		String interpret;
		String titel;
		// Not found gives -1 and a separator at the very start gives 0; both leave the artist
		// empty and the whole name as title. An empty separator also lands here because
		// indexOf("") is 0. Example: "Band_Mein_Lied" with "_" gives position 4, artist "Band" and
		// title "Mein Lied" after conversion.
		if (trennzeichenPos < 1) {
			interpret = "";
			titel = quellString;
		} else {
			interpret = quellString.substring(0, trennzeichenPos);
			titel = quellString.substring(trennzeichenPos + trennzeichenTF.getText().length(), quellString.length());
		}

		// Both parts are formatted with the same two checkbox flags through
		// AutoFormatTextField.prepareString.
		titel = AutoFormatTextField.prepareString(titel, anfangsbuchstabenGross, buchstabenKlein);
		interpret = AutoFormatTextField.prepareString(interpret, anfangsbuchstabenGross, buchstabenKlein);

		titelTF.setText(titel);
		interpretTF.setText(interpret);
		// Album and track number are not derived from the file name; every re-interpretation
		// resets them to the source values, discarding any edits.
		albumTF.setText(liedInfoQuelle.getAlbum());
		tracknummerTF.setText(Integer.toString(liedInfoQuelle.getTrackNumber()));
	}

	/* Überschrieben */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// Enter in the separator field parses again, just like the button; Enter in any of the
		// four result fields accepts, like the accept button.
		if (src == neuInterpretierenButton || src == trennzeichenTF) {
			// --- Neu Interpretieren
			neuInterpretieren();
		} else if (src == uebernehmenButton || src == titelTF || src == interpretTF || src == albumTF || src == tracknummerTF) {
			// --- Benutzerwerte übernehmen
			// An empty track number is stored as 0. A non-numeric one shows an error and returns
			// early, so the dialog stays open and the settings are not saved. Nothing has been
			// written to the target by then.
			int trackNr;
			try {
				String tracknummer = tracknummerTF.getText().trim();
				if (tracknummer.length() == 0) { // Tracknummer entfernen?
					trackNr = 0;
				} else { // Tracknummer setzen
					trackNr = Integer.parseInt(tracknummer);
				}
			} catch (NumberFormatException ex) {
				String msg = Constants.RESOURCE.getString("ui.InterpretFilenameDialog.error.1",
						"Die Tracknummer muss eine ganze Zahl sein!");
				UiToolkit.showErrorDialog(mDialog, msg);
				return;
			}
			liedInfoZiel.setSongTitle(titelTF.getText());
			liedInfoZiel.setArtist(interpretTF.getText());
			liedInfoZiel.setAlbum(albumTF.getText());
			liedInfoZiel.setTrackNumber(trackNr);

			// --- Einstellungen speichern
			PlaylistProperties prop = de.elrenor.playlist.PlaylistProperties.getInstance();
			// Settings are saved only on accept, so changes to the separator or checkboxes made
			// before cancelling are not kept.
			prop.propInterpretDlgSeparator.setString(trennzeichenTF.getText());
			prop.propAutoFormatFirstLetterUppercase.setBoolean(anfangsbuchstabenGrossChB.isSelected());
			prop.propAutoFormatOtherLettersLowercase.setBoolean(buchstabenKleinChB.isSelected());
			prop.propInterpretDlgConvertUnderscore.setBoolean(unterstricheUmwandelnChB.isSelected());

			mDialog.dispose();
		} else if (e.getSource() == nichtUebernehmenButton) {
			// --- Nicht übernehmen
			mDialog.dispose();
		}
	}
}
