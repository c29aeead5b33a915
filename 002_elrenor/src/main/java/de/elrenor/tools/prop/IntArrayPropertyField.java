package de.elrenor.tools.prop;

import java.util.Properties;

public class IntArrayPropertyField extends AbstractPropertyField {

    public IntArrayPropertyField(Properties properties, String prefix, String name) {
        super(properties, prefix, name);
    }

    public IntArrayProperty get(int index) {
        return new IntArrayProperty(mProperties, getKey(index), null);
    }
}
