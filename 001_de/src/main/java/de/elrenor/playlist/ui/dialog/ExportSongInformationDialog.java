/*
 * Exports the rows of a song table to a file from a modal dialog. The user picks the column order,
 * a filename and one of two export formats. Choosing a format swaps in that format's settings
 * component and forces the filename's extension. On OK, exportSongInformation saves these choices
 * in PlaylistProperties and opens the file. It then computes the song count, total time and
 * average time, builds a string grid of rows by chosen columns, and hands everything to the
 * selected ExportFormat, which writes it as HTML or as separated text. The dialog closes only when
 * the export returns true. The format objects live in a static array, so they, and the text
 * format's separator field, are created once and shared by every dialog instance.
 */
package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.table.SongTableInterface;
import de.elrenor.playlist.ui.table.SongTableRow;
import de.elrenor.tools.ui.BrowseTextField;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.JListOrderComponent;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.Converter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog zum exportieren der Lieder-Informationen in eine externe Datei. Zur Auswahl stehen die Dateiformate
 * Text und HTML.
 *
 */
public class ExportSongInformationDialog extends JDialog implements ActionListener
{

  /**
   * Source of the rows to export; getRowCount and getSongAt are the only parts this dialog reads.
   */
  SongTableInterface mSongTable;

  /**
   * Holds the chosen columns as UI label strings in export order; Song converts between these
   * labels and field ids.
   */
  JListOrderComponent mSpaltenReihenfolge;

  BrowseTextField mDateinameBTF;

  /**
   * Container that updateFormatSettingsPanel empties and refills with the current format's
   * settings component.
   */
  JPanel mCurrFormatSettingsPanel;

  JComboBox mExportFormatCB;

  JButton mOkButton;

  JButton mAbbrechenButton;

  /**
   * The combo box shows this array in order, so the saved format index refers to these positions:
   * 0 is HTML and 1 is text.
   */
  static ExportFormat[] mFormatArray = {new HtmlExportFormat(), new TextExportFormat()};


  public ExportSongInformationDialog(SongTableInterface songTable)
  {
    // The last argument makes the dialog modal, so showing it blocks the caller until one of the
    // dispose calls.
    super(Global.getMainFrame(),
          Constants.RESOURCE.getString("ui.ExportSongInformationDialog.dialogTitle", "Songerinformationen exportieren"),
          true);

    mSongTable = songTable;
    init();
  }


  void init()
  {
    PlaylistProperties prop = PlaylistProperties.getInstance();
    JPanel haupt;
    setContentPane(haupt = new JPanel(new BorderLayout()));
    haupt.setBorder(Constants.DIALOG_BORDER);

    JPanel contentPn;
    haupt.add(contentPn = new JPanel(new TabLayout(1)));

    String msg;


    //Auswahl der Spaltenreihenfolge
    msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.columnOrder", "Reihenfolge der Spalten:");
    // A one-column grid lets the order component take the panel's full width.
    JPanel orderPn = new JPanel(new GridLayout(0, 1));
    orderPn.setBorder(BorderFactory.createTitledBorder(msg));
    contentPn.add(orderPn);

    String[] allColumns = Song.FIELD_UI_STRING_ARRAY;
    // The saved order is stored as field ids and converted to UI labels, while the component
    // offers every label in Song.FIELD_UI_STRING_ARRAY as a choice.
    int[] idArr = prop.propExportDlgColumnOrder.getIntArray();
    String[] order = Song.idArrToUiStringArr(idArr);
    orderPn.add(mSpaltenReihenfolge = new JListOrderComponent(order, allColumns));

    //Auswahl des Dateinamens
    JPanel filePn = new JPanel(new TabLayout(2));
    contentPn.add(filePn);
    //Beschriftung für Dateiname TF
    msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.filename", "Dateiname");
    filePn.add(new JLabel(msg));
    String fileName = prop.propExportDlgFilename.getString();
    filePn.add(mDateinameBTF = new BrowseTextField(fileName));

    //Auswahl des Exportformats
    //Label für Exportformat CB
    msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.fileformat", "Dateiformat");
    filePn.add(new JLabel(msg));
    filePn.add(mExportFormatCB = new JComboBox(mFormatArray));
    // The saved index is restored before the listener is added, so the restore does not trigger
    // updateFormatSettingsPanel; init calls it once itself at the end.
    mExportFormatCB.setSelectedIndex(prop.propExportDlgSelectedFormat.getInt());
    mExportFormatCB.addActionListener(this);


    //Panel für die format-abhängigen Einstellungen
    contentPn.add(mCurrFormatSettingsPanel = new JPanel(new BorderLayout()));



    //Panel für OK-, Abbrechen- und Hilfe-Button
    JPanel buttonPn;
    haupt.add(buttonPn = new JPanel(), BorderLayout.SOUTH);
    //OK-Button
    msg = Constants.RESOURCE.getString("shared.ok", "OK");
    buttonPn.add(mOkButton = new JButton(msg));
    mOkButton.addActionListener(this);
    // Enter triggers OK.
    getRootPane().setDefaultButton(mOkButton);
    //Abbrechen-Button
    msg = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
    buttonPn.add(mAbbrechenButton = new JButton(msg));
    mAbbrechenButton.addActionListener(this);
    //Hilfe-Button
    buttonPn.add(new HilfeButton(this, "/de/elrenor/playlist/help/ExportSongInformationDialog.html"));

    // Because the dialog cannot be resized, updateFormatSettingsPanel repacks it whenever the
    // format changes.
    setResizable(false);

    //GUI aktuallisieren
    updateFormatSettingsPanel();
  }


