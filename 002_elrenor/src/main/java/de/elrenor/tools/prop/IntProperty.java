package de.elrenor.tools.prop;

import de.elrenor.tools.util.Converter;

import java.util.Properties;

public class IntProperty extends AbstractProperty {
    private final int mDefault;

    public IntProperty(Properties properties, String key, int defaultValue) {
        super(properties, key);
        mDefault = defaultValue;
    }

    public int getInt() {
        return Converter.toInt(getValue(), mDefault);
    }

    public void setInt(int value) {
        setValue(Integer.toString(value));
    }
}
