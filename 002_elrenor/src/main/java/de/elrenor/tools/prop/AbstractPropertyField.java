package de.elrenor.tools.prop;

import java.util.Properties;

/**
 * Eine indizierte Liste von Eigenschaften unter einem Praefix. Alle Felder eines Praefixes
 * teilen sich einen Groessen-Eintrag; die Eintraege heissen <code>praefix.index.name</code>.
 */
public abstract class AbstractPropertyField {
    protected final Properties mProperties;
    private final String mPrefix;
    private final String mName;

    protected AbstractPropertyField(Properties properties, String prefix, String name) {
        mProperties = properties;
        mPrefix = prefix;
        mName = name;
    }

    public String getKey(int index) {
        return mPrefix + "." + index + "." + mName;
    }

    public String getSizeKey() {
        return mPrefix + ".size";
    }

    public int size() {
        try {
            return Integer.parseInt(mProperties.getProperty(getSizeKey(), "0").trim());
        } catch (NumberFormatException exc) {
            return 0;
        }
    }

    /** Setzt die Groesse; Eintraege dieses Feldes hinter dem Ende werden entfernt. */
    public void setSize(int size) {
        for (int i = size; i < size(); i++) {
            mProperties.remove(getKey(i));
        }
        mProperties.setProperty(getSizeKey(), Integer.toString(size));
    }
}
