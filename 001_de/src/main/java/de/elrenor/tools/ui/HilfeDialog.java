package de.elrenor.tools.ui;

import de.elrenor.tools.Global;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * HilfeDialog stellt eine HTML-Seite in einem nichtmodalen Dialog dar.
 * Die Klasse registriert sich selber als ActionListener mit den Buttons und
 * als HyperlinkListener fuer sich selber. Eine Referenz auf den Dialog wird also
 * nicht mehr benoetigt.
 * <br/><br/>
 * Das HilfeDialog haelt einen Verlaufsstack mit allen aufgerufenen Hilfeseiten,
 * in dem zurueckgeblaettert werden kann.
 */
public class HilfeDialog implements ActionListener, HyperlinkListener {

  /**
   * Shared by all instances; titles, button labels and the load-error message are read from it
   * with German fallbacks.
   */
  protected static ResourceManager mRes = Global.RESOURCE;

  /**
   * Picks the placement strategy in init; with false, the dialog goes inside the right edge of the
   * parent frame, and the calling window is pushed left if they overlap.
   */
  public static final boolean LOCATE_BESIDE_PARENT = false;
  public static final Dimension MIN_HILFE_FENSTER_SIZE = new Dimension(350, 400);
  public static final Dimension MAX_HILFE_FENSTER_SIZE = new Dimension(500, 10000);

  /** Der Dialog ist ein Singleton */
  static HilfeDialog mHilfeDialogSingleton;

  JDialog mDialog;

  /**
   * Holds HistoryStackElement entries, newest on top. The back button is enabled exactly while it
   * is non-empty, which keeps pop from being called on an empty stack.
   */
  Stack mHistoryStack;

  /** Der Dateipfad, den implizit relative HTML-Links benutzen */
  public String mSourcePath;

  JEditorPane mEditorPane;
  JScrollPane mScrollPane;

  JButton mBackButton;
  JButton mCloseButton;

  private HilfeDialog(IHilfeComponent hilfeComponent) {
    mDialog = UiToolkit.createDialog(hilfeComponent.getHilfeComponent(), false);
    init(hilfeComponent.getHilfeComponent());
  }

  /**
   * Zeigt dem Benutzer die Hilfeseite von updateComponent an. Ist der Dialog
   * bereits sichtbar, wird die bisherige Seite im HistoryStack abgelegt.
   * Diese Methode ist also fuer Context-Sensitive Hilfe gedacht.
   * @param updateComponent das Component das nach der HilfeSeite gefragt wird.
   */
  public static void showHelpPage(IHilfeComponent updateComponent) {
    // An existing dialog is reused only while it is showing. After Close disposes it, a new dialog
    // is built and the old history is dropped.
    if (mHilfeDialogSingleton != null && mHilfeDialogSingleton.mDialog.isShowing()) {
      // Das bisherige HilfeDialog bleibt stehen. Das alte HilfeDoument wird also
      // im HistoryStack gespeichert.
      mHilfeDialogSingleton.addThisSideToHistory();
    } else {
      // Initalisierung des HilfeDialog
      mHilfeDialogSingleton = new HilfeDialog(updateComponent);
    }

    // New pages always open scrolled to the top (0.0).
    mHilfeDialogSingleton.setEditorText(updateComponent.getHilfeText(), 0);
    mHilfeDialogSingleton.show();
  }

  /**
   * Laedt die angegebene HTML-Datei und zeigt sie dem Benutzer an. Ist der Dialog
   * bereits sichtbar, wird die bisherige Seite im HistoryStack abgelegt.
   * @param parentComponent das Component das als ParentComponent des Dialog fungiert
   * @param dateiname die HTML Datei die angezeigt werden soll, aus dem JAR geladen.
   * Diese Methode ist fuer Context-Sensitive Hilfe gedacht.
   */
  public static void showHelpPage(Component parentComponent, String dateiname) {
    // Dummy-Komponente erstellen
    showHelpPage(new DummyHilfeComponent(parentComponent, dateiname));
    // Set after the page is shown, so it applies only to links followed from this page. A name
    // with no slash yields null, and links are then loaded exactly as written.
    mHilfeDialogSingleton.mSourcePath = extractPath(dateiname);
  }

