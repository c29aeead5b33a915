/*
 * Looks up localized strings from a resource bundle loaded once in the constructor, for the
 * default locale. A missing bundle or key never throws to the caller; it yields a marked text
 * built from key and default. The overload with parameters formats that result with MessageFormat.
 */
package de.elrenor.tools.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceManager {
    ResourceBundle mResourceBundle;

    public ResourceManager(String resourceBundleName) {
        try {
			// The class is resolved on first use and cached in the static field; its class loader
			// finds the bundle. On failure mResourceBundle stays null.
			mResourceBundle = ResourceBundle.getBundle(resourceBundleName, Locale.getDefault(), (resourceManagerClass == null ? (resourceManagerClass = classForName("de.elrenor.tools.util.ResourceManager")) : resourceManagerClass).getClassLoader());
        } catch (MissingResourceException exc) {
        	System.out.println("Property file for " + resourceBundleName + " not found!");
        }
    }

    /**
     * Missing bundle or key returns key#default: key "title" with default "Main" gives
     * "title#Main".
     */
    public String getString(String key, String defaultText) {
        try {
        	// A null bundle goes into the same fallback as a missing key.
        	if(mResourceBundle == null) throw new MissingResourceException("", "", "");
        	String text = mResourceBundle.getString(key);
        	if(text == null) System.out.println("null key: " + key);
            return text;
        } catch (MissingResourceException exc) {
            return key + "#" + defaultText;
        }
    }

    /**
     * The fallback text is formatted too, so {0} in a default is filled from params.
     */
    public String getString(String key, String defaultText, Object[] params) {
    	String text = getString(key, defaultText);
    	return MessageFormat.format(text, params);
    }
  
	/**
	 * Turns the checked lookup failure into an unchecked error so the constructor call needs no
	 * handler.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
	
	// lazily resolved class, used for its class loader
	static Class resourceManagerClass;
}
