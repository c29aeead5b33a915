package de.elrenor.tools.prop;

import java.util.Properties;

public class StringProperty extends AbstractProperty {
    private final String mDefault;

    public StringProperty(Properties properties, String key, String defaultValue) {
        super(properties, key);
        mDefault = defaultValue;
    }

    public String getString() {
        return getValue() == null ? mDefault : getValue();
    }

    public void setString(String value) {
        setValue(value);
    }
}