  /**
   * Baut die Oberflaeche des Dialogs auf und positioniert ihn am Vaterfenster.
   */
  void init(Component parent) {
    // Each new dialog starts with empty history, matching the back button disabled below.
    mHistoryStack = new Stack();
    String msg = mRes.getString("ui.HilfeDialog.title", "Hilfe");
    mDialog.setTitle(msg);

    JPanel haupt = new JPanel(new BorderLayout());
    mDialog.setContentPane(haupt);
    haupt.setBorder(Global.DIALOG_BORDER);

    mEditorPane = new JEditorPane();
    mEditorPane.setContentType("text/html");
    mEditorPane.addHyperlinkListener(this);
    mEditorPane.setEditable(false);
    haupt.add(mScrollPane = new JScrollPane(mEditorPane));

    JPanel p1;
    haupt.add(p1 = new JPanel(), BorderLayout.SOUTH);

    msg = mRes.getString("shared.back", "Zur\u00fcck");
    p1.add(mBackButton = new JButton(msg));
    mBackButton.addActionListener(this);
    mBackButton.setEnabled(false);

    msg = mRes.getString("shared.close", "Schlie\u00dfen");
    p1.add(mCloseButton = new JButton(msg));
    mCloseButton.addActionListener(this);
    mDialog.getRootPane().setDefaultButton(mCloseButton);

    if (LOCATE_BESIDE_PARENT) {
      locateBesideParentDialog(parent);
    } else {
      locateRightToParentFrame(parent);
      // Wenn das Parent-Dialog nun ueberlappt, wird es verschoben
      Window caller = UiToolkit.getWindowForComponent(parent);
      Point dialogLoc = mDialog.getLocation();
      Point callerLoc = caller.getLocation();
      // Only a caller that is not already at the left margin is moved. Example: dialog x=900,
      // caller x=600 width 400: 600+400+10=1010 > 900, so the caller moves to 900-400-10=490, but
      // never left of 10.
      if (callerLoc.x > 10 && callerLoc.x + caller.getWidth() + 10 > dialogLoc.x) {
        callerLoc.x = dialogLoc.x - caller.getWidth() - 10;
        if (callerLoc.x < 10) {
          callerLoc.x = 10;
        }
        caller.setLocation(callerLoc);
      }
    }
  }

  //==================================
  // Private Methoden
  //==================================
  /**
   * Passt die Position des Dialog an, so dass das Parent-Dialog nicht verdeckt wird.
   * Der Dialog bekommt die Hoehe des Vaterfensters, begrenzt durch die Mindest-
   * und Hoechstgroesse.
   */
  private void locateBesideParentDialog(Component parent) {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    Window vaterWindow = UiToolkit.getWindowForComponent(parent);

    Point vaterLocation = vaterWindow.getLocation();
    Dimension vaterSize = vaterWindow.getSize();

    // Starts flush against the parent's right edge, as tall as the parent, and extends to the
    // screen edge.
    Point hilfeLocation = new Point(vaterLocation.x + vaterSize.width, vaterLocation.y);
    Dimension hilfeSize = new Dimension(screenSize.width - hilfeLocation.x, vaterSize.height);

    // Wenn das HELPFENSTER zu schmal ist, sollte das andere Dialog verschoben
    // werden, so dass das Helpfenster genuegend Platz hat.
    if (hilfeSize.width < MIN_HILFE_FENSTER_SIZE.width) {
      hilfeSize.width = MIN_HILFE_FENSTER_SIZE.width;
      hilfeLocation.x = screenSize.width - hilfeSize.width;
      // The parent is shifted so its right edge meets the help window. Example: screen 1024,
      // parent x=700 width 400: help width -76 becomes 350 at x=674, and the parent moves to
      // 1024-350-400=274.
      vaterLocation.x = screenSize.width - MIN_HILFE_FENSTER_SIZE.width - vaterSize.width;
      if (vaterLocation.x < 10) {
        vaterLocation.x = 10;
      }
      vaterWindow.setLocation(vaterLocation);
    }

    // Wenn das HELPFENSTER zu breit ist (bzw. der Bildschirm breiter als
    // MAX_HILFE_FENSTER_SIZE), sollte das HELPFENSTER schmaler werden.
    if (hilfeSize.width > MAX_HILFE_FENSTER_SIZE.width) {
      hilfeSize.width = MAX_HILFE_FENSTER_SIZE.width;
    }

    // Wenn das HILFEFENSTER zu niedrig ist, bekommt es die Mindesthoehe und
    // wird vertikal zentriert
    if (hilfeSize.height < MIN_HILFE_FENSTER_SIZE.height) {
      hilfeSize.height = MIN_HILFE_FENSTER_SIZE.height;
      hilfeLocation.y = (screenSize.height - hilfeSize.height) / 2;
    }

    // Wenn das HILFEFENSTER zu hoch ist, sollte es kleiner werden.
    if (hilfeSize.height > MAX_HILFE_FENSTER_SIZE.height) {
      hilfeSize.height = MAX_HILFE_FENSTER_SIZE.height;
    }

    mDialog.setSize(hilfeSize);
    mDialog.setLocation(hilfeLocation);
  }

