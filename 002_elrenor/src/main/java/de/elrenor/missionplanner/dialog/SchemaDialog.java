/*
 * Lets the user pick a UnitImage from the image sources held by Global. Source 0 fills an
 * own-images tab, and sources 1 to 8 become sub-tabs under a tactical-signs tab. createImagePanel
 * groups each source's images by filename prefix into ImagePanels of ImageButtons. Clicking an
 * ImageButton stores its image in the owning dialog and in the static last selection, marks the
 * choice confirmed and disposes the dialog; "no image" confirms with a null image, and cancel
 * closes without confirming. Callers read the result from getUserConfirmed and getUnitImage after
 * the dialog closes.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.image.ImageSource;
import de.elrenor.missionplanner.image.UnitImage;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SortedVector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

class SchemaDialog extends AbstractDialog
{
	private final static ResourceManager mRes = Constants.RESOURCE;
	/**
	 * Style 0 is Font.PLAIN at 10 points; used only for the captions of ImageButtons.
	 */
	private final static Font            IMAGE_BUTTON_FONT = new Font("Dialog", 0, 10);

	/** Zuletzt gewähltes Bild; wird benutzt, falls kein aktuelles Bild übergeben wird.  */
	private static UnitImage    mLastSelectedUnitImage = null;

	private UnitImage           mUnitImage = null;   // Vom User bestätigtes Bild.

	/**
	 * mTacticalTabbedPane is the second tab (index 1) of mTabbedPane and holds one sub-tab per
	 * tactical source; the preselection below relies on this order.
	 */
	private JTabbedPane         mTabbedPane, mTacticalTabbedPane;

	private JButton             mNoImageBt, mCancelBt;

	/**
	 * Set to true only by the no-image button or an ImageButton; it stays false if the dialog is
	 * left through cancel.
	 */
	private boolean             mUserConfirmed = false;



	/** Ermöglicht dem Anwender, ein UnitImage auszuwählen.
	    Das Bild wird über getUserConfirmed()/getUnitImage() abgefragt.
	    <p>
	    Wird currUnitImage_p übergeben, wird beim Öffnen des Dialogs der
	    Tabulator ausgewählt, in dem sich dieses Bild befindet. Sonst wird
	    dafür das zuletzt gewählte Bild benutzt.
	    @param parent_p         Übergeordnetes AWT-Objekt
	    @param currUnitImage_p  Bild, dessen Tabulator beim Öffnen ausgewählt wird,
	    oder null */
	public SchemaDialog( Component  parent_p,
	                     UnitImage  currUnitImage_p )
	{
		super( parent_p );

		String msg;
		msg             = mRes.getString("dialog.SchemaDialog.title", "Bild wählen");
		setTitle( msg );
		JPanel main = new JPanel( new BorderLayout() );
		main.setBorder( Constants.DIALOG_BORDER );
		setContentPane( main );

		mTabbedPane     = new JTabbedPane();
		main.add( mTabbedPane, BorderLayout.CENTER );

		// Indexes 0 to 8 of this array are read below, so it must hold at least nine sources in
		// the order of the tabs built here.
		ImageSource [] imgSrcArr  = Global.getInstance().getImageSourceArr();
		JComponent userImagesPanel = createImagePanel( imgSrcArr[0] );
		msg             = mRes.getString("dialog.SchemaDialog.ownImages", "Eigene Bilder");
		mTabbedPane.addTab( msg, userImagesPanel );

		mTacticalTabbedPane = new JTabbedPane();
		mTacticalTabbedPane.setTabPlacement( SwingConstants.BOTTOM );
		msg                 = mRes.getString("dialog.SchemaDialog.tacticalSigns", "Taktische Zeichen");
		mTabbedPane.addTab( msg, mTacticalTabbedPane );

		msg             = mRes.getString("dialog.SchemaDialog.forces", "Einsatzkräfte");
		mTacticalTabbedPane.addTab( msg, createImagePanel( imgSrcArr[1] ) );
		msg             = mRes.getString("dialog.SchemaDialog.vehicles", "Fahrzeuge");
		mTacticalTabbedPane.addTab( msg, createImagePanel( imgSrcArr[2] ) );
		msg             = mRes.getString("dialog.SchemaDialog.taskForces", "Führungsstellen im Einsatz");
		mTacticalTabbedPane.addTab( msg, createImagePanel( imgSrcArr[3] ) );
		msg             = mRes.getString("dialog.SchemaDialog.buildings", "Gebäude");
		mTacticalTabbedPane.addTab( msg, createImagePanel( imgSrcArr[4] ) );
		msg             = mRes.getString("dialog.SchemaDialog.dangers", "Gefahren");
		mTacticalTabbedPane.addTab( msg, createImagePanel( imgSrcArr[5] ) );
		msg             = mRes.getString("dialog.SchemaDialog.victims", "Geschädigte");
		mTacticalTabbedPane.addTab( msg, createImagePanel( imgSrcArr[6] ) );
		msg             = mRes.getString("dialog.SchemaDialog.places", "Stellen");
		mTacticalTabbedPane.addTab( msg, createImagePanel( imgSrcArr[7] ) );
		msg             = mRes.getString("dialog.SchemaDialog.formationsUnitsSubunits", "Verbände, Einheiten, Teileinheiten");
		mTacticalTabbedPane.addTab( msg, createImagePanel( imgSrcArr[8] ) );

		// A passed-in image takes precedence over the static last selection; if both are null, no
		// tab is preselected and the first tab stays shown.
		UnitImage lastImg = mLastSelectedUnitImage;
		if ( currUnitImage_p != null ) lastImg = currUnitImage_p;
		if ( lastImg != null ) {
			// Das Tabulator auswählen, in der sich das Bild befindet.
			if ( lastImg.getImageSource() != imgSrcArr[0] ) {
				mTabbedPane.setSelectedIndex( 1 );
				// The sub-tab index is the source index minus one because source 0 is not a
				// tactical tab; for example, an image from imgSrcArr[3] selects tactical tab 2.
				for (int i=1; i<imgSrcArr.length; ++i)
					if ( lastImg.getImageSource() == imgSrcArr[i]) mTacticalTabbedPane.setSelectedIndex( i-1 );
			}
			else if ( userImagesPanel instanceof JTabbedPane ) {
				JTabbedPane userTabbedPane = (JTabbedPane)userImagesPanel;
				String [] splitName = IOToolkit.splitFilename( lastImg.getName() );
				int index           = userTabbedPane.indexOfTab( splitName[0] );
				if ( index != -1 )   userTabbedPane.setSelectedIndex( index );
			}
		}

		JPanel buttonPanel = new JPanel();
		main.add( buttonPanel, BorderLayout.SOUTH );

		msg = mRes.getString("dialog.SchemaDialog.noImage", "Kein Bild");
		mNoImageBt = new JButton( msg );
		// Confirms while mUnitImage is still null, so getUserConfirmed returns true and
		// getUnitImage returns null.
		mNoImageBt.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				mUserConfirmed = true;
				dispose();
			}
		}
		);
		buttonPanel.add( mNoImageBt );

		msg = mRes.getString("shared.cancel", "Abbrechen");
		mCancelBt = new JButton( msg );
		// Disposes without touching mUserConfirmed, so it stays false.
		mCancelBt.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) { dispose(); }
		}
		);
		buttonPanel.add( mCancelBt );
		setDefaultButton( mCancelBt );
		setResizable( false );
		pack();
	}

	/* Zeigt alle Bilder eines ImageSources übersichtlich in JPanels bzw. JTabbedPanes an.
	    <br>
	    Die Bilder werden nach dem Präfix ihres Dateinamens gruppiert. Gibt es mehrere
	    Gruppen, wird ein JTabbedPane mit dem Präfix als Tabulatorname erzeugt; gibt es
	    nur eine, wird nur ein einziges Panel zurückgegeben.
	    Ist der ImageSource leer, wird ein leeres JPanel zurückgegeben. */
	protected JComponent createImagePanel( ImageSource imgSrc_p )
	{
		UnitImage [] unitImgArr = imgSrc_p.getImages();

		// Each ImagePanel stands for one filename prefix and is found again through its toString
		// name.
		SortedVector  subPanelVec   = new SortedVector();

		for (int i=0; i < unitImgArr.length; ++i) {
			// Element 0 of the split name becomes the group name and element 1 becomes the button
			// caption.
			String [] splitUnitName = IOToolkit.splitFilename( unitImgArr[i].getName() );
			String panelName        = splitUnitName[0];

			JPanel panel            = null;
			// Linear search with a case-insensitive match, so prefixes such as "Auto" and "auto"
			// share one panel, and that panel keeps the spelling of the first image seen.
			for (int j=0; j < subPanelVec.size(); ++j) {
				ImagePanel currPanel = (ImagePanel)subPanelVec.elementAt(j);
				if ( panelName.equalsIgnoreCase( currPanel.toString() ) ) {
					panel = currPanel;
					break;
				}
			}
			if ( panel == null ) {
				panel = new ImagePanel( this, panelName );
				subPanelVec.add( panel );
			}
			panel.add( new ImageButton( this, unitImgArr[i], splitUnitName[1] ) );
		} // for IMAGES


		// With no images the result is an empty JPanel. With one group it is that group's scroll
		// pane without any tab title. With several groups each one becomes a tab.
		if ( subPanelVec.size() == 0 )
			return new JPanel();
		else if ( subPanelVec.size() == 1 ) {
			ImagePanel panel =   (ImagePanel)subPanelVec.elementAt(0);
			return             panel.createSurroundingComponents();
		}
		else {
			JTabbedPane tabbedPane = new JTabbedPane( SwingConstants.BOTTOM );
			for (int i=0; i < subPanelVec.size(); ++i) {
				ImagePanel  panel          = (ImagePanel)subPanelVec.elementAt(i);
				String name            = panel.toString();
				// A group with an empty prefix gets the localized "Wurzel" title, because a tab
				// needs a visible name.
				if ( name.length() == 0 )
					name               = mRes.getString("dialog.SchemaDialog.root", "Wurzel");
				tabbedPane.addTab( name, panel.createSurroundingComponents() );
			}
			return tabbedPane;
		}
	}

	public boolean getUserConfirmed() {
		return mUserConfirmed;
	}



	public UnitImage getUnitImage() {
		return mUnitImage;
	}




	/**
	 * A static nested class holding an explicit reference to its dialog; that reference is the
	 * only way it reaches the dialog's fields.
	 */
	static class ImageButton extends JButton implements ActionListener {
		UnitImage   mUnitImg;
		private final SchemaDialog dialog;

		public ImageButton( SchemaDialog dialog, 
		                    UnitImage unitImg_p, 
		                    String text_p)
		{
			super( new ImageIcon( unitImg_p.getImage() ) );
			this.dialog = dialog;
			mUnitImg = unitImg_p;
			setFont( IMAGE_BUTTON_FONT );
			setText( text_p );
			setHorizontalTextPosition(  SwingConstants.CENTER );
			setVerticalTextPosition( SwingConstants.BOTTOM );
			// The tooltip shows name and pixel size, e.g. "a.gif (32x32)"; getWidth(null) and
			// getHeight(null) return -1 while the image's size is not yet known.
			setToolTipText( unitImg_p.getName() + " (" +
			                unitImg_p.getImage().getWidth(null) +
			                "x" +
			                unitImg_p.getImage().getHeight(null) + ")" );
			addActionListener(              this );
		}


		/**
		 * Writes the dialog's private fields directly, which Java allows from a nested class. It
		 * also updates the static last selection, so the next dialog opens on this image's tab.
		 */
		public void actionPerformed( ActionEvent evt ) {
			dialog.mUnitImage        = mUnitImg;
			mLastSelectedUnitImage = mUnitImg;
			dialog.mUserConfirmed    = true;
			dialog.dispose();
		}

	}


	static class ImagePanel extends JPanel implements Comparable {
		String   mName;
		private final SchemaDialog dialog;

		ImagePanel( SchemaDialog dialog, String name_p ) {
			// GridLayout(0,3) fixes three columns and adds rows as needed; 7 buttons give 3 rows.
			super( new GridLayout(0,3) );
			this.dialog = dialog;
			mName = name_p;
		}


		/**
		 * The name returned here is used for the group lookup in createImagePanel, for tab titles
		 * and by compareTo.
		 */
		public String toString() { return mName; }


		/**
		 * Call this only after all buttons are added, because the height is taken from the current
		 * preferred size while the width is forced to 380. The left-aligned FlowLayout wrapper
		 * keeps the grid at its preferred size inside the 400x250 scroll pane.
		 */
		public JComponent createSurroundingComponents() {
			Dimension size = getPreferredSize();
			size.width     = 380;
			setPreferredSize( size );
			JPanel p1      = new JPanel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
			p1.add( this );
			JScrollPane scrollPane = new JScrollPane( p1 );
			scrollPane.setPreferredSize( new Dimension(400, 250) );
			return scrollPane;
		}


		/**
		 * Compares case-sensitively against the other object's toString; a null argument returns
		 * 1, ranking null before this panel.
		 */
		public int compareTo( Object obj_p ) {
			if ( obj_p != null ) return mName.compareTo( obj_p.toString() );
			else               return 1;
		}
	}
}
