/*
 * Wraps one loaded image with its source and name. It caps the height at 40 pixels on creation and
 * lazily builds a 16-pixel-high icon plus light and grayscale variants, caching each after first
 * use.
 */
package de.elrenor.missionplanner.image;

import de.elrenor.tools.ui.ImageToolkit;

import java.awt.Image;

import javax.swing.ImageIcon;

public class UnitImage
{
	private ImageSource mImageSource;
	private ImageIcon mIcon;
	private Image mImage;
	private Image mLightImage;
	private Image mGrayImage;
	private String mName;

	public UnitImage(ImageSource imageSource, Image image, String name)
	{
		// The image data must be loaded before getHeight returns a real value.
		ImageToolkit.waitForImageData(image);

		if(image.getHeight(null) > 40)
		{
			Image oldImage = image;
			// A width of -1 keeps the aspect ratio, so an 80x60 image becomes about 53x40; the
			// larger original is then flushed.
			image = image.getScaledInstance(-1, 40, Image.SCALE_SMOOTH);
			ImageToolkit.waitForImageData(image);
			oldImage.flush();
		}

		mImageSource = imageSource;
		mImage = image;
		mName = name;
	}

	public ImageSource getImageSource() { return mImageSource; }

	public ImageIcon getIcon()
	{
		if(mIcon == null) { mIcon = ImageToolkit.createImageIcon(mImage, -1, 16); }
		return mIcon;
	}

	public Image getImage() { return mImage; }

	public Image getLightImage()
	{
		if(mLightImage == null)
		{
			mLightImage = ImageToolkit.createLightImage(mImage);
			ImageToolkit.waitForImageData(mLightImage);
		}
		return mLightImage;
	}

	public Image getGrayImage()
	{
		if(mGrayImage == null)
		{
			mGrayImage = ImageToolkit.createGrayscaleImage(mImage);
			ImageToolkit.waitForImageData(mGrayImage);
		}
		return mGrayImage;
	}

	public String getName() { return mName; }

	public String toString() { return mName; }
}
