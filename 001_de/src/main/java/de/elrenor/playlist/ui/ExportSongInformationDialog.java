/*
 * A modal dialog that writes the rows of a SongTable to a file, either as HTML or as delimited
 * text. init builds the controls from the saved playlist properties. Picking a format in the combo
 * box swaps in that format's settings panel and forces its file extension. OK runs
 * exportSongInformation, which stores the choices back into the properties and opens the file. It
 * then computes song count, total and average playing time, fills a string array in the chosen
 * column order and hands everything to the selected ExportFormat. The dialog closes on cancel, or
 * on OK only when the export returned true.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.ui.BrowseTextField;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.JListOrderComponent;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.ITableRowModel;
import de.elrenor.tools.util.Converter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExportSongInformationDialog extends JDialog
	                                     implements ActionListener
{
	// die Tabelle, deren Songs exportiert werden
	SongTable mSongTable;
	
	/**
	 * Holds the columns to export as UI strings in the user's order; on export this order is
	 * turned back into song field ids with Song.uiStringArrToIdArr before saving.
	 */
	JListOrderComponent  mSpaltenReihenfolge;
	BrowseTextField      mDateinameBTF;
	/**
	 * Its content is replaced by updateFormatSettingsPanel with the selected format's settings
	 * component, or left empty when that format returns null.
	 */
	JPanel               mCurrFormatSettingsPanel;
	/**
	 * Its items are the shared ExportFormat objects themselves, so their toString supplies the
	 * visible name and getSelectedItem yields the format to run.
	 */
	JComboBox            mExportFormatCB;
	JButton              mOkButton,
	                     mAbbrechenButton;
	
	
	
	// Formate, in denen die Liste exportiert werden kann
	static ExportFormat   mFormatArray[] =
	{
		new HtmlExportFormat(),
		new TextExportFormat()
	};
	
	
	
	/**
	 * Modal and owned by the main frame, so showing it blocks the caller until dispose is called.
	 */
	public ExportSongInformationDialog(SongTable songTable)
	{
		super(Global.getMainFrame(),
				Constants.RESOURCE.getString("ui.ExportSongInformationDialog.dialogTitle",
					"Songerinformationen exportieren"), true);
		
		mSongTable = songTable;
		init();
	}
	
	void init()
	{
		Properties   props = Global.getPlaylistProperties();
		
		
		JPanel panel;
		setContentPane(panel = new JPanel(new BorderLayout()));
		panel.setBorder(Constants.DIALOG_BORDER);
		
		
		Container optionenPanel;
		panel.add(optionenPanel = new JPanel(new TabLayout(1)));
		
		// 1. die Liste mit der Spaltenreihenfolge
		String    txt = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.columnOrder",
				"Reihenfolge der Spalten:");
		JPanel orderPanel = new JPanel(new GridLayout(0,1));
		orderPanel.setBorder(BorderFactory.createTitledBorder(txt));
		optionenPanel.add(orderPanel);
		
		// Liste aller verfügbaren Spalten
		String   allCols[] = Song.FIELD_UI_STRING_ARRAY;
		
		// zuletzt gespeicherte Reihenfolge der zu exportierenden Spalten
		String defaultCols = "0;2;3;5";
		// The saved order is a semicolon-separated list of song field ids, converted to UI names
		// for the list.
		int colOrderArr[] = Converter.csvToIntArray(props.getProperty(
				"dia.lie.columnOrder", defaultCols));
		String colOrderStrings[] = Song.idArrToUiStringArr(colOrderArr);
		
		orderPanel.add(mSpaltenReihenfolge = new JListOrderComponent(
				colOrderStrings, allCols));
		
		
		// 2. die Combobox, in der das Export-Format ausgewählt werden kann
		//   sowie ein kleines Panel, welches zu dem aktuell gewählten Format
		//   Einstellungsmöglichkeiten anbietet
		Container formatPanel = new JPanel(new TabLayout(2));
		optionenPanel.add(formatPanel);
		
		txt = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.filename",
				"Dateiname");
		formatPanel.add(new JLabel(txt));
		// The remembered name defaults to Playlist.html; updateFormatSettingsPanel later forces
		// the selected format's extension onto it.
		formatPanel.add(mDateinameBTF = new BrowseTextField(props.getProperty(
				"dia.lie.filename", "Playlist.html")));
		
		txt = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.fileformat",
				"Dateiformat");
		formatPanel.add(new JLabel(txt));
		formatPanel.add(mExportFormatCB = new JComboBox(mFormatArray));
		// The listener is added only after this, so restoring the index fires nothing; init
		// instead calls updateFormatSettingsPanel itself at its end.
		mExportFormatCB.setSelectedIndex(Integer.parseInt(props.getProperty(
				"dia.lie.selectedFormat", "0")));
		mExportFormatCB.addActionListener(this);
		
		optionenPanel.add(mCurrFormatSettingsPanel = new JPanel(new BorderLayout()));
		
		
		Container buttonPanel;
		panel.add(buttonPanel = new JPanel(), BorderLayout.SOUTH);
		txt = Constants.RESOURCE.getString("shared.ok", "OK");
		buttonPanel.add(mOkButton = new JButton(txt));
		mOkButton.addActionListener(this);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(mOkButton);
		txt = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
		buttonPanel.add(mAbbrechenButton = new JButton(txt));
		mAbbrechenButton.addActionListener(this);
		
		buttonPanel.add(new HilfeButton(this, "/de/elrenor/playlist/help/ExportSongInformationDialog.html"));
		
		
		setResizable(false);
		
		// Must run after the file field and the settings panel exist; it also packs the dialog to
		// its first size.
		updateFormatSettingsPanel();
	}	
	
	
	
	/**
	 * Returns false when the file cannot be opened, which keeps the dialog open; otherwise it
	 * writes the file and returns true.
	 */
	boolean exportSongInformation()
	{
		Properties   props = Global.getPlaylistProperties();
		
		
		// The choices are written to the properties before the file is opened, so they are kept
		// even when the file name turns out invalid.
		String val = Converter.toCSV(Song.uiStringArrToIdArr(Converter.toStringArray(
				mSpaltenReihenfolge.getOrder())));
		props.setProperty("dia.lie.columnOrder", val);
		
		props.setProperty("dia.lie.filename", mDateinameBTF.getText());
		props.setProperty("dia.lie.selectedFormat", Integer.toString(
				mExportFormatCB.getSelectedIndex()));
		
		
		File         datei;
		String       dateinameErweitert;
		PrintStream  out;
		
		try
			{
			datei = new File(mDateinameBTF.getText());
			dateinameErweitert = datei.getAbsolutePath();
			out = new PrintStream(new FileOutputStream(datei));
			}
		catch (Exception ex)
			{
			UiToolkit.showErrorDialog(this, 
					Constants.RESOURCE.getString("ui.ExportSongInformationDialog.error.1",
					"Der Dateiname ist ungültig!"));
			return false;
			}
		
		
		// zunächst Gesamt- und Durchschnittsspielzeit berechnen;
		// Songs mit unbekannter Länge werden nicht aufsummiert
		int    rowCount = mSongTable.getModel().getRowCount();
		int    reinzeitenSumme = 0;
		int    reinzeitenUnbekannt = 0;
		
		for (int i = 0;  i < rowCount;  i++)
			{
			int zeit = mSongTable.getSongAt(i).getLengthInSecs();
			// -1 marks an unknown length. Such songs add nothing to the total and are left out of
			// the average's divisor. For example, 200 s, 100 s and one unknown give a total of 300
			// and an average of 300 / 2 = 150.
			if (zeit == -1)
				{
				++reinzeitenUnbekannt;
				}
			else
				{
				reinzeitenSumme += zeit;
				}
			}
		String nrSongs = Integer.toString(rowCount);
		String totalTime = Global.getAsZeitString(reinzeitenSumme);
		// The guard avoids division by zero when no song has a known length. Integer division truncates.
		String averageTime = Global.getAsZeitString(rowCount - reinzeitenUnbekannt > 0
				? reinzeitenSumme / (rowCount - reinzeitenUnbekannt) : 0);
		
		// Exportarray erstellen; enthält die Werte aller auszugebenden
		// Spalten, und zwar in der gewählten Reihenfolge
		String colOrderStrings[] = Converter.toStringArray(mSpaltenReihenfolge.getOrder());
		// One row per table row and one column per chosen column, in the same order as
		// colOrderStrings, which the formats print as headers.
		String exportData[][] = new String[mSongTable.getModel().getRowCount()][colOrderStrings.length];
		
		ITableRowModel   model = mSongTable.getModel();
		SongTableRow     currRow;
		Song             currSong;
		for (int i = 0;  i < mSongTable.getModel().getRowCount();  i++)
			{
			currRow = (SongTableRow)model.getRowAt(i);
			currSong = currRow.getSong();
			
			for (int j = 0;  j < colOrderStrings.length;  j++)
				{
				// Rows without a song still get a line of empty strings, so row indexes stay
				// aligned with the table.
				if (currSong == null)
					{
					exportData[i][j] = "";
					continue;
					}
				
				// Each column is identified by mapping its UI string back to a song field id.
				int id = Song.uiStringToId(colOrderStrings[j]);
				switch (id)
					{
					// Id 0 is not read from the row but is the row's position, counted from 1.
					case 0:
						// laufende Nummer
						exportData[i][j] = Integer.toString(i + 1);
						break;
						
					case 6:
						// Priorität als Folge von "X" und "o"
						int prio = currSong.getValuation().getPriority();
						exportData[i][j] = "";
						// A known priority becomes prio X's padded with o's to five characters,
						// for example 3 gives XXXoo.
						if (prio != -1)
							{
							for (int k = 0;  k < prio;  k++)
								{
								exportData[i][j] += "X";
								}
							for (int k = prio;  k < 5;  k++)
								{
								exportData[i][j] += "o";
								}
							}
						break;
						
					case 11:
						// wie oft gehört
						exportData[i][j] = Integer.toString(currSong.getHowOftenHeard());
						break;
						
					// Table columns are offset by one from the field ids, so for example id 2
					// reads column 1 of the row.
					default:
						// normale Spalte; Wert aus der Tabellenzeile
						exportData[i][j] = currRow.getValueAt(id - 1).toString();
					}
				}
			}
		
		
		// The format writes everything to out, and the stream is closed here rather than in the
		// format.
		getCurrExportFormat().exportData(nrSongs, totalTime, averageTime,
			colOrderStrings, exportData, out);
		out.close();
		
		
		// The absolute path is shown so the user sees where a relative name was resolved.
		Object args[] = new Object[] { dateinameErweitert };
		UiToolkit.showMessageDialog(this, 
				Constants.RESOURCE.getString("ui.ExportSongInformationDialog.listExported",
				"Liste wurde exportiert!\n\nDateiname: {0}", args));
		return true;
	}
	
	
	
	protected ExportFormat getCurrExportFormat()
	{
		return (ExportFormat) mExportFormatCB.getSelectedItem();
	}
	
	/**
	 * Runs from init and on each combo box change; removeAll first so just one settings component
	 * is shown, then pack resizes the dialog to fit it.
	 */
	protected void updateFormatSettingsPanel()
	{
		mCurrFormatSettingsPanel.removeAll();
		Component spContent = getCurrExportFormat().getSettingsComponent();
		if (spContent != null)
			{
			mCurrFormatSettingsPanel.add(spContent);
			}
		
		mDateinameBTF.forceExtension(getCurrExportFormat().getFileExtension());
		
		pack();
	}
	
	
	
	/**
	 * One listener serves the combo box and both buttons, told apart by the event source.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == mExportFormatCB)
			{
			updateFormatSettingsPanel();
			}
		
		else if (ae.getSource() == mOkButton)
			{
			// On failure the error has already been shown and the dialog stays open so the name
			// can be corrected.
			if (exportSongInformation())
				{
				dispose();
				}
			}
		
		else if (ae.getSource() == mAbbrechenButton)
			{
			dispose();
			}
	} 
	
	
	
	
	/**
	 * toString names a format in the combo box, and getSettingsComponent may return null when
	 * there are no options. exportData receives the headers and a data array whose inner arrays
	 * have the header length.
	 */
	protected interface ExportFormat
		{
		Component getSettingsComponent();
		String    toString();
		String    getFileExtension();
		
		void      exportData(String nrSongs, String totalTime, String averageTime,
			                     String colHeaders[], String data[][], PrintStream out);
		}
	
	
	
	
	/**
	 * Writes an HTML page with the three summary lines, then a single-row table, and has no
	 * settings of its own.
	 */
	protected static class HtmlExportFormat
		                   implements ExportFormat
		{
		public Component getSettingsComponent()
			{
			return null;
			}
		
		public String toString()
			{
			return Constants.RESOURCE.getString("ui.ExportSongInformationDialog.htmlFormatName",
					"HTML-Datei (*.html)");
			}
		
		public String getFileExtension()
			{
			return "html";
			}
		
		public void exportData(String nrSongs, String totalTime, String averageTime,
			String colHeaders[], String data[][], PrintStream out)
			{
			out.print("<HTML><HEAD><TITLE>Playlist</TITLE></head>" +
					"<body bgcolor=\"#FFFFFF\" text=\"Black\" link=\"Blue\"><FONT " +
					"face=\"Arial\" color=\"#0000DD\"><H1><BIG><B><I>Playlist</I></B>" +
					"</BIG></H1><FONT color=\"#000000\"><SMALL>");
			
			String txt = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.nrSongs",
					"Anzahl Songer:");
			out.print(txt + "&nbsp;<B>" + nrSongs + "</B><BR>");
			
			txt = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.totalTime",
					"Gesamtspielzeit:"); 
			out.print(txt + "&nbsp;<B>" + totalTime + "</B><BR>");
			
			txt = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.averageTime",
					"Durchschnittliche Spielzeit:"); 
			out.print(txt + "&nbsp;<B>" + averageTime + "</B><BR>");
			
			
			/* kleine Trennlinie */
			out.print("</SMALL><BR><hr align=\"left\" width=\"100%\" size=1 color=\"#0000DD\"><BR>");
			
			
			/* Tabelle mit Playlist und Infos */
			out.print("<TABLE border=0 cellspacing=0 cellpadding=0><TR>");
			
			// Ausgabe der Tabelle in Spaltenform
			for (int j = 0;  j < colHeaders.length;  j++)
				{
				// Each column becomes one cell holding its header and all its values separated by
				// BR tags, so rows line up by line count rather than by table rows.
				out.print("<TD><SMALL><B>");
				out.print(colHeaders[j]);
				out.print("&nbsp;&nbsp;</B><BR>");
				
				for (String row[] : data)
					{
					out.print(row[j]);
					out.print("&nbsp;&nbsp;<BR>");
					}
				
				out.print("</SMALL></TD>");
				}
			
			out.print("</TR></TABLE>");
			
			
			/* kleine Trennlinie */
			out.print("<BR><hr align=\"left\" width=\"100%\" size=1 color=\"#0000DD\"><BR></BODY></HTML>");
			}
		}
	
	
	
	/**
	 * The instance lives in the static format array, so its panel and separator field are built
	 * once and the edited separator carries over between openings of the dialog.
	 */
	protected static class TextExportFormat
		                 implements ExportFormat
		{
		JPanel   mSettingsPanel;
		JTextField  mSeparatorTF; 
		
		
		public TextExportFormat()
			{
			Properties   props = Global.getPlaylistProperties();
			
			
			String txt;
			
			mSettingsPanel = new JPanel(new BorderLayout());
			
			txt = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.separator",
				"Trennzeichen:"); 
			mSettingsPanel.add(new JLabel(txt + " "), BorderLayout.WEST);
			
			// The default separator is a tab. The stored value goes through
			// Converter.decodeToEscapedString for the text field, and encodeEscapedString reverses
			// it at export time.
			txt = props.getProperty("dia.lie.textSeparator", "\t");
			
			mSettingsPanel.add(mSeparatorTF = new JTextField(
					Converter.decodeToEscapedString(txt)),
					BorderLayout.CENTER);
			}
		
		
		public Component getSettingsComponent()
			{
			return mSettingsPanel;
			}
		
		public String toString()
			{
			return Constants.RESOURCE.getString("ui.ExportSongInformationDialog.textFormatName",
					"Text-Datei (*.txt)");
			}
		
		public String getFileExtension()
			{
			return "txt";
			}
		
		public void exportData(String nrSongs, String totalTime, String averageTime,
			String colHeaders[], String data[][], PrintStream out)
			{
			Properties   props = Global.getPlaylistProperties();
			
			
			// The separator is read when exporting rather than on each edit, and is stored so
			// later runs start with it.
			String Seperator = Converter.encodeEscapedString(
	                mSeparatorTF.getText());
			props.setProperty("dia.lie.textSeparator", Seperator);
			
			
			String txt;
			
			txt = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.nrSongs",
					"Anzahl Songer:");
			out.println(txt + " " + nrSongs);
			
			txt = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.totalTime",
					"Gesamtspielzeit:"); 
			out.println(txt + " " + totalTime);
			
			txt = Constants.RESOURCE.getString("ui.ExportSongInformationDialog.averageTime",
					"Durchschnittliche Spielzeit:"); 
			out.println(txt + " " + averageTime);
			out.println();
			out.println();  // Leerzeile
			
			
			int SpaltenAnzahl = colHeaders.length;
	     
			// erst die Header
			for (int j = 0;  j < SpaltenAnzahl;  j++)
				{
				out.print(colHeaders[j]);
				// Separators go only between fields: with a tab and headers A, B, C the line is A,
				// tab, B, tab, C, with nothing after C.
				if (j + 1 < SpaltenAnzahl)
					{
					// nicht das letzte
					out.print(Seperator);
					}
				}
			out.println();  // Zeilenende
			
			// eine kleine Linie drunter
			out.println("----------");
			out.println();  // Leerzeile
	
			// Songeinträge
			for (int i = 0;  i < data.length;  i++)
				{
				for (int j = 0;  j < SpaltenAnzahl;  j++)
					{
					out.print(data[i][j]);
					if (j + 1 < SpaltenAnzahl)
						{
						// nicht der letzte
						out.print(Seperator);
						}
	        	}
	     	out.println();  // Zeilenende
	     	}
	
	   out.println();  // Leerzeile
	   }
	}
}
