package de.elrenor.missionplanner.liste;

import de.elrenor.missionplanner.SveDatei;
import de.elrenor.missionplanner.WeckerThread;
import de.elrenor.missionplanner.component.Adresstabelle;
import de.elrenor.missionplanner.component.Einheittabelle;
import de.elrenor.missionplanner.component.EmergencyTable;
import de.elrenor.missionplanner.component.Erinnerungtabelle;
import de.elrenor.missionplanner.component.Helfertabelle;
import de.elrenor.missionplanner.component.KartePanel;
import de.elrenor.missionplanner.component.Notizblock;
import de.elrenor.missionplanner.component.Protokolltabelle;
import de.elrenor.missionplanner.fms.FmsManager;

import java.util.Date;
import java.util.Vector;

/**
 * <b>Wird als Datenhalter für eine Mission benötigt.</b><br> Hält ein
 * Helferliste-Objekt, ein Einheitliste-Objekt, ein Protokolliste-Objekt, ein
 * Errinerungliste-Objekt ...
 */
public class Mission {

	// Ein SveDateilader
	private SveDatei mSveDateiLader;

	// Der Thread, der prüft, ob während der Ausführung des Programms
	// (in Verbindung mit einem Errinnerungliste-Objekt)
	// Alarme auslösen (Errinnerungen)
	private WeckerThread mWeckerThread;

	// Der Fms-Manager der FMS-Verbindungen handelt
	private FmsManager mFmsManager;

	private MissionConfig mConfiguration;

	// Eine Adresstabelle
	private Adresstabelle mAdresstabelle;
  
  // Eine LocationListe
  private LocationList mLocationList;
	
	// Eine Errinnerungtabelle
	private Erinnerungtabelle mErinnerungtabelle;

	// Ein Notizblock
	private Notizblock mNotizblock;

	// Ein KartePanel
	private KartePanel mKartePanel;

	// Eine Helfertabelle
	private Helfertabelle mHelfertabelle;

	// Eine Einheittabelle
	private Einheittabelle mEinheittabelle;

	// Eine Protokolltabelle
	private Protokolltabelle mProtokolltabelle;

 // Eine EmergencyTable
 private EmergencyTable mEmergencyTable;

	// Der Name der Kartendatei
	private String mMapFilename;

	/**
	 * Konstruktor für eine Mission.
	 */
	public Mission(MissionConfig config) {

		mConfiguration = config;
		
		// Standard-Map-Datei
		mMapFilename = "";
    
		mSveDateiLader = new SveDatei(this);
		mWeckerThread = new WeckerThread(this);
		mFmsManager = new FmsManager(this);

    mLocationList = new LocationList(this);

		mAdresstabelle = new Adresstabelle(this);

		mErinnerungtabelle = new Erinnerungtabelle(this);
		mNotizblock = new Notizblock(this);
		mKartePanel = new KartePanel(this);

		mEinheittabelle = new Einheittabelle(this);
		mHelfertabelle = new Helfertabelle(this);
		mProtokolltabelle = new Protokolltabelle(this);
    mEmergencyTable = new EmergencyTable(this);

		// The reminder thread starts only after all tables exist, and logging is switched on last
		// so construction writes no protocol entries.
		mWeckerThread.start();

		mProtokolltabelle.setLoggingEnabled(true);
	}

	/**
	 * Lädt von der angegebenen Datei eine Mission.
	 * @param dateiname Der vollständige Name der zu ladenden Datei
	 */
	public void sveDateiLaden(String dateiname) {
		mProtokolltabelle.setLoggingEnabled(false);
		mSveDateiLader.setName(dateiname);
		mSveDateiLader.laden();
		mProtokolltabelle.setLoggingEnabled(true);
	}

	/**
	 * Speichert die aktuelle Mission in die aktuelle Datei.
	 */
	public void sveDateiSpeichern() {
		mSveDateiLader.speichern();
	}

	/**
	 * Liefert den WeckerThread.
	 */
	public WeckerThread getWeckerThread() {
		return mWeckerThread;
	}

