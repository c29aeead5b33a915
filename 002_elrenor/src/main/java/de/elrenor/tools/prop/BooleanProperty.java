package de.elrenor.tools.prop;

import de.elrenor.tools.util.Converter;

import java.util.Properties;

public class BooleanProperty extends AbstractProperty {
    private final boolean mDefault;

    public BooleanProperty(Properties properties, String key, boolean defaultValue) {
        super(properties, key);
        mDefault = defaultValue;
    }

    public boolean getBoolean() {
        return Converter.toBoolean(getValue(), mDefault);
    }

    public void setBoolean(boolean value) {
        setValue(Converter.toString(value));
    }
}
