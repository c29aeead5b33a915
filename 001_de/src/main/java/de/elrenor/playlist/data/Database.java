package de.elrenor.playlist.data;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.ui.table.SongTable;
import de.elrenor.playlist.ui.table.SongTableRow;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.ITableRowModel;
import de.elrenor.tools.util.SortedVector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Repräsentiert die Datenbank aller gefundenen LiederDateien.
 */
public class Database
{
    /**
     * Songs keyed by their database file name, so two songs with the same file name occupy one
     * slot and only the first one added is kept.
     */
    protected Hashtable liederHashtable = new Hashtable();


    public Database()
    {
    }


    /** Liefert eine 'Enumeration', über die auf die Lieder der Datenbank zugegriffen werden kann.
     * Die Reihenfolge der Elemente ist dabei nicht sortiert.
     */
    public Enumeration elements()
    {
        return liederHashtable.elements();
    }


    /** Nimmt das angegebene Lied in die Datenbank auf.
     */
    public void add(Song lied)
    {
        // Adding a song whose key is already present leaves the stored song in place, yet the
        // change notification below still fires.
        String key = getKeyFor(lied);

        // falls unter dem Schlüssel noch KEIN Lied in der DB ist,
        // wird es gespeichert. Ein vorhandenes Lied wird belassen.
        if (liederHashtable.containsKey(key) == false)
            liederHashtable.put(key, lied);

        // Notifies on every call, even when nothing was stored, so listeners see a change for
        // duplicate adds too.
        Global.datenbankWurdeGeaendert();
    }


    /** Entfernt dieses Lied wieder aus der Datenbank.
     */
    public void remove(Song lied)
    {
        String key = getKeyFor(lied);
        liederHashtable.remove(key);

        Global.datenbankWurdeGeaendert();
    }


    /** Liefert die Größe der Datenbank zurück.
     */
    public int size()
    {
        return liederHashtable.size();
    }


    /** Liefert den Schlüssel-String, unter dem dieses Lied in der HashTable
     * gespeichert ist bzw. gespeichert werden müßte.
     */
    protected String getKeyFor(Song lied)
    {
        return lied.getDatabaseFilename();
    }


    /** Lädt die Datenbank aus der Datenbank-Datei.
     * Erneuert ebenfalls das Backup der Datenbank.
     */
    public void load()
    {
        // beim allerersten Start wird die Datenbank nicht einmal geladen.
        if (IOToolkit.fileExists("ErsterStart.TMP"))
            liederHashtable.clear();

        else
        {
            // 1. versuch mit Original-DB
            try
            {
                // The backup is only refreshed after the main file loaded without an exception, so
                // a damaged main file never overwrites a good backup.
                load(Constants.DATABASE_FILENAME);

                // Backup anfertigen
                File datenbankDatei = new File(Constants.DATABASE_FILENAME);
                File backupFile = new File(Constants.DATABASE_BACKUP_FILENAME);
                try
                {
                    // If copying fails, the half-written backup is deleted so a later load does
                    // not pick up a truncated file.
                    IOToolkit.copy(datenbankDatei, backupFile);
                }
                catch (Exception ex)
                {
                    // irgendwas ist schiefgegangen
                    backupFile.delete();
                }
            }
            // Original-DB konnte nicht geladen werden
            catch (Exception exc)
            {
                // 2. Versuch mit Backup-DB
                try
                {
                    // Reached only when the main file failed; the songs then come from the backup,
                    // so changes of the last session are gone.
                    load(Constants.DATABASE_BACKUP_FILENAME);

                    String s = Constants.RESOURCE.getString("data.Database.error.1", "Fehler beim Laden der Datenbank!\n\nZum Glück konnte jedoch das Backup geladen werden.\nAllerdings sind alle Änderungen der letzten Sitzung verloren!");
                    UiToolkit.showErrorDialog(Global.getMainFrame(), s, exc);
                }
                // Auch die Backup-Datenbank ist nicht ladbar!
                catch (Exception ex)
                {
                    // When both files fail, the table stays as far as the failed load left it,
                    // which may be empty or partly filled.
                    String s = Constants.RESOURCE.getString("data.Database.error.2", "Fehler beim Laden der Datenbank!\n\nLeider konnte auch das Backup nicht geladen werden!");
                    UiToolkit.showErrorDialog(Global.getMainFrame(), s, ex);
                }
            }
        }
    }


    /** Lädt die Datenbank aus der angegebenen Datei in die Hashtable.
     */
    private void load(String filename) throws Exception
    {
        ObjectInputStream in = null;
        try
        {
            // Cleared before opening so a failing open still leaves an empty database rather than
            // the previous contents.
            liederHashtable.clear();
            in = new ObjectInputStream(new FileInputStream(filename));

            // Formatversion der DB feststellen
            int version = ((Integer) in.readObject()).intValue();

            // Anzahl der gespeicherten Objekte feststellen
            int elementeAnzahl = ((Integer) in.readObject()).intValue();

            // Cleared again directly before filling, so the table only ever holds songs from this
            // one file.
            liederHashtable.clear();

            // alle Songs lesen
            for (int i = 0; i < elementeAnzahl; i++)
            {
                Song akt = new Song();
                // Songs whose load returns false are skipped, so size() after loading can be
                // smaller than the stored count; duplicate keys shrink it as well.
                if (akt.load(in, version))
                    add(akt);
            }

            in.close();
        }
        finally
        {
            if (in != null)
                in.close();
        }
    }


