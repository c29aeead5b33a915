/*
 * Defines something drawn on the mission map, with a relative position, a pixel size, and painting
 * at given pixel coordinates.
 */
package de.elrenor.missionplanner.liste;

import java.awt.Color;
import java.awt.Graphics2D;

public interface MapObject {
	public double getRelX();

	public void setRelX(double x);

	public double getRelY();

	public void setRelY(double y);

	public int getWidth();

	public int getHeight();

	public void paint(Graphics2D grp, int x, int y,
			Color textColor);
}