  private void locateRightToParentFrame(Component parent) {
    int gap = 10;
    Frame parentFrame = UiToolkit.getFrameForComponent(parent);

    Point parentLoc = parentFrame.getLocation();
    Dimension parentSize = parentFrame.getSize();

    // Minimum width, and 10 px shorter than the frame at top and bottom.
    Dimension size = new Dimension(MIN_HILFE_FENSTER_SIZE.width, parentSize.height-2*gap);
    // Placed inside the frame, 10 px from its right edge. Example: frame x=0 width 1000 gives
    // x=1000-350-10=640.
    int x = parentLoc.x + parentSize.width - size.width - gap;
    int y = parentLoc.y + gap;

    mDialog.setSize(size);
    mDialog.setLocation(x, y);
  }

  //==================================
  // Protected Methoden
  //==================================
  /**
   * Zeigt das Dialog an.
   */
  public void show() {
    mDialog.show();
  }

  /**
   * Setzt dem EditorPane den angegebenen Text als HTML-Seite und aktualisiert die
   * Scroll-Position des ScrollPane.
   *
   * @param text der StringText, der in der HTML Form ist.
   * @param updateScrollBarTo <pre>0<=updateScrollBarTo<=1</pre>
   */
  protected void setEditorText(String text, double updateScrollBarTo) {
    mEditorPane.setText(text);
    // The target fraction is captured now. The bar is set later on the event thread, after the new
    // document has been laid out.
    SwingUtilities.invokeLater(new ScrollBarUpdater(updateScrollBarTo));
  }

  protected void addThisSideToHistory() {
    HistoryStackElement newSide = new HistoryStackElement();

    // Ein neuer Verlaufsstack-Eintrag soll erstellt werden
    newSide.text = mEditorPane.getText();
    newSide.mSourcePath = mSourcePath;

    JScrollBar scrollBar = mScrollPane.getVerticalScrollBar();
    // Stored as a fraction of the maximum so it can be restored against a differently sized
    // document. Example: value 300 of maximum 1200 gives 0.25.
    newSide.verticalScrollBarRelValue = (double)scrollBar.getValue() /
      scrollBar.getMaximum();

    mHistoryStack.push(newSide);
    mBackButton.setEnabled(true);
  }

  /**
   * Nimmt das vorherige Dokument vom History-Stack und zeigt den Inhalt an.
   */
  protected void popFromHistory() {
    // Precondition: the stack is non-empty. Stack.pop throws EmptyStackException otherwise; the
    // disabled back button enforces this.
    HistoryStackElement lastSide = (HistoryStackElement)mHistoryStack.pop();

    double updateScrollBarTo = lastSide.verticalScrollBarRelValue;
    setEditorText(lastSide.text, updateScrollBarTo);
    // Restored so that relative links on the returned page resolve against that page's own
    // directory.
    mSourcePath = lastSide.mSourcePath;
    mScrollPane.validate();

    if (mHistoryStack.empty()) {
      mBackButton.setEnabled(false);
    }
  }

  protected static String loadHtmlTextFromFile(String dateiname, Component parent) {
    String text;
    try {
      // Bytes are decoded with the platform default charset.
      text = new String(IOToolkit.loadFileFromJar(dateiname));
    } catch (IOException exc) {
      Object[] args = {dateiname};
      String msg = mRes.getString("ui.HilfeDialog.error.1", "Kann HTML-Seite \"{0}\" nicht laden!", args);
      UiToolkit.showErrorDialog(parent, msg, exc);
      // On failure the error is shown and an empty page is returned, so callers never receive
      // null.
      text = "";
    }
    return text;
  }

