package de.elrenor.tools.prop;

import java.util.Properties;

public class StringPropertyField extends AbstractPropertyField {
    private final String mDefault;

    public StringPropertyField(Properties properties, String prefix, String name, String defaultValue) {
        super(properties, prefix, name);
        mDefault = defaultValue;
    }

    public StringProperty get(int index) {
        return new StringProperty(mProperties, getKey(index), mDefault);
    }
}
