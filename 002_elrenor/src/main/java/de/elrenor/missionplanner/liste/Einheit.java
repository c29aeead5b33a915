/*
 * Represents one unit as both a table row and a map object: name, radio name, FMS code, comment,
 * state, location, time and image. The comment, location and state setters write a protocol entry
 * only when the value really changes, and they stamp the current time. The name and radio-name
 * setters refresh the cached size and the helper table's unit list. The drawn image follows the
 * state, switching between the plain, light and gray variants. paint draws the image and three
 * text lines centred on a map point, and save/load move the fields through a versioned object
 * stream.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.missionplanner.component.Karte;
import de.elrenor.missionplanner.image.ImageSource;
import de.elrenor.missionplanner.image.UnitImage;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.swing.JLabel;



public class
	Einheit
	extends    AbstractTableRow
	implements MapObject
{
	private static final ResourceManager mRes = Constants.RESOURCE;
	/**
	 * Line spacing for the three text lines drawn in paint.
	 */
	static final int mFontSize             = 12;
	/**
	 * Pixel gap between the image and the text, counted in both rechneGroesse and paint.
	 */
	static final int mImageToTextGap       = 3;
	static final Font mTextFont            = new Font(Font.SANS_SERIF, Font.BOLD, mFontSize);
	private Einsatz mMission;
	/**
	 * The image actually drawn, which may be a light or gray variant of mUnitImage depending on
	 * the state.
	 */
	private Image mCurrImage;
	private UnitImage mUnitImage;
	private String mName;
	private String mRadioName;
	private String mFmsCode = "";
	private String mComment;
	/**
	 * Cached formatting of mTime, cleared whenever the time changes.
	 */
	private String mTimeAsString;
	private Location mLocation;
	private Date mTime;
	private State mState;
	/**
	 * Position as fractions of the map size; load converts version-1 files to this form.
	 */
	private double mRelX, mRelY;
	/**
	 * Bounding box of the image plus text, recomputed by rechneGroesse and used by paint to centre
	 * the unit.
	 */
	private int mWidth, mHeight;
	/**
	 * Lazily filled caches for getColumnClassArr.
	 */
	static Class imageIconClass;
	static Class stringClass;
	static Class locationClass;
	/**
	 * The text fields start empty rather than null, so that the size calculation, toString and the
	 * comment comparison in setBemerkung work on a fresh unit.
	 */
	public Einheit(Einsatz mission)
		{
		mMission    = mission;
		mComment     = "";
		mRadioName  = "";
		mName       = "";
		mLocation   = null;
		mTime       = null;
		mState      = null;
		rechneGroesse();
		}
	public String getName()
		{
		return mName;
		}

	public void setName(String s)
		{
		mName = s;
		// The text width may change, so the size and the helper table's unit choices are
		// refreshed.
		rechneGroesse();
		invalidatePreferredWidths();
		mMission.getHelfertabelle().updateEinheitenCB();
		}

	public String getFunkname()
		{
		return mRadioName;
		}

	public void setFunkname(String s)
		{
		mRadioName = s;
		rechneGroesse();
		invalidatePreferredWidths();
		mMission.getHelfertabelle().updateEinheitenCB();
		}

	/**
	 * Die FMS-Kennung der Einheit.
	 */
	public String getFmsCode()
		{
		return mFmsCode;
		}

	public void setFmsCode(String s)
		{
		mFmsCode = s;
		}

	public String getBemerkung()
		{
		return mComment;
		}

	public void setBemerkung(String s)
		{
		// Logs a kind-0 entry only on a real change, but the time stamp is refreshed on every
		// call, even with the same text.
		if(!mComment.equals(s))
			mMission.getProtokolltabelle().log(this, s, 0);
		mComment = s;
		setTime();
		invalidatePreferredWidths();
		}

	public Location getLocation()
		{
		return mLocation;
		}

	public void setLocation(Location location)
		{
		// Detaching from the old location and attaching to the new one runs even when both are the
		// same; only the kind-1 protocol entry is limited to an actual change.
		if(mLocation != null)
			mLocation.removeUnit(this);
		if(location != null)
			location.addUnit(this);
		if(mLocation != location)
			mMission.getProtokolltabelle().log(this, location, 1);
		mLocation = location;
		setTime();
		invalidatePreferredWidths();
		}

	public State getState()
		{
		return(mState);
		}

	public void setState(State state)
		{
		// Writes a kind-2 protocol entry only on change, and the image is chosen again afterwards
		// because it depends on the state.
		if(mState != state)
			mMission.getProtokolltabelle().log(this, state, 2);
		mState = state;
		setTime();
		setRichtigesBild();
		invalidatePreferredWidths();
		}

	public void setStateAsString(String asString)
		{
		setState(Global.getInstance().stringToState(asString));
		}

	public Date getTime()
		{
		return mTime;
		}

	public void setTime(Date time)
		{
		mTime = time;
		// Dropping the cached string makes getTimeAsString format the time again on its next call.
		mTimeAsString = null;
		invalidatePreferredWidths();
		}

	public void setTime()
		{
		setTime(new Date());
		}

	public String getTimeAsString()
		{
		if(mTimeAsString == null)
			mTimeAsString = MainFrame.timeDateToString(mTime);
		return mTimeAsString;
		}

	public Image getCurrentImage()
		{
		return mCurrImage;
		}

	public UnitImage getUnitImage()
		{
		return mUnitImage;
		}

	public void setUnitImage(UnitImage unitImage)
		{
		// A repeat of the same image is ignored. Otherwise the plain image is set first, and
		// setRichtigesBild may replace it with the variant the state calls for.
		if(mUnitImage != unitImage)
			{
			mUnitImage = unitImage;
			setCurrImage(mUnitImage == null ? null : mUnitImage.getImage());
			setRichtigesBild();
			invalidatePreferredWidths();
			}
		}

	private void setCurrImage(Image img)
		{
		// The size and the map repaint change only when the drawn image really changes.
		if(mCurrImage != img)
			{
			mCurrImage = img;
			rechneGroesse();
			repaint();
			}
		}

	private void setRichtigesBild()
		{
		// Without a state the current image is left as it is; with a state but no unit image,
		// nothing is drawn.
		if(mState == null)
			return;
		if(mUnitImage == null)
			setCurrImage(null);
		else
			{
			// The values 2, 3 and 4 pick the plain, light and gray image; any other value keeps
			// the current image.
			switch(mState.getImageChange())
				{
				case 2:
					setCurrImage(mUnitImage.getImage());
					break;
				case 3:
					setCurrImage(mUnitImage.getLightImage());
					break;
				case 4:
					setCurrImage(mUnitImage.getGrayImage());
					break;
				}
			}
		}

	public void repaint()
		{
		// The whole map is repainted, not just this unit's area.
		mMission.getKartePanel().getKarte().repaint();
		}

	public void rechneGroesse()
		{
		int imageHeight, imageWidth;
		int width;
		if(mUnitImage == null)
			{
			imageHeight = 0;
			imageWidth = 0;
			}
		else
			{
			// The size is taken from the plain image even when a light or gray variant is drawn.
			Image img = mUnitImage.getImage();
			ImageToolkit.waitForImageSize(img);
			imageWidth = img.getWidth(null);
			imageHeight = img.getHeight(null);
			}
		// The height is at least 36: a 24-pixel image gives 36, and a 40-pixel image gives 40.
		if(36 > imageHeight) mHeight = 36;
		else mHeight = imageHeight;

		JLabel label = new JLabel();
		label.setFont(mTextFont);

		// The width is the image width plus the gap plus the widest of name, radio name and state
		// name; for example, an image of 30 with texts 50 and 70 pixels wide gives 30 + 3 + 70 =
		// 103.
		mWidth = imageWidth + mImageToTextGap + UiToolkit.getStringWidth(mName, mTextFont);
		width = imageWidth + mImageToTextGap + UiToolkit.getStringWidth(mRadioName, mTextFont);
		if(width > mWidth) mWidth = width;
		if(mState != null)
			{
			width = imageWidth + mImageToTextGap + UiToolkit.getStringWidth(mState.getName(), mTextFont);
			if(width > mWidth) mWidth = width;
			}
		}

	public void paint(Graphics2D grp, int x, int y, Color textColor)
		{
		// x and y mark the centre, so with width 103 and height 40 at (200, 100) drawing starts at
		// (149, 80).
		x -= mWidth / 2;
		y -= mHeight / 2;
		int bildHeight, bildWidth;
		if(mCurrImage == null)
			{
			bildHeight = 0;
			bildWidth = 0;
			}
		else
			{
			grp.drawImage(mCurrImage, x, y, null);
			bildWidth = mCurrImage.getWidth(null);
			bildHeight = mCurrImage.getHeight(null);
			}
		grp.setFont(mTextFont);
		// The text baselines sit 12, 24 and 36 pixels below the top, one line each for the name,
		// the radio name and the state.
		int xPos = x+bildWidth+mImageToTextGap;
		int yPos = y+mFontSize;
		UiToolkit.drawBorderedString(grp, mName, xPos, yPos, textColor, Color.white);

		yPos += mFontSize;
		UiToolkit.drawBorderedString(grp, mRadioName, xPos, yPos, textColor, Color.white);

		yPos += mFontSize;
		State state = getState();
		if(state != null) UiToolkit.drawBorderedString(grp, state.getName(), xPos, yPos, textColor, Color.white);

		}


	public static String[] getHeaderValueArr()
		{
		// Seven column titles in the order used by getValueAt and setValueAt, with German defaults
		// when a resource is missing.
		return new String[] { mRes.getString("shared.image", "Bild"), mRes.getString("shared.name", "Name"), mRes.getString("shared.radioName", "Funkname"),
			mRes.getString("shared.status", "Status"), mRes.getString("shared.location", "Standort"), mRes.getString("shared.comment", "Bemerkung"), mRes.getString("shared.time", "Zeit") };
		}

	public static Class[] getColumnClassArr()
		{
		// Each Class object is looked up once and then cached in the static fields.
		return new Class[] {
			       imageIconClass == null ? (imageIconClass = classForName("javax.swing.ImageIcon")) : imageIconClass,
			       stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
			       stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
			       stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
			       locationClass == null ? (locationClass = classForName("de.elrenor.missionplanner.liste.Location")) : locationClass,
			       stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
			       stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass };
		}

	public String toString()
		{
		// Gives for example Name (Radio) when a radio name is set, otherwise just the name.
		if(mRadioName.length() == 0) return mName;
		else return new StringBuffer().append(mName).append(" (").append(mRadioName).append(")").toString();
		}

	public void load(ObjectInputStream stream, int version)
		throws IOException, ClassNotFoundException
		{
		// Fields are read in the order save writes them. The setters fire their usual side
		// effects, protocol entries and time stamps included, until setTime below restores the
		// stored time.
		setName((String)stream.readObject());
		setFunkname((String)stream.readObject());
		setBemerkung((String)stream.readObject());
		String locationName = (String)stream.readObject();
		// The location is stored by name and resolved against the mission's current location list.
		Location location = mMission.getLocationList().getLocation(locationName);
		setLocation(location);
		setState(Global.getInstance().indexToState(stream.readInt()));
		// Files up to VERSION_2_0 store the time as text, and newer files store a Date object.
		if(version <= Constants.VERSION_2_0)
			{
			String asString = (String)stream.readObject();
			setTime(MainFrame.stringToTimeDate(asString));
			}
		else
			{
			setTime((Date)stream.readObject());
			}
		if(version <= Constants.VERSION_2_0)
			{
			// older files store only a scheme number, mapped to an image of the first image source
			int schema = stream.readInt();
			// For example, scheme 3 becomes the name Einheit3.gif.
			String imageName = new StringBuffer().append("Einheit").append(schema).append(".gif").toString();
			ImageSource imgSrc = Global.getInstance().getImageSourceArr()[0];
			setUnitImage(imgSrc.getImageForName(imageName));
			}
		else
			{
			int imageSourceId = stream.readInt();
			String imageName = (String)stream.readObject();
			ImageSource[] imgSrcArr = Global.getInstance().getImageSourceArr();
			// An id outside the source array, such as the -1 that save writes for a unit without
			// an image, leaves the unit without an image.
			if(imageSourceId >= 0 && imageSourceId < imgSrcArr.length)
				setUnitImage(imgSrcArr[imageSourceId].getImageForName(imageName));
			else
				setUnitImage(null);
			}
		if(version == 1)
			{
			Karte map = mMission.getKartePanel().getKarte();
			// Version 1 stored pixel coordinates, which are divided by the current map size, so x
			// = 300 on a 600-pixel-wide map gives 0.5.
			double x = (double)stream.readInt();
			setRelX(x / map.getWidth());
			double y = (double)stream.readInt();
			setRelY(y / map.getHeight());
			}
		else if(version >= 2)
			{
			setRelX(stream.readDouble());
			setRelY(stream.readDouble());
			}
		// The FMS code exists only from VERSION_2_3 on; older files keep the empty default.
		if(version >= Constants.VERSION_2_3)
			setFmsCode((String)stream.readObject());
		// Recomputed once all fields, state and image included, are in place.
		rechneGroesse();
		}

	public void save(ObjectOutputStream stream)
		throws IOException
		{
		// Always writes the newest layout: a Date object, the image source id and name, the
		// relative doubles and the FMS code.
		stream.writeObject(getName());
		stream.writeObject(getFunkname());
		stream.writeObject(getBemerkung());
		String locationName = mMission.getLocationList().getName(mLocation);
		stream.writeObject(locationName);
		stream.writeInt(Global.getInstance().stateToIndex(getState()));
		stream.writeObject(getTime());
		if(mUnitImage == null)
			{
			// A -1 with a null name marks a missing image, and load maps that out-of-range id back
			// to no image.
			stream.writeInt(-1);
			stream.writeObject(null);
			}
		else
			{
			stream.writeInt(mUnitImage.getImageSource().getId());
			stream.writeObject(mUnitImage.getName());
			}
		stream.writeDouble(getRelX());
		stream.writeDouble(getRelY());
		stream.writeObject(getFmsCode());
		}

	/**
	 * The column order matches getHeaderValueArr, and unknown columns give null.
	 */
	public Object getValueAt(int spalte)
		{
		switch(spalte)
			{
			case 0:
				return(mUnitImage == null ? null : mUnitImage.getIcon());
			case 1:
				return(getName());
			case 2:
				return(getFunkname());
			case 3:
				return(getState());
			case 4:
				return(getLocation());
			case 5:
				return(getBemerkung());
			case 6:
				return(getTimeAsString());
			}
		return null;
		}

	public void setValueAt(Object value, int spalte)
		{
		String locationName;
		Location location;
		// Column 0 (the image) and unknown columns are ignored; value must not be null because
		// toString is called on it.
		switch(spalte)
			{
			case 1:
				setName(value.toString());
				break;
			case 2:
				setFunkname(value.toString());
				break;
			case 3:
				setStateAsString(value.toString());
				break;
			case 4:
				locationName = value.toString();
				// The location is looked up by its display name in the mission's list.
				location = mMission.getLocationList().getLocation(locationName);
				setLocation(location);
				break;
			case 5:
				setBemerkung(value.toString());
				break;
			case 6:
				// The text is parsed back with the same helper that load uses for old files.
				setTime(MainFrame.stringToTimeDate(value.toString()));
				break;
			}
		}
	
	public boolean	isCellEditable(int spalte)
	{
		// Always false, so the table reports no column as editable.
		return false;
	}


	public double getRelX()
		{
		return mRelX;
		}

	public void setRelX(double x)
		{
		mRelX = x;
		}

	public double getRelY()
		{
		return mRelY;
		}

	public void setRelY(double y)
		{
		mRelY = y;
		}

	public int getWidth()
		{
		return mWidth;
		}

	public int getHeight()
		{
		return mHeight;
		}

	static Class classForName(String className)
		{
		try
			{
			// A missing class becomes an unchecked error, so getColumnClassArr needs no throws
			// clause.
			return Class.forName(className);
			}
		catch(ClassNotFoundException e)
			{
			throw new NoClassDefFoundError(e.getMessage());
			}
		}
}
