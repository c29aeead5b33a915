/*
 * Serves as the program entry point. main creates the frame, shows a splash window, detects a
 * first start by the absence of both the settings and database files, and redirects System.err
 * into an error stream. init registers the frame with Global, which triggers Global's loading of
 * sources, volumes and the database, and then builds the main component. After restoring the saved
 * window geometry and optionally loading a list file or starting playback, main shows the licence
 * dialog. A shutdown hook calls shutDown, which stops playback and saves the play table, the
 * database and all properties.
 */
package de.elrenor.playlist;

import de.elrenor.playlist.data.MarkerManager;
import de.elrenor.playlist.ui.MainComponent;
import de.elrenor.playlist.ui.SplashWindow;
import de.elrenor.tools.io.ErrorMessageOutputStream;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.HilfeDialog;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.NotBoldMetalTheme;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.SerialManager;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Streng genommen Mainklasse des Programms: Zeigt das Splash-Window an,
 * liest die uebergebene Liste ein und zeigt das Hauptfenster an.
 */
public class MainFrame extends JFrame {
   /**
    * Created in init. Global and the event handlers here reach into it directly.
    */
   MainComponent mMainComponent;
   /**
    * Assigned in main before init runs, so errors raised during initialization already go through
    * it.
    */
   ErrorMessageOutputStream mErrorMessageOutputStream;

   /**
    * Private, so an instance is only created in main.
    */
   private MainFrame() {
      super("Elrenor Playlist 2.6.1");
   }

   /**
    * The call to Global.setMainFrame is the first use of Global, so Global's static initializer
    * runs here and loads properties and the database before MainComponent is constructed.
    */
   private void init() {
      // Fenster speichern
      Global.setMainFrame(this);

      // Programmeinstellungen einlesen
      readProperties();

      // Hauptcomponente
      mMainComponent = new MainComponent();
      getContentPane().add(mMainComponent, BorderLayout.CENTER);
   }

   /**
    * Runs from the shutdown hook. Playback is stopped before the play table is saved, and the
    * properties are collected by writeProperties before being written to disk.
    */
   final void shutDown() {
      // Wiedergabe anhalten und Abspielliste sichern
      mMainComponent.stop();
      mMainComponent.savePlaySongTable();
      // Datenbank speichern
      Global.getDatabase().save();
      // Einstellungen abspeichern
      writeProperties();
      // Must come after writeProperties and after storeWindowSize, or the latest values would not
      // reach the saved file.
      PlaylistProperties.getInstance().saveProperties();
      System.out.println("Playlist has been properly shut down");
   }

   private void readProperties() {
      MarkerManager.getInstance().readProperties();
   }

   private void writeProperties() {
      MarkerManager.getInstance().writeProperties();
      mMainComponent.writeProperties();
      Global.propertiesSpeichern();
   }

   /**
    * While the window is maximized, only the flag is stored. The last normal bounds are kept, so
    * un-maximizing on the next start restores them.
    */
   public void storeWindowSize() {
      PlaylistProperties prop = PlaylistProperties.getInstance();

      final boolean istMaximiert = UiToolkit.isFrameMaximized(this);
      prop.propMainFrameMaximized.setBoolean(istMaximiert);
      if (!istMaximiert) {
         prop.propMainFrameX.setInt(getX());
         prop.propMainFrameY.setInt(getY());
         prop.propMainFrameWidth.setInt(getWidth());
         prop.propMainFrameHeight.setInt(getHeight());
      }
   }

