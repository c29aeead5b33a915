package de.elrenor.tools.util;

import java.awt.Color;
import java.util.Properties;

public class SmartProperties extends Properties {

    public String getString(String key) {
        // A missing key gives null, or the entry from the defaults table if one exists.
        return getProperty(key);
    }
    
    public String getString(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }
    
    public void setString(String key, String value) {
        setProperty(key, value);
    }
    
    public boolean getBoolean(String key, boolean defaultValue) {
        String asString = getProperty(key);
        return Converter.toBoolean(asString, defaultValue);
    }
    
    public void setBoolean(String key, boolean value) {
        String asString = Converter.toString(value); 
        setProperty(key, asString);
    }
    
    public int getInt(String key, int defaultValue) {
        String asString = getProperty(key);
        return Converter.toInt(asString, defaultValue);
    }
    
    public void setInt(String key, int value) {
        String asString = Integer.toString(value);
        setProperty(key, asString);
    }
    
    /**
     * Folgt der Syntax: "rot,gruen,blau" Zahlenwerte zwischen 0 und 255
     *
     * @param key
     */
    public Color getColor(String key, Color defaultValue) {
        String asString = getProperty(key);
        return Converter.toColor(asString, defaultValue); 
    }
    
    /**
     * Folgt der Syntax: "rot,gruen,blau" Zahlenwerte zwischen 0 und 255
     * 
     * @param key
     * @param value
     */
    public void setColor(String key, Color value) {
        // Only red, green and blue are written, so alpha is lost. For example, Color(255,128,0) is
        // stored as "255,128,0". The value must not be null.
        String asString = value.getRed() + "," + value.getGreen() + "," + value.getBlue();
        setProperty(key, asString);
    }
    
    /**
     * Sets the given key if value isn't null.
     * Otherwise the property will be removed! 
     * 
     * @param key
     * @param value
     * @return der vorherige Wert oder null
     * @see #setString
     */
    public Object setProperty(String key, String value) {
        // A null value removes the key instead of storing it, so every setter that passes null
        // deletes the entry.
        if (value == null) {
            super.remove(key);
            return null;
        }
        // Returns the previous value, or null if the key was new.
        return super.setProperty(key, value);
    }
    
}
