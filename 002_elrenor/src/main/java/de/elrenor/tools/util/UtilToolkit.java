/*
 * Static string and collection helpers that share no state: the current time as text, repeated
 * substring replacement, splitting by single-character or string separators, a stable sort of a
 * vector by a parallel key vector, an edit-distance similarity score, and array equality. The
 * single-separator splitString overloads forward to the char-array version, and the two-argument
 * String overload forwards to the three-argument String version with empty tokens allowed.
 */
package de.elrenor.tools.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

public class UtilToolkit {

    /**
     * Formats only the time of day, in the default locale's short style.
     */
    public static String getCurrentTime() {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        return format.format(new Date());
    }

    public static String replaceSubstring(String original, String was, String ersatz) {
        int lastIndex = 0,  lastPos;
        String s = original;
        do {
            lastPos = s.indexOf(was, lastIndex);
            if (lastPos != -1) {
                s = s.substring(0, lastPos) + ersatz + s.substring(lastPos + was.length(), s.length());
                // The search resumes after the inserted replacement, so a replacement that itself
                // contains the search text is not replaced again; replacing "O" with "0" in "OO"
                // gives "00".
                lastIndex = lastPos + ersatz.length();
            }
        } while (lastPos != -1);

        return s;
    }

    public static String[] splitString(String source, char separator) {
        return splitString(source, new char[]{separator}, true);
    }

    public static String[] splitString(String source, char separator, boolean allowEmptyStrings) {
        return splitString(source, new char[]{separator}, allowEmptyStrings);
    }

    public static String[] splitString(String source, char[] separators, boolean allowEmptyStrings) {
        if (separators == null) {
            throw new NullPointerException("separators == null");
        } else if (separators.length == 0) {
            // With no separators the source is returned whole, as a one-element array.
            return new String[]{source}; //keine Trennung!
        }
        Vector vec = new Vector();
        // Appending the first separator lets the loop emit the last token as well; "a,b" becomes
        // "a,b," and yields "a" and "b". With empty tokens allowed, a trailing separator still
        // gives a final empty token, so "a,b," yields "a", "b", "".
        source = source + separators[0];
        int lastIndex = 0,  maxI = source.length();
        for (int i = 0; i < maxI; i++) {
            char currChar = source.charAt(i);
            for (int j = 0; j < separators.length; j++) {
                if (currChar == separators[j]) {
                    String currString = source.substring(lastIndex, i);
                    if (allowEmptyStrings || currString.length() != 0) {
                        vec.add(currString);
                    }
                    lastIndex = i + 1;
                }
            }
        }
        String[] stringArray = new String[vec.size()];
        vec.copyInto(stringArray);
        return stringArray;
    }

    public static String[] splitString(String source, String separator) {
        return splitString(source, separator, true);
    }

    public static String[] splitString(String source, String separator, boolean allowEmptyStrings) {
        Vector vec = new Vector();
        int tokenStartPos = 0;
        int indexOf;
        String token;
        while ((indexOf = source.indexOf(separator, tokenStartPos)) != -1) {
            token = source.substring(tokenStartPos, indexOf);
            if (allowEmptyStrings || token.length() != 0) {
                vec.add(token);
            }
            // Skipping the whole separator length supports multi-character separators such as
            // "::".
            tokenStartPos = indexOf + separator.length();
        }
        // The rest after the last separator is added only if it is non-empty, so "a,b," split on
        // "," gives just "a" and "b", unlike the char version.
        if (tokenStartPos < source.length()) {
            token = source.substring(tokenStartPos);
            if (allowEmptyStrings || token.length() != 0) {
                vec.add(token);
            }
        }
        String[] res = new String[vec.size()];
        vec.copyInto(res);
        return res;
    }