   /**
    * Liest Liste ein und baut GUI auf.
    */
   public static void main(String[] args) {
      // Set before any Swing component is created, so every component picks up the theme.
      MetalLookAndFeel.setCurrentTheme(new NotBoldMetalTheme());

      final MainFrame frame = new MainFrame();
      final Window splashWindow = new SplashWindow(frame);
      splashWindow.show();

      // A first start means neither the settings file nor the database file exists yet.
      boolean ersterStart = (!IOToolkit.fileExists(Constants.PLAYLIST_INI_DATEINAME) &&
                             !IOToolkit.fileExists(Constants.DATABASE_FILENAME));
      File firstStartFlagFile = null;
      // The flag file exists only during the first start and is deleted at the end of main. A
      // failure to create it is ignored.
      if (ersterStart) {
         // Datei zum logischen Auswerten, ob es der erste Start war, erstellen
         firstStartFlagFile = new File("ErsterStart.TMP");
         try {
            FileOutputStream stream = new FileOutputStream(firstStartFlagFile);
            stream.close();
         }
         catch (Exception exc) {
         }
      }

      // Erstellen und Umleiten der Fehlermeldungen
      PlaylistProperties prop = PlaylistProperties.getInstance();
      boolean logErrors = prop.propLogErrors.getBoolean();
      frame.mErrorMessageOutputStream = new ErrorMessageOutputStream(frame, logErrors, Constants.LOG_DATEINAME, true);
      // The second argument enables automatic flushing, so each error line reaches the error
      // stream at once.
      System.setErr(new PrintStream(frame.mErrorMessageOutputStream, true));

      // Werte einlesen und initialisieren
      frame.init();

      // Bild setzen
      Image image = ImageToolkit.createImageOfJar("/de/elrenor/playlist/img/Icon.gif");
      frame.setIconImage(image);

      // Menu setzen
      frame.setJMenuBar(frame.mMainComponent.getMenuBar());

      // Programm beim Schliessen des Fensters beenden
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      // Listener hinzufuegen
      frame.addWindowListener(new WindowAdapter() {
         // Frame listeners run before EXIT_ON_CLOSE calls System.exit, so the window geometry is
         // in the properties before the shutdown hook saves them.
         public void windowClosing(WindowEvent evt) {
            frame.storeWindowSize();
         }
      });

      // Shutdown-Hook
      Runtime.getRuntime().addShutdownHook(
         new Thread() {
            public void run() {
               frame.shutDown();
            }
         });

      // Restores the play table saved by shutDown on the previous run.
      frame.mMainComponent.loadPlaySongTable();

      // Lizenzvereinbarung
      final AbstractDialog licenceDlg =
         SerialManager.getInstance().createFreewareLicenceDialog(frame, "Elrenor Playlist 2.6.1");

      //Position und Groesse des Fensters setzen
      boolean maximized = prop.propMainFrameMaximized.getBoolean();
      int frameX = prop.propMainFrameX.getInt();
      int frameY = prop.propMainFrameY.getInt();
      int frameWidth = prop.propMainFrameWidth.getInt();
      int frameHeight = prop.propMainFrameHeight.getInt();
      // Location and size are applied before show. Maximizing, if needed, happens afterwards.
      frame.setLocation(frameX, frameY);
      frame.setSize(frameWidth, frameHeight);
      frame.show();

      // zum Schluss das SplashWindow ausblenden
      splashWindow.dispose();

      // Liste einlesen
      if (args.length >= 1 && !args[0].equalsIgnoreCase("-test")) {
         // A first argument other than "-test" is taken as the path of a list to load. A missing
         // file produces an error dialog that names it.
         File file = new File(args[0]);
         if (file.exists())
            frame.mMainComponent.listeLaden(file);
         else {
            String msg = Constants.RESOURCE.getString("MainFrame.error.1", "Kann Liste nicht laden!\n\nDatei {0} nicht gefunden.", args[0]);
            UiToolkit.showErrorDialog(frame, msg);
         }
      }

      if (maximized)
         UiToolkit.maximizeFrame(frame);

      //Trenner der JSplitPanes setzen und Oberflaeche aktualisieren
      SwingUtilities.invokeLater(new Runnable() {
         // Deferred to the event dispatch thread so it runs after the frame has been shown and
         // possibly maximized above.
         public void run() {
            frame.mMainComponent.setDividerLocation();
            frame.mMainComponent.updateUserinterface();
            frame.validate();
            frame.repaint();
         }
      });

      // Wiedergabe des Titels nach dem Start starten
      boolean autoPlayOnStartup = prop.propPlayManagerPlayOnStart.getBoolean();
      // "-test" suppresses both list loading and autoplay, whatever the settings say.
      if (args.length > 0 && args[0].equalsIgnoreCase("-test"))
         autoPlayOnStartup = false;
      if (autoPlayOnStartup)
         frame.mMainComponent.play();

      // Lizenzvereinbarung anzeigen
      licenceDlg.centerAndShow();

      // The help page is opened only on a first start, right after the flag file is removed.
      if (ersterStart) {
         firstStartFlagFile.delete();
         HilfeDialog.showHelpPage(frame, "/de/elrenor/playlist/help/FirstSteps.html");
      }
   }
}
