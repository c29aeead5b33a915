package de.elrenor.tools.prop;

import java.awt.Color;
import java.util.Properties;

public class ColorPropertyField extends AbstractPropertyField {
    private final Color mDefault;

    public ColorPropertyField(Properties properties, String prefix, String name, Color defaultValue) {
        super(properties, prefix, name);
        mDefault = defaultValue;
    }

    public ColorProperty get(int index) {
        return new ColorProperty(mProperties, getKey(index), mDefault);
    }
}
