/*
 * Shows summary figures for the songs in a table: count, total and average play time, total and
 * average file size, and how many songs lack a length or a size. init builds a two-column grid of
 * caption and value labels, fills it once through updateValues, and then registers a table-model
 * listener so that every table change recomputes the figures while the dialog is open. The
 * listener is removed when the window is closed, which the OK button causes by disposing the
 * dialog. The dialog only appears after centerAndShow is called.
 */
package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.table.SongTableInterface;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Dialog zum Anzeigen der Listeninformationen. Der Dialog muss mit centerAndShow
 * auf den Bildschirm gebracht werden!
 */
public class ListInfoDialog implements ActionListener {
	/**
	 * Source of all figures; read row by row in updateValues.
	 */
	SongTableInterface mSongTable;
	/**
	 * Kept in a field so the same instance can be removed in windowClosed.
	 */
	TableModelListener mTableModelListener;
	private JDialog mDialog;

	private JLabel mSongCountLb;
	/**
	 * Each "unknown" row has a caption label and a value label, and both are hidden together when
	 * their count is zero.
	 */
	private JLabel mUnknownPlayTimeMsgLb;
	private JLabel mUnknownPlayTimeLb;
	private JLabel mTotalPlayTimeLb;
	private JLabel mAvaragePlayTimeLb;
	private JLabel mUnknownFileSizeMsgLb;
	private JLabel mUnknownFileSizeLb;
	private JLabel mTotalFileSizeLb;
	private JLabel mAvarageFileSizeLb;

	private JButton mOkBt;

	/**
	 * @param parent
	 *                    ElternComponente
	 * @param songTable
	 *                    Tabelle, deren Informationen ermittelt werden sollen.
	 */
	public ListInfoDialog(Component parent, SongTableInterface songTable) {
		mDialog = UiToolkit.createDialog(parent, false);
		mSongTable = songTable;
		init();
	}

	/**
	 * Zentriert den Dialog auf dem Bildschirm und zeigt ihn an.
	 */
	public void centerAndShow() {
		UiToolkit.centerAndShow(mDialog);
	}

