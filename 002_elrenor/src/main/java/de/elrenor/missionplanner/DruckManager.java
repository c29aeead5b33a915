package de.elrenor.missionplanner;

import de.elrenor.missionplanner.dialog.DruckVorschauDialog;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.TablePane;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SerialManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Funktionen und Methoden zum Drucken einer Mission.
 */
public class DruckManager {
    //---------------------------------------------------------------------------------
    // Konstanten
    //---------------------------------------------------------------------------------

    // Resourcen
    private static final ResourceManager mRes = Constants.RESOURCE;
    
    // Das globale Objekt für die Eigenschaften
    Global mGlobal = Global.getInstance();


    //---------------------------------------------------------------------------------
    // Konstanten
    //---------------------------------------------------------------------------------

    // Dieses Label dient ausschliesslich dazu, FontMetrics Objekte zur Berechnung der
    // Breite eines Strings zu besorgen, ohne dafuer ein Graphics Objekt zu benoetigen.
    private static final JLabel HELPER_LABEL = new JLabel();


    //---------------------------------------------------------------------------------
    // Attribute
    //---------------------------------------------------------------------------------

    // Das Hauptobjekt von dem die Daten geliefert werden
    private Einsatz mMission;

    // Die nächste zu druckende Zeile wenn eine Tabelle gedruckt werden muss.
    // -1 bedeutet, dass die gesamte Tabelle gedruckt wurde bzw. keine Tabelle gedruckt wird.
    private int mNextLineToPrint;

    // Die Y-Koordinate an der die vorige Komponente zu Ende gedruckt wurde.
    // Diese Koordinate berücksichtigt auch schon den Komponentenabstand!
    private int mYEndOfComponent;

    // Der druckbare Bereich
    private Dimension mPageSize;


    //---------------------------------------------------------------------------------
    // Variablen
    //---------------------------------------------------------------------------------

    // Der Titel des Dokuments
    private String mTitle;

    // Die Farben
    private final Color mTextColor = Color.black;
    /**
     * All text is printed in black. Only the table grid lines are gray.
     */
    private final Color mTitleFarbe = Color.black;
    private final Color mHeadlineColor = Color.black;
    private final Color mTableTextColor = Color.black;
    private final Color mTableLineColor = Color.gray;

    // Die Fonts
    private final Font mTextFont = new Font(
            mGlobal.propPrintFontName.getString(), Font.PLAIN,
            mGlobal.propPrintFontSize.getInt());
    private final Font mTitleFont = new Font(
            mGlobal.propPrintFontName.getString(), Font.BOLD,
            mGlobal.propPrintTitleFontSize.getInt());
    private final Font mHeadlineFont = new Font(
            mGlobal.propPrintFontName.getString(), Font.BOLD,
            mGlobal.propPrintHeadlineFontSize.getInt());
    private final Font mTableHeaderFont = new Font(
            mGlobal.propPrintFontName.getString(), Font.BOLD,
            mGlobal.propPrintFontSize.getInt());
    private final Font mTableFont = mTextFont;
    /**
     * The author line in the footer always uses 7 points, whatever the configured print font size
     * is.
     */
    private final Font mAuthorFont = new Font(
            mGlobal.propPrintFontName.getString(), Font.PLAIN, 7);

    // Die jeweiligen Bereiche des Dokuments die gedruckt werden sollen
    private boolean mPrintUnitTable;
    /**
     * The print flags start out false. Only the components whose setter was called with true
     * appear in the printout.
     */
    private boolean mPrintAttendantTable;
    private boolean mPrintStatusChangeTable;
    private boolean mPrintEmergencyTable;
    private boolean mPrintGraphics;


    //---------------------------------------------------------------------------------
    // Methoden
    //---------------------------------------------------------------------------------

    /**
     * Konstruktor
     */
    public DruckManager(Einsatz mission) {
        mMission = mission;
    }


    /**
     * Setzt den Titel der Planung, die als Überschrift verwendet wird.
     */
    public void setTitel(String title) {
        mTitle = title;
    }


    /**
     * Setzt den Dateinamen des Bildes, das oben rechts gedruckt wird.
     */
    public void setImageFilename(String filename) {
        // The image file name is stored in the global print settings, not in this object, so it
        // carries over to later print runs.
        mGlobal.propPrintImageFilename.setString(filename);
    }


