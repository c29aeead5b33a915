/*
 * Holds one status as a name, description, question, location prefix, hotkey, image-change mode,
 * three flags and a button image, and moves it to and from Properties keys that end in a 1-based
 * index. The static default array is built once, when the class loads, by parsing the built-in ini
 * text and reading statuses until the first gap. The toString text is cached and rebuilt only
 * after the name or description changes.
 */
package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.Constants;
import de.elrenor.tools.ui.ImageToolkit;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.KeyStroke;

/**
 * Diese Klasse kapselt das Verhalten eines Patienten-Status, wie er z.B.
 * für die Schaltflächen verwendet wird.
 */
public class State {

  /**
   * save writes these modes as "normal", "blass", "grau" and "bunt"; load maps any other text,
   * including "bunt", back to NO_CHANGE, so each mode survives a save and load.
   */
  public final static int IMAGE_CHANGE_NO_CHANGE	 = 1;
  public final static int IMAGE_CHANGE_TO_COLOR	 = 2;
  public final static int IMAGE_CHANGE_TO_LIGHT	 = 3;
  public final static int IMAGE_CHANGE_TO_GRAY	 = 4;

  private String mName;
  private String mDescription;
  private String mQuestion;
  private String mLocationPrefix;
  /**
   * Cache for toString; setName and setDescription clear it because those are the only fields it
   * contains.
   */
  private String mAsString;
  private int mImageChange;
  private KeyStroke mKeyStroke;
  private Image mButtonImage;
  private boolean mProvideNewEmergency;
  private boolean mIdentifiesTurnOut;
  private boolean mIdentifiesTransportTarget;

  /**
   * Die Standard-Status: die der Ini-Datei, die beim ersten Start angelegt wird.
   */
  public static final State[] DEFAULT_STATE_ARR = loadStateArr(loadDefaultIni());

  /**
   * Ein State wird immer mit Namen generiert.
   */
  public State(String name) {
    // The hotkey and image stay null and all three flags false until load or the setters fill
    // them.
    setName(name);
    mLocationPrefix = "";
    mQuestion = "";
    mDescription = "";
    mImageChange = IMAGE_CHANGE_NO_CHANGE;
  }

  /**
   * KeyStroke.getKeyStroke returns null for a null, empty or unparseable text, so such a hotkey
   * ends up as no hotkey.
   */
  public State(String name, String description, String buttonImageFileName, String keyStrokeAsString,
               String question, String locationPrefix, int imageChange, boolean provideNewEmergency,
               boolean identifiesTurnOut, boolean identifiesTransportTarget) {
    setName(name);
    setDescription(description);
    setKeyStroke(KeyStroke.getKeyStroke(keyStrokeAsString));
    setQuestion(question);
    setLocationPrefix(locationPrefix);
    setImageChange(imageChange);
    mProvideNewEmergency = provideNewEmergency;
    mIdentifiesTurnOut = identifiesTurnOut;
    mIdentifiesTransportTarget = identifiesTransportTarget;
    loadButtonImage(buttonImageFileName);
  }

  /**
   * Lädt den Status mit dem (0-basierten) Index; seine Schlüssel tragen den Index + 1.
   */
  public static State loadState(Properties prop, int index) {
    // "S" + index is only a fallback name, used when no StatusName key exists; index 0 reads the
    // keys ending in _1 and falls back to S0.
    State state = new State("S" + index);
    state.load(prop, index + 1);
    return state;
  }

  /**
   * Lädt die Status ab "StatusText_1" bis zur ersten Lücke; ohne Status ist das Array leer.
   */
  public static State[] loadStateArr(Properties prop) {
    Vector vec = new Vector();
    // Reading stops at the first missing StatusText, so with keys _1, _2 and _4 only two states
    // result and _4 is ignored.
    for (int i = 0; prop.getProperty("StatusText_" + (i + 1)) != null; i++) {
      vec.add(loadState(prop, i));
    }
    State[] stateArr = new State[vec.size()];
    vec.copyInto(stateArr);
    return stateArr;
  }

  private static Properties loadDefaultIni() {
    Properties prop = new Properties();
    try {
      // Properties.load on a stream expects ISO-8859-1, so the text is encoded the same way; on an
      // IOException the trace is printed and the keys read so far are used, which may give an
      // empty default array.
      prop.load(new ByteArrayInputStream(Constants.DEFAULT_INI_CONTENT.getBytes("ISO-8859-1")));
    } catch (IOException exc) {
      exc.printStackTrace();
    }
    return prop;
  }

