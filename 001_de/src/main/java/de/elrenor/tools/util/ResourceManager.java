package de.elrenor.tools.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceManager {

    /**
     *  Lädt das Resource-Bundle über den ClassLoader dieser Klasse.
     *
     *@param  propertyFilename  Name der Properties-Datei (ohne ".properties")
     */
    public ResourceManager(String propertyFilename) {
        try {

            // The class object is looked up once and cached so the bundle is always found through
            // this class's own ClassLoader.
            mResourceBundle = ResourceBundle.getBundle(propertyFilename, Locale.getDefault(), 
                    (resourceManagerClass == null ? (resourceManagerClass = classForName("de.elrenor.tools.util.ResourceManager")) : resourceManagerClass).getClassLoader());

        } catch (MissingResourceException exc) {
            // A missing bundle does not throw here. The field stays null and every later lookup
            // returns the fallback.
            System.out.println("Property file for " + propertyFilename + " not found!");
        }
    }

    /**
     *  Gibt einen bestimmten String aus den Properties zurück
     *
     *@param  key  Schlüssel des Strings
     *@param  defValue  Vorgabewert; fehlt der Schlüssel, wird "key#defValue" geliefert
     *@return      the string for this key
     */
    public String getString(String key, String defValue) {
        try {

            if (mResourceBundle == null) {
                // An empty exception sends a missing bundle down the same fallback path as a
                // missing key.
                throw new MissingResourceException("", "", "");
            }

            String value = mResourceBundle.getString(key);

            if (value == null) {
                System.out.println("null key: " + key);
            }

            return value;

        } catch (MissingResourceException exc) {
            // The fallback is the key plus the default. For example, key "a" with default "b"
            // gives "a#b".
            return key + "#" + defValue;
        }
    }

    /**
     *  Gibt einen bestimmten String aus den Properties zurück
     *
     *@param  key  Schlüssel des Strings
     *@param  defValue  Vorgabewert; fehlt der Schlüssel, wird "key#defValue" geliefert
     *@param pattern Argumente für MessageFormat
     *@return      the string for this key
     */
    public String getString(String key, String defValue, Object[] pattern) {
        String format = getString(key, defValue);
        // The fallback text is also run through MessageFormat, so single quotes and braces in it
        // are treated as format syntax.
        return MessageFormat.format(format, pattern);
    }


    public String getString(String key, String defValue, Object pattern) {
        String format = getString(key, defValue);
        return MessageFormat.format(format, pattern);
    }

    public String getString(String key, String defValue, Object pattern1, Object pattern2) {
        String format = getString(key, defValue);
        return MessageFormat.format(format, pattern1, pattern2);
    }

    public String getString(String key, String defValue, Object pattern1, Object pattern2, Object pattern3) {
        String format = getString(key, defValue);
        return MessageFormat.format(format, pattern1, pattern2, pattern3);
    }

    /**
     *  ResourceBundle of properties-data.
     */
    ResourceBundle mResourceBundle;
    
    /**
     * Ruft Class.forName in einem try-catch auf und
     * wandelt die Exception in einen NoClassDefFoundError um
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // The checked exception becomes an Error, so callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class resourceManagerClass;

}
