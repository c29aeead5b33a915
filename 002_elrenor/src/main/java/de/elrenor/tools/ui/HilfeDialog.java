package de.elrenor.tools.ui;

import de.elrenor.tools.Global;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
 * Eine Hilfe-Dialogbox mit HTML-Text, der über einen Dateinamen geladen wird.
 * Stellt eine nicht-modale Dialogbox dar, welche über 
 * {@link #showHelpPage(Component, String)} zum Vorschein gebracht werden kann.<br>
 * Falls bereits ein Hilfe-Dialog angezeigt wird, so wird dessen History erweitert.
 * <p>
 * Die Größe des Fensters wird beim Erzeugen gesetzt, wobei versucht
 * wird, das Fenster rechts vom Aufruffenster zu positionieren.<br>
 * Falls rechts nicht genug Platz ist, so wird das Aufruffenster
 * so weit nach links geschoben, dass rechts davon die Mindestbreite des Hilfe-Fensters Platz hat.
 */
public class HilfeDialog implements ActionListener, HyperlinkListener {
    protected static ResourceManager mRes = Global.RESOURCE;

    /** Der mindeste Platz, welcher unbedingt rechts vom Aufruffenster vorhanden sein muss.
     * Ansonsten wird das Aufrufenster nach links geschoben. */
    public static final Dimension MIN_HILFE_FENSTER_SIZE = new Dimension(350, 400);
    /** Die maximale Größe des Hilfe-Dialogs. */
    public static final Dimension MAX_HILFE_FENSTER_SIZE = new Dimension(500, 10000);

    /**
     * Reused only while its dialog is showing. Once it is closed, the next call builds a fresh
     * dialog with an empty history.
     */
    static HilfeDialog mHilfeDialogSingleton;

    JDialog mDialog;
    Stack /*HistoryStackElement*/ mHistoryStack;
    /**
     * Enthält den Pfad zu der gerade dargestellten HTML-Datei. Relative Links auf weitere
     * HTML-Seiten werden an diesen Pfad angehängt. <code>null</code>, falls der Dateiname
     * keinen Pfad enthält.
     * @see #extractPath(String)
     */
    public String mSourcePath;

    JEditorPane mEditorPane;
    JScrollPane mScrollPane;
    JButton mBackButton, mCloseButton;

    /**
     * Zeigt den Hilfe-Dialog an, erzeugt ihn aber nur dann neu, wenn gerade keiner angezeigt wird.
     * @see IHilfeComponent
     */
    public static void showHelpPage(IHilfeComponent hilfeComponent) {
        // A dialog that is still open keeps its window. Only the current page is pushed to the
        // history before the text is replaced.
        if (mHilfeDialogSingleton == null || !(mHilfeDialogSingleton.mDialog.isShowing())) {
            mHilfeDialogSingleton = new HilfeDialog(hilfeComponent);
        }
        else {
            mHilfeDialogSingleton.addThisSideToHistory();
        }
        mHilfeDialogSingleton.setEditorText(hilfeComponent.getHilfeText(),0.0);
        mHilfeDialogSingleton.show();
    }

    /**
     * Zeigt den Hilfe-Dialog an, erzeugt ihn aber nur dann neu, wenn gerade keiner angezeigt wird.
     * @param vaterComponent das Element, von welchem der Hilfedialog aufgerufen wurde
     * @param dateiname der Name des HTML-Textes, welcher geladen werden soll
     */
    public static void showHelpPage(Component vaterComponent, String dateiname) {
        showHelpPage(new DummyHilfeComponent(vaterComponent, dateiname));
        // Relative links on this page are resolved against its directory. For example,
        // "hilfe/index.html" gives "hilfe".
        mHilfeDialogSingleton.mSourcePath = extractPath(dateiname);
    }

    private HilfeDialog( IHilfeComponent hilfeComponent){
    	mDialog = UiToolkit.createDialog(hilfeComponent.getHilfeComponent(), false);
        init(hilfeComponent.getHilfeComponent());
    }

    void init(Component vaterComponent) {
        mHistoryStack  = new Stack();
        String msg = mRes.getString("ui.HilfeDialog.title", "Hilfe");
        mDialog.setTitle(msg);

        JPanel haupt = new JPanel(new BorderLayout());
        mDialog.setContentPane(haupt);
        haupt.setBorder(Global.DIALOG_BORDER);

        mEditorPane = new JEditorPane();
        mEditorPane.setContentType("text/html");                // NON-NLS
        mEditorPane.addHyperlinkListener(this);
        mEditorPane.setEditable(false);
        haupt.add(mScrollPane = new JScrollPane(mEditorPane));

        JPanel p1;
        haupt.add(p1 = new JPanel(), BorderLayout.SOUTH);

        msg = mRes.getString("shared.back", "Zurück");
        p1.add(mBackButton = new JButton(msg));
        mBackButton.addActionListener(this);
        mBackButton.setEnabled(false);
        msg = mRes.getString("shared.close","Schließen");
        p1.add(mCloseButton = new JButton(msg));
        mCloseButton.addActionListener(this);
        mDialog.getRootPane().setDefaultButton(mCloseButton);

        // Positionieren bzw. Platz machen:
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Window vaterWindow = UiToolkit.getWindowForComponent(vaterComponent);
        Point vaterLocation = vaterWindow.getLocation();
        Dimension vaterSize = vaterWindow.getSize();

        // Versuchen, das Fenster rechts vom Vater-Fenster zu positionieren:
        Point hilfeLocation = new Point(vaterLocation.x + vaterSize.width, vaterLocation.y);
        // The width reaches up to the right edge of the screen, and the height equals the parent's
        // height.
        Dimension hilfeSize = new Dimension(screenSize.width - hilfeLocation.x, vaterSize.height);
        if(hilfeSize.width < MIN_HILFE_FENSTER_SIZE.width) {     // Falls rechts zu wenig Platz ist,
            // dann das Hilfe-Fenster auf Mindestbreite setzen und das Haupt-Fenster verschieben:
            hilfeSize.width = MIN_HILFE_FENSTER_SIZE.width;
            // Example: screen width 1024 and a parent at x 700 with width 300 leave 24 pixels. The
            // help window then gets width 350 at x 674, and the parent moves to 1024 - 350 - 300 =
            // 374. The parent is never moved left of x 10.
            hilfeLocation.x = screenSize.width - hilfeSize.width;
            vaterLocation.x = screenSize.width - MIN_HILFE_FENSTER_SIZE.width - vaterSize.width;
            if(vaterLocation.x < 10) {
                vaterLocation.x = 10;
            }
            vaterWindow.setLocation(vaterLocation);
        }
        if(hilfeSize.width > MAX_HILFE_FENSTER_SIZE.width) {    // Falls das Fenster zu breit ist:
            hilfeSize.width = MAX_HILFE_FENSTER_SIZE.width;
        }

        if(hilfeSize.height < MIN_HILFE_FENSTER_SIZE.height) {
            hilfeSize.height = MIN_HILFE_FENSTER_SIZE.height;    // Mindest-Höhe
            // A parent lower than 400 gives the help window height 400, centred vertically. On a
            // 768-high screen this puts it at y 184.
            hilfeLocation.y = (screenSize.height - hilfeSize.height)/2; // zentrieren
        }
        if(hilfeSize.height > MAX_HILFE_FENSTER_SIZE.height) {  // Falls das Fenster zu hoch ist:
            hilfeSize.height = MAX_HILFE_FENSTER_SIZE.height;
        }

        mDialog.setSize(hilfeSize);
        mDialog.setLocation(hilfeLocation);
    }

    public void show() {
        mDialog.show();
    }

    protected void setEditorText(String text, double updateScrollBarTo) {
        mEditorPane.setText(text);
        // Scrollbar erst nach dem Layout auf die gewünschte Position setzen:
        SwingUtilities.invokeLater(new ScrollBarUpdater(updateScrollBarTo));
    }

    /**
     * Fügt den aktuellen Zustand des EditorPanes dem <code>HistoryStack</code> hinzu
     * Dies wird benötigt, um die Scrollbar und den Ursprünglichen-Text zu erhalten.
     */
    protected void addThisSideToHistory() {
        HistoryStackElement newSide = new HistoryStackElement();
        newSide.text = mEditorPane.getText();
        newSide.mSourcePath = mSourcePath;
        JScrollBar scrollBar = mScrollPane.getVerticalScrollBar();
        // Stored as a fraction, for example 300 / 1200 = 0.25. This way the position is restored
        // proportionally even if the maximum differs after reload. A maximum of 0 gives NaN, which
        // the int cast in ScrollBarUpdater turns into 0, the top.
        newSide.verticalScrollBarRelValue = (double)scrollBar.getValue() / (double)scrollBar.getMaximum();
        mHistoryStack.push(newSide);
        mBackButton.setEnabled(true);
    }

    /**
     * Stellt die zuletzt im <code>HistoryStack</code> gespeicherte Seite samt
     * Scrollposition und Pfad wieder her.
     */
    protected void popFromHistory() {
        // Only reached through the back button, which is enabled only while the stack is not
        // empty. pop() on an empty Stack would throw EmptyStackException.
        HistoryStackElement lastSide = (HistoryStackElement) mHistoryStack.pop();
        double updateScrollBarTo = lastSide.verticalScrollBarRelValue;
        setEditorText(lastSide.text, updateScrollBarTo);
        mSourcePath = lastSide.mSourcePath;
        mScrollPane.validate();
        if(mHistoryStack.empty()) {                 // sperrt den Back-Button, falls keine Seiten
            mBackButton.setEnabled(false);          // mehr gespeichert sind.
        }
    }

    /** Hilfsmethode, welche den Text einer HTML-Datei mit dem Namen "dateiname" zurückgibt. */
    protected static String loadHtmlTextFromFile(String dateiname, Component parent) {
        String text;
        try {
            // The bytes are decoded with the platform default charset.
            text = new String(IOToolkit.loadFileFromJar(dateiname));
        } catch (IOException exc) {
            Object[] args = new Object[] {dateiname};
            String msg = mRes.getString("ui.HilfeDialog.error.1",
                                         "Kann HTML-Seite \"{0}\" nicht laden!", args);
            UiToolkit.showErrorDialog(parent, msg, exc);
            // After the error dialog, an empty page is shown instead of the missing one.
            text = "";
        }
        return text;
    }

    /**
     * Bestimmt den Pfad bis zum letzten '/' bzw. '\'. Liefert <code>null</code>, falls
     * der Dateiname keinen Pfad enthält.
     */
    protected static String extractPath(String dateiname) {
        // Either separator counts. "a/b\c.html" gives "a/b", and "index.html" gives null.
        int lastSlashPos = Math.max(dateiname.lastIndexOf('/'), dateiname.lastIndexOf('\\'));
        if(lastSlashPos == -1) {
            return null;
        }
        else {
            return dateiname.substring(0, lastSlashPos);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == mBackButton){
            popFromHistory();
        }
        else if (e.getSource() == mCloseButton){
            mDialog.dispose();
        }
    }

    /** Für die Hyperlinks, die auf HTML-Seiten verweisen. */
    public void hyperlinkUpdate(HyperlinkEvent evt) {
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // Frame links are handled by the HTMLDocument itself and do not touch the history.
            if(evt instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent event = (HTMLFrameHyperlinkEvent)evt;
                HTMLDocument doc = (HTMLDocument)mEditorPane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(event);
            } else {
                addThisSideToHistory();     // Ist nur bei HyperlinkEvents notwendig, da
                                            // sonst gar nicht auf neue Texte umgeschaltet wird.
                String filename = evt.getDescription();
                // For links to another page the fragment is dropped, so the linked page is loaded
                // and shown from the top.
                int anchorPos = filename.indexOf('#');
                if (anchorPos != -1) {
                    if (anchorPos == 0) {
                        // Nur ein Anchor auf der aktuellen Seite: dorthin scrollen
                        mEditorPane.scrollToReference(filename.substring(1));
                        return;
                    }
                    // Bis zum Anchor den Dateinamen merken
                    filename = filename.substring(0, anchorPos);
                }
                if (mSourcePath != null) {
                    // Example: mSourcePath "hilfe" and the link "teil/a.html" load
                    // "hilfe/teil/a.html", and the new path becomes "hilfe/teil".
                    filename = mSourcePath + "/" + filename;
                }
                mSourcePath = extractPath(filename);
                String text = loadHtmlTextFromFile(filename, mEditorPane);
                setEditorText(text, 0.0);
            }
        }
    }

    /** Führt das Scrollen selbst aus. */
    protected class ScrollBarUpdater implements Runnable {
        private double mUpdateScrollBarTo;
        public ScrollBarUpdater(double updateScrollBarTo) {
            mUpdateScrollBarTo = updateScrollBarTo;
        }
        public void run() {
            JScrollBar bar = mScrollPane.getVerticalScrollBar();
            // The stored fraction is multiplied by the current maximum, for example 0.25 * 1200 =
            // 300.
            bar.setValue((int)(mUpdateScrollBarTo * (double)bar.getMaximum()));   // Scrollbar erzwingen
        }
    }


    /** Enthält den Stand des <code>HistoryStack</code>-Elements. */
    protected static class HistoryStackElement {
        public String text;
        public String mSourcePath;
        public double verticalScrollBarRelValue;
    }
    
    /** Einfache <code>IHilfeComponent</code>, die den Hilfetext aus einer Datei lädt. */
    protected static class DummyHilfeComponent implements IHilfeComponent {
        Component hilfeComponent;
        String hilfeText;
        public DummyHilfeComponent(Component hilfeComponent, String dateiname) {
            this.hilfeComponent = hilfeComponent;
            // The text is loaded once here. If loading fails, it stays an empty string after the
            // error dialog.
            this.hilfeText = loadHtmlTextFromFile(dateiname, hilfeComponent);
        }
        
        public Component getHilfeComponent() {
            return hilfeComponent;        
        }
        
        public String getHilfeText() {
            return hilfeText;
        }        
    }
}