	/**
	 * Baut die Komponenten des Dialogs auf.
	 */
	protected void init() {
		String msg = Constants.RESOURCE.getString("ui.ListInfoDialog.title", "Listeninformationen");
		mDialog.setTitle(msg);

		JPanel haupt = new JPanel(new BorderLayout());
		haupt.setBorder(Constants.DIALOG_BORDER);
		mDialog.setContentPane(haupt);

		JPanel p1 = new JPanel(new TabLayout(2));
		haupt.add(p1, BorderLayout.CENTER);

		{
			String msg1 = Constants.RESOURCE.getString("ui.ListInfoDialog.nrSongs", "Anzahl Lieder");
			p1.add(new JLabel(msg1 + ": "));
		}
		// The "?" placeholders are replaced by the first updateValues call at the end of init.
		mSongCountLb = new JLabel("?", SwingConstants.RIGHT);
		p1.add(mSongCountLb);

		{
			String msg1 = Constants.RESOURCE.getString("ui.ListInfoDialog.songsWithUnknownLength",
					"Lieder mit unbekannter Länge");
			mUnknownPlayTimeMsgLb = new JLabel(msg1 + ": ");
			p1.add(mUnknownPlayTimeMsgLb);
		}
		mUnknownPlayTimeLb = new JLabel("?", SwingConstants.RIGHT);
		p1.add(mUnknownPlayTimeLb);

		{
			String msg1 = Constants.RESOURCE.getString("ui.ListInfoDialog.totalPlayTime", "Gesamtspielzeit");
			p1.add(new JLabel(msg1 + ": "));
		}
		mTotalPlayTimeLb = new JLabel("?", SwingConstants.RIGHT);
		p1.add(mTotalPlayTimeLb);

		{
			String msg1 = Constants.RESOURCE.getString("ui.ListInfoDialog.averagePlayTime", "Durchschnittliche Spielzeit");
			p1.add(new JLabel(msg1 + ": "));
		}
		mAvaragePlayTimeLb = new JLabel("?", SwingConstants.RIGHT);
		p1.add(mAvaragePlayTimeLb);

		{
			String msg1 = Constants.RESOURCE.getString("ui.ListInfoDialog.songsWithUnknownFileSize",
					"Lieder mit unbekannter Dateigröße");
			mUnknownFileSizeMsgLb = new JLabel(msg1 + ": ");
			p1.add(mUnknownFileSizeMsgLb);
		}
		mUnknownFileSizeLb = new JLabel("?", SwingConstants.RIGHT);
		p1.add(mUnknownFileSizeLb);

		{
			String msg1 = Constants.RESOURCE.getString("ui.ListInfoDialog.totalFileSize", "Gesamtgröße");
			p1.add(new JLabel(msg1 + ": "));
		}
		mTotalFileSizeLb = new JLabel("?", SwingConstants.RIGHT);
		p1.add(mTotalFileSizeLb);

		{
			String msg1 = Constants.RESOURCE.getString("ui.ListInfoDialog.averageFileSize", "Durchschnittliche Dateigröße");
			p1.add(new JLabel(msg1 + ": "));
		}
		mAvarageFileSizeLb = new JLabel("?", SwingConstants.RIGHT);
		p1.add(mAvarageFileSizeLb);

		p1.add(new JLabel(" "));

		p1 = new JPanel();
		haupt.add(p1, BorderLayout.SOUTH);

		{
			String msg1 = Constants.RESOURCE.getString("shared.ok", "OK");
			p1.add(mOkBt = new JButton(msg1));
		}
		mOkBt.addActionListener(this);
		mDialog.getRootPane().setDefaultButton(mOkBt);

		// Fills the labels once before the listener exists; later updates come only from table
		// change events.
		updateValues();

		mTableModelListener = new TableModelListener() {
			@Override
			public void tableChanged(final TableModelEvent evt) {
				updateValues();
			}
		};
		mSongTable.addTableModelListener(mTableModelListener);
		mDialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(final WindowEvent evt) {
				// Without this removal the table would keep calling updateValues for the disposed
				// dialog.
				mSongTable.removeTableModelListener(mTableModelListener);
			}
		});
	}

	/**
	 * Bastelt die Ganzen Werte zusammen.
	 */
	private void updateValues() {
		// --- Werte sammeln
		int songCount = mSongTable.getRowCount();
		int totalLength = 0;
		int unknownLengthCount = 0;
		long totalFileSize = 0;
		int unknownFileSizeCount = 0;

		for (int i = 0; i < songCount; i++) {
			Song song = mSongTable.getSongAt(i);

			// --- Spielzeit
			int length = song.getLengthInSecs();
			// -1 marks an unknown length; such songs are counted separately and left out of the
			// total.
			if (length == -1) {
				unknownLengthCount++;
			} else {
				totalLength += length;
			}

			// --- Dateigröße
			long fileSize = song.getFileSize();
			if (fileSize == -1) {
				unknownFileSizeCount++;
			} else {
				totalFileSize += fileSize;
			}
		}

		// --- Ausgabe berechnen
		NumberFormat format = NumberFormat.getInstance();

		// Anzahl Lieder
		mSongCountLb.setText(format.format(songCount));

		// Anzahl mit unbekannter Zeit
		mUnknownPlayTimeMsgLb.setVisible(unknownLengthCount != 0);
		mUnknownPlayTimeLb.setVisible(unknownLengthCount != 0);
		mUnknownPlayTimeLb.setText(format.format(unknownLengthCount));

		// Gesamtspielzeit
		mTotalPlayTimeLb.setText(Global.getAsZeitString(totalLength));

		// Durchschnittlische Spielzeit
		int timeCount = songCount - unknownLengthCount;
		// The average divides only by songs with a known length, using integer division. Example:
		// lengths 180, 240 and -1 give a total of 420 with one unknown, so the average is 420 / 2
		// = 210. With no known lengths, including an empty table, 0 is shown instead of dividing
		// by zero.
		if (timeCount == 0) {
			mAvaragePlayTimeLb.setText(Global.getAsZeitString(0));
		} else {
			mAvaragePlayTimeLb.setText(Global.getAsZeitString(totalLength / timeCount));
		}

		// Anzahl mit unbekannten größen
		mUnknownFileSizeMsgLb.setVisible(unknownFileSizeCount != 0);
		mUnknownFileSizeLb.setVisible(unknownFileSizeCount != 0);
		mUnknownFileSizeLb.setText(format.format(unknownFileSizeCount));

		// Gesamtgröße
		mTotalFileSizeLb.setText(UiToolkit.fileSizeToString(totalFileSize));

		// Durchschnittliche Größe
		int fileSizeCount = songCount - unknownFileSizeCount;
		// Same rule for file sizes, computed in long: unknown sizes are excluded and zero known
		// sizes show 0.
		if (fileSizeCount == 0) {
			mAvarageFileSizeLb.setText(UiToolkit.fileSizeToString(0L));
		} else {
			mAvarageFileSizeLb.setText(UiToolkit.fileSizeToString(totalFileSize / fileSizeCount));
		}
		// Packs again because hiding or showing the unknown rows and changing text widths alter
		// the needed size.
		mDialog.pack();
	}

	/**
	 * Der Ok-Button wurde gedrückt.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Disposing closes the window, which fires windowClosed and unregisters the table
		// listener.
		if (evt.getSource() == mOkBt) {
			// --- Ok Button
			mDialog.dispose();
		}
	}
}
