/*
 * Paints one preview page image at the top-left corner and reports the owner dialog's shared image
 * size as preferred size, so the surrounding scroll pane scrolls over that area.
 */
package de.elrenor.missionplanner.dialog;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

class PageComponent extends JComponent {
    private final Image pageImage;
    private final DruckVorschauDialog owner;

    PageComponent(DruckVorschauDialog owner, Image pageImage) {
        this.owner = owner;
        this.pageImage = pageImage;
    }

    public Dimension getPreferredSize() {
        return owner.imageGroesse;
    }
    public void paint(Graphics g) {        
        // With a null observer, no repaint is requested for image data that finishes loading after
        // this call.
        g.drawImage(pageImage,0,0,null);
    }
}
