/*
 * Shows a two-page Swing dialog that turns details of a public event into a point score, and from
 * that score estimates the medical staff and vehicles the event needs. The first page, mInputPn,
 * collects the event type with its risk factor, an indoor flag, a violence flag, a VIP count, and
 * a maximum and an expected visitor count; each visitor count is given either directly or as an
 * area. setMaxModus and setTatModus keep each radio pair, its text field and its label consistent.
 * The estimate button runs estimate(), which reads and checks the fields, sums the points and
 * refills mOutputPn; only on success does actionPerformed swap the content pane to mEstimatePn.
 * The back button returns to the input page with its values kept, cancel or OK dispose the dialog,
 * and focusLost copies the area text between the two area fields.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
* Dieser Dialog schätzt das Gesamtrisiko einer Veranstaltung ab.
* Hieraus werden die Anzahl der benötigten Helfertypen berechnet.
*/

public class RisikoAbschaetzungDialog extends AbstractDialog
								   implements ActionListener, FocusListener
{
	/**
	 * Shared resource lookup: every visible text is fetched from it by key, with a German default
	 * text passed beside each key.
	 */
	private final static ResourceManager mRes = Constants.RESOURCE;

	//--------------------------------------------------------------------

	/**
	* Spezifiziert die Eingabekomponentenn.
	*/

	static int BESUCHER_MODUS = 1, FLAECHE_MODUS = 2;

	/**
	* Spezifiziert wie eine Art der Veranstaltung angegeben wird.
	*/

	protected static class Event
	{
		/**
		* Name der Veranstaltung.
		*/

		String mName;

		/**
		* Gefahrenfaktor.
		*/

		double mFactor;

		//----------------------------------------------------------------

		Event(String n, double f)
		{
			// The factor multiplies the visitor-based points in estimate(), after the indoor
			// doubling and before the VIP and violence points are added. The entries of mEventArr
			// range from 0.1 to 1.0, and the combo box shows each entry by its name through
			// toString().
			mName = n;
			mFactor = f;
		}

		//----------------------------------------------------------------

		public String toString()
		{
			return mName;
		}
	};

	//--------------------------------------------------------------------
static Event[] mEventArr =
{
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.1",  "Allgemeine Sportveranstaltung"), 0.3),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.2",  "Ausstellung"), 0.3),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.3",  "Basar"), 0.3),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.4",  "Demonstration"), 0.8),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.5",  "Feuerwerk"), 0.4),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.6",  "Flohmarkt"), 0.3),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.7",  "Flugveranstaltung"), 0.9),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.8",  "Karnevalsveranstaltung"), 0.7),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.9",  "Karnevalszug"), 0.7),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.10", "Kombi-Veranstaltung (Sport - Musik - Show)"), 0.35),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.11", "Konzert (klassisch)"), 0.2),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.12", "Kundgebung"), 0.5),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.13", "Langlauf"), 0.3),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.14", "Martinszug"), 0.3),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.15", "Messe"), 0.3),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.16", "Motorsportveranstaltung"), 0.8),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.17", "Musikveranstaltung"), 0.5),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.18", "Oper / Operette"), 0.2),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.19", "Radrennen"), 0.3),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.20", "Reitsportveranstaltung"), 0.1),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.21", "Rockkonzert"), 1.0),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.22", "Schauspiel / Theater"), 0.2),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.23", "Schützenfest"), 0.5),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.24", "Show"), 0.2),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.25", "Stadtteilfest"), 0.4),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.26", "Straßenfest"), 0.4),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.27", "Tanzsportveranstaltung"), 0.3),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.28", "Volksfest"), 0.4),
	new Event(mRes.getString("dialog.RisikoAbschaetzungDialog.event.29", "Weihnachtsmarkt"), 0.3),
};

	//--------------------------------------------------------------------

	/**
	* Eingabewerte.
	*/

	JPanel mInputPn;
	/**
	 * Second page, shown in place of mInputPn after a successful estimate; it holds mOutputPn at
	 * the top, the note text in the middle and the back and OK buttons at the bottom.
	 */
	JPanel mEstimatePn;

	/**
	 * Filled with the Event objects of mEventArr, so getSelectedItem() in estimate() can be cast
	 * straight to Event.
	 */
	JComboBox mEventCB;

	/**
	 * Starts checked, which doubles the maximum-visitor points and keeps the area radio buttons
	 * disabled until the box is cleared.
	 */
	JCheckBox mIndoorChB;
	JCheckBox mViolentChB;

	/**
	 * Starts at 0; every full five VIPs add 10 points in estimate().
	 */
	JTextField mVipCountTF;

	JTextField mMaxVisitorCountTF;
	/**
	 * Both area fields hold one value, kept equal by focusLost, but estimate() reads this one at 4
	 * persons per square metre and mRealAreaTF at 2.
	 */
	JTextField mMaxAreaTF;

	JTextField mRealVisitorCountTF;
	JTextField mRealAreaTF;

	/**
	 * The four radio buttons are not joined by a ButtonGroup, so setMaxModus and setTatModus
	 * select one button of each pair and clear the other by hand.
	 */
	JRadioButton mMaxVisitorCountRB;
	JRadioButton mMaxAreaRB;
	JRadioButton mRealVisitorCountRB;
	JRadioButton mRealAreaRB;

	JLabel mMaxVisitorCountLb;
	JLabel mMaxAreaLb;
	JLabel mRealVisitorCountLb;
	JLabel mRealAreaLb;

	JButton mEstimateBt;
	JButton mCancelBt;

	/**
	* Ausgabewerte.
	*/

	JPanel mOutputPn;
	/**
	 * Read-only, non-opaque area for the note text, filled once in init() and not changed by
	 * estimate().
	 */
	JTextArea mCommentTA;
	JButton mBackBt;
	JButton mOkBt;

	//--------------------------------------------------------------------

	public RisikoAbschaetzungDialog(JFrame parent)
	{
		super(parent);
		init();
	}

	//--------------------------------------------------------------------

	void init()
	{
		String msg;

		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.title",
							 "Abschätzung des Gesamtrisikos");
		setTitle(msg);
		// The input page is the first content pane; mEstimatePn is built below but is attached
		// only when actionPerformed swaps the panes.
		setContentPane(mInputPn = new JPanel(new TabLayout(2)));
		mInputPn.setBorder(Constants.DIALOG_BORDER);

		//----------------------------------------------------------------

		// 1. Art der Veranstaltung

		JPanel pn;

		mInputPn.add(pn = new JPanel(new FlowLayout(FlowLayout.LEFT)));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.eventType", "Art der Veranstaltung");
		pn.add(new JLabel(msg));
		pn.add(mEventCB = new JComboBox(mEventArr));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.eventType.help", "");
		addHelpButton(mInputPn, pn, msg);

		//----------------------------------------------------------------

		// 2. Veranstaltung findet (ganz) in Gebäuden statt

		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.eventIsIndoor",
							 "Die Veranstaltung findet in Gebäuden statt");
		// Listened to so that toggling it can reset area input and enable or disable the area
		// radio buttons.
		mInputPn.add(mIndoorChB = new JCheckBox(msg, true));
		mIndoorChB.addActionListener(this);
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.eventIsIndoor.help", "");
		addHelpButton(mInputPn, mIndoorChB, msg);

		//----------------------------------------------------------------

		// 3. Erhöhte Gewaltbereitschaft zu erwarten

		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.increasedViolence",
							 "Es herrscht voraussichtlich erhöhte Gewaltbereitschaft");
		mInputPn.add(mViolentChB = new JCheckBox(msg, false));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.increasedViolence.help", "");
		addHelpButton(mInputPn, mViolentChB, msg);

		//----------------------------------------------------------------

		// 4. Anzahl der Vips

		mInputPn.add(pn = new JPanel(new FlowLayout(FlowLayout.LEFT)));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.vipCount",
							 "Anzahl Prominenter mit Sicherheitstufe");
		pn.add(new JLabel(msg));
		// Defaults to 0, so the VIP field needs no input, while an empty visitor field fails to
		// parse and stops the estimate.
		pn.add(mVipCountTF = new JTextField("0", 10));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.vipCount.help", "");
		addHelpButton(mInputPn, pn, msg);

		//---------------------------------------------------------------

		// 5. Maximale Besucherzahl aus Auflagen, etc.
		// 5.1. oder aus Fläche

		mInputPn.add(pn = new JPanel(new TabLayout(1)));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.maxVisitorCount",
							 "Maximale Besucherzahl...");
		pn.setBorder(BorderFactory.createTitledBorder(msg));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.maxVisitorCount.count",
							 "...aus Auflagen, Bestuhlungsplänen, etc.");
		pn.add(mMaxVisitorCountRB = new JRadioButton(msg, true));
		mMaxVisitorCountRB.addActionListener(this);

		JPanel spn;

		pn.add(spn = new JPanel(new FlowLayout(FlowLayout.LEFT)));
		spn.add(new JLabel("     "));
		spn.add(mMaxVisitorCountTF = new JTextField(10));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.visitors", "Besucher");
		spn.add(mMaxVisitorCountLb = new JLabel(msg));

		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.maxVisitorCount.area", "...aus Fläche");
		pn.add(mMaxAreaRB = new JRadioButton(msg, false));
		mMaxAreaRB.addActionListener(this);
		// Disabled because the indoor box starts checked; actionPerformed enables it once the box
		// is cleared.
		mMaxAreaRB.setEnabled(false);

		pn.add(spn = new JPanel(new FlowLayout(FlowLayout.LEFT)));
		spn.add(new JLabel("     "));
		spn.add(mMaxAreaTF = new JTextField(10));
		// When focus leaves this field, its text is copied into mRealAreaTF (see focusLost).
		mMaxAreaTF.addFocusListener(this);
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.squareMeters", "Quadratmeter");
		spn.add(mMaxAreaLb = new JLabel(msg));

		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.maxVisitorCount.help", "");
		addHelpButton(mInputPn, pn, msg);

		//---------------------------------------------------------------

		// 6. Tatsächliche Besucherzahl (vor Beginn der Veranstaltung)
		// 6.1. oder aus Fläche

		mInputPn.add(pn = new JPanel(new TabLayout(1)));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.realVisitorCount",
							 "Zu erwartende Besucherzahl...");
		pn.setBorder(BorderFactory.createTitledBorder(msg));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.realVisitorCount.count",
							 "...aus Vorverkauf, Erfahrung, etc.");
		pn.add(mRealVisitorCountRB = new JRadioButton(msg, true));
		mRealVisitorCountRB.addActionListener(this);

		pn.add(spn = new JPanel(new FlowLayout(FlowLayout.LEFT)));
		spn.add(new JLabel("     "));
		spn.add(mRealVisitorCountTF = new JTextField(10));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.visitors", "Besucher");
		spn.add(mRealVisitorCountLb = new JLabel(msg));

		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.realVisitorCount.area", "...aus Fläche");
		pn.add(mRealAreaRB = new JRadioButton(msg, false));
		mRealAreaRB.addActionListener(this);
		mRealAreaRB.setEnabled(false);

		pn.add(spn = new JPanel(new FlowLayout(FlowLayout.LEFT)));
		spn.add(new JLabel("     "));
		spn.add(mRealAreaTF = new JTextField(10));
		mRealAreaTF.addFocusListener(this);
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.squareMeters", "Quadratmeter");
		spn.add(mRealAreaLb = new JLabel(msg));

		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.realVisitorCount.help", "");
		addHelpButton(mInputPn, pn, msg);

		//---------------------------------------------------------------

		mInputPn.add(pn = new JPanel());
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.estimate", "Abschätzung machen");
		pn.add(mEstimateBt = new JButton(msg));
		mEstimateBt.addActionListener(this);
		// Makes the estimate button the default on the input page; actionPerformed moves the
		// default to OK on the result page and back again.
		setDefaultButton(mEstimateBt);

		msg = mRes.getString("shared.cancel", "Abbrechen");
		pn.add(mCancelBt = new JButton(msg));
		mCancelBt.addActionListener(this);

		//---------------------------------------------------------------

		// Seite 2

		mEstimatePn = new JPanel(new BorderLayout());
		mEstimatePn.setBorder(Constants.DIALOG_BORDER);

		//---------------------------------------------------------------

		mOutputPn = new JPanel(new TabLayout(1));
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.estimation",
							 "Abschätzung der nötigen Hilfskräfte");
		mOutputPn.setBorder(BorderFactory.createTitledBorder(msg));
		mEstimatePn.add(mOutputPn, BorderLayout.NORTH);

		//---------------------------------------------------------------

		// Besondere Hinweise

		mCommentTA = new JTextArea();
		mCommentTA.setEditable(false);
		mCommentTA.setOpaque(false);

		JScrollPane scroller;

		scroller = new JScrollPane(mCommentTA);
		msg = mRes.getString("shared.note", "Hinweis");
		scroller.setBorder(BorderFactory.createTitledBorder(msg));
		mEstimatePn.add(scroller, BorderLayout.CENTER);

		//---------------------------------------------------------------

		mEstimatePn.add(pn = new JPanel(), BorderLayout.SOUTH);

		msg = mRes.getString("shared.back", "Zurück");
		pn.add(mBackBt = new JButton(msg));
		mBackBt.addActionListener(this);

		msg = mRes.getString("shared.ok", "OK");
		pn.add(mOkBt = new JButton(msg));
		mOkBt.addActionListener(this);

		//---------------------------------------------------------------

		setMaxModus(BESUCHER_MODUS);
		setTatModus(BESUCHER_MODUS);

		// Packing here gives the input page its preferred size; that width minus 50 is then used
		// to wrap the note text before the final pack.
		pack();

		//---------------------------------------------------------------

		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.noteText", "");
		int width = mInputPn.getPreferredSize().width - 50;
		msg = UiToolkit.breakLines(msg, width, mCommentTA.getFont());
		mCommentTA.setText(msg);

		pack();
	}

	//--------------------------------------------------------------------

	/**
	* Wandelt eine Zahl aus einem Textfeld in int um. Bei Fehler
	* wird Dialog modal angezeigt und -1 zurückgegeben.
	*/

	private int parseIntFromTextField(JTextField lb)
	{
		// Integer.parseInt accepts an optional sign but no spaces or decimals, so input such as
		// "1.5" or " 200" shows the error, puts focus back on the field and returns -1. Callers
		// treat -1 as failure, so an entered -1 also ends the estimate, in that case without a
		// message. Other negative numbers pass through.
		try
		{
			return Integer.parseInt(lb.getText());
		}
		catch(NumberFormatException exc)
		{
			String msg = mRes.getString("dialog.RisikoAbschaetzungDialog.error.1",
										"Sie müssen eine Zahl angeben!");
			UiToolkit.showErrorDialog(getDialog(), msg);
			lb.requestFocus();
		}

		return -1;
	}

	//--------------------------------------------------------------------

	/**
	* Berechnet das Ergebnis nach Eingabe der Parameter.
	*/

	private boolean estimate()
	{
		// Returns false as soon as a needed field fails to parse, before mOutputPn is touched, so
		// the dialog stays on the input page. On true, mOutputPn holds the new result labels. Only
		// the fields of the selected radio options are read, so a disabled field may hold any
		// text.
		int anzahl;
		String msg;

		if(!mMaxVisitorCountRB.isSelected())
		{
			try
			{
				// Area mode converts the area at 4 persons per square metre; for example, 300 m²
				// gives 1200 visitors and so 3 points.
				int flaeche = parseIntFromTextField(mMaxAreaTF);
				if(flaeche == -1)
					return false;
				else
					anzahl = 4 * flaeche; // 4 Personen pro Quadratmeter
			}
			catch(NumberFormatException exc)
			{
				msg = mRes.getString("dialog.RisikoAbschaetzungDialog.error.1",
									 "Sie müssen eine Zahl angeben!");
				UiToolkit.showErrorDialog(getDialog(), msg);
				mMaxAreaTF.requestFocus();
				return false;
			}
		}
		else
		{
			anzahl = parseIntFromTextField(mMaxVisitorCountTF);
			if(anzahl == -1)
				return false;
		}

		//----------------------------------------------------------------

		double aktPunkte; // aktuelle anzahl der berechneten punkte

		// 1. Maximale Besucherzahl

		if(anzahl < 500)
			aktPunkte = 1;
		else if(anzahl < 1000)
			aktPunkte = 2;
		else if(anzahl < 1500)
			aktPunkte = 3;
		else if(anzahl < 3000)
			aktPunkte = 4;
		else if(anzahl < 6000)
			aktPunkte = 5;
		else if(anzahl < 10000)
			aktPunkte = 6;
		else if(anzahl < 20000)
			aktPunkte = 7;
		else
			aktPunkte = 5 + anzahl/10000;

		// Maximum visitors map to points in bands: under 500 gives 1, then 2, 3, 4, 5, 6 and 7 up
		// to just below 20000. From 20000 the integer division gives 5 + visitors/10000, so 20000
		// also scores 7 and 35000 scores 8. The indoor box then doubles this value.
		double gesPunkte = aktPunkte;

		//----------------------------------------------------------------

		// 2. Anzahl Indoor-Zuschlag

		if(mIndoorChB.isSelected())
			gesPunkte *= 2;

		//----------------------------------------------------------------

		// 3. Zu erwartende Ansammlung

		if(mRealVisitorCountRB.isSelected())
		{
			// Expected visitors come either from their own field or from mRealAreaTF at 2 persons
			// per square metre; for example, 500 m² gives 1000 visitors.
			anzahl = parseIntFromTextField(mRealVisitorCountTF);
			if(anzahl == -1)
				return false;
		}
		else
		{
			int flaeche = parseIntFromTextField(mRealAreaTF);
			if(flaeche == -1)
				return false;
			else
				anzahl = 2 * flaeche; // 2 Personen pro Quadratmeter
		}

		// One point per full 500 expected visitors, cut down by the int cast: 1200 gives 2 and 499
		// gives 0. These points are added before the event factor, so the factor scales them too.
		aktPunkte = (int)(((double)anzahl) / 500);
		gesPunkte += aktPunkte;

		//----------------------------------------------------------------

		// 4. Art der Veranstaltung

		Event veranstaltung = (Event)mEventCB.getSelectedItem();
		// Worked example: 2000 maximum visitors give 4 points, indoors 8, plus 2 for 1200 expected
		// visitors gives 10, and a factor of 0.5 gives 5 points.
		gesPunkte *= veranstaltung.mFactor;

		//----------------------------------------------------------------

		// 5. Prominentenauflage

		int vipAnzahl = parseIntFromTextField(mVipCountTF);
		if(vipAnzahl == -1)
			return false;

		// Integer division counts only full groups of five: 7 VIPs give 10 points and 4 give none.
		// These points and the violence bonus of 10 come after the factor and are not scaled by
		// it.
		aktPunkte = (int)(vipAnzahl/5)*10;
		gesPunkte += aktPunkte;

		//----------------------------------------------------------------

		// 6. Gewaltbereitschaft

		if(mViolentChB.isSelected())
			gesPunkte += 10;

		//----------------------------------------------------------------

		// Auswertung durchführen

		mOutputPn.removeAll();

		//----------------------------------------------------------------

		// 1. Einsatzleitung

		if(gesPunkte < 2)
		{
			// Below 2 points the result is a single label, without the leading asterisk and
			// without any counts. True is still returned, so the result page is shown. mOutputPn
			// was emptied just above, so labels from an earlier run do not remain.
			msg = mRes.getString("dialog.RisikoAbschaetzungDialog.noMedicalServiceNeeded",
								"kein Sanitätsdienst nötig.");
			mOutputPn.add(new JLabel(msg));
			return true;
		}
		else if(gesPunkte < 30)
			msg = mRes.getString("dialog.RisikoAbschaetzungDialog.noTaskForceNeeded",
									"Keine stabsmäßige Einsatzleitung nötig.");
		else if(gesPunkte < 60)
			msg = mRes.getString("dialog.RisikoAbschaetzungDialog.reducedTaskForce",
						"Stabsmäßige Einsatzleitung mit reduzierter Besetzung.");
		else
			msg = mRes.getString("dialog.RisikoAbschaetzungDialog.fullTaskForce",
				"Volle stabsmäßig strukturierte Einsatzleitung.");

		// From here on every result line gets an asterisk prefix. The command level uses the bands
		// 2 to below 30, 30 to below 60, and 60 or more.
		mOutputPn.add(new JLabel("* " + msg));

		//----------------------------------------------------------------

		// 2. Anzahl der Helfer

		int count;

		// Each count below is chosen from its own threshold table on the same total. With the
		// example total of 5, this gives 5 helpers, no emergency doctor, one KTW and no RTW.
		if(gesPunkte < 4)
			count = 3;
		else if(gesPunkte < 13.5)
			count = 5;
		else if(gesPunkte < 22)
			count = 10;
		else if(gesPunkte < 40)
			count = 20;
		else if(gesPunkte < 60)
			count = 30;
		else if(gesPunkte < 80)
			count = 40;
		else if(gesPunkte < 100)
			count = 80;
		else
			count = 120;

		// The count is passed as the argument for the {0} placeholder of the text.
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.attendandCount",
							 "Etwa {0} Helfer.",
							 new Object[] {new Integer(count) });
		mOutputPn.add(new JLabel("* " + msg));

		//----------------------------------------------------------------

		// 3. Notarzt / Notarzteinsatzfahrzeuge

		if(gesPunkte < 13)
			count = 0;
		else if(gesPunkte < 30)
			count = 1;
		else if(gesPunkte < 60)
			count = 2;
		else if(gesPunkte < 90)
			count = 3;
		else
			count = 4;

		// The default text is a MessageFormat choice pattern that picks its wording for 0, 1, and
		// 2 or more, so counts up to 4 need no extra branching here.
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.nefCount",
							 "{0,choice,0#Kein Notarzt oder Notarzteinsatzfahrzeug nötig|1#Ein Notarzt oder Notarzteinsatzfahrzeug|2#{0} Notärzte oder Notarzteinsatzfahrzeuge}.",
							 new Object[] { new Integer(count) });
		mOutputPn.add(new JLabel("* " + msg));

		//----------------------------------------------------------------

		// 4. KTW    (Krankentransportwagen)

		if(gesPunkte < 4)
			count = 0;
		else if(gesPunkte < 13)
			count = 1;
		else if(gesPunkte < 25)
			count = 2;
		else if(gesPunkte < 40)
			count = 3;
		else if(gesPunkte < 60)
			count = 4;
		else if(gesPunkte < 80)
			count = 5;
		else if(gesPunkte < 100)
			count = 6;
		else
			count = 8;

		// Uses the same choice pattern scheme; KTW counts step from 0 to 6 and then jump to 8 at
		// 100 points.
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.ktwCount",
							 "{0,choice,0#Kein Krankentransportwagen nötig|1#Ein Krankentransportwageng|2#{0} Krankentransportwagen}.",
							 new Object[] { new Integer(count) });
		mOutputPn.add(new JLabel("* " + msg));

		//----------------------------------------------------------------

		// 5. RTW    (Rettungswagen)

		if(gesPunkte < 6)
			count = 0;
		else if(gesPunkte < 25.5)
			count = 1;
		else if(gesPunkte < 45.5)
			count = 2;
		else if(gesPunkte < 60.5)
			count = 3;
		else if(gesPunkte < 75.5)
			count = 4;
		else if(gesPunkte < 100)
			count = 5;
		else
			count = 6;

		// The RTW bands use half-point limits such as 25.5 and 45.5, so a total of exactly 25.5
		// already gives 2 vehicles.
		msg = mRes.getString("dialog.RisikoAbschaetzungDialog.rtwCount",
							 "{0,choice,0#Kein Rettungswagen nötig|1#Ein Rettungswagen|2#{0} Rettungswagen}.",
							 new Object[] { new Integer(count) });
		mOutputPn.add(new JLabel("* " + msg));

		//----------------------------------------------------------------

		if(gesPunkte > 90)
		{
			// Added only above 90 points, a strict limit, while the doctor count already reaches 4
			// at exactly 90.
			msg = mRes.getString("dialog.RisikoAbschaetzungDialog.ktw4Needed",
								 "Ein Großraumkrankentransportwagen. (ggf. Kompensation durch KTW)");
			mOutputPn.add(new JLabel("* " + msg));
		}

		//----------------------------------------------------------------

		return true;
	}

	//--------------------------------------------------------------------

	void setMaxModus(int mode)
	{
		// Any mode other than BESUCHER_MODUS selects area input. Because there is no ButtonGroup,
		// clicking the already selected radio button deselects it in Swing, and this call from
		// actionPerformed selects it again.
		boolean maxNumOfVisitorsModus = mode == BESUCHER_MODUS;

		mMaxVisitorCountRB.setSelected(maxNumOfVisitorsModus);
		mMaxVisitorCountTF.setEnabled(maxNumOfVisitorsModus);
		mMaxVisitorCountLb.setEnabled(maxNumOfVisitorsModus);

		mMaxAreaRB.setSelected(!maxNumOfVisitorsModus);
		mMaxAreaTF.setEnabled(!maxNumOfVisitorsModus);
		mMaxAreaLb.setEnabled(!maxNumOfVisitorsModus);
	}

	//--------------------------------------------------------------------

	void setTatModus(int mode)
	{
		// Works like setMaxModus on the expected-visitor pair. It changes only selection and
		// enabled state, so text in the field that becomes disabled is kept.
		boolean numOfVisitorsModus = mode == BESUCHER_MODUS;

		mRealVisitorCountRB.setSelected(numOfVisitorsModus);
		mRealVisitorCountTF.setEnabled(numOfVisitorsModus);
		mRealVisitorCountLb.setEnabled(numOfVisitorsModus);

		mRealAreaRB.setSelected(!numOfVisitorsModus);
		mRealAreaTF.setEnabled(!numOfVisitorsModus);
		mRealAreaLb.setEnabled(!numOfVisitorsModus);
	}

	//--------------------------------------------------------------------

	public void actionPerformed(ActionEvent evt)
	{
		// Maximale Besucherzahl angeben ?

		if(evt.getSource() == mMaxVisitorCountRB)
			setMaxModus(BESUCHER_MODUS);
		else if(evt.getSource() == mMaxAreaRB)
			setMaxModus(FLAECHE_MODUS);

		// Realistische Besucherzahl angeben ?

		if(evt.getSource() == mRealVisitorCountRB)
			setTatModus(BESUCHER_MODUS);
		else if(evt.getSource() == mRealAreaRB)
			setTatModus(FLAECHE_MODUS);

		else if(evt.getSource() == mIndoorChB)
		{
			// Checking the indoor box while either area option is selected shows a message and
			// forces both inputs back to visitor counts. This keeps area input from staying
			// selected while its radio buttons are disabled just below. This branch shares one
			// else-if chain with the expected-visitor radio tests above and with the estimate,
			// cancel, OK and back branches.
			boolean innen = mIndoorChB.isSelected();

			if(innen &&
			   (mMaxAreaRB.isSelected() || mRealAreaRB.isSelected()))
			{
				String msg = mRes.getString("dialog.RisikoAbschaetzungDialog.error.2",
											"Die maximale oder die zu erwartende Besucherzahl "
											+ "läßt sich über die Fläche nur dann ermitteln, wenn "
											+ "die Veranstaltung im Freien stattfindet.");
				UiToolkit.showMessageDialog(getDialog(), msg);

				setMaxModus(BESUCHER_MODUS);
				setTatModus(BESUCHER_MODUS);
			}

			mRealAreaRB.setEnabled(!innen);
			mMaxAreaRB.setEnabled(!innen);
		}

		//-----------------------------------------------------------------

		// Abschätzen

		else if(evt.getSource() == mEstimateBt)
		{
			if(estimate())
			{
				// Only a successful estimate swaps to the result page. The pane is replaced on a
				// dialog that is already shown, so validate and repaint are called to lay it out
				// and draw it.
				setContentPane(mEstimatePn);
				setDefaultButton(mOkBt);
				getDialog().validate();
				getDialog().repaint();
			}
		}

		//-----------------------------------------------------------------

		// Abbrechen/OK

		else if(evt.getSource() == mCancelBt || evt.getSource() == mOkBt)
			dispose();

		// Zurück zur Eingabe

		else if(evt.getSource() == mBackBt)
		{
			// Returns to the unchanged input page; the result labels stay in mOutputPn until the
			// next successful estimate clears them.
			setContentPane(mInputPn);
			setDefaultButton(mEstimateBt);
			getDialog().validate();
			getDialog().repaint();
		}
	}

	//--------------------------------------------------------------------

	public void focusGained(FocusEvent e){}

	//--------------------------------------------------------------------

	/**
	* Tritt ein Fokusereignis auf, wird das entsprechende andere
	* Textfeld aktualisiert.
	*/

	public void focusLost(FocusEvent e)
	{
		// Copying happens only when focus leaves one of the two area fields, so the other field
		// then shows the same area. The text is copied as typed, without parsing.
		if(e.getSource() == mMaxAreaTF)
			mRealAreaTF.setText(mMaxAreaTF.getText());
		else if(e.getSource() == mRealAreaTF)
			mMaxAreaTF.setText(mRealAreaTF.getText());
	}
}
