package de.elrenor.missionplanner;

import de.elrenor.missionplanner.image.DirectoryImageSource;
import de.elrenor.missionplanner.image.ImageSource;
import de.elrenor.missionplanner.image.JarImageSource;
import de.elrenor.missionplanner.liste.MissionConfig;
import de.elrenor.missionplanner.liste.MutableMissionConfig;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.prop.BooleanProperty;
import de.elrenor.tools.prop.ColorProperty;
import de.elrenor.tools.prop.IntProperty;
import de.elrenor.tools.prop.StringProperty;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JFileChooser;

/**
 * Lazily built singleton with program settings held in a Properties object backed by
 * Einsatzplaner.ini. It also sets up image sources and states. getInstance is not synchronized, so
 * the first call must come from one thread.
 */
public class Global
{
	private static final ResourceManager	mRes = Constants.RESOURCE;

	private static Global						mSingleton;
	private String									mPropertiesPath;
	private String									mDefaultSavePath;
	private Properties							mProperties = new Properties();
	private ImageSource[]						mImageSourceArr;
	private MissionConfig						mMissionConfig;

	/**
	 * The property fields are initialised before this body runs, because Java runs field
	 * initialisers first. So the ini and dat loaders can already write into them.
	 */
	private Global()
	{
		loadIniFile();
		loadDatFile();

		//bei abweichender Version wird der kodierte Benutzername verworfen
		int version = propVersion.getInt();
		// A version mismatch also covers a fresh install, where the default equals the current
		// version only if no stored version exists. The stored user name is dropped and the new
		// version is written back at once.
		if(version != Constants.CURRENT_VERSION)
		{
			propEncodedUsername.setString(null);
			propVersion.setInt(Constants.CURRENT_VERSION);
			saveValues();
		}

		//erzeuge Images
		//diese Bilder werden aus dem Dateisystem oder dem Jar geladen

		//Dateisystem
		//der Pfad dieser Bilder wird in propUnitImagesPath gespeichert
		String imagePath = propUnitImagesPath.getString();

		//diese Bilder werden im Dateisystem erzeugt, falls sie noch nicht existieren
		if(imagePath == null)
		{
			// createUnitImages sets propUnitImagesPath only on success. If copying failed,
			// the images folder is used for this run without being stored.
			createUnitImages();
			imagePath = propUnitImagesPath.getString();
			if(imagePath == null)
			{
				imagePath = getDefaultSavePath() + "Bilder" + File.separator;
			}
			saveValues();
		}

		//Jar
		//ihre Dateinamen sind hier fest eingetragen
		String tacticPath = "/de/elrenor/missionplanner/img/TaktischeZeichen/";

		// The first number passed to each image source runs 0 to 8 in array order. Index 0 is the
		// directory of user-editable unit images; the rest are fixed tactical signs inside the
		// jar. The listed names must match the jar entries exactly, with umlauts given as Unicode
		// escapes.
		mImageSourceArr = new ImageSource[] { new DirectoryImageSource(0, new File(imagePath)),
														  new JarImageSource(1, tacticPath + "Einsatzkraefte/",
														  		new String[]{
														  					"Arzt.gif",
																			"Betreuungshelfer.gif",
																			"Gruppenf\u00fchrer (Bt).gif",
																			"Gruppenf\u00fchrer (San).gif",
																			"Gruppenf\u00fchrer (TuS).gif",
																			"Leitender Notarzt.gif",
																			"Leiter Bereitstellungsraum.gif",
																			"Leiter Hubschrauberlandeplatz.gif",
																			"Leiter Krankenwagenplatz.gif",
																			"Notarzt.gif",
																			"Organisatorischer Leiter.gif",
																			"Rettungsassistent.gif",
																			"Rettungshelfer.gif",
																			"Rettungssanit\u00e4ter.gif",
																			"Sanit\u00e4tshelfer.gif",
																			"SH.gif",
																			"Zugf\u00fchrer (Bt).gif",
																			"Zugf\u00fchrer (San).gif"
														  				 }
														  		),
														  new JarImageSource(2, tacticPath + "Fahrzeuge/",
														  		new String[]{
														  					"4-Tragen-KTW.gif",
																			"Betreuungsanh\u00e4nger.gif",
																			"Einsatzleitwagen (Gr\u00f6\u00dfe 1, 2 oder 3).gif",
																			"Feldkochherd.gif",
																			"Ger\u00e4tewagen.gif",
																			"Gro\u00dfraumKTW.gif",
																			"Krankentransportwagen.gif",
																			"Mannschaftswagen (Bt).gif",
																			"Mannschaftswagen (San).gif",
																			"Mannschaftswagen (TuS).gif",
																			"Notarzteinsatzfahrzeug.gif",
																			"Notarztwagen.gif",
																			"Rettungswagen.gif",
																			"SEG-Anh\u00e4nger.gif",
																			"Technikanh\u00e4nger.gif"
														  				 }
														  		),
														  new JarImageSource(3, tacticPath + "FuehrungsstellenImEinsatz/",
														  		new String[]{
														  					"Einsatzabschnitt Bt.gif",
																			"Einsatzabschnitt RD-San.gif",
																			"F\u00fchrungstrupp SEG.gif",
																			"Sanit\u00e4tseinsatzleitung.gif",
																			"Technische Einsatzleitung.gif"
														  				 }
														  		),
														  new JarImageSource(4, tacticPath + "Gebaeude/",
														  		new String[]{
														  					"Krankenhaus.gif",
																			"Notunterkunft.gif",
																			"Verpflegungszentrum.gif"
														  				 }
														  		),
														  new JarImageSource(5, tacticPath + "Gefahren/",
														  		new String[]{
														  					"Gas.gif",
																			"Radioaktivit\u00e4t.gif",
																			"Strom.gif",
																			"Wasser.gif"
														  				 }
														  		),
														  new JarImageSource(6, tacticPath + "Geschaedigte/",
														  		new String[]{
														  					"Betroffene.gif",
																			"Tote.gif",
																			"Verletzte.gif",
																			"Vermi\u00dfte.gif",
																			"Versch\u00fcttete.gif"
														  				 }
														  		),
														  new JarImageSource(7, tacticPath + "Stellen/",
														  		new String[]{
														  					"Bereitstellungsraum.gif",
																			"Hubschrauberlandebereich.gif",
																			"Krankenwagenplatz.gif",
																			"Rettungsleitstelle.gif",
																			"Sammelplatz f\u00fcr Betroffene.gif",
																			"Verbandplatz mit Arzt.gif",
																			"Verbandplatz.gif",
																			"Verletztenablage mit Arzt.gif",
																			"Verletztenablage.gif"
														  				 }
														  		),
														  new JarImageSource(8, tacticPath + "VerbaendeEinheitenTeileinheiten/",
														  		new String[]{
														  					"Arztgruppe.gif",
																			"Betreuungsgruppe (Soziale Bt).gif",
																			"Betreuungsgruppe (Unterkunft).gif",
																			"Betreuungsgruppe (Verpflegung).gif",
																			"Betreuungszug.gif",
																			"Einsatzeinheit.gif",
																			"Sanit\u00e4tsgruppe.gif",
																			"Sanit\u00e4tszug.gif",
																			"Schnell-Einsatz-Gruppe (Bt).gif",
																			"Schnell-Einsatz-Gruppe (San).gif",
																			"Schnell-Einsatz-Zug.gif",
																			"Verletztentransportgruppe.gif"
														  				 }
														  		)
														  };
	}

