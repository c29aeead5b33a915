package de.elrenor.tools.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Huelle um einen <code>JDialog</code>, von der die Dialoge der Programme erben.
 */
public abstract class AbstractDialog {
    /** Der eigentliche Dialog. */
    protected JDialog mDialog;

    /** Erzeugt einen modalen Dialog. */
    public AbstractDialog(Component parent) {
        this(parent, true);
    }

    public AbstractDialog(Component parent, boolean modal) {
        mDialog = UiToolkit.createDialog(parent, modal);
    }

    public JDialog getDialog() {
        return mDialog;
    }

    public void setTitle(String title) {
        mDialog.setTitle(title);
    }

    public void setContentPane(Container contentPane) {
        mDialog.setContentPane(contentPane);
    }

    public void setDefaultButton(JButton button) {
        mDialog.getRootPane().setDefaultButton(button);
    }

    public void setResizable(boolean resizable) {
        mDialog.setResizable(resizable);
    }

    public void pack() {
        mDialog.pack();
    }

    public void dispose() {
        mDialog.dispose();
    }

    public void centerAndShow() {
        UiToolkit.centerAndShow(mDialog);
    }

    /**
     * Zeigt den Dialog in einer Ecke der Komponente.
     * @param corner eine Himmelsrichtung aus {@link SwingConstants}, z.B. SOUTH_EAST
     * @param gap Abstand zum Rand der Komponente in Pixeln
     */
    public void showInCornerOf(Component comp, int corner, int gap) {
        Point origin = new Point(0, 0);
        SwingUtilities.convertPointToScreen(origin, comp);
        Rectangle area = new Rectangle(origin, comp.getSize());
        Dimension size = mDialog.getSize();
        int x = area.x + (area.width - size.width) / 2;
        int y = area.y + (area.height - size.height) / 2;
        if (corner == SwingConstants.NORTH_WEST || corner == SwingConstants.WEST || corner == SwingConstants.SOUTH_WEST) {
            x = area.x + gap;
        } else if (corner == SwingConstants.NORTH_EAST || corner == SwingConstants.EAST || corner == SwingConstants.SOUTH_EAST) {
            x = area.x + area.width - size.width - gap;
        }
        if (corner == SwingConstants.NORTH_WEST || corner == SwingConstants.NORTH || corner == SwingConstants.NORTH_EAST) {
            y = area.y + gap;
        } else if (corner == SwingConstants.SOUTH_WEST || corner == SwingConstants.SOUTH || corner == SwingConstants.SOUTH_EAST) {
            y = area.y + area.height - size.height - gap;
        }
        mDialog.setLocation(x, y);
        mDialog.setVisible(true);
    }

    /** Erzeugt einen Knopf, der den Hilfetext zur Komponente zeigt. */
    public JButton createHelpButton(Component comp, String helpText) {
        final UiToolkit.DirectHelpListener help = UiToolkit.addDirectHelp(comp, helpText);
        JButton button = new JButton("?");
        button.setMargin(UiToolkit.ZERO_INSETS);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                help.showHelpWin();
            }
        });
        return button;
    }

    /** Haengt einen Hilfe-Knopf fuer die Komponente an das Panel. */
    public void addHelpButton(Container panel, Component comp, String helpText) {
        panel.add(createHelpButton(comp, helpText));
    }
}