  /**
   * Erzeugt aus den gewählten Einstellungen eine Liste von LiederInfos und exportiert diese
   * in die gewünschte Datei.
   * @return false wenn ein Fehler aufgetreten ist. Dann soll der Dialog noch nicht geschlossen werden!
   */
  boolean exportSongInformation()
  {
    PlaylistProperties prop = PlaylistProperties.getInstance();

    //Änderungen speichern
    String[] uiStringArr = Converter.toStringArray(mSpaltenReihenfolge.getOrder());
    // The settings are saved before the file is opened, so they are kept even when the filename is
    // rejected and the dialog stays open.
    int[] idArr = Song.uiStringArrToIdArr(uiStringArr);
    prop.propExportDlgColumnOrder.setIntArray(idArr);
    prop.propExportDlgFilename.setString(mDateinameBTF.getText());
    prop.propExportDlgSelectedFormat.setInt(mExportFormatCB.getSelectedIndex());

    //PrintStream zum Dateiname erzeugen
    File targetFile;
    PrintStream stream;
    String filename;
    try
    {
      // Any exception while building the file or opening its stream, such as a path that names a
      // directory or cannot be written, leads to the error message and a false return, so the
      // dialog stays open for correction.
      targetFile = new File(mDateinameBTF.getText());
      filename = targetFile.getAbsolutePath();
      stream = new PrintStream(new FileOutputStream(targetFile));
    }
    catch (Exception exc)
    {
      //Meldung, dass es mit dem Dateinamen Fehler gibt
      String msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.error.1",
                                                "Der Dateiname ist ungültig!");
      UiToolkit.showErrorDialog(this, msg);
      return false;
    }

    //Statistikdaten berechnen
    int liederZahl = mSongTable.getRowCount();
    // gesamtZeit sums the known lengths in seconds; liederOhneZeit counts the songs whose length
    // is -1 and leaves them out of the average's divisor.
    int gesamtZeit = 0;
    int liederOhneZeit = 0;
    int aktZeit;
    for (int i = 0; i < liederZahl; i ++)
    {
      // A row without a song is treated like a song of unknown length.
      aktZeit = mSongTable.getSongAt(i) == null ? - 1 : mSongTable.getSongAt(i).getLengthInSecs();
      // A length of -1 marks an unknown length; such songs count toward the song total but add
      // nothing to the time, so the average divides the known time by the songs of known length,
      // e.g. 600 s over 3 songs with one unknown gives 300 s.
      if (aktZeit == - 1)
      {
        liederOhneZeit ++;
      }
      else
      {
        gesamtZeit += aktZeit;
      }
    }

