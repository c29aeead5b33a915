/*
 * A button with the localised help label that, on every click, opens the HTML help page given at
 * construction in HilfeDialog above the given parent component.
 */
package de.elrenor.tools.ui;

import de.elrenor.tools.Global;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Ein Knopf "Hilfe", der eine HTML-Hilfeseite im {@link HilfeDialog} zeigt.
 */
public class HilfeButton extends JButton
{
    public HilfeButton(final Component parent, final String helpHtmlPath)
    {
        super(Global.RESOURCE.getString("ui.HilfeButton.text", "Hilfe"));
        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // parent and helpHtmlPath are fixed when the button is created, so every click
                // shows the same page.
                HilfeDialog.showHelpPage(parent, helpHtmlPath);
            }
        });
    }
}
