/*
 * Holds a numbered collection of unit images sorted by name and finds one by case-insensitive
 * name; subclasses load the images and hand them to setImages.
 */
package de.elrenor.missionplanner.image;

import java.util.Arrays;
import java.util.Comparator;

public class AbstractImageSource
	implements ImageSource
{
	int mId;
	UnitImage[] mUnitImageArr;

	public AbstractImageSource(int id)
	{
		mId = id;
	}

	protected void setImages(UnitImage[] unitImageArr)
	{
		// Sorts the caller's array in place, case-insensitively by name, and keeps that same
		// array; entries that are not UnitImages compare as equal.
		Arrays.sort(unitImageArr, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				if(o1 instanceof UnitImage && o2 instanceof UnitImage)
				{
					return ((UnitImage)o1).getName().compareToIgnoreCase(((UnitImage)o2).getName());
				}
				return 0;
			}
		});

		mUnitImageArr = unitImageArr;
	}

	public int getId()
	{
		return mId;
	}

	public UnitImage[] getImages()
	{
		return mUnitImageArr;
	}

	public UnitImage getImageForName(String name)
	{
		// A linear scan returns the first case-insensitive match or null, and setImages must have
		// run first.
		for(int i = 0; i < mUnitImageArr.length; i++)
		{
			if(mUnitImageArr[i].getName().equalsIgnoreCase(name)) { return mUnitImageArr[i]; }
		}
		return null;
	}
}
