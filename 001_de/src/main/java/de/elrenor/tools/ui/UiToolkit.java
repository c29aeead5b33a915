package de.elrenor.tools.ui;

import de.elrenor.tools.Global;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SerialManager;
import de.elrenor.tools.util.UtilToolkit;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Ui-Funktionalitäten
 *
 */
public class UiToolkit
{
    // allgemeine statische Daten
    
    protected static ResourceManager mRes = Global.RESOURCE;
    protected static final JLabel HELPER_LABEL = new JLabel();

    /**
     * Eine Konstante die angibt, dass der Anwender den Dialog mit "Ja" beendet hat.
     *
     * @see #showYesNoCancelDialog(Component,String)
     */
    public static final int CHOICE_YES = 1;

    /**
     * Eine Konstante die angibt, dass der Anwender den Dialog mit "Nein" beendet hat.
     *
     * @see #showYesNoCancelDialog(Component,String)
     */
    public static final int CHOICE_NO = 2;

    /**
     * Eine Konstante die angibt, dass der Anwender den Dialog mit "Abbrechen" beendet hat.
     *
     * @see #showYesNoCancelDialog(Component,String)
     */
    public static final int CHOICE_CANCEL = 3;
    
    public static final Insets ZERO_INSETS = new Insets(0,0,0,0);
    
    static Class frameClass;
    static Class optionPaneClass;
    

    /**
     * Erstellt aus einem normalen Text einen HTML-Text für setToolTipText()
     */
    public static String createHtmlToolTipText(String text)
    {
        return "<html><body>" +
                "<font face=\"Dialog\" size=-1>" + text + "</font>" +
                "</body></html>";
    }


    /**
     * Erstellt einen Audio-Clip der aus einer Jar-Datei gelesen wird
     */
    public static AudioClip createAudioClipOfJar(String fileName)
    {
        return createAudioClipOfJar(fileName, null);
    }

    /**
     * Erstellt einen Audio-Clip der aus einer Jar-Datei gelesen wird
     */
    public static AudioClip createAudioClipOfJar(String fileName, Class srcClass)
    {
        try 
        {
			// The clip is written to a temporary file because it is then loaded through a file
			// URL.
			byte[] buffer = IOToolkit.loadFileFromJar(fileName, srcClass);

			// den Clip in eine temporäre lokale Datei schreiben und von dort laden

            File tmpFile = IOToolkit.createTempFile();
            FileOutputStream out = new FileOutputStream(tmpFile);
            out.write(buffer);
            out.close();

			AudioClip clip = Applet.newAudioClip(tmpFile.toURL());

            // If the file cannot be deleted right away, for example while it is still in use, it
            // is removed when the JVM exits.
            if (!tmpFile.delete())
                tmpFile.deleteOnExit();

			return clip;
		}
		catch (IOException exc)
		{
		}
		
		return null;
    }

