package de.elrenor.tools.prop;

import de.elrenor.tools.util.Converter;

import java.util.Properties;

public class StringArrayProperty extends AbstractProperty {

    public StringArrayProperty(Properties properties, String key) {
        super(properties, key);
    }

    /** Liefert ein leeres Array, solange nichts gespeichert ist. */
    public String[] getStringArray() {
        return getValue() == null ? new String[0] : Converter.csvToStringArray(getValue());
    }

    public void setStringArray(String[] value) {
        setValue(value == null ? null : Converter.toCSV(value));
    }
}