    public void setEinheitenDrucken(boolean value) {
        mPrintUnitTable = value;
    }


    public void setHelferDrucken(boolean value){
        mPrintAttendantTable = value;
    }


    public void setProtokollDrucken(boolean value) {
        mPrintStatusChangeTable = value;
    }


    public void setPrintEmergencyTable(boolean value) {
        mPrintEmergencyTable = value;
    }


    public void setPrintGraphics(boolean value) {
        mPrintGraphics = value;
    }


    /**
     * Druckt das Dokument
     *
     * @param richtigDrucken -> Wenn true, dann wird richtig gedruckt, wenn false, dann wird die
     *        Vorschau angezeigt.
     */
    public void drucken(boolean richtigDrucken) {
        // Alle Variablen
        Vector vorschauImageVector = null;
        PrintJob printJob = null;
        boolean esKommtNochEineSeite = true;
        // -1 means that no component is half printed. It is reset here so that a value left over
        // from an earlier run cannot make the first page continue an old table.
        mNextLineToPrint = -1;
        int komponenteImDruck = 1;
        int seitenZahl = 0;

        // Hole die Druckeigenschaften des Druckers
        if (richtigDrucken) {
            // On a real print run the printer page size is stored in the global settings. Previews
            // then use the size of the most recent real print.
            printJob = Toolkit.getDefaultToolkit().getPrintJob(MainFrame.getInstance(), mTitle, null);
            // No print job when the user cancels the print dialog (or there is no printer).
            if (printJob == null) return;
            mPageSize = printJob.getPageDimension();

            // Wir merken uns die Seitengroesse, um sie fuer die Vorschau zu verwenden
            mGlobal.propPrintPaperWidth.setInt(mPageSize.width);
            mGlobal.propPrintPaperHeight.setInt(mPageSize.height);
        }
        else {
            // In diesem Fall erzeugen wir uns das Vektor von Bildern
            vorschauImageVector = new Vector();

            // Auf Grundlage der Voreinstellungen erzeugen wir uns die Druckgrösse
            int width = mGlobal.propPrintPaperWidth.getInt();
            // The preview pages take their size from the stored settings, so a preview can only
            // match the printer once a real print has stored its size.
            int height = mGlobal.propPrintPaperHeight.getInt();
            mPageSize = new Dimension(width, height);
        }

        // Each pass of this loop produces one page. komponenteImDruck and mNextLineToPrint carry
        // over between passes, so a table that was cut off continues on the next page.
        do {
            // Wir sind nun Seitenzahl + 1
            seitenZahl++;

            // Bestimme den Ausgabebereich fuer das Graphics Objekt
            Graphics aktSeite;
            if (richtigDrucken) {
                // Hole ein Graphic-Objekt für diese Seite
                aktSeite = printJob.getGraphics();
            }
            else {
                // Erzeugen wir uns zunächst einmal das Bild
                Image aktSeitePuffer = MainFrame.getInstance().createImage(mPageSize.width,
                        mPageSize.height);

                // Packe es in den Vektor dazu
                vorschauImageVector.add(aktSeitePuffer);

                // Hole ein Graphic-Objekt für diese Seite
                aktSeite = aktSeitePuffer.getGraphics();

                // Sicherheitshalber füllen wir es mit weiß
                Color col = aktSeite.getColor();
                // The preview image is filled with white first so that all drawing appears on a
                // white page. The previous color is restored afterwards.
                aktSeite.setColor(Color.white);
                aktSeite.fillRect(0, 0, mPageSize.width, mPageSize.height);
                aktSeite.setColor(col);
            }

            // Drucke den Bereich rings um das Dokument
            Rectangle komponentenBereich = hintergrundDrucken(aktSeite, seitenZahl);

            // Wenn der Rest einer Tabelle noch auf einer neuen Seite gedruckt werden muss, dann
            // ist dieser Bereich davon natuerlich erstmal nicht betroffen!
            mYEndOfComponent = komponentenBereich.y;

            // Drucke die Daten und Tabellen
            do {
                // Zeichne eventuell die aktuelle Komponente
                String msg;
                // Components are printed in a fixed order: a headline followed by its table, for
                // units, attendants, status changes and emergencies. Odd numbers are headlines and
                // even numbers are tables.
                switch (komponenteImDruck) {
                    case 1:
                        msg = mRes.getString("shared.units", "Einheiten");
                        // A disabled component draws nothing and leaves mNextLineToPrint at -1.
                        // The loop then moves straight to the next number without using any space.
                        if (mPrintUnitTable)
                            ueberschriftDrucken(aktSeite, komponentenBereich, msg);
                        break;
                    case 2:
                        if (mPrintUnitTable)
                            tabelleDrucken(aktSeite, komponentenBereich,
                                    mMission.getEinheittabelle().getTablePane());
                        break;
                    case 3:
                        msg = mRes.getString("shared.attendants", "Helfer");
                        if (mPrintAttendantTable)
                            ueberschriftDrucken(aktSeite, komponentenBereich, msg);
                        break;
                    case 4:
                        if (mPrintAttendantTable)
                            tabelleDrucken(aktSeite, komponentenBereich,
                                    mMission.getHelfertabelle().getTablePane());
                        break;
                    case 5:
                        msg = mRes.getString("shared.statusChanges", "Statusmeldungen");
                        if (mPrintStatusChangeTable)
                            ueberschriftDrucken(aktSeite, komponentenBereich, msg);
                        break;
                    case 6:
                        if (mPrintStatusChangeTable)
                            tabelleDrucken(aktSeite, komponentenBereich,
                                    mMission.getProtokolltabelle().getTablePane());
                        break;
                    case 7:
                        msg = mRes.getString("shared.emergencies", "Einsätze");
                        if (mPrintEmergencyTable)
                            ueberschriftDrucken(aktSeite, komponentenBereich, msg);
                        break;
                    case 8:
                        if (mPrintEmergencyTable)
                            tabelleDrucken(aktSeite, komponentenBereich,
                                    mMission.getEmergencyTable().getTablePane());
                        break;

                    // Any number past 8 means that all components are done. The current page is
                    // finished and no further page follows.
                    default:
                        esKommtNochEineSeite = false;
                        break;
                }

                // While a component is still unfinished (mNextLineToPrint is not -1), the inner
                // loop stops and the page ends. The next page then calls the same component again.
                if (mNextLineToPrint == -1) {
                    // Diese Komponente ist fertig -> Bereite die naechste vor
                    komponenteImDruck++;
                    // The free area is shrunk to start where the component ended. For example,
                    // with y=100, height=600 and an end at 180, the new values are y=180 and
                    // height=520.
                    komponentenBereich.height -= mYEndOfComponent-komponentenBereich.y;
                    komponentenBereich.y = mYEndOfComponent;
                }
            }
            while (mNextLineToPrint == -1 && esKommtNochEineSeite);

            // Überprüfen ob das Programm registriert ist
            String encodedUsername =mGlobal.propEncodedUsername.getString();
            String registrationName = SerialManager.decodeUsername(encodedUsername);

            // The stamp is drawn on every page, in the print and in the preview alike, whenever
            // decodeUsername returns null.
            if (registrationName == null) {
                // Program is not registered -> draw the label "Not registered!"
                stempelDrucken(aktSeite);
            }

            // Seite beenden, wenn wir uns im richtigen Druckmodus befinden
            if (richtigDrucken) {
                // Only printer pages are disposed here. The preview graphics belong to images that
                // are kept in the vector.
                aktSeite.dispose();
            }
        }
        while (esKommtNochEineSeite);

        // Ganz fertig!
        if (richtigDrucken) {
            // Ende des Druckauftrags
            printJob.end();
        }
        else {
            // Zeige das Bild in der Vorschau an
            DruckVorschauDialog vorschauDialog = new DruckVorschauDialog(
                    MainFrame.getInstance(), vorschauImageVector, mPageSize);
            // The preview shows all page images only after every page has been drawn.
            vorschauDialog.centerAndShow();
        }
    }


