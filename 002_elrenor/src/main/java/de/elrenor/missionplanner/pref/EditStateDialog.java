package de.elrenor.missionplanner.pref;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.dialog.AbstractEditorDialog;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
  * The dialog to edit a single state.
  *
  **/
public class EditStateDialog extends AbstractEditorDialog
{
	private static final ResourceManager mRes = Constants.RESOURCE;

	/**
	 * Display texts for the image change combobox; index i must match IMAGE_CHANGE_VALUE_ARR[i],
	 * so both arrays keep the same length and order.
	 */
	private static final String[] IMAGE_CHANGE_MSG_ARR =
	{
		mRes.getString( "pref.EditStateDialog.noChange" , "nicht ändern" ),
		mRes.getString( "pref.EditStateDialog.toColor"  , "farbig (einsatzbereit)" ),
		mRes.getString( "pref.EditStateDialog.toLight"  , "blass (nicht einsatzbereit)" ),
		mRes.getString( "pref.EditStateDialog.toGray"   , "grau (hat Patient)" )
	};

	/**
	 * Values stored in State.getImageChange, looked up by combobox index; reordering or adding an
	 * entry here without the matching text shifts every saved mapping.
	 */
	private static final int[] IMAGE_CHANGE_VALUE_ARR =
	{
		1,
		2,
		3,
		4
	};

	/** The name field. */
	private JTextField mNameTF;

	/** The description field. */
	private JTextField mDescriptionTF;

	/** The hot key field. */
	private JTextField mKeyStrokeTF;

	/** The changes location checkbox. */
	private JCheckBox mChangesLocationChB;
	/** The combobox to select the image to change to. */
	private JComboBox mChangeImageToCB;

	/** The dialog checkbox. */
	private JCheckBox mShowStateChangeDialogChB;

	/** The question label. */
	private JLabel mQuestionLb;

	/** The question field. */
	private JTextField mQuestionTF;

	/** The provide new Emergency checkbox. */
	private JCheckBox mProvideNewEmergencyChB;

	/** The identifies turn out checkbox. */
	private JCheckBox mIdentifiesTurnOutChB;

	/** The identifies transport target checkbox. */
	private JCheckBox mIdentifiesTransportTargetChB;

	/** Newly created or changed state. */
	private State mState;

	/**
	  * Create a new dialog to create a new state.
	  *
	  **/
	public EditStateDialog( Component parent )
	{
		// A null state makes every field start empty and the checkboxes take their defaults.
		this( parent , null );
	}

