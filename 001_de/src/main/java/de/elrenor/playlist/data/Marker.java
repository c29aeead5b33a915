package de.elrenor.playlist.data;

import java.awt.Color;

/** Eine Markierung mit Farbe und Text.
 */
public class Marker
implements Comparable
{
    Color mColor;
    String mText;


    public Marker(Color color, String text)
    {
        mColor = color;
        mText = text;
    }


    public Color getColor()
    {
        return mColor;
    }

    public void setColor(Color color)
    {
        mColor = color;
    }


    public String getText()
    {
        return mText;
    }

    public void setText(String text)
    {
        mText = text;
    }


    public int compareTo(Object obj)
    {
        // Comparing with anything that is not a Marker counts as equal.
        if (obj instanceof Marker)
        {
            Marker marker = (Marker) obj;
            int cmp = 0;
            // zuerst mal Text!

            // Nur falls mindestens einer der beiden Texte != null ist
            if ((getText() != null) || (marker.getText() != null))
            {
                if (getText() != null)
                    cmp = (marker.getText() != null) ? getText().compareTo(marker.getText()) : 1; // Text ASC

                else
                    cmp = -1;
            }
            if (cmp != 0)
                return cmp;

            // danach nach dem RGB-Wert der Farbe sortieren
            cmp = getColor().getRGB() - marker.getColor().getRGB();
            return cmp;
        }
        else
        return 0;
    }
}
