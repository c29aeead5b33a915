package de.elrenor.missionplanner.fms;

import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.missionplanner.liste.VectorToTableRowModelAdapter;
import de.elrenor.tools.io.IOToolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

/**
 * Manager of fms activities
 * 
 */
public class FmsManager
{
    /** If true, then the fms manager will have to shut down when it is in the main loop */
    private boolean mShutdown;
    /** If true, then the fms manager will reset the file when it is in the main loop */
    private boolean mReset;
    /** Thread that handles incoming fms */
    private Thread mFmsThread;
    /** Reference to the mission */
    private Einsatz mMission;

    /**
     * Build a new fms manager
     */
    public FmsManager(Einsatz mission)
    {
        mMission = mission;
        // build fms thread
        mFmsThread = new Thread()
        {
            public void run()
            {
                fmsThreadRun();
            }
        };
        mFmsThread.setPriority(Thread.MIN_PRIORITY);
        mFmsThread.start();
    }

    /** Set the fms Manager has to shut down the fms Thread on its next run */
    public void shutdown()
    {
        mShutdown = true;
    }

    /** Reset the file */
    public void reset()
    {
        mReset = true;
    }

    /**
     * Call this to run the fms Thread
     */
    final void fmsThreadRun()
    {
        System.out.println("Starting FMS Thread...");
        mShutdown = false;
        // Starting with a reset makes the first pass read the settings and empty the log file, so
        // lines present before startup are never handled.
        mReset = true;
        File mFmsLogFile = null;
        // thread loop
        while (!mShutdown)
        {
            // check for reset
            if (mReset)
            {
                mReset = false;
                mFmsLogFile = null;
                // The settings are read only on a reset, so a change to them takes effect only
                // after reset() is called.
                if (Global.getInstance().propEnableFms.getBoolean())
                {
                    // fms enabled
                    String fmsLogFilename = Global.getInstance().propFmsLogFilename.getString();
                    if (fmsLogFilename != null)
                    {
                        mFmsLogFile = new File(fmsLogFilename);
                        emptyFile(mFmsLogFile);
                    }
                }
            }
            // look for changes to the file
            if (mFmsLogFile != null)
            {
                // A length above zero means lines arrived since the file was last emptied; a
                // missing file also reports zero.
                if (mFmsLogFile.length() > 0)
                {
                    System.out.println("File has changed!");
                    // file length has changed
                    try
                    {
                        // load file
                        byte[] buffer = IOToolkit.loadFile(mFmsLogFile);

                        StringTokenizer tokenizer = new StringTokenizer(new String(buffer), "\n\r");
                        // empty the file, so we won't receive the same lines again
                        emptyFile(mFmsLogFile);
                        while (tokenizer.hasMoreTokens())
                        {
                            String line = tokenizer.nextToken();
                            // skip empty lines
                            if (line.length() == 0)
                            {
                                continue;
                            }
                            // handle this line
                            handleFmsEvent(line);
                        }
                    }
                    catch (Exception exc)
                    {
                        System.out.println("Checking file failed!");
                        exc.printStackTrace(System.out);
                    }
                }
            }

            // check every second
            try
            {
                // Polls once a second, so shutdown and reset requests are noticed within about
                // that delay.
                Thread.sleep(1000);
            }
            catch (Exception exc)
            {
            }
        }
        System.out.println("FMS Thread shut down!");
    }

    /**
     * Empty a file
     */
    private void emptyFile(File file)
    {
        try
        {
            // Opening without append truncates the file to zero length, creating it if absent;
            // failures are ignored.
            FileOutputStream stream = new FileOutputStream(file);
            stream.close();
        }
        catch (Exception exc)
        {
        }
    }

    /**
     * Handle an incoming fms line
     */
    private void handleFmsEvent(String line)
    {
        System.out.println("Handling line: '" + line + "'");

        // Splits on whitespace, so "ABC 3 foo  bar" gives code "ABC", status 3 and follow-up "foo
        // bar", with repeated spaces collapsed.
        StringTokenizer tokenizer = new StringTokenizer(line);
        String[] tokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < tokens.length; i++)
        {
            tokens[i] = tokenizer.nextToken();
        }
        // need at least 2 tokens
        if (tokens.length >= 2)
        {
            // get data from fms
            String fmsCode = tokens[0];
            String statusAsString = tokens[1];
            // Stays -1 when the status is not a number, which the range check below then rejects.
            int status = -1;
            try
            {
                status = Integer.parseInt(statusAsString);
            }
            catch (NumberFormatException exc)
            {
            }
            // build the folgetelegramm
            StringBuffer folgetelegramm = new StringBuffer();
            for (int i = 2; i < tokens.length; i++)
            {
                if (folgetelegramm.length() != 0)
                {
                    folgetelegramm.append(" ");
                }
                folgetelegramm.append(tokens[i]);
            }
            // delegate
            handleFmsEvent(fmsCode, status, folgetelegramm.toString());
        }
    }

    /**
     * Handle fms event
     */
    private void handleFmsEvent(String fmsCode, int status, String folgetelegramm)
    {
        VectorToTableRowModelAdapter unitList = mMission.getEinheittabelle().getList();
        Einheit changedUnit = null;
        // look for unit
        for (int i = 0; i < unitList.size(); i++)
        {
            Einheit unit = (Einheit) unitList.elementAt(i);
            // ignore case!
            if (fmsCode.equalsIgnoreCase(unit.getFmsCode()))
            {
                changedUnit = unit;
                // Only the first unit with a matching code is updated.
                break;
            }
        }
        // found?
        if (changedUnit != null)
        {
            // status
            State[] stateArr = mMission.getConfig().getStateArr();
            // The status is an index into the configured states; values outside it are ignored.
            if ((status >= 0) && (status < stateArr.length))
            {
                State state = stateArr[status];
                mMission.getKartePanel().setUnitState(changedUnit, state, folgetelegramm);
            }
        }
    }
}
