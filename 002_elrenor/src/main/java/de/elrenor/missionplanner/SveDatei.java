/*
 * Saves a mission to a .sve file with Java object serialization, reads it back, and keeps the
 * linked address file in step. speichern writes a version number, the autosave interval, and the
 * map and address file names made relative to the .sve folder. It then writes each mission
 * component in a fixed order. laden reads the same sequence back, turns the paths absolute again,
 * and skips components that the file's version lacks. Failures are shown in dialogs instead of
 * being thrown.
 */
package de.elrenor.missionplanner;

import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class SveDatei
{
	private static final ResourceManager mRes = Constants.RESOURCE;
    private Einsatz mMission;
    private String mFilename;
    /**
     * Static, so every instance shares one interval; the constructor overwrites it from the global
     * property, and laden overwrites it from the file.
     */
    private static int mAutomaticSaveInterval = 5;
    /**
     * Set at construction and after each save or load attempt, including failed ones.
     */
    private Date mLastSaveTime;
    private AdrDatei mAdressFile;


    /**
     * The .sve name starts as null, so speichern returns false until setName is called.
     */
    SveDatei(Einsatz mission)
    {
        mMission = mission;
		mFilename = null;
		mAutomaticSaveInterval = Global.getInstance().propDefaultAutomaticSaveInterval.getInt();
        mLastSaveTime = new Date();
        mAdressFile = new AdrDatei(mMission);
    }


    /**
     * Returns the name of this .sve file.
     */
    public String getName()
    {
        return mFilename;
    }


    public void setName(String s)
    {
        mFilename = s;
    }


    public int getSpeichernIntervall()
    {
        return mAutomaticSaveInterval;
    }


    public void setSpeichernIntervall(int autoSaveInterval)
    {
        mAutomaticSaveInterval = autoSaveInterval;
        // Also stored as the global default, which the next constructed instance reads back.
        Global.getInstance().propDefaultAutomaticSaveInterval.setInt(autoSaveInterval);
    }


    public Date getLastSaveTime()
    {
        return mLastSaveTime;
    }


    public String getAdrDateiname()
    {
        return mAdressFile.getName();
    }


    /**
     * The parameter shadows the field, so inside this method mFilename is the address file path,
     * not the .sve name. The currently linked address file is saved before the link changes.
     */
    public void setAdrDateiname(String mFilename)
    {
        // save before
        mAdressFile.speichern(true);

    	if (mFilename == null || mFilename.length() == 0)
    	{
            // A null or empty name empties the mission's address list and unlinks the address
            // file.
            mMission.getAdressliste().removeAllElements();
            mAdressFile.setName(null);
            return;
    	}

    	// load
    	mAdressFile.setName(mFilename);
    	if (new File(mFilename).exists())
    	{
				mAdressFile.laden();
    	}
    	else
    	{
            mMission.getAdressliste().removeAllElements();
	        Object [] args = { mFilename };
			String msg = mRes.getString("SveDatei.question.1", "Die Adressdatei \"{0}\" existiert noch nicht!\n\nSoll sie jetzt erstellt werden?", args);
        	boolean createFile = UiToolkit.showYesNoDialog(MainFrame.getInstance(), msg, true);
            if (createFile)
            {
                // Marks the list as changed before saving it, which creates the file under the new
                // name.
                mMission.getAdressliste().setListHasChanged(true);
                mAdressFile.speichern(false);
            }
            else
            {
                // Declining leaves the mission with no address file and an already emptied list.
                mAdressFile.setName(null);
            }
    	}
    }


	/**
	 * Returns false without touching the disk when no name is set; otherwise returns true only if
	 * every write completed.
	 */
	public boolean speichern()
	{
	    if (mFilename == null)
	        return false;

	    ObjectOutputStream stream = null;
	    boolean gespeichert = false;

	    try
	    {
            stream = new ObjectOutputStream(new FileOutputStream(mFilename));
            // The directory part of the .sve path is the base for relative paths, so stored names
            // resolve against the .sve location on load.
            String sveFilePath = IOToolkit.splitFilename(mFilename)[0];

            // write version
            stream.writeInt(Constants.VERSION_2_3);

            // write auto save interval
            stream.writeInt(mAutomaticSaveInterval);

            // Dateinamen relativieren
            String tmp = mMission.getKarteDateiname();
            tmp = IOToolkit.toRelativePath(tmp, sveFilePath);
            stream.writeObject(tmp);

            // Dateinamen relativieren
            tmp = mAdressFile.getName();
            // An unset address file is written as null, which laden accepts.
            if (tmp != null)
            {
                tmp = IOToolkit.toRelativePath(tmp, sveFilePath);
            }
            stream.writeObject(tmp);

            // ab 2.2:
            mMission.getKartePanel().save(stream);
            // The order of these writes must match the read order in laden, or every later
            // component reads the wrong data.
            mMission.getLocationList().save(stream);

            mMission.getEinheittabelle().save(stream);
            mMission.getErinnerungtabelle().save(stream);
            mMission.getHelfertabelle().save(stream);
            mMission.getProtokolltabelle().save(stream);
            mMission.getNotizblock().save(stream);

            // ab 2.1:
            mMission.getEmergencyTable().save(stream);
            gespeichert = true;
	    }
	    catch (Exception exc)
	    {
	        Object [] args = { mFilename };
			String msg = mRes.getString("shared.errorWriting", "Fehler beim Schreiben von {0}!", args);
			UiToolkit.showErrorDialog(MainFrame.getInstance(), msg, exc);
	    }
	    finally
	    {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Exception exc2) {}
            }
	    }

        // speichere adr-Datei
        mAdressFile.speichern(true);

	    // Reached after both success and failure, so the address file is saved and the time stamp
	    // renewed even if the .sve write failed.
	    mLastSaveTime = new Date();
	    return gespeichert;
	}


	public void laden()
	{
		ObjectInputStream stream = null;
		try
		{
			// A null file name throws here, and the catch block below reports it.
			stream = new ObjectInputStream(new FileInputStream(mFilename));
            String sveFilePath = IOToolkit.splitFilename(mFilename)[0];

			// read version
			int version = stream.readInt();
			// A file from a newer version is refused; the return skips the time stamp update at
			// the end, though finally still closes the stream.
			if (version > Constants.VERSION_2_3)
			{
			    String msg = mRes.getString("SveDatei.error.1", "Diese Datei ist von einer höheren Version geschrieben worden und mit dieser Version nicht gelesen werden!");
			    UiToolkit.showErrorDialog(MainFrame.getInstance(), msg);
				return;						
			}

			// read auto save interval
			mAutomaticSaveInterval = stream.readInt();

            // read file name for map panel (stored relative)
            String tmp = (String) stream.readObject();
			// A missing map image only triggers a warning; its name is still given to the mission.
			if (tmp != null)
			{
                tmp = IOToolkit.toAbsolutePath(tmp, sveFilePath);

                if (!new File(tmp).exists())
                {
                    Object [] args = { tmp };
					String msg = mRes.getString("SveDatei.error.2", "Hintergrundbild der Karte nicht gefunden: {0}!", args);
			        UiToolkit.showErrorDialog(MainFrame.getInstance(), msg);
		        }
            }
            mMission.setKarteDateiname(tmp);

            // read file name for AdrDatei (stored relative)
            tmp = (String) stream.readObject();
			if (tmp != null)
			{
                tmp = IOToolkit.toAbsolutePath(tmp, sveFilePath);
            }

            // setAdrDateiname saves the previously linked address file and may prompt to create a
            // missing one. The lines below then set the name again and check again that the file
            // exists.
            setAdrDateiname(tmp);
            mAdressFile.setName(tmp);

            if (tmp != null)
            {
                if (!new File(tmp).exists())
                {
                    Object [] args = { tmp };
					String msg = mRes.getString("SveDatei.error.3", "Adressdatei nicht gefunden: {0}!", args);
		            UiToolkit.showErrorDialog(MainFrame.getInstance(), msg);
                    mAdressFile.setName(null);
                }
                else
                {
                    mAdressFile.laden();
                }
            }

            // Version gates must mirror what older writers produced; for example, a 2.1 file skips
            // the map panel and location list but still reads the four tables, the notepad and the
            // emergency table.
            if (version >= Constants.VERSION_2_2)
            {
                mMission.getKartePanel().load(stream, version);
                mMission.getLocationList().load(stream, version);
            }
            mMission.getEinheittabelle().load(stream, version);
            mMission.getErinnerungtabelle().load(stream, version);
            mMission.getHelfertabelle().load(stream, version);
            mMission.getProtokolltabelle().load(stream, version);
            if (version >= Constants.VERSION_1_0)
            {
                mMission.getNotizblock().load(stream, version);
            }
            if (version >= Constants.VERSION_2_1)
            {
                mMission.getEmergencyTable().load(stream, version);
            }
		}
		catch (Exception exc)
		{
	        Object [] args = { mFilename };
			String msg = mRes.getString("shared.errorLoading", "Fehler beim Laden von {0}!", args);
			UiToolkit.showErrorDialog(MainFrame.getInstance(), msg, exc);
		}
		finally
		{
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Exception exc2) {}
            }
		}

		// Also runs after a caught load error, but not after the early newer-version return.
		mLastSaveTime = new Date();
	}

}