    /** Speichert die Datenbank in die Datenbank-Datei.
     */
    public void save()
    {
        ObjectOutputStream out = null;
        try
        {
            out = new ObjectOutputStream(new FileOutputStream(Constants.DATABASE_FILENAME));
            // Header order must match load(String): version first, then count, then the songs.
            out.writeObject(new Integer(Constants.VERSION_CURRENT));
            // The count is written from the same table that is enumerated below, so the count and
            // the number of songs stay in step.
            out.writeObject(new Integer(liederHashtable.size()));

            // alle Lieder speichern
            for (Enumeration lieder = elements(); lieder.hasMoreElements();)
            {
                Song akt = (Song) lieder.nextElement();
                akt.save(out);
            }

            // The stream is flushed here and closed in the finally block.
            out.flush();
        }
        catch (Exception exc)
        {
            String s = Constants.RESOURCE.getString("data.Database.error.3", "Fehler beim Speichern der Datenbank!");
            UiToolkit.showErrorDialog(Global.getMainFrame(), s, exc);
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }


    /** Muss aufgerufen werden, wenn ein Datenträger umbenannt wurde.
     * Die Datenbank-Einträge müssen dann auf den neuen Namen umgebogen
     * werden.
     */
    public void volumeWasRenamed(Volume datentraeger)
    {
        // alle Lieder testen, ob sie vom geänderten Datenträger stammen
        for (Enumeration lieder = elements(); lieder.hasMoreElements();)
        {
            Song lied = (Song) lieder.nextElement();
            // Compared by identity, so only songs holding this very Volume object are moved.
            if (lied.getVolume() == datentraeger)
            {
                // Das Lied muss verschoben werden.
                // The key comes from the song's database file name, which volumeWasRenamed
                // changes, so the entry is taken out under its old key and put back under its new key.
                remove(lied);
                lied.volumeWasRenamed();
                add(lied);
            }
        }
    }


    /** Gleicht alle Lieder in der Tabelle mit der Datenbank ab.
     * Dabei werden evtl. Lieder aus der Tabelle rausgeworfen.
     */
    public void validateSongTable(SongTable songTable)
    {
        ITableRowModel tableRowModel = songTable.getModel();
        // die Zeilenanzahl muss nach jedem Durchlauf erneut überprüft werden!
        for (int row = 0; row < tableRowModel.getRowCount(); row++)
        {
            SongTableRow currTableRow = (SongTableRow) tableRowModel.getRowAt(row);
            Song currSong = currTableRow.getSong();

            // Song holen
            Song dbSong;
            // Rows without a song are treated like songs missing from the database and are
            // removed.
            if (currSong == null)
                dbSong = null;

            else
                dbSong = getDbSongFor(currSong);
            if (dbSong == null)
            {
                tableRowModel.deleteRowAt(row);
                // Step back after deleting so the row that moved up into this index is not
                // skipped.
                row--;
            }

            // hier koennte man noch feststellen, ob die Lieder-Informationen
            // so geaendert wurden, dass die Zeile neu positioniert werden
            // muesste. Will man das wirklich? evtl. sollte so eine Zeile erst
            // jeweils verschwinden, wenn der entsprechende Song danach geholt
            // wird.
            else
            {
                // Identity check: the row is swapped to the database instance when it holds an
                // equal-keyed but different object.
                if (currSong != dbSong)
                {
                    currTableRow.setSong(dbSong);
                    tableRowModel.updateRowAt(row);
                }
            }
        }
    }


    /** Liefert das in der Datenbank gespeicherte Lied zum übergebenen Lied.
     */
    public Song getDbSongFor(Song song)
    {
        // Looks up by key, so any song with the same database file name finds the stored instance;
        // null if none is stored.
        String key = getKeyFor(song);
        Song dbSong = (Song) liederHashtable.get(key);
        return dbSong;
    }


    /** Liefert einen sortierte Vector aller in der Datenbank vorhandenen Musikrichtungen.
     */
    public Vector getGenreVector()
    {
        // One entry per distinct genre, so the loop tests for an equal value before adding.
        SortedVector musikrichtungVector = new SortedVector();
        for (Enumeration lieder = elements(); lieder.hasMoreElements();)
        {
            String aktMusikrichtung = ((Song) lieder.nextElement()).getGenre();
            // einfuegen, wenn Musikrichtung noch neu
            if (musikrichtungVector.containsObjectEqualTo(aktMusikrichtung) == false)
                musikrichtungVector.add(aktMusikrichtung);
        }

        return musikrichtungVector;
    }


    /** Liefert einen sortierte Vector aller in der Datenbank vorhandenen Interpreten.
     */
    public Vector getArtistVector()
    {
        SortedVector interpretVector = new SortedVector();
        for (Enumeration lieder = elements(); lieder.hasMoreElements();)
        {
            String aktInterpret = ((Song) lieder.nextElement()).getArtist();
            // einfuegen, wenn Interpret noch neu
            if (interpretVector.containsObjectEqualTo(aktInterpret) == false)
                interpretVector.add(aktInterpret);
        }

        return interpretVector;
    }


    /** Liefert einen sortierte Vector aller in der Datenbank vorhandenen Alben.
     */
    public Vector getAlbumVector()
    {
        SortedVector albumVector = new SortedVector();
        for (Enumeration lieder = elements(); lieder.hasMoreElements();)
        {
            String aktAlbum = ((Song) lieder.nextElement()).getAlbum();
            // einfuegen, wenn Album noch neu
            if (albumVector.containsObjectEqualTo(aktAlbum) == false)
                albumVector.add(aktAlbum);
        }

        return albumVector;
    }
}
