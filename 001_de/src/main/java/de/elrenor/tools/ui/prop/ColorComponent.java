/*
 * Swatch that paints a single color and lets the user replace it through a color chooser dialog.
 * The chosen color is only held here; an owning editor reads it with getColor when saving.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.Global;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JColorChooser;
import javax.swing.JComponent;

class ColorComponent extends JComponent
	{
	protected static ResourceManager mRes = Global.RESOURCE;
	
	Color mColor;
	
	
	public ColorComponent(Color col)
		{
		mColor = col;
		setPreferredSize(new Dimension(30, 20));
		}
	
	public void paint(Graphics grc)
		{
		grc.setColor(mColor);
		// Leaves two pixels at the right and bottom edges: at the preferred 30 by 20 size, the
		// fill and the frame cover 28 by 18.
		grc.fillRect(0, 0, getWidth() - 2, getHeight() - 2);
		grc.setColor(Color.black);
		grc.draw3DRect(0, 0, getWidth() - 2, getHeight() - 2, false);
		}

	public Color getColor()
		{
		return mColor;
		}

	public void setColor(Color col)
		{
		mColor = col;
		repaint();
		}
	
	public void showSelectColorDialog()
		{
		String msg = mRes.getString("ui.pref.ColorPropertyEditor.selectColor", "Farbe w\u00e4hlen");
		Color col = JColorChooser.showDialog(this, msg, getColor());
		// JColorChooser.showDialog returns null when the dialog is cancelled, so the current color
		// is kept.
		if (col != null)
			{
			setColor(col);
			}
		}

	}