    /**
     * Zeichnet Kopf- und Fuss-Bereich.
     *
     * @return der freibleibende Bereich
     */
    private Rectangle hintergrundDrucken(Graphics g, int seitenZahl) {
        // Bestimme den druckbaren Bereich
        Rectangle druckBereich = new Rectangle(mGlobal.propPrintBorderLeft.getInt(),
                mGlobal.propPrintBorderTop.getInt(),
                mPageSize.width-mGlobal.propPrintBorderLeft.getInt()
                -mGlobal.propPrintBorderRight.getInt(),
                mPageSize.height-mGlobal.propPrintBorderTop.getInt()
                -mGlobal.propPrintBorderBottom.getInt());

        // Aktuelle Y-Koordinate
        int yKopf = druckBereich.y;


        //
        // Kopf-Bereich
        //
        g.setColor(mTitleFarbe);
        g.setFont(mTitleFont);
        // drawString uses the baseline, so the title font size is added to place the top of the
        // text at the top border.
        g.drawString(mTitle, druckBereich.x, yKopf + mTitleFont.getSize());

        // Drucke das Bild oben rechts
        Image bild = null;
        // The logo is drawn only when graphics printing is on and the configured file exists. It
        // is right-aligned at the top edge of the printable area.
        if (mPrintGraphics && mGlobal.propPrintImageFilename.getString() != null
                && IOToolkit.fileExists(mGlobal.propPrintImageFilename.getString())) {
            bild = ImageToolkit.createImage(mGlobal.propPrintImageFilename.getString());
            ImageToolkit.waitForImageData(bild);
            g.drawImage(bild, druckBereich.x + druckBereich.width - bild.getWidth(null), yKopf,
                    null);
        }

        // Maximiere yKopf auf Logo-Bildgroesse bzw. Schriftgroesse
        if (bild != null && bild.getHeight(null) > mTitleFont.getSize()) {
            // The header is as tall as the larger of the logo and the title font, plus 2 pixels,
            // and the separator line is drawn below it.
            yKopf += bild.getHeight(null)+2;
        }
        else {
            yKopf += mTitleFont.getSize()+2;
        }

        g.setColor(mTextColor);
        g.drawLine(druckBereich.x, yKopf, druckBereich.x + druckBereich.width, yKopf);


        //
        // Fuss-Bereich
        //

        // Bestimme die Y-Koordinate der oberen Linie
        int yFuss = druckBereich.y + druckBereich.height;

        // Seitenzahl + Einsatzdatei
        g.setColor(mTextColor);
        g.setFont(mTextFont);

        // Erzeuge den Text über die Datei
        String filename = "?";
        String sveFilename = mMission.getSveDateiname();
        if (sveFilename != null)
            filename = new File(sveFilename).getAbsolutePath();
        Object[] args = { filename };
        String msg = mRes.getString("DruckManager.file", "Datei: {0}", args);
        // The file line sits with its baseline on the bottom border. When the mission has no file
        // name, "?" is shown.
        g.drawString(msg, druckBereich.x, yFuss);

        // Erzeuge den Text über die Seitenzahl
        args = new Object[] { new Integer(seitenZahl) };
        msg = mRes.getString("DruckManager.page", "Seite {0}", args);
        javax.swing.JLabel label = new javax.swing.JLabel(msg);
        label.setFont(mTextFont);

        // Zeichne die Seitenzahl rechtsbuendig
        g.drawString(label.getText(),
                druckBereich.x + druckBereich.width - label.getPreferredSize().width, yFuss);

        // Dann haben wir also die Koordinaten fuer das Autoren-Feld
        yFuss -= mTextFont.getSize();

        // Verfasser
        g.setFont(mAuthorFont);
        msg = mRes.getString("DruckManager.program", "Programm:", args);
        g.drawString(new StringBuffer().append(msg).append(" ").append(Constants.PROGRAM_NAME)
                .append(", Max Beispiel, www.einsatzplaner.example").toString(),
                druckBereich.x, yFuss);

        // Jetzt koennen wir dann noch die untere Linie zeichnen
        yFuss -= mAuthorFont.getSize();
        g.drawLine(druckBereich.x, yFuss, druckBereich.x + druckBereich.width, yFuss);

        // Der Bereich der nun frei bleibt ist Fuss-Top - Kopf-Bottom
        return new Rectangle(druckBereich.x, yKopf + mGlobal.propPrintComponentGap.getInt(),
                druckBereich.width,
                yFuss - yKopf - 2 * mGlobal.propPrintComponentGap.getInt());
    }


