package de.elrenor.tools.prop;

import java.util.Properties;

/**
 * Eine Eigenschaft, die an einen Schluessel einer <code>Properties</code> gebunden ist.
 */
public abstract class AbstractProperty {
    protected final Properties mProperties;
    protected final String mKey;

    protected AbstractProperty(Properties properties, String key) {
        mProperties = properties;
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    /** Liefert den gespeicherten Text oder null. */
    protected String getValue() {
        return mProperties.getProperty(mKey);
    }

    /** Setzt den Text; null entfernt den Eintrag. */
    protected void setValue(String value) {
        if (value == null) {
            mProperties.remove(mKey);
        } else {
            mProperties.setProperty(mKey, value);
        }
    }
}
