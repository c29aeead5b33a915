/*
 * A non-modal editor for the database and tag information of songs, shared by the whole program:
 * each song opened through showDialogForSong joins one static queue, and a single dialog instance
 * steps through that queue. Each OpenSong pairs its Song with an editable ExtendedSongInfoOwner
 * copy, filled from the database and then from the MP3 file. Moving to another song, saving or
 * toggling a master box first writes the fields back into the current copy, then initValues
 * refills them for the entry at mCurrSongIndex. Saving removes the entry from the queue and hands
 * it to SongSaver, which on a background thread renames the file when needed, writes the tags and
 * only then updates the database song.
 */
package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.ISongInfoSource;
import de.elrenor.playlist.data.ISongInfoTarget;
import de.elrenor.playlist.data.Mude;
import de.elrenor.playlist.data.PlayManager;
import de.elrenor.playlist.data.SimpleSongInfoOwner;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.data.Valuation;
import de.elrenor.playlist.io.ISongFile;
import de.elrenor.playlist.io.Mp3File;
import de.elrenor.playlist.ui.ValuationCellRenderer;
import de.elrenor.playlist.ui.pref.PreferencesDialog;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.AutoFormatComboBox;
import de.elrenor.tools.ui.AutoFormatTextField;
import de.elrenor.tools.ui.HilfeButton;
import de.elrenor.tools.ui.IFormatEinstellungen;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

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
import javax.swing.border.Border;

public class EditSongInfoDialog implements ActionListener, ISongInfoSource, ISongInfoTarget {

  protected static ResourceManager mRes = Constants.RESOURCE;

  /**
   * Bounds for the cover preview; setBild scales a larger image down so its longer side fits.
   */
  protected static final int MAX_IMAGE_WIDTH = 110;
  protected static final int MAX_IMAGE_HEIGHT = 110;

  /**
   * Header icons of the three save-target columns: database, ID3 version 1 and ID3 version 2.
   */
  protected static final ImageIcon DB_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_Db.gif");
  protected static final ImageIcon ID3_V1_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_ID3v1.gif");
  protected static final ImageIcon ID3_V2_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_ID3v2.gif");
  /**
   * Cell icons of the save-target columns: check mark means the value is saved there, struck check
   * mark means saved only in part, cross means not saved, as the tooltips set in addSaveTargetInfo
   * say.
   */
  protected static final ImageIcon HAKEN_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_Haken.gif");
  protected static final ImageIcon HAKEN_GESTRICHEN_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_HakenGestrichen.gif");
  protected static final ImageIcon KREUZ_ICON = ImageToolkit.createImageIconOfJar("/de/elrenor/playlist/img/Icon_Kreuz.gif");

  /**
   * Markers for values held by a master box: the normal text field font taken once at class load,
   * a bold italic variant of it, and a raised bevel for the cover label, which has no text font to
   * change.
   */
  protected static final Font NORMAL_TF_FONT = new JTextField().getFont();
  protected static final Border NORMAL_LABEL_BORDER = BorderFactory.createEmptyBorder();
  protected static final Font MASTER_TF_FONT = new Font(NORMAL_TF_FONT.getName(), Font.BOLD | Font.ITALIC, NORMAL_TF_FONT.getSize());
  protected static final Border MASTER_LABEL_BORDER = BorderFactory.createRaisedBevelBorder();

  /**
   * Static state shared by all calls: the one open dialog (null when none), the queue of OpenSong
   * entries and the index of the one shown. Entries are added by showDialogForSong and removed on
   * save or discard.
   */
  static EditSongInfoDialog mCurrDialog = null;
  static Vector mOpenSongVector = new Vector();
  static int mCurrSongIndex;

  /**
   * The queue entry at mCurrSongIndex, set by initValues.
   */
  OpenSong mCurrOpenSong;

  /**
   * Raw bytes of the image shown, or null when there is none; stored into the entry by
   * updateCurrOpenSongInfo and written to disk by bildSpeichern.
   */
  byte[] mCoverData;

  /**
   * Values carried across songs while the matching master box is checked: updateCurrOpenSongInfo
   * captures them from the fields, and initValues puts them into the fields of every song shown.
   * They keep their last value after a box is unchecked but are then ignored.
   */
  String mMasterArtist;
  String mMasterAlbum;
  String mMasterYear;
  String mMasterGenre;
  String mMasterComment;
  Valuation mMasterValuation;
  Mude mMasterMude;
  byte[] mMasterCoverData;

  JDialog mDialog;
  /**
   * Every label made by addSaveTargetInfo, three per row, so their visibility can be switched
   * together.
   */
  Vector mSaveTargetInfoLabelVec;

  JPanel mFilenamePanel;
  JPanel mMpegInfoPanel;

  /**
   * Master boxes, each made by createMasterButton; title, track number and song text have none.
   */
  JToggleButton mMasterArtistChB;
  JToggleButton mMasterAlbumChB;
  JToggleButton mMasterYearChB;
  JToggleButton mMasterGenreChB;
  JToggleButton mMasterCommentChB;
  JToggleButton mMasterValuationChB;
  JToggleButton mMasterMudeChB;
  JToggleButton mMasterCoverChb;

  AutoFormatTextField mTitleATF;
  JTextField mYearTF;
  JTextField mTrackNumberTF;
  JTextField mCommentTF;
  AutoFormatComboBox mArtistACB;
  AutoFormatComboBox mAlbumACB;
  AutoFormatComboBox mGenreACB;
  JComboBox mValuationCB;
  JComboBox mMudeCB;
  JLabel mCoverLabel;
  JTextArea mSongtextTA;

  JButton mLoadImageButton;
  JButton mSaveImageButton;
  JButton mDeleteImageButton;
  JButton mPreferencesButton;
  JButton mInterpretFilenameButton;
  JButton mRereadIdTagButton;
  JButton mDeleteSongButton;
  JButton mBackButton;
  JButton mNextButton;
  JButton mSaveButton;
  JButton mSaveAllButton;
  JButton mDiscardButton;
  JButton mDiscardAllButton;