    /**
     * Druckt einen Ueberschrift in den freibleibenden Bereich, wenn dieser gross genug ist.
     * Ansonsten passiert nichts.
     */
    private void ueberschriftDrucken(Graphics g, Rectangle druckBereich, String text) {
        // Wenn mNextLineToPrint nicht definiert ist, so bedeutet dies, dass nun erstes Mal
        // gedruckt wird
        if (mNextLineToPrint == -1) {
            // Mit 0 (statt -1) gilt die Komponente als noch nicht fertig, so dass bei zu
            // wenig Platz auf der naechsten Seite weitergedruckt wird.
            mNextLineToPrint = 0;
        }

        // Es harrt nur dann Arbeit, wenn genug Platz fuer die Ueberschrift ist.
        if (druckBereich.height < 50) {
            // Es sind noch nicht mal 50 Pixel uebrig. Dies bedeutet eine neue Seite wird aufgemacht
            // <!> Dass mit 50 Pixeln ist ein wenig willkuerlich
            return;
        }

        // Drucke den Text der Ueberschrift
        g.setColor(mHeadlineColor);
        g.setFont(mHeadlineFont);
        g.drawString(text, druckBereich.x, druckBereich.y + mHeadlineFont.getSize());

        // Die Komponente ist gedruckt
        mNextLineToPrint = -1;
        // The next component starts below the headline baseline plus the component gap.
        mYEndOfComponent = druckBereich.y + mHeadlineFont.getSize()
        +mGlobal.propPrintComponentGap.getInt();
    }


