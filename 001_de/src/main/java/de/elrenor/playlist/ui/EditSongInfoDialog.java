package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.ISongInfoSource;
import de.elrenor.playlist.data.ISongInfoTarget;
import de.elrenor.playlist.data.Mude;
import de.elrenor.playlist.data.PlayManager;
import de.elrenor.playlist.data.SimpleSongInfoOwner;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Valuation;
import de.elrenor.playlist.io.ISongFile;
import de.elrenor.playlist.io.Mp3File;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.AutoFormatComboBox;
import de.elrenor.tools.ui.AutoFormatTextField;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.IFormatEinstellungen;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SmartProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Der Dialog, in dem man die Informationen eines Lieds bearbeiten kann.
 * Ist ein Singleton.
 *
 */
public class EditSongInfoDialog implements ActionListener, ISongInfoSource, ISongInfoTarget {
	protected static ResourceManager mRes = Constants.RESOURCE;

	protected static final int MAX_IMAGE_WIDTH = 110;
	protected static final int MAX_IMAGE_HEIGHT = 110;

	protected static final ImageIcon DB_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_Db.gif");
	protected static final ImageIcon ID3_V1_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_ID3v1.gif");
	protected static final ImageIcon ID3_V2_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_ID3v2.gif");
	protected static final ImageIcon HAKEN_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_Haken.gif");
	protected static final ImageIcon HAKEN_GESTRICHEN_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_HakenGestrichen.gif");
	protected static final ImageIcon KREUZ_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_Kreuz.gif");

	/** Standard-Schrift der JTextFields */
	protected static final Font NORMAL_TF_FONT = new JTextField().getFont();
	/** Standard-Rand des ImageLabels */
	protected static final Border NORMAL_LABEL_BORDER = BorderFactory.createEmptyBorder();
	/** Schrift der JTextFields im "Master-Modus" */
	protected static final Font MASTER_TF_FONT =
	  new Font(NORMAL_TF_FONT.getName(),  Font.BOLD + Font.ITALIC, NORMAL_TF_FONT.getSize());
	/** Rand des ImageLabels im "Master-Modus" */
	protected static final Border MASTER_LABEL_BORDER = BorderFactory.createRaisedBevelBorder();

	/** Instanz des Singletons */
	static EditSongInfoDialog mCurrDialog = null;
	/** Vector mit allen offenen Liedern (Typ: OpenSong) */
	static Vector mOpenSongVector = new Vector();
	/** Index des aktuell gezeigten Liedes gemaess mOpenSongVector */
	static int mCurrSongIndex;
	/** Aktuell gezeigtes Lied */
	OpenSong mCurrOpenSong;
	/** ImageData des aktuellen Liedes. */
	byte[] mCoverData;

	/** Artist, wenn alle offenen Lieder diesen bekommen sollen. Ansonsten null */
	String mMasterArtist;
	/** Album, wenn alle offenen Lieder diesen bekommen sollen. Ansonsten null */
	String mMasterAlbum;
	/** Jahr, wenn alle offenen Lieder dieses bekommen sollen. */
	String mMasterYear;
	/** Musikrichtung, wenn alle offenen Lieder diese bekommen sollen. Ansonsten null */
	String mMasterGenre;
	/** Kommentar, wenn alle offenen Lieder diesen bekommen sollen. */
	String mMasterComment;
	/** Bewertung, wenn alle offenen Lieder diese bekommen sollen. */
	Valuation mMasterValuation;
	/** Stimmung, wenn alle offenen Lieder diese bekommen sollen. */
	Mude mMasterMude;
	/** CoverData, wenn alle offenen Lieder diese bekommen sollen. Ansonsten null */
	byte[] mMasterCoverData;

	/** Dialog */
	JDialog mDialog;

	/** Enthaelt ein Vector mit Elementen vom Typ JLabel. Die Bildchen der Labels
	 * zeigen an, in welchen Tags das Feld gespeichert wird. Diese sind entweder
	 * alle sichtbar oder alle unsichtbar. <br>
	 * Das Anzeigen und Verstecken der Zusatzinfo muss ueber {@link #showOrHideSaveTargetInfo} erfolgen.
	 */
	Vector mSaveTargetInfoLabelVec;

	/** Panel "Dateiname" links oben */
	JPanel mFilenamePanel;
	/** Panel "MPEG-Info" rechts */
	JPanel mMpegInfoPanel;
	/** Button mit dem man in den "Master-Modus" wechseln kann. */
	JToggleButton mMasterArtistChB, mMasterAlbumChB, mMasterYearChB,
	  mMasterGenreChB, mMasterCommentChB, mMasterValuationChB,
	  mMasterMudeChB, mMasterCoverChb;
	/** Verschiedene Felder */
	AutoFormatTextField mTitleATF;
	JTextField mYearTF, mTrackNumberTF, mCommentTF;
	AutoFormatComboBox mArtistACB, mAlbumACB, mGenreACB;
	JComboBox mValuationCB, mMudeCB;
	JLabel mCoverLabel;
	JTextArea mSongtextTA;
	/** Verschiedene Buttons */
	JButton mLoadImageButton, mSaveImageButton, mDeleteImageButton,
	  mPreferencesButton, mInterpretFilenameButton, mRereadIdTagButton,
	  mDeleteSongButton, mBackButton, mNextButton, mSaveButton, mSaveAllButton,
	  mDiscardButton, mDiscardAllButton;