	/**
	 * Laedt die Properties-Datei in den Speicher.
	*/
	private void loadIniFile()
	{
		// Every IOException is swallowed, so an unreadable or missing ini leaves the properties
		// empty and the field defaults apply.
		try
		{
			//Versuche, Ini-Datei von Standard-Pfad zu laden
			mPropertiesPath = Constants.DEFAULT_PROPERTIES_PATH;
			// The default path is preferred; the working directory is only a fallback when no ini
			// exists there.
			File f = new File(mPropertiesPath + "Einsatzplaner.ini");

			//wenn nicht vorhanden ...
			if(! f.exists())
			{
				//versuche, Datei von ARBEITS-Pfad zu laden
				String substitutePropPath = Constants.ARBEITS_PFAD;
				File substitutePropFile = new File(substitutePropPath + "Einsatzplaner.ini");

				//wenn Datei vorhanden ist, verwende sie ...
				if(substitutePropFile.exists())
				{
					mPropertiesPath = substitutePropPath;
					f = substitutePropFile;
				}
				//wenn nicht ...
				else
				{
					//ist dies der Erstaufruf oder die Ini-Datei wurde geloescht
					createIniFile();
					// On first start the ini is written to the default path, since mPropertiesPath
					// was not switched. The loading below then reads that freshly written file.
					createUnitImages();
				}
			}

			//lade Ini-Datei
			InputStream is = new FileInputStream(f);
			mProperties.load(is);
			is.close();
		}
		catch (IOException e)
		{}
	}

