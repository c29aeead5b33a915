/*
 * Recursively scans a directory tree for loadable images and stores them, sorted, as unit images
 * named by their path relative to the root directory.
 */
package de.elrenor.missionplanner.image;

import de.elrenor.tools.ui.ImageToolkit;

import java.awt.Image;
import java.io.File;
import java.util.Vector;

public class DirectoryImageSource extends AbstractImageSource
{
	public DirectoryImageSource(int id, File directory)
	{
		super(id);

		Vector imageVec = new Vector();
		loadImages(imageVec, directory, "");
		UnitImage[] unitImageArr = new UnitImage[imageVec.size()];
		imageVec.copyInto(unitImageArr);

		setImages(unitImageArr);
	}

	private void loadImages(Vector imageVec, File directory, String namePrefix)
	{
		File[] children = directory.listFiles();
		// listFiles yields null when the path is not a directory or cannot be read, which leaves
		// that branch empty.
		if(children == null) { return; }
		for(int i = 0; i < children.length; i++)
		{
			if(children[i].isDirectory())
			{
				// Subdirectory names extend the prefix with the platform separator, so a file
				// red.gif in subfolder cars gets the name cars, separator, red.gif.
				loadImages(imageVec, children[i], new StringBuffer()
					.append(namePrefix)
					.append(children[i].getName())
					.append(File.separator)
					.toString());
			}
			else
			{
				Image img = ImageToolkit.createImage(children[i].getAbsolutePath());
				// Files the toolkit cannot turn into an image are skipped.
				if(img != null)
				{
					imageVec.add(new UnitImage(this, img, new StringBuffer()
						.append(namePrefix)
						.append(children[i].getName())
						.toString()));
				}
			}
		}
	}
}
