package de.elrenor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Finds the programs' windows and components and answers their dialogs, as a user would. */
public class Gui {
    /** The texts of the message dialogs that {@link #answer} closed, in order. */
    public static final List<String> MESSAGES = new ArrayList<String>();

    /**
     * volatile because the watcher thread reads the value while test threads set it.
     */
    private static volatile String sAnswer;

    /** While true, the licence dialog is accepted whenever it shows. */
    public static volatile boolean sAcceptLicence = true;

    /**
     * Answers every modal message dialog from now on by clicking the button with this text (e.g.
     * "Ja", "OK"); the button "OK" closes those that lack it.
     */
    public static synchronized void answer(String buttonText) {
        // Only the first call starts the watcher; later calls only change the button text. The
        // daemon flag keeps it from holding the JVM open.
        if (sAnswer == null) {
            Thread thread = new Thread() {
                public void run() {
                    while (true) {
                        closeMessageDialogs();
                        try {
                            // The windows are checked about every 50 ms.
                            Thread.sleep(50);
                        } catch (InterruptedException exc) {
                            return;
                        }
                    }
                }
            };
            thread.setDaemon(true);
            thread.start();
        }
        sAnswer = buttonText;
    }

    private static void closeMessageDialogs() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // The licence dialog that comes back while a program runs is accepted, as a user does.
            if (sAcceptLicence && windows[i] instanceof Dialog && windows[i].isShowing()
                    && String.valueOf(((Dialog) windows[i]).getTitle()).startsWith("Lizenzbedingungen")) {
                clickLater(button(windows[i], "Akzeptieren"));
            }
            // Only modal dialogs that hold a JOptionPane count, so the program's own editor
            // dialogs are left to the tests.
            if (windows[i] instanceof Dialog && windows[i].isShowing() && ((Dialog) windows[i]).isModal()
                    && find(windows[i], JOptionPane.class) != null) {
                final Window dialog = windows[i];
                AbstractButton button = button(dialog, sAnswer);
                final AbstractButton click = button != null ? button : button(dialog, "OK");
                if (click != null) {
                    // A click before the dialog's componentShown event would be reset by JOptionPane.
                    sleep(250);
                    synchronized (MESSAGES) {
                        // The text is recorded before the click while the labels still show; texts
                        // reads only showing components.
                        MESSAGES.add(texts(dialog));
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            click.doClick();
                        }
                    });
                    try {
                        // Pauses after each click so the next pass does not find the closing
                        // dialog still showing and record it twice.
                        Thread.sleep(200);
                    } catch (InterruptedException exc) {
                        return;
                    }
                }
            }
        }
    }

    /** Waits until a message dialog with this text has been answered. */
    public static String waitForMessage(String text) {
        // 600 rounds of 100 ms wait about one minute.
        for (int i = 0; i < 600; i++) {
            synchronized (Gui.MESSAGES) {
                for (String message : Gui.MESSAGES) {
                    if (message.contains(text)) {
                        // Removing the message lets a second wait for the same text match only a
                        // later message. Returning at once leaves the loop before the changed list
                        // is iterated again.
                        Gui.MESSAGES.remove(message);
                        return message;
                    }
                }
            }
            Gui.sleep(100);
        }
        throw new AssertionError("no message " + text + " in " + Gui.MESSAGES);
    }

    /** Picks the file in the file chooser that has just opened. */
    public static void choose(File file) {
        choose(file, true);
    }

    /** Selects the file in the file chooser that has just opened, then approves or cancels. */
    public static void choose(final File file, final boolean approve) {
        JFileChooser chooser = null;
        // Waits about a minute. If no chooser shows, found stays null, and the task below fails
        // with a RuntimeException from onEdt.
        for (int i = 0; i < 600 && chooser == null; i++) {
            sleep(100);
            for (Window window : Window.getWindows()) {
                // With several showing choosers, the last one found wins.
                if (window.isShowing() && find(window, JFileChooser.class) != null) {
                    chooser = find(window, JFileChooser.class);
                }
            }
        }
        final JFileChooser found = chooser;
        onEdt(new Runnable() {
            public void run() {
                found.setSelectedFile(file);
                if (approve) {
                    found.approveSelection();
                } else {
                    found.cancelSelection();
                }
            }
        });
    }

    /** Waits for a showing window with this title. */
    public static Window window(String title) {
        for (int i = 0; i < 600; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                String t = windows[j] instanceof Frame ? ((Frame) windows[j]).getTitle()
                        : windows[j] instanceof Dialog ? ((Dialog) windows[j]).getTitle() : null;
                // Matches by prefix: "Eigenschaften" also finds "Eigenschaften von RTW 1".
                if (t != null && t.startsWith(title) && windows[j].isShowing()) {
                    return windows[j];
                }
            }
            sleep(100);
        }
        throw new AssertionError("no window " + title);
    }

    public static AbstractButton button(Container container, String text) {
        List<AbstractButton> buttons = all(container, AbstractButton.class);
        for (AbstractButton button : buttons) {
            // Exact text only; the first match in depth-first order is returned. A null text
            // throws NullPointerException.
            if (text.equals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    /**
     * Clicks the button on the event thread and waits until the click has been handled, and so
     * has the code that waited for a modal dialog the click closed.
     */
    public static void click(final AbstractButton button) {
        onEdt(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        // The empty task is queued behind the events that the click posted, so its return means
        // those have run.
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /** Clicks the button on the event thread without waiting, for buttons that open a modal dialog. */
    public static void clickLater(final AbstractButton button) {
        // A modal dialog opened by the click blocks the event thread until it closes, so waiting
        // here would not return.
        later(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    public static void later(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /** The menu item with this text in the window's menu bar. */
    public static AbstractButton menuItem(javax.swing.JFrame frame, String text) {
        return menuItem(frame, null, text);
    }

    /** The menu item with this text in the menu with that title (any menu for null). */
    public static AbstractButton menuItem(javax.swing.JFrame frame, String menuTitle, String text) {
        javax.swing.JMenuBar bar = frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            javax.swing.JMenu menu = bar.getMenu(i);
            // A null title searches every menu. Slots that are not a JMenu give null and are
            // skipped.
            if (menu != null && menuTitle != null && !menuTitle.equals(menu.getText())) {
                continue;
            }
            for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                // getItem gives null for separators.
                if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    public static void onEdt(Runnable runnable) {
        try {
            // Must not run on the event thread: invokeAndWait throws an Error there, which this
            // catch does not take.
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }
    }

    public static <T> T find(Component root, Class<T> type) {
        List<T> found = all(root, type);
        // The first component in depth-first order, starting with the root itself.
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T> void collect(Component comp, Class<T> type, List<T> found) {
        if (type.isInstance(comp)) {
            found.add(type.cast(comp));
        }
        if (comp instanceof Container) {
            Component[] children = ((Container) comp).getComponents();
            for (int i = 0; i < children.length; i++) {
                collect(children[i], type, found);
            }
        }
    }

    /** The texts of the labels and text areas that show in a window. */
    public static String texts(Container container) {
        StringBuilder text = new StringBuilder();
        for (JLabel label : all(container, JLabel.class)) {
            if (label.isShowing()) {
                // Labels come first, then text components, each followed by a line break; hidden
                // ones are left out.
                text.append(label.getText()).append('\n');
            }
        }
        for (JTextComponent area : all(container, JTextComponent.class)) {
            if (area.isShowing()) {
                text.append(area.getText()).append('\n');
            }
        }
        return text.toString();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exc) {
            // An interrupt is turned into an unchecked exception so that the test fails instead of
            // going on.
            throw new RuntimeException(exc);
        }
    }
}
