package de.elrenor.tools.ui;

import de.elrenor.tools.io.IOToolkit;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Hilfsmethoden zum Anlegen und Manipulieren von Images.
 */
public class ImageToolkit {
    /**
     * Erzeugt ein Image mit gegebener Groesse.
     *
     * @param img   ein Image.
     * @param breit die gewuenschte Breite.
     * @param hoch  die gewuenschte Hoehe.
     * @return ein Image
     * @see Image#getScaledInstance
     */
    public static Image createImage(Image img, int breit, int hoch) {
        // Delegates to the AWT scaler with SCALE_SMOOTH; a width or height of -1 keeps the aspect
        // ratio from the other dimension. The scaled image is produced lazily, so its size may
        // still be unknown right after the call.
        return img.getScaledInstance(breit, hoch, Image.SCALE_SMOOTH);
    }

    /**
     * Erstellt ein Image aus einer Datei.
     *
     * @param datei der Dateiname.
     */
    public static Image createImage(String datei) {
        // A missing file gives null here instead of a broken image. Callers that pass the result
        // on, such as the scaling and grayscale overloads, return null in that case.
        if (!new File(datei).exists()) {
            System.out.println("ImageToolkit.createImage(): File does not exist: '" + datei + "'");
            return null;
        }
        // The Toolkit loads asynchronously; use waitForImageSize or waitForImageData before
        // reading dimensions or pixels.
        return Toolkit.getDefaultToolkit().createImage(datei);
    }

    /**
     * Erstellt ein Image aus einer Datei.
     *
     * @param datei der Dateiname.
     * @param breit die gewuenschte Breite.
     * @param hoch  die gewuenschte Hoehe.
     */
    public static Image createImage(String datei, int breit, int hoch) {
        // If the file is missing, createImage(datei) returns null and so does this method.
        Image img = createImage(datei);
        return img == null ? null : createImage(img, breit, hoch);
    }

    /**
     * Erstellt ein Image aus einer Datei im JAR-File.
     * Liefert null, wenn das Laden fehlschlaegt.
     * Default fuer das srcClass parameter!
     */
    public static Image createImageOfJar(String fileName) {
        return createImageOfJar(fileName, null);
    }

    /**
     * Erstellt ein Image aus einer Datei im JAR-File.
     * Liefert null, wenn das Laden fehlschlaegt.
     *
     * @param srcClass Dieser Parameter gibt die Klasse an, bezueglich der gesucht wird.
     */
    public static Image createImageOfJar(String fileName, Class srcClass) {
        Image image = null;
        try {
            byte[] data;
            // Only an IOException from the jar lookup is caught here. An unreadable image format
            // still yields a non-null Image whose loading fails later.
            data = IOToolkit.loadFileFromJar(fileName, srcClass);
            image = Toolkit.getDefaultToolkit().createImage(data);
        } catch (IOException exc) {
            System.out.println("ImageToolkit.createImageOfJar(String): Loading '" + fileName + "' failed: " + exc);
            return null;
        }

        return image;
    }

    /**
     * Erzeugt ein Icon mit gegebener Groesse.
     *
     * @param img   ein Image.
     * @param breit die gewuenschte Breite.
     * @param hoch  die gewuenschte Hoehe.
     * @return ein Icon
     * @see Image#getScaledInstance
     */
    public static ImageIcon createImageIcon(Image img, int breit, int hoch) {
        return new ImageIcon(img.getScaledInstance(breit, hoch, Image.SCALE_SMOOTH));
    }

    /**
     * Erzeugt ein Icon aus der angegebenen Datei.
     *
     * @param datei der Dateiname.
     * @return ein Icon
     */
    public static ImageIcon createImageIcon(String datei) {
        return new ImageIcon(datei);
    }

    /**
     * Erstellt ein ImageIcon aus einer Datei.
     *
     * @param datei der Dateiname.
     * @param breit die gewuenschte Breite.
     * @param hoch  die gewuenschte Hoehe.
     */
    public static ImageIcon createImageIcon(String datei, int breit, int hoch) {
        // Loads through createImage, not ImageIcon, so a missing file gives null
        // instead of an empty icon.
        Image img = createImage(datei);
        return img == null ? null : createImageIcon(img, breit, hoch);
    }

    /**
     * Erstellt ein ImageIcon aus einer Datei im JAR-File.
     * Liefert null, wenn das Laden fehlschlaegt.
     * Default fuer das srcClass parameter!
     */
    public static ImageIcon createImageIconOfJar(String fileName) {
        return createImageIconOfJar(fileName, null);
    }