	/** Geschuetzter Konstruktor wegen Singleton. */
	protected EditSongInfoDialog(Component parent) {
		mDialog = UiToolkit.createDialog(parent, false);
		// Closing the window throws away all open songs without saving, just like "Alle
		// Verwerfen".
		mDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				alleVerwerfen();
			}
		});

		initUI();
	}

	public void centerAndShow() {
		mDialog.pack();
		UiToolkit.centerAndShow(mDialog);
	}

	/**
	 * Liest die Info des angegebenen Lieds von der MP3-Datei und zeigt sie in
	 * diesem Dialog an.
	 *
	 * @param song das Lied, dessen Informationen bearbeitet werden sollen
	 */
	public static void showDialogForSong(Component parent, Song song) {
		OpenSong openSong = new OpenSong(song);
		// loadSongInfoFromFile sets an error text as file info and then passes the exception on
		// to this catch block.
		try {
			openSong.loadSongInfoFromFile(false);
		} catch (Exception exn) {
			// Es konnte kein ID3-Tag geladen werden. Vielleicht wurde die Datei
			// seit der Erstellung der Playlist verschoben? Im folgenden wird nachgesehen, ob das der Fall ist:
			String fn = song.getFullFilename();
			if (!new File(fn).exists()) {
				Object[] args = {fn, song.getVolume()};
				String msg = Constants.RESOURCE.getString(
				  "ui.EditSongInfoDialog.question.1",
				  "Die Datei {0}\n" +
				  "wurde verschoben oder gelöscht.\n\n" +
				  "Die Informationen der Datenbank über den Datenträger {1}\n" +
				  "sind offensichtlich nicht mehr aktuell.\n\n" +
				  "Soll der Datenträger jetzt aktualisiert werden?", args);
				Object[] options = {
				  Constants.RESOURCE.getString("ui.EditSongInfoDialog.updateVolume", "Datenträger aktualisieren"),
				  Constants.RESOURCE.getString("shared.cancel", "Abbrechen")};
				String errorTitle = Constants.RESOURCE.getString("shared.error", "Fehler");
				int choice = JOptionPane.showOptionDialog(Global.getMainFrame(), msg, errorTitle,
				  JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
				if (choice == 0) {
					// ja, updaten!
					new UpdateDatabaseDialog(Global.getMainFrame(), song.getVolume()).centerAndShow();
				}
				return; // => wir zeigen diesen Dialog nicht an
			} else {
				Object[] args = {song.getFullFilename()};
				String msg = Constants.RESOURCE.getString(
				  "shared.errorReadingFile",
				  "Fehler beim Laden der Datei {0}!", args);
				UiToolkit.showErrorDialog(parent, msg, exn);
			}
		}
		// The song is added even if reading the tags failed but the file still exists; its file
		// info then only shows the error text.
		mOpenSongVector.add(openSong);

		// Only the first open song creates and shows the dialog. Later songs are appended, and
		// only the title and the Next button change.
		if (mCurrDialog == null) {
			mCurrDialog = new EditSongInfoDialog(parent);
			mCurrSongIndex = 0;
			if (mCurrDialog.initValues()) {
				mCurrDialog.centerAndShow();
			}
		} else {
			mCurrDialog.updateTitle();
			mCurrDialog.mNextButton.setEnabled(true);
		}
	}

	/**
	 * Liefert das Lied, das gerade bearbeitet wird.
	 *
	 * @return ein Song, falls der Dialog angezeigt wird,
	 *         ansonsten null
	 */
	public static Song getEditingSong() {
		if (mCurrDialog == null) {
			return null;
		} else {
			return mCurrDialog.mCurrOpenSong.getSong();
		}
	}

	/**
	 * Initialisiert die Oberflaeche.
	 */
	protected void initUI() {
		IFormatEinstellungen autoformatEinstellungen = Global.getAutoformatEinstellungen();
		mSaveTargetInfoLabelVec = new Vector();

		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(Constants.DIALOG_BORDER);
		mDialog.setContentPane(p);

		mFilenamePanel = new JPanel(new TabLayout(2));
		p.add(mFilenamePanel, BorderLayout.NORTH);

		JPanel songInfoPanel = new JPanel(new TabLayout(6));
		songInfoPanel.setBorder(BorderFactory.createTitledBorder(Constants.RESOURCE.getString(
		  "ui.EditSongInfoDialog.songInfo", "Lied-Info")));
		p.add(songInfoPanel, BorderLayout.CENTER);

		JPanel innerPanel;

		// Spaltenbezeichnungen fuer die Bildchen ...
		songInfoPanel.add(new JLabel());
		songInfoPanel.add(new JLabel());
		songInfoPanel.add(new JLabel());
		addSaveTargetInfo(songInfoPanel, DB_ICON, ID3_V1_ICON, ID3_V2_ICON);

		// Titel ...
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString("shared.title", "Titel")));
		songInfoPanel.add(new JLabel());
		songInfoPanel.add(mTitleATF = new AutoFormatTextField(20, autoformatEinstellungen));
		addSaveTargetInfo(songInfoPanel, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

		// Die ComboBoxes bekommen die Schrift des Titel-Felds
		Font f = mTitleATF.getFont();

		// Interpret ...
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString("shared.artist", "Interpret")));
		songInfoPanel.add(mMasterArtistChB = createMasterButton());
		songInfoPanel.add(mArtistACB = new AutoFormatComboBox(Global.getArtistVector(), autoformatEinstellungen));
		mArtistACB.setPreferredSize(mArtistACB.getPreferredSize());
		mArtistACB.setEditable(true);
		mArtistACB.setFont(f);
		addSaveTargetInfo(songInfoPanel, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

		// Album ...
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString("shared.album", "Album")));
		songInfoPanel.add(mMasterAlbumChB = createMasterButton());
		songInfoPanel.add(mAlbumACB = new AutoFormatComboBox(Global.getAlbumVector(), autoformatEinstellungen));
		mAlbumACB.setPreferredSize(mAlbumACB.getPreferredSize());
		mAlbumACB.setEditable(true);
		mAlbumACB.setFont(f);
		addSaveTargetInfo(songInfoPanel, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

		// Jahr ...
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString("shared.year", "Jahr")));
		songInfoPanel.add(mMasterYearChB = createMasterButton());
		songInfoPanel.add(mYearTF = new JTextField(15));
		addSaveTargetInfo(songInfoPanel, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

		// Tracknummer ...
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString("shared.trackNumber", "Tracknummer")));
		songInfoPanel.add(new JLabel());
		songInfoPanel.add(mTrackNumberTF = new JTextField(15));
		addSaveTargetInfo(songInfoPanel, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

		// Musik-Stil
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString("shared.genre", "Musikrichtung")));
		songInfoPanel.add(mMasterGenreChB = createMasterButton());
		songInfoPanel.add(mGenreACB = new AutoFormatComboBox(Global.getGenreVector(), autoformatEinstellungen));
		mGenreACB.setPreferredSize(mGenreACB.getPreferredSize());
		mGenreACB.setEditable(true);
		mGenreACB.setFont(f);
		addSaveTargetInfo(songInfoPanel, HAKEN_ICON, HAKEN_GESTRICHEN_ICON, HAKEN_ICON);

		// Kommentar ...
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString("shared.comment", "Kommentar")));
		songInfoPanel.add(mMasterCommentChB = createMasterButton());
		songInfoPanel.add(mCommentTF = new JTextField(15));
		addSaveTargetInfo(songInfoPanel, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

		// Bewertung ...
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString("shared.valuation", "Bewertung")));
		songInfoPanel.add(mMasterValuationChB = createMasterButton());
		songInfoPanel.add(mValuationCB = new JComboBox(Valuation.getAllValuations()));
		mValuationCB.setRenderer(new ValuationCellRenderer());
		mValuationCB.setPreferredSize(mValuationCB.getPreferredSize());
		addSaveTargetInfo(songInfoPanel, HAKEN_ICON, KREUZ_ICON, HAKEN_ICON);

		// Stimmung ...
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString("shared.mude", "Stimmung")));
		songInfoPanel.add(mMasterMudeChB = createMasterButton());
		songInfoPanel.add(mMudeCB = new JComboBox(Mude.getAllMudes()));
		mMudeCB.setPreferredSize(mMudeCB.getPreferredSize());
		addSaveTargetInfo(songInfoPanel, HAKEN_ICON, KREUZ_ICON, HAKEN_ICON);

		// Bild ...
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString("ui.EditSongInfoDialog.image", "Bild")));
		songInfoPanel.add(mMasterCoverChb = createMasterButton());
		songInfoPanel.add(innerPanel = new JPanel(new BorderLayout()));

		mCoverLabel = new JLabel();
		mCoverLabel.setPreferredSize(new Dimension(MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT));
		innerPanel.add(mCoverLabel, BorderLayout.CENTER);

		innerPanel.add(innerPanel = new JPanel(new GridLayout(0, 1)), BorderLayout.EAST);

		String label1 = Constants.RESOURCE.getString("shared.load", "Laden");
		innerPanel.add(mLoadImageButton = new JButton(label1 + "..."));
		mLoadImageButton.addActionListener(this);

		label1 = Constants.RESOURCE.getString("shared.save", "Speichern");
		innerPanel.add(mSaveImageButton = new JButton(label1 + "..."));
		mSaveImageButton.addActionListener(this);

		label1 = Constants.RESOURCE.getString("shared.delete", "Löschen");
		innerPanel.add(mDeleteImageButton = new JButton(label1 + "..."));
		mDeleteImageButton.addActionListener(this);

		addSaveTargetInfo(songInfoPanel, KREUZ_ICON, KREUZ_ICON, HAKEN_ICON);

		// Songtext ...
		songInfoPanel.add(new JLabel(Constants.RESOURCE.getString(
		  "ui.EditSongInfoDialog.songtext", "Liedtext")));
		songInfoPanel.add(new JLabel());
		songInfoPanel.add(new JScrollPane(mSongtextTA = new JTextArea(3, 15)));
		addSaveTargetInfo(songInfoPanel, KREUZ_ICON, KREUZ_ICON, HAKEN_ICON);

		// Daten der MPEG-Datei
		mMpegInfoPanel = new JPanel(new TabLayout(2));
		mMpegInfoPanel.setBorder(BorderFactory.createTitledBorder(Constants.RESOURCE.getString(
		  "ui.EditSongInfoDialog.fileInfo", "Datei-Info")));
		p.add(mMpegInfoPanel, BorderLayout.EAST);

		JPanel buttonPanel = new JPanel(new TabLayout(1));
		p.add(buttonPanel, BorderLayout.SOUTH);

		// Erste Button-Zeile
		buttonPanel.add(innerPanel = new JPanel());
		String label2 = Constants.RESOURCE.getString("ui.EditSongInfoDialog.preferences", "Einstellungen");
		innerPanel.add(mPreferencesButton = new JButton(label2 + "..."));
		mPreferencesButton.addActionListener(this);

		label2 = Constants.RESOURCE.getString(
		  "ui.EditSongInfoDialog.interpretFilename", "Dateiname interpretieren");
		innerPanel.add(mInterpretFilenameButton = new JButton(label2 + "..."));
		mInterpretFilenameButton.addActionListener(this);

		label2 = Constants.RESOURCE.getString("ui.EditSongInfoDialog.rereadIdTags", "ID-Tag(s) neu lesen");
		innerPanel.add(mRereadIdTagButton = new JButton(label2));
		mRereadIdTagButton.addActionListener(this);

		label2 = Constants.RESOURCE.getString("ui.EditSongInfoDialog.deleteSong", "Lied löschen...");
		innerPanel.add(mDeleteSongButton = new JButton(label2));
		mDeleteSongButton.addActionListener(this);

		// Zweite Button-Zeile
		buttonPanel.add(innerPanel = new JPanel());
		label2 = Constants.RESOURCE.getString("shared.back", "Zurück");
		innerPanel.add(mBackButton = new JButton(label2));
		mBackButton.addActionListener(this);

		label2 = Constants.RESOURCE.getString("shared.next", "Weiter");
		innerPanel.add(mNextButton = new JButton(label2));
		mNextButton.addActionListener(this);

		label2 = Constants.RESOURCE.getString("shared.save", "Speichern");
		innerPanel.add(mSaveButton = new JButton(label2));
		mSaveButton.addActionListener(this);
		mDialog.getRootPane().setDefaultButton(mSaveButton);

		label2 = Constants.RESOURCE.getString("ui.EditSongInfoDialog.saveAll", "Alle Speichern");
		innerPanel.add(mSaveAllButton = new JButton(label2));
		mSaveAllButton.addActionListener(this);

		label2 = Constants.RESOURCE.getString("ui.EditSongInfoDialog.discard", "Verwerfen");
		innerPanel.add(mDiscardButton = new JButton(label2));
		mDiscardButton.addActionListener(this);

		label2 = Constants.RESOURCE.getString("ui.EditSongInfoDialog.discardAll", "Alle Verwerfen");
		innerPanel.add(mDiscardAllButton = new JButton(label2));
		mDiscardAllButton.addActionListener(this);

		innerPanel.add(new HilfeButton(mDialog, "/de/elrenor/playlist/help/EditSongInfoDialog.html"));

		showOrHideSaveTargetInfo();
	}

	/**
	 * @return eine JCheckBox, mit der man in den "Master-Modus" wechseln kann
	 */
	protected JToggleButton createMasterButton() {
		JCheckBox btn = new JCheckBox();
		btn.addActionListener(this);
		btn.setHorizontalAlignment(SwingConstants.CENTER);
		btn.setToolTipText(mRes.getString("ui.EditSongInfoDialog.tooltip.masterCheckBox", "Soll dieser Wert für alle offenen Lieder gelten?"));
		return btn;
	}

	/**
	 * Entfernt gemäss den Programmeinstellungen die Spalte mit den kleinen
	 * Bildchen oder fügt sie hinzu.
	 */
	protected void showOrHideSaveTargetInfo() {
		SmartProperties props = Global.getPlaylistProperties();
		boolean visible = props.getBoolean("LiedInfoDlg_ShowSaveTargetInfo", false);

		Enumeration enume = mSaveTargetInfoLabelVec.elements();
		while (enume.hasMoreElements()) {
			JLabel label = (JLabel) enume.nextElement();
			// All labels share one visibility, so if the first label already matches, the method
			// returns without calling pack(). On an empty vector it goes straight to pack().
			if (label.isVisible() == visible) {
				return;
			}
			label.setVisible(visible);
		}

		mDialog.pack();
	}

	/**
	 * Fügt drei kleine Bildchen hinzu, die anzeigen, ob das Feld in der
	 * Datenbank, im ID3-Tag Version 1 und im ID3-Tag Version 2 gespeichert wird.
	 */
	protected void addSaveTargetInfo(
	  JPanel panel, Icon iconInMasterDatabase, Icon iconInId3V1, Icon iconInId3V2) {

		JLabel label;

		panel.add(label = new JLabel(iconInMasterDatabase));
		mSaveTargetInfoLabelVec.add(label);
		if (iconInMasterDatabase == HAKEN_ICON) {
			label.setToolTipText(Constants.RESOURCE.getString(
			  "ui.EditSongInfoDialog.tooltip.dbHaken", "Wird in der Datenbank gespeichert"));
		} else if (iconInMasterDatabase == KREUZ_ICON) {
			label.setToolTipText(Constants.RESOURCE.getString(
			  "ui.EditSongInfoDialog.tooltip.dbKreuz", "Wird NICHT in der Datenbank gespeichert"));
		}

		panel.add(label = new JLabel(iconInId3V1));
		mSaveTargetInfoLabelVec.add(label);
		if (iconInId3V1 == HAKEN_ICON) {
			label.setToolTipText(Constants.RESOURCE.getString(
			  "ui.EditSongInfoDialog.tooltip.id3v1Haken", "Wird im ID3-Tag Version 1 gespeichert"));
		} else if (iconInId3V1 == HAKEN_GESTRICHEN_ICON) {
			label.setToolTipText(Constants.RESOURCE.getString(
			  "ui.EditSongInfoDialog.tooltip.id3v1HakenGestrichen", "Im ID3-Tag Version 1 werden nur bestimmte Musikrichtungen gespeichert"));
		} else if (iconInId3V1 == KREUZ_ICON) {
			label.setToolTipText(Constants.RESOURCE.getString(
			  "ui.EditSongInfoDialog.tooltip.id3v1Kreuz", "Wird NICHT im ID3-Tag Version 1 gespeichert"));
		}

		panel.add(label = new JLabel(iconInId3V2));
		mSaveTargetInfoLabelVec.add(label);
		if (iconInId3V2 == HAKEN_ICON) {
			label.setToolTipText(Constants.RESOURCE.getString(
			  "ui.EditSongInfoDialog.tooltip.id3v2Haken", "Wird im ID3-Tag Version 2 gespeichert"));
		}
	}

	/**
	 * Initialisiert die Werte der Felder mit den Daten aus dem aktuellen
	 * Lied oder des Master-Liedes.
	 *
	 * @return true, falls alles korrekt lief, ansonsten false
	 */
	protected boolean initValues() {
		mCurrOpenSong = (OpenSong) mOpenSongVector.elementAt(mCurrSongIndex);
		ExtendedSongInfoOwner songInfo = mCurrOpenSong.getSongInfo();

		// Dateiname anzeigen
		mFilenamePanel.removeAll();
		String filename = mCurrOpenSong.getSong().getFullFilename();
		Global.putDateinameInPanel(mFilenamePanel, filename);

		// Info zur MPEG-Datei anzeigen
		updateMpegInfoPanel();

		// ComboBoxes: Font "intelligent" waehlen
		mArtistACB.setFont(mMasterArtistChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
		mAlbumACB.setFont(mMasterAlbumChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
		mYearTF.setFont(mMasterYearChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
		mGenreACB.setFont(mMasterGenreChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
		mCommentTF.setFont(mMasterCommentChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
		mValuationCB.setFont(mMasterValuationChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
		mMudeCB.setFont(mMasterMudeChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
		if (mMasterCoverChb.isSelected()) {
			mCoverLabel.setBorder(MASTER_LABEL_BORDER);
		} else {
			mCoverLabel.setBorder(NORMAL_LABEL_BORDER);
		}

		// Standardwerte einsetzen
		Global.copySongInfo(songInfo, this);
		setBild(songInfo.getCoverData());
		setSongText(songInfo.getSongText());

		// Master-Werte einsetzen, falls noetig
		if (mMasterArtistChB.isSelected())
			mArtistACB.setSelectedItem(mMasterArtist);
		if (mMasterAlbumChB.isSelected())
			mAlbumACB.setSelectedItem(mMasterAlbum);
		if (mMasterYearChB.isSelected())
			mYearTF.setText(mMasterYear);
		if (mMasterGenreChB.isSelected())
			mGenreACB.setSelectedItem(mMasterGenre);
		if (mMasterCommentChB.isSelected())
			mCommentTF.setText(mMasterComment);
		if (mMasterValuationChB.isSelected())
			mValuationCB.setSelectedItem(mMasterValuation);
		if (mMasterMudeChB.isSelected())
			mMudeCB.setSelectedItem(mMasterMude);
		if (mMasterCoverChb.isSelected())
			setBild(mMasterCoverData);

		// Buttons setzen
		mBackButton.setEnabled(mCurrSongIndex > 0);
		// Next is enabled only when a later song exists; showDialogForSong enables it directly
		// when it appends a song.
		mNextButton.setEnabled(mCurrSongIndex < mOpenSongVector.size() - 1);

		updateTitle();
		showOrHideSaveTargetInfo();

		return true;
	}

	/**
	 * Setzt den Titel richtig.
	 */
	protected void updateTitle() {
		// The title is 1-based. Example: index 0 of 3 open songs shows "Lied 1 von 3".
		Object[] args = {new Integer(mCurrSongIndex + 1), new Integer(mOpenSongVector.size())};
		String title = Constants.RESOURCE.getString(
		  "ui.EditSongInfoDialog.title",
		  "Liedinfomationen bearbeiten: Lied {0} von {1}", args);
		mDialog.setTitle(title);
	}

	/**
	 * Aktualisiert das Panel mpegInfoPanel gemaess den Werten von
	 * mCurrOpenSong.
	 */
	protected void updateMpegInfoPanel() {
		String[] fileInfo = mCurrOpenSong.getFileInfo();
		mMpegInfoPanel.removeAll();

		for (int i = 0; i < fileInfo.length; ++i) {
			JTextArea t = new JTextArea(fileInfo[i]);
			t.setEditable(false);
			t.setOpaque(false);
			mMpegInfoPanel.add(t);
		}
	}

	/**
	 * Setzt den uebergebenen Wert in mCoverLabel (und die Tooltip und
	 * den enabled-Status der Speichern- und Loeschen-Buttons).
	 *
	 * @param coverData byte-Array des Bilds (Inhalt einer JPG-Datei),
	 *                  null=nix Bild da
	 */
	protected void setBild(byte[] coverData) {
		// A zero-length array counts as no image, so mCoverData is never left as an empty array.
		if (coverData == null || coverData.length == 0) {
			mCoverData = null;
			mCoverLabel.setIcon(null);
			mCoverLabel.setToolTipText("");
			mSaveImageButton.setEnabled(false);
			mDeleteImageButton.setEnabled(false);
			return;
		}

		mCoverData = coverData;
		ImageIcon img = new ImageIcon(coverData);
		int height = img.getIconHeight();
		int width = img.getIconWidth();

		// Scales only the longer side down to 110 pixels and keeps the aspect ratio (-1). Example:
		// 440x220 becomes 110x55, and 80x300 becomes about 29x110. Square images use the width
		// branch.
		if (height > width) {
			// Bild ist zu hoch
			if (height > MAX_IMAGE_HEIGHT) {
				Image img2 = img.getImage().getScaledInstance(-1, MAX_IMAGE_HEIGHT, Image.SCALE_SMOOTH);
				img = new ImageIcon(img2);
			}
		} else {
			// Bild ist zu breit
			if (width > MAX_IMAGE_WIDTH) {
				Image img2 = img.getImage().getScaledInstance(MAX_IMAGE_WIDTH, -1, Image.SCALE_SMOOTH);
				img = new ImageIcon(img2);
			}
		}

		mCoverLabel.setIcon(img);

		// The tooltip shows the original size and byte count, not the scaled size.
		Object[] args = {new Integer(width), new Integer(height), new Integer(coverData.length)};
		String tooltip = Constants.RESOURCE.getString(
		  "ui.EditSongInfoDialog.tooltip.image", "Grösse: {0}x{1} Pixel, {2} Bytes", args);
		mCoverLabel.setToolTipText(tooltip);
		mSaveImageButton.setEnabled(true);
		mDeleteImageButton.setEnabled(true);
	}

	/**
	 * Setzt den uebergebenen Wert in mSongtextTA.
	 *
	 * @param text Songtext, null=keiner
	 */
	protected void setSongText(String text) {
		if (text == null) {
			text = "";
		}
		mSongtextTA.setText(text);
	}

	/**
	 * Laed ein Bild und setzt es in mCoverLabel.
	 */
	protected void bildLaden() {
		SmartProperties props = Global.getPlaylistProperties();
		JFileChooser jfc = new JFileChooser();
		jfc.setDialogTitle(Constants.RESOURCE.getString("ui.EditSongInfoDialog.chooseImage", "Bild auswählen"));
		jfc.setFileFilter(Constants.JPEG_FILE_FILTER);
		String s = props.getString("LiedInfoDlg_LastCoverPath", ".");
		File f = new File(s);
		jfc.setCurrentDirectory(f);
		jfc.showOpenDialog(mDialog);
		f = jfc.getSelectedFile();
		if (f != null) {
			props.setString("LiedInfoDlg_LastCoverPath", f.getParent());
			String fn = f.getName().toLowerCase();
			// Only the extension is checked, not the content; ".jpeg" files are rejected.
			if (!fn.endsWith(".jpg")) {
				Object[] args = {Constants.JPEG_FILE_FILTER.getDescription()};
				String msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.error.1", "Datei muss ein {0} sein!", args);
				UiToolkit.showErrorDialog(mDialog, msg);
			} else {
				try {
					setBild(IOToolkit.loadFile(f));
				} catch (IOException ioe) {
					Object[] args = {f.getAbsolutePath()};
					String msg = Constants.RESOURCE.getString(
					  "shared.errorReadingFile", "Fehler beim Laden der Datei {0}!", args);
					UiToolkit.showErrorDialog(mDialog, msg, ioe);
				}
			}
		}
	}

	/**
	 * Speichert das Bild aus mCoverData auf die Festplatte.
	 */
	protected void bildSpeichern() {
		SmartProperties props = Global.getPlaylistProperties();
		JFileChooser jfc = new JFileChooser();
		jfc.setDialogTitle(Constants.RESOURCE.getString("ui.EditSongInfoDialog.saveImageDlgTitle", "Bild speichern"));
		jfc.setFileFilter(Constants.JPEG_FILE_FILTER);
		String s = props.getString("LiedInfoDlg_LastCoverPath", ".");
		File f = new File(s);
		jfc.setCurrentDirectory(f);
		jfc.showSaveDialog(mDialog);
		f = jfc.getSelectedFile();
		if (f != null) {
			if (!f.getName().toLowerCase().endsWith(".jpg")) {
				f = new File(f.getAbsolutePath() + ".jpg");
			}
			// Bestaetigen, dass die Datei ersetzt werden darf, falls noetig
			if (f.exists()) {
				Object[] args = {f.getAbsolutePath()};
				String q = Constants.RESOURCE.getString(
				  "shared.question.replaceFile", "{0} besteht bereits.\n\nWollen Sie sie ersetzen?",
				  args);
				if (!UiToolkit.showYesNoDialog(mDialog, q)) {
					return;
				}
			}

			// Sofern alles Okay ist, speichern...
			props.setString("LiedInfoDlg_LastCoverPath", f.getParent());
			try {
				OutputStream os = new FileOutputStream(f);
				os.write(mCoverData);
				os.close();
			} catch (IOException ioe) {
				Object[] args = {f.getAbsolutePath()};
				String msg = Constants.RESOURCE.getString(
				  "shared.errorWritingFile", "Fehler beim Schreiben der Datei {0}!", args);
				UiToolkit.showErrorDialog(mDialog, msg, ioe);
			}
		}
	}

	/**
	 * Zeigt den Preferences-Dialog an und aktualisiert die Spalte mit den
	 * kleinen Bildchen.
	 */
	protected void showPreferencesDialog() {
		PreferencesDialog dlg = new PreferencesDialog(mDialog);
		dlg.showEditSongInfoDlgTab();
		dlg.centerAndShow();
		showOrHideSaveTargetInfo();
	}

	/**
	 * Stellt dem Benutzer die Frage, ob er das Lied, das gerade geaendert wird,
	 * wirklich loeschen will - und loescht die Datei, wenn er zustimmt.
	 */
	protected void deleteCurrSong() {
		Song song = mCurrOpenSong.getSong();
		DeleteSongDialog dlg = new DeleteSongDialog(song);
		UiToolkit.centerAndShow(dlg);

		if (dlg.getYesButtonWasPressed()) {
			currSongVerwerfen();
		}
	}

	/**
	 * Geht ein Lied zurück.
	 */
	protected void liedZurueck() {
		if (mCurrSongIndex > 0) {
			updateCurrOpenSongInfo();
			--mCurrSongIndex;
			initValues();
			mDialog.pack();
		}
	}

	/**
	 * Geht zum nächsten Lied.
	 */
	protected void liedWeiter() {
		if (mCurrSongIndex < mOpenSongVector.size() - 1) {
			updateCurrOpenSongInfo();
			++mCurrSongIndex;
			initValues();
			mDialog.pack();
		}
	}

	/**
	 * Aktualisiert die Info des OpenSong mit dem Index mCurrSongIndex
	 * in mOpenSongVector gemaess den Komponenten dieses Dialogs.
	 */
	protected void updateCurrOpenSongInfo() {
		ExtendedSongInfoOwner si = mCurrOpenSong.getSongInfo();
		Global.copySongInfo(this, si);

		if (mCoverData != null && mCoverData.length == 0) {
			mCoverData = null;
		}
		si.setCoverData(mCoverData);
		si.setSongText(mSongtextTA.getText());

		// Master values are taken from the fields only while their checkbox is selected. When a
		// box is cleared, its old master value stays but is no longer used.
		if (mMasterArtistChB.isSelected())
			mMasterArtist = ((String) mArtistACB.getSelectedItem());
		if (mMasterAlbumChB.isSelected())
			mMasterAlbum = ((String) mAlbumACB.getSelectedItem());
		if (mMasterYearChB.isSelected())
			mMasterYear = mYearTF.getText();
		if (mMasterGenreChB.isSelected())
			mMasterGenre = ((String) mGenreACB.getSelectedItem());
		if (mMasterCommentChB.isSelected())
			mMasterComment = mCommentTF.getText();
		if (mMasterValuationChB.isSelected())
			mMasterValuation = (Valuation) mValuationCB.getSelectedItem();
		if (mMasterMudeChB.isSelected())
			mMasterMude = (Mude) mMudeCB.getSelectedItem();
		if (mMasterCoverChb.isSelected())
			mMasterCoverData = mCoverData;
	}

	/**
	 * Stellt sicher, dass das Jahrs-Feld korrekt formatiert ist.
	 *
	 * @return true, falls das Feld entweder leer ist, oder
	 *         eine vierstellige Ganzzahl enthält
	 */
	protected boolean checkYearFormat() {
		String s = mYearTF.getText();
		// Empty passes; otherwise the text must be exactly four characters that parseInt accepts.
		// For example "-199" and "+199" pass, but "99" does not. getYear trims, this check does
		// not, so " 1999" fails.
		if (s.length() == 0) {
			return true;
		} else if (s.length() != 4) {
			return false;
		} else {
			try {
				Integer.parseInt(s);
				return true;
			} catch (Exception exn) {
				return false;
			}
		}
	}

	/**
	 * Speichert alle offenen Lieder.
	 */
	protected void saveAll() {
		// Fragen, ob man *alle* offenen Lieder wirklich speichern will
		String q = mRes.getString(
		  "ui.EditSongInfoDialog.question.3", "Wollen Sie wirklich alle offenen Lieder speichern?");
		if (UiToolkit.showYesNoDialog(mDialog, q, false)) {
			// Each saveCurrSong removes one song, so the loop ends when the list is empty. It
			// stops early only when the year check fails, and that song stays open.
			while (mOpenSongVector.size() > 0) {
				if (!saveCurrSong()) {
					return;
				}
			}
		}
	}

	/**
	 * Speichert das aktuelle Lied. Das eigentliche Speichern laeuft in einem
	 * separaten Thread.
	 *
	 * @return true, falls die Operation gestartet wurde, ansonsten false
	 */
	protected boolean saveCurrSong() {
		if (!checkYearFormat()) {
			String msg = Constants.RESOURCE.getString(
			  "ui.EditSongInfoDialog.error.5",
			  "Speichern unmöglich!\n\n" +
			  "Das Jahr muss entweder leer sein, oder eine vierstellige Zahl sein.");
			UiToolkit.showErrorDialog(mDialog, msg);
			return false;
		}

		// The field values must be copied into the OpenSong before currSongVerwerfen; that call
		// runs initValues for the next song and overwrites the fields.
		updateCurrOpenSongInfo();

		Song song = mCurrOpenSong.getSong();
		ExtendedSongInfoOwner songInfo = mCurrOpenSong.getSongInfo();
		// Removes the song from the list before it is saved, so saveAll keeps looping until the
		// list is empty. A failed save in the background does not put the song back into the
		// dialog.
		currSongVerwerfen();
		SongSaver.saveSong(song, songInfo);

		return true;
	}

	/**
	 * Verwirft das aktuelle Lied.
	 */
	protected void currSongVerwerfen() {
		// Removing the last open song closes the dialog and clears the singleton, so the next
		// showDialogForSong builds a new dialog.
		mOpenSongVector.removeElementAt(mCurrSongIndex);
		if (mOpenSongVector.size() == 0) {
			mDialog.dispose();
			mCurrDialog = null;
			return;
		}

		// After the last entry is removed, the index points one past the end. Example: with 3
		// songs and index 2, removing one leaves size 2, so the index drops to 1.
		if (mCurrSongIndex == mOpenSongVector.size()) {
			--mCurrSongIndex;
		}
		initValues();
	}

	/**
	 * Verwirft alle Lieder.
	 */
	protected static void alleVerwerfen() {
		if (mCurrDialog != null) {
			mCurrDialog.mDialog.dispose();
		}
		mCurrDialog = null;
		mOpenSongVector.removeAllElements();
	}

	/**
	 * Reagiert auf Klicks des Benutzers.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == mMasterArtistChB || event.getSource() == mMasterAlbumChB ||
		  event.getSource() == mMasterYearChB || event.getSource() == mMasterGenreChB ||
		  event.getSource() == mMasterCommentChB || event.getSource() == mMasterValuationChB ||
		  event.getSource() == mMasterMudeChB || event.getSource() == mMasterCoverChb) {
			// Switching a master checkbox first saves the current fields and the master values,
			// then redraws. This applies the font and the master value at once.
			updateCurrOpenSongInfo();
			initValues();
		} else if (event.getSource() == mLoadImageButton) {
			bildLaden();
		} else if (event.getSource() == mSaveImageButton) {
			bildSpeichern();
		} else if (event.getSource() == mDeleteImageButton) {
			String q = Constants.RESOURCE.getString(
			  "ui.EditSongInfoDialog.question.2", "Bild wirklich löschen?");
			if (UiToolkit.showYesNoDialog(mDialog, q)) {
				setBild(null);
			}
		} else if (event.getSource() == mPreferencesButton) {
			showPreferencesDialog();
		} else if (event.getSource() == mInterpretFilenameButton) {
			String fn = mCurrOpenSong.getSong().getFullFilename();
			(new InterpretFilenameDialog(mDialog, null, fn, this, this)).centerAndShow();
		} else if (event.getSource() == mRereadIdTagButton) {
			try {
				mCurrOpenSong.loadSongInfoFromFile(true); // true === SongInfo ebenfalls neu fuellen
				initValues();
				String msg = Constants.RESOURCE.getString(
				  "ui.EditSongInfoDialog.message.1", "ID-Tag(s) neu gelesen!");
				UiToolkit.showMessageDialog(mDialog, msg);
			} catch (Exception e) {
				String msg = Constants.RESOURCE.getString(
				  "ui.EditSongInfoDialog.error.4",
				  "Fehler beim Lesen der MP3-Datei!");
				UiToolkit.showErrorDialog(mDialog, msg, e);
			}
		} else if (event.getSource() == mDeleteSongButton) {
			deleteCurrSong();
		} else if (event.getSource() == mBackButton) {
			liedZurueck();
		} else if (event.getSource() == mNextButton) {
			liedWeiter();
		} else if (event.getSource() == mSaveButton) {
			// The fields are read on the event thread; SongSaver writes the file in its own
			// thread, because saving can block while the song is still playing.
			saveCurrSong();
		} else if (event.getSource() == mSaveAllButton) {
			saveAll();
		} else if (event.getSource() == mDiscardButton) {
			currSongVerwerfen();
		} else if (event.getSource() == mDiscardAllButton) {
			alleVerwerfen();
		}
	}

	//
	// Fuer ISongInfoSource und ISongInfoTarget:
	//

	/**
	 * @return Titel des Lieds aus mTitleATF
	 */
	public String getSongTitle() {
		return mTitleATF.getText().trim();
	}

	/**
	 * @param title Neuer Wert fuer mTitleATF
	 */
	public void setSongTitle(String title) {
		mTitleATF.setText(title);
	}

	/**
	 * @return Artist aus mArtistACB
	 */
	public String getArtist() {
		// The cast assumes the editable combo box holds a String; a null selection causes a
		// NullPointerException.
		return ((String) mArtistACB.getSelectedItem()).trim();
	}

	/**
	 * @param artist Neuer Wert fuer mArtistACB
	 */
	public void setArtist(String artist) {
		mArtistACB.setSelectedItem(artist);
	}

	/**
	 * @return Album aus mAlbumACB
	 */
	public String getAlbum() {
		return ((String) mAlbumACB.getSelectedItem()).trim();
	}

	/**
	 * @param album Neuer Wert fuer mAlbumACB
	 */
	public void setAlbum(String album) {
		mAlbumACB.setSelectedItem(album);
	}

	/**
	 * @return Jahr des Lieds aus mYearTF
	 */
	public String getYear() {
		return mYearTF.getText().trim();
	}

	/**
	 * @param year Neuer Wert fuer mYearTF
	 */
	public void setYear(String year) {
		mYearTF.setText(year);
	}

	/**
	 * @return Musikrichtung aus mGenreACB
	 */
	public String getGenre() {
		return ((String) mGenreACB.getSelectedItem()).trim();
	}

	/**
	 * @param genre Neuer Wert fuer mGenreACB
	 */
	public void setGenre(String genre) {
		mGenreACB.setSelectedItem(genre);
	}

	/**
	 * @return Kommentar aus mCommentTF
	 */
	public String getComment() {
		return mCommentTF.getText().trim();
	}

	/**
	 * @param comment Neuer Wert fuer mCommentTF
	 */
	public void setComment(String comment) {
		mCommentTF.setText(comment);
	}

	/**
	 * @return Bewertung aus mValuationCB
	 */
	public Valuation getValuation() {
		return (Valuation) mValuationCB.getSelectedItem();
	}

	/**
	 * @param valuation Neuer Wert fuer mValuationCB
	 */
	public void setValuation(Valuation valuation) {
		mValuationCB.setSelectedItem(valuation);
	}

	/**
	 * @return Stimmung aus mMudeCB
	 */
	public Mude getMude() {
		return (Mude) mMudeCB.getSelectedItem();
	}

	/**
	 * @param mude Neuer Wert fuer mMudeCB
	 */
	public void setMude(Mude mude) {
		mMudeCB.setSelectedItem(mude);
	}

	/**
	 * @return Tracknummer des Lieds aus mTrackNumberTF.
	 * Falls keine gueltige Tracknummer eingegeben wurde, 0
	 */
	public int getTrackNumber() {
		// Text that cannot be parsed, or is empty, returns 0; setTrackNumber shows 0 and negative
		// numbers as an empty field.
		String s = mTrackNumberTF.getText().trim();
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * @param trackNumber Neuer Wert fuer mTrackNumberTF
	 */
	public void setTrackNumber(int trackNumber) {
		if (trackNumber <= 0) {
			mTrackNumberTF.setText("");
		} else {
			mTrackNumberTF.setText(Integer.toString(trackNumber));
		}
	}

	/**
	 * Verpackt die statische Methode in einen eigenen Thread.
	 */
	protected static class SongSaver {
		protected static ResourceManager mRes = Constants.RESOURCE;

		/**
		 * Erzeugt einen separaten Thread, der doSaveSong aufruft.
		 */
		static void saveSong(final Song song, final ExtendedSongInfoOwner si) {
			// Every save runs in its own thread. saveCurrSong therefore returns as soon as the
			// song has been handed over, before the file is written, and errors show up later in
			// their own dialogs.
			new Thread() {
				public void run() {
					doSaveSong(song, si);
				}
			}.start();
		}

		/**
		 * Benennt die Datei ggf. um, schreibt die ID-Tags und aktualisiert
		 * danach die Datenbank.
		 */
		static void doSaveSong(Song song, ExtendedSongInfoOwner si) {
			SmartProperties props = Global.getPlaylistProperties();
			boolean dateinameAendern = props.getBoolean("LiedInfoDlg_DateinameAendern", true);
			boolean pfadAendern = props.getBoolean("LiedInfoDlg_PfadAendern", true);

			// Dateiname aendern
			String sourcePath = song.getSourcePath();
			String filename = song.getFilename();
			File oldFile = new File(sourcePath + filename);
			String newFilename = Global.newFilename(song, si, dateinameAendern, pfadAendern);
			File newFile = new File(sourcePath + newFilename);

			// Ordner erzeugen (naemlich in jedem Fall!!!)
			File dir = Global.createDirectoriesFor(sourcePath + newFilename);

			// Bisheriger Ordner, der evtl. leer wird
			File parent = oldFile.getParentFile();

			// Nun wird der neue Dateiname gesetzt
			if (!newFilename.equals(filename)) {
				Object[] args = {si.getSongTitle(), si.getArtist()};
				String msg = mRes.getString(
				  "ui.EditSongInfoDialog.message.2",
				  "Die Informationen des Liedes \"{0}\" von \"{1}\" sollen geändert werden. " +
				  "Das Lied wird jedoch gerade abgespielt.\n\n" +
				  "Es wird im Hintergrund gewartet, bis es nicht mehr gespielt wird.", args);
				// Blocks this saver thread until the song stops playing; a false return aborts the
				// whole save, so the file is neither renamed nor retagged and the database stays
				// unchanged.
				if (!PlayManager.getInstance().waitUntilSongFinishedPlaying(song, msg)) {
					return;
				}

				// Only reached when the name really changes; a change in letter case alone also
				// renames the file.
				if (!oldFile.renameTo(newFile)) {
					// Umbenennen ist nicht moeglich. Vermutlich ist der Filename
					// ungueltig.
					// Diese evtl. neu erstellten Ordner wieder loeschen!
					while (dir != null && dir.delete()) {
						dir = dir.getParentFile();
					}

					Object[] args2 = {sourcePath + newFilename};
					String msg2 = Constants.RESOURCE.getString(
					  "ui.EditSongInfoDialog.error.2",
					  "Kann Lied nicht umbennenen!\n\nDer Zieldateiname ({0}) ist evtl. ungültig.",
					  args2);
					UiToolkit.showErrorDialog(Global.getMainFrame(), msg2);
					return;
				}
			}

			// Nun wird die SongInfo in die Datei geschrieben.
			try {
				ISongFile mp3 = new Mp3File(newFile.getAbsolutePath());
				mp3.importSongData();
				mp3.prepareForExport();

				Global.copySongInfo(si, mp3);
				mp3.setCoverData(si.getCoverData());
				mp3.setSongText(si.getSongText());

				mp3.exportSongData();
			} catch (Exception e) {
				String msg = Constants.RESOURCE.getString(
				  "ui.EditSongInfoDialog.error.3",
				  "Kann ID-Tag(s) nicht speichern!");
				UiToolkit.showErrorDialog(Global.getMainFrame(), msg, e);
				// Tries to undo the rename when writing the tags fails, so the database, which has
				// not been updated yet, still points to the old name. The return value is ignored;
				// if this rename fails too, the file stays under the new name.
				newFile.renameTo(oldFile); // ja, wir beachten den Rueckgabewert nicht. Aber was sollen wir sonst tun?
				return;
			}

			// So, jetzt noch die "leeren" Ordner loeschen
			while (parent != null && parent.delete()) {
				parent = parent.getParentFile();
			}

			// Erst jetzt die Datenbank aktualisieren
			Global.copySongInfo(si, song);
			song.setFilename(newFilename);
			Global.songDataChanged(song);
		}
	}

	/**
	 * Ein SongInfoOwner, der nicht nur die Simple-Werte, sondern auch noch
	 * imageData und Songtext hält.
	 *
	 */
	protected static class ExtendedSongInfoOwner extends SimpleSongInfoOwner {
		byte[] mCoverData;
		String mSongText;

		public ExtendedSongInfoOwner() {
			// The song text starts as an empty string and setSongText turns null into "", so
			// getSongText never returns null. The cover data can be null.
			mSongText = "";
		}

		public byte[] getCoverData() {
			return mCoverData;
		}

		public void setCoverData(byte[] coverData) {
			mCoverData = coverData;
		}

		public String getSongText() {
			return mSongText;
		}

		public void setSongText(String songText) {
			if (songText == null) {
				songText = "";
			}
			mSongText = songText;
		}
	}

	/**
	 * Beinhaltet ein offenes Lied.
	 */
	protected static class OpenSong {
		/** Objekt, das die Eigenschaften des Lieds in der Datenbank beinhaltet. */
		private Song mSong;
		/**
		 * Objekt, das die aktuellen Eigenschaften des Lieds enthaelt, wie sie der
		 * Benutzer eintraegt.
		 */
		private ExtendedSongInfoOwner mSongInfo;
		/** Information ueber die Eigenschaften des Lieds als Zeile abgespeichert */
		private String[] mFileInfo;

		public OpenSong(Song song) {
			mSong = song;
			mSongInfo = new ExtendedSongInfoOwner();
			Global.copySongInfo(mSong, mSongInfo);
		}

		public Song getSong() {
			return mSong;
		}

		public ExtendedSongInfoOwner getSongInfo() {
			return mSongInfo;
		}

		public String[] getFileInfo() {
			return mFileInfo;
		}

		public void loadSongInfoFromFile(boolean refillSongInfo) throws Exception {
			try {
				// Any error here is shown in the file info and then passed on to the caller.
				ISongFile mp3 = new Mp3File(mSong.getFullFilename());
				mp3.importSongData();

				// FileInfo setzen
				mFileInfo = mp3.getFileInfo();

				// SongInfo setzen
				if (refillSongInfo) {
					Global.copySongInfo(mp3, mSongInfo);
				}
				mSongInfo.setCoverData(mp3.getCoverData());
				mSongInfo.setSongText(mp3.getSongText());
			} catch (Exception e) {
				String errorText = Constants.RESOURCE.getString(
				  "ui.EditSongInfoDlgPreferencesTab.error.1",
				  "Fehler beim Laden!");
				// Two lines, so the file info panel still shows an error text and a blank line.
				mFileInfo = new String[]{errorText, ""};
				throw e;
			}
		}
	}
}
