/*
 * Presents a non-modal Swing dialog for editing one song's metadata and, on save, writes it back
 * to the song, optionally to the MP3's ID3 tag, and optionally renames or moves the file. A static
 * queue makes sure only one such dialog is open at a time: each request is appended, and closing
 * the current dialog opens the next entry. The form fields serve both as target and as source for
 * Global.copySongInfo, so the same getters and setters fill the form from the song or tag and
 * later read it back. Saving runs on a PollThread that retries save() once a second until it
 * succeeds or is cancelled, while the dialog itself closes at once.
 */
package de.elrenor.playlist.ui;

import de.elrenor.playlist.data.ISongInfoSource;
import de.elrenor.playlist.data.ISongInfoTarget;
import de.elrenor.playlist.data.Mude;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Valuation;
import de.elrenor.playlist.mp3.MP3Info;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.util.Converter;
import de.elrenor.tools.util.SortedVector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class OldEditSongInfoDialog implements ActionListener, ISongInfoSource, ISongInfoTarget {

    // Warteschlange der Lieder, deren Dialoge nacheinander angezeigt werden
    private static Vector warteliste = new Vector();

    /**
     * The song being edited; it is read when the form is filled and written by save().
     */
    Song lied;
    /**
     * Set only when the file name ends in ".mp3" and the MP3Info constructor did not throw;
     * otherwise it stays null.
     */
    MP3Info mp3Info;
    boolean liedIstMP3;
    /**
     * Whether the song's volume source reports itself writable; it decides which ID3 and rename
     * controls are built.
     */
    boolean quelleIstBeschreibbar;
    /**
     * Reason text of the most recent failed save(), shown by PollThread as its window title.
     */
    String warumKannNichtSpeichern = "";

    JDialog mDialog;

    /**
     * Several of these components exist only in some cases and stay null otherwise. laengeTF
     * exists only for non-MP3 files, and id3NeuLesenButton only for MP3 files. dateinameAendernChB
     * and pfadAendernChB need a writable source, while id3MusikrichtungCB,
     * verschiedeneMusikrichtungenChB, id3SpeichernChB and extraInfoInKommentarSpeichernChB need
     * both MP3 and a writable source.
     */
    JTextField titelTF, jahrTF, kommentarTF, trackNummerTF, laengeTF;
    JComboBox interpretCB, albumCB, datenbankMusikrichtungCB, id3MusikrichtungCB, bewertungCB, stimmungCB;
    JCheckBox verschiedeneMusikrichtungenChB, anfangsbuchstabenGrossChB, buchstabenKleinChB,
        dateinameAendernChB, pfadAendernChB, id3SpeichernChB,
        extraInfoInKommentarSpeichernChB; // Schreibt die Bewertung und Stimmung in den Kommentar
    JButton id3NeuLesenButton, dateinameInterpretierenButton, speichernButton, abbrechenButton;

    /**
     * Creates the underlying JDialog but does not show it. Callers go through showDialogForSong so
     * the queue stays consistent with what is on screen.
     */
    protected OldEditSongInfoDialog(Component cParent, Song songToEdit) {
        mDialog = de.elrenor.tools.ui.UiToolkit.createDialog(cParent, false);
        lied = songToEdit;
        init();
    }

    /**
        Öffnet einen nicht-modalen Dialog für das angegebene Song-Objekt und blendet ihn ein.
        Ist bereits ein Dialog offen, wird das Lied in die Warteschlange gestellt.
        @param cParent Die Komponente, für die der Dialog der Parent sein soll
        @param lied Das Song-Objekt, dessen Informationen bearbeitet werden sollen
    */
    public static void showDialogForSong(Component cParent, Song lied) {
        // An empty queue means no dialog is open, so this one is shown immediately. In every case
        // the request is appended, so a shown dialog becomes the head that dispose() later
        // removes. A request made while a dialog is open only waits in the queue.
        if (warteliste.size() == 0) {
            OldEditSongInfoDialog leid = new OldEditSongInfoDialog(cParent, lied);
            leid.centerAndShow();
        }
        Object[] objArr = { cParent, lied };
        warteliste.add(objArr);
    }

    public void centerAndShow() {
        de.elrenor.tools.ui.UiToolkit.centerAndShow(mDialog);
    }

    /**
     * Removes the head entry, which belongs to this dialog, and opens the dialog for the next
     * waiting song, if any. Because of that removal, this must be called exactly once per shown
     * dialog. Closing the window, saving and cancelling all end up here.
     */
    public void dispose() {
        warteliste.removeElementAt(0);
        if(warteliste.size() > 0) {
            Object[] objArr = (Object[]) warteliste.elementAt(0);
            JComponent cParent = (JComponent) objArr[0];
            Song naechstesLied = (Song) objArr[1];
            OldEditSongInfoDialog leid = new OldEditSongInfoDialog(cParent, naechstesLied);
            leid.centerAndShow();
        }
        mDialog.dispose();
    }

    /**
     * diagnosePos records how far construction got. If any RuntimeException occurs, it is printed
     * to stderr and the exception is rethrown unchanged.
     */
    void init() {
        int diagnosePos = 0; // wo bin ich gerade?
        try {
        mDialog.setTitle("Liedinformationen bearbeiten");
        // Closing the window by the frame button goes through dispose() as well, so the queue
        // advances just as it does for Abbrechen.
        mDialog.addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        } );
        diagnosePos = 1;

        String filename = lied.getFullFilename();
        quelleIstBeschreibbar = lied.getVolume().getSource().istBeschreibbar();

        diagnosePos = 2;
        int filenameLength = filename.length();
        // Only the last four characters are compared, ignoring case, so "Song.MP3" counts as MP3.
        // A file with that extension whose MP3Info cannot be read is treated as non-MP3 from here
        // on.
        if(!filename.substring(filenameLength-4,filenameLength).toLowerCase().equals(".mp3")) {
            liedIstMP3 = false;
        } else {
            try {
                mp3Info = new MP3Info(filename);
                liedIstMP3 = true;
            } catch(Exception e) {
                liedIstMP3 = false;
            }
        }
        diagnosePos = 3;

        JPanel cMainContainer = new JPanel(new BorderLayout());
        cMainContainer.setBorder(de.elrenor.playlist.Constants.DIALOG_BORDER);
        mDialog.setContentPane(cMainContainer);
        diagnosePos = 4;

        JPanel tempC;
        Container cCenter, cFelder;
        // Layout regions: NORTH holds the file name, CENTER holds the input fields and the two
        // action buttons, EAST holds the MPEG info (MP3 only), and SOUTH holds the settings and
        // the Save/Cancel/Help buttons.
        cCenter = new JPanel(new de.elrenor.tools.ui.TabLayout(1));
        cMainContainer.add(cCenter, BorderLayout.CENTER);
        cCenter.add(cFelder = new JPanel(new de.elrenor.tools.ui.TabLayout(1)));
        cFelder.add(tempC = new JPanel(new de.elrenor.tools.ui.TabLayout(2)));
        diagnosePos = 5;

        tempC.add(new JLabel("Titel"));
        tempC.add(titelTF = new JTextField(15));
        tempC.add(new JLabel("Interpret"));
        tempC.add(interpretCB = new JComboBox(de.elrenor.playlist.Global.getArtistVector()));
            interpretCB.setEditable(true);
        tempC.add(new JLabel("Album"));
        tempC.add(albumCB = new JComboBox(de.elrenor.playlist.Global.getAlbumVector()));
            albumCB.setEditable(true);
        diagnosePos = 6;
        tempC.add(new JLabel("Jahr"));
        tempC.add(jahrTF = new JTextField(5));
        tempC.add(new JLabel("Tracknummer "));
        tempC.add(trackNummerTF = new JTextField(5));
        // With a writable MP3 there are two genre boxes, one for the database and one for the tag,
        // and the labels say which is which.
        if(liedIstMP3 && quelleIstBeschreibbar) {
            tempC.add(new JLabel("Musikrichtung (DB)"));
        } else {
            tempC.add(new JLabel("Musikrichtung"));
        }
        tempC.add(datenbankMusikrichtungCB = new JComboBox(de.elrenor.playlist.Global.getGenreVector()));
            datenbankMusikrichtungCB.setEditable(true);
        diagnosePos = 7;
        // The ID3 genre list consists of the unknown label followed by every entry of the ID3
        // genre table. The tag's current genre is selected before the listener is attached, so
        // this initial selection fires no event.
        if(liedIstMP3 && quelleIstBeschreibbar) {
            String[] alleGenres = de.elrenor.playlist.mp3.ID3Tag.genre_table;
            Vector v = new SortedVector();
            v.add(de.elrenor.playlist.Constants.LABEL_UNBEKANNT);
            for(int i=0; i < alleGenres.length; i++) {
                v.add(alleGenres[i]);
            }
            tempC.add(new JLabel("Musikrichtung (ID3)"));
            tempC.add(id3MusikrichtungCB = new JComboBox(v));
            id3MusikrichtungCB.setSelectedItem(mp3Info.getGenre());
            id3MusikrichtungCB.addActionListener(this);
        }
        diagnosePos = 8;
        // Non-MP3 files have no measured length, so the length in seconds is edited by hand.
        // save() reads it back from this field.
        if(!liedIstMP3) {
            tempC.add(new JLabel("Länge (Sec) "));
            tempC.add(laengeTF = new JTextField(""+lied.getLengthInSecs(),5));
        }
        tempC.add(new JLabel("Kommentar"));
        tempC.add(kommentarTF = new JTextField(15));
        diagnosePos = 9;
        tempC.add(new JLabel("Bewertung"));
        tempC.add(bewertungCB = new JComboBox(Valuation.getAllValuations()));
            bewertungCB.setRenderer(new ValuationCellRenderer());
        diagnosePos = 10;
        tempC.add(new JLabel("Stimmung"));
        tempC.add(stimmungCB = new JComboBox(Mude.getAllMudes()));
        diagnosePos = 11;
        cFelder.add(tempC = new JPanel());
        if(liedIstMP3) {
            tempC.add(id3NeuLesenButton = new JButton("ID3-Tag neu lesen"));
              id3NeuLesenButton.addActionListener(this);
        }
        tempC.add(dateinameInterpretierenButton = new JButton("Dateinamen interpretieren"));
            dateinameInterpretierenButton.addActionListener(this);
        diagnosePos = 12;
        // Global.putDateinameInPanel fills the NORTH panel for the song's file name.
        cMainContainer.add(tempC = new JPanel(new de.elrenor.tools.ui.TabLayout(2)), BorderLayout.NORTH);
        de.elrenor.playlist.Global.putDateinameInPanel(tempC, filename);
        diagnosePos = 13;

        if(liedIstMP3) {
            cMainContainer.add(tempC = new JPanel(new BorderLayout()), BorderLayout.EAST);
            tempC.setBorder(BorderFactory.createTitledBorder("MPEG Info"));
            // The empty label takes up the CENTER of the bordered panel, which keeps the info grid
            // placed in NORTH at the top.
            tempC.add(new JLabel(),BorderLayout.CENTER);
            // The receiver of add is evaluated before tempC is reassigned, so the new grid goes
            // into the outer bordered panel. The following labels are then added to that inner
            // grid.
            tempC.add(tempC = new JPanel(new de.elrenor.tools.ui.TabLayout(2)),BorderLayout.NORTH);
            tempC.add(new JLabel("Dateigröße: "));
            tempC.add(new JLabel(""+(new File(filename)).length()+" bytes"));
            tempC.add(new JLabel("Länge: "));
            tempC.add(new JLabel(""+mp3Info.getLengthInSeconds()+" Sec"));
            tempC.add(new JLabel("Version: "));
            tempC.add(new JLabel(mp3Info.getVersion()));
            tempC.add(new JLabel("Bitrate: "));
            tempC.add(new JLabel(""+mp3Info.getBitrate()+" kbit"));
            tempC.add(new JLabel("Frames: "));
            tempC.add(new JLabel(""+mp3Info.getNumberOfFrames()+" frames"));
            tempC.add(new JLabel("Frequenz: "));
            tempC.add(new JLabel(""+mp3Info.getFrequency()+" Hz"));
            tempC.add(new JLabel("Modus: "));
            tempC.add(new JLabel(mp3Info.getMode()));
            tempC.add(new JLabel("Privat: "));
            tempC.add(new JLabel(mp3Info.getPrivate() ? "Ja" : "Nein"));
            tempC.add(new JLabel("Copyrighted: "));
            tempC.add(new JLabel(mp3Info.getCopyrighted() ? "Ja" : "Nein"));
            tempC.add(new JLabel("Original: "));
            tempC.add(new JLabel(mp3Info.getOriginal() ? "Ja" : "Nein"));
            tempC.add(new JLabel("Emphasis Index: "));
            tempC.add(new JLabel(""+mp3Info.getEmphasisIndex()));
        }
        diagnosePos = 14;

        // cCenter is reused here as the SOUTH container. It holds the settings box and then the
        // button row.
        tempC = new JPanel(new de.elrenor.tools.ui.TabLayout(1));
        cMainContainer.add(tempC, BorderLayout.SOUTH);
        cCenter = tempC;
        tempC = new JPanel(new GridLayout(0,1));
        cCenter.add(tempC);
        tempC.setBorder(BorderFactory.createTitledBorder("Einstellungen"));
        if(liedIstMP3 && quelleIstBeschreibbar) {
            // All checkboxes are created selected, but their states are overwritten further down
            // from the stored properties.
            tempC.add(verschiedeneMusikrichtungenChB = new JCheckBox("Verschiedene Musikrichtungen in ID3-Tag und Datenbank speichern",true));
              verschiedeneMusikrichtungenChB.addActionListener(this);
            tempC.add(id3SpeichernChB = new JCheckBox("ID3-Tag speichern",true));
              id3SpeichernChB.addActionListener(this);
            tempC.add(extraInfoInKommentarSpeichernChB = new JCheckBox("Bewertung und Stimmung am Ende vom Kommentar speichern",true));
              extraInfoInKommentarSpeichernChB.setEnabled(true);
        }
        diagnosePos = 15;
        tempC.add(anfangsbuchstabenGrossChB = new JCheckBox("Anfangsbuchstabe von jedem Wort groß schreiben",true));
        tempC.add(buchstabenKleinChB = new JCheckBox("Alle weiteren Buchstaben eines Wortes klein schreiben",true));
        if(quelleIstBeschreibbar) {
            tempC.add(dateinameAendernChB = new JCheckBox("Dateiname nach '[Interpret]_[Titel]' ändern",true));
            tempC.add(pfadAendernChB = new JCheckBox("Song in Verzeichnis namens '"+lied.getVolume().getStringForStruktur()+"' verschieben",true));
        }
        cCenter.add(tempC = new JPanel());
        tempC.add(speichernButton = new JButton("Speichern"));
            speichernButton.addActionListener(this);
        // Setting the default button makes Enter in any field trigger Speichern.
        mDialog.getRootPane().setDefaultButton(speichernButton);
        tempC.add(abbrechenButton = new JButton("Abbrechen"));
            abbrechenButton.addActionListener(this);
        tempC.add(new HilfeButton(mDialog,"/de/elrenor/playlist/help/OldEditSongInfoDialog.html"));
        diagnosePos = 16;

        // Die Comboboxen bekommen dieselbe Schrift wie die Textfelder
        Font ausfuehrbareFont = kommentarTF.getFont();
        interpretCB.setFont(ausfuehrbareFont); albumCB.setFont(ausfuehrbareFont);
        datenbankMusikrichtungCB.setFont(ausfuehrbareFont);
        if(id3MusikrichtungCB != null) id3MusikrichtungCB.setFont(ausfuehrbareFont);
        diagnosePos = 17;

        // Checkbox states are restored under the same keys and the same conditions that
        // einstellungenSchreiben uses to store them. For example,
        // LiedInfoDlg_VerschiedeneMusikrichtungenInId3UndDb defaults to "false", so by default the
        // database genre mirrors the ID3 genre and cannot be edited.
        Properties ps = de.elrenor.playlist.Global.getPlaylistProperties();
        if(liedIstMP3 && quelleIstBeschreibbar) {
            boolean b = Converter.toBoolean(ps.getProperty("LiedInfoDlg_VerschiedeneMusikrichtungenInId3UndDb","false"));
            verschiedeneMusikrichtungenChB.setSelected(b);
            datenbankMusikrichtungCB.setEnabled(b);
            if(!b) { datenbankMusikrichtungCB.setSelectedItem(id3MusikrichtungCB.getSelectedItem()); }
            String s = ps.getProperty("LiedInfoDlg_ID3v1Speichern", "true");
            id3SpeichernChB.setSelected(Converter.toBoolean(s));
            // The extra-info option only matters when the tag is written, so its enabled state
            // follows id3SpeichernChB here and in actionPerformed.
            extraInfoInKommentarSpeichernChB.setEnabled(id3SpeichernChB.isSelected());
            s = ps.getProperty("LiedInfoDlg_ExtraInfoInID3v1Speichern", "true");
            extraInfoInKommentarSpeichernChB.setSelected(Converter.toBoolean(s));
        }
        if(quelleIstBeschreibbar) {
            String s = ps.getProperty("LiedInfoDlg_DateinameAendern", "true");
            dateinameAendernChB.setSelected(Converter.toBoolean(s));
            s = ps.getProperty("LiedInfoDlg_PfadAendern", "true");
            pfadAendernChB.setSelected(Converter.toBoolean(s));
        }
        String s = ps.getProperty("Autoformat_AnfangsbuchstabenGross","true");
        anfangsbuchstabenGrossChB.setSelected(Converter.toBoolean(s));
        s = ps.getProperty("Autoformat_RestKlein", "false");
        buchstabenKleinChB.setSelected(Converter.toBoolean(s));
        diagnosePos = 18;

        // Fills the form from the song through this dialog's setters. setGenre puts the song's
        // stored genre into the database box, which undoes the synchronisation done above; that is
        // why the ID3 genre is copied over again right after.
        de.elrenor.playlist.Global.copySongInfo(lied, this);
        diagnosePos = 19;

        if(liedIstMP3 && quelleIstBeschreibbar && !verschiedeneMusikrichtungenChB.isSelected())  {
            datenbankMusikrichtungCB.setSelectedItem(id3MusikrichtungCB.getSelectedItem());
            diagnosePos = 20;
            datenbankMusikrichtungCB.setEnabled(false);
        }

        diagnosePos = 21;
        // pack() must come after every component has been added, since the window is fixed to that
        // size by setResizable(false).
        mDialog.pack();
        mDialog.setResizable(false);
        diagnosePos = 22;

        } catch(RuntimeException e) {
            System.err.println("AlterSongInfoBearbeitenDialog.init(): diagnosePos == "+diagnosePos);
            throw e;
        }
    }

    /**
     * Pads with NUL characters up to wishedLen, or cuts the string and ends it with "...". For
     * example ("Hallo", 8) gives "Hallo" plus three NULs, and ("Hallowelt", 6) gives "Hal..." of
     * length 6. A string longer than wishedLen needs wishedLen of at least 3, or substring throws.
     */
    public String richtigeGroesse(String baseStr, int wishedLen) {
        if(baseStr.length() <= wishedLen) {
            for(int i=baseStr.length(); i < wishedLen; i++) {
                baseStr = baseStr + (char) 0;
            }
            return baseStr;
        } else {
            return baseStr.substring(0,wishedLen-3) + "...";
        }
    }

    /**
     * Applies the two autoformat checkboxes as they are currently ticked. Every text getter below
     * routes through here, so the formatting takes effect when values are read, not while typing.
     */
    public String prepareString(String oldStr) {
        return prepareString(oldStr,anfangsbuchstabenGrossChB.isSelected(),buchstabenKleinChB.isSelected());
    }

    /**
     * Trims the input (which must not be null) and then walks it once. The first character after
     * any of [ ( { / \ - or a space, and the very first character, is uppercased if
     * anfangsbuchstabenGross is set. Every other character is lowercased if buchstabenKlein is
     * set. For example, " hello-WORLD (live)" with both set gives "Hello-World (Live)". Characters
     * such as an apostrophe, '_' or '.' do not start a new word, so "o'neil" becomes "O'neil".
     */
    public static String prepareString(String oldStr, boolean anfangsbuchstabenGross, boolean buchstabenKlein) {
        oldStr = oldStr.trim();
        StringBuffer newStr = new StringBuffer(oldStr.length());
        boolean prepareThis = true;

        int oldStrLen = oldStr.length();
        for(int i=0; i < oldStrLen; i++) {
            char akt = oldStr.charAt(i);
            switch(akt) {
                case '[':
                case '(':
                case '{':
                case '/':
                case '\\':
                case '-':
                case ' ':
                    newStr.append(akt);
                    prepareThis = true;
                    break;
                default:
                    if(prepareThis) {
                        prepareThis = false;
                        if(anfangsbuchstabenGross) {
                            akt = Character.toUpperCase(akt);
                            newStr.append(akt);
                        } else {
                            newStr.append(akt);
                        }
                    } else {
                        if(buchstabenKlein) {
                            akt = Character.toLowerCase(akt);
                            newStr.append(akt);
                        } else {
                            newStr.append(akt);
                        }
                    }
            }
        }

        return newStr.toString();
    }

    /**
     * Returns the reason stored by the most recent failed save(). A later successful save does not
     * clear it.
     */
    public String warumKannNichtSpeichern() {
        return warumKannNichtSpeichern;
    }

    /**
     * Returns true when everything was stored, or false with a reason in warumKannNichtSpeichern.
     * The steps run in order: rename pre-checks, ID3 tag write, rename or move, length update, and
     * finally copying the form into the song. PollThread calls this repeatedly, so after a failure
     * every retry starts again from the first step. Checkboxes that were never built count as
     * unselected.
     */
    boolean save() {
        boolean id3Speichern = id3SpeichernChB==null ? false : id3SpeichernChB.isSelected();
        boolean changeFilename = dateinameAendernChB==null ? false : dateinameAendernChB.isSelected();
        boolean changePath = pfadAendernChB==null ? false : pfadAendernChB.isSelected();
        boolean extraInfoSpeichern = extraInfoInKommentarSpeichernChB==null ? false
            : extraInfoInKommentarSpeichernChB.isSelected();
        String fullOldFilename = "";
        String fullNewFilename = "";
        String newFilename = "";

        // The target name comes from Global.newFilename using this dialog's formatted values. The
        // source path is prefixed to get the full path, and newFilename itself is what the song
        // keeps later.
        if(changeFilename || changePath) {
            fullOldFilename = lied.getFullFilename();
            newFilename = de.elrenor.playlist.Global.newFilename(lied, this, changeFilename, changePath);
            fullNewFilename = lied.getSourcePath() + newFilename;
            if(!fullOldFilename.equals(fullNewFilename)) {
                File altesFile = new File(fullOldFilename);
                // These checks run before the tag is written, so a missing or locked file makes
                // save() fail before it has changed anything.
                if(!altesFile.exists()) {
                    warumKannNichtSpeichern = "Kann Quelldatei nicht finden";
                    return false;
                }
                // Umbenennen auf sich selbst prüft, ob die Datei gerade gesperrt ist
                if(!altesFile.renameTo(altesFile)) {
                    warumKannNichtSpeichern = "Kann Song nicht umbennenen";
                    return false;
                }
            }
        }

        // Copies the formatted form values into the MP3Info and writes the tag. The flag decides
        // whether rating and mood are appended to the comment. Any exception becomes a false
        // return, and PollThread then retries.
        if(id3Speichern) {
            try {
                de.elrenor.playlist.Global.copySongInfo(this, mp3Info);
                mp3Info.saveTag(extraInfoSpeichern);
            } catch(Exception e) {
                warumKannNichtSpeichern = "Kann ID3-Tag nicht speichern";
                return false;
            }
        }

        if( (changeFilename || changePath) && !fullOldFilename.equals(fullNewFilename) ) {
            File altesFile = new File(fullOldFilename);
            File neuesFile = new File(fullNewFilename);
            File alterOrdner, neuerOrdner;
            alterOrdner = altesFile.getParentFile();
            // createDirectoriesFor returns a directory that the cleanup below walks upward from.
            // File.delete only removes empty directories, so each walk stops at the first folder
            // that still has content, or at the top.
            neuerOrdner = de.elrenor.playlist.Global.createDirectoriesFor(fullNewFilename);
            if(!altesFile.renameTo(neuesFile)) {
                // Alle von createDirectoriesFor() erstellten Verzeichnisse wieder löschen
                while(neuerOrdner != null) {
                    if(!neuerOrdner.delete()) {
                        break;
                    }
                    neuerOrdner = neuerOrdner.getParentFile();
                }
                warumKannNichtSpeichern = "Kann Song nicht umbennenen (Ziel-Dateiname ist evtl. ungültig)";
                return false;
            }
            // Wenn das Verzeichnis vom alten Song leer ist, wird es gelöscht
            while(alterOrdner != null) {
                if(!alterOrdner.delete()) {
                    break;
                }
                alterOrdner = alterOrdner.getParentFile();
            }
            // The song keeps the name relative to its source path, which is the same value that
            // was appended to getSourcePath() above.
            lied.setFilename(newFilename);
        }

        // An empty or non-numeric length is stored as -1.
        if(laengeTF != null) {
            try {
                lied.setLengthInSecs(Integer.parseInt(laengeTF.getText()));
            } catch(Exception e) {
                lied.setLengthInSecs(-1);
            }
        }
        // Copies every form value into the song and then notifies Global that the song's data
        // changed.
        de.elrenor.playlist.Global.copySongInfo(this, lied);
        de.elrenor.playlist.Global.songDataChanged(lied);

        return true;
    }

    /**
     * Stores the checkbox states under the keys that init reads. The ID3 and rename options are
     * written only when their checkboxes exist, which mirrors the conditions under which they are
     * read.
     */
    protected void einstellungenSchreiben() {
        Properties ps = de.elrenor.playlist.Global.getPlaylistProperties();
        if(liedIstMP3 && quelleIstBeschreibbar) {
            ps.setProperty("LiedInfoDlg_VerschiedeneMusikrichtungenInId3UndDb",
                Converter.toString(verschiedeneMusikrichtungenChB.isSelected()));
            ps.setProperty("LiedInfoDlg_ID3v1Speichern", Converter.toString(id3SpeichernChB.isSelected()));
            ps.setProperty("LiedInfoDlg_ExtraInfoInID3v1Speichern",
              Converter.toString(extraInfoInKommentarSpeichernChB.isSelected()));
        }
        if(quelleIstBeschreibbar) {
            ps.setProperty("LiedInfoDlg_DateinameAendern", Converter.toString(dateinameAendernChB.isSelected()));
            ps.setProperty("LiedInfoDlg_PfadAendern", Converter.toString(pfadAendernChB.isSelected()));
        }
        ps.setProperty("Autoformat_AnfangsbuchstabenGross", Converter.toString(anfangsbuchstabenGrossChB.isSelected()));
        ps.setProperty("Autoformat_RestKlein", Converter.toString(buchstabenKleinChB.isSelected()));
    }

    /**
     * Reloads the fields from the ID3 tag but keeps the genre shown in the database field.
     * copySongInfo writes the tag's genre into datenbankMusikrichtungCB through setGenre. That
     * value is moved to the ID3 combo box when one exists, and then the saved database genre is put back. The
     * local variable named interpret holds that genre.
     */
    protected void id3NeuLesen() {
        // mp3Info is null for non-MP3 files and for MP3 files that could not be parsed. The button
        // that calls this method is only built when liedIstMP3 is true.
        if(mp3Info != null) {
            if(mp3Info.isTagged()) {
                // Die Musikrichtung in der Datenbank wird nicht überschrieben
                String interpret = (String) datenbankMusikrichtungCB.getSelectedItem();
                de.elrenor.playlist.Global.copySongInfo(mp3Info, this);
                if(id3MusikrichtungCB != null) id3MusikrichtungCB.setSelectedItem(datenbankMusikrichtungCB.getSelectedItem());
                datenbankMusikrichtungCB.setSelectedItem(interpret);
                de.elrenor.tools.ui.UiToolkit.showMessageDialog(mDialog, "MP3-Tag neu gelesen!");
            } else {
                de.elrenor.tools.ui.UiToolkit.showErrorDialog(mDialog, "Dieses Lied hat keinen ID3-Tag,\nd.h. keine Informationen über Titel etc.");
            }
        } else {
            de.elrenor.tools.ui.UiToolkit.showErrorDialog(mDialog, "Das Lied ist keine MP3-Datei!");
        }
    }

    /**
     * Dispatches on the event source. Components that were never built are null, and getSource()
     * is never null, so their branches simply never match.
     */
    public void actionPerformed(ActionEvent e) {
        int diagnosePos = 1; // wo bin ich gerade?
        try {
        if(e.getSource() == id3SpeichernChB) {
            diagnosePos = 2;
            extraInfoInKommentarSpeichernChB.setEnabled(id3SpeichernChB.isSelected());
        } else if(e.getSource() == id3MusikrichtungCB) {
            diagnosePos = 3;
            if(!verschiedeneMusikrichtungenChB.isSelected()) {
                datenbankMusikrichtungCB.setSelectedItem(id3MusikrichtungCB.getSelectedItem());
            }
        } else if(e.getSource() == verschiedeneMusikrichtungenChB) {
            // Turning separate genres on restores the genre stored in the song and unlocks the
            // database box. Turning it off mirrors the ID3 genre and locks the box again.
            if(verschiedeneMusikrichtungenChB.isSelected()) {
                diagnosePos = 4;
                datenbankMusikrichtungCB.setSelectedItem(lied.getGenre());
                datenbankMusikrichtungCB.setEnabled(true);
            } else {
                diagnosePos = 5;
                datenbankMusikrichtungCB.setSelectedItem(id3MusikrichtungCB.getSelectedItem());
                datenbankMusikrichtungCB.setEnabled(false);
            }
        } else if(e.getSource() == id3NeuLesenButton) {
            id3NeuLesen();
        } else if(e.getSource() == dateinameInterpretierenButton) {
            diagnosePos = 8;
            // This dialog is passed as both source and target, so the values interpreted from the
            // file name are written straight into the form fields.
            new InterpretFilenameDialog(mDialog, null, lied.getFullFilename(), this, this).centerAndShow();
        } else if(e.getSource() == speichernButton) {
            // Gespeichert wird im Hintergrund, sobald die Datei frei ist; der Dialog schließt sofort
            new PollThread(this).start();
            einstellungenSchreiben();
            dispose();
        } else if(e.getSource() == abbrechenButton) {
            diagnosePos = 18;
            // Cancelling drops every waiting song. The placeholder entry stands in for this
            // dialog's head entry, so dispose() removes it and leaves an empty queue without
            // opening another dialog.
            warteliste.removeAllElements();
            warteliste.add("");
            dispose();
        }
        } catch(RuntimeException e2) {
            System.err.println("AlterSongInfoBearbeitenDialog.actionPerformed(): diagnosePos == "+diagnosePos);
            throw e2;
        }
    }

    /**
     * Text getters return formatted values, while the setters store text unchanged. Reading a
     * value that was just set can therefore give a differently capitalised string.
     */
    public String getSongTitle() {
        return prepareString(titelTF.getText());
    }

    public void setSongTitle(String songTitle) {
        titelTF.setText(songTitle);
    }

    public String getArtist() {
        return prepareString((String) interpretCB.getSelectedItem());
    }

    public void setArtist(String interpret) {
        interpretCB.setSelectedItem(interpret);
    }

    public String getAlbum() {
        return prepareString((String) albumCB.getSelectedItem());
    }

    public void setAlbum(String album) {
        albumCB.setSelectedItem(album);
    }

    public String getYear() {
        return prepareString(jahrTF.getText());
    }

    public void setYear(String jahr) {
        jahrTF.setText(jahr);
    }

    public String getGenre() {
        return prepareString((String) datenbankMusikrichtungCB.getSelectedItem());
    }

    public void setGenre(String musikrichtung) {
        datenbankMusikrichtungCB.setSelectedItem(musikrichtung);
    }

    public String getComment() {
        return prepareString(kommentarTF.getText());
    }

    public void setComment(String kommentar) {
        kommentarTF.setText(kommentar);
    }

    /**
     * Rating and mood come from fixed lists and are returned without any formatting.
     */
    public Valuation getValuation() {
        return (Valuation) bewertungCB.getSelectedItem();
    }

    public void setValuation(Valuation bewertung) {
        bewertungCB.setSelectedItem(bewertung);
    }

    public Mude getMude() {
        return (Mude) stimmungCB.getSelectedItem();
    }

    public void setMude(Mude stimmung) {
        stimmungCB.setSelectedItem(stimmung);
    }

    /**
     * Empty or non-numeric text yields 0, and setTrackNumber shows 0 as an empty field, so "no
     * track number" survives a round trip.
     */
    public int getTrackNumber() {
        String trackNummerStr = trackNummerTF.getText();
        int trackNummer;
        try {
            trackNummer = Integer.parseInt(trackNummerStr);
        } catch(Exception e) {
            return 0;
        }
        return trackNummer;
    }

    public void setTrackNumber(int trackNummer) {
        if(trackNummer == 0) {
            trackNummerTF.setText("");
        } else {
            trackNummerTF.setText(""+trackNummer);
        }
    }

    /**
        Wartet, bis die Datei freigegeben ist und speichert dann alle Änderungen.
    */
    protected static class PollThread extends Thread implements ActionListener {
        JDialog hinweisDialog;
        JButton abbrechen;
        boolean sollAbbrechen;
        private final OldEditSongInfoDialog outerDialog;

        PollThread(OldEditSongInfoDialog dlg) {
            outerDialog = dlg;
            init();
        }

        /**
         * Builds the hint window at a fixed screen position but does not show it. It appears only
         * after the first failed save attempt.
         */
        void init() {
            sollAbbrechen = false;
            hinweisDialog = new JDialog(de.elrenor.playlist.Global.getMainFrame());
            JPanel p;
            hinweisDialog.getContentPane().add(p = new JPanel(new BorderLayout()));
            p.setBorder(de.elrenor.playlist.Constants.DIALOG_BORDER);
            Container cCenter;
            p.add(cCenter = new JPanel(new GridLayout(0,1)));
            cCenter.add(new JLabel("Die Datei '"+outerDialog.lied.getFilename()+"'",SwingConstants.CENTER));
            cCenter.add(new JLabel("ist momentan schreibgeschützt!",SwingConstants.CENTER));
            cCenter.add(new JLabel("Möglicherweise wird sie gerade abgespielt.",SwingConstants.CENTER));
            cCenter.add(new JLabel("Es wird im Hintergrund gewartet, bis sie frei ist.",SwingConstants.CENTER));
            p.add(cCenter = new JPanel(), BorderLayout.SOUTH);
            cCenter.add(abbrechen = new JButton("Warten abbrechen"));
            abbrechen.addActionListener(this);
            hinweisDialog.pack();
            hinweisDialog.setLocation(500,0);
        }

        /**
         * save() is evaluated before the cancel flag, so after "Warten abbrechen" one more save
         * attempt runs. The loop ends either when that attempt succeeds or, if it fails, because
         * of the flag. Between attempts the hint window title shows the latest reason, and the
         * thread sleeps for one second.
         */
        public void run() {
            while(!outerDialog.save() && !sollAbbrechen) {
                hinweisDialog.setTitle(outerDialog.warumKannNichtSpeichern());
                if(!hinweisDialog.isShowing()) { hinweisDialog.show(); }
                try {
                    Thread.sleep(1000);
                } catch(Exception e) {
                }
            }
            hinweisDialog.dispose();
        }

        /**
         * Only sets the flag; the running loop notices it after its current save attempt.
         */
        public void actionPerformed(ActionEvent e) {
            if(e.getSource() == abbrechen) {
                sollAbbrechen = true;
            }
        }
    }
}
