package de.elrenor.missionplanner.liste;

import de.elrenor.tools.ui.ImageToolkit;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.Properties;

import javax.swing.KeyStroke;

/**
 * Diese Klasse kapselt das Verhalten eines Patienten-Status, wie er z.B.
 * für die Schaltflächen verwendet wird.
 */
public class State {

  public final static int IMAGE_CHANGE_NO_CHANGE	 = 1;
  public final static int IMAGE_CHANGE_TO_COLOR	 = 2;
  public final static int IMAGE_CHANGE_TO_LIGHT	 = 3;
  public final static int IMAGE_CHANGE_TO_GRAY	 = 4;

  private String mName;
  private String mDescription;
  private String mQuestion;
  private String mLocationPrefix;
  private String mAsString;
  private int mImageChange;
  private KeyStroke mKeyStroke;
  private Image mButtonImage;

  /**
   * Ein State wird immer mit Namen generiert.
   */
  public State(String name) {
    setName(name);
    mLocationPrefix = "";
    mQuestion = "";
    mDescription = "";
    mImageChange = IMAGE_CHANGE_NO_CHANGE;
  }

  /**
   * Lädt die relevanten Daten des State's aus den Properties.
   */
  public void load(Properties prop, int index) {
    setDescription(prop.getProperty("StatusText_" + index));
    // A missing description ends loading early, so question, prefix, hotkey, image mode and image
    // keep their earlier values.
    if (getDescription() == null) {
      // Ohne Beschreibung auch kein Eintrag
      return;
    }
    setQuestion(prop.getProperty("StatusFrage_" + index));
    setLocationPrefix(prop.getProperty("StatusVorStandort_" + index));
    String keyStrokeAsString = prop.getProperty("StatusHotkey_" + index);
    if (keyStrokeAsString != null)
      setKeyStroke(KeyStroke.getKeyStroke(keyStrokeAsString));
    // Any unknown or missing StatusBild value, matched case-insensitively, becomes NO_CHANGE.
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

    // Property indexes start one higher than image file numbers: index 1 loads S0.gif, index 3
    // loads S2.gif.
    String imgFilename = "/de/elrenor/missionplanner/img/" + "S" + (index - 1) + ".gif";
    mButtonImage = ImageToolkit.createImageOfJar(imgFilename);
    // Screens at most 800 pixels wide get button images scaled to two thirds width, e.g. 60 pixels
    // become 40, with height -1 keeping the aspect ratio.
    boolean smallScreen = Toolkit.getDefaultToolkit().getScreenSize().width <= 800;
    if (smallScreen && (mButtonImage != null)) {
      // Bild verkleinern
      ImageToolkit.waitForImageData(mButtonImage);
      mButtonImage = mButtonImage.getScaledInstance((mButtonImage.getWidth(null) * 2) / 3, -1,
                                                    Image.SCALE_SMOOTH);
      ImageToolkit.waitForImageData(mButtonImage);
    }
  }

  public void save(Properties prop, int index) {
    prop.setProperty("StatusText_" + index, getDescription());
    prop.setProperty("StatusFrage_" + index, getQuestion());
    prop.setProperty("StatusVorStandort_" + index, getLocationPrefix());
    // getKeyStroke() is null unless a hotkey was loaded or set, and toString() on it then throws,
    // so save needs a key stroke first.
    prop.setProperty("StatusHotkey_" + index, getKeyStroke().toString());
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
      // NO_CHANGE is written as "bunt", which load does not recognise; it falls to the else branch
      // and maps back to NO_CHANGE, so the round trip still holds.
      imageChange = "bunt";
      break;
    }
    prop.setProperty("StatusBild_" + index, imageChange);
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
    // Name and description make up the cached toString text, so changing either clears the cache;
    // other setters leave it alone.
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

  public Image getButtonImage() {
    return mButtonImage;
  }

  public void setButtonIcon(Image buttonImage) {
    mButtonImage = buttonImage;
  }

  /**
   * The text is built lazily and reused until setName or setDescription clears it.
   */
  public String toString() {
    if (mAsString == null) {
      mAsString = mName + " (" + mDescription + ")";
    }
    return mAsString;
  }

}
