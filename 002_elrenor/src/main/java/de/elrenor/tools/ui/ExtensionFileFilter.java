package de.elrenor.tools.ui;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * Erbt von <code>FileFilter</code> und bietet die Möglichkeit, nach der Dateiendung zu filtern.
 */

public class ExtensionFileFilter extends FileFilter implements FilenameFilter {
    /**
     * Each entry includes the leading dot and is compared ignoring case, so ".txt" accepts
     * "A.TXT".
     */
    String[] extenstionList;
    String name;

    /**
     * Konstruiert einen <code>ExtensionFileFilter</code> mit einer Dateiendung
     */
    public ExtensionFileFilter(String extenstion, String name) {
        this(new String[] { extenstion }, name);
    }
    /**
     * Konstruiert einen <code>ExtensionFileFilter</code> mit einer Liste von Dateiendungen
     */
    public ExtensionFileFilter(String[] extenstionList, String name) {
        this.extenstionList = extenstionList;
        this.name = name;
    }

    /** Gibt den Namen aus */
    public String toString() {
        return name + "-:,";
    }

    /**
     * Überprüft, ob das File mit den Filter-Kriterien übereinstimmt
     */
    public boolean accept(File f) {
        // Directories are always accepted so the user can still navigate into them.
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        int lastPointIndex = name.lastIndexOf('.');
        if (lastPointIndex != -1) {
            // Only the part from the last dot counts, so "a.tar.gz" is checked as ".gz". Names
            // without a dot are rejected.
            String endung = name.substring(lastPointIndex, name.length());
            for (int i = 0; i < extenstionList.length; i++) {
                if (endung.equalsIgnoreCase(extenstionList[i])) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Gibt den Namen des <code>FileFilters</code> zurück
     */
    public String getDescription() {
        return name;
    }

    public boolean accept(File dir, String name) {
        // The directory and name are joined into one path so the File-based check can be reused.
        return accept(new File(dir.getPath() + File.separator + name));
    }

}
