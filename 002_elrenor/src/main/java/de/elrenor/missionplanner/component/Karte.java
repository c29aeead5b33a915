package de.elrenor.missionplanner.component;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.missionplanner.dialog.EditLocationDialog;
import de.elrenor.missionplanner.dialog.EinheitDialog;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.Helfer;
import de.elrenor.missionplanner.liste.Location;
import de.elrenor.missionplanner.liste.MapObject;
import de.elrenor.missionplanner.liste.Protokollliste;
import de.elrenor.missionplanner.liste.Protokollzeile;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.missionplanner.liste.VectorToTableRowModelAdapter;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;

/**
 * Stellt den Hintergrund, die Icons der Location und den Karteinheiten dar.
 */
public class Karte extends JComponent
                   implements MouseListener, MouseMotionListener {
   //// Constants /////////////////////////////////////////////
   /** Die Resourcen. */
   private static final ResourceManager mRes = Constants.RESOURCE;

   /** Der Font zum Anzeigen eines "kein Hintergrund" Hinweises. */
   private static final Font NO_BACKGROUND_MSG_FONT = new Font("Dialog",
                                                               Font.PLAIN, 30);
   
   /** Der Abstand zwischen angedockten Einheiten-Icons. */
   private static final int UNIT_GAP = 5;
   
   
   //// Class Attributes //////////////////////////////////////
   /** Der Cursor zum Scrollen der Map. */
   private static Cursor mScrollCursor;

   /** Der Cursor für die Maus über einem Kartenobjekt. */
   private static Cursor mOverCursor;

   /** Der Cursor beim Ziehen eines Location oder Einheit-Icons. */
   private static Cursor mDragCursor;

   /** Der Cursor für die Maus über dem Hintergrundbild (kein Objekt). */
   private static Cursor mNormalCursor;

   
   //// Attributes ////////////////////////////////////////////
   /** Einsatz zu dem diese Karte gehört. */
   private Einsatz mMission;

   /** Aktueller Zoom-Faktor (1.0 = Orginalgröße). */
   private double mZoomFactor = 1.0D;

   /** 
    * Die originale Breite des Hintergrundbildes. 
    * Auf Basis dieser Breite wird dann die Breite der Karte in Pixeln
    * errechnet (mWidth).
    */
   private int mOriginalWidth;

   /**
    * Die originale Hoehe des Hintergrundbildes.
    * Auf Basis dieser Hoehe wird dann die Hoehe der Karte in Pixeln
    * errechnet (mHeight).
    */
   private int mOriginalHeight;

   /** Die aktuelle Breite der Karte. */
   private int mWidth;

   /** Die aktuelle Hoehe der Karte. */
   private int mHeight;

   /** 
    * Das gerade ziehende Location- oder Einheit-Icon oder
    * <CODE>null</CODE>, wenn gerade kein Icon gezogen wird.
    */
   private MapObject mDraggingMapObject;
   
   /** Das ausgewählte Icon oder <CODE>null</CODE>. */
   private MapObject mSelectedMapObject;

   /** Der Skalierer für das Hintergrundbild. */
   private BackgroundScaler mBackgroundScaler;

   /** Das Hintergrundbild (oder <CODE>null</CODE>). */
   private Image mBackgroundImage;
   
   /** Ist kein Hintergrundbild angegeben? */
   private boolean mNoBackgroundImage;
   
   /** Der Referenzpunkt beim Scrollen mit der Maus oder <CODE>null</CODE>. */
   private Point mScrollPoint;
   
   
   //////////////////////////////////////////////////////////
   /**
    * Erzeugt ein neues Karten-Objekt.
    *
    * @param eins  der Einsatz zu der diese Karte gehört.
    * @param bildDatName  die Datei mit dem Hintergrundbild der Karte.
    *                     Kann <CODE>null</CODE> sein, dann wird auf der
    *                     Karte lediglich die Objekte und ein Hinweis auf
    *                     ein fehlendes Bild angezeigt.
    */
   public Karte(Einsatz eins, String bildDatName) {
      mMission = eins;
      init();
      // Must follow init() because setHintergrundBild passes the image to mBackgroundScaler, which
      // init() creates.
      setHintergrundBild(bildDatName);
      initCursors();
   }

   /**
    * Wird vom Konstruktor zum Initialisieren aufgerufen.
    */
   private void init() {
      mDraggingMapObject         = null;
      mSelectedMapObject         = null;
      mScrollPoint               = null;
      mBackgroundScaler          = new BackgroundScaler();
      // The map handles its own mouse events and registers with the ToolTipManager so
      // getToolTipText is asked for hover texts.
      addMouseListener(this);
      addMouseMotionListener(this);
      ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
      toolTipManager.registerComponent(this);
   }

   /** Initialisiert alle Cursor, falls dies noch nicht geschehen ist. */
   private static void initCursors() {
      // The cursors are static and shared by all maps, so they are created only once;
      // mScrollCursor serves as the "already done" marker.
      if (mScrollCursor != null) {
         return;
      }

      // If the custom cursor images cannot be loaded, both hand cursors fall back to the standard
      // hand cursor.
      try {
         mScrollCursor = Toolkit.getDefaultToolkit().createCustomCursor(
           ImageToolkit.createImageOfJar("/de/elrenor/missionplanner/img/Hand_offen.gif"),
           new Point(15, 15), "offen");
         mDragCursor = Toolkit.getDefaultToolkit().createCustomCursor(
           ImageToolkit.createImageOfJar("/de/elrenor/missionplanner/img/Hand_Faust.gif"),
           new Point(16, 16), "Faust");
      } catch (Throwable thr) {
         // Eigene Cursor konnten nicht erzeugt werden -> Standard-Hand-Cursor
         mScrollCursor = mDragCursor = new Cursor(Cursor.HAND_CURSOR);
      }
      // The cursor over an object is the same open hand used for scrolling.
      mOverCursor     = mScrollCursor;
      mNormalCursor   = new Cursor(Cursor.DEFAULT_CURSOR);
   }


   //// Methods ////////////////////////////////////////////////
   /**
    * Liefert den Tooltip für ein bestimmtes MouseEvent.
    *
    * @param evt  Das zugehörige MouseEvent.
    *
    * @return der Tooltip-Text.
    */
   public String getToolTipText(MouseEvent evt) {
      MapObject mapObject = getMapObjectAt(evt.getX(), evt.getY());

      if (mapObject instanceof Einheit) {
         // Get Einheit
         Einheit unit = (Einheit) mapObject;
         
         // Stringbuffer mit Status und allem weiteren Befüllen
         String msg = mRes.getString("shared.location", "Standort");
         StringBuffer tooltip = new StringBuffer(msg + ": ");
         Location location = unit.getLocation();
         if (location == null) {
            tooltip.append("-");
         } else {
            tooltip.append("<b>" + location.getName() + "</b>");
         }
         tooltip.append("<br>");
         
         Protokollliste protocollList = (Protokollliste)mMission.getProtokolltabelle().getList();
         Protokollzeile lastRow = protocollList.searchLastRowForUnit(unit);
         
         if (lastRow != null) {
            // Status hinzufügen
            State state = lastRow.getState();
            if (state != null) {
               msg = mRes.getString("shared.status", "Status");
               tooltip.append(msg + ": <b>");
               tooltip.append(state);
               tooltip.append("</b><br>");
            }
            
            // Zeit hinzufügen
            msg = mRes.getString("shared.time", "Zeit");
            tooltip.append(msg + ", ");
            msg = mRes.getString("shared.duration", "Dauer");
            tooltip.append(msg + ": <b>");
            tooltip.append(lastRow.getTimeAsString());
            tooltip.append(", " + lastRow.getDurationAsString());
            tooltip.append("</b><br>");
         }
         
         // Helfer aufzählen
         msg = mRes.getString("shared.attendants", "Helfer");
         tooltip.append(msg + ": ");
         Vector vec = mMission.getHelferVectorForEinheit(unit);
         // An empty list shows the "none" text instead of names. The closing bold tag is only
         // appended when a training level exists.
         if (vec.size() != 0) {
            for (int i = 0; i < vec.size(); i++) {
               Helfer attendant = (Helfer)vec.elementAt(i);
               tooltip.append("<br>");
               tooltip.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
               tooltip.append("<b>");
               tooltip.append(attendant.getName());
               String trainingLevel = attendant.getAusbildung();
               if ((trainingLevel != null) && (trainingLevel.length() != 0)) {
                  tooltip.append(" (" + trainingLevel + ")</b>");
               }
            }
         } else {
            msg = mRes.getString("shared.none", "Keine");
            tooltip.append(msg);
         }
         
         String asString = tooltip.toString();
         // The buffer always starts with the location label, so this branch never returns null in
         // practice.
         if (asString.length() == 0) {
            return null;
         } else {
            return UiToolkit.createHtmlToolTipText(asString);
         }
      }
      return null;
   }

   //-------------------------------------------------------
   /**
    * Liefert die Breite der Karte.
    *
    * @returns die Breite der Karte.
    */
   public int getBreite() {
      return mWidth;
   }

   //-------------------------------------------------------
   /**
    * Liefert die Hoehe der Karte.
    *
    * @returns die Hoehe der Karte.
    */
   public int getHoehe() {
      return mHeight;
   }

   /**
    * Liefert die Breite der Karte bei 1:1-Zoom.
    * 1:1-Zoom bedeutet, dass die Breite der Karte gleich der Breite
    * des Hintergrundbildes der Karte ist (getBreite() = getOriginalBreite()).
    *
    * @returns die Breite der Karte.
    */
   public int getOriginalBreite() {
      return mOriginalWidth;
   }

   /**
    * Liefert die Hoehe der Karte bei 1:1-Zoom.
    * Die Karte ist bei 1:1-Zoom so hoch, wie das Hintergrundbild
    * der Karte (d.h.  getHoehe() = getOriginalHoehe()).
    *
    * @returns die Hoehe der Karte bei 1:1-Zoom.
    */
   public int getOriginalHoehe() {
      return mOriginalHeight;
   }

   //-------------------------------------------------------
   /**
    * Liefert die empfohlene Größe.
    *
    * @return die empfohlene Größe.
    */
   public Dimension getPreferredSize() {
      return new Dimension(mWidth, mHeight);
   }

   /**
    * Liefert die aktive Einheit der Karte.
    *
    * @return die Aktive Einheit der Karte oder <CODE>null</CODE>.
    */
   public Einheit getEinheitAktiv() {
      if (mSelectedMapObject instanceof Einheit) {
         return (Einheit)mSelectedMapObject;
      } else {
         return null;
      }
   }

   /**
    * Setzt ein neues Hintergrundbild
    *
    * @param bildDatName  Die Datei mit dem Hintergrundbild der Karte.
    *                     Wenn diese nicht exisitiert, wird die Standardkarte
    *                     angezeigt.
    */
   public void setHintergrundBild(String bildDatName) {
      Image bild = null;
      if (IOToolkit.fileExists(bildDatName)) {
         bild = ImageToolkit.createImage(bildDatName);
      }

      setHintergrundBild(bild);
   }

   /**
    * Setzt ein neues Hintergrundbild
    *
    * @param bild  Das neue Hintergrundbild der Karte (darf <CODE>null</CODE>
    *              sein, dann wird die Standardkarte angezeigt).
    */
   public void setHintergrundBild(Image bild) {
      // A missing image is replaced by the default map from the jar, so mBackgroundImage is never
      // null after this; mNoBackgroundImage makes paint draw the hint text.
      if (bild == null) {
         // Unsere Standard-Karte anzeigen
         bild = ImageToolkit.createImageOfJar("/de/elrenor/missionplanner/img/DefaultMapImage.jpg");
         mNoBackgroundImage = true;
      } else {
         mNoBackgroundImage = false;
      }

      // The width and height below are only known once the image data is loaded; without waiting,
      // getWidth(null) may return -1.
      ImageToolkit.waitForImageData(bild);

      mOriginalWidth     = bild.getWidth(null);
      mOriginalHeight    = bild.getHeight(null);
      // The map size follows from image size times zoom, truncated; e.g. 1000 x 800 pixels at zoom
      // 1.5 gives a map of 1500 x 1200.
      mWidth             = (int)(mOriginalWidth  * mZoomFactor);
      mHeight            = (int)(mOriginalHeight * mZoomFactor);
      // The old image is kept until the new one is loaded and assigned, so paint never sees a
      // flushed image.
      Image oldBackgroundImage = mBackgroundImage;

      // A fast scaled copy is shown at once so the map has the right size immediately; the smooth
      // copy from mBackgroundScaler replaces it later.
      mBackgroundImage = bild.getScaledInstance(mWidth, mHeight, Image.SCALE_FAST);
      ImageToolkit.waitForImageData(mBackgroundImage);
      if (oldBackgroundImage != null) {
         oldBackgroundImage.flush();
      }

      mBackgroundScaler.scaleSmooth(bild, mWidth, mHeight);
   }

   /**
    * Liefert den aktuellen Zoom-Faktor der Karte.
    * Der Zoom-Faktor ist gleich der aktuelle Breite geteilt durch
    * die "Original"-Breite. Die Breite der Karte ist gleich der Breite
    * des Hintergrundbildes bei einem Zoom-Fakor von 1.0.
    *
    * @return  der aktuelle Zoom-Faktor.
    */
   public double getZoomFaktor() {
      return mZoomFactor;
   }

   /**
    * Setzt einen neuen Zoom-Faktor.
    *
    * @param neuerFaktor der neue Zoomfaktor.
    */
   public void setZoomFaktor(double neuerFaktor) {
      mZoomFactor = neuerFaktor;

      // The image is reloaded from the file name so the map size matches the new zoom before the
      // units are placed again; icon positions are relative, so only the docked unit layout must
      // be recalculated.
      setHintergrundBild(mMission.getKarteDateiname());

      // Alle Icons neu positionieren.
      Iterator locationIter = mMission.getLocationList().iterator();
      while (locationIter.hasNext()) {
         Location location = (Location)locationIter.next();
         updateUnitLocations(location);
      }
   }
   
   //-------------------------------------------------------
   /**
    * Wird aufgerufen, wenn sich die Karte neu zeichnen soll.
    *
    *  @param g Das Grafiktool.
    */
   public void paint(Graphics g) {
      Graphics2D grp = (Graphics2D)g;
      Color textColor = Global.getInstance().propMapTextColor.getColor();
      
      grp.drawImage(mBackgroundImage, 0, 0, null);
      
      String msg;
      if (mNoBackgroundImage) {
         Font oldFont = grp.getFont();
         // The hint font grows with the zoom; e.g. 30 points at zoom 0.5 gives 15.
         float fontSize = (float)(NO_BACKGROUND_MSG_FONT.getSize() * mZoomFactor);
         Font font = NO_BACKGROUND_MSG_FONT.deriveFont(fontSize);

         msg = mRes.getString("component.Karte.noMapSelected", "Keine Karte angegeben!");
         int msgWidth = UiToolkit.getStringWidth(msg, font);

         grp.setFont(font);
         UiToolkit.drawBorderedString(grp, msg, (mWidth - msgWidth) / 2, mHeight / 2, Color.black, Color.white);
         grp.setFont(oldFont);
      }

      // Infozeile schreiben
      JScrollPane scrollpane = mMission.getKartePanel().getScrollPane();
      // Drawn at the scroll position so the info line stays at the top left of the visible part
      // while scrolling.
      int xPos = scrollpane.getHorizontalScrollBar().getValue() + 1;
      int yPos = scrollpane.getVerticalScrollBar().getValue() + 10;
      msg = mRes.getString("component.Karte.program", "Programm");
      msg = msg + ": Karl Muster, www.kartenplaner.example";
      UiToolkit.drawBorderedString(grp, msg, xPos, yPos, Color.black, Color.white);
      
      Iterator locationIter = mMission.getLocationList().iterator();

      // Resets full opacity because the previous paint call may have left the half-transparent
      // composite set.
      grp.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
      while (locationIter.hasNext()) {
         Location location = (Location)locationIter.next();

         // Dass das selektierte Objekt über alle anderen gemalt wird, wird es
         // erst später gemacht
         if (location != mSelectedMapObject) {
            int x = getXOf(location);
            int y = getYOf(location);
            location.paint(grp, x, y, textColor);
         }
      }
      
      VectorToTableRowModelAdapter vec = mMission.getEinheittabelle().getList();
      grp.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
      for (int i = 0; i < vec.size(); i++) {
         Einheit akt = (Einheit)vec.elementAt(i);
         if (akt != mSelectedMapObject) {
            int x = getXOf(akt);
            int y = getYOf(akt);
            akt.paint(grp, x, y, textColor);
         }
      }
      
      // Das selektierte Objekt über alle anderen Zeichnen
      if (mSelectedMapObject != null) {
         Color selectionColor = Global.getInstance().propMapSelectionColor.getColor();
         grp.setColor(selectionColor);
         int aktX    = getXOf(mSelectedMapObject);
         int aktY    = getYOf(mSelectedMapObject);
         int aktBreit   = mSelectedMapObject.getWidth();
         int aktHoch  = mSelectedMapObject.getHeight();
         
         // Halbtransparenten Hintergrund des Auswahlrechtecks zeichnen
         grp.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
         grp.fillRect(aktX - aktBreit / 2 - 2, aktY - aktHoch / 2 - 2,
                      aktBreit + 4,             aktHoch + 4);
         
         // Rahmen um das Auswahlrechteck zeichnen
         grp.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
         grp.drawRect(aktX - aktBreit / 2 - 2, aktY - aktHoch / 2 - 2,
                      aktBreit + 4,             aktHoch + 4);
         
         int x = getXOf(mSelectedMapObject);
         int y = getYOf(mSelectedMapObject);
         mSelectedMapObject.paint(grp, x, y, textColor);
      }
   }


   //-------------------------------------------------------
   /**
    * Liefert das MapObject (Einheit, Location) welches sich
    * an einer bestimmten Bildschirmposition befindet.
    *
    * @param x  Die waagerechte Position, an der ein MapObject gesucht wird.
    * @param y  Die senkrechte Position, an der ein MapObject gesucht wird.
    *
    * @return das MapObject (Einheit, Location)
    *         welches sich an der angegebenen Position befindet
    *         oder <CODE>null</CODE>, wenn es kein Objekt an der
    *         angegebenen Position gibt.
    */
   private MapObject getMapObjectAt(int x, int y) {
      // Erst die Einheiten druchsuchen
      Iterator unitIter = mMission.getEinheittabelle().getList().iterator();
      MapObject foundUnit = getMapObjectAt(x, y, unitIter);
      if (foundUnit != null) {
         return foundUnit;
      }

      // Dann die Locations durchsuchen
      Iterator locationIter = mMission.getLocationList().iterator();
      MapObject foundLocation = getMapObjectAt(x, y, locationIter);
      if (foundLocation != null) {
         return foundLocation;
      }

      // Nicht gefunden
      return null;
   }

   private MapObject getMapObjectAt(int x, int y, Iterator mapObjectIter) {
      while (mapObjectIter.hasNext()) {
         MapObject obj = (MapObject)mapObjectIter.next();
         int objX = getXOf(obj);
         int objY = getYOf(obj);

         int halfWidth  = obj.getWidth() / 2;
         int halfHeight = obj.getHeight() / 2;

         // Strict comparisons, so a point exactly on an icon edge is not a hit. The first match in
         // list order wins.
         if ((x > objX - halfWidth) && (x < objX + halfWidth) &&
             (y > objY - halfHeight) && (y < objY + halfHeight)) {
            return obj;
         }
      }

      // Nicht gefunden
      return null;
   }

   /**
    * Verteilt die Icons der einer Location zugehörigen Einheiten
    * um diese Location herum.
    *
    * @param location die Location, an die die Einheiten-Icons
    *                 angedockt werden sollen.
    */
   public void updateUnitLocations(Location location) {
      List unitList = location.getUnitList();
      int dockingStyle = location.getDockingStyle();

      // Anheften / andocken
      if ((dockingStyle == 1) ||
          (dockingStyle == 2)) {
         // Links oder rechts anheften
         int unitHeights = 0;
         int maxWidth = 0;

         for (int i = 0; i < unitList.size(); i++) {
            // Get Einheit
            Einheit unit = (Einheit)unitList.get(i);

            // Berechne Gesamthöhe und maximale Breite
            if (i != 0) {
               unitHeights += UNIT_GAP;
            }
            unitHeights += unit.getHeight();
            if (unit.getWidth() > maxWidth) {
               maxWidth = unit.getWidth();
            }
         }

         int x;
         if (dockingStyle == 1) {
            // Style 1 docks left: the column's right edge sits UNIT_GAP left of the location icon.
            // Style 2 docks right.
            x = getXOf(location) - location.getWidth() / 2 - maxWidth - UNIT_GAP;
         } else {
            x = getXOf(location) + location.getWidth() / 2 + UNIT_GAP;
         }
         // Starts half the column height above the location centre so the column is vertically
         // centred; e.g. two units 20 high with gap 5 give 45, starting 22 above.
         int y = getYOf(location) - unitHeights / 2;
         for (int i = 0; i < unitList.size(); i++) {
            // Get Einheit
            Einheit unit = (Einheit)unitList.get(i);

            // Positioniere sie so, dass die X gleich ist und sie untereinander
            // angezeigt wird, aber schön mittig angeordnet
            if (i != 0) {
               y += UNIT_GAP;
            }
            // y moves by half a height before and after each unit, so y is the unit's centre when
            // set and its bottom edge afterwards.
            y += unit.getHeight() / 2;
            setXOf(unit, x + unit.getWidth() / 2);
            setYOf(unit, y);
            y += unit.getHeight() / 2;
         }
      
      } else {
         // Oben Unten anheften
         int unitWidths = 0;
         int maxHeight = 0;

         for (int i = 0; i < unitList.size(); i++) {
            // Get Einheit
            Einheit unit = (Einheit)unitList.get(i);

            // Berechne Gesamtbreit und maximale Höhe
            if (i != 0) {
               unitWidths += UNIT_GAP;
            }
            unitWidths += unit.getWidth();
            if (unit.getHeight() > maxHeight) {
               maxHeight = unit.getHeight();
            }
         }

         int x = getXOf(location) - unitWidths / 2;
         int y;
         // Style 3 docks above the location; every other value, including unknown styles, docks
         // below.
         if (dockingStyle == 3) {
            y = getYOf(location) - location.getHeight() / 2 - maxHeight - UNIT_GAP;
         } else {
            y = getYOf(location) + location.getHeight() / 2 + UNIT_GAP;
         }
         for (int i = 0; i < unitList.size(); i++) {
            // Get Einheit
            Einheit unit = (Einheit)unitList.get(i);

            // Positioniere sie so, dass die Y gleich ist und sie nebeneinander
            // angezeigt werden
            if (i != 0) {
               x += UNIT_GAP;
            }
            x += unit.getWidth() / 2;
            setXOf(unit, x);
            setYOf(unit, y + unit.getHeight() / 2);
            x += unit.getWidth() / 2;
         }
      }

      repaint();
   }

   /**
    * Selektiert ein Kartenobjekt.
    *
    * @param mapObject  das zu selektierende Kartenobjekt.
    *                   Darf <CODE>null</CODE> sein (Kartenobjekt abwählen).
    */
   private void selectMapObject(MapObject mapObject) {
      // Falls Einheit, aktiviere Knöpfe
      if (mapObject instanceof Einheit) {
         mMission.getKartePanel().setStatusButtonsEnabled(true);
      } else {
         // Es ist ein anderes Objekt
         mMission.getKartePanel().setStatusButtonsEnabled(false);
         mMission.getKartePanel().disposeQuestionDialog();
      }

      // Repaints only on a real change, but the button state and question dialog are updated on
      // every call.
      if (mSelectedMapObject != mapObject) {
         mSelectedMapObject = mapObject;
         repaint();
      }
   }

   /**
    * Liefert die aktuelle X-Position des Mittelpunktes eines MapObjects.
    *
    * @param obj  Das MapObject (Einheit, Location,...)
    *             dessen aktuelle Position gesucht wird.
    * @return die aktuelle X-Position des Mittelpunktes des MapObjects.
    */
   private int getXOf(MapObject obj) {
      double relX = obj.getRelX();
      int width = obj.getWidth();

      // Positions are stored relative to the map size (0.0 to 1.0), so they survive zoom changes;
      // e.g. relX 0.25 on a 1200 pixel wide map gives 300.
      int absX = (int)(relX * this.mWidth);

      // Nicht über den Rand der Karte lassen
      if (absX < width / 2) {
         absX = width / 2;
      }
      if (absX > this.mWidth - width / 2) {
         absX = this.mWidth - width / 2;
      }

      return absX;
   }

   /**
    * Setzt den Mittelpunkt eines Kartenobjekts.
    *
    * @param obj  Das MapObject (Einheit, Location,...)
    *             dessen neue Position gesetzt werden soll.
    * @param x  Die neue waagerechte Position des Objekts.
    */
   public void setXOf(MapObject obj, int x) {
      // Inverse of getXOf without clamping, so values outside 0..1 can be stored; they are clamped
      // only when read. mWidth must not be zero.
      double relX = (double)x / this.mWidth;
      obj.setRelX(relX);
   }

   /**
    * Liefert die aktuelle Y-Position des Mittelpunktes eines MapObjects.
    *
    * @param obj  Das MapObject (Einheit, Location,...)
    *             dessen aktuelle Position gesucht wird.
    * @return die aktuelle Y-Position des Mittelpunktes des MapObjects.
    */
   public int getYOf(MapObject obj) {
      double relY = obj.getRelY();
      int height = obj.getHeight();

      int absY = (int)(relY * this.mHeight);

      // Nicht über den Rand der Karte lassen
      if (absY < height / 2) {
         absY = height / 2;
      }
      if (absY > this.mHeight - height / 2) {
         absY = this.mHeight - height / 2;
      }

      return absY;
   }

   /**
    * Setzt den Mittelpunkt eines Kartenobjekts.
    *
    * @param obj  Das MapObject (Einheit, Location,...)
    *             dessen neue Position gesetzt werden soll.
    * @param y  Die neue senkrechte Position des Objekts.
    */
   public void setYOf(MapObject obj, int y) {
      double relY = (double)y / this.mHeight;
      obj.setRelY(relY);
   }

   /**
    * Zentriert ein Kartenobjekt.
    *
    * @param obj  Das MapObject (Einheit, Location,...)
    *             welches sich im sichtbaren Bereich befinden soll.
    */
   public void centerMapObject(MapObject obj) {
      JScrollPane scrollpane = mMission.getKartePanel().getScrollPane();
      if (scrollpane != null) {
         int mapXPos = scrollpane.getHorizontalScrollBar().getValue() + 1;
         int mapYPos = scrollpane.getVerticalScrollBar().getValue();
         // When the map is smaller than the view, its own size is used so the object stays on the
         // map.
         int mapWidth = Math.min(scrollpane.getWidth(), getPreferredSize().width);
         int mapHeight = Math.min(scrollpane.getHeight(), getPreferredSize().height);
   
         // Subtracts half the object size from the view centre although setXOf and setYOf expect
         // the object's centre, so the object ends up shifted by half its size.
         int absX = mapXPos + mapWidth / 2 - obj.getWidth() / 2;
         int absY = mapYPos + mapHeight / 2 - obj.getHeight() / 2;
         setXOf(obj, absX);
         setYOf(obj, absY);
      }
   }

    /**
     * Called when the mouse is clicked while over this map.
     * @param e mouse event.
     */
    public void mouseClicked(MouseEvent e) {
    }
    
    /**
     * Called when the mouse goes over this map.
     * @param e mouse event.
     */
    public void mouseEntered(MouseEvent e) {                   
    }
    
    /**
     * Called when the mouse goes off this map.
     * @param e mouse event.
     */
    public void mouseExited(MouseEvent e) {                   
        setCursor(mNormalCursor);
        // Leaving the map ends an object drag, so moving back in with the button still held does
        // not move the object.
        mDraggingMapObject = null;
    }
    
    /**
     * Called when a mouse button is pressed while over this map.
     * Selects the object under the mouse and opens its dialog on a
     * double click.
     * @param e mouse event.
     */
    public void mousePressed(MouseEvent e) {
        // Only the left button selects and drags; the right button scrolls in mouseDragged.
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
            MapObject mapObject = getMapObjectAt(e.getX(), e.getY());

            selectMapObject(mapObject);
            
            // A click on empty map sets this to null, so a later left drag moves nothing.
            mDraggingMapObject = mapObject;
            if (mapObject != null) {
                setCursor(mDragCursor);
            }
            
            if (e.getClickCount() == 2) {
               if (mapObject instanceof Einheit) {
                  final Einheit unit = (Einheit) mapObject;
                  new EinheitDialog(MainFrame.getInstance(), mMission, unit).centerAndShow();
               } else if (mapObject instanceof Location) {
                  final Location location = (Location) mapObject;
                  new EditLocationDialog(MainFrame.getInstance(), mMission, location).centerAndShow();
                  // The dialog is modal via centerAndShow, so this check runs after editing; a
                  // location hidden there is deselected.
                  if (!location.isVisible()) {
                     selectMapObject(null);
                  }
               }
            }
        }
    }
    
    /**
     * Called when a mouse button is released.
     * @param e mouse event.
     */
    public void mouseReleased(MouseEvent e) {
        MapObject mapObject = getMapObjectAt(e.getX(), e.getY());
        if (mapObject == null) {
            setCursor(mNormalCursor);
        } else {
            setCursor(mOverCursor);
        }
        
        mDraggingMapObject = null;
        // Ends a right-button scroll so the next one sets a fresh reference point.
        mScrollPoint = null;
    }

    /**
     * Called when the mouse is dragged (moved while it's button is down).
     * @param e mouse event.
     */   
    public void mouseDragged(MouseEvent e) {
        // Right drag scrolls; the first event only stores the reference point, later events move
        // the scroll bars by the mouse offset from it.
        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
            // Rechte Maustaste -> Karte schieben
            if (mScrollPoint == null) {
                // Erstes Mal -> Aktuelle Mausposition als Referenzpunkt merken
                setCursor(mScrollCursor);
                mScrollPoint = new Point(e.getX(), e.getY());
            } else {
                JScrollPane scrollpane = mMission.getKartePanel().getScrollPane();
                int x = scrollpane.getHorizontalScrollBar().getValue();
                int y = scrollpane.getVerticalScrollBar().getValue();
                
                // The reference point is not updated because the map moves under the mouse, so the
                // mouse's position on the component stays the same offset.
                x += mScrollPoint.x - e.getX();
                y += mScrollPoint.y - e.getY();
                
                scrollpane.getHorizontalScrollBar().setValue(x);
                scrollpane.getVerticalScrollBar().setValue(y);
            }
        } else {
            if (mDraggingMapObject != null) {
                // Uses the raw mouse position as the new centre; getXOf clamps it to the map edge
                // when read.
                setXOf(mDraggingMapObject, e.getX());
                setYOf(mDraggingMapObject, e.getY());                    
                repaint();
            }
        }
    }    

    /**
     * Called when the mouse is moved while no button is down.
     * @param e mouse event.
     */   
    public void mouseMoved(MouseEvent e) {
        MapObject mapObject = getMapObjectAt(e.getX(), e.getY());
        if (mapObject == null) {
            setCursor(mNormalCursor);
        } else {
            setCursor(mOverCursor);
        }
    }


    //// Inner Class ///////////////////////////////////////////
    /** Skalliert auf Wunsch das Hintergrundbild. */
    class BackgroundScaler {
       /** Das orignale BackgroundImage. */
       private Image mOriginal;

       /** Die Zielbreite mit der das Hintergrundbild skaliert werden soll. */
       private int mTargetWidth;

       /** Die Zielhöhe mit der das Hintergrundbild skaliert werden soll. */
       private int mTargetHeight;
       
       /**
        * Die Breite mit der das Hintergrundbild gerade skaliert wurde
        * und vielleich noch wird.
        */
       private int mScalingWidth;

       /** Der Thread, der das Skallieren übernimmt. */
       private Thread mScaleThread;
      
       
       /** Erzeugt einen neuen Skalierer. */
       private BackgroundScaler() {
       }

       /**
        * Stellt einen neuen Auftrag an diesen Skalierer.
        *
        * @param original  Das zu skallierende Orginalbild.
        * @param width     Die neue Breite.
        * @param height    Die neue Höhe.
        */
       void scaleSmooth(Image original, int width, int height) {
          mOriginal     = original;
          mTargetWidth  = width;
          mTargetHeight = height;

          // Only one scaler thread exists at a time; a running thread picks up the new original
          // and target size in its loop instead of a second thread being started.
          if (mScaleThread == null) {
             mScaleThread = new Thread() {
                public void run() {
                   scaleThreadRun();
                }
             };
             mScaleThread.setPriority(Thread.MIN_PRIORITY);
             mScaleThread.start();
          }
       }

       /**
        * Wird vom Skalier-Thread aufgerufen.
        * So oft wird hier hin und her geskalliert, bis die
        * Zielgröße erreicht ist.
        */
       final synchronized void scaleThreadRun() {
          Image scaledImage = null;

          // Loops until no new target arrived while scaling: scaleSmooth only updates the target
          // fields while this thread runs, so a zoom change mid-scale is picked up by comparing
          // mScalingWidth with mTargetWidth afterwards. Only the width is compared, so a new job
          // with the same width but a different height is not rescaled.
          do {
             mScalingWidth = mTargetWidth;
             if (scaledImage != null) {
                scaledImage.flush();
                System.gc();
             }
             
             scaledImage = mOriginal.getScaledInstance(mTargetWidth, mTargetHeight,
                                                       Image.SCALE_SMOOTH);
             ImageToolkit.waitForImageData(scaledImage);
          } while (mScalingWidth != mTargetWidth);

          // Cleared before the result is published so the next scaleSmooth call starts a fresh
          // thread; a call that arrives after the loop ended but before this line is not scaled
          // smoothly.
          mScaleThread     = null;
          // Runs on the scaler thread, not the Swing event thread; the smooth image replaces the
          // fast-scaled one that setHintergrundBild placed in mBackgroundImage, and repaint()
          // schedules the redraw with it.
          mBackgroundImage = scaledImage;
          repaint();

          // Original nicht mehr brauchen
          mOriginal.flush();
          System.gc();
       }
    }
}
