/*
 * Shows a borderless window sized exactly to a splash image loaded from the jar and centred on the
 * screen. The image is fully loaded before sizing, because the preferred size is read from its
 * width and height.
 */
package de.elrenor.playlist.ui;

import de.elrenor.tools.ui.ImageToolkit;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;

public class SplashWindow extends Window {
	Image bild;

	//Funktionen
	public SplashWindow(Frame frame) {
		super(frame);
		init();
	}

	private void init() {
		bild = ImageToolkit.createImageOfJar("/de/elrenor/playlist/img/Image_StartBild.gif");
		ImageToolkit.waitForImageData(bild);
		Dimension d = getPreferredSize();
		setSize(d);
		Dimension screenD = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation( (screenD.width - d.width) / 2, (screenD.height - d.height) / 2);
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(bild.getWidth(this), bild.getHeight(this));
	}

	/**
	 * Paints directly without the default background clear, since the image covers the whole
	 * window.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		g.drawImage(bild, 0, 0, this);
	}
}