    /**
     * Druckt eine Tabelle in den freibleibenden Bereich, wenn dieser gross genug ist.
     * Ansonsten passiert nichts.
     * Der akutelle Druckfortschritt wird in mNextLineToPrint gespeichert, da ja hoechstwahrscheinlich
     * nicht alle Zeilen der Tabelle auf die aktuelle Seite passen. Danach muss das Druecken weiter
     * gehen.
     *
     * @param g Der Grafik-Kontext
     * @param druckBereich Der Bereich fuer den Druck.
     * @param tabelle Die zu druckende Tabelle
     */
    private void tabelleDrucken(Graphics g, Rectangle druckBereich, TablePane tabelle) {
        // Wenn mNextLineToPrint nicht definiert ist, so bedeutet dies, dass nun erstes Mal
        // gedruckt wird
        if (mNextLineToPrint == -1) {
            // Mit 0 (statt -1) gilt die Tabelle als noch nicht fertig gedruckt, so dass bei zu
            // wenig Platz auf der naechsten Seite weitergedruckt wird.
            mNextLineToPrint = 0;
        }

        // Es harrt nur dann Arbeit, wenn genug Platz fuer die Tabelle ist.
        if (druckBereich.height < 50) {
            // Es sind noch nicht mal 50 Pixel uebrig. Dies bedeutet eine neue Seite wird aufgemacht
            // <!> Dass mit 50 Pixeln ist ein wenig willkuerlich
            return;
        }

        // Ein paar Variablen
        int spaltenAnzahl = tabelle.getColumnModel().getColumnCount();
        int zeilenAnzahl = tabelle.getModel().getRowCount();
        int[] spalteBreit = new int[spaltenAnzahl];

        // Die fuer jede Spalte optimale Breite berechnen, da auch die Breite des Textes
        // mit einberechnet werden muss. Die Formel speichern wir uns, damit wir nicht ständig
        // neu berechnen müssen
        int gesBreit = 0;
        int spalte;
        // Columns are taken from left to right for as long as they fit the width. The first column
        // that does not fit, and every column after it, is left out of the printout entirely.
        for (spalte = 0; spalte < spaltenAnzahl; spalte++) {
            // Berechne die optimale Breite der Spalte
            spalteBreit[spalte] = getOptimaleSpaltenbreite(tabelle, spalte, mTableHeaderFont,
                    mTableFont);

            // Die Gesamtbreite berechnen wir durch portionsweise Addition
            if (gesBreit + spalteBreit[spalte] > druckBereich.width) {
                // Dieser Spalte wuerde den Druckbereich sprengen -> wir nehmen nur bis Spalte
                // - 1
                spaltenAnzahl = spalte;
                break;
            }

            gesBreit += spalteBreit[spalte];
        }

        // Zeichne den Tabellenkopf
        int x = druckBereich.x;
        // The header row is drawn again on every page that a table continues onto, so each page
        // part has column titles.
        int y = druckBereich.y;
        int schriftHoch = mTableHeaderFont.getSize();
        y += schriftHoch;
        g.setFont(mTableHeaderFont);
        g.setColor(mTableLineColor);
        g.drawLine(x, y + 2, x + gesBreit, y + 2);
        g.setColor(mTableTextColor);
        for (spalte = 0; spalte < spaltenAnzahl; spalte++) {
            // Zeichne einen Kopfeintrag und rücke eins weiter
            String colName = tabelle.getColumnModel().getColumn(spalte).getHeaderValue().toString();
            g.drawString(colName, x + 3, y);
            x += spalteBreit[spalte];
        }

        // Zeichne so viele Zeilen wie moeglich
        g.setFont(mTableFont);
        schriftHoch = mTableHeaderFont.getSize();
        // Rows are printed starting at mNextLineToPrint until the next row would pass the bottom
        // of the free area. The remaining rows are left for the next page.
        while (mNextLineToPrint < zeilenAnzahl
                && y + schriftHoch <= druckBereich.y + druckBereich.height) {
            // Zeichne untere Linie und rücke auf die nächste Zeile
            y += schriftHoch + 2;
            x = druckBereich.x;
            g.setColor(mTableLineColor);
            g.drawLine(x, y + 2, x + gesBreit, y + 2);

            // Zeichne nun alle Zellen der Zeile
            g.setColor(mTableTextColor);
            for (spalte = 0; spalte < spaltenAnzahl; spalte++) {
                // mNextLineToPrint is used as the model row index, so the rows are printed in
                // model order.
                Object o = tabelle.getModel().getValueAt(mNextLineToPrint, spalte);

                if (o instanceof String) {
                    g.drawString((String) o, x + 3, y);
                }

                else {
                    if (mPrintGraphics && o instanceof ImageIcon) {
                        // Es ist ein Bild -> Passe es der Spaltenbreite an
                        Image bild = ((ImageIcon) o).getImage();
                        if (bild != null) {
                            ImageToolkit.waitForImageData(bild);
                            // Images are scaled to the text height while keeping their aspect
                            // ratio. For example, a 32x16 image at height 10 becomes 20 pixels
                            // wide, and it is centered in its column.
                            int bildBreit = (int) (bild.getWidth(null) *
                                    ((double) schriftHoch / bild.getHeight(null)));
                            g.drawImage(bild, x + (spalteBreit[spalte] - bildBreit) / 2,
                                    y - schriftHoch + 1, bildBreit, schriftHoch, MainFrame.getInstance());
                        }

                    }

                    else if (o != null && !(o instanceof ImageIcon)) {
                        // Es ist ein Objekt (aber kein Icon) -> lass es Klartext drucken
                        g.drawString(o.toString(), x + 3, y);
                    }
                }

                x += spalteBreit[spalte];
            }

            // Nächste Zeile
            mNextLineToPrint++;
        }

        // Zeichne Spaltentrennungslinien
        x = druckBereich.x;
        g.setColor(mTableLineColor);
        // Vertical lines are drawn only between columns, so n columns get n-1 lines. They run from
        // the top of the area down to the last row.
        for (spalte = 0; spalte < spaltenAnzahl - 1; spalte++) {
            x += spalteBreit[spalte];
            g.drawLine(x, druckBereich.y, x, y + 2);
        }

        // Only once every row has been printed does the component count as done. The next one then
        // starts below the last row plus the gap.
        if (mNextLineToPrint >= zeilenAnzahl) {
            // Wir haben die gesamte Tabelle gedruckt
            mNextLineToPrint = -1;
            mYEndOfComponent = y + 2 + mGlobal.propPrintComponentGap.getInt();
        }
    }


