/*
 * Loads a fixed list of image files from the class path under one path prefix and stores them,
 * sorted, as unit images.
 */
package de.elrenor.missionplanner.image;

import de.elrenor.tools.ui.ImageToolkit;

import java.awt.Image;
import java.util.Vector;

public class JarImageSource extends AbstractImageSource
{
	public JarImageSource(int id, String path, String[] fileArr)
	{
		super(id);

		Vector imageVec = new Vector();

		for (int i = 0; i < fileArr.length; i++) 
		{
			// The path is joined without a separator, so it must end with one (for example /img/
			// plus a.gif); the unit image keeps only the bare file name for later lookups.
			String filename = new StringBuffer().append(path).append(fileArr[i]).toString();
			Image img = ImageToolkit.createImageOfJar(filename);
			UnitImage unitImg = new UnitImage(this, img, fileArr[i]);
			imageVec.add(unitImg);
		}

		UnitImage[] unitImageArr = new UnitImage[imageVec.size()];
		imageVec.copyInto(unitImageArr);

		setImages(unitImageArr);
	}
}
