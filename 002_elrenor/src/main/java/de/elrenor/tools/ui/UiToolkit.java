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

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/** UI toolkit.
 */
public class UiToolkit
{
	/** Resources.
	 */
	protected static ResourceManager mRes = Global.RESOURCE;
	// Hilfs-Label
	protected static final JLabel HELPER_LABEL = new JLabel();
	/** "Ja".
	 */
	public static final int CHOICE_YES = 1;
	/** "Nein".
	 */
	public static final int CHOICE_NO = 2;
	/** "Abbrechen".
	 */
	public static final int CHOICE_CANCEL = 3;
	/** Zero insets.
	 */
	public static final Insets ZERO_INSETS = new Insets(0, 0, 0, 0);

	/** Erzeugt einen Tooltip-Text aus einem Text. Verwendet HTML.
	 */
	public static String createHtmlToolTipText(String text)
	{
		return "<html><body><font face=\"Dialog\" size=-1>" + text + "</font></body></html>";
	}

	/** Erzeugt ein AudioClip aus einer Datei in einem JAR.
	 * Liefert null, wenn die Datei nicht gelesen werden kann.
	 */
	public static AudioClip createAudioClipOfJar(String fileName)
	{
		return createAudioClipOfJar(fileName, null);
	}

	/** Erzeugt ein AudioClip aus einer Datei in einem JAR.
	 * Liefert null, wenn die Datei nicht gelesen werden kann.
	 * Um das richtige JAR auszusuchen, wird eine Klasse
	 * uebergeben.
	 */
	public static AudioClip createAudioClipOfJar(String fileName, Class srcClass)
	{
		try
		{
			byte[] buffer = IOToolkit.loadFileFromJar(fileName, srcClass);

			// The JAR bytes are written to a temporary file first, because newAudioClip takes a
			// URL. If the file can't be deleted right away, it is deleted on exit. Any
			// IOException, including one from the JAR read, yields null.
			File tmpFile = IOToolkit.createTempFile();
			FileOutputStream fOut = new FileOutputStream(tmpFile);
			fOut.write(buffer);
			fOut.close();

			AudioClip clip = Applet.newAudioClip(tmpFile.toURL());
			if (!tmpFile.delete()) tmpFile.deleteOnExit();

			return clip;
		}
		catch (IOException exc)
		{
			return null;
		}
	}

	/** Creates a toolbar button.
	 * If icon is null, a button with text is created instead.
	 */
	public static JButton createToolBarButton(String text, ImageIcon icon)
	{
		JButton b;
		ImageIcon disabledIcon = null;
		
		// Without an icon, a plain text button is created, and the disabled icon and the hover
		// listener are skipped.
		if ( icon == null )
		{
			b = new JButton(text);
		}
		else
		{
			b = new JButton(icon);
			b.setToolTipText(text);
			// The border is shown only while the mouse is over an enabled button. Leaving the
			// button always hides it.
			b.setBorderPainted(false);
			// Bild für Disabled erzeugen, schön grau
			disabledIcon =
				new ImageIcon( ImageToolkit.createGrayscaleImage(icon.getImage()) );
			if ( disabledIcon != null ) b.setDisabledIcon(disabledIcon);

			b.addMouseListener( new MouseAdapter()
			{
				public void mouseEntered(MouseEvent evt)
				{	if ( b.isEnabled() )
					{
						b.setBorderPainted(true);
					}
				}
	
				public void mouseExited(MouseEvent evt)
				{
					b.setBorderPainted(false);
				}
			} );
		}

		b.setMargin(new Insets(0,0,0,0));
		b.setFocusPainted(false);

		return b;
	}
	
	/** Creates a toolbar button.
	 * If iconDateiname is null, a button with text is created instead.
	 */
	public static JButton createToolBarButton(String text, String iconDateiname)
	{
		ImageIcon icon = null;
		if ( iconDateiname != null )
		{
			icon = ImageToolkit.createImageIconOfJar(iconDateiname);
		}

		return createToolBarButton(text, icon);
	}

	/** Creates a toolbar button.
	 * If iconDateiname is null, a button with text is created instead.
	 */
	public static JButton createToolBarButtonOfJar
		(String text, String iconDateiname)
	{
		ImageIcon icon = null;
		if ( iconDateiname != null )
		{
			icon = ImageToolkit.createImageIconOfJar(iconDateiname);
		}
		return createToolBarButton(text, icon);
	}

