/*
 * Keeps one shared list of coloured text markers, fills it from PlaylistProperties and writes it
 * back there, and provides it to the UI as arrays and as a list cell renderer. getInstance creates
 * the single instance on its first call. readProperties pairs the stored marker texts with their
 * colours, or falls back to seven built-in colours when nothing is stored. writeProperties stores
 * the markers back in list order. NO_MARKER is a sentinel with a null colour that getMarkerArray
 * can put in front and that setMarkerArray leaves out.
 */
package de.elrenor.playlist.data;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.tools.ui.ColorIcon;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Verwaltet Listen von Markierungen.
*/
public class MarkerManager
{
    /**
     * Its colour is null, so the renderer shows it without an icon; setMarkerArray checks for it
     * by identity, so only this exact instance is filtered out.
     */
    public static final Marker NO_MARKER = new Marker(null, Constants.RESOURCE.getString("data.MarkerManager.noMarker", "Keine Markierung"));

    private static MarkerManager mSingleton;


    private ArrayList mMarkerList = new ArrayList();


    private MarkerManager()
    {
    }


    public static MarkerManager getInstance()
    {
        if (mSingleton == null)
            mSingleton = new MarkerManager();

        return mSingleton;
    }


    public void readProperties()
    {
        PlaylistProperties prop = PlaylistProperties.getInstance();

        // Markierungen holen
        int size = prop.fieldMarkerText.size();
        // Entries are paired by index, text i with colour i, so fieldMarkerColor must hold at
        // least as many entries as fieldMarkerText.
        for(int i=0; i<size; i++)
        {
            String markerText = prop.fieldMarkerText.get(i).getString();
            Color markerColor = prop.fieldMarkerColor.get(i).getColor();
            Marker marker = new Marker(markerColor, markerText);

            mMarkerList.add(marker);
        }

        // This also applies when an empty list was stored: if the user removes every marker and
        // the properties are written, the next read brings the seven defaults back.
        if (mMarkerList.isEmpty())
        {
            ResourceManager res = Constants.RESOURCE;
            mMarkerList.add(new Marker(Color.yellow,     res.getString("data.MarkerManager.yellow",     "Gelb")));
            mMarkerList.add(new Marker(Color.orange,     res.getString("data.MarkerManager.orange",     "Orange")));
            mMarkerList.add(new Marker(Color.red,        res.getString("data.MarkerManager.red",        "Rot")));
            mMarkerList.add(new Marker(Color.blue,       res.getString("data.MarkerManager.blue",       "Blau")));
            mMarkerList.add(new Marker(Color.lightGray,  res.getString("data.MarkerManager.lightGray",  "Hellgrau")));
            mMarkerList.add(new Marker(Color.gray,       res.getString("data.MarkerManager.gray",       "Grau")));
            mMarkerList.add(new Marker(Color.darkGray,   res.getString("data.MarkerManager.darkGray",   "Dunkelgrau")));
        }
    }


    public void writeProperties()
    {
        PlaylistProperties prop = PlaylistProperties.getInstance();

        // Markierungen setzen
        int size = getMarkerCount();
        // Both property lists are given the marker count as their size before the markers are
        // written at index 0 onward.
        prop.fieldMarkerText.setSize(size);
        prop.fieldMarkerColor.setSize(size);

        Iterator iter = getMarkerIterator();
        int i=0;
        while (iter.hasNext())
        {
            Marker marker = (Marker) iter.next();
            prop.fieldMarkerText.get(i).setString(marker.getText());
            prop.fieldMarkerColor.get(i).setColor(marker.getColor());
            i++;
        }
    }



    public int getMarkerCount()
    {
        return mMarkerList.size();
    }


    public Iterator getMarkerIterator()
    {
        return mMarkerList.iterator();
    }


    /** Liefert alle Marker als Array.
     * Der Marker NO_MARKER wird wahlweise mitberücksichtigt.
     */
    public Marker[] getMarkerArray(boolean withNoMarker)
    {
        // With NO_MARKER the array is one longer and NO_MARKER sits at index 0; for example, seven
        // markers give length 8, with the markers at indices 1 to 7.
        int markerCount = getMarkerCount();
        if (withNoMarker)
            markerCount++;

        Marker[] markerArr = new Marker[markerCount];

        int i=0;
        if (withNoMarker)
            markerArr[i++] = NO_MARKER;

        Iterator iter = getMarkerIterator();
        while (iter.hasNext())
            markerArr[i++] = (Marker) iter.next();

        return markerArr;
    }


    /** Setzt die Marker auf den im Array übergebenen Satz.
     * Vorhandene Marker werden entfernt, der NO_MARKER wird ignoriert.
     */
    public void setMarkerArray(Marker[] markerArr)
    {
        mMarkerList.clear();
        // The list is replaced, not merged; the given instances are kept in array order.
        mMarkerList.ensureCapacity(markerArr.length);
        for(int i=0; i<markerArr.length; i++)
        {
            if (markerArr[i] != NO_MARKER)
                mMarkerList.add(markerArr[i]);
        }
    }


    /** Erzeugt einen ListCellRenderer für Marker.
     */
    public ListCellRenderer createMarkerRenderer()
    {
        // ein gemeinsames ColorIcon für alle Zellen
        final ColorIcon colorIcon = new ColorIcon();

        // A single ColorIcon is shared by every cell: its colour is set just before each label is
        // returned, which works because a Swing list paints its cells one at a time with the same
        // renderer component.
        DefaultListCellRenderer label = new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
            {
                String msg = null;
                Color col  = null;
                if (value instanceof Marker)
                {
                    msg = ((Marker) value).getText();
                    col = ((Marker) value).getColor();
                }

                // Null or empty text becomes two spaces, and any value that is not a Marker is
                // drawn as such a blank cell without an icon.
                if ((msg == null) || (msg.length() == 0))
                    msg = "  ";

                // Focus is always passed as false, so no cell draws a focus border.
                JLabel label = (JLabel) super.getListCellRendererComponent(list, msg, index, isSelected, false);
                // The icon has to be cleared explicitly because the same label is reused for the
                // next cell.
                if (col == null)
                    label.setIcon(null);

                else
                {
                    colorIcon.setColor(col);
                    label.setIcon(colorIcon);
                }
                return label;
            }
        };

        return label;
    }
}
