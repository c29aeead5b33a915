/*
 * Shows a tutorial of text cards stepped through with back and forward buttons.
 * createTutorialPanels adds one card per resource key to a CardLayout panel, in the order in which
 * the cards are shown. Each card has a read-only text area whose resource text is wrapped to
 * TEXT_WIDTH, and optionally a titled panel of icon labels that explain toolbar buttons. back and
 * forward move the layout and track the visible card in mCurrentTutorialCardIndex, which decides
 * when each button is enabled. The first card's text depends on whether the welcome dialog is
 * visible.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class TutorialDialog extends AbstractDialog {
	private final static ResourceManager mRes  = Constants.RESOURCE;

	/**
	 * The width passed to UiToolkit.breakLines, together with the text area's font, when wrapping
	 * each card's text.
	 */
	private final static int TEXT_WIDTH = 350;

	/**
	 * The index starts at 0, the first card shown. The count grows by one per addTutorialTab call
	 * and is complete before any navigation, so forward can compare against it.
	 */
	private int            mCurrentTutorialCardIndex,
	                       mTutorialCardCount;
	private CardLayout     mTutorialCardLayout;
	private JPanel         mTutorialPanel;
	private JButton        mBackBt, mForwardBt, mCloseBt;


	public TutorialDialog(Component parent_p, boolean welcomeDialogIsVisisble_p) {
		super( parent_p, false );
		String msg;
		msg = mRes.getString("dialog.TutorialDialog.title", "Tutorial");
		setTitle( msg );

		JPanel main = new JPanel( new BorderLayout() );
		main.setBorder( Constants.DIALOG_BORDER );
		setContentPane( main );

		mTutorialCardLayout = new CardLayout();
		mTutorialPanel      = new JPanel( mTutorialCardLayout );
		main.add( mTutorialPanel, BorderLayout.CENTER );


		// The cards are created before pack; a CardLayout's preferred size is the largest card's,
		// so the dialog fits every card.
		createTutorialPanels( welcomeDialogIsVisisble_p );


		JPanel    p1        = new JPanel();
		main.add( p1, BorderLayout.SOUTH );

		Icon      icon      = ImageToolkit.createImageIconOfJar( "/de/elrenor/missionplanner/img/Back16.gif" );
		msg = mRes.getString("dialog.TutorialDialog.back", "Zurück");
		mBackBt             = new JButton( msg, icon );
		// Back starts disabled because the first card (index 0) is shown when the dialog opens.
		mBackBt.setEnabled(            false );
		mBackBt.addActionListener( new ActionListener() {
						public void actionPerformed( ActionEvent evt ) { back(); }
						}
						);
		p1.add( mBackBt );

		icon = ImageToolkit.createImageIconOfJar( "/de/elrenor/missionplanner/img/Forward16.gif" );
		msg = mRes.getString("dialog.TutorialDialog.forward", "Weiter");
		mForwardBt = new JButton( msg, icon );
		mForwardBt.addActionListener( new ActionListener() {
						public void actionPerformed( ActionEvent evt ) { forward(); }
						}
						);
		p1.add( mForwardBt );
		setDefaultButton( mForwardBt );

		msg = mRes.getString("shared.close", "Schließen");
		mCloseBt = new JButton( msg );
		mCloseBt.addActionListener( new ActionListener() {
						public void actionPerformed( ActionEvent evt ) { dispose(); }
						}
						);
		p1.add( mCloseBt );
		pack();
	}



	/**
	 * The order of these calls is the order of the cards; changing it changes which card each
	 * index points to.
	 */
	private void createTutorialPanels( boolean welcomeDialogIsVisisble_p ) {
		if ( welcomeDialogIsVisisble_p ) {
			addTutorialTab( "start.1.welcomeVisible",
			                "FieldHelp16.gif",
			                "icon.fieldHelp"
			                );
		} else {
			addTutorialTab( "start.1.welcomeNotVisible",
			                "FieldHelp16.gif",
			                "icon.fieldHelp"
			                );
		}
		addTutorialTab( "start.3" );
		addTutorialTab( "start.4" );
		addTutorialTab( "unit.1",
		                "Add24.gif",
		                "icon.newRow"
		                );
		addTutorialTab( "unit.3" );
		addTutorialTab( "unit.4",
		                "Delete24.gif",
		                "icon.delete"
		                );
		addTutorialTab( "unit.5",
		                new String [] { "Up24.gif", "Down24.gif", "Edit24.gif" },
		                new String [] { "icon.up",  "icon.down",  "icon.edit" }
		                );
		addTutorialTab( "unit.6",
		                new String [] { "Import24.gif", "Export24.gif" },
		                new String [] { "icon.import",  "icon.export" }
		                );
		addTutorialTab( "attendant.1" );
		addTutorialTab( "attendant.2" );
		addTutorialTab( "attendant.3" );
		addTutorialTab( "attendant.4" );
		addTutorialTab( "attendant.5" );
		addTutorialTab( "attendant.6" );
		addTutorialTab( "attendant.7",
		                "Export24.gif",
		                "icon.export"
		                );
		addTutorialTab( "attendant.8" );

		addTutorialTab( "map.1" );
		addTutorialTab( "map.2" );
		addTutorialTab( "map.3",
		                "Location24.gif",
		                "icon.createLocation"
		                );
		addTutorialTab( "map.4",
		                "Location24.gif",
		                "icon.createLocation"
		                );
		addTutorialTab( "map.5" );
		addTutorialTab( "map.6",
		              "S3.gif",
		              "icon.turnsOut"
		              );
		addTutorialTab( "map.7" );
		addTutorialTab( "map.8" );
		addTutorialTab( "map.9",
		              "S4.gif",
		              "icon.arrivedAtSceneOfAccident"
		              );
		addTutorialTab( "map.10" );
		addTutorialTab( "map.11" );
		addTutorialTab( "map.12",
		              "S7.gif",
		              "icon.patientTaken"
		              );
		addTutorialTab( "map.13" );
		addTutorialTab( "map.14",
		              "S8.gif",
		              "icon.arrivedAtTransportTarget"
		              );
		addTutorialTab( "map.15",
		              new String [] { "S1.gif", "S2.gif" },
		              new String [] { "icon.readyForAction", "icon.readyForActionAtStation" }
		              );
		addTutorialTab( "statusChanges.1" );
		addTutorialTab( "statusChanges.2" );

		addTutorialTab( "emergency.1" );
		addTutorialTab( "emergency.2",
		                "Add24.gif",
		                "icon.newRow"
		                );
		addTutorialTab( "emergency.3" );
		addTutorialTab( "emergency.4",
		                "Edit24.gif",
		                "icon.edit"
		                );
		addTutorialTab( "emergency.5" );

		addTutorialTab( "notes.1" );
		addTutorialTab( "notes.2" );

		addTutorialTab( "address.1" );
		addTutorialTab( "address.2" );

		addTutorialTab( "appointment.1" );
		addTutorialTab( "appointment.2",
		                "Add24.gif",
		                "icon.newRow"
		                );
		addTutorialTab( "appointment.3" );

		addTutorialTab( "end.1" );
	}



	/**
	 * Passes null arrays so the card gets no button panel, only its text.
	 */
	private void addTutorialTab( String textRes_p ) {
		addTutorialTab( textRes_p, (String [])null, (String []) null );
	}



	/**
	 * Wraps the single icon and its resource key into one-element arrays.
	 */
	private void addTutorialTab( String textRes_p,
	                             String iconFileName_p,
	                             String iconRes_p )
	{
		addTutorialTab( textRes_p,
		                new String [] { iconFileName_p },
		                new String [] { iconRes_p      }
		                );
	}



	private void addTutorialTab( String textRes_p,
	                             String [] iconFileNameArr_p,
	                             String [] iconResArr_p )
	{
		JTextArea tutTA    = new JTextArea();
		tutTA.setEditable( false );
		tutTA.setOpaque(   false );
		String    msg      = mRes.getString("dialog.TutorialDialog.instruction", "Anweisung");
		tutTA.setBorder( BorderFactory.createTitledBorder( msg ) );
		// Keys get the prefix "dialog.TutorialDialog.", so "unit.1" reads
		// "dialog.TutorialDialog.unit.1"; a missing key gives the empty default.
		msg                = mRes.getString( "dialog.TutorialDialog." + textRes_p, "" );
		msg                = UiToolkit.breakLines( msg, TEXT_WIDTH, tutTA.getFont() );
		tutTA.setText(    msg );

		Component  tutorialComp = tutTA;

		// With icons, the text sits at NORTH and the titled button panel at SOUTH of a wrapper,
		// and that wrapper becomes the card.
		if ( iconFileNameArr_p != null ) {
			JPanel p1       = new JPanel( new BorderLayout() );
			p1.add( tutorialComp, BorderLayout.NORTH );
			tutorialComp    = p1;
			msg             = mRes.getString("dialog.TutorialDialog.buttons", "Knöpfe");
			JPanel p2       = new JPanel( new TabLayout( 1 ) );
			p2.setBorder( BorderFactory.createTitledBorder( msg ) );
			p1.add( p2, BorderLayout.SOUTH );

			// The loop stops at the shorter of the two arrays, so entries without a partner are
			// ignored.
			for (int i=0; i < iconFileNameArr_p.length &&
			              i < iconResArr_p.length; ++i) {
				msg           = mRes.getString( "dialog.TutorialDialog." + iconResArr_p[i], "" );
				// Icons are loaded from the jar under /de/elrenor/missionplanner/img/, e.g.
				// "Add24.gif" becomes "/de/elrenor/missionplanner/img/Add24.gif".
				Icon icon     = ImageToolkit.createImageIconOfJar( "/de/elrenor/missionplanner/img/" + iconFileNameArr_p[i] );
				JLabel iconLb = new JLabel( msg, icon, SwingConstants.LEADING );
				iconLb.setFont( tutTA.getFont() );
				p2.add(         iconLb );
			}
		}
		// The card name is its zero-based position as a string ("0", "1", ...); the count is
		// increased afterwards so the next card gets the next name.
		mTutorialPanel.add( tutorialComp, "" + mTutorialCardCount );
		++mTutorialCardCount;
	}



	/**
	 * CardLayout.previous would wrap from the first card to the last. Disabling back once the
	 * index drops below 1 (for example, stepping from card 1 to card 0) keeps the index and the
	 * shown card in step.
	 */
	private void back() {
		mTutorialCardLayout.previous( mTutorialPanel );
		--mCurrentTutorialCardIndex;
		mForwardBt.setEnabled( true  );
		if ( mCurrentTutorialCardIndex < 1 ) mBackBt.setEnabled( false );
	}



	/**
	 * Forward is disabled once the index reaches the last card; with 3 cards, reaching index 2
	 * meets 2 >= 3 - 1 and stops the wrap that CardLayout.next would otherwise do.
	 */
	private void forward() {
		mTutorialCardLayout.next( mTutorialPanel );
		++mCurrentTutorialCardIndex;
		mBackBt.setEnabled( true );
		if ( mCurrentTutorialCardIndex >= mTutorialCardCount - 1 ) mForwardBt.setEnabled( false );
	}
}
