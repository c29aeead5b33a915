package de.elrenor.tools.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Eine Component die Items nach Sliderpraesentation anzeigt. Die Sliders koennen
 * verschoben werden. Die Order Methode gibt alle items, die vor der Trennlinie
 * liegen, aufgelistet im "Order Format" zurueck.
 */
public class HorizontalOrderComponent extends JComponent
  implements IOrderComponent, MouseMotionListener, MouseListener
{
  /** null bedeutet, dass das Event erst beim ersten Feuern erzeugt wird */
  ChangeEvent changeEvent = null;

  /**
   * Pixel gaps between slides; they are also used as the text inset inside each slide.
   */
  static final int X_ABSTAND_DER_SLIDES = 5;
  static final int Y_ABSTAND_DER_SLIDES = 3;

  static final Cursor DRAG_CURSOR = new Cursor(Cursor.E_RESIZE_CURSOR);
  static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

  /**
   * Taken from a fresh JLabel once at class load, so later look-and-feel changes do not affect
   * slides.
   */
  protected static final Font SLIDE_TEXT_FONT = new JLabel().getFont();
  protected static final Color SLIDE_BACK_COLOR = new JLabel().getBackground();
  protected static final Color SLIDE_TEXT_COLOR = new JLabel().getForeground();

  /**
   * Display order, left to right. It holds one slide per item plus exactly one separatorSlide; the
   * items left of the separator form the chosen order.
   */
  Slide[] allSlides;
  Slide separatorSlide;
  Slide draggingSlide;

  Dimension preferredSize;

  boolean stateHasChanged = false;

  /**
   * separatorPos must lie in 0..allItems.length; the first separatorPos items start out as chosen.
   */
  public HorizontalOrderComponent(Object[] allItems, int separatorPos) {
    init(allItems, separatorPos);
  }

  /**
   * Erstellt eine neue HorizontalOrderComponent und bringt gleich die Sliders in
   * die Order wie im Array currOrder angegeben, oder in die Reihenfolge
   * wie im allItems Array, wenn diese Items nicht in currOrder vorkommen.
   */
  public HorizontalOrderComponent(Object[] currOrder, Object[] allItems) {
    // Example: currOrder [B], allItems [A,B,C] give [B,A,C] with the separator at index 1, so only
    // B is chosen.
    Object[] sortedAllItems = sortItems(currOrder, allItems);
    init(sortedAllItems, currOrder.length);
  }

  /**
   * Throws NullPointerException for a null array or element, and IllegalArgumentException when a
   * currOrder item does not equal any allItems item. Items missing from currOrder keep their
   * allItems order after it.
   */
  public static Object[] sortItems(Object[] currOrder, Object[] allItems) {
    // currOrder und allItems pruefen:
    if (allItems == null) {
      throw new NullPointerException("allItems is null!");
    }
    for (int i=0; i<allItems.length; i++) {
      if (allItems[i] == null) {
        throw new NullPointerException("item #" + i + " of allItems is null!");
      }
    }

    if (currOrder == null) {
      throw new NullPointerException("currOrder is null!");
    }
    for (int i=0; i<currOrder.length; i++) {
      if (currOrder[i] == null) {
        throw new NullPointerException("item #" + i + " of currOrder is null!");
      }
      int allItemsIdx = -1;
      for (int j=0; j<allItems.length; j++) {
        if (currOrder[i].equals(allItems[j])) {
          allItemsIdx = j;
          break;
        }

      }
      if (allItemsIdx == -1) {
        throw new IllegalArgumentException("item #" + i + " of currOrder " +
          "(" + currOrder[i] + ") has no equivalent in allItems!");
      }
    }
    // currOrder und allItem wurden erfolgreich validiert

    // Sortierung:
    // Items sollen nach currOrder sortiert werden. Wenn genauso viele
    // currOrder items wie allItems items sind, entspricht allItems einer sortierten
    // currOrder. Sind mehr allItems items vorhanden, sind diese einfach anzufuegen.

    Object[] sortedAllItems = new Object[allItems.length];

    // Must precede the arraycopy, which would otherwise write past the end of sortedAllItems.
    if (currOrder.length > sortedAllItems.length) {
      throw new IllegalArgumentException("currOrder array is bigger than "
        + "allItems array. (Maybe they are mixed up)");
    }
    // currOrder in die sortedAllItems schreiben
    System.arraycopy(currOrder, 0, sortedAllItems, 0, currOrder.length);

    // allItems items checken ob sie vorhanden sind, und ggf. einfuegen
    int nextIndex = currOrder.length;
    for (int i=0; i<allItems.length; i++) {
      // wenn das item in currOrder nicht vorhanden ist, wird es hinten angefuegt
      Object currItem = allItems[i];
      boolean isInCurrOrder = false;
      for (int j=0; j<currOrder.length; j++) {
        if (currItem.equals(currOrder[j])) {
          isInCurrOrder = true;
          break;
        }
      }
      if (!isInCurrOrder) {
        sortedAllItems[nextIndex] = currItem;
        nextIndex++;
      }
    }
    return sortedAllItems;
  }

  public void paint(Graphics g) {
    Dimension size = getSize();

    g.setColor(getBackground());
    // The outer bevel is drawn first, and the white fill leaves a 1 px border around it.
    g.draw3DRect(0, 0, size.width-2, size.height-1, false);

    g.setColor(Color.white);
    g.fillRect(1, 1, size.width-3, size.height-2);

    // Zuerst alle Slides malen, ausser die, die gerade verschoben werden.
    for (int i=0; i<allSlides.length; i++) {
      Slide currSlide = allSlides[i];
      if (currSlide != draggingSlide) {
        currSlide.paint(g);
      }
    }

    // draggingSlide wird zum Schluss gemalt, dass es immer ueber einem anderen
    // Slide angezeigt wird.
    if (draggingSlide != null) {
      draggingSlide.paint(g);
    }
  }

  public Dimension getPreferredSize() {
    return preferredSize;
  }

  /**
   * Equal to the preferred size, so layouts do not stretch the component beyond its slides.
   */
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  //==================================
  // Implementation von IOrderComponent
  //==================================
  public Object[] getOrder() {
    // Example: [A, sep, B] gives [A]; with the separator first the result is an empty array.
    int separatorPos = getSliderIndex(separatorSlide);

    Object[] order = new Object[separatorPos];
    for (int i=0; i<separatorPos; i++) {
      order[i] = allSlides[i].getItem();
    }
    return order;
  }

//==================================
// Implemetation von MouseListener
//==================================
  public void mouseClicked(MouseEvent e) {
  }//mouseClicked

  public void mouseEntered(MouseEvent e) {
  }//mouseEntered

  public void mouseExited(MouseEvent e) {
  }//mouseExited

  public void mousePressed(MouseEvent e) {
    int mausX = e.getX();

    // SliderBar fuer MouseRelease setzen
    for (int i=0; i<allSlides.length; i++){
      Slide currSlide = allSlides[i];
      // Only x is tested. The gap before a slide counts toward that slide, and a press right of
      // every slide drags the last one, which may be the separator.
      if (mausX <= currSlide.getLocation().x + currSlide.getSize().width){
        draggingSlide = currSlide;
        break;
      }
    }
    if (draggingSlide == null){
      draggingSlide = allSlides[allSlides.length-1];
    }
  }

  public void mouseReleased(MouseEvent e) {
    // Snaps every slide, including the dropped one, back to its grid position.
    draggingSlide = null;
    setSliderPositions();
    repaint();

    // At most one ChangeEvent is fired per drag, and only if the order actually changed.
    if (stateHasChanged) {
      fireStateChanged();
      stateHasChanged = false;
    }
  }

  //==================================
  // Implementation von MouseMotionListener
  //==================================
  /**
   * Verschiebt das draggingSlide mit der Maus und tauscht es mit jedem
   * benachbarten Slide, dessen Mitte es ueberschritten hat.
   */
  public void mouseDragged(MouseEvent e) {
    // mouseReleased clears draggingSlide, so drag events without a preceding press are ignored.
    if (draggingSlide == null) {
      return;
    }

    int mausX = e.getX();

    // Zuerst draggingSlide plazieren, so dass sich seine Mitte unter dem Mauszeiger befindet
    draggingSlide.setX(mausX - draggingSlide.getSize().width/2);

    int draggingSlideIndex = getSliderIndex(draggingSlide);
    boolean draggingSlideIndexChanged = false;

    // Computed once after moving; both swap loops compare neighbours against this one value.
    int draggingSlideMiddle = draggingSlide.getLocation().x + draggingSlide.getSize().width/2;

    // erst nach Links schieben
    for (int i=draggingSlideIndex-1; i>=0; i--) {
      // The dragged slide is swapped leftward past every neighbour whose middle it has passed, one
      // position at a time.
      Slide currSlide = allSlides[i];
      int currSlideMiddle = currSlide.getLocation().x + currSlide.getSize().width/2;

      // liegt die Mitte des draggingSlide nicht links von der Mitte des currSlide, ist kein Tausch noetig
      if (draggingSlideMiddle >= currSlideMiddle) {
        break;
      }

      // Slides in der Liste tauschen
      allSlides[draggingSlideIndex] = currSlide;
      allSlides[i] = draggingSlide;
      draggingSlideIndex = i;
      draggingSlideIndexChanged = true;
    }

    for (int i=draggingSlideIndex+1; i<allSlides.length; i++) {
      // Starts from the index updated by the left pass; once that pass has swapped, the slide's
      // middle lies left of its right neighbour's middle, so this pass swaps nothing.
      Slide currSlide = allSlides[i];
      int currSlideMiddle = currSlide.getLocation().x + currSlide.getSize().width/2;

      // liegt die Mitte des draggingSlide nicht rechts von der Mitte des currSlide, ist kein Tausch noetig
      if (draggingSlideMiddle <= currSlideMiddle) {
        break;
      }

      // Slides in der Liste tauschen
      allSlides[draggingSlideIndex] = currSlide;
      allSlides[i] = draggingSlide;
      draggingSlideIndex = i;
      draggingSlideIndexChanged = true;
    }

    if (draggingSlideIndexChanged) {
      // Ein neues Event soll bei loslassen der Maustaste gefeuert werden.
      stateHasChanged = true;

      // Die x-Positionen passen nicht mehr zur neuen Reihenfolge. Deswegen wird:
      // 1. die jetzige Position des draggingSlide gemerkt,
      // 2. alle Slides neu positioniert,
      // 3. das draggingSlide wieder an die gemerkte Position gesetzt.
      int oldDraggingSlideX = draggingSlide.getLocation().x;

      // Repositioning also resets the dragged slide, so its x is restored to keep it under the
      // mouse.
      setSliderPositions();
      draggingSlide.setX(oldDraggingSlideX);
    }

    repaint();
  }

  public void mouseMoved(MouseEvent e) {
    if (draggingSlide != null) {
      // Waehrend ein Slide gezogen wird, bleibt der Drag-Cursor
      setCursor(DRAG_CURSOR); return;
    }

    int mausX = e.getX();
    int mausY = e.getY();

    boolean cursorOverSlider = false;
    for (int i=0; i<allSlides.length; i++) {
      Point pos = allSlides[i].getLocation();
      Dimension size = allSlides[i].getSize();

      // Strict comparisons: the pixel exactly on a slide edge does not count as over it.
      if (mausX>pos.x && mausX<(pos.x+size.width) &&
        mausY>pos.y && mausY<(pos.y+size.height))
      {
        cursorOverSlider = true;
        break;
      }
    }

    if (cursorOverSlider) {
      setCursor(DRAG_CURSOR);
    } else {
      setCursor(DEFAULT_CURSOR);
    }
  }

  public void addChangeListener(ChangeListener l) {
    // listenerList is inherited from JComponent.
    listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  /**
   * Notify all listeners that have registered interest for notification on this
   * event port
   */
  protected void fireStateChanged() {
    // The array alternates listener class and listener, hence the step of 2.
    Object[] listeners = listenerList.getListenerList();

    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==ChangeListener.class) {
        // Created lazily on the first firing and reused for all later notifications.
        if (changeEvent == null) {
          changeEvent = new ChangeEvent(this);
        }

        ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
      }
    }
  }

  //==================================
  // Private Methoden
  //==================================
  protected void init(Object[] allItems, int separatorPos) {
    addMouseListener(this);
    addMouseMotionListener(this);

    // One extra entry for the separator. Example: items [A,B,C] with separatorPos 1 give [A, sep,
    // B, C].
    allSlides = new Slide[allItems.length + 1];

    separatorSlide = new SeparatorSlide();

    for (int i=0; i<separatorPos; i++) {
      allSlides[i] = new Slide(allItems[i]);
    }
    allSlides[separatorPos] = separatorSlide;
    for (int i=separatorPos+1; i<allSlides.length; i++) {
      allSlides[i] = new Slide(allItems[i-1]);
    }

    setSliderPositions();

    // preferred size anpassen
    Slide lastSlide = allSlides[allSlides.length-1];

    // Right edge of the last slide, plus one gap and 2 px for the border.
    int prefX = lastSlide.getLocation().x +
     lastSlide.getSize().width +
     X_ABSTAND_DER_SLIDES +
     2;
    // Matches the separator height (4 gaps plus font size) plus the 1 px border at top and bottom.
    int prefY = 4*Y_ABSTAND_DER_SLIDES +
     SLIDE_TEXT_FONT.getSize() +
     2;

    preferredSize = new Dimension(prefX, prefY);
  }

  protected void setSliderPositions() {

    // The first slide sits one gap plus a 1 px border from the left. Example: widths 40 and 5 give
    // x=6 and x=51.
    int currX = X_ABSTAND_DER_SLIDES + 1;

    for (int i=0; i<allSlides.length; i++){
      Slide currSlide = allSlides[i];

      currSlide.setX(currX);
      currX += currSlide.getSize().width + X_ABSTAND_DER_SLIDES;
    }
  }//setSliderPositions

  /**
   * Compares by identity and returns 0 for a slide not in the array.
   */
  protected int getSliderIndex(Slide slide){

    for (int i=0; i<allSlides.length; i++){
      if (allSlides[i] == slide) return i;
    }
    return 0;
  }//getSliderIndex

  //==================================
  // Innere Klassen
  //==================================