	/**
	  * Create a new dialog to edit or create a state.
	  *
	  * @param state	The state to edit or null.
	  *
	  **/
	public EditStateDialog( Component parent , State state )
	{
		super( parent );

		String text , msg;

		// Name text field.
		text = state == null ? "" : state.getName();
		// The name field is created by the base class so the dialog title follows the typed name.
		mNameTF = createUpdateTitleTextField( text );
		msg = mRes.getString( "shared.name" , "Name" );
		addEditor( msg , mNameTF );

		// Description text field.
		text = state == null ? "" : state.getDescription();
		mDescriptionTF = new JTextField( text );
		msg = mRes.getString( "shared.description" , "Beschreibung" );
		addEditor( msg, mDescriptionTF );

		// Hotkey field
		text = state == null ? "" : state.getKeyStrokeAsString();
		mKeyStrokeTF = new JTextField( text );
		msg = mRes.getString( "pref.EditStateDialog.hotkey" , "Tastenkürzel" );
		addEditor( msg, mKeyStrokeTF );

		// Changes location checkbox.
		JPanel p1 = new JPanel( new TabLayout( 1 ) );
		msg = mRes.getString( "pref.EditStateDialog.whenStateIsSet" , "Wenn Status gesetzt wird" );
		p1.setBorder( BorderFactory.createTitledBorder( msg ) );
		mCheckBoxPanel.add( p1 );

		// The location checkbox is set only when the state has a non-empty location prefix; null
		// and "" both read as unchecked.
		boolean selected = false;
		if( state != null )
		{
			String locationPrefix = state.getLocationPrefix();
			selected = locationPrefix != null  &&  locationPrefix.length() != 0;
		}
		msg = mRes.getString( "pref.EditStateDialog.changesLocation" , "Bedeutet Standortwechsel" );
		mChangesLocationChB = new JCheckBox( msg , selected );
		p1.add( mChangesLocationChB );

		// The image change.
		JPanel p2 = new JPanel( new FlowLayout( FlowLayout.LEADING , 5 , 0 ) );
		p1.add( p2 );
		msg = mRes.getString( "pref.EditStateDialog.changeImageTo" , "Bild ändern zu" );
		p2.add( new JLabel( msg ) );

		mChangeImageToCB = new JComboBox( IMAGE_CHANGE_MSG_ARR );
		// Without a match in IMAGE_CHANGE_VALUE_ARR the combobox keeps its default first entry.
		if( state != null )
		{
			int imageChange = state.getImageChange();
			for( int i = 0; i < IMAGE_CHANGE_VALUE_ARR.length; i++ )
				if( imageChange == IMAGE_CHANGE_VALUE_ARR[i] )
				{
					mChangeImageToCB.setSelectedIndex( i );
					break;
				}
		}
		p2.add( mChangeImageToCB );

		// State change dialog checkbox.
		selected = state == null ? true : state.getQuestion() != null;
		msg = mRes.getString( "pref.EditStateDialog.showStateChangeDialog" , "Statusmeldung-Dialog zeigen" );
		mShowStateChangeDialogChB = new JCheckBox( msg , selected );
		// Question label, field and the new emergency checkbox follow this checkbox, so toggling
		// must re-run updateEnabled.
		mShowStateChangeDialogChB.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					updateEnabled();
				}
			}
		);
		p1.add( mShowStateChangeDialogChB );

		// Question label and text field.
		p2 = new JPanel( new FlowLayout( FlowLayout.LEADING , 5 , 0 ) );
		p1.add( p2 );
		msg = mRes.getString( "shared.question" , "Frage" );
		mQuestionLb = new JLabel( msg );
		p2.add( mQuestionLb );
		// For an existing state without question this passes null, which a JTextField shows as
		// empty.
		text = state == null ? "" : state.getQuestion();
		mQuestionTF = new JTextField( text , 20 );
		p2.add( mQuestionTF );

		// State change new Emergency checkbox.
		selected = state == null ? true : state.getProvideNewEmergency();
		msg = mRes.getString( "pref.EditStateDialog.provideNewEmergency" , "'Neuer Einsatz' anbieten" );
		mProvideNewEmergencyChB = new JCheckBox( msg , selected );
		p1.add( mProvideNewEmergencyChB );

		// Identifies turn out checkbox.
		p1 = new JPanel( new TabLayout( 1 ) );
		msg = mRes.getString( "pref.EditStateDialog.connectionToEmergency" , "Verbindung zu Einsatz" );
		p1.setBorder( BorderFactory.createTitledBorder( msg ) );
		mCheckBoxPanel.add( p1 );

		selected = state == null ? true : state.getIdentifiesTurnOut();
		msg = mRes.getString( "pref.EditStateDialog.identifiesTurnOut" , "Status bestimmt Ausrückzeit" );
		mIdentifiesTurnOutChB = new JCheckBox( msg , selected );
		p1.add( mIdentifiesTurnOutChB );

		// Identifies transport target checkbox.
		selected = state == null  ||  state.getIdentifiesTransportTarget();
		msg = mRes.getString( "pref.EditStateDialog.identifiesTransportTarget" , "Status bestimmt Transportziel" );
		mIdentifiesTransportTargetChB = new JCheckBox( msg , selected );
		p1.add( mIdentifiesTransportTargetChB );

		// Sets the initial enabled states, since the listener fires only on later clicks.
		updateEnabled();

		pack();
	}

	/**
	  * Enable or disable the question label and test field and the new Emergency checkbox.
	  *
	  **/
	private void updateEnabled()
	{
		// Only the question controls depend on this checkbox; their values are still saved when
		// disabled.
		boolean showStateChange = mShowStateChangeDialogChB.isSelected();

		mQuestionLb.setEnabled( showStateChange );
		mQuestionTF.setEnabled( showStateChange );
		mProvideNewEmergencyChB.setEnabled( showStateChange );
	}

	/**
	  * Return the created or changed state.
	  *
	  **/
	public State getState()
	{
		return mState;
	}

	/**
	  * Save the dialog values and return whether the operation was successful.
	  *
	  **/
	public boolean saveValues()
	{
		// Collect some values.
		String name      = mNameTF       . getText();
		String description    = mDescriptionTF.getText();
		String keyStrokeAsString = mKeyStrokeTF.getText();
		// Without the state change dialog the state has no question (null), as the checkbox reads it.
		String question  = mShowStateChangeDialogChB.isSelected() ? mQuestionTF.getText() : null;
		// The image path is derived from the name, e.g. name "3" gives
		// "/de/elrenor/missionplanner/img/3.gif".
		String buttonImageFileName = "/de/elrenor/missionplanner/img/" + name + ".gif";

		// Checked writes "->" as prefix, unchecked writes null, matching the constructor's
		// non-empty test.
		String locationPrefix = mChangesLocationChB.isSelected() ? "->" : null;
		
		// Index maps to the value array, e.g. index 2 gives image change 3.
		int imageChange = IMAGE_CHANGE_VALUE_ARR[ mChangeImageToCB.getSelectedIndex() ];
		boolean provideNewEmergency = mProvideNewEmergencyChB  .isSelected();
		boolean identifiesTurnOut   = mIdentifiesTurnOutChB          .isSelected();
		boolean identifiesTransportTarget = mIdentifiesTransportTargetChB.isSelected();

		// An empty hotkey is allowed; only a non-empty text KeyStroke cannot parse is rejected.
		try
		{
			// getKeyStroke returns null for an unparsable hotkey.
			if( keyStrokeAsString.length() != 0  &&  KeyStroke.getKeyStroke( keyStrokeAsString ) == null )
				throw new IllegalArgumentException( keyStrokeAsString );
		}
		catch( Exception exc )
		{
			// On an invalid hotkey no state is created, the focus returns to the field and false
			// keeps the dialog open.
			String msg = mRes.getString(
			  "pref.EditStateDialog.error.1",
			  "Das Tastenkürzel ist ungültig.\n\n" +
			  "Erlaubtes Format: (shift | control | ctrl | meta | alt)* <Taste>\n" +
			  "Beispiel: 'shift alt F6' oder 'ctrl A'" );
			UiToolkit.showMessageDialog( getDialog(), msg );
			mKeyStrokeTF.requestFocus();
			return false;
		}

		// Create the state.
		mState = new State
		(
			name,
			description,
			buttonImageFileName,
			keyStrokeAsString,
			question,
			locationPrefix,
			imageChange,
			provideNewEmergency,
			identifiesTurnOut,
			identifiesTransportTarget
		);
		
		return true;
	}
}
