/*
 * Holds one emergency entry as a ten-column table row: time, location, message, unit, turn-out
 * time, patient name, birthday, age, transport target and comment. The header array, the
 * column-class array and getValueAt share this column order, so they must change together. Every
 * setter stores its value and then calls invalidatePreferredWidths. save and load stream the
 * fields through the owning mission, writing each location by name and the unit by its index in
 * the mission's unit list, so both methods must keep the same field order.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.UtilToolkit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Emergency extends AbstractTableRow {

  /**
   * Shared resource manager used to localize the column headings.
   */
  private static final ResourceManager mRes = Constants.RESOURCE;
  
  // Das Mission-Objekt, zu dem dieser Eintrag gehört
  private Einsatz mMission;
	
  private String 		mTime;
  private String		mMessage;
  private Location	mLocation;
  private Einheit 	mUnit;
  private String 		mTurnOutTime;
  private String		mNameOfPatient;
  private String		mBirthday;
  private String		mAge;
  private Location 	mTransportTarget;
  private String		mComment;
	
  /**
   * Konstruktor
   * @param m Das Mission-Objekt von dem dieser Eintrag ein Teil ist
   */
  public Emergency(Einsatz m) {
    mMission = m;
  }

  /**
   * Each heading is looked up by key, with German text used as the fallback; entry i labels column
   * i of getValueAt and getColumnClassArr.
   */
  public static String[] getHeaderValueArr() {
    String[] tmp = {
      mRes.getString("shared.time","Zeit"),
      mRes.getString("shared.place","Ort"),
      mRes.getString("shared.emergencyMessage","Einsatzmeldung"),
      mRes.getString("shared.unit","Einheit"),
      mRes.getString("shared.turnOutTime","Ausr\u00fcckzeit"),
      mRes.getString("shared.nameOfPatient","Patientenname"),
      mRes.getString("shared.birthday","Geburtsdatum"),
      mRes.getString("shared.age","Alter"),
      mRes.getString("shared.transportTarget","Transportziel"),
      mRes.getString("shared.comment","Bemerkung")
    };
    return tmp;
  }

  /**
   * Cached Class objects, filled on first use by getColumnClassArr.
   */
  static Class stringClass, locationClass, einheitClass;

  /**
   * Each entry resolves its class once through classForName and reuses the cached field
   * afterwards. Indices 1 and 8 give Location, 3 gives Einheit and all others give String,
   * matching the header order.
   */
  public static Class[] getColumnClassArr() {
    Class[] tmp = {
      stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
      locationClass == null ? (locationClass = classForName("de.elrenor.missionplanner.liste.Location")) : locationClass,
      stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
      einheitClass == null ? (einheitClass = classForName("de.elrenor.missionplanner.liste.Einheit")) : einheitClass,
      stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
      stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
      stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
      stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
      locationClass == null ? (locationClass = classForName("de.elrenor.missionplanner.liste.Location")) : locationClass,
      stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass
    };
    return tmp;
  }

  /**
   * Sichert die Daten.
   * @param s Der Stream auf dem die Daten gesichtert werden sollen
   */
  public void save(ObjectOutputStream s) throws IOException {
    s.writeObject(mTime);
    // The location is written as its name from the mission's location list, and load turns the
    // name back into a Location with getLocation.
    String tmp = mMission.getLocationList().getName(mLocation);
    s.writeObject(tmp);
    s.writeObject(mMessage);
    // indexOf gives -1 when mUnit is null or absent from the unit list, and load reads -1 back as
    // no unit.
    int mUnitIndex = mMission.getEinheittabelle().getList().indexOf(mUnit);
    s.writeInt(mUnitIndex);
    s.writeObject(mTurnOutTime);
    s.writeObject(mNameOfPatient);
    s.writeObject(mBirthday);
    s.writeObject(mAge);
    tmp = mMission.getLocationList().getName(mTransportTarget);
    s.writeObject(tmp);
    s.writeObject(mComment);
  }

  /**
   * Ladet die Daten.
   * @param s Der Stream auf dem die Daten liegen
   * @param version Die Versionsnummer der Original-Mission 
   */
  public void load(ObjectInputStream s, int version) throws IOException, ClassNotFoundException {
    // Reads the fields in exactly the order save wrote them; changing the order in only one of the
    // two methods misreads existing streams.
    mTime = (String)s.readObject();
    String tmp = (String)s.readObject();
    mLocation = mMission.getLocationList().getLocation(tmp);
    mMessage = (String)s.readObject();
    int mUnitIndex = s.readInt();
    if (mUnitIndex == -1) {
      mUnit = null;
    } else {
      // A stored index points into the unit list as it was when saved, so the list must hold the
      // same units in the same order, or a different unit is picked.
      mUnit = (Einheit)mMission.getEinheittabelle().getList().elementAt(mUnitIndex);
    }
    mTurnOutTime = (String)s.readObject();
    mNameOfPatient = (String)s.readObject();
    mBirthday = (String)s.readObject();
    String age = (String)s.readObject();
    // The stored age is passed with the birthday to updateAge, and the result goes through setAge,
    // so the column widths are also invalidated.
    age = VectorToTableRowModelAdapter.updateAge(getBirthday(),age);
    setAge(age);
    tmp = (String)s.readObject();
    mTransportTarget = mMission.getLocationList().getLocation(tmp);
    mComment = (String)s.readObject();
  }
  
  public String getTime() {
    return mTime;
  }

  public void setTime(String value) {
    mTime = value;
    invalidatePreferredWidths();
  }
  
  /**
   * Stamps the entry with the current time from UtilToolkit.
   */
  public void setTime() {
    setTime(UtilToolkit.getCurrentTime());    
  }
  
	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location value) {
    mLocation = value;
    invalidatePreferredWidths();
  }

  public String getMessage() {
    return mMessage;
  }
  
  public void setMessage(String value) {
    mMessage = value;
    invalidatePreferredWidths();
  }
	
	public Einheit getUnit() {
		return mUnit;
	}
	
  public void setUnit(Einheit value) {
    mUnit = value;
    invalidatePreferredWidths();
  }
	
	public String getTurnOutTime() {
		return mTurnOutTime;
	}
	
  public void setTurnOutTime(String value) {
    mTurnOutTime = value;
    invalidatePreferredWidths();
  }
  
  public String getNameOfPatient() {
    return mNameOfPatient;
  }
  
  public void setNameOfPatient(String value) {
    mNameOfPatient = value;
    invalidatePreferredWidths();
  }
  
  public String getBirthday() {
    return mBirthday;
  }
  
  public void setBirthday(String value) {
    mBirthday = value;
    invalidatePreferredWidths();
  }
  
  public String getAge() {
    return mAge;
  }
  
  public void setAge(String value) {
    mAge = value;
    invalidatePreferredWidths();
  }
	
	public Location getTransportTarget() {
		return mTransportTarget;
	}
	
  public void setTransportTarget(Location value) {
    mTransportTarget = value;
    invalidatePreferredWidths();
  }
	
	public String getComment() {
		return mComment;
	}
	
  public void setComment(String value) {
    mComment = value;
    invalidatePreferredWidths();
  }
	
	/**
	 * Maps a column index to its field in header order; any index outside 0 to 9 returns null.
	 */
	public Object getValueAt(int col) {
		switch (col) {
			case 0: return getTime();
			case 1: return getLocation();
			case 2: return getMessage();
			case 3: return getUnit();
			case 4: return getTurnOutTime();
			case 5: return getNameOfPatient();
			case 6: return getBirthday();
			case 7: return getAge();
			case 8: return getTransportTarget();
			case 9: return getComment();
		}
		return null;
	}
  
  /**
   * Each handled column converts the edited value with toString, so a null value throws
   * NullPointerException. Column 3 (unit) has no case, so edits to it change nothing, and neither
   * do indices outside 0 to 9.
   */
  public void setValueAt(Object aValue, int col) {
    switch (col) {
      case 0: {
        setTime(aValue.toString());
        break;
      }
      case 1: {
        String tmp = aValue.toString();
        // Location columns receive text and resolve it by name in the mission's location list,
        // using the same lookup as load.
        Location l = mMission.getLocationList().getLocation(tmp);
        setLocation(l);
        break;
      }
      case 2: {
        setMessage(aValue.toString());
        break;
      }
      case 4: {
        setTurnOutTime(aValue.toString());
        break;
      }
      case 5: {
        setNameOfPatient(aValue.toString());
        break;
      }
      case 6: {
        setBirthday(aValue.toString());
        break;
      }
      case 7: {
        setAge(aValue.toString());
        break;
      }
      case 8: {
        String tmp = aValue.toString();
        Location l = mMission.getLocationList().getLocation(tmp);
        setTransportTarget(l);
        break;
      }
      case 9: {
        setComment(aValue.toString());
        break;
      }
    }
  }

  /**
   * Wraps Class.forName and turns the checked ClassNotFoundException into a NoClassDefFoundError,
   * so the array initializer needs no try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
