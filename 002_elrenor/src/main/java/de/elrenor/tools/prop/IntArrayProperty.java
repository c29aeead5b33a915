package de.elrenor.tools.prop;

import de.elrenor.tools.util.Converter;

import java.util.Properties;

public class IntArrayProperty extends AbstractProperty {
    private final int[] mDefault;

    public IntArrayProperty(Properties properties, String key, int[] defaultValue) {
        super(properties, key);
        mDefault = defaultValue;
    }

    public int[] getIntArray() {
        return getValue() == null ? mDefault : Converter.csvToIntArray(getValue());
    }

    public void setIntArray(int[] value) {
        setValue(value == null ? null : Converter.toCSV(value));
    }
}