    /**
     * Erzeugt einen Button für eine ToolBar
     */
    public static JButton createToolBarButton(String text, final ImageIcon icon)
    {
        ImageIcon disabledIcon = null;
        final JButton b;

        if (icon == null)
            b = new JButton(text);
        else
        {
            b = new JButton(icon);
            b.setToolTipText(text);
            b.setBorderPainted(false);

            // der disabledIcon ist in grau
            disabledIcon = new ImageIcon(ImageToolkit.createGrayscaleImage(icon.getImage()));

            if (disabledIcon != null)
                b.setDisabledIcon(disabledIcon);

            // The border is painted only while the mouse is over an enabled button, which gives
            // the flat toolbar look.
            b.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    if (b.isEnabled())
                        b.setBorderPainted(true);
                }
                public void mouseExited(MouseEvent e) {
                    b.setBorderPainted(false);
                }
            });
        }

        b.setMargin(new Insets(0,0,0,0));
        b.setFocusPainted(false);

        return b;
    }
    
    /**
     * Erzeugt einen Button für eine ToolBar
     */
    public static JButton createToolBarButton(String text, String iconDateiname)
    {
		ImageIcon icon = null;
        
        if (iconDateiname != null)
            icon = ImageToolkit.createImageIconOfJar(iconDateiname);
            
        return createToolBarButton(text,icon);
    }
    
    /**
     * Erzeugt einen Button für eine ToolBar
     */
    public static JButton createToolBarButtonOfJar(String text, String iconDateiname)
    {
		ImageIcon icon = null;
        
        if (iconDateiname != null)
            icon = ImageToolkit.createImageIconOfJar(iconDateiname);
            
        return createToolBarButton(text, icon);
    }
    
    /**
     * Erstellt einen Dialog für den Parent; aus diesem ermittelt sich
     * automatisch sein eigener Parent.
     */
    public static JDialog createDialog(Component parent, boolean modal)
    {
        Window parentWin = getBestDialogParent(parent);
        JDialog dlg;
        
        // alle möglichen Fälle:
        // es ist ein Frame (oder nichts) als Parent
        if (parentWin instanceof Frame || parentWin == null)
        {
            dlg = new JDialog((Frame)parentWin, modal);
        }
        // es ist ein Dialog als Parent
        else if (parentWin instanceof Dialog)
        {
            dlg = new JDialog((Dialog)parentWin, modal);
        }
        else
            throw new IllegalArgumentException("parent has surrounding Window of " +
                                           "unknown type: " + parentWin.getClass());

        return dlg;
    }

    /**
     * Erstellt ein JWindow für den Parent; aus diesem ermittelt sich
     * automatisch sein eigener Parent.
     */
    public static JWindow createWindow(Component parent)
    {
        Window parentWin = getBestDialogParent(parent);
        JWindow win;

        // alle möglichen Fälle:
        // es ist ein Frame (oder nichts) als Parent
        if (parentWin instanceof Frame || parentWin == null)
        {
            win = new JWindow((Frame)parentWin);
        }
        // es ist ein Dialog als Parent
        else if (parentWin instanceof Dialog)
        {
            // JWindow has a Window-owner constructor, so a Dialog owner is passed as a plain
            // Window.
            win = new JWindow(parentWin);
        }
        else
            throw new IllegalArgumentException("parent has surrounding Window of " +
                                           "unknown type: " + parentWin.getClass());

        return win;
    }
    
    /**
     * Liefert den sichtbaren modalen Dialog, der am tiefsten unter dem Parent liegt,
     * oder den Parent selbst, wenn es keinen solchen gibt.
     */
    public static Window getLastModalChildOf(Window parent)
    {
        // Only the first visible modal dialog among the owned windows is followed; the search goes
        // down through that dialog's own owned windows.
        Window[] children = parent.getOwnedWindows();
        
        for (int i=0; i < children.length; i++)
        {
            if (children[i] instanceof Dialog)
            {
                Dialog dlg = (Dialog)children[i];
                
                if (dlg.isVisible() && dlg.isModal())
                    return getLastModalChildOf(dlg);
            }
        }
        
        return parent;
    }

    /**
     * Ermittelt ein Fenster, das als Parent für einen Dialog dienen kann, wobei
     * bereits offene modale Dialoge mit berücksichtigt werden.
     */
    public static Window getBestDialogParent(Component parent)
    {
        // Starts from the frame of the component, which JOptionPane supplies even for a null
        // component, and then descends to the innermost open modal dialog so that a new dialog is
        // not hidden behind it.
        Frame root = getFrameForComponent(parent);
        
        return getLastModalChildOf(root);
    }

    /**
     * Erzeugt einen Button, der als Icon ein Bild aus der Jar-Datei verwendet.
     */
    public static JButton createIconButton(String dateiname)
    {
        return createToolBarButton(null,dateiname);
    }


    /**
     * Liefert eine TextArea, dessen Aussehen einem Label gleicht, also
     * transparent und nicht editierbar ist.
     */
    public static JTextArea createLabelTextArea(String text)
    {
        JLabel helperLabel = new JLabel();
        JTextArea textArea = new JTextArea(text);
        textArea.setFont(helperLabel.getFont());
        textArea.setForeground(helperLabel.getForeground());
        textArea.setOpaque(false);
        textArea.setEditable(false);
        return textArea;
    }
    
    public static int getStringWidth(String str, Font font)
    {
        if (str == null)
        	return 0;
         
        // A shared label is used only to get FontMetrics for any font; a null string has width 0.
        FontMetrics metrics = HELPER_LABEL.getFontMetrics(font);
        return metrics.stringWidth(str);
    }
    

    /**
     * Text mit Umrandung zeichnen
     */
    public static void drawBorderedString(Graphics grp, String text, int x, int y,
                                          Color textColor, Color borderColor)
    {
        // Farbe für Rand setzen
        grp.setColor(borderColor);
        
        // Draws the text eight times, offset by one pixel in each direction, to form a one-pixel
        // outline; the text is drawn last so it stays on top.
        for (int yBorder=-1; yBorder<=1; yBorder++)
        {
            for (int xBorder=-1; xBorder<=1; xBorder++)
            {
                // die Mitte wird übersprungen
                if (xBorder != 0 || yBorder != 0)
                    grp.drawString(text, x+xBorder, y+yBorder);
            }
        }

        // Farbe für Text setzen
        grp.setColor(textColor);
        grp.drawString(text, x, y);
    }
    
    /**
     * Fügt Zeilenumbrüche in den gegebenen String ein, sodass eine Zeile
     * höchstens die halbe Bildschirmbreite einnimmt.
     */
    public static String breakLines(String text)
    {
        return breakLines(text, -1, null);
    }

    /**
     * Fügt Zeilenumbrüche in den gegebenen String ein, sodass diese nicht die angegebene
     * Breite überschreiten. Bei negativer Breite wird die halbe Bildschirmbreite
     * verwendet, ohne Font der Font eines Labels.
     */
    public static String breakLines(String text, int maxPixelsPerRow, Font font)
    {
        if (text == null)
            throw new IllegalArgumentException("text must be not-null!");

        // A negative width means "half the screen"; with a screen 1920 pixels wide the limit
        // becomes 960 pixels.
        if (maxPixelsPerRow < 0)
        {
            int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
            // maximal 1/2 des bildschirms ist ok
            maxPixelsPerRow = screenWidth / 2;
        }

        if (font == null)
            font = HELPER_LABEL.getFont();

        
        FontMetrics metrics = HELPER_LABEL.getFontMetrics(font);

        int rowStartPos = 0;
        int wordStartPos = 0;
        StringBuffer res = new StringBuffer(text.length());

        // in dieser Schleife wird die Kontrollvariable (die Iterator-Variable) geändert,
        // um eine Position erneut zu prüfen
        for (int pos = 0; pos < text.length(); pos++)
        {
            char currChar = text.charAt(pos);

            // Wortende, Zeilenumbruch oder Textende erreicht
            if (currChar == ' ' || currChar == '\n' || pos >= text.length()-1)
            {
                // Von Zeilenanfang bis jetzt
                String rowString = text.substring(rowStartPos, pos);
                int rowWidth = metrics.stringWidth(rowString);

                // breite ist größer als die erlaubte
                if (rowWidth > maxPixelsPerRow)
                {
                    // ist wortStart noch gleich rowStart, dann ist das wort
                    // sogar mehr als eine zeile lang... also pixelgenau zeichen-weise
                    // umbrechen
                    if (rowStartPos == wordStartPos)
                    {
                        // so lange jeweils 1 weiteres Zeichen zum String holen und überprüfen
                        // bis er nicht mehr passt
                        for (int cutPos = wordStartPos; cutPos < pos; cutPos++)
                        {
                            // Grows the candidate one character at a time; the first candidate
                            // that exceeds the width is appended whole, so each split row is at
                            // most one character over the limit.
                            rowString = text.substring(rowStartPos, cutPos);
                            rowWidth = metrics.stringWidth(rowString);

                            // breite ist größer als die erlaubte
                            if (rowWidth > maxPixelsPerRow)
                            {
                                // es passt nicht mehr... hier umbrechen
                                res.append(rowString);

                                // zeichen 'umbruch' signalisieren
                                res.append('-');
                                res.append('\n');

                                // Zeilenanfang neu setzen und
                                // zusaetzlich die Kontrollvariable um 1 zurueck schieben
                                rowStartPos = cutPos;
                                wordStartPos = cutPos;
                                // Together with the for-loop increment this re-examines the same
                                // separator, because the remaining row may still be too wide.
                                pos--;

                                // die Position erneut prüfen
                                break;
                            }
                        }

                    }
                    else
                    {
                        // die Zeile vor dem aktuellen Wort umbrechen
                        rowString = text.substring(rowStartPos, wordStartPos);
                        res.append(rowString);
                        res.append('\n');

                        // Zeilenanfang neu setzen und
                        // zusaetzlich die Kontrollvariable um 1 zurueck schieben
                        rowStartPos = wordStartPos;
                        // Re-checks the same separator with the new row start, since the moved
                        // word might itself be wider than a row.
                        pos--;
                    }
                }
                else
                {
                    // die Zeile passt noch, das nächste Wort beginnt hinter dem Trenner
                    wordStartPos = pos+1;

                    // wenn wir auf einen Zeilenumbruch stossen, diesen uebernehmen
                    if (currChar == '\n')
                    {
                        res.append(rowString);
                        res.append('\n');
                        rowStartPos = wordStartPos;
                    }
                }
            }
        }

        // Rest noch anhängen
        String rowString = text.substring(rowStartPos, text.length());
        res.append(rowString);
        return res.toString();
    }

    /**
     * Wandelt eine Dateigröße in einen lesbaren String mit Einheit (Byte, kB, MB, GB, TB) um
     */
    public static String fileSizeToString(long fileSize)
    {
        return fileSizeToString(fileSize, 3);
    }

    /**
     * Wandelt eine Dateigröße in einen lesbaren String mit Einheit (Byte, kB, MB, GB, TB) um
     */
    public static String fileSizeToString(long fileSize, int mantissa)
    {
        int power = 0;
        double asDouble = fileSize;

        // Divides while strictly greater than 1024, so exactly 1024 bytes stays "1024 Byte" and
        // 1025 becomes roughly "1.0 kB".
        while (asDouble > 1024)
        {
            asDouble = asDouble / 1024d;
            power ++;
        }

        // Double.toString may use exponent notation for very large or small values; truncation
        // below works on the raw characters of that text.
        StringBuffer buffer = new StringBuffer(Double.toString(asDouble));

        // mantissa counts characters, not digits after the point: with mantissa 3, 1.23456 is cut
        // to "1.2" and 12.345 to "12.", whose trailing point is then dropped.
        if (mantissa+1 < buffer.length())
        {
            // überzählige Stellen abschneiden
            buffer.delete(mantissa+1, buffer.length());

            // endet der String auf einen Punkt, diesen auch entfernen
            if (buffer.charAt(buffer.length()-1) == '.')
                buffer.delete(buffer.length()-1, buffer.length());
        }

        switch (power)
        {
            case 0:  buffer.append(" Byte"); break;
            case 1:  buffer.append(" kB"); break;
            case 2:  buffer.append(" MB"); break;
            case 3:  buffer.append(" GB"); break;
            case 4:  buffer.append(" TB"); break;
            // Beyond terabytes the unit is written as a power of two; power 5 gives "2^50 Byte".
            default: buffer.append(" 2^" + (10*power) + " Byte");
        }

        return buffer.toString();
    }


    /**
     * Prüft, ob die selektierten Elemente einer Liste um moveCount Zeilen verschoben
     * werden können. Steht der selektierte Bereich ganz am Anfang, sind keine negativen,
     * steht er ganz am Ende, keine positiven Werte möglich.
     */
    public static boolean canMoveSelection(JList list, int moveCount)
    {
        // Without any selection there is nothing to move in either direction.
        if (list.getSelectedIndex() == -1)
            return false;

        if (moveCount < 0)
        {
            // nach oben rücken
            int absMoveCount = moveCount * -1;
            int minSelection = list.getSelectionModel().getMinSelectionIndex();
            // Moving up by n needs at least n rows above the topmost selected row; minSelection 2
            // allows moves of -1 and -2.
            return absMoveCount <= minSelection;
        }
        else
        {
            // nach unten rücken
            int maxSelection = list.getSelectionModel().getMaxSelectionIndex();
            int rowCount = list.getModel().getSize();

            // The lowest selected row must stay inside the list; with 10 rows and the last
            // selection at row 7, a move of 2 is allowed and 3 is not. A moveCount of 0 passes
            // this test.
            return ((maxSelection + moveCount) < rowCount);
        }
    }

    public static void moveSelection(JList list, int moveCount)
    {
        int[] selection = list.getSelectedIndices();

        if (selection.length == 0)
            return;

        int rowCount = list.getModel().getSize();

        // auf mindestens 0
        int einfuegePos = list.getSelectedIndex() + moveCount;
        if (einfuegePos < 0)
            einfuegePos = 0;

        // hoechstens bis ganz am Ende
        if (einfuegePos > rowCount - selection.length)
            einfuegePos = rowCount - selection.length;

        // beim Verschieben nach unten zum Ende der Selektion scrollen
        int scrollPos = einfuegePos;
        if (moveCount > 0)
            scrollPos += selection.length-1;


        ListModel listModel = list.getModel();
        
        // Only a DefaultListModel offers remove and add; any other model is rejected before
        // anything is changed.
        if (!(listModel instanceof DefaultListModel))
        	throw new IllegalArgumentException("The model of the JList must be a DefaultListModel");

        DefaultListModel model = (DefaultListModel)listModel;
        Object[] rowArr = new Object[selection.length];

        // hole das Element aus der Liste, beginnend vom letzten!
        // wenn wir vom ersten beginnen, so rutsch die Liste der Reihe nach
        // immer um 1 auf und wir holen die falschen Elemente
        for (int i=selection.length-1; i >= 0; i--)
            rowArr[i] = model.remove(selection[i]);

        // Reinserting in ascending order keeps the selected rows in their original relative order.
        for (int i=0; i < rowArr.length; i++)
            model.add(einfuegePos+i, rowArr[i]);

        // The moved rows are selected again as one contiguous interval.
        list.getSelectionModel().setSelectionInterval(einfuegePos,
                                                      einfuegePos+selection.length-1);

        list.ensureIndexIsVisible(scrollPos);
    }


    /**
     * Zentriert das übergebene Fenster über seinem Frame oder, falls das nicht
     * möglich ist, über dem Bildschirm und zeigt es an.
     */
    public static void centerAndShow(Window w)
    {
        Dimension wD = w.getSize();
        Frame frame = getFrameForComponent(w);
        // A window is only centered on its frame if that frame exists, is a different window and
        // is on screen; otherwise the screen is used.
        boolean centerToParentFrame = frame != null && frame != w && frame.isShowing();
        
        // bei Plugin- und OLE-Frames auf den Bildschirm zentrieren
        if (frame != null)
        {
	    String frameClassName = frame.getClass().getName();

	    // These frames, found by class name, are treated as unusable for centering and the screen
	    // is used instead.
	    if (frameClassName.equals("sun.plugin.navig.win32.PluginFrame") || frameClassName.equals("sun.beans.ole.OleEmbeddedFrame"))
	    	centerToParentFrame = false;
         }
        
        Dimension frameD;
        Point framePos;

        // auf den Frame oder den gesamten Bildschirm zentrieren
        if (centerToParentFrame)
        {
            frameD = frame.getSize();
            framePos = frame.getLocation();
        }
        else
        {
            frameD = Toolkit.getDefaultToolkit().getScreenSize();
            framePos = new Point(0,0);
        }

        // Example: a 400x300 window over a 1000x800 frame at (100,50) ends at (400,300).
        Point wPos = new Point(framePos.x + (frameD.width  -wD.width)/2,
                               framePos.y + (frameD.height-wD.height)/2);
        
        // das Fenster darf nicht links oder oben aus dem Bildschirm ragen
        wPos.x = Math.max(0, wPos.x);
        wPos.y = Math.max(0, wPos.y);

        w.setLocation(wPos);
        w.show();
    }
    
    /**
     * Zentriert den übergebenen Dialog, zeigt ihn an und liefert ihn zurück.
     */
    public static JDialog centerAndShowDialog(JDialog d)
    {
        centerAndShow(d);
        return d;
    }

    /**
     * Prüft per Reflection, ob der Frame maximiert ist
     */
	public static boolean isFrameMaximized(Frame frame)
	{
		try
		{
	        // The Frame class is looked up once and cached in frameClass; the methods and the
	        // MAXIMIZED_BOTH constant are then accessed by reflection.
	        Method getExtendedState = (frameClass != null ? frameClass :  (frameClass = classForName("java.awt.Frame"))).getMethod("getExtendedState", null);

	        Integer state = (Integer)getExtendedState.invoke(frame, null);
	        
            int maximizedBoth = (frameClass != null ? frameClass :  (frameClass = classForName("java.awt.Frame"))).getField("MAXIMIZED_BOTH").getInt(null);
			
            return state.intValue() == maximizedBoth;
        }
		catch (Exception exc)
		{
		}
        
		return false;
	}
    
    /**
     * Zeigt einen Frame maximiert
     */
    public static void maximizeFrame(Frame frame)
    {
    	try
    	{
            int maximizedBoth = (frameClass != null ? frameClass :  (frameClass = classForName("java.awt.Frame"))).getField("MAXIMIZED_BOTH").getInt(null);

            Method setExtendedState = (frameClass != null ? frameClass :  (frameClass = classForName("java.awt.Frame"))).getMethod("setExtendedState", new Class[]{ int.class });
            
            setExtendedState.invoke(frame, new Integer(maximizedBoth));
        }
        catch (Exception exc)
        {
	        // per Reflection nicht möglich: Frame manuell auf Bildschirmgröße setzen

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            frame.setLocation(-4,-4);
            frame.setSize(screenSize.width + 8, screenSize.height - 20);
		}
    }

    /**
     * Liefert das Fenster, in dem die Komponente liegt, oder null.
     */
    public static Window getWindowForComponent(Component comp)
    {
        // Walks up the parent chain; a component that is not inside any window yields null.
        if (comp == null)
            return null;

        if (comp instanceof Window)
            return (Window)comp;

        return getWindowForComponent(comp.getParent());
    }

    
    
    public static Frame getFrameForComponent(Component parentComponent) {
        return JOptionPane.getFrameForComponent(parentComponent);
    }
    
    public static Component getFirstChildOfClass(Class childClass, Component parent)
    {
        // Depth-first search that also tests the starting component itself; the first match in
        // child order wins.
        if (childClass.isInstance(parent))
            return parent;

        if (parent instanceof Container)
        {
            Container cont = (Container)parent;
            
            for (int i=0; i < cont.getComponentCount(); i++)
            {
                Component child = cont.getComponent(i);
                
                Component wantedChild = getFirstChildOfClass(childClass, child);
                
                if (wantedChild != null)
                    return wantedChild;
            }
            
            return null;
        }
        else
            return null;
    }

    /**
     * Fügt für die übergebene Komponente eine Direkthilfe ein. Ein Rechtsklick
     * auf die Komponente zeigt ein Popup-Menü an. Damit kann die
     * Direkthilfe aufgerufen werden.
     * <P>
     * Der {@link MouseListener} wird an die übergebene Komponente und rekursiv
     * an alle ihre Kinder gehängt.
     */
    public static DirectHelpListener addDirectHelp(Component comp, String helpText)
    {
        return new DirectHelpListener(comp, helpText);
    }

    public static Object[] showOrderDialog(Component parent, String title,
                                        String description, Object[] allItems, int separatorPos)
    {
        // A one-element array lets the listener write the result; it stays null when the dialog is
        // cancelled or closed.
        final Object result[] = { null };

        final JDialog dlg = createDialog(parent, true);
        dlg.setTitle(title);

        final JPanel main = new JPanel(new BorderLayout());
        main.setBorder(Global.DIALOG_BORDER);

        dlg.setContentPane(main);
        JPanel p1;


        p1 = new JPanel(new TabLayout(1));
        main.add(p1, BorderLayout.CENTER);

        if (description != null)
            p1.add(UiToolkit.createLabelTextArea(description));

        final JListOrderComponent orderComp = new JListOrderComponent(allItems, separatorPos);
        p1.add(orderComp);

        p1.add(new JLabel());
        p1.add(new JSeparator());

        p1 = new JPanel();
        main.add(p1, BorderLayout.SOUTH);

        JButton okButton = new JButton(mRes.getString("shared.ok", "OK"));
        okButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt)
        {
            result[0] = orderComp.getOrder();
            dlg.dispose();
        } });
        p1.add(okButton);
        dlg.getRootPane().setDefaultButton(okButton);

        JButton cancelButton = new JButton(mRes.getString("shared.cancel", "Abbrechen"));
        cancelButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt)
        {
            dlg.dispose();
        } });
        p1.add(cancelButton);

        dlg.pack();
        // The dialog is modal, so this call blocks until OK or Cancel disposes it.
        centerAndShowDialog(dlg);

        return (Object [])result[0];
    }
    
    public static Object[] showOrderDialog(Component parent, String title,
            String description, Object[] currOrder, Object[] allItems)
    {
        Object[] sortedAllItems = HorizontalOrderComponent.sortItems(currOrder, allItems);
        // After sorting, the current order comes first, so its length marks the separator
        // position.
        return showOrderDialog(parent, title, description, sortedAllItems, currOrder.length);
    }

    /**
     * Zeigt einen JOptionPane-Dialog, dessen Text automatisch umgebrochen wird.
     */
    public static JDialog showOptionPaneDialog(Component parent, String message, String title,
                                       int messageType, boolean modal)
    {
        return showOptionPaneDialog(parent, message, title, messageType, modal,
                                    JOptionPane.DEFAULT_OPTION, null, null, null);
    }
    
    /**
     * Zeigt einen JOptionPane-Dialog, dessen Text automatisch umgebrochen wird.
     */
    public static JDialog showOptionPaneDialog(Component parent, String message, String title,
                                       int messageType, boolean modal,
                                       int optionType, Icon icon, Object[] options, Object initialValue)
    {
        Window parentWin = getBestDialogParent(parent);
        JOptionPane op;
        JDialog dlg;

        // The message is always wrapped to half the screen width before it is shown.
        message = breakLines(message);
        
        op = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
        dlg = op.createDialog(parentWin, title);
        // Closing the dialog empties its content pane, so the pane is kept for the answer.
        dlg.getRootPane().putClientProperty(JOptionPane.class, op);
        
        // createDialog liefert immer einen modalen Dialog
        dlg.setModal(modal);
        
        dlg.show();
        
        // Only a modal dialog is disposed here, since show() has returned once the user answered;
        // the returned dialog can still be asked for the selected option.
        if (modal)
            dlg.dispose();
        
        return dlg;
    }
    
    /**
     * Ermittelt den vom Anwender ausgewählten Button aus einem Dialog (kommt als Rückgabe des
     * Dialog-Objektes von showOptionPaneDialog(), dazu muss aber modal sein
     */
    public static int getSelectedOptionFromOptionPaneDialog(JDialog dlg)
    {
        // The option pane that showOptionPaneDialog kept with the dialog.
        JOptionPane op = (JOptionPane)dlg.getRootPane().getClientProperty(JOptionPane.class);
        
        if (op == null)
            throw new NullPointerException("This dialog has no JOptionPane child");
        
        Object selectedOption = op.getValue();
        Object[] options = op.getOptions();
        
        // Without custom options there is no index to report, so -1 is returned.
        if (options == null)
           return -1;
           
        // Compared by identity, so only the very option objects passed in are found; closing the
        // dialog without choosing also gives -1.
        for (int i=0; i < options.length; i++)
            if (selectedOption == options[i])
                return i;
        
        return -1;
    }

    /**
     * Zeigt eine Fehlermeldung in einem JOptionPane-Dialog an.
     */
    public static JDialog showErrorDialog(Component parent, String errorMessage)
    {
        return showErrorDialog(parent, errorMessage, true);
    }
    
    public static JDialog showErrorDialog(Component parent, String errorMessage, boolean modal)
    {
        String msg = mRes.getString("ui.UiToolkit.error", "Fehler");

        return showOptionPaneDialog(parent, errorMessage, msg, JOptionPane.ERROR_MESSAGE, modal);
    }
        
    public static void showErrorDialog(Component parent, String errorMessage, Throwable error)
    {
        // Stacktrace der Exception als Text ermitteln
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The PrintWriter flushes on println, so the stack trace is in the byte stream before it
        // is read.
        error.printStackTrace(new PrintWriter(stream, true));

        String stackTrace = UtilToolkit.replaceSubstring(stream.toString(),"\t","  ");
        
        showErrorDialog(parent, errorMessage, stackTrace);
    }

    public static void showErrorDialog(final Component parent, String errorMessage, final String stackTrace)
    {                                           
        String msgError = mRes.getString("ui.UiToolkit.error", "Fehler");
        String msgOk = mRes.getString("shared.ok", "OK");

        String msgViewStack = mRes.getString("ui.UiToolkit.viewStacktrace", "Stacktrace ansehen");
        boolean nochmalZeigen;

        Object[] options = { msgOk, msgViewStack };

        // After the stack trace is viewed the error dialog is shown again; only OK or closing the
        // dialog ends the loop.
        do     
        {   
	        JDialog dlg = UiToolkit.showOptionPaneDialog(parent, errorMessage, msgError, JOptionPane.ERROR_MESSAGE, true, 
	                                             JOptionPane.DEFAULT_OPTION, null, options, options[0]);

	        int choice = getSelectedOptionFromOptionPaneDialog(dlg);
	        
	        // nochmalZeigen wird am Ende der Schleife ausgewertet
	        nochmalZeigen = false;

	     
	        switch (choice)
	        {
		        default: break;
		        case 1:
		        	JTextArea ta = new JTextArea(stackTrace, 10, 50);
		    		ta.select(0,0);
		
		        	String msgStacktrace = mRes.getString("ui.UiToolkit.Stacktrace", "Stacktrace");
		        	
		            final JDialog stacktraceDlg = createDialog(parent, true);
		            stacktraceDlg.setTitle(msgStacktrace);
		            
		            JPanel main = new JPanel(new BorderLayout());
		            
		            stacktraceDlg.setContentPane(main);
		            main.setBorder(Global.DIALOG_BORDER);
		            main.add(new JScrollPane(ta), BorderLayout.CENTER);
		
		
		            JPanel buttonPanel = new JPanel();
		            main.add(buttonPanel, BorderLayout.SOUTH);
		            
		            String msgClose = mRes.getString("shared.close", "Schlie\u00dfen");
		            
		            JButton closeButton = new JButton(msgClose);
		            closeButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt)
		            {
		                stacktraceDlg.dispose();
		            } });
		            buttonPanel.add(closeButton);
		            
		            stacktraceDlg.getRootPane().setDefaultButton(closeButton);
		            
		            stacktraceDlg.pack();
		            UiToolkit.centerAndShowDialog(stacktraceDlg);
		            
		            nochmalZeigen = true;
		            
		            break;
	  	    }
        } while (nochmalZeigen);
    }
    
    /**
     * Zeigt einen Hinweis in einem JOptionPane-Dialog an.
     */
    public static JDialog showMessageDialog(Component parent, String message)
    {
        return showMessageDialog(parent, message, true);
    }
    
    public static JDialog showMessageDialog(Component parent, String message, boolean modal)
    {
        String msgMessage = mRes.getString("ui.UiToolkit.message", "Hinweis");
        
        return showOptionPaneDialog(parent, message, msgMessage, JOptionPane.INFORMATION_MESSAGE,
                                            modal);
    }

    /**
     * Zeigt eine Warnung in einem JOptionPane-Dialog an.
     */ 
    public static JDialog showWarningDialog(Component parent, String message)
    {
        return showWarningDialog(parent, message, true);
    }
    
    /**
     * Zeigt eine Warnung in einem JOptionPane-Dialog an.
     */
    public static JDialog showWarningDialog(Component parent, String message, boolean modal)
    {
        String msgWarning = mRes.getString("ui.UiToolkit.warning", "Warnung");
        
        return showOptionPaneDialog(parent, message, msgWarning, JOptionPane.WARNING_MESSAGE,
                                            modal);
    }

    /**
     * Zeigt einen modal Dialog und 2 Buttons
     * (links &bdquo;Ja&ldquo;, rechts &bdquo;Nein&ldquo;) 
     *
     * @return true, wenn Ja gedrückt wurde
     */
    public static boolean showYesNoDialog(Component parent, String frage)
    {
        return showYesNoDialog(parent, frage, true);
    }
    
    /**
     * Zeigt einen modal Dialog und 2 Buttons
     * (links &bdquo;Ja&ldquo;, rechts &bdquo;Nein&ldquo;) 
     *
     * @return true, wenn Ja gedrückt wurde
     */
    public static boolean showYesNoDialog(Component parent, String frage, boolean yesIsDefault)
    {
        String msgYes = mRes.getString("shared.yes", "Ja");
        String msgNo = mRes.getString("shared.no", "Nein");
        String msgQuestion = mRes.getString("ui.UiToolkit.question", "Frage");
        
        Object[] options = { msgYes, msgNo };

        JDialog dlg = UiToolkit.showOptionPaneDialog(parent, frage, msgQuestion, JOptionPane.QUESTION_MESSAGE, true,
                                         JOptionPane.DEFAULT_OPTION, null, options, 
                                         yesIsDefault ? msgYes : msgNo);
                                         
        int choice = getSelectedOptionFromOptionPaneDialog(dlg);
        
        // Index 0 is "Yes"; "No" and closing the dialog both give false.
        return choice == 0;
    }
    
    /**
     * Zeigt einen modal Dialog und 3 Buttons
     * (links &bdquo;Ja&ldquo;, mitte &bdquo;Nein&ldquo;, rechts &bdquo;Abbrechen&ldquo;) 
     *
     * @return <TT>CHOICE_YES</TT>, <TT>CHOICE_NO</TT> oder <TT>CHOICE_CANCEL</TT>
     */
    public static int showYesNoCancelDialog(Component parent, String frage)
    {
        return showYesNoCancelDialog(parent, frage, true);
    }

    /**
     * Zeigt einen modal Dialog und 3 Buttons
     * (links &bdquo;Ja&ldquo;, mitte &bdquo;Nein&ldquo;, rechts &bdquo;Abbrechen&ldquo;) 
     *
     * @return <TT>CHOICE_YES</TT>, <TT>CHOICE_NO</TT> oder <TT>CHOICE_CANCEL</TT>
     */
    public static int showYesNoCancelDialog(Component parent, String frage, boolean yesIsDefault)
    {
        String msgYes = mRes.getString("shared.yes", "Ja");
        String msgNo = mRes.getString("shared.no", "Nein");
        String msgCancel = mRes.getString("shared.cancel", "Abbrechen");
        String msgQuestion = mRes.getString("ui.UiToolkit.question", "Frage");
        
        String[] options = { msgYes, msgNo, msgCancel };

        JDialog dlg = UiToolkit.showOptionPaneDialog(parent, frage, msgQuestion, JOptionPane.QUESTION_MESSAGE,
                                         true, JOptionPane.DEFAULT_OPTION, null, options,
                                         yesIsDefault ? options[0] : options[1]);
        
        int choice = getSelectedOptionFromOptionPaneDialog(dlg);

        switch (choice)
        {
            case 0: return CHOICE_YES;
            case 1: return CHOICE_NO;
            // Closing the dialog without a choice counts as cancel.
            default: return CHOICE_CANCEL;
        }
    }
    
    /**
     * Zeigt einen modal Dialog der es dem Benutzer ermöglicht ein Objekt
     * aus einer Auswahlliste auszuwählen
     */
    public static Object showSelectFromListDialog(Component parent, String title, Object[] list)
    {
        final JDialog dlg = createDialog(parent, true);
        dlg.setTitle(title);
        
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
        dlg.setContentPane(main);

        final JList typeList = new JList(list);
        typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first entry is preselected, so OK returns it unless the user changes the choice; an
        // empty list gives null.
        typeList.setSelectedIndex(0);

        main.add(new JScrollPane(typeList), BorderLayout.CENTER);

        JPanel p1 = new JPanel();
        main.add(p1, BorderLayout.SOUTH);

        final Object[] selectedObject = { null };

        // knopf
        String msg = mRes.getString("shared.ok", "OK");
        JButton b;
        p1.add( (b=new JButton(msg)) );
        b.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt)
        {
            selectedObject[0] = typeList.getSelectedValue();
            dlg.dispose();
        } });
        dlg.getRootPane().setDefaultButton(b);

        msg = mRes.getString("shared.cancel", "Abbrechen");
        p1.add( (b=new JButton(msg)) );
        b.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt)
        {
            dlg.dispose();
        } });

        dlg.pack();
        centerAndShow(dlg);

        return selectedObject[0];
    }
    
    /**
     * Erzeugt einen Lizenz-Dialog für ein Freeware-Programm.
     */
    public static JDialog createLicenceDialog(Component parent, String programName)
    {
        return SerialManager.getInstance().createFreewareLicenceDialog(parent, programName).getDialog();
    }
    
    /**
     * Diese Hilfsklasse kümmert sich um das Handling für die Direkthilfe. Sie muss sich
     * also um das direkte Ereignishandling kümmern, um den Popup-Dialog zu zeigen.
     */
    public static class DirectHelpListener
    {
        Component mOwner;
        String mHelpText;
        Point mMouseLocation;
        /**
         * Static, so only one help window exists for the whole program, no matter how many
         * listeners are registered.
         */
        static Window mHelpWin;
            
        DirectHelpListener(Component owner, String helpText)
        {
            mOwner = owner;
            mHelpText = helpText;
            MouseListener mouseListener = new MouseAdapter()
            {
                public void mouseClicked(MouseEvent evt)
                {
                    if (SwingUtilities.isRightMouseButton(evt))
                    {
                        JPopupMenu popupMenu = new JPopupMenu();
                        String msg = mRes.getString("ui.UiToolkit.directHelp", "Direkthilfe");
                        JMenuItem directHelpMI = new JMenuItem(msg);
                        
                        // Position der Maus auf dem Schirm
                        mMouseLocation = 
                            ((Component)evt.getSource()).getLocationOnScreen();
                        mMouseLocation.x += evt.getX();
                        mMouseLocation.y += evt.getY();
                        
                        directHelpMI.addActionListener(
                               new ActionListener()
                               {
                                   public void actionPerformed(ActionEvent e)
                                   {
                                       showHelpWin();
                                   }
                               }
                        );
                        popupMenu.add(directHelpMI);
                        popupMenu.pack();
                        popupMenu.show((Component)evt.getSource(), evt.getX(), evt.getY());
                    }
                }
            };
            
            // The listener goes to every child as well, because clicks on children do not reach
            // the parent's listeners.
            addMouseListenerToAllChildren(mOwner, mouseListener);
        }
        
        /**
         * Hängt den übergebenen {@link MouseListener} an die übergebene Komponente
         * und rekursiv an alle ihre Kinder.
         */
        private void addMouseListenerToAllChildren(Component comp, MouseListener mouseListener)
        {
            comp.addMouseListener(mouseListener);
            
            if (comp instanceof Container)
            {
                Container container = (Container)comp;
                
                for (int i = 0; i < container.getComponentCount(); i++)
                    addMouseListenerToAllChildren(container.getComponent(i), mouseListener);
            }
        }
        
        /**
         * Wenn kein aktuelles Direkthilfe-Fenster ansteht, so wird ein solches erzeugt und
         * gezeigt. Andernfalls wird dieses geschlossen.
         * Es kann pro Programm nur ein Direkthilfe-Fenster aktiv sein.
         */
        public void showHelpWin()
        {
            Point ownerLocation;      // Position der Komponente auf dem Schirm
            int helpWinX;             // X-Position des Fensters auf dem Schirm
            int helpWinY;             // Y-Position des Fensters auf dem Schirm
            Dimension helpWinSize;    // tatsächliche Größe des Fensters
            Dimension screenSize;     // Bildschirmgröße
            
            // Calling this while a help window is open closes it instead of opening a second one.
            if (mHelpWin != null)
            {
                mHelpWin.dispose();
                mHelpWin = null;
                return;
            }
            
            Window parentWin = UiToolkit.getWindowForComponent(mOwner);
            
            mHelpWin = new Window(parentWin);
            mHelpWin.setLayout(new BorderLayout());

            JPanel main = new JPanel(new BorderLayout());
            main.setBorder(BorderFactory.createLineBorder(Color.black,2));
            mHelpWin.add(main, BorderLayout.CENTER);
            
            String helpText = UiToolkit.breakLines(mHelpText);
            JTextArea ta = new JTextArea(helpText);
            ta.setEditable(false);
            ta.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            main.add(ta,BorderLayout.CENTER);

            ta.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e)
                {
                    // Clicking the help text closes the window and clears the shared reference so
                    // the next call opens a new one.
                    mHelpWin.dispose();
                    mHelpWin = null;
                }
            });

            mHelpWin.pack();
            
            ownerLocation = mOwner.getLocationOnScreen();
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The usable height is reduced by 32 pixels, leaving space at the bottom of the
            // screen.
            screenSize.height -= 32;
            helpWinSize = mHelpWin.getSize();
            
            if (mMouseLocation != null)
                // versuchen, das Popup mittig unter der Maus anzuzeigen
                helpWinX = mMouseLocation.x - helpWinSize.width / 2;
            else
                // versuchen, das Popup mittig unter dem Owner anzuzeigen
                helpWinX = ownerLocation.x + mOwner.getWidth() / 2 - helpWinSize.width / 2;
                
            // Placed just below the owner; if it would not fit above the reduced screen bottom, it
            // is placed above the owner instead. The X position is not clamped.
            helpWinY = ownerLocation.y + mOwner.getHeight();
            
            // würde das Fenster unten aus dem Bildschirm ragen?
            if (helpWinY > screenSize.height - helpWinSize.height)
            {
                // ja, das Hilfefenster über der Komponente anzeigen
                helpWinY = ownerLocation.y - helpWinSize.height;
            }
            
            mHelpWin.setLocation(helpWinX, helpWinY);
            mHelpWin.show();
            
        }
    }
    
    static Class classForName(String className)
    {
    	try
    	{
    		return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is turned into an Error, which the reflection helpers above catch as
            // an Exception only if it is one; NoClassDefFoundError passes through them.
            throw new NoClassDefFoundError(e.getMessage());
        }
        
    }
}
