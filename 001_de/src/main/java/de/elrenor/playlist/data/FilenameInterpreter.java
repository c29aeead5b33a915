package de.elrenor.playlist.data;

import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.util.UtilToolkit;

/** Versucht, aus dem Dateinamen so viele Informationen wie möglich herauszulesen.
 */
public class FilenameInterpreter
{
    /**
     * Tried in this order; for each separator the variant with surrounding spaces is tried before
     * the bare one.
     */
    static String[] SEPARATOR_LIST   = {
        "_", "-"
    };


    /** Liefert die Lied-Informationen, die aus dem angegebenen Dateinamen
     * rausgeholt werden konnten.
     */
    public static ISongInfoSource interpretFilename(String filename)
    {
        // Only the second part of the split is interpreted further.
        String[] splits = IOToolkit.splitFilename(filename);
        filename = splits[1];

        // es wird immer erst versucht, die Splits mit Leerzeichen rum zu machen
        SimpleSongInfoOwner res = null;
        for(int i=0; i<SEPARATOR_LIST.length; i++)
        {
            String separator = SEPARATOR_LIST[i];

            // Trying " - " before "-" keeps hyphens inside names intact, e.g. "Jay-Z - Song"
            // splits into two parts instead of three.
            res = interpretFilename(filename, " " + separator + " ");
            if (res != null)
                break;

            res = interpretFilename(filename, separator);
            if (res != null)
                break;
        }

        // When no separator gives 2 or 3 parts, the whole name becomes the title.
        if (res == null)
        {
            res = new SimpleSongInfoOwner();
            res.setSongTitle(filename);
        }

        return res;
    }


    /** Zerlegt den Dateinamen am angegebenen Trenner und liefert die
     * Lied-Informationen, oder null, wenn das nicht passt.
     */
    static SimpleSongInfoOwner interpretFilename(String filename, String separator)
    {
        String[] splits = UtilToolkit.splitString(filename, separator);

        // mit Nummer
        if (splits.length == 3)
        {
            // Versuchen, den ersten Split als nummer zu interpretieren
            int tracknummer;
            try
            {
                // A first part that is not a number rejects this separator altogether, so the next
                // one is tried.
                tracknummer = Integer.parseInt(splits[0].trim());
            }
            catch (NumberFormatException exc)
            {
                // dann war das wohl garnix
                return null;
            }

            SimpleSongInfoOwner res = new SimpleSongInfoOwner();
            res.setTrackNumber(tracknummer);
            res.setArtist(splits[1].trim());
            res.setSongTitle(splits[2].trim());
            return res;
        }
        // ohne Nummer
        else
        if (splits.length == 2)
        {
            SimpleSongInfoOwner res = new SimpleSongInfoOwner();
            res.setArtist(splits[0].trim());
            res.setSongTitle(splits[1].trim());
            return res;
        }

        // Any other part count, such as 1 or 4, does not fit this separator.
        return null;
    }
}