  /**
   * Lädt die relevanten Daten des State's aus den Properties.
   */
  public void load(Properties prop, int index) {
    // A missing key sets the description to null, replacing the constructor's "", and the early
    // return leaves every other field as it was.
    setDescription(prop.getProperty("StatusText_" + index));
    if (getDescription() == null) {
      // Ohne Beschreibung auch kein Eintrag
      return;
    }
    setName(prop.getProperty("StatusName_" + index, getName()));
    // Missing question or location-prefix keys set these to null rather than "".
    setQuestion(prop.getProperty("StatusFrage_" + index));
    setLocationPrefix(prop.getProperty("StatusVorStandort_" + index));
    String keyStrokeAsString = prop.getProperty("StatusHotkey_" + index);
    // The current hotkey is kept when the key is absent.
    if (keyStrokeAsString != null)
      setKeyStroke(KeyStroke.getKeyStroke(keyStrokeAsString));
    // The "" default and any unknown word fall through to NO_CHANGE; the comparison ignores case.
    String imageChange = prop.getProperty("StatusBild_" + index, "");
    if (imageChange.equalsIgnoreCase("normal")) {
      setImageChange(IMAGE_CHANGE_TO_COLOR);
    }
    else
      if (imageChange.equalsIgnoreCase("blass")) {
        setImageChange(IMAGE_CHANGE_TO_LIGHT);
      }
      else
        if (imageChange.equalsIgnoreCase("grau")) {
          setImageChange(IMAGE_CHANGE_TO_GRAY);
        }
        else {
          setImageChange(IMAGE_CHANGE_NO_CHANGE);
        }

    // Boolean.valueOf gives true only for "true" in any case, so a missing key or any other text
    // reads as false.
    mProvideNewEmergency = Boolean.valueOf(prop.getProperty("StatusNeuerEinsatz_" + index)).booleanValue();
    mIdentifiesTurnOut = Boolean.valueOf(prop.getProperty("StatusAusrueckzeit_" + index)).booleanValue();
    mIdentifiesTransportTarget = Boolean.valueOf(prop.getProperty("StatusTransportziel_" + index)).booleanValue();

    // The picture is named after the state, so S0 (from index 1) loads S0.gif.
    loadButtonImage("/de/elrenor/missionplanner/img/" + getName() + ".gif");
  }

  private void loadButtonImage(String imgFilename) {
    mButtonImage = ImageToolkit.createImageOfJar(imgFilename);
    boolean smallScreen = Toolkit.getDefaultToolkit().getScreenSize().width <= 800;
    // On screens at most 800 pixels wide the image shrinks to two thirds of its width, e.g. 48 to
    // 32 pixels, with height -1 keeping the aspect ratio; the first wait is needed because
    // getWidth returns -1 until the image data is loaded.
    if (smallScreen && (mButtonImage != null)) {
      // Bild verkleinern
      ImageToolkit.waitForImageData(mButtonImage);
      mButtonImage = mButtonImage.getScaledInstance((mButtonImage.getWidth(null) * 2) / 3, -1,
                                                    Image.SCALE_SMOOTH);
      ImageToolkit.waitForImageData(mButtonImage);
    }
  }

  /**
   * Keys use index as given, so passing the 1-based index keeps them in line with loadState; name
   * and description must not be null, since Properties.setProperty rejects null values.
   */
  public void save(Properties prop, int index) {
    prop.setProperty("StatusName_" + index, getName());
    prop.setProperty("StatusText_" + index, getDescription());
    setOrRemove(prop, "StatusFrage_" + index, getQuestion());
    setOrRemove(prop, "StatusVorStandort_" + index, getLocationPrefix());
    // No hotkey is stored as "", which KeyStroke.getKeyStroke turns back into null on load.
    prop.setProperty("StatusHotkey_" + index, getKeyStrokeAsString());
    prop.setProperty("StatusNeuerEinsatz_" + index, String.valueOf(mProvideNewEmergency));
    prop.setProperty("StatusAusrueckzeit_" + index, String.valueOf(mIdentifiesTurnOut));
    prop.setProperty("StatusTransportziel_" + index, String.valueOf(mIdentifiesTransportTarget));
    String imageChange;
    switch (getImageChange()) {
    case IMAGE_CHANGE_TO_COLOR:
      imageChange = "normal";
      break;
    case IMAGE_CHANGE_TO_LIGHT:
      imageChange = "blass";
      break;
    case IMAGE_CHANGE_TO_GRAY:
      imageChange = "grau";
      break;
    case IMAGE_CHANGE_NO_CHANGE:
    default:
      imageChange = "bunt";
      break;
    }
    prop.setProperty("StatusBild_" + index, imageChange);
  }

  /** A missing value (null) is stored as a missing key, so load gives null again. */
  private static void setOrRemove(Properties prop, String key, String value) {
    if (value == null) {
      prop.remove(key);
    } else {
      prop.setProperty(key, value);
    }
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
    mAsString = null;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String description) {
    mDescription = description;
    mAsString = null;
  }

  public String getQuestion() {
    return mQuestion;
  }

  public void setQuestion(String question) {
    mQuestion = question;
  }

  public String getLocationPrefix() {
    return mLocationPrefix;
  }

  public void setLocationPrefix(String locationPrefix) {
    mLocationPrefix = locationPrefix;
  }

  public int getImageChange() {
    return mImageChange;
  }

  public void setImageChange(int imageChange) {
    mImageChange = imageChange;
  }

  public KeyStroke getKeyStroke() {
    return mKeyStroke;
  }

  public void setKeyStroke(KeyStroke keyStroke) {
    mKeyStroke = keyStroke;
  }

  /** Liefert das Tastenkürzel im Format von KeyStroke.getKeyStroke(String), ohne eines "". */
  public String getKeyStrokeAsString() {
    return mKeyStroke == null ? "" : mKeyStroke.toString();
  }

  public boolean getProvideNewEmergency() {
    return mProvideNewEmergency;
  }

  public boolean getIdentifiesTurnOut() {
    return mIdentifiesTurnOut;
  }

  public boolean getIdentifiesTransportTarget() {
    return mIdentifiesTransportTarget;
  }

  public Image getButtonImage() {
    return mButtonImage;
  }

  /**
   * The new image is stored as given, without the small-screen scaling of loadButtonImage.
   */
  public void setButtonIcon(Image buttonImage) {
    mButtonImage = buttonImage;
  }

  public String toString() {
    if (mAsString == null) {
      // For name "S1" and description "Frei" this gives "S1 (Frei)"; a null description shows as
      // "null".
      mAsString = mName + " (" + mDescription + ")";
    }
    return mAsString;
  }

}
