package de.elrenor.missionplanner;

import de.elrenor.missionplanner.component.Adresstabelle;
import de.elrenor.missionplanner.component.Einheittabelle;
import de.elrenor.missionplanner.component.EmergencyTable;
import de.elrenor.missionplanner.component.Erinnerungtabelle;
import de.elrenor.missionplanner.component.Helfertabelle;
import de.elrenor.missionplanner.component.KartePanel;
import de.elrenor.missionplanner.component.Notizblock;
import de.elrenor.missionplanner.component.Protokolltabelle;
import de.elrenor.missionplanner.fms.FmsManager;
import de.elrenor.missionplanner.liste.Adressliste;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.LocationList;
import de.elrenor.missionplanner.liste.MissionConfig;

import java.util.Date;
import java.util.Vector;

/**
 * Holds one mission: a save file, a reminder thread and the tables and panels that each get this
 * instance as back reference in their constructors.
 */
public class Einsatz
{
	private SveDatei				mSveDatei;
	private WeckerThread		mWeckerThread;
	private FmsManager			mFmsManager;
	private MissionConfig		mConfiguration;

	private Adresstabelle		mAdresstabelle;
	private Erinnerungtabelle	mErinnerungtabelle;
	private Notizblock			mNotizblock;
	private KartePanel			mKartePanel;
	private Helfertabelle		mHelfertabelle;
	private Einheittabelle		mEinheittabelle;
	private Protokolltabelle	mProtokolltabelle;
	private EmergencyTable				mEmergencyTable;
	private LocationList			mLocationList;

	//der Dateiname der Karte
	private String					mMapFilename = "";

	public Einsatz()
	{
		// Die Status gelten fuer den ganzen Einsatz.
		mConfiguration			= Global.getInstance().openMissionConfig();

		//erzeuge die Komponenten und setze Referenzen
		mSveDatei				= new SveDatei(this);
		mWeckerThread			= new WeckerThread(this);

		mAdresstabelle			= new Adresstabelle(this);
		mErinnerungtabelle	= new Erinnerungtabelle(this);
		mNotizblock				= new Notizblock(this);
		mKartePanel				= new KartePanel(this);
		mEinheittabelle		= new Einheittabelle(this);
		mHelfertabelle			= new Helfertabelle(this);
		mProtokolltabelle		= new Protokolltabelle(this);
		mEmergencyTable				= new EmergencyTable(this);
		mLocationList								= new LocationList(this);

		// The thread starts only after every component exists, so nothing it triggers sees a
		// half-built mission. Logging is switched on last, so the setup itself writes nothing to
		// the protocol.
		mWeckerThread.start();
		mFmsManager				= new FmsManager(this);
		mProtokolltabelle.setLoggingEnabled(true);
	}
	
	/**
	 * Lade Sve-Datei.
	 * 
	 * @param dateiname Dateiname der Sve-Datei.
	 */
	public void sveDateiLaden(String dateiname)
	{
		/* setze Protokollierung des Einsatzes temporaer ab, damit
		 * diese nicht ins Protokoll uebernommen wird.
		 */
		mProtokolltabelle.setLoggingEnabled(false);

		//Lade Datei
		mSveDatei.setName(dateiname);
		// Logging stays off only if laden returns normally; if it throws, logging is left disabled
		// for this mission.
		mSveDatei.laden();

		//setze Logging wieder an
		mProtokolltabelle.setLoggingEnabled(true);
	}

	/**
	 * Speichere Sve-Datei.
	 */
	public boolean sveDateiSpeichern()
	{
		return mSveDatei.speichern();
	}

	/**
	 * Liefert den WeckerThread.
	 * @return WeckerThread.
	 */
	public WeckerThread getWeckerThread()
	{
		return mWeckerThread;
	}

	/**
	 * Liefert den FmsManager.
	 */
	public FmsManager getFmsManager()
	{
		return mFmsManager;
	}

	/**
	 * Liefert die Status-Konfiguration des Einsatzes.
	 */
	public MissionConfig getConfig()
	{
		return mConfiguration;
	}

	/**
	 * Liefert die Helferliste fuer die uebergebene Einheit.
	*/
	public Vector getHelferVectorForEinheit(Einheit einheit)
	{
		return mHelfertabelle.getHelferVectorForEinheit(einheit);
	}

	/**
	 * Liefert den Dateinamen der Karte.
	 * @return den Dateinamen der Karte.
	*/
	public String getKarteDateiname()
	{
		return mMapFilename;
	}

	/**
	 * Setzt den Dateinamen der Karte.
	*/
	public void setKarteDateiname(String dateiname)
	{
		mMapFilename = dateiname;

		// Setting the name alone would not change the view; the background is reloaded and the
		// scroll pane revalidated and repainted so the new map size and image show at once.
		mKartePanel.getKarte().setHintergrundBild(dateiname);
		mKartePanel.getScrollPane().revalidate();
      mKartePanel.getScrollPane().repaint();
	}

	/**
	 * Liefert den Dateinamen der Adressbuch-Datei.
	 * @return Dateinamen der Adressbuch-Datei.
	*/
	public String getAdressDateiname()
	{
		return mSveDatei.getAdrDateiname();
	}

	public void setAdressDateiname(String dateiname)
	{
		mSveDatei.setAdrDateiname(dateiname);
	}

	/**
	 * Liefert den Dateinamen der Sve-Datei.
	 * @return die Sve-Datei.
	*/
	public String getSveDateiname()
	{
		return mSveDatei.getName();
	}

	public void setSveDateiname(String dateiname)
	{
		// The check ignores case, so "plan.SVE" stays as is, while "plan" becomes "plan.sve". A
		// null name throws here.
		if(!dateiname.toLowerCase().endsWith(".sve"))
		{
			dateiname += ".sve";
		}
		
		mSveDatei.setName(dateiname);
	}

	/**
	 * Liefert die Zeit des letzten Speichervorgangs.
	 * Null wird geliefert, wenn eine neue Datei erzeugt wurde.
	 * @return Zeit des letzten Speichervorgangs, oder Null.
	*/
	public java.util.Date getLastSaveTime()
	{
		return mSveDatei.getLastSaveTime();
	}

	public int getSpeichernIntervall()
	{
		return mSveDatei.getSpeichernIntervall();
	}
	
	public void setSpeichernIntervall(int autoSaveInterval)
	{
		mSveDatei.setSpeichernIntervall(autoSaveInterval);
	}
	
	/**
	 * Die Sve-Datei wird geschlossen.
	 */
	public void close()
	{
		//Stoppe WeckerThread
		getWeckerThread().shouldStop();
		getFmsManager().shutdown();
	}

	public Adressliste getAdressliste()
	{
		// The cast relies on the address table always holding an Adressliste.
		return (Adressliste)mAdresstabelle.getList();
	}
	
	public LocationList getLocationList(){
		return mLocationList;
	}
	
	public Adresstabelle getAdresstabelle()
	{
		return mAdresstabelle;
	}

	public Erinnerungtabelle getErinnerungtabelle()
	{
		return mErinnerungtabelle;
	}

	public Notizblock getNotizblock()
	{
		return mNotizblock;
	}

	public KartePanel getKartePanel()
	{
		return mKartePanel;
	}

	public Helfertabelle getHelfertabelle()
	{
		return mHelfertabelle;
	}

	public Einheittabelle getEinheittabelle()
	{
		return mEinheittabelle;
	}

	public Protokolltabelle getProtokolltabelle()
	{
		return mProtokolltabelle;
	}

	public EmergencyTable getEmergencyTable()
	{
		return mEmergencyTable;
	}
}