	/** Creates a dialog with the correct parent window, e.g. when
	 * a modal dialog is open.
	 */
	public static JDialog createDialog(Component parent, boolean modal)
	{
		JDialog dlg;
		Window parentWin;

		parentWin = getBestDialogParent(parent);

		// A null parent window also takes the Frame constructor, which makes an ownerless dialog.
		if (parentWin instanceof Frame || parentWin == null)
		{
			dlg = new JDialog( (Frame)parentWin, modal );
		}
		else if (parentWin instanceof Dialog)
		{
			dlg = new JDialog( (Dialog)parentWin, modal );
		}
		else
			throw new IllegalArgumentException("parent has surrounding Window of unknown type: " + parentWin.getClass());

		return dlg;
	}
	
	/** Returns the innermost modal child of parent
	 * or parent itself if there is no modal child.
	 */
	public static Window getLastModalChildOf(Window parent)
	{
		// Follows the first visible modal dialog it finds among the owned windows, then recurses
		// into it. Only one chain is followed, so if several modal dialogs are open at the same
		// level, the first one listed wins.
		Window[] children = parent.getOwnedWindows();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof Dialog)
			{
				Dialog dlg = (Dialog)children[i];
				if (dlg.isVisible() && dlg.isModal())
				{
					return getLastModalChildOf(dlg);
				}
			}
		}
		return parent;
	}
	
	/** Returns the innermost visible modal dialog of the component's frame.
	 * If there is none, returns the Frame associated with that component.
	 */
	public static Window getBestDialogParent(Component parent)
	{
		// getFrameForComponent falls back to the shared root frame of JOptionPane when no frame is
		// found, so root is never null here.
		Frame root = getFrameForComponent(parent);

		return getLastModalChildOf(root);
	}

	/** Icon-Button. Auf dem Button wird nur ein Icon abgebildet.
	 * Wird der Mauspfeil auf den Button gehalten, wird ein Rand
	 * angezeigt.
	 * @param dateiname ggf. null. Wird dann nur ein leerer
	 * Button erzeugt.
	 */
	public static JButton createIconButton(String dateiname)
	{
		return createToolBarButton(null, dateiname);
	}

	/** Erzeugt ein JTextArea, das wie ein JLabel aussieht, aber
	 * mehrere Zeilen haben kann.
	 */
	public static JTextArea createLabelTextArea(String text)
	{
		JLabel lab = new JLabel();
		JTextArea res = new JTextArea(text);
		res.setFont(lab.getFont());
		res.setForeground(lab.getForeground());
		res.setOpaque(false);
		res.setEditable(false);

		return res;
	}

	/** Berechnet die Breite eines Strings im uebergebenen Font.
	 */
	public static int getStringWidth(String str, Font font)
	{
		// A null string has a width of 0.
		if ( str == null ) return 0;
		FontMetrics metrics =
			HELPER_LABEL.getFontMetrics(font);
		return metrics.stringWidth(str);
	}

	/** Paint a border string.
	 * @param borderColor Farbe des Randes
	 */
	public static void drawBorderedString(
		Graphics grp, String text,
		int x, int y, Color textColor, Color borderColor)
	{
		// Border
		grp.setColor(borderColor);
		for ( int yBorder=-1; yBorder<=1; yBorder++ )
		{
			for ( int xBorder=-1; xBorder<=1; xBorder++ )
			{
				// The text is drawn at the eight positions one pixel around it to form the
				// outline, then once more on top in the text colour.
				if ( xBorder != 0 || yBorder != 0 )
				{
					grp.drawString(text, x+xBorder, y+yBorder);
				}
			}
		}

		// Text
		grp.setColor(textColor);
		grp.drawString(text, x, y);
	}

	/** Wrap lines automatically to half the screen width.
	 */
	public static String breakLines(String text)
	{
		return breakLines(text, -1, null);
	}

	/** Zeilen umbrechen. text hat eine beliebige Anzahl von Zeilen,
	 * die durch \n getrennt sind.
	 * @param maxPixelsPerRow Maximale Zeilenbreite in Pixeln. Werte
	 * kleiner 0 bedeuten die halbe Bildschirmbreite.
	 * @param font Font, der auf die Zeile angewendet wird. Bei null
	 * wird der Font eines JLabel genommen.
	 */
	public static String breakLines(String text, int maxPixelsPerRow, Font font)
	{
		if ( text == null )
			throw new IllegalArgumentException("text must be not-null!");

		// Any negative width means half the screen width. For example, a screen 1920 pixels wide
		// gives 960. A width of 0 is kept as given, which forces every word to be hyphen-split.
		if ( maxPixelsPerRow < 0 )
		{
			int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
			maxPixelsPerRow = screenWidth / 2;
		}

		// Font metrics come from a shared label, so no component has to be shown to measure text.
		if ( font == null ) font = HELPER_LABEL.getFont();
		FontMetrics metrics =
			HELPER_LABEL.getFontMetrics(font);

		int rowStartPos = 0, wordStartPos = 0;
		StringBuffer res = new StringBuffer(text.length());
		String rowString;
		int rowWidth;

		char currChar;
		// Scans one row at a time. A break is checked at every space, at every newline and at the
		// last character. The row under test always runs from rowStartPos up to the current pos.
		// For the last character the substring stops before it, so the final character is never
		// counted in the width. The tail after the loop appends it unchecked.
		for ( int pos = 0; pos < text.length(); pos++ )
		{
			currChar = text.charAt(pos);

			if ( currChar == ' ' || currChar == '\n' || pos >= text.length()-1 )
			{
				rowString = text.substring(rowStartPos, pos);
				rowWidth = metrics.stringWidth(rowString);

				// Where the row overflows, pos is stepped back by one so that the same break
				// character is tested again against the new, shorter row. This relies on the row
				// having been shortened before the retry. Otherwise the loop would repeat forever.
				if ( rowWidth > maxPixelsPerRow )
				{
					// Zeile war zu lang...
					if ( rowStartPos == wordStartPos )
					{
						// ... und zu lang fuer ein Wort: Hyphen wrap
						for ( int cutPos = wordStartPos; cutPos < pos; cutPos++ )
						{
							rowString = text.substring(rowStartPos, cutPos);
							rowWidth = metrics.stringWidth(rowString);
							if ( rowWidth > maxPixelsPerRow )
							{
								// Zu lang; aktuelles Char ist schon zu viel
								res.append(rowString);
								res.append('-');
								res.append('\n');
								rowStartPos = wordStartPos = cutPos;
								// Wort an aktuellem Character fortsetzen
								pos--;
								break;
							}
						}
					}
					else
					{
						// ... mit mehreren Worten: Word wrap
						rowString = text.substring(rowStartPos, wordStartPos);
						res.append(rowString);
						res.append('\n');
						rowStartPos = wordStartPos;
						// Wort an aktuellem Character fortsetzen
						pos--;
					}
				}
				else
				{
					// Zeile war nicht zu lang
					wordStartPos = pos + 1;

					// Ggf. sofort neue Zeile
					if ( currChar == '\n' )
					{
						res.append(rowString);
						res.append('\n');
						rowStartPos = wordStartPos;
					}
				} // if
			} // if
		} // for

		// Whatever remains after the last break becomes the final row, without any width check.
		rowString = text.substring(rowStartPos, text.length());
		res.append(rowString);

		return res.toString();
	}

	/** Stellt ein Window in der Mitte des dazu passenden Fensters dar.
	 * Das passende Fenster ist das umschliessende Frame, sonst der Bildschirm.
	 */
	public static void centerAndShow(Window w)
	{
		Dimension wD = w.getSize();

		// Fenster, an das sich das Window orientiert
		Frame frame = UiToolkit.getFrameForComponent(w);

		// Evtl. nichts gefunden oder das Window steht schon allein da
		boolean centerToParentFrame =
			(frame != null && frame != w && frame.isShowing());

		// Ist das Parent Frame ein Browser-Plugin-Frame, wird
		// stattdessen auf dem Bildschirm zentriert.
		if ( frame != null )
		{
			String frameClassName = frame.getClass().getName();
			// Frames of these classes are treated as absent, and the window is centred on the
			// screen instead.
			if ( "sun.plugin.navig.win32.PluginFrame".equals(frameClassName) ||
				  "sun.beans.ole.OleEmbeddedFrame".equals(frameClassName) )
				centerToParentFrame = false;
		}

		Dimension frameD;
		Point framePos;
		if ( centerToParentFrame )
		{
			// Groesse
			frameD = frame.getSize();
			// Position
			framePos = frame.getLocation();
		}
		else
		{
			// Groesse
			frameD =  Toolkit.getDefaultToolkit().getScreenSize();
			// Position
			framePos = new Point(0,0);
		}

		// Centres against the frame or the screen. Negative coordinates are clamped to 0 so the
		// window's top-left corner stays on screen when the window is larger than its reference
		// area.
		Point wPos = new Point (
			framePos.x + (frameD.width - wD.width) / 2,
			framePos.y + (frameD.height - wD.height) / 2
		);
		wPos.x = Math.max(0, wPos.x);
		wPos.y = Math.max(0, wPos.y);

		w.setLocation(wPos);

		w.show();
	}

	/** Stellt ein Window in der Mitte des Frames dar, an das das Window
	 * angehaengt ist - oder, falls es kein solches Frame gibt, in der
	 * Mitte des Desktops.
	 * @return Das uebergebene Parameter-Objekt, fuer
	 * <code>final Objekt finalObjektVar = UiToolkit.centerAndShowDialog(dlg)</code>
	 */
	public static JDialog centerAndShowDialog(JDialog d)
	{
		centerAndShow(d);
		return d;
	}

	/** Stellt ein Frame so dar, dass es vollstaendig
	 * den Bildschirm belegt.
	 */
	public static void maximizeFrame(Frame f)
	{
		Dimension screenD;

		screenD = Toolkit.getDefaultToolkit().getScreenSize();
		// The frame is pushed 4 pixels off each side, and the bottom 20 pixels are left free. For
		// example, a 1024x768 screen gives a frame at (-4,-4) of size 1032x748.
		final int INSETS_WIDTH = 4, INSETS_HEIGHT = 4;
		// Platz fuer die TaskBar unten
		final int TASKBAR_HEIGHT = 20;

		f.setLocation(
			-INSETS_WIDTH,
			-INSETS_HEIGHT
		);
		f.setSize(
			screenD.width + INSETS_WIDTH*2,
			screenD.height - TASKBAR_HEIGHT
		);
	}

	/** Returns the window that contains the component, or null
	 * if the component is not contained in a window.
	 */
	public static Window getWindowForComponent(Component comp)
	{
		if (comp == null)
			return null;
		else if (comp instanceof Window)
			return (Window)comp;
		else
			return getWindowForComponent(comp.getParent());
	}

	/** Returns the frame of the component, as determined by
	 * JOptionPane.getFrameForComponent().
	 */
	public static Frame getFrameForComponent(Component parentComponent)
	{
		return JOptionPane.getFrameForComponent(parentComponent);
	}

	/** Depth-first search for the first component (parent itself included)
	 * that is an instance of childClass; null if there is none.
	 */
	public static Component getFirstChildOfClass(Class childClass, Component parent)
	{
		// parent itself is tested first, so if it matches, it is the one returned.
		if (childClass.isInstance(parent))
			return parent;
		else if (parent instanceof Container)
		{
			Container cont = (Container) parent;
			Component child, wantedChild;
			for (int i = 0; i < cont.getComponentCount(); i++)
			{
				child = cont.getComponent(i);
				wantedChild = getFirstChildOfClass(childClass, child);
				if (wantedChild != null)
				{
					return wantedChild;
				}
			}
			return null;
		}
		else
			return null;
	}

	/** Behandelt ein Direkt-Hilfe-Objekt.
	 * Der Aufruf befestigt den Listener dazu, um bei einem Mausklick
	 * evtl. Hilfefenster darzustellen.
	 * @see DirectHelpListener
	 */
	public static DirectHelpListener addDirectHelp(Component comp, String helpText)
	{
		return new DirectHelpListener(comp, helpText);
	}

	/** Display a dialog that lets the user order several items.
	 * @param currOrder the current order; must not be null.
	 * @param allItems must contain at least all items in currOrder; the
	 *   order is not yet of any relevance.
	 * @return the new order; null on cancel.
	 * @see #showOrderDialog(Component, String, String, Object[], int)
	 */
	public static Object[] showOrderDialog(Component parent, String title,
		String description, Object[] currOrder, Object[] allItems)
	{
		Object[] sortedAllItems =
			HorizontalOrderComponent.sortItems(currOrder, allItems);
		// currOrder.length marks where the selected items end in the sorted array, so currOrder
		// must not be null.
		return showOrderDialog(parent, title, description, sortedAllItems, currOrder.length);
	}

	/** Dialog zum Ordnen von Items.
	 * @param description Beschreibung des Dialogs; null fuer keine.
	 * @param separatorPos Trennt die ausgewaehlten Items von den nicht
	 * 	ausgewaehlten Items.
	 * @param allItems alle verfuegbaren Items am Anfang in der
	 * 	richtigen Reihenfolge fuer die selektierten.
	 * @return null bei Abbruch. Das neue Item-Array - mit den
	 *	selektierten Items im 1. Teil; mit den nicht selektierten Items
	 * 	im 2. Teil, beide wieder umgeordnet.
	 */
	public static Object[] showOrderDialog(Component parent,
		String title, String description, Object[] allItems, int separatorPos)
	{
		// A one-element array lets the button listener hand back a result. It stays null unless OK
		// is pressed. The modal show blocks until the dialog is disposed.
		final Object[] result = new Object[]{null};
		final JDialog dlg = createDialog(parent, true);

		dlg.setTitle(title);

		JPanel main = new JPanel(new BorderLayout());
		main.setBorder(Global.DIALOG_BORDER);
		dlg.setContentPane(main);

		JPanel p1 = new JPanel(new TabLayout(1));
		main.add(p1, BorderLayout.CENTER);

		if ( description != null )
		{
			p1.add( createLabelTextArea(description));
		}

		final JListOrderComponent orderComp =
			new JListOrderComponent(allItems, separatorPos);
		p1.add(orderComp);
		p1.add(new JLabel());
		p1.add(new JSeparator());

		p1 = new JPanel();
		main.add(p1, BorderLayout.SOUTH);

		JButton b;

		String msg = mRes.getString("shared.ok", "OK");
		p1.add(b = new JButton(msg));
		b.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					result[0] = orderComp.getOrder();
					dlg.dispose();
				}
			} );

		msg = mRes.getString("shared.cancel", "Abbrechen");
		p1.add(b = new JButton(msg));
		b.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					dlg.dispose();
				}
			} );

		dlg.pack();
		centerAndShowDialog(dlg);

		// Result was set by event or is still null
		return (Object[])result[0];
	}

	static Class jOptionPaneClass;

	/** Returns the index of the option selected in a dialog
	 * created by <code>showOptionPaneDialog()</code>.
	 * @param dlg
	 *   Dialog returned by <code>showOptionPaneDialog()</code>.
	 * @return
	 *   Zero-based index into <code>options</code> of the selected option,
	 *   or -1 when no option was selected or <code>options</code> is
	 *   <code>null</code>.
	 *   The exception <code>NullPointerException</code>
	 *   will be thrown when <code>dlg</code> contains no
	 *   <code>JOptionPane</code> object.
	 * @see #showOptionPaneDialog(Component, String, String, int, boolean, int, Icon, Object[], Object)
	 */
	public static int getSelectedOptionFromOptionPaneDialog(
		JDialog dlg)
	{
		// The class is resolved by name and cached on first use. isInstance then also matches
		// subclasses of JOptionPane.
		JOptionPane op = (JOptionPane)
			UiToolkit.getFirstChildOfClass(
				jOptionPaneClass != null
					? jOptionPaneClass
					// Do not use <x>.getClass(), otherwise you will get the
					// extended class, not the class specified in the method.
					: (jOptionPaneClass = classForName("javax.swing.JOptionPane")),
				dlg.getContentPane());
		if (op == null)
		{
			throw new NullPointerException(
				"This dialog has no JOptionPane child");
		}

		Object selectedOption = op.getValue();
		Object[] options = op.getOptions();
		if (options == null)
		{
			// No options, so there is no index
			return -1;
		}
		else
		{
			for (int idx = 0; idx < options.length; idx++)
			{
				// The options are compared by identity, not with equals, so the selected value has
				// to be the very object passed in the options array. Closing the dialog without
				// choosing leaves a value that matches no option, which gives -1.
				if (selectedOption == options[idx])
				{
					// Found the index where the option is matching
					return idx;
				}
			}
		}
		// No option selected
		return -1;
	}


	/** Displays a dialog containing a JOptionPane,
	 * placed relative to the best dialog parent.
	 * When <code>modal</code> is true, the dialog is disposed before this
	 * method returns.
	 * Use <code>getSelectedOptionFromOptionPaneDialog()</code>
	 * to find the selected option after invoking this method.
	 */
	public static JDialog showOptionPaneDialog(
		Component parent, String message, String title, int messageType,
		boolean modal)
	{
		return showOptionPaneDialog(
			parent, message, title, messageType, modal,
			-1, // Use predetermined values for optionType
			null, // Use predetermined icon
			null, // Use predetermined options
			null // No initial selection
		);
	}

	/** Displays a dialog containing a JOptionPane,
	 * placed relative to the best dialog parent.
	 * When <code>modal</code> is true, the dialog is disposed before this
	 * method returns.
	 * Use <code>getSelectedOptionFromOptionPaneDialog(dlg)</code>
	 * to find the selected option after invoking this method.
	 *
	 * @param optionType Either -1 or one of JOptionPane's option types
	 * 	such as DEFAULT_OPTION, YES_NO_OPTION or YES_NO_CANCEL_OPTION.
	 */
	public static JDialog showOptionPaneDialog(
		Component parent, String message, String title, int messageType,
		boolean modal, int optionType, Icon icon, Object[] options, Object initialValue)
	{
		Window parentWin = getBestDialogParent(parent);

		message = breakLines(message);

		// An optionType of -1 is passed straight on to JOptionPane. Callers that want to choose
		// the buttons pass their own options array.
		JOptionPane op = new JOptionPane(message, messageType,
			optionType,	icon, options, initialValue);
		JDialog dlg = op.createDialog(parentWin, title);

		dlg.setModal(modal);

		// For a modal dialog, show blocks until the dialog is closed. For a non-modal dialog it
		// returns at once, so the caller gets back a dialog that is still open.
		dlg.show();
		if (modal)
		{
			// The JOptionPane keeps its selection for a later
			// invocation of its getValue() method.
			dlg.dispose();
		}

		return dlg;
	}

	/** Displays an error dialog with "OK" option.
	 */
	public static JDialog showErrorDialog(Component parent, String errorMessage)
	{
		return showErrorDialog(parent, errorMessage, true);
	}
	
	/** Displays an error dialog with "OK" option.
	 */
	public static JDialog showErrorDialog(
		Component parent, String errorMessage, boolean modal)
	{
		String msg = mRes.getString("ui.UiToolkit.error", "Fehler");
		return showOptionPaneDialog(parent, errorMessage, msg,
			JOptionPane.ERROR_MESSAGE, modal);
	}

	/** Displays an error dialog with "OK" and "view stacktrace" options.
	 */
	public static void showErrorDialog(
		Component parent, String errorMessage, Throwable error)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The second argument, true, makes the writer flush on println, which printStackTrace
		// uses. Without it the buffer could stay empty.
		error.printStackTrace(new PrintWriter(stream, true));

		// Tabs are replaced with two spaces for display in the text area.
		String stackTrace = UtilToolkit.replaceSubstring(
			stream.toString(), "\t", "  ");
		showErrorDialog(parent, errorMessage, stackTrace);
	}

	/** Error dialog with "OK" and "view stacktrace" options. After the
	 * stack trace was viewed, the error dialog is shown again.
	 */
	public static void showErrorDialog(
		Component parent, String errorMessage, String stackTrace)
	{
		String msgError = mRes.getString("ui.UiToolkit.error", "Fehler");
		String msgOk = mRes.getString("shared.ok", "OK");
		String msgViewStack =
			mRes.getString("ui.UiToolkit.viewStacktrace", "Stacktrace ansehen");
		JDialog dlg;
		final Object[] options = new Object[]{msgOk, msgViewStack};
		boolean nochmalZeigen;
		do
		{
			dlg = UiToolkit.showOptionPaneDialog(parent, errorMessage, msgError,
				JOptionPane.ERROR_MESSAGE, true,
				-1, // Use predetermined optionType
				null, options, options[0]);
			int selectedChoice = UiToolkit.getSelectedOptionFromOptionPaneDialog(dlg);

			nochmalZeigen = false;
			switch(selectedChoice)
			{
				// Index 1 is the "view stacktrace" option. After the trace dialog closes, the loop
				// shows the error dialog again. Any other choice, or closing the window, ends the
				// loop.
				case 1:
				{
					JTextArea ta = new JTextArea(stackTrace, 10, 50);
					// Puts the caret at the start so the trace is shown from the top.
					ta.select(0, 0);

					String msgStacktrace =
						mRes.getString("ui.UiToolkit.Stacktrace", "Stacktrace");
					final JDialog stacktraceDlg = createDialog(parent, true);
					stacktraceDlg.setTitle(msgStacktrace);

					JPanel main = new JPanel(new BorderLayout());
					stacktraceDlg.setContentPane(main);
					main.setBorder(Global.DIALOG_BORDER);

					main.add(new JScrollPane(ta), BorderLayout.CENTER);

					JPanel buttonPanel = new JPanel();
					main.add(buttonPanel, BorderLayout.SOUTH);

					String msgClose = mRes.getString("shared.close", "Schließen");
					JButton closeButton = new JButton(msgClose);
					closeButton.addActionListener( new ActionListener()
						{
							public void actionPerformed(ActionEvent evt)
							{
								stacktraceDlg.dispose();
							}
						} );
					buttonPanel.add(closeButton);
					stacktraceDlg.getRootPane().setDefaultButton(closeButton);

					stacktraceDlg.pack();
					UiToolkit.centerAndShowDialog(stacktraceDlg);

					// Display both error and trace
					nochmalZeigen = true;
				}
				break;

				default:
					break;
			} // switch(selectedChoice)
		}
		while (nochmalZeigen); // Display both error and trace
	}

	/** Displays a message dialog with "OK" option.
	 */
	public static JDialog showMessageDialog(Component parent, String message)
	{
		return showMessageDialog(parent, message, true);
	}

	/** Displays a message dialog with "OK" option.
	 */
	public static JDialog showMessageDialog(
		Component parent, String message, boolean modal)
	{
		String msgMessage = mRes.getString("ui.UiToolkit.message", "Hinweis");
		JDialog resultDialog = showOptionPaneDialog(parent, message, msgMessage,
			JOptionPane.INFORMATION_MESSAGE, modal);
		return resultDialog;
	}

	/** Displays a warning dialog with "OK" option.
	 */
	public static JDialog showWarningDialog(Component parent, String message)
	{
		return showWarningDialog(parent, message, true);
	}

	/** Displays a warning dialog with "OK" option.
	 */
	public static JDialog showWarningDialog(Component parent, String message, boolean modal)
	{
		String msgWarning = mRes.getString("ui.UiToolkit.warning", "Warnung");
		JDialog resultDialog = showOptionPaneDialog(parent, message, msgWarning,
			JOptionPane.WARNING_MESSAGE, modal);
		return resultDialog;
	}

	public static boolean showYesNoDialog(Component parent, String frage)
	{
		return showYesNoDialog(parent, frage, true);
	}

	/** Returns if "yes" was clicked.
	 */
	public static boolean showYesNoDialog(
		Component parent, String frage, boolean yesIsDefault)
	{
		String msgYes = mRes.getString("shared.yes", "Ja");
		String msgNo = mRes.getString("shared.no", "Nein");
		String msgQuestion = mRes.getString("ui.UiToolkit.question", "Frage");

		final Object[] options = new Object[]{msgYes, msgNo};

		JDialog dlg = showOptionPaneDialog(parent, frage, msgQuestion,
			JOptionPane.QUESTION_MESSAGE, true,
			-1, // Use predetermined optionType
			null, options, yesIsDefault ? msgYes : msgNo);
		int selectedChoice = getSelectedOptionFromOptionPaneDialog(dlg);
		// Only an explicit "yes" counts as true. Closing the window gives -1 and so counts as
		// "no".
		return selectedChoice==0;
	}

	public static int showYesNoCancelDialog(Component parent, String frage)
	{
		return showYesNoCancelDialog(parent, frage, true);
	}

	/** Yes, No or Cancel.
	 * @return Either CHOICE_YES, CHOICE_NO or CHOICE_CANCEL.
	 */
	public static int showYesNoCancelDialog(
			Component parent, String frage, boolean yesIsDefault)
	{
		String msgYes = mRes.getString("shared.yes", "Ja");
		String msgNo = mRes.getString("shared.no", "Nein");
		String msgCancel = mRes.getString("shared.cancel", "Abbrechen");
		String msgQuestion = mRes.getString("ui.UiToolkit.question", "Frage");

		final String[] options = new String[] {msgYes, msgNo, msgCancel};

		JDialog dlg = showOptionPaneDialog(parent, frage, msgQuestion,
			JOptionPane.QUESTION_MESSAGE, true,
			-1, // Use predetermined optionType
			null, // Use predetermined icon
			options, // Yes, No, Cancel
			yesIsDefault ? options[0] : options[1] // Default selection
		);
		int selectedChoice = getSelectedOptionFromOptionPaneDialog(dlg);
		switch (selectedChoice)
		{
			case 0:
				return CHOICE_YES;

			case 1:
				return CHOICE_NO;

			// Closing the window without choosing is treated as cancel.
			default:
				return CHOICE_CANCEL;
		}
	}

	/** Allows the user to select a single object from the array.
	 * @param list Only the toString() method will be used
	 * 	to identify those Java objects as string. Must contain
	 *   at least one object.
	 * @return The selected object, of the same "identity" as the
	 * 		Java object the user has seen; null on cancel.
	 */
	public static Object showSelectFromListDialog(
		Component parent, String title, Object[] list)
	{
		final JDialog dlg = createDialog(parent, true);

		dlg.setTitle(title);

		JPanel main = new JPanel(new BorderLayout());
		main.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
		dlg.setContentPane(main);

		final JList typeList = new JList(list);
		typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects the first entry so that OK always returns something. This is why the list
		// must not be empty.
		typeList.setSelectedIndex(0);
		main.add(new JScrollPane(typeList), BorderLayout.CENTER);

		JPanel p1 = new JPanel();
		main.add(p1, BorderLayout.SOUTH);

		// Ergebnis der Dlg
		final Object[] selectedObject = new Object[] {null};

		JButton b;

		String msg = mRes.getString("shared.ok", "OK");
		p1.add(b = new JButton(msg));
		b.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Returns the exact object from the list, not its string form.
					selectedObject[0] = typeList.getSelectedValue();
					dlg.dispose();
				}
			} );
		dlg.getRootPane().setDefaultButton(b);
		msg = mRes.getString("shared.cancel", "Abbrechen");
		p1.add(b = new JButton(msg));
		b.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					dlg.dispose();
				}
			} );
		dlg.pack();
		centerAndShow(dlg);

		// Selected object, or null on cancel.
		return selectedObject[0];
	}
	
	public static JDialog createLicenceDialog(Component parent, String programName)
	{
		return SerialManager.getInstance().createFreewareLicenceDialog(parent, programName).getDialog();
	}

	/** Class.forName()
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// UiToolkit Inner Classes

	/** Direkt-Hilfe: befestigt einen MouseListener an allen Komponenten
	 * im Hierarchie-Unterbaum der uebergebenen Komponente. Ein Mausklick
	 * zeigt ein Hilfe-Fenster an bzw. schliesst es wieder.
	 */
	public static class DirectHelpListener
	{
		Component mOwner;
		String mHelpText;

		/**
		 * Position des letzten Mausklicks, falls bekannt.
		 */
		Point mMouseLocation;

		/**
		 * Static, so there is at most one help window across all instances. A click on any
		 * component that has direct help closes whatever help window is open, even one opened for
		 * a different component.
		 */
		static Window mHelpWin = null;
		
		DirectHelpListener(Component owner, String helpText)
		{
			mOwner = owner;
			mHelpText = helpText;
	
			// Alle Komponenten im Hierarchie-Unterbaum
			final MouseListener mouseListener = new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt)
				{
					// The click position is relative to the component that was clicked. It is
					// converted to screen coordinates, because below its x is used on the screen.
					mMouseLocation = evt.getPoint();
					SwingUtilities.convertPointToScreen(mMouseLocation, evt.getComponent());
					showHelpWin();
				}
			};
			addMouseListenerToAllChildren(mOwner, mouseListener);
		}
		
		private void addMouseListenerToAllChildren(
			Component comp, MouseListener mouseListener )
		{
			// Only the components present now receive the listener. Children added later get no
			// direct help.
			comp.addMouseListener( mouseListener );
	
			// Container: Kinder ebenfalls
			if ( comp instanceof Container )
			{
				Container container = (Container) comp;
				for ( int i=0; i<container.getComponentCount(); i++ )
				{
					addMouseListenerToAllChildren(
						container.getComponent(i), mouseListener);
				}
			}
		}
	
		/** Zeigt das Hilfe-Fenster an, wenn es nicht schon da war;
		 * sonst wird es geschlossen.
		 */
		public void showHelpWin()
		{
			if ( mHelpWin != null )
			{
				// Hilfe-Fenster war schon da; löschen
				mHelpWin.dispose();
				mHelpWin = null;
				return;
			}
	
			Window parentWin;
			parentWin = getWindowForComponent(mOwner);

			// Hilfe-Fenster erzeugen
			mHelpWin = new Window(parentWin);
			mHelpWin.setLayout( new BorderLayout() );

			JPanel main = new JPanel( new BorderLayout() );
			main.setBorder(
				BorderFactory.createLineBorder(Color.black, 2) );
			mHelpWin.add(main, BorderLayout.CENTER);

			String helpText = breakLines(mHelpText);

			JTextArea ta = new JTextArea(helpText);
			ta.setEditable(false);
			ta.setBorder( 
				BorderFactory.createEmptyBorder(5, 5, 5, 5) );
			main.add(ta, BorderLayout.CENTER);

			ta.addMouseListener( new MouseAdapter()
				{
					public void mouseClicked(MouseEvent evt)
					{
						// A click inside the help text closes it as well.
						mHelpWin.dispose();
						mHelpWin = null;
					}
				} );

			mHelpWin.pack();

			Point ownerLocation = mOwner.getLocationOnScreen();
			Dimension screenSize;
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Task-Bar des Betriebssystems...
			screenSize.height -= 32;

			Dimension helpWinSize;
			helpWinSize = mHelpWin.getSize();

			int helpWinX, helpWinY;
			if ( mMouseLocation != null  )
			{
				// ... wo die Mouse steht
				helpWinX = mMouseLocation.x - helpWinSize.width/2;
			}
			else
			{
				// ... wo das Objekt steht
				helpWinX = 
					ownerLocation.x + 
					mOwner.getWidth()/2 -
					helpWinSize.width/2;
			}
			// Normalerweise darunter...
			helpWinY = ownerLocation.y
					+ mOwner.getHeight();

			// ... ausser es passt nicht drauf...
			if ( helpWinY > screenSize.height - helpWinSize.height )
			{
				// ... dann darueber
				helpWinY = ownerLocation.y - helpWinSize.height;
			}

			// Position setzen
			mHelpWin.setLocation(helpWinX, helpWinY);

			mHelpWin.show();
		}
	}

}