	/**
	 * Erzeugt die Ini-Datei.
	*/
	private void createIniFile()
	{
		//Erzeuge Properties-Verzeichnis
		new java.io.File(Constants.DEFAULT_PROPERTIES_PATH).mkdir();

		//Erzeuge Standard-Speicherverzeichnis
		new java.io.File(getDefaultSavePath()).mkdirs();

		//Erzeuge Dateinamen
		File propFile = new File(mPropertiesPath + "Einsatzplaner.ini");

		try
		{
			//Fuelle Ini-Datei durch schreiben des String
			OutputStream os = new FileOutputStream(propFile);
			// getBytes uses the platform charset, so the content is written in the same encoding
			// the platform would read back.
			os.write(Constants.DEFAULT_INI_CONTENT.getBytes());
			os.close();
		}
		catch(IOException e)
		{
			String msg = mRes.getString("Global.error.1", "Bei der Installation trat ein Fehler auf!");
			UiToolkit.showErrorDialog(MainFrame.getInstance(), msg, e);
		}
	}

	/**
	 * Erzeugt das Verzeichnis fuer die Bilder der Einheiten.
	*/
	private void createUnitImages()
	{
		// Unit images live below the default save directory in a "Bilder" subfolder; the trailing
		// separator lets file names be appended directly.
		String imagePath = getDefaultSavePath() + "Bilder" + File.separator;
		new File(imagePath).mkdirs();

		try
		{
			//Kopiere Standard-Bilder aus Jar in das Bilder-Verzeichnis
			String jarImagePath = "/de/elrenor/missionplanner/img/Bilder/";
			copyFileFromJar(jarImagePath, imagePath, "Anh\u00e4nger.gif");
			copyFileFromJar(jarImagePath, imagePath, "Fahrrad.gif");
			copyFileFromJar(jarImagePath, imagePath, "Feldkochherd.gif");
			copyFileFromJar(jarImagePath, imagePath, "Hubschrauber.gif");
			copyFileFromJar(jarImagePath, imagePath, "KTW.gif");
			copyFileFromJar(jarImagePath, imagePath, "LKW.gif");
			copyFileFromJar(jarImagePath, imagePath, "MTW.gif");
			// If one copy fails, the later files are skipped and the path is not stored. The next
			// start then tries again because the property is still null.
			copyFileFromJar(jarImagePath, imagePath, "Olaf.gif");
			copyFileFromJar(jarImagePath, imagePath, "RTW.gif");
			copyFileFromJar(jarImagePath, imagePath, "Sani.gif");
			copyFileFromJar(jarImagePath, imagePath, "Streife.gif");
			copyFileFromJar(jarImagePath, imagePath, "Zelt.gif");
		
			//merke Bilder-Verzeichnis
			propUnitImagesPath.setString(imagePath);
		}
		catch(IOException e)
		{
			String msg = mRes.getString("Global.error.1", "Bei der Installation trat ein Fehler auf!");
			UiToolkit.showErrorDialog(MainFrame.getInstance(), msg, e);
		}
	}

	/**
	 * Kopiert eine Datei aus dem Jar-Pfad in den uebergebenen Pfad.
	*/
	private void copyFileFromJar(String jarFilePath, String targetImagePath, String fileName) throws IOException
	{
		//lade Datei aus Jar
		byte[] imageData = IOToolkit.loadFileFromJar(jarFilePath + fileName);

		//Schreibe Datei in Verzeichnis
		FileOutputStream fos = new FileOutputStream(targetImagePath + fileName);
		fos.write(imageData);
		fos.close();
	}