  protected static String extractPath(String dateiname) {
    // Either separator counts, and the later one wins. Example: "hilfe/de/a.html" gives
    // "hilfe/de"; "a.html" gives null.
    int lastSlashPos = Math.max(dateiname.lastIndexOf('/'), dateiname.lastIndexOf('\\'));
    if (lastSlashPos == -1) {
      return null;
    }
    return dateiname.substring(0, lastSlashPos);
  }

  //==================================
  // Implementationen
  //==================================
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == mBackButton) {
      popFromHistory();
    } else if (e.getSource() == mCloseButton) {
      // After dispose, isShowing is false, so the next showHelpPage builds a fresh dialog.
      mDialog.dispose();
    }
  }

  /**
   * Wird eine HTML-Referenz auf eine HTML-Seite abgerufen, wird diese geladen und
   * das GUI aktualisiert.
   */
  public void hyperlinkUpdate(HyperlinkEvent evt) {
    if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      // Frame-Links werden vom HTMLDocument selbst verarbeitet
      if (evt instanceof HTMLFrameHyperlinkEvent) {
        // Frame links change only a frame inside the current document, so no history entry is
        // pushed.
        HTMLFrameHyperlinkEvent frameEvt = (HTMLFrameHyperlinkEvent)evt;
        HTMLDocument doc = (HTMLDocument) mEditorPane.getDocument();
        doc.processHTMLFrameHyperlinkEvent(frameEvt);
      } else {
        // Pushed before loading, so Back works even if the load fails and an empty page is shown.
        addThisSideToHistory();
        String filename = evt.getDescription();
        // For links to another page the fragment is dropped; that page opens at the top, not at
        // the anchor.
        int anchorPos = filename.indexOf('#');
        if (anchorPos == 0) {
          // Anchors within the current page only scroll to the referenced position.
          mEditorPane.scrollToReference(filename.substring(1));
          return;
        }
        if (anchorPos != -1) {
          filename = filename.substring(0, anchorPos);
        }
        // Every link is taken as relative to the current page's directory. Example: path "hilfe"
        // and link "sub/b.html" give "hilfe/sub/b.html" and a new path "hilfe/sub".
        if (mSourcePath != null) {
          filename = mSourcePath + "/" + filename;
        }
        mSourcePath = extractPath(filename);

        String text = loadHtmlTextFromFile(filename, mEditorPane);
        setEditorText(text, 0);
      }
    }
  }

  //==================================
  // Interne Klassen
  //==================================
  /**
   * Setzt die vertikale Scrollbar des JScrollPane auf eine relative Position.
   * Wird per SwingUtilities.invokeLater ausgefuehrt, damit das neue Dokument im
   * JEditorPane bereits aufgebaut ist, wenn die Scrollbar gesetzt wird.
   */
  protected class ScrollBarUpdater implements Runnable {

    private double mUpdateScrollBarTo;

    /**
     * @param updateScrollBarTo die Position, auf die der ScrollPane aktuealisiert wird.
     */
    public ScrollBarUpdater(double updateScrollBarTo) {
      mUpdateScrollBarTo = updateScrollBarTo;
    }

    public void run() {
      JScrollBar bar = mScrollPane.getVerticalScrollBar();
      // Example: fraction 0.25 and maximum 2000 give value 500.
      bar.setValue((int)(mUpdateScrollBarTo * bar.getMaximum()));
    }
  }//Ende interne Klasse ScrollBarUpdater


  /**
   * Snapshot of one page for the back button: HTML text, its directory for relative links, and its
   * relative scroll position.
   */
  protected static class HistoryStackElement {
    public String mSourcePath;
    public String text;
    public double verticalScrollBarRelValue;
  }//Ende interne Klasse HistoryStackElement


  /**
   * IHilfeComponent Implementation fuer die context sensitive Hilfe.
   */
  protected static class DummyHilfeComponent implements IHilfeComponent {

    Component hilfeComponent;
    String hilfeText;

    /**
     * @param dateiname der Pfad der HTML-Datei im JAR.
     */
    public DummyHilfeComponent(Component hilfeComponent, String dateiname) {
      this.hilfeComponent = hilfeComponent;
      // The file is loaded in the constructor, so a load error is reported before the dialog is
      // built or reused.
      hilfeText = loadHtmlTextFromFile(dateiname, hilfeComponent);
    }

    public Component getHilfeComponent() {
      return hilfeComponent;
    }

    public String getHilfeText() {
      return hilfeText;
    }
  }//Ende interne Klasse
}//Ende Klasse HilfeDialog
