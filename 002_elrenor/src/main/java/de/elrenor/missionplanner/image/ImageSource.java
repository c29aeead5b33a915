/*
 * Common view of an image collection: its id, all its images, and lookup by name.
 */
package de.elrenor.missionplanner.image;

public interface ImageSource
{
	int getId();

	UnitImage[] getImages();

	UnitImage getImageForName(String name);
}