    // The song count includes rows of unknown length and rows without a song.
    String nrSongs = Integer.toString(liederZahl);
    String totalTime = Global.getAsZeitString(gesamtZeit);
    // A table without songs of known length yields an average of 0 instead of a division by zero.
    String averageTime = Global.getAsZeitString(liederZahl - liederOhneZeit > 0
        ? gesamtZeit / (liederZahl - liederOhneZeit) : 0);

    //Info-Array erzeugen
    String[] title = Converter.toStringArray(mSpaltenReihenfolge.getOrder());

    // One cell per table row and chosen column; a single SongTableRow is reused for all rows, and
    // setSong points it at the current song before the columns are read.
    String[][] data = new String[mSongTable.getRowCount()][title.length];
    SongTableRow tableRow = new SongTableRow(null);
    Song currSong;
    int colId;
    for (int row = 0; row < mSongTable.getRowCount(); row ++)
    {
      currSong = mSongTable.getSongAt(row);
      tableRow.setSong(currSong);

      for (int col = 0; col < title.length; col ++)
      {
        // Rows without a song produce an empty string in every column.
        if (currSong == null)
        {
          data[row][col] = "";
        }
        else
        {
          // Column ids 0, 6 and 11 are built here; every other id is read from the table row at
          // index colId - 1.
          colId = Song.uiStringToId(title[col]);
          switch (colId)
          {
          //Numerierung
          case 0 :
            // Numbering counts from 1 in the table order, e.g. the first row gets "1".
            data[row][col] = Integer.toString(row + 1);
            break;

          //Bewertung
          case 6 :
            // A priority p becomes p "X" characters followed by 5 - p "o" characters, e.g. 3 gives
            // "XXXoo"; a priority of -1 leaves the cell empty.
            int bewertung = currSong.getValuation().getPriority();
            data[row][col] = "";
            if (bewertung != - 1)
            {
              for (int j = 0; j < bewertung; j ++)
              {
                data[row][col] = new StringBuffer().append(data[row][col]).append("X").toString();
              }
              for (int j = bewertung; j < 5; j ++)
              {
                data[row][col] = new StringBuffer().append(data[row][col]).append("o").toString();
              }
            }
            break;

          //Wie oft gehört
          case 11 :
            data[row][col] = Integer.toString(currSong.getHowOftenHeard());
            break;

          default :
            // toString is called on the table value, so this column relies on getValueAt returning
            // a non-null object.
            data[row][col] = tableRow.getValueAt(colId - 1).toString();
          } //switch()
        } //if..else...
      }
    }

    //Liste exportieren
    getCurrExportFormat().exportData(nrSongs, totalTime, averageTime, title, data, stream);

    //Stream schließen
    stream.close();