/**
 * Ein verschiebbares Slide, das ein Item mit seinem Text darstellt.
 */
  class Slide {
    Object item;

    Dimension size;
    Point pos;

    public Slide(Object item) {
      this.item = item;

      size = new Dimension();
      // Text width plus a left inset of one gap and 5 px on the right.
      size.width = X_ABSTAND_DER_SLIDES +
       getFontMetrics(SLIDE_TEXT_FONT).stringWidth(item.toString()) + 5;
      size.height = Y_ABSTAND_DER_SLIDES*2 + SLIDE_TEXT_FONT.getSize();

      // Starting at y = gap + 1 centres the 2-gap-plus-font height within the separator's
      // 4-gap-plus-font height, which starts at y=1.
      pos = new Point(0, Y_ABSTAND_DER_SLIDES + 1);
    }//constructor

    public void paint(Graphics g) {
      //Hintergrund
      g.setColor(SLIDE_BACK_COLOR);
      g.fill3DRect(pos.x, pos.y, size.width, size.height, true);

      //Text
      g.setColor(SLIDE_TEXT_COLOR);
      g.setFont(SLIDE_TEXT_FONT);
      g.drawString(item.toString(), pos.x + X_ABSTAND_DER_SLIDES,
       pos.y + SLIDE_TEXT_FONT.getSize() + Y_ABSTAND_DER_SLIDES - 1);
    }//paint

    /**
     * Returns the live Dimension and Point objects, so changing them resizes or moves this slide.
     */
    public Dimension getSize() {
      return size;
    }

    public Point getLocation() {
      return pos;
    }


    public void setX(int x) {
      pos.x = x;
    }

    public void setY(int y) {
      pos.y = y;
    }

    public Object getItem() {
      return item;
    }
  }//Ende Class Slide


/**
 * Trennlinie zwischen den gewaehlten und den nicht benutzten Items
 */
  class SeparatorSlide extends Slide {

    public SeparatorSlide() {
      // The empty item is never part of getOrder, which stops before the separator. The size is
      // replaced by a bar one gap wide spanning the full height.
      super("");

      size = new Dimension();

      size.width = X_ABSTAND_DER_SLIDES;
      size.height = Y_ABSTAND_DER_SLIDES*4 + SLIDE_TEXT_FONT.getSize();

      pos.y = 1;
    }//constructor
  }//SeparatorSlide
}//Ende Klasse HorizontalOrderComponent