    /**
     * Berechnet die optimale Spaltenbreite für eine bestimmte Spalte einer Tabelle.
     * Sie ist das Maximum der benoetigten Breite der Titelzelle und der benoetigten
     * Breite der Spalte in allen Zeilen
     *
     * @param tablePane Die Tabelle in der die Spalte ist
     * @param col Der Index der Spalte, dessen Spaltenbreite berechnet werden soll
     * @param titleFont Der Font der Titelzelle
     * @param cellFont Der Font der Zellen der Spalte
     * @return Die optimale Breite oder -1, wenn die Spalte nicht existiert
     */
    public int getOptimaleSpaltenbreite(TablePane tablePane, int col, Font titleFont,
            Font cellFont) {
        // Pruefe ob die Spalte im Bereich liegt
        if (col < 0 || col >= tablePane.getColumnModel().getColumnCount()) {
            // -1 marks a column index outside the column model. tabelleDrucken only passes valid
            // indices.
            return -1;
        }

        // Ein paar Variablen initialisieren
        int maxBreit, aktBreit;
        FontMetrics titleMetrics = HELPER_LABEL.getFontMetrics(titleFont);
        FontMetrics cellMetrics = HELPER_LABEL.getFontMetrics(cellFont);

        // Breite des Spaltentitels. Wir addieren 5 um genügend große Ränder um den Text zu haben
        String colName = tablePane.getColumnModel().getColumn(col).getHeaderValue().toString();
        // The title width plus 5 pixels of margin is the smallest width a column gets. Cells add 4
        // pixels of margin.
        maxBreit = titleMetrics.stringWidth(colName) + 5;

        // Alle Zeilen dieser Spalte untersuchen
        int rowCount = tablePane.getModel().getRowCount();
        for (int row = 0; row < rowCount; row++) {
            Object value = tablePane.getModel().getValueAt(row, col);

            // Icons count with their own width, but when printed they are scaled to the text
            // height, so a printed image can be narrower than this width.
            if (value instanceof Icon) {
                // Es ist ein Bild -> Bestimme die Breite
                aktBreit = ((Icon) value).getIconWidth() + 4;
            }

            else if (value != null) {
                // Es ist ein Objekt (aber kein Bild) -> mache die Spalte breit genug für einen
                // Klartext
                aktBreit = cellMetrics.stringWidth(value.toString()) + 4;
            }

            else {
                // Leere Zelle -> setze die aktBreit auf 20, damit die optimale Breite >= 20 ist
                aktBreit = 20;
            }

            // Bestimme das Maximum der bisherigen Gesamtbreite und der Spaltenbreite der
            // aktuellen Zeile
            if (aktBreit > maxBreit) {
                maxBreit = aktBreit;
            }
        }

        return maxBreit;
    }


