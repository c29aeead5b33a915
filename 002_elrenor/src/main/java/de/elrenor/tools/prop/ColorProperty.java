package de.elrenor.tools.prop;

import de.elrenor.tools.util.Converter;

import java.awt.Color;
import java.util.Properties;

public class ColorProperty extends AbstractProperty {
    private final Color mDefault;

    public ColorProperty(Properties properties, String key, Color defaultValue) {
        super(properties, key);
        mDefault = defaultValue;
    }

    public Color getColor() {
        return Converter.toColor(getValue(), mDefault);
    }

    public void setColor(Color value) {
        setValue(value == null ? null : Converter.toString(value));
    }
}