    /**
     * Sortiert einen Vector (Selection Sort, klein aber langsam!)
     * @param daten Sortierdaten
     * @param schluessel Sortierschlüssel für die Daten; die Reihenfolge der Daten muss mit der im Schlüssel übereinstimmen!
     */
    public static void sortVectorStable(Vector daten, Vector schluessel, boolean aufsteigend) {
        //Jedem Schlüssel seine ursprüngliche Position mitgeben
        if (daten == schluessel) {
            // The keys are copied so the caller's key vector is left unchanged, even when data and
            // keys are the same vector.
            schluessel = (Vector) daten.clone();
        } else {
            schluessel = (Vector) schluessel.clone();
        }
        int iMax = schluessel.size();
        Object o;
        for (int i = 0; i < iMax; i++) {
            o = schluessel.elementAt(i);
            if (o instanceof String) {
                o = ((String) o).toLowerCase();
            }
            // Each key is stored with its original index so the data can be rebuilt in sorted
            // order; lower-casing string keys makes the sort case-insensitive.
            schluessel.setElementAt(new Object[]{o, new Integer(i)}, i);
        }

        int iMax1 = schluessel.size();
        for (int i = 0; i < iMax1; i++) {
            int minIndex = i;
            Object minObject = ((Object[]) schluessel.elementAt(minIndex))[0];

            int aktIndexMax = schluessel.size();
            for (int aktIndex = i; aktIndex < aktIndexMax; aktIndex++) {

                Object aktObject = ((Object[]) schluessel.elementAt(aktIndex))[0];
                int vergleich;
                if (aktObject instanceof Comparable) {
                    vergleich = ((Comparable) aktObject).compareTo(minObject);
                } else {
                    vergleich = aktObject.toString().compareTo(minObject.toString());
                }
                // Only a strictly smaller key (or larger, when descending) replaces the current
                // choice, so among equal keys the earliest one is picked.
                if (aufsteigend ? vergleich < 0 : vergleich > 0) {
                    //Ja! Die entscheidende Zeile in diesem Sortier-Algo!
                    minIndex = aktIndex;
                    minObject = aktObject;
                }
            }
            o = schluessel.elementAt(minIndex);
            // Moving the chosen key to position i by remove and insert, not by swapping, keeps the
            // other keys in their relative order, which makes the sort stable.
            schluessel.removeElementAt(minIndex);
            schluessel.insertElementAt(o, i);
        }

        Vector datenKopie = (Vector) daten.clone();
        synchronized (daten) {
            //Um wenigstens Ausnahmen, durch fremdmodifikation, zu verhindern (für dieses synch muss der caller die daten auch synch gelockt
            //haben, sonst bringt das nichts!):
            daten.removeAllElements();
            int iMax2 = schluessel.size();
            for (int i = 0; i < iMax2; i++) {
                //Schlüssel enthält den ursprünglichen Index, der auf den Wert in der Kopie zeigt
                daten.add(datenKopie.elementAt(((Integer) ((Object[]) schluessel.elementAt(i))[1]).intValue()));
            }

        }
    }

    /**
     * @return Ähnlichkeit (1 = gleich, 0 = unähnlich)
     */
    public static double getSimilarityOf(String s1, String s2) {
        // A null input counts as fully dissimilar, while two empty strings count as equal.
        if (s1 == null || s2 == null) {
            return 0;
        }
        int s1Length = s1.length();
        int s2Length = s2.length();
        if (s1Length == 0 && s2Length == 0) {
            return 1;
        } else if (s1Length == 0 || s2Length == 0) {
            return 0;
        }

        // Edit-distance table: cell [i][j] is the fewest inserts, deletes or substitutions that
        // turn the first i chars of s1 into the first j chars of s2; the first row and column are
        // the costs against an empty prefix.
        int[][] costMatrix = new int[s1Length + 1][s2Length + 1];
        for (int i = 0; i <= s1Length; i++) {
            costMatrix[i][0] = i;
        }
        for (int j = 0; j <= s2Length; j++) {
            costMatrix[0][j] = j;
        }

        int insert, delete, update;
        for (int i = 1; i <= s1Length; i++) {
            for (int j = 1; j <= s2Length; j++) {
                insert = costMatrix[i - 1][j] + 1;
                delete = costMatrix[i][j - 1] + 1;
                if (s1.charAt(i - 1) == s2.charAt(j - 1)) {
                    update = costMatrix[i - 1][j - 1];
                } else {
                    update = costMatrix[i - 1][j - 1] + 1;
                }
                costMatrix[i][j] = Math.min(Math.min(insert, update), delete);
            }
        }
        // The distance is scaled by the longer length; "abc" against "abd" has distance 1, giving
        // 1 - 1/3 ≈ 0.667.
        return 1 - costMatrix[s1Length][s2Length] / (double) (Math.max(s1Length, s2Length));
    }

    public static boolean arraysAreEqual(Object[] a1, Object[] a2) {
        return java.util.Arrays.equals(a1, a2);
    }

    public static boolean arraysAreEqual(int[] a1, int[] a2) {
        return java.util.Arrays.equals(a1, a2);
    }
}
// vim: tabstop=4:syntax=java:foldmethod=syntax:foldlevel=0