  /**
   * Protected so that instances come only from showDialogForSong, which keeps mCurrDialog in step.
   * Closing the window discards every open song without saving.
   */
  protected EditSongInfoDialog(Component parent) {
    mDialog = UiToolkit.createDialog(parent, false);
    mDialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        EditSongInfoDialog.alleVerwerfen();
      }
    });
    initUI();
  }

  /**
   * Packing before centering gives the final size to center on.
   */
  public void centerAndShow() {
    mDialog.pack();
    UiToolkit.centerAndShow(mDialog);
  }

  /**
   * Adds a song to the edit queue and opens the dialog if none is open. The database values come
   * first; the file read with overwriteDbInfo false only adds cover, song text and file info.
   */
  public static void showDialogForSong(Component parent, Song lied) {
    // Liedinfos laden...
    OpenSong neuesOpenSong = new OpenSong(lied);
    try {
      neuesOpenSong.loadSongInfoFromFile(false);
    } catch (Exception exc) {
      // A missing file means the volume data is out of date: the user may start a volume update,
      // and the song is not queued. Any other read error is reported, and the song is queued
      // anyway with only its database values and the error line as file info.
      String vollerDateiname = lied.getFullFilename();
      File liedFile = new File(vollerDateiname);
      if (!liedFile.exists()) {
        Object[] args = new Object[] { vollerDateiname,
            lied.getVolume()};
        String text = Constants.RESOURCE.getString("ui.EditSongInfoDialog.question.1", "Die Datei {0}\n" +
            "wurde verschoben oder gelöscht.\n\nDie Informationen der Datenbank über den Datenträger {1}" +
            "\nsind offensichtlich nicht mehr aktuell.\n\nSoll der Datenträger jetzt aktualisiert werden?", args);
        Object[] optionen = new Object[] { Constants.RESOURCE.getString("ui.EditSongInfoDialog.updateVolume", "Datenträger aktualisieren"),
            Constants.RESOURCE.getString("shared.cancel", "Abbrechen")};
        String title = Constants.RESOURCE.getString("shared.error", "Fehler");
        int wahl = JOptionPane.showOptionDialog(Global.getMainFrame(), text,
            title, JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE, null, optionen, optionen[0]);
        // Index 0 is the first option, the volume update; cancel or closing the box give other
        // values.
        if (wahl == 0) {
          UpdateDatabaseDialog dlg = new UpdateDatabaseDialog(Global
              .getMainFrame(), lied.getVolume());
          dlg.centerAndShow();
        }
        return;
      } else {
        Object[] args = new Object[] { lied.getFullFilename()};
        String msg = Constants.RESOURCE.getString("shared.errorReadingFile", "Fehler beim Laden der Datei {0}!", args);
        UiToolkit.showErrorDialog(parent, msg, exc);
      }
    }
    // While the dialog is open a new song is only appended: the user stays on the current song,
    // the count in the title grows and Next is enabled because the new entry now lies after the
    // current one.
    mOpenSongVector.add(neuesOpenSong);
    if (mCurrDialog == null) {
      mCurrDialog = new EditSongInfoDialog(parent);
      // When no dialog exists the queue is empty, since it is cleared or emptied whenever
      // mCurrDialog becomes null, so index 0 is the song just added.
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
   * The song shown now, or null while no dialog is open.
   */
  public static Song getEditingSong() {
    if (mCurrDialog == null) {
      return null;
    }
    return mCurrDialog.mCurrOpenSong.getSong();
  }

  /**
   * Builds the layout once; the values are filled in later by initValues.
   */
  protected void initUI() {
    PlaylistProperties prop = PlaylistProperties.getInstance();
    IFormatEinstellungen formatEinstellungen = prop
        .getAutoFormatPreferences();
  
    mSaveTargetInfoLabelVec = new Vector();
    
    JPanel haupt = new JPanel(new BorderLayout());
    haupt.setBorder(Constants.DIALOG_BORDER);
    mDialog.setContentPane(haupt);
  
    mFilenamePanel = new JPanel(new TabLayout(2));
    haupt.add(mFilenamePanel, BorderLayout.NORTH);
  
    // Six columns per row: caption, master box or blank, editor, then the database, ID3v1 and
    // ID3v2 cells added by addSaveTargetInfo. A row that adds fewer than six components shifts
    // every later row.
    JPanel p1 = new JPanel(new TabLayout(6));
    String msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.songInfo", "Lied-Info");
    p1.setBorder(BorderFactory.createTitledBorder(msg));
    haupt.add(p1, BorderLayout.CENTER);
  
    // SaveTargetInfo Überschriften
    p1.add(new JLabel());
    p1.add(new JLabel());
    p1.add(new JLabel());
    addSaveTargetInfo(p1, DB_ICON, ID3_V1_ICON, ID3_V2_ICON);
  
    msg = Constants.RESOURCE.getString("shared.title", "Titel");
    p1.add(new JLabel(msg));
    p1.add(new JLabel());
    p1.add(mTitleATF = new AutoFormatTextField(20, formatEinstellungen));
    addSaveTargetInfo(p1, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);
  
    // The title field's font is reused for the combo boxes so all editors look alike.
    Font textFont = mTitleATF.getFont();
    msg = Constants.RESOURCE.getString("shared.artist", "Interpret");
    p1.add(new JLabel(msg));
    p1.add(mMasterArtistChB = createMasterButton());
    p1.add(mArtistACB = new AutoFormatComboBox(Global
        .getArtistVector(), formatEinstellungen));
    // Pins the preferred size computed now, so the width no longer follows later changes of the
    // content.
    mArtistACB.setPreferredSize(mArtistACB.getPreferredSize());
    mArtistACB.setEditable(true);
    mArtistACB.setFont(textFont);
    addSaveTargetInfo(p1, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

    msg = Constants.RESOURCE.getString("shared.album", "Album");
    p1.add(new JLabel(msg));
    p1.add(mMasterAlbumChB = createMasterButton());
    p1.add(mAlbumACB = new AutoFormatComboBox(Global
        .getAlbumVector(), formatEinstellungen));
    mAlbumACB.setPreferredSize(mAlbumACB.getPreferredSize());
    mAlbumACB.setEditable(true);
    mAlbumACB.setFont(textFont);
    addSaveTargetInfo(p1, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

    msg = Constants.RESOURCE.getString("shared.year", "Jahr");
    p1.add(new JLabel(msg));
    p1.add(mMasterYearChB = createMasterButton());
    p1.add(mYearTF = new JTextField(15));
    addSaveTargetInfo(p1, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

    msg = Constants.RESOURCE.getString("shared.trackNumber", "Tracknummer");
    p1.add(new JLabel(msg));
    // Blank in the master column: the track number has no master option.
    p1.add(new JLabel());
    p1.add(mTrackNumberTF = new JTextField(15));
    addSaveTargetInfo(p1, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

    msg = Constants.RESOURCE.getString("shared.genre", "Musikrichtung");
    p1.add(new JLabel(msg));
    p1.add(mMasterGenreChB = createMasterButton());
    p1.add(mGenreACB = new AutoFormatComboBox(Global
        .getGenreVector(), formatEinstellungen));
    mGenreACB.setPreferredSize(mGenreACB.getPreferredSize());
    mGenreACB.setEditable(true);
    mGenreACB.setFont(textFont);
    addSaveTargetInfo(p1, HAKEN_ICON, HAKEN_GESTRICHEN_ICON, HAKEN_ICON);

    msg = Constants.RESOURCE.getString("shared.comment", "Kommentar");
    p1.add(new JLabel(msg));
    p1.add(mMasterCommentChB = createMasterButton());
    p1.add(mCommentTF = new JTextField(15));
    addSaveTargetInfo(p1, HAKEN_ICON, HAKEN_ICON, HAKEN_ICON);

    msg = Constants.RESOURCE.getString("shared.valuation", "Bewertung");
    p1.add(new JLabel(msg));
    p1.add(mMasterValuationChB = createMasterButton());
    p1.add(mValuationCB = new JComboBox(
        Valuation.getAllValuations()));
    mValuationCB.setRenderer(new ValuationCellRenderer());
    mValuationCB.setPreferredSize(mValuationCB.getPreferredSize());
    addSaveTargetInfo(p1, HAKEN_ICON, KREUZ_ICON, HAKEN_ICON);

    msg = Constants.RESOURCE.getString("shared.mude", "Stimmung");
    p1.add(new JLabel(msg));
    p1.add(mMasterMudeChB = createMasterButton());
    p1.add(mMudeCB = new JComboBox(Mude.getAllMudes()));
    mMudeCB.setPreferredSize(mMudeCB.getPreferredSize());
    addSaveTargetInfo(p1, HAKEN_ICON, KREUZ_ICON, HAKEN_ICON);

    msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.image", "Bild");
    p1.add(new JLabel(msg));
    p1.add(mMasterCoverChb = createMasterButton());
    JPanel p2;
    // The cover cell: a preview label of fixed preferred size plus a column of load, save and
    // delete buttons.
    p1.add(p2 = new JPanel(new BorderLayout()));
    mCoverLabel = new JLabel();
    mCoverLabel.setPreferredSize(new Dimension(MAX_IMAGE_WIDTH,
        MAX_IMAGE_HEIGHT));
    p2.add(mCoverLabel, BorderLayout.CENTER);
    JPanel p3;
    p2.add(p3 = new JPanel(new GridLayout(0, 1)), BorderLayout.EAST);
    msg = Constants.RESOURCE.getString("shared.load", "Laden");
    p3.add(mLoadImageButton = new JButton(msg + "..."));
    mLoadImageButton.addActionListener(this);
    msg = Constants.RESOURCE.getString("shared.save", "Speichern");
    p3.add(mSaveImageButton = new JButton(msg + "..."));
    mSaveImageButton.addActionListener(this);
    msg = Constants.RESOURCE.getString("shared.delete", "Löschen");
    p3.add(mDeleteImageButton = new JButton("Löschen..."));
    mDeleteImageButton.addActionListener(this);
    addSaveTargetInfo(p1, KREUZ_ICON, KREUZ_ICON, HAKEN_ICON);

    msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.songtext", "Liedtext");
    p1.add(new JLabel(msg));
    p1.add(new JLabel());
    mSongtextTA = new JTextArea(3, 15);
    p1.add(new JScrollPane(mSongtextTA));
    addSaveTargetInfo(p1, KREUZ_ICON, KREUZ_ICON, HAKEN_ICON);
  
    // Filled per song by updateMpegInfoPanel, two text areas per row.
    mMpegInfoPanel = new JPanel(new TabLayout(2));
    msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.fileInfo", "Datei-Info");
    mMpegInfoPanel.setBorder(BorderFactory
        .createTitledBorder(msg));
    haupt.add(mMpegInfoPanel, BorderLayout.EAST);
  
    p1 = new JPanel(new TabLayout(1));
    haupt.add(p1, BorderLayout.SOUTH);
    
    p1.add(p2 = new JPanel());
    msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.preferences", "Einstellungen");
    p2.add(mPreferencesButton = new JButton(msg + "..."));
    mPreferencesButton.addActionListener(this);
    msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.interpretFilename", "Dateiname interpretieren");
    p2.add(mInterpretFilenameButton = new JButton(msg + "..."));
    mInterpretFilenameButton.addActionListener(this);
    msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.rereadIdTags", "ID-Tag(s) neu lesen");
    p2.add(mRereadIdTagButton = new JButton(msg));
    mRereadIdTagButton.addActionListener(this);
    msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.deleteSong", "Lied löschen...");
    p2.add(mDeleteSongButton = new JButton(msg));
    mDeleteSongButton.addActionListener(this);

    p1.add(p2 = new JPanel());
    msg = Constants.RESOURCE.getString("shared.back", "Zurück");
    p2.add(mBackButton = new JButton(msg));
    mBackButton.addActionListener(this);
    msg = Constants.RESOURCE.getString("shared.next", "Weiter");
    p2.add(mNextButton = new JButton(msg));
    mNextButton.addActionListener(this);
    msg = Constants.RESOURCE.getString("shared.save", "Speichern");
    p2.add(mSaveButton = new JButton(msg));
    mSaveButton.addActionListener(this);
    // Enter in the dialog triggers Save.
    mDialog.getRootPane().setDefaultButton(mSaveButton);
    msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.saveAll", "Alle Speichern");
    p2.add(mSaveAllButton = new JButton(msg));
    mSaveAllButton.addActionListener(this);
    msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.discard", "Verwerfen");
    p2.add(mDiscardButton = new JButton(msg));
    mDiscardButton.addActionListener(this);
    msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.discardAll", "Alle Verwerfen");
    p2.add(mDiscardAllButton = new JButton(msg));
    mDiscardAllButton.addActionListener(this);
    p2.add(new HilfeButton(mDialog, "/de/elrenor/playlist/help/EditSongInfoDialog.html"));

    // Applies the preference to the labels just created.
    showOrHideSaveTargetInfo();
  }
  
  /**
   * Returns a check box with this dialog as listener, so actionPerformed can recognize it by
   * identity among the master boxes.
   */
  protected JToggleButton createMasterButton() {
    JCheckBox chb = new JCheckBox();
    chb.addActionListener(this);
    chb.setHorizontalAlignment(JCheckBox.CENTER);
    String msg = mRes.getString("ui.EditSongInfoDialog.tooltip.masterCheckBox", "Soll dieser Wert für alle offenen Lieder gelten?");
    chb.setToolTipText(msg);
    return chb;
  }
  
  /**
   * Shows or hides all save-target labels as the preference says, packing only when something
   * changed. All labels share one state, so a first label already in the wanted state ends the
   * method without a pack; otherwise every label is switched and the dialog is repacked to its new
   * width.
   */
  protected void showOrHideSaveTargetInfo() {
    PlaylistProperties prop = PlaylistProperties.getInstance();
    boolean show = prop.propSongInfoDlgShowSaveTargetInfo.getBoolean();
    Enumeration enumeration = mSaveTargetInfoLabelVec.elements();
    while (enumeration.hasMoreElements()) {
      JLabel label = (JLabel)enumeration.nextElement();
      if (label.isVisible() == show) {
        // Alle Labels haben den gleichen Status
        return;
      } else {
        label.setVisible(show);
      }
    }
    mDialog.pack();
  }
  
  /**
   * Adds one row's three save-target labels in column order and registers them in
   * mSaveTargetInfoLabelVec. Tooltips are chosen by icon identity; an icon with no matching
   * branch, such as the header icons or an ID3v2 icon other than the check mark, gets no tooltip.
   */
  protected void addSaveTargetInfo(JPanel targetPanel, Icon dbIcon, Icon id3v1Icon, Icon id3v2Icon) {
    JLabel label = new JLabel(dbIcon);
    targetPanel.add(label);
    mSaveTargetInfoLabelVec.add(label);
    String msg;
    if (dbIcon == HAKEN_ICON) {
      msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.tooltip.dbHaken", "Wird in der Datenbank gespeichert");
      label.setToolTipText(msg);
    } else if (dbIcon == KREUZ_ICON) {
      msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.tooltip.dbKreuz", "Wird NICHT in der Datenbank gespeichert");
      label.setToolTipText(msg);
    }
    label = new JLabel(id3v1Icon);
    targetPanel.add(label);
    mSaveTargetInfoLabelVec.add(label);
    if (id3v1Icon == HAKEN_ICON) {
      msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.tooltip.id3v1Haken", "Wird im ID3-Tag Version 1 gespeichert");
      label.setToolTipText(msg);
    } else if (id3v1Icon == HAKEN_GESTRICHEN_ICON) {
      msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.tooltip.id3v1HakenGestrichen", "Im ID3-Tag Version 1 werden nur bestimmte Musikrichtungen gespeichert");
      label.setToolTipText(msg);
    } else if (id3v1Icon == KREUZ_ICON) {
      msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.tooltip.id3v1Kreuz", "Wird NICHT im ID3-Tag Version 1 gespeichert");
      label.setToolTipText(msg);
    }
    label = new JLabel(id3v2Icon);
    targetPanel.add(label);
    mSaveTargetInfoLabelVec.add(label);
    if (id3v2Icon == HAKEN_ICON) {
      msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.tooltip.id3v2Haken", "Wird im ID3-Tag Version 2 gespeichert");
      label.setToolTipText(msg);
    }
  }

  /**
   * Shows the entry at mCurrSongIndex: file name, file info, the entry's own values, then the
   * master values on top. The order matters, since copySongInfo writes every field and a master
   * value has to replace it afterwards. It returns true in every case.
   */
  protected boolean initValues() {
    mCurrOpenSong = (OpenSong)mOpenSongVector.elementAt(mCurrSongIndex);
    ExtendedSongInfoOwner currSongInfo = mCurrOpenSong.getSongInfo();
  
    mFilenamePanel.removeAll();
    String vollerDateiname = mCurrOpenSong.getSong().getFullFilename();
    Global.putDateinameInPanel(mFilenamePanel, vollerDateiname);
    updateMpegInfoPanel();
  
    // Bold italic marks a field whose value comes from its master box.
    mArtistACB.setFont(mMasterArtistChB.isSelected() ? MASTER_TF_FONT
        : NORMAL_TF_FONT);
    mAlbumACB
        .setFont(mMasterAlbumChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
    mYearTF.setFont(mMasterYearChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
    mGenreACB
        .setFont(mMasterGenreChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
    mCommentTF
        .setFont(mMasterCommentChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
    mValuationCB
        .setFont(mMasterValuationChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
    mMudeCB.setFont(mMasterMudeChB.isSelected() ? MASTER_TF_FONT : NORMAL_TF_FONT);
    if (mMasterCoverChb.isSelected()) {
      mCoverLabel.setBorder(MASTER_LABEL_BORDER);
    } else {
      mCoverLabel.setBorder(NORMAL_LABEL_BORDER);
    }
    // The song info is passed as source and this dialog as target, so the setters at the end of
    // the class fill the fields.
    Global.copySongInfo(currSongInfo, this);
    setBild(currSongInfo.getCoverData());
    setSongText(currSongInfo.getSongText());
    if (mMasterArtistChB.isSelected()) {
      mArtistACB.setSelectedItem(mMasterArtist);
    }
    if (mMasterAlbumChB.isSelected()) {
      mAlbumACB.setSelectedItem(mMasterAlbum);
    }
    if (mMasterYearChB.isSelected()) {
      mYearTF.setText(mMasterYear);
    }
    if (mMasterGenreChB.isSelected()) {
      mGenreACB.setSelectedItem(mMasterGenre);
    }
    if (mMasterCommentChB.isSelected()) {
      mCommentTF.setText(mMasterComment);
    }
    if (mMasterValuationChB.isSelected()) {
      mValuationCB.setSelectedItem(mMasterValuation);
    }
    if (mMasterMudeChB.isSelected()) {
      mMudeCB.setSelectedItem(mMasterMude);
    }
    if (mMasterCoverChb.isSelected()) {
      setBild(mMasterCoverData);
    }
    // Back and Next are enabled only when a neighbour exists; index 0 of 3 entries gives Back off
    // and Next on.
    mBackButton.setEnabled(mCurrSongIndex > 0);
    mNextButton.setEnabled(mCurrSongIndex < mOpenSongVector.size() - 1);
    
    updateTitle();
    showOrHideSaveTargetInfo();

    return true;
  }
  
  /**
   * Shows a one-based position: index 1 of 3 entries gives "Lied 2 von 3".
   */
  protected void updateTitle() {
    Object[] args = new Object[] { new Integer(mCurrSongIndex + 1),
        new Integer(mOpenSongVector.size())};
    String title = Constants.RESOURCE.getString("ui.EditSongInfoDialog.title", "Liedinfomationen bearbeiten: Lied {0} von {1}", args);
    mDialog.setTitle(title);
  }

  /**
   * Rebuilds the file info panel with one read-only, transparent text area per string of the
   * current entry.
   */
  protected void updateMpegInfoPanel() {
    String[] fileInfo = mCurrOpenSong.getFileInfo();
    mMpegInfoPanel.removeAll();
    for (int i = 0; i < fileInfo.length; i++) {
      JTextArea ta = new JTextArea(fileInfo[i]);
      ta.setEditable(false);
      ta.setOpaque(false);
      mMpegInfoPanel.add(ta);
    }
  }

  /**
   * Shows the given image bytes or clears the preview. Null and an empty array both clear it, set
   * mCoverData to null and disable save and delete. Otherwise a longer side above 110 pixels is
   * scaled to 110, with -1 keeping the ratio: 300x200 becomes 110 wide and about 73 high, 200x400
   * becomes 55x110, and a square image takes the landscape branch. The tooltip reports the
   * original size and byte count.
   */
  protected void setBild(byte[] data) {
    if (data == null || data.length == 0) {
      mCoverData = null;
      mCoverLabel.setIcon(null);
      mCoverLabel.setToolTipText("");
      mSaveImageButton.setEnabled(false);
      mDeleteImageButton.setEnabled(false);
    } else {
      mCoverData = data;
      ImageIcon icon = new ImageIcon(data);
      int height = icon.getIconHeight();
      int width = icon.getIconWidth();
      if (height > width) {
        // Hochformat
        if (height > MAX_IMAGE_HEIGHT) {
          Image img = icon.getImage().getScaledInstance(-1, MAX_IMAGE_HEIGHT, Image.SCALE_SMOOTH);
          icon = new ImageIcon(img);
        }
      } else {
        // Querformat
        if (width > MAX_IMAGE_WIDTH) {
          Image img = icon.getImage().getScaledInstance(MAX_IMAGE_WIDTH, -1, Image.SCALE_SMOOTH);
          icon = new ImageIcon(img);
        }
      }
      mCoverLabel.setIcon(icon);
      Object[] args = new Object[] { new Integer(width), new Integer(height),
          new Integer(data.length)};
      String imageTooltip = Constants.RESOURCE.getString("ui.EditSongInfoDialog.tooltip.image", "Grösse: {0}x{1} Pixel, {2} Bytes", args);
      mCoverLabel.setToolTipText(imageTooltip);
      mSaveImageButton.setEnabled(true);
      mDeleteImageButton.setEnabled(true);
    }
  }
  
  /**
   * Null shows as an empty text area.
   */
  protected void setSongText(String text) {
    if (text == null) {
      text = "";
    }
    mSongtextTA.setText(text);
  }

  /**
   * Lets the user pick a JPEG as new cover. The chosen folder is remembered before the name is
   * checked; only a name ending in .jpg in any letter case is read, any other gets an error and
   * leaves the image as it was.
   */
  protected void bildLaden() {
    PlaylistProperties prop = PlaylistProperties.getInstance();
    JFileChooser fileChooser = new JFileChooser();
    String msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.chooseImage", "Bild auswählen");
    fileChooser.setDialogTitle(msg);
    fileChooser.setFileFilter(Constants.JPEG_FILE_FILTER);
    String lastPath = prop.propSongInfoDlgLastCoverPath.getString();
    if (lastPath != null) {
      fileChooser.setCurrentDirectory(new File(lastPath));
    }
    if (fileChooser.showOpenDialog(mDialog) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File file = fileChooser.getSelectedFile();
    if (file != null) {
      lastPath = file.getParent();
      prop.propSongInfoDlgLastCoverPath.setString(lastPath);
      if (!file.getName().toLowerCase().endsWith(".jpg")) {
        Object[] args = new Object[] { Constants.JPEG_FILE_FILTER.getDescription()};
        msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.error.1", "Datei muss ein {0} sein!", args);
        UiToolkit.showErrorDialog(mDialog, msg);
      } else {
        try {
          setBild(IOToolkit.loadFile(file));
        } catch (IOException exc) {
          Object[] args = new Object[] { file.getAbsolutePath()};
          msg = Constants.RESOURCE.getString("shared.errorReadingFile", "Fehler beim Laden der Datei {0}!", args);
          UiToolkit.showErrorDialog(mDialog, msg, exc);
        }
      }
    }
  }

  /**
   * A name without ".jpg" gets it before the check, so a file with the extended name is only
   * replaced after asking.
   */
  protected void bildSpeichern() {
    PlaylistProperties prop = PlaylistProperties.getInstance();
    JFileChooser fileChooser = new JFileChooser();
    String msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.saveImageDlgTitle", "Bild speichern");
    fileChooser.setDialogTitle(msg);
    fileChooser.setFileFilter(Constants.JPEG_FILE_FILTER);
    String lastPath = prop.propSongInfoDlgLastCoverPath.getString();
    if (lastPath != null) {
      fileChooser.setCurrentDirectory(new File(lastPath));
    }
    if (fileChooser.showSaveDialog(mDialog) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File neueDatei = fileChooser.getSelectedFile();
   if (neueDatei != null) {
     if (!neueDatei.getName().toLowerCase().endsWith(".jpg")) {
       neueDatei = new File(neueDatei.getAbsolutePath() + ".jpg");
     }
     if (neueDatei.exists()) {
       Object[] args = new Object[] { neueDatei.getAbsolutePath()};
       msg = Constants.RESOURCE.getString("shared.question.replaceFile", "{0} besteht bereits.\n\nWollen Sie sie ersetzen?", args);
       if (!UiToolkit.showYesNoDialog(mDialog, msg)) {
         return;
       }
     }
     // The folder is remembered only once the file is going to be written.
     lastPath = neueDatei.getParent();
     prop.propSongInfoDlgLastCoverPath.setString(lastPath);
      try {
        // The current image bytes are written as they are; a write error is reported and leaves
        // the shown image unchanged.
        OutputStream out = new FileOutputStream(neueDatei);
        out.write(mCoverData);
        out.close();
      } catch (IOException exc) {
        Object[] args = new Object[] { neueDatei.getAbsolutePath()};
        msg = Constants.RESOURCE.getString("shared.errorWritingFile", "Fehler beim Schreiben der Datei {0}!", args);
        UiToolkit.showErrorDialog(mDialog, msg, exc);
      }
    }
  }

  /**
   * Opens the preferences at this dialog's tab, then reapplies the save-target setting, which may
   * have been changed there.
   */
  protected void showPreferencesDialog() {
    PreferencesDialog dlg = new PreferencesDialog(mDialog);
    dlg.showEditSongInfoDlgTab();
    dlg.centerAndShow();
    showOrHideSaveTargetInfo();
  }

  /**
   * The song leaves the queue, with its unsaved edits, only when the delete dialog reports its yes
   * button.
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
   * Stores the fields into the current entry before changing the index, otherwise the edits are
   * lost when initValues refills the fields; pack adapts to the new file info and image.
   */
  protected void liedZurueck() {
    if (mCurrSongIndex > 0) {
      updateCurrOpenSongInfo();
      mCurrSongIndex--;
      initValues();
      mDialog.pack();
    }
  }

  /**
   * Same as liedZurueck in the other direction; nothing happens on the last entry.
   */
  protected void liedWeiter() {
    if (mCurrSongIndex < mOpenSongVector.size() - 1) {
      updateCurrOpenSongInfo();
      mCurrSongIndex++;
      initValues();
      mDialog.pack();
    }
  }

  /**
   * Writes the fields back into the current entry, storing an empty image array as null, and for
   * each checked master box captures the field's value as the master value. It runs before each
   * index change and at the start of a save, so one song's input is stored before the fields show
   * another.
   */
  protected void updateCurrOpenSongInfo() {
    ExtendedSongInfoOwner currSongInfo = mCurrOpenSong.getSongInfo();
    Global.copySongInfo(this, currSongInfo);
    if (mCoverData != null && mCoverData.length == 0) {
      mCoverData = null;
    }
    currSongInfo.setCoverData(mCoverData);
    currSongInfo.setSongText(mSongtextTA.getText());
    if (mMasterArtistChB.isSelected()) {
      mMasterArtist = (String) mArtistACB.getSelectedItem();
    }
    if (mMasterAlbumChB.isSelected()) {
      mMasterAlbum = (String) mAlbumACB.getSelectedItem();
    }
    if (mMasterYearChB.isSelected()) {
      mMasterYear = mYearTF.getText();
    }
    if (mMasterGenreChB.isSelected()) {
      mMasterGenre = (String) mGenreACB.getSelectedItem();
    }
    if (mMasterCommentChB.isSelected()) {
      mMasterComment = mCommentTF.getText();
    }
    if (mMasterValuationChB.isSelected()) {
      mMasterValuation = (Valuation)mValuationCB.getSelectedItem();
    }
    if (mMasterMudeChB.isSelected()) {
      mMasterMude = (Mude)mMudeCB.getSelectedItem();
    }
    if (mMasterCoverChb.isSelected()) {
      mMasterCoverData = mCoverData;
    }
  }

  /**
   * Accepts an empty year or exactly four characters that Integer.parseInt reads, such as "1999";
   * "99" and "19x9" are refused. The text is checked untrimmed, while getYear trims it.
   */
  protected boolean checkYearFormat() {
    String year = mYearTF.getText();
    if (year.length() == 0) {
      return true;
    } else if (year.length() == 4) {
      try {
        Integer.parseInt(year);
        return true;
      } catch (Exception exc) {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * After one confirmation, saves the shown entry over and over until the queue is empty or a save
   * fails. Each save removes the shown entry, so the index moves to the following one or steps
   * back from the end, and every entry is reached. A refused year stops the loop on that entry
   * with the rest still queued.
   */
  protected void saveAll() {
    String msg = mRes.getString("ui.EditSongInfoDialog.question.3", "Wollen Sie wirklich alle offenen Lieder speichern?");
    if (UiToolkit.showYesNoDialog(mDialog, msg, false)) {
      boolean saveSucceed;
      do {
        if (mOpenSongVector.size() <= 0) {
          return;
        }
        saveSucceed = saveCurrSong();
      } while (saveSucceed);
    }
  }

  /**
   * Refuses a malformed year before touching anything. Otherwise the fields are stored, the song
   * and its info are taken, and only then is the entry removed, because removal calls initValues
   * and refills the fields with the next song.
   */
  protected boolean saveCurrSong() {
    if (!checkYearFormat()) {
      String msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.error.5", "Speichern unmöglich!\n\n"
          + "Das Jahr muss entweder leer sein, oder eine vierstellige Zahl sein.");
      UiToolkit.showErrorDialog(mDialog, msg);
      return false;
    }

    updateCurrOpenSongInfo();

    Song song = mCurrOpenSong.getSong();
    ExtendedSongInfoOwner songInfo = mCurrOpenSong.getSongInfo();
    currSongVerwerfen(); // Alle Eingaben sofort verwerfen
    // The write runs on its own thread, so this returns true before the file changes; file errors
    // are reported later from that thread.
    SongSaver.saveSong(song, songInfo);
    return true;
  }

  /**
   * Removes the shown entry without saving. An empty queue disposes the dialog and clears
   * mCurrDialog; removing the last entry steps back, so index 2 of 3 becomes index 1 of 2;
   * otherwise the same index now shows the following entry.
   */
  protected void currSongVerwerfen() {
    mOpenSongVector.removeElementAt(mCurrSongIndex);
    if (mOpenSongVector.size() == 0) {
      mDialog.dispose();
      mCurrDialog = null;
      return;
    } else if (mCurrSongIndex == mOpenSongVector.size()) {
      mCurrSongIndex--;
    }
    initValues();
  }

  /**
   * Discards every open entry and closes the dialog; static so the window listener can call it,
   * and it does no harm when no dialog exists.
   */
  protected static void alleVerwerfen() {
    if (mCurrDialog != null) {
      mCurrDialog.mDialog.dispose();
    }
    mCurrDialog = null;
    mOpenSongVector.removeAllElements();
  }

  /**
   * Routes each button and master box by source identity.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == mMasterArtistChB
        || evt.getSource() == mMasterAlbumChB
        || evt.getSource() == mMasterYearChB
        || evt.getSource() == mMasterGenreChB
        || evt.getSource() == mMasterCommentChB
        || evt.getSource() == mMasterValuationChB
        || evt.getSource() == mMasterMudeChB
        || evt.getSource() == mMasterCoverChb) {
      // Stores the current values, which captures the shown value for a box just checked, then
      // redraws fonts and cover border; checking the artist box while "X" is shown makes "X" the
      // artist of every entry shown afterwards.
      updateCurrOpenSongInfo();
      initValues();
    } else if (evt.getSource() == mLoadImageButton) {
      bildLaden();
    } else if (evt.getSource() == mSaveImageButton) {
      bildSpeichern();
    } else if (evt.getSource() == mDeleteImageButton) {
      String msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.question.2", "Bild wirklich löschen?");
      if (UiToolkit.showYesNoDialog(mDialog, msg)) {
        setBild(null);
      }
    } else if (evt.getSource() == mPreferencesButton) {
      showPreferencesDialog();
    } else if (evt.getSource() == mInterpretFilenameButton) {
      // The interpreting dialog gets this dialog as both song info source and target, so it works
      // on the shown fields, not on the stored entry.
      String vollerDateiname = mCurrOpenSong.getSong().getFullFilename();
      InterpretFilenameDialog dlg = new InterpretFilenameDialog(
          mDialog, null, vollerDateiname, this, this);
      dlg.centerAndShow();
    } else if (evt.getSource() == mRereadIdTagButton) {
      try {
        // True replaces the stored values with the file's tags, dropping unsaved edits of this
        // entry; checked master values still win in initValues.
        mCurrOpenSong.loadSongInfoFromFile(true);
        initValues();
        String msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.message.1", "ID-Tag(s) neu gelesen!");
        UiToolkit.showMessageDialog(mDialog, msg);
      } catch (Exception exc) {
        String msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.error.4", "Fehler beim Lesen der MP3-Datei!");
        UiToolkit.showErrorDialog(mDialog, msg, exc);
      }
    } else if (evt.getSource() == mDeleteSongButton) {
      deleteCurrSong();
    } else if (evt.getSource() == mBackButton) {
      liedZurueck();
    } else if (evt.getSource() == mNextButton) {
      liedWeiter();
    } else if (evt.getSource() == mSaveButton) {
      // The fields are read on the event thread; SongSaver writes the file in its own thread, so
      // waiting in the save path cannot freeze the dialog.
      saveCurrSong();
    } else if (evt.getSource() == mSaveAllButton) {
      saveAll();
    } else if (evt.getSource() == mDiscardButton) {
      currSongVerwerfen();
    } else if (evt.getSource() == mDiscardAllButton) {
      alleVerwerfen();
    }
  }
  
  /**
   * The getters trim the input; the combo box getters cast the selected item, typed or chosen, to
   * String.
   */
  public String getSongTitle() {
    return mTitleATF.getText().trim();
  }

  public void setSongTitle(String s) {
    mTitleATF.setText(s);
  }

  public String getArtist() {
    return ((String) mArtistACB.getSelectedItem()).trim();
  }

  public void setArtist(String s) {
    mArtistACB.setSelectedItem(s);
  }

  public String getAlbum() {
    return ((String) mAlbumACB.getSelectedItem()).trim();
  }

  public void setAlbum(String s) {
    mAlbumACB.setSelectedItem(s);
  }

  public String getYear() {
    return mYearTF.getText().trim();
  }

  public void setYear(String s) {
    mYearTF.setText(s);
  }

  public String getGenre() {
    return ((String) mGenreACB.getSelectedItem()).trim();
  }

  public void setGenre(String s) {
    mGenreACB.setSelectedItem(s);
  }
  
  public String getComment() {
    return mCommentTF.getText().trim();
  }
  
  public void setComment(String s) {
    mCommentTF.setText(s);
  }

  public Valuation getValuation() {
    return (Valuation)mValuationCB.getSelectedItem();
  }

  public void setValuation(Valuation val) {
    mValuationCB.setSelectedItem(val);
  }

  public Mude getMude() {
    return (Mude)mMudeCB.getSelectedItem();
  }

  public void setMude(Mude mude) {
    mMudeCB.setSelectedItem(mude);
  }
  
  /**
   * Empty or non-numeric text yields 0, and setTrackNumber shows 0 or less as empty, so a missing
   * track number round-trips as 0.
   */
  public int getTrackNumber() {
    String s = mTrackNumberTF.getText().trim();
    try {
      return Integer.parseInt(s);
    } catch (Exception e) {
      return 0;
    }
  }
  
  public void setTrackNumber(int i) {
    if (i <= 0) {
      mTrackNumberTF.setText("");
    } else {
      mTrackNumberTF.setText(Integer.toString(i));
    }
  }

  /**
   * One queued song: the database Song, its editable info copy and the file info lines. The
   * constructor copies the database values; loadSongInfoFromFile adds the rest.
   */
  protected static class OpenSong {
    private Song mSong;
    private ExtendedSongInfoOwner mSongInfo;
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

    /**
     * With overwriteDbInfo false, only the cover, song text and file info come from the file, and
     * the other fields keep the database values. A read error replaces the file info with an error
     * line and an empty line and is then passed on to the caller.
     */
    public void loadSongInfoFromFile(boolean overwriteDbInfo) throws Exception {
      try {
        ISongFile songFile = new Mp3File(mSong.getFullFilename());
        songFile.importSongData();
        mFileInfo = songFile.getFileInfo();
        if (overwriteDbInfo) {
          Global.copySongInfo(songFile, mSongInfo);
        }
        // Cover and text come from the file in both modes, matching the save-target table, which
        // marks them as not kept in the database.
        mSongInfo.setCoverData(songFile.getCoverData());
        mSongInfo.setSongText(songFile.getSongText());
      } catch (Exception exc) {
        String msg = Constants.RESOURCE.getString("ui.EditSongInfoDlgPreferencesTab.error.1", "Fehler beim Laden!");
        mFileInfo = new String[] { msg, ""};
        throw exc;
      }
    }
  }

  /**
   * Song info plus the two values the save-target table marks as kept only in the file: raw cover
   * bytes, null when none, and song text, which setSongText turns from null into an empty string.
   */
  protected static class ExtendedSongInfoOwner extends SimpleSongInfoOwner {

    byte[] mCoverData;
    String mSongText = "";

    public ExtendedSongInfoOwner() {
    }

    public byte[] getCoverData() {
      return mCoverData;
    }

    public void setCoverData(byte[] data) {
      mCoverData = data;
    }

    public String getSongText() {
      return mSongText;
    }

    public void setSongText(String text) {
      if (text == null) {
        text = "";
      }
      mSongText = text;
    }
  }

  /**
   * Carries out saves away from the event thread.
   */
  protected static class SongSaver {

    protected static ResourceManager mRes = Constants.RESOURCE;

    /**
     * Starts a new thread per call; two saves run independently of each other.
     */
    static void saveSong(Song song, ExtendedSongInfoOwner songInfo) {
      final Song fSong = song;
      final ExtendedSongInfoOwner fSongInfo = songInfo;
      Thread extraThread = new Thread() {
        public void run() {
          doSaveSong(fSong, fSongInfo);
        }
      };
      extraThread.start();
    }

    /**
     * Renames and tags one song and updates the database song only after both steps succeed. The
     * new name comes from Global.newFilename with the two settings, and
     * Global.createDirectoriesFor prepares its directories so renameTo has a target.
     */
    static void doSaveSong(Song song, ExtendedSongInfoOwner songInfo) {
      PlaylistProperties prop = PlaylistProperties.getInstance();
      boolean changeFilename = prop.propSongInfoDlgChangeFilename.getBoolean();
      boolean changePath = prop.propSongInfoDlgChangePath.getBoolean();

      String quellePfad = song.getSourcePath();
      String alterDateiname = song.getFilename();
      File altFile = new File(quellePfad + alterDateiname);
      String neuerDateiname = Global.newFilename(song, songInfo, changeFilename, changePath);
      File newFile = new File(quellePfad + neuerDateiname);
      // newDir is walked upward when the rename fails, oldDir after the tags are written;
      // File.delete succeeds only on an empty directory, so each walk stops at the first one that
      // is not empty.
      File newDir = Global.createDirectoriesFor(quellePfad + neuerDateiname);
      File oldDir = altFile.getParentFile();

      String msg;

      // The rename branch runs unless both names are the same file for the file system (File.equals
      // ignores letter case on Windows, not on Unix); then it goes straight to writing the tags.
      if (!newFile.equals(altFile)) {
        Object[] args = new Object[] { songInfo.getSongTitle(), songInfo.getArtist()};
        msg = mRes.getString("ui.EditSongInfoDialog.message.2", 
            "Die Informationen des Liedes \"{0}\" von \"{1}\" sollen geändert werden. Das Lied wird jedoch gerade abgespielt.\n\n" + 
            "Es wird im Hintergrund gewartet, bis es nicht mehr gespielt wird.",
            args);
        // Waits while the song is playing, showing the message; a false result ends the save with
        // nothing changed.
        if (!PlayManager.getInstance().waitUntilSongFinishedPlaying(song,
            msg)) {
          return;
        }

        // On failure the directories just prepared are removed while empty, the error is shown and
        // nothing else changes.
        if (!altFile.renameTo(newFile)) {
          // Leere Verzeichnisse löschen
          while (newDir != null && newDir.delete()) {
            newDir = newDir.getParentFile();
          }
          args = new Object[] { quellePfad + neuerDateiname };
          msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.error.2", "Kann Lied nicht umbennenen!\n\n"
              + "Der Zieldateiname ({0}) ist evtl. ungültig.", args);
          UiToolkit.showErrorDialog(Global.getMainFrame(), msg);
          return;
        }
      }
      // Jetzt Tags speichern...
      try {
        ISongFile songFile = null;
        // newFile names the file as it is now: renamed, or the same as altFile.
        songFile = new Mp3File(newFile.getAbsolutePath());
        songFile.importSongData();
        // The existing tags are read and prepared for export, then the song info, cover and text
        // are set on them before writing.
        songFile.prepareForExport();
        Global.copySongInfo(songInfo, songFile);
        songFile.setCoverData(songInfo.getCoverData());
        songFile.setSongText(songInfo.getSongText());
        songFile.exportSongData();
      } catch (Exception exc) {
        msg = Constants.RESOURCE.getString("ui.EditSongInfoDialog.error.3", "Kann ID-Tag(s) nicht speichern!");
        UiToolkit.showErrorDialog(Global.getMainFrame(), msg, exc);
        // SongInfos nicht in Datenbank speichern
        // Umbenennen rückgängig machen
        newFile.renameTo(altFile);
        return;
      }
      // Leere Verzeichnisse löschen, erst jetzt, damit das Umbenennen oben zurückgehen kann
      while (oldDir != null && oldDir.delete()) {
        oldDir = oldDir.getParentFile();
      }
      // Only here, after file and tags succeeded, does the database song get the new values and
      // file name, followed by the change notification.
      Global.copySongInfo(songInfo, song);
      song.setFilename(neuerDateiname);
      Global.songDataChanged(song);
    }
  }
}
