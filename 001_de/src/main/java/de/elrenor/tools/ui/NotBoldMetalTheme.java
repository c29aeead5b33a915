/*
 * A Metal theme that takes the default theme's control, menu, window title and sub text fonts and
 * returns them in plain style with the same family and size; it reports its name as
 * "NotBoldMetal".
 */
package de.elrenor.tools.ui;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Das Metal-Thema, jedoch mit normaler statt fetter Schrift fuer Bedienelemente, Menues und Titel.
 */
public class NotBoldMetalTheme extends DefaultMetalTheme
{
    public String getName()
    {
        return "NotBoldMetal";
    }

    public FontUIResource getControlTextFont()
    {
        return plain(super.getControlTextFont());
    }

    public FontUIResource getMenuTextFont()
    {
        return plain(super.getMenuTextFont());
    }

    public FontUIResource getWindowTitleFont()
    {
        return plain(super.getWindowTitleFont());
    }

    public FontUIResource getSubTextFont()
    {
        return plain(super.getSubTextFont());
    }

    /**
     * deriveFont changes only the style; wrapping the result in a new FontUIResource keeps it
     * marked as a look-and-feel default that Swing may replace.
     */
    private static FontUIResource plain(FontUIResource font)
    {
        return new FontUIResource(font.deriveFont(Font.PLAIN));
    }
}
