/*
 * A 16 by 12 pixel icon that fills a rectangle with the colour given to setColor and frames it in
 * black with a lowered 3D edge; until a colour is set it paints nothing.
 */
package de.elrenor.tools.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Ein Icon, das ein Farbfeld zeigt (wie <code>ColorComponent</code>).
 */
public class ColorIcon implements Icon
{
    private Color mColor;

    public void setColor(Color color)
    {
        mColor = color;
    }

    public void paintIcon(Component c, Graphics grc, int x, int y)
    {
        // Without a colour nothing is drawn.
        if (mColor == null)
            return;
        grc.setColor(mColor);
        // fillRect covers 14 by 10 pixels, and draw3DRect, which spans width and height plus one,
        // frames 15 by 11, so the last column and row of the 16 by 12 area stay empty.
        grc.fillRect(x, y, getIconWidth() - 2, getIconHeight() - 2);
        grc.setColor(Color.black);
        grc.draw3DRect(x, y, getIconWidth() - 2, getIconHeight() - 2, false);
    }

    public int getIconWidth()
    {
        return 16;
    }

    public int getIconHeight()
    {
        return 12;
    }
}
