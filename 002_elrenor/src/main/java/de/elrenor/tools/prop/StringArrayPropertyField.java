package de.elrenor.tools.prop;

import java.util.Properties;

public class StringArrayPropertyField extends AbstractPropertyField {

    public StringArrayPropertyField(Properties properties, String prefix, String name) {
        super(properties, prefix, name);
    }

    public StringArrayProperty get(int index) {
        return new StringArrayProperty(mProperties, getKey(index));
    }
}