	/**
	 * Laedt die Dat-Datei, konvertiert sie zur Ini-Datei und loescht sie.
	*/
	private void loadDatFile()
	{
		// An older binary settings file is read once, moved into the ini, and then deleted so the
		// migration does not run again.
		String datFileName = Constants.ARBEITS_PFAD + "Einsatzplaner.dat";
		File datFile = new File(datFileName);

		//Wenn Datei nicht existiert ...
		if(! datFile.exists())
		{
			//breche Ausfuehrung ab
			return;
		}

		//sonst versuche, Datei zu laden ...
		ObjectInputStream ois = null;
		try
		{
			ois = new ObjectInputStream(new FileInputStream(datFile));

			//lade die wichtigsten Felder
			int version = ois.readInt();
			// The reads must follow the exact order in which the old format wrote the fields; any
			// change to the order breaks the migration.
			propVersion.setInt(version);

			//lade/parse Paperangaben als Dimension
			Dimension druckPapierGroesse = (Dimension)ois.readObject();
			propPrintPaperWidth.setInt(druckPapierGroesse.width);
			propPrintPaperHeight.setInt(druckPapierGroesse.height);

			propSavePath.setString((String)ois.readObject());
			propMapPath.setString((String)ois.readObject());
			propAddressBookPath.setString((String)ois.readObject());
			propDefaultAutomaticSaveInterval.setInt(ois.readInt());
			propMapSelectionColor.setColor((Color)ois.readObject());
			propMapTextColor.setColor((Color)ois.readObject());

			// Only files from version 2.0 on contain the encoded user name as a last field.
			if(version >= Constants.VERSION_2_0)
			{
				propEncodedUsername.setString((String)ois.readObject());
			}

			ois.close();

			//schreibe Werte
			saveValues();

			//loesche Datei
			datFile.delete();
		}
		catch(Exception e)
		{
			Object[] args = {datFileName};
			String msg = mRes.getString("shared.errorLoading", "Fehler beim Laden von {0}!", args);
			// On any read error the dat file is kept and only partial values may have been taken
			// over; it is tried again at the next start.
			UiToolkit.showErrorDialog(MainFrame.getInstance(), msg, e);
		}
		//schliesse Stream
		finally
		{
			if(ois != null)
			{
				try
				{
					// The stream may already be closed from the try block; a second close is
					// harmless and any error is ignored.
					ois.close();
				}
				catch (Exception exc0){}
			}
		}
	}

	/**
	 * Liefert die einzige Instanz dieser Klasse.
	 * @return die einzige Instanz dieser Klasse.
	*/
	public static Global getInstance()
	{
		if(mSingleton == null)
		{
			mSingleton = new Global();
		}

		return mSingleton;
	}

	/**
	 * Schreibt die aktuellen Werte in die selbige Datei.
	*/
	public void saveValues()
	{
		// Overwrites the ini at mPropertiesPath; write errors are silently ignored.
		try
		{
			File propFile = new File(mPropertiesPath + "Einsatzplaner.ini");
			OutputStream os = new FileOutputStream(propFile);
			mProperties.store(os, null);
			os.close();
		}
		catch (IOException e)
		{}
	}

	/**
	 * Liefert den Pfad der Properties-Datei.
	 * @return Properties-Datei.
	*/
	public String getPropertiesPath()
	{
		return mPropertiesPath;
	}

	/**
	 * Liefert das Standard-Verzeichnis zum Speichern von Dateien, wenn
	 * keines ausgewaehlt wurde.
	 * @return das Standard-Verzeichnis zum Speichern von Dateien.
	*/
	public String getDefaultSavePath()
	{
		if(mDefaultSavePath == null)
		{
			// A throwaway JFileChooser is created only to ask the file system view for the user's
			// default folder. The result is cached, and field initialisers call it before the
			// constructor body runs.
			mDefaultSavePath = new javax.swing.JFileChooser().getFileSystemView().getDefaultDirectory().getAbsolutePath();
			mDefaultSavePath = mDefaultSavePath + File.separator + "Elrenor Einsatzplaner" + File.separator;
		}

		return mDefaultSavePath;
	}
	/**
	 * Liefert ein Array von ImageSources.
	 * Es enthaelt die Bilder der Einheiten und die taktischen Zeichen.
	 * 
	 * @return Array von ImageSources.
	 */
	public ImageSource[] getImageSourceArr()
	{
		return mImageSourceArr;
	}

	/**
	 * Liefert alle in den Properties definierten Status.
	 * @return Array der Status.
	*/
	public State[] getStateArr()
	{
		// The states of the open mission; they change only when the next mission is opened.
		if(mMissionConfig == null)
		{
			openMissionConfig();
		}

		return mMissionConfig.getStateArr();
	}

	/**
	 * Liefert eine neue Konfiguration mit den gespeicherten Status.
	 */
	public MutableMissionConfig createMissionConfig()
	{
		return new MutableMissionConfig(mProperties);
	}

	/**
	 * Speichert die Status der Konfiguration; sie gelten ab dem naechsten geoeffneten Einsatz.
	 */
	public void inheritMissionConfig(MutableMissionConfig config)
	{
		config.save(mProperties);
	}

	/**
	 * Ein neuer Einsatz uebernimmt die gespeicherten Status.
	 */
	MissionConfig openMissionConfig()
	{
		mMissionConfig = createMissionConfig();
		return mMissionConfig;
	}