    //Meldung, dass die Liste exportiert wurde
    Object[] args = {filename};
    // The absolute path from the file object is put into the {0} placeholder of the success
    // message.
    String msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.listExported",
                                              "Liste wurde exportiert!\n\nDateiname: {0}", args);
    UiToolkit.showMessageDialog(this, msg);

    return true;
  }


  /**
   * Gibt aktuelles Exportformat zurück.
   * @return Exportformat
   */
  protected ExportFormat getCurrExportFormat()
  {
    // The combo box holds only the objects from mFormatArray, so the cast matches every item it
    // can return.
    return (ExportFormat) mExportFormatCB.getSelectedItem();
  }


  /**
   * Erneuert die Komponente, die z.B. Formateinstellungen
   * anzeigt.
   */
  protected void updateFormatSettingsPanel()
  {
    // The HTML format returns null and leaves the panel empty; the text format returns its
    // separator panel.
    mCurrFormatSettingsPanel.removeAll();
    Component setComp = getCurrExportFormat().getSettingsComponent();
    if (setComp != null)
    {
      mCurrFormatSettingsPanel.add(setComp);
    }

    //Das Dateinamenfeld anpassen
    mDateinameBTF.forceExtension(getCurrExportFormat().getFileExtension());

    pack();
  }


  /**
   * One listener serves the combo box and both buttons and dispatches on the event source.
   */
  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getSource() == mExportFormatCB)
    {
      updateFormatSettingsPanel();
    }
    else if (evt.getSource() == mOkButton)
    {
      // A false return means the user has already seen an error, so the dialog stays open.
      if (exportSongInformation())
      {
        dispose();
      }
    }
    else if (evt.getSource() == mAbbrechenButton)
    {
      dispose();
    }
  }


  /**
   * Interface für Exportformate
   */
  protected interface ExportFormat
  {
    /**
     * The settings component may be null, and toString supplies the label shown in the combo box.
     */
    public abstract Component getSettingsComponent();
    public abstract String toString();
    public abstract String getFileExtension();
    public abstract void exportData(String nrSongs, String totalTime, String averageTime,
                                    String[] title, String[][] data, PrintStream stream);
  }

  /**
   * Implementiert das Export-Interface ExportFormat und exportiert die Lieder-Informationen in dem
   * HTML-Format.
   */
  protected static class HtmlExportFormat implements ExportFormat
  {
    public HtmlExportFormat()
    {
    }

    public Component getSettingsComponent()
    {
      return null;
    }

    public String toString()
    {
      return Constants.RESOURCE.getString("ui.ExportSongInformationDialog.htmlFormatName", "HTML-Datei (*.html)");
    }

    public String getFileExtension()
    {
      return "html";
    }

    public void exportData(String nrSongs, String totalTime, String averageTime,
                           String[] title, String[][] data, PrintStream stream)
    {
      //Anfang des HTML-Codes ausgeben
      stream.print("<HTML><HEAD><TITLE>Playlist</TITLE></head><body bgcolor=\"#FFFFFF\" text=\"Black\" " +
                   "link=\"Blue\"><FONT face=\"Arial\" color=\"#0000DD\"><H1><BIG><B><I>Playlist</I></B></BIG></H1>" +
                   "<FONT color=\"#000000\"><SMALL>");

      //Statistikdaten ausgeben
      String msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.nrSongs", "Anzahl Songer:");
      // The statistic labels and values are written without escaping; only the table titles and
      // cells go through escapeHtml.
      stream.print(new StringBuffer().append(msg).append("&nbsp;<B>").append(nrSongs).append("</B><BR>").toString());

      msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.totalTime", "Gesamtspielzeit:");
      stream.print(new StringBuffer().append(msg).append("&nbsp;<B>").append(totalTime).append("</B><BR>").toString());

      msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.averageTime", "Durchschnittliche Spielzeit:");
      stream.print(new StringBuffer().append(msg).append("&nbsp;<B>").append(averageTime).append("</B><BR>").toString());

      stream.print("</SMALL><BR><hr align=\"left\" width=\"100%\" size=1 color=\"#0000DD\"><BR>");

      //Liste mit den Liedern ausgeben.
      stream.print("<TABLE border=0 cellspacing=0 cellpadding=0><TR>");

      // The table has a single row with one cell per column; each cell stacks the title and all
      // values of that column, separated by line breaks, so rows line up only by line position,
      // e.g. 2 columns and 3 songs give 2 cells of 4 lines each.
      int nrCols = title.length;
      for (int col = 0; col < nrCols; col ++)
      {
        stream.print("<TD><SMALL><B>");
        stream.print(escapeHtml(title[col]));
        stream.print("&nbsp;&nbsp;</B><BR>");
        int nrRows = data.length;
        for (int row = 0; row < nrRows; row ++)
        {
          stream.print(escapeHtml(data[row][col]));
          stream.print("&nbsp;&nbsp;<BR>");
        }
        stream.print("</SMALL></TD>");
      }

      stream.print("</TR></TABLE>");

      //Ende
      stream.print("<BR><hr align=\"left\" width=\"100%\" size=1 color=\"#0000DD\"><BR></BODY></HTML>");

    }

    /**
     * Returns null for null input; otherwise it replaces the five characters that have special
     * meaning in HTML text and attributes with entities.
     */
    private static String escapeHtml(String text)
    {
      if (text == null)
      {
        return null;
      }
      StringBuffer buf = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i ++)
      {
        char c = text.charAt(i);
        switch (c)
        {
        // Each input character is examined once, so the & inside an entity added here is never
        // escaped again.
        case '&' : buf.append("&amp;"); break;
        case '<' : buf.append("&lt;"); break;
        case '>' : buf.append("&gt;"); break;
        case '"' : buf.append("&quot;"); break;
        case '\'' : buf.append("&#39;"); break;
        default : buf.append(c);
        }
      }
      return buf.toString();
    }
  }

  /**
   * Implementiert das Export-Interface ExportFormat und exportiert die Lieder-Informationen in
   * einer einfachen Text-Datei. Als Settings-Komponente wird ein Panel mit einem Textfeld geliefert,
   * in dem der Spaltentrenner angegeben werden kann.
   */
  protected static class TextExportFormat implements ExportFormat
  {
    JPanel mSettingsPanel;
    JTextField mSeparatorTF;

    public TextExportFormat()
    {
      PlaylistProperties prop = PlaylistProperties.getInstance();

      mSettingsPanel = new JPanel(new BorderLayout());
      //Beschriftung für den Separator
      String msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.separator", "Trennzeichen:");
      // The settings panel is built once per format object and kept, so the separator typed in one
      // export is still in the field for the next.
      mSettingsPanel.add(new JLabel(new StringBuffer().append(msg).append(" ").toString()), BorderLayout.WEST);
      String separator = prop.propExportDlgTextSeparator.getString();
      // The stored separator is passed through decodeToEscapedString before it is shown;
      // exportData applies encodeEscapedString before storing, so the two calls form a pair around
      // the property.
      separator = Converter.decodeToEscapedString(separator);
      mSettingsPanel.add(mSeparatorTF = new JTextField(separator), BorderLayout.CENTER);
    }

    public Component getSettingsComponent()
    {
      return mSettingsPanel;
    }

    public String toString()
    {
      return Constants.RESOURCE.getString("ui.ExportSongInformationDialog.textFormatName", "Text-Datei (*.txt)");
    }

    public String getFileExtension()
    {
      return "txt";
    }

    public void exportData(String nrSongs, String totalTime, String averageTime,
                           String[] title, String[][] data, PrintStream stream)
    {
      PlaylistProperties prop = PlaylistProperties.getInstance();

      //Separator holen und in den ESC-Modus wandeln
      //Erst dann speichern!!!
      String separator = mSeparatorTF.getText();
      // The encoded value is both saved to the property and used as the column separator in the
      // output below.
      separator = Converter.encodeEscapedString(separator);
      prop.propExportDlgTextSeparator.setString(separator);

      //Statistikdaten ausgeben
      String msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.nrSongs", "Anzahl Lieder:");
      stream.println(new StringBuffer().append(msg).append(" ").append(nrSongs).toString());
      msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.totalTime", "Gesamtspielzeit:");
      stream.println(new StringBuffer().append(msg).append(" ").append(totalTime).toString());
      msg = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.averageTime", "Durchschnittliche Spielzeit:");
      stream.println(new StringBuffer().append(msg).append(" ").append(averageTime).toString());

      stream.println();
      stream.println();

      //Liste mit den Liedern ausgeben

      //Überschrift ausgeben
      int nrCols = title.length;
      // The separator goes only between columns, never after the last one; e.g. three columns give
      // two separators per line.
      for (int col = 0; col < nrCols; col ++)
      {
        stream.print(title[col]);
        if (col + 1 < nrCols)
        {
          stream.print(separator);
        }
      }
      stream.println();
      // A dashed line separates the header from the data lines.
      stream.println("----------");
      stream.println();

      //Liste mit allen Daten ausgeben
      int nrRows = data.length;
      // Each data row becomes one line, with cells in the same column order as the header.
      for (int row = 0; row < nrRows; row ++)
      {
        for (int col = 0; col < nrCols; col ++)
        {
          stream.print(data[row][col]);
          if (col + 1 < nrCols)
          {
            stream.print(separator);
          }
        }

        // Ends the line of the current row after its last column.
        stream.println();
      }

      //Mit einer Leerzeile abschließen
      stream.println();
    }
  }

}
