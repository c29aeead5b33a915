/*
 * Runs a background timer for one mission that wakes at the start of each minute, refreshes the
 * protocol table's current time, pops up and removes every reminder due in that minute, and
 * triggers autoSave once the mission's save interval has passed since its last save. autoSave
 * either saves to the mission's existing file or, if it has no file name yet, keeps asking the
 * user to name one or switch auto-saving off. shouldStop only sets a flag that run checks after
 * each wake-up, so the thread ends at the next minute boundary.
 */
package de.elrenor.missionplanner;

import de.elrenor.missionplanner.liste.Erinnerung;
import de.elrenor.missionplanner.liste.VectorToTableRowModelAdapter;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Toolkit;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class WeckerThread extends Thread
{
	private static final ResourceManager mRes = Constants.RESOURCE;
    private Einsatz mMission;
	private boolean mShouldStop;


	public WeckerThread(Einsatz mission)
    {
        mMission = mission;
    }


	public void shouldStop()
	{
		mShouldStop = true;
	}


	public void run()
	{
		// Resetting here means a shouldStop call made before the thread starts has no effect.
		mShouldStop = false;
		while (! mShouldStop)
		{
			// dieser Code sorgt dafür, dass er genau zu Beginn der nächsten Minute wartet
			try
			{
				long currentMillis = System.currentTimeMillis();
				// Sleeps until the next full minute, e.g. at 125000 ms the remainder is 5000, so
				// it sleeps 55000 ms and wakes at 180000.
				long sleeptime = 60000 - (currentMillis % 60000);
				long minuteBefore = currentMillis / 60000;
				Thread.sleep(sleeptime);
				// Sollte zu früh beendet worden sein: weiterschlafen
				while (minuteBefore >= System.currentTimeMillis()/60000)
				{
					Thread.sleep(100);
				}
			}
			catch (InterruptedException exc)
			{}

			// An interrupt or stop request during the sleep skips this minute's work.
			if (! mShouldStop)
			{
	            // update current time
	            mMission.getProtokolltabelle().updateCurrentTime();

				Date currTime = new Date();
				String currTimeAsString = MainFrame.timeDateToString(currTime);

				// Erinnerungen
				VectorToTableRowModelAdapter vec = mMission.getErinnerungtabelle().getList();
				for (int i=0; i<vec.size();i++)
				{
					Erinnerung reminder = (Erinnerung)vec.elementAt(i);
					String reminderTimeAsString = MainFrame.timeDateToString(reminder.getTime());

					// A reminder fires when its time and the current time format to the same
					// string.
					if (currTimeAsString.equals(reminderTimeAsString))
					{
                        Object [] args = { currTimeAsString, reminder.getText() };
                        String text = mRes.getString("WeckerThread.reminderText", "Es ist {0} Uhr!\n\n{1}", args);
						Toolkit.getDefaultToolkit().beep();
                        String title = mRes.getString("WeckerThread.reminderTitle", "Erinnerung");
                        UiToolkit.showOptionPaneDialog(MainFrame.getInstance(), text, title,
                                JOptionPane.INFORMATION_MESSAGE, false);
                        // Removing shifts the later reminders down by one, so the index is stepped
                        // back and the same slot is checked again.
                        vec.removeElement(reminder);
                        // the next element moved to index i
                        i--;
					}
				}

		        // automatisch speichern
		        int speichernIntervall = mMission.getSpeichernIntervall();

		        long lastSaveMinute = mMission.getLastSaveTime().getTime() / 60000;
				long currentMinute = new Date().getTime() / 60000;
                // With the last save in minute 1000 and an interval of 5, saving happens from
                // minute 1005 on; an interval of 0 or below disables it.
                if (speichernIntervall > 0
						&& currentMinute >= lastSaveMinute + speichernIntervall)
				{
		            autoSave();
				}
			}
		}
		System.out.println("WeckerThread gestoppt!");
	}


	public synchronized void autoSave()
	{
		String sveFilname = mMission.getSveDateiname();
		if (sveFilname == null || sveFilname.length() == 0)
		{
			int oldSpeichernIntervall = mMission.getSpeichernIntervall();
			// The interval stays 0 unless a save succeeds, so choosing to switch off auto-saving
			// leaves it disabled.
			mMission.setSpeichernIntervall(0);
            String frage = mRes.getString("WeckerThread.question.1", "Es wurde versucht, automatisch zu speichern. Da dieser Einsatz jedoch\n" +
			                                                          "noch keinen Dateinamen hat, ist das nicht möglich.\n\n" +
			                                                          "Wollen Sie jetzt einen Namen angeben oder das automatische Speichern abstellen?");
            Object [] options = { 
                mRes.getString("WeckerThread.nameFile", "Dateiname angeben"),
                mRes.getString("WeckerThread.disableAutomaticSaving", "Automatisches Speichern abstellen") };
            String title = mRes.getString("shared.question", "Frage");
			boolean done = false;
			// The dialog is shown again when it closes without option 0 or 1, or when the save
			// under option 0 fails.
			while (!done)
			{
                JDialog dlg = UiToolkit.showOptionPaneDialog(MainFrame.getInstance(), frage, title,
                        JOptionPane.QUESTION_MESSAGE, true, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
                int choice = UiToolkit.getSelectedOptionFromOptionPaneDialog(dlg);
                if (choice == 0)
                {
                    boolean saveSucceed = MainFrame.getInstance().dateiSpeichern(true);
					if (saveSucceed)
					{
						mMission.setSpeichernIntervall(oldSpeichernIntervall);
						done = true;
					}
				}
				else if (choice == 1)
				{
					done = true;
				}
			}
		}
		else
		{
            System.out.println("auto save: " + new Date());
            mMission.sveDateiSpeichern();
		}
	}

}