	/**
	 * Liefert den Index des uebergebenen Status.
	 * -1 wird geliefert, wenn der Status unbekannt ist.
	 * @param state Status.
	 * @return Index von state.
	*/
	public int stateToIndex(State state)
	{
		State[] stateArr = getStateArr();

		for(int i = 0; i < stateArr.length; i++)
		{
			// Comparison is by identity, so only State objects taken from this array are found; an
			// equal but separate object yields -1.
			if(state == stateArr[i])
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Liefert den State zum uebergebenen Index.
	 * Null wird geliefert, wenn der uebergebene Index ungueltig ist.
	 * @param index Stateindex.
	 * @return Status zum uebergebenen Index.
	*/
	public State indexToState(int index)
	{
		State[] stateArr = getStateArr();
		if(index >= 0 && index < stateArr.length)
		{
			return stateArr[index];
		}

		return null;
	}

	/**
	 * Liefert den State zum uebergebenen String.
	 * Null wird geliefert, wenn der uebergebene String ungueltig ist.
	 * @param asString Statestring.
	 * @return Status zum uebergebenen String.
	*/
	public State stringToState(String asString)
	{
		State[] stateArr = getStateArr();
		for(int i = 0; i < stateArr.length; i++)
		{
			// Matching ignores case. If two states print the same text, the first one wins. A null
			// argument never matches and yields null.
			if(stateArr[i].toString().equalsIgnoreCase(asString))
			{
				return stateArr[i];
			}
		}

		return null;
	}

	/**
	 * The defaults apply whenever a key is missing from the ini. The paper size default of 595 by
	 * 842 matches A4 in points.
	 */
	public final IntProperty			propVersion											= new IntProperty(mProperties, "global.version", Constants.CURRENT_VERSION);
	public final BooleanProperty	propWriteErrorLogFile								= new BooleanProperty(mProperties, "global.writeErrorLogFile", true);
	public final StringProperty	propSavePath										= new StringProperty(mProperties, "global.savePath", getDefaultSavePath());
	public final StringProperty	propUnitImagesPath									= new StringProperty(mProperties, "global.unitImages", null);
	public final StringProperty	propMapPath											= new StringProperty(mProperties, "global.mapPath", getDefaultSavePath());
	public final StringProperty	propAddressBookPath								= new StringProperty(mProperties, "global.addressBookPath", getDefaultSavePath());
	public final StringProperty	propEncodedUsername								= new StringProperty(mProperties, "global.system.ui.propertyArray", null);
	public final IntProperty		propDefaultAutomaticSaveInterval				= new IntProperty(mProperties, "global.automaticSaveInterval", 5);
	public final BooleanProperty	propShowNewEmergencyMenuItem						= new BooleanProperty(mProperties, "global.showNewEmergencyMenuItem", false);
	public final BooleanProperty	propShowWelcomeDialogOnStartup					= new BooleanProperty(mProperties, "dialog.WelcomeDialog.showOnStartup", true);
	public final ColorProperty		propMapSelectionColor								= new ColorProperty(mProperties, "map.selectionColor", new Color(153, 153, 204));
	public final ColorProperty		propMapTextColor									= new ColorProperty(mProperties, "map.textColor", new Color(0, 0, 150));
	public final IntProperty		propPrintBorderTop									= new IntProperty(mProperties, "print.border.top", 30);
	public final IntProperty		propPrintBorderBottom								= new IntProperty(mProperties, "print.border.bottom", 30);
	public final IntProperty		propPrintBorderLeft									= new IntProperty(mProperties, "print.border.left", 30);
	public final IntProperty		propPrintBorderRight								= new IntProperty(mProperties, "print.border.right", 30);
	public final StringProperty	propPrintImageFilename							= new StringProperty(mProperties, "print.imageFilename", null);
	public final StringProperty	propPrintFontName									= new StringProperty(mProperties, "print.fontName", "Dialog");
	public final IntProperty		propPrintFontSize									= new IntProperty(mProperties, "print.fontSize", 11);
	public final IntProperty		propPrintTitleFontSize							= new IntProperty(mProperties, "print.titleFontSize", 20);
	public final IntProperty		propPrintHeadlineFontSize						= new IntProperty(mProperties, "print.headlineFontSize", 15);
	public final IntProperty		propPrintComponentGap							= new IntProperty(mProperties, "print.componentGap", 15);
	public final IntProperty		propPrintPaperWidth									= new IntProperty(mProperties, "print.paperSize.width", 595);
	public final IntProperty		propPrintPaperHeight									= new IntProperty(mProperties, "print.paperSize.height", 842);
	public final BooleanProperty	propEnableFms										= new BooleanProperty(mProperties, "fms.enable", false);
	public final StringProperty	propFmsLogFilename									= new StringProperty(mProperties, "fms.logFilename", getDefaultSavePath() + "FmsLogfile.txt");
	public final StringProperty	propLastEditedFmsCode								= new StringProperty(mProperties, "fms.lastEditedCode", "");

}