    /**
     * Draw the "Not registered!" label to the specified Graphics object.<p>
     *
     * @param grc The graphics object which maps to a page in the printed document.
     */
    private void stempelDrucken(Graphics grc) {
        // Initialize the variables that belongs to this method.
        final Font stempelFont = new Font("Dialog", Font.BOLD, 50);
        String msg = mRes.getString("DruckManager.notRegistered", "Nicht registriert!");
        final int lineHeight = 6;
        final int lineDistance = 6;

        // Ensure the text has a minimal length.
        if (msg.length()<10) {
            // Texts shorter than 10 characters are replaced, so the stamp is never narrower than
            // ten characters of the 50 point font.
            msg="XXXXXXXXXX";
        }

        // Calculate the stamp position and dimension.
        final int textWidth = grc.getFontMetrics(stempelFont).stringWidth(msg);
        // The stamp is centered horizontally, and its text starts a quarter of the page height
        // down.
        final int x = mPageSize.width / 2 - textWidth / 2;
        final int y = mPageSize.height / 4;

        // Draw the stamp.
        grc.setColor(Color.lightGray);
        // The gray box surrounds the text and both red bars. For example, with font size 50 and
        // line height and distance of 6 each, it starts 18 pixels above y and is 50+24+12=86
        // pixels tall.
        grc.fillRoundRect(x-lineDistance, y-lineDistance*2-lineHeight,
                textWidth+lineDistance*2, stempelFont.getSize()+lineDistance*4+lineHeight*2,
                lineDistance, lineDistance);
        grc.setColor(Color.red);
        // The red bars lie just above and just below the text block, each as wide as the text.
        grc.fillRoundRect(x, y-lineDistance-lineHeight, textWidth, lineHeight, lineHeight/2,
                lineHeight/2);
        grc.fillRoundRect(x, y+stempelFont.getSize()+lineDistance, textWidth, lineHeight,
                lineHeight/2, lineHeight/2);
        grc.setFont(stempelFont);
        grc.drawString(msg, x, y+stempelFont.getSize()-8);
    }
}
