package de.elrenor.tools.prop;

import java.util.Properties;

public class BooleanPropertyField extends AbstractPropertyField {
    private final boolean mDefault;

    public BooleanPropertyField(Properties properties, String prefix, String name, boolean defaultValue) {
        super(properties, prefix, name);
        mDefault = defaultValue;
    }

    public BooleanProperty get(int index) {
        return new BooleanProperty(mProperties, getKey(index), mDefault);
    }
}