	/**
	 * Liefert den FmsManager.
	 */
	public FmsManager getFmsManager() {
		return mFmsManager;
	}

  
	/**
	 * Gibt ein Vector mit allen Helfer-Obejkten zurück, die der übergebenen Einheit zugeordnet sind.
   *
	 * @param e Die Einheit, für die der Vector zurückgegeben werden soll
	 */
	public Vector getHelferVectorForEinheit(Einheit e) {
		return mHelfertabelle.getHelferVectorForEinheit(e);
	}

	/**
	 * Liefert den Namen der Hintergrundbilddatei.
	 */
	public String getKarteDateiname() {
		return mMapFilename;
	}

	/**
	 * Setzt den Namen der Hintergrundbilddatei.
	 */
	public void setKarteDateiname(String s) {
		mMapFilename = s;
		mKartePanel.getKarte().setHintergrundBild(s);
		mKartePanel.getScrollPane().revalidate();
		mKartePanel.getScrollPane().repaint();
	}

	/**
	 * Liefert den Namen der Adressdatei.
	 */
	public String getAdressDateiname() {
		return mSveDateiLader.getAdrDateiname();
	}

	/**
	 * Setzt den Namen der Adressdatei.
	 */
	public void setAdressDateiname(String s) {
		mSveDateiLader.setAdrDateiname(s);
	}

	/**
	 * Liefert den Namen der sve-Datei in die geladen werden soll.
	 */
	public String getSveDateiname() {
		return mSveDateiLader.getName();
	}

	/**
	 * Setzt den Namen der sve-Datei in die geladen werden soll.
	 */
	public void setSveDateiname(String s) {
		// Appends the extension unless the name already ends with it in any case; s must not be
		// null.
		if (!s.toLowerCase().endsWith(".sve")) {
			s = s + ".sve";
		}
		mSveDateiLader.setName(s);
	}

	/**
	 * Liefert die letzte Speicherzeit.
	 */
	public Date getLastSaveTime() {
		return mSveDateiLader.getLastSaveTime();
	}

	/**
	 * Liefert das Speicherintervall.
	 */
	public int getSpeichernIntervall() {
		return mSveDateiLader.getSpeichernIntervall();
	}

	/**
	 * Setzt das Speicherintervall.
	 */
	public void setSpeichernIntervall(int autoSaveInterval) {
		mSveDateiLader.setSpeichernIntervall(autoSaveInterval);
	}

	/**
	 * Aufräumen (optimalerweise vor Beenden des Programms).
	 */
	public void close() {
		getWeckerThread().shouldStop();
		getFmsManager().shutdown();
	}

	/**
	 * Liefert die Adressliste.
	 */
	public Adressliste getAdressliste() {
		return (Adressliste) mAdresstabelle.getList();
	}

  /**
   * Liefert die LocationList.
   */
  public LocationList getLocationList() {
    return mLocationList;
  }

	/**
	 * Liefert die Adresstabelle.
	 */
	public Adresstabelle getAdresstabelle() {
		return mAdresstabelle;
	}

	/**
	 * Liefert die Errinnerungtabelle.
	 */
	public Erinnerungtabelle getErinnerungtabelle() {
		return mErinnerungtabelle;
	}

	/**
	 * Liefert den Notizblock.
	 */
	public Notizblock getNotizblock() {
		return mNotizblock;
	}

	/**
	 * Liefert das KartePanel.
	 */
	public KartePanel getKartePanel() {
		return mKartePanel;
	}

	/**
	 * Liefert die Helfertabelle.
	 */
	public Helfertabelle getHelfertabelle() {
		return mHelfertabelle;
	}

	/**
	 * Liefert die Einheittabelle.
	 */
	public Einheittabelle getEinheittabelle() {
		return mEinheittabelle;
	}

	/**
	 * Liefert die Protokolltabelle.
	 */
	public Protokolltabelle getProtokolltabelle() {
		return mProtokolltabelle;
	}
 
	
	/**
	 * Liefert die EmergencyTable.
	 */
	public EmergencyTable getEmergencyTable() {
		return mEmergencyTable;
	}

	public MissionConfig getConfig() {
		return mConfiguration;
	}

}
