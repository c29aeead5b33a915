package de.elrenor.tools.util;

import java.awt.Color;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Umwandlungen zwischen Texten (wie sie in ini-Dateien stehen) und Werten.
 * Listen werden mit ';' getrennt, Farben als "rot,gruen,blau" geschrieben.
 */
public class Converter {

    public static boolean toBoolean(String value, boolean defaultValue) {
        // Only "true" in any case, after trimming, is true; "yes" or "1" give false. Only null
        // gives the default.
        return value == null ? defaultValue : "true".equalsIgnoreCase(value.trim());
    }

    public static String toString(boolean value) {
        return String.valueOf(value);
    }

    public static int toInt(String value, int defaultValue) {
        try {
            // Surrounding blanks are allowed; any other non-number gives the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException exc) {
            return defaultValue;
        }
    }

    /** Folgt der Syntax: "rot,gruen,blau" Zahlenwerte zwischen 0 und 255 */
    public static Color toColor(String value, Color defaultValue) {
        int[] rgb = value == null ? null : toIntArray(UtilToolkit.splitString(value, ','));
        // A wrong count of numbers or a non-number gives the default. A number outside 0..255
        // makes the Color constructor throw IllegalArgumentException.
        return rgb == null || rgb.length != 3 ? defaultValue : new Color(rgb[0], rgb[1], rgb[2]);
    }

    public static String toString(Color value) {
        // Written in the form toColor reads back.
        return value.getRed() + "," + value.getGreen() + "," + value.getBlue();
    }

    public static String toCSV(int[] values) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            buffer.append(i == 0 ? "" : ";").append(values[i]);
        }
        return buffer.toString();
    }

    public static String toCSV(Object[] values) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            // A null element is written as "null".
            buffer.append(i == 0 ? "" : ";").append(values[i]);
        }
        return buffer.toString();
    }

    /** Liefert null, wenn ein Eintrag keine Zahl ist. */
    public static int[] csvToIntArray(String csv) {
        return toIntArray(csvToStringArray(csv));
    }

    public static String[] csvToStringArray(String csv) {
        // An empty text gives no entries rather than one empty entry, which would not parse as a
        // number. A null text throws NullPointerException.
        return csv.length() == 0 ? new String[0] : UtilToolkit.splitString(csv, ';');
    }

    public static String[] toStringArray(Object[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // A null element becomes the text "null".
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    public static Vector toVector(Object[] values) {
        return new Vector(Arrays.asList(values));
    }

    /** Macht Steuerzeichen sichtbar: ein Tabulator wird zu "\t", ein Zeilenumbruch zu "\n". */
    public static String decodeToEscapedString(String text) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\t': buffer.append("\\t"); break;
                case '\n': buffer.append("\\n"); break;
                case '\r': buffer.append("\\r"); break;
                // The backslash is escaped too, so that encodeEscapedString can tell a written
                // "\n" from a real line break.
                case '\\': buffer.append("\\\\"); break;
                default: buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /** Umkehrung von {@link #decodeToEscapedString(String)}. */
    public static String encodeEscapedString(String text) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash at the very end is kept as it is.
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                switch (next) {
                    case 't': buffer.append('\t'); break;
                    case 'n': buffer.append('\n'); break;
                    case 'r': buffer.append('\r'); break;
                    case '\\': buffer.append('\\'); break;
                    // An unknown escape such as "\x" is kept as both characters.
                    default: buffer.append(c).append(next);
                }
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /** Liefert das heutige Alter in Jahren fuer einen Geburtstag. */
    public static int birthdayToAge(Date birthday) {
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // MONTH counts from 0, so month*100+day orders the dates within a year: 1 February gives
        // 101, 31 January gives 31. On the birthday itself the full year already counts.
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /**
     * Ein zweistelliges Jahr ("1.2.85") wird in das letzte Jahrhundert gelegt, in dem der
     * Geburtstag nicht in der Zukunft liegt.
     */
    public static Date guessCenturyForBirthday(Date birthday) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthday);
        int year = cal.get(Calendar.YEAR);
        // Only years below 100 are changed. Year 85 becomes 2085, which lies in the future, so it
        // becomes 1985; year 10 becomes 2010 and stays there.
        if (year < 100) {
            cal.set(Calendar.YEAR, year + 2000);
            if (cal.getTime().after(new Date())) {
                cal.set(Calendar.YEAR, year + 1900);
            }
        }
        return cal.getTime();
    }

    private static int[] toIntArray(String[] values) {
        int[] result = new int[values.length];
        try {
            for (int i = 0; i < values.length; i++) {
                // A single bad entry makes the whole result null; no entries give an empty array.
                result[i] = Integer.parseInt(values[i].trim());
            }
        } catch (NumberFormatException exc) {
            return null;
        }
        return result;
    }
}