    /**
     * Erstellt ein ImageIcon aus einer Datei im JAR-File.
     * Liefert null, wenn das Laden fehlschlaegt.
     *
     * @param srcClass Dieser Parameter gibt die Klasse an, bezueglich der gesucht wird.
     */
    public static ImageIcon createImageIconOfJar(String fileName, Class srcClass) {
        Image img = createImageOfJar(fileName, srcClass);
        if (img == null)
            return null;
        // ImageIcon waits for the image to load through its MediaTracker, so the returned icon
        // already has its size.
        return new ImageIcon(img);
    }

    /**
     * Erzeugt ein graues Image zum der im uebergebenen Image.
     *
     * @param img ein Image.
     * @return das graue Image.
     * @see GrayFilter#createDisabledImage
     */
    public static Image createGrayscaleImage(Image img) {
        new GrayFilter(true, 50);
        return GrayFilter.createDisabledImage(img);
    }

    /**
     * Erzeugt ein graues Image zur angegebenen Datei.
     *
     * @param datei der Dateiname.
     * @return das graue Image.
     * @see GrayFilter#createDisabledImage
     */
    public static Image createGrayscaleImage(String datei) {
        Image img = createImage(datei);
        return img == null ? null : createGrayscaleImage(img);
    }

    /**
     * Erzeugt ein helleres Bild aus einem Bild.
     *
     * @param i ein Bild.
     * @return ein helleres Bild.
     */
    public static Image createLightImage(Image i) {
        // Moves each colour channel halfway towards white and keeps alpha. For example, r = 100
        // becomes 100 + 155 / 2 = 177, and 255 stays 255.
        class LightFilter extends RGBImageFilter {
            LightFilter() {
                // The filter ignores x and y, so it can be applied to the palette of an
                // IndexColorModel instead of every pixel.
                canFilterIndexColorModel = true;
            }

            public int filterRGB(int x, int y, int rgb) {
                int r = (rgb & 0xFF0000) >> 16;
                int g = (rgb & 0xFF00) >> 8;
                int b = rgb & 0xFF;

                r = r + (255 - r) / 2;
                g = g + (255 - g) / 2;
                b = b + (255 - b) / 2;

                return (rgb & 0xFF000000) | (r << 16) | (g << 8) | b;
            }
        }
        ImageFilter filter = new LightFilter();
        ImageProducer prod = new FilteredImageSource(i.getSource(), filter);
        // The JPanel serves only as a Component to call createImage on; it is never shown.
        return new JPanel().createImage(prod);
    }

    /**
     * Wartet, bis Breite und Hoehe des Images bekannt sind.<br>
     * Beendet notfalls nach 10 Sekunden.
     *
     * @param img ein Image.
     * @throws NullPointerException wenn das img null ist.
     */
    public static void waitForImageSize(Image img) {
        if (img == null)
            throw new NullPointerException("img is null!");
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Starts loading with no observer; without this call checkImage alone might never advance
        // the image.
        tk.prepareImage(img, -1, -1, null);
        long abbr = System.currentTimeMillis() + 10000;
        // Polls every 5 ms and gives up silently after 10 s. The caller cannot tell a timeout from
        // success, and an interrupt is swallowed and the loop continues.
        while (abbr > System.currentTimeMillis()) {
            int v = Toolkit.getDefaultToolkit().checkImage(img, -1, -1, null);
            // An image that ends with ERROR or ABORT stops the wait as well.
            if ((v & ImageObserver.WIDTH) != 0
                    && (v & ImageObserver.HEIGHT) != 0
                    || (v & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
                break;
            try {
                Thread.sleep(5);
            } catch (InterruptedException ign) {
            }
        }
    }

    /**
     * Wartet, bis das Image vollstaendig geladen ist.
     * (Das heisst, bis die Input-Datei komplett eingelesen und
     * decodiert worden ist.)<br>
     * Beendet notfalls nach 30 Sekunden.
     *
     * @param img ein Image.
     * @throws NullPointerException wenn das img null ist.
     */
    public static void waitForImageData(Image img) {
        if (img == null)
            throw new NullPointerException("img is null!");
        Toolkit tk = Toolkit.getDefaultToolkit();
        tk.prepareImage(img, -1, -1, null);
        long abbr = System.currentTimeMillis() + 30 * 1000;
        while (abbr > System.currentTimeMillis()) {
            int v = Toolkit.getDefaultToolkit().checkImage(img, -1, -1, null);
            // ALLBITS is set only for a complete static image. An image that ends with ERROR or
            // ABORT stops the wait as well.
            if ((v & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
                break;
            try {
                Thread.sleep(5);
            } catch (InterruptedException ign) {
            }
        }
    }
}
