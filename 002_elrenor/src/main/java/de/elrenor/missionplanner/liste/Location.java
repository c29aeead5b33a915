/*
 * Models a named place on the mission map. Its position is stored relative to the map, and 0.5/0.5
 * is the centre. Visibility is tied to the icon: a visible location has icons, a computed size,
 * and a place in the mission's location list. It asks the map to reposition its attached units
 * whenever it moves or its unit list changes. Width and height are cached by updateSize, and paint
 * uses them to centre the icon above the name label. Equality uses the name case-sensitively, and
 * ordering ignores case.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class Location extends AbstractTableRow implements MapObject, Comparable {
	private static final ResourceManager mRes = Constants.RESOURCE;

	private static final Icon VISIBLE_LOCATION_ICON = ImageToolkit.createImageIconOfJar(
			"/de/elrenor/missionplanner/img/Location40.gif"
	);

	private static final Icon VISIBLE_LOCATION_SMALL_ICON = ImageToolkit.createImageIconOfJar(
			"/de/elrenor/missionplanner/img/Location16.gif"
	);

	/**
	 * Docking styles; the constructor defaults to RIGHT. The value is only stored and saved here.
	 */
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int ABOVE = 3;


	public static final int BELOW = 4;
	/**
	 * Pixel gap between the icon and the name text, used both in the height and in paint.
	 */
	static final int mImageToTextGap = 3;
	static final Font mTextFont = Einheit.mTextFont;

	private Einsatz mMission;

	private double mRelX; // relative X-Position auf der Karte

	private double mRelY; // relative Y-Position auf der Karte

	private int mWidth;
	private int mHeight;
	private String mName;
	private int mDockingStyle;
	private List mUnitList;
	/**
	 * Stays -1 until updateSize runs for a visible location.
	 */
	private int mNameWidth = -1;
	private Icon mIcon;
	private Icon mSmallIcon;

	public Location(Einsatz mission, boolean visible) {
		this(mission, visible, null);
	}

	public Location(Einsatz mission, boolean visible, String name) {
		mMission = mission;
		mRelY = 0.5; // center of karte panel
		mRelX = 0.5; // center of karte panel

		// default
		mDockingStyle = RIGHT;

		mUnitList = new ArrayList();

		// Passing false keeps the constructor from touching the mission's location list. For an
		// invisible new location, setVisible returns at once because nothing changes.
		setVisible(visible, false);

		// Name hier gesetzt, damit auch die
		// Groesse richtig mitberuecksichtigt wird
		setName(name);
	}

	/**
	 * Both arrays are empty, so a location exposes no table columns; getValueAt returns null as
	 * well.
	 */
	public static String[] getHeaderValueArr() {
		return new String []{
			};
	}

	public static Class[] getColumnClassArr() {
		return new Class []{
			};
	}

	public int getDockingStyle() {
		return mDockingStyle;
	}

	public void setDockingStyle(int style) {
		mDockingStyle = style;
	}

	public void setVisible(boolean visible) {
		setVisible(visible, true);
	}

	public void setVisible(boolean visible,
			boolean updateLocationList) {
		// The early return keeps a location from being added to the mission list twice.
		if (visible == isVisible()) {
			return;
		}

		if (visible) {
			mIcon = VISIBLE_LOCATION_ICON;
			mSmallIcon = VISIBLE_LOCATION_SMALL_ICON;
		} else {
			mSmallIcon = null;
			mIcon = null;
		}

		updateSize();

		// Only the public setVisible(boolean) reaches this branch, adding to or removing from the
		// mission list and repainting the map.
		if (updateLocationList) {
			if (visible) {
				mMission.getLocationList().add(this);
			} else {
				mMission.getLocationList().removeElement(this);
			}

			repaint();
		}
	}

	public boolean isVisible() {
		// Visibility is derived from the icon, not held in a separate flag.
		return mIcon != null;
	}

	public void addUnit(Einheit unit) {
		mUnitList.add(unit);

		updateUnitLocations();
	}

	public void removeUnit(Einheit unit) {
		mUnitList.remove(unit);

		updateUnitLocations();
	}

	public List getUnitList() {
		return mUnitList;
	}

	public void updateUnitLocations() {
		// Invisible locations skip the map update.
		if (isVisible()) {
			mMission.getKartePanel().getKarte().updateUnitLocations(this);
		}
	}

	public Icon getIcon() {
		return mIcon;
	}

	public Icon getSmallIcon() {
		return mSmallIcon;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		// A null name is stored as an empty string, so equals and compareTo work on names set
		// here.
		if (name == null) {
			mName = "";
		} else {
			mName = name;
		}

		updateSize();
		repaint();
	}

	public void repaint() {
		mMission.getKartePanel().getKarte().repaint();
	}

	/**
	 * For a 40-pixel-square icon, a name 60 pixels wide and a font size of 12, this gives a width
	 * of max(40,60)=60 and a height of 40+3+12=55.
	 */
	private void updateSize() {
		if (!isVisible()) {
			return;
		}

		int iconWidth = mIcon.getIconWidth();
		int iconHeight = mIcon.getIconHeight();
		mNameWidth = UiToolkit.getStringWidth(mName, mTextFont);

		mWidth = Math.max(iconWidth, mNameWidth);
		mHeight = iconHeight + mImageToTextGap + mTextFont.getSize();
	}

	@Override
	public String toString() {
		return mName;
	}

	public void save(ObjectOutputStream stream) throws IOException {
		// The write order must match the read order in load.
		stream.writeObject(mName);
		stream.writeInt(mDockingStyle);
		stream.writeBoolean(isVisible());
		stream.writeDouble(mRelX);
		stream.writeDouble(mRelY);
	}

	public void load(ObjectInputStream stream, int version)
			throws IOException, ClassNotFoundException {
		mName = (String) stream.readObject();
		mDockingStyle = stream.readInt();
		// The public setVisible is used here, so a change in visibility also updates the mission's
		// location list and repaints. The name is assigned directly, bypassing setName, and the
		// final updateSize measures it.
		setVisible(stream.readBoolean());
		mRelX = stream.readDouble();
		mRelY = stream.readDouble();
		updateSize();
	}

	public Object getValueAt(int col) {
		return null;
	}

	public double getRelX() {
		return mRelX;
	}

	/**
	 * Moving a location repositions its attached units on the map when it is visible.
	 */
	public void setRelX(double x) {
		mRelX = x;

		updateUnitLocations();
	}

	public double getRelY() {
		return mRelY;
	}

	public void setRelY(double y) {
		mRelY = y;

		updateUnitLocations();
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void paint(Graphics2D grp, int x, int y, Color textColor) {
		if (!isVisible()) {
			return;
		}

		// y comes in as the vertical centre and is shifted to the top edge. Example: y=100 and
		// height 55 give 100-27=73.
		y -= (mHeight / 2);

		int iconWidth = mIcon.getIconWidth();
		int iconHeight = mIcon.getIconHeight();
		int xPos = x - iconWidth / 2;
		int yPos = y;

		mIcon.paintIcon(null, grp, xPos, yPos);

		grp.setFont(mTextFont);

		xPos = x - mNameWidth / 2;
		// With a 40-pixel icon starting at 73, the text is drawn at 73+40+3+12=128, horizontally
		// centred using the cached name width.
		yPos = y + iconHeight + mImageToTextGap + mTextFont.getSize();

		UiToolkit.drawBorderedString(grp, mName, xPos, yPos, textColor, Color.white);
	}

	/**
	 * Prüft, ob ein Location-Objekt gleich diesem ist.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Location) {
			Location location = (Location) obj;

			return mName.equals(location.mName);
		}

		return false;
	}

	public boolean equalsIgnoreCase(Location location) {
		return mName.equalsIgnoreCase(location.mName);
	}

	@Override
	public int compareTo(Object obj) {
		// A non-Location argument throws ClassCastException. The comparison ignores case, like
		// equalsIgnoreCase.
		Location location = (Location) obj;
		return mName.compareToIgnoreCase(location.mName);
	}
}
