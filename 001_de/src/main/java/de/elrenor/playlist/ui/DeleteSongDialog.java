package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.data.PlayManager;
import de.elrenor.playlist.data.Song;
import de.elrenor.tools.ui.ImageToolkit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * <div class="dutchPassage"><div class="german"> Dialog zum Löschen eines Songs. </div></div>
 * 
 */
public class DeleteSongDialog extends JDialog implements ActionListener {
	// Icon mit 3D-Fragezeichen um die Löschabfrage
	// zu verstärken
	protected final static ImageIcon QUESTIONMARK_ICON =
		ImageToolkit.createImageIconOfJar(
			"/de/elrenor/playlist/img/Icon_Fragezeichen.gif");

	/**
	 * The song that is deleted when the user confirms.
	 */
	Song mSong;

	// Das Label befindet sich im Dialog links und
	// zeigt an, worum es geht
	// (durch das Icon mit dem 3D-Fragezeichen,
	// das auf dem Label liegt)
	JLabel mQuestionmarkLabel;

	JTextArea mMessageTA;

	JButton mYesButton;

	JButton mNoButton;

	// Genau dann true, wenn
	// der mYesButton gedrückt wurde
	boolean mYesButtonWasPressed = false;

	/**
	 * <div class="dutchPassage"><div class="german"> Erzeugt einen neuen
	 * Dialog zum Löschen des übergebenen Liedes </div></div>
	 */
	public DeleteSongDialog(Song song) {
		// The dialog is modal, so the caller can read getYesButtonWasPressed() once the dialog has
		// closed.
		super(Global.getMainFrame(), true);
		mSong = song;
		init();
	}

	/**
	 * <div class="dutchPassage"><div class="german"> Legt das Layout
	 * des Dialogs an </div></div>
	 */
	public void init() {
		setTitle(
			Constants.RESOURCE.getString(
				"ui.DeleteSongDialog.title",
				"Lied löschen"));

		JPanel jPanelPane = new JPanel(new BorderLayout());
		jPanelPane.setBorder(Constants.DIALOG_BORDER);
		setContentPane(jPanelPane);

		this.setResizable(false);

		// Das Panel, das das Icon mit dem 3D-Fragezeichen
		// enthält, wird gebildet
		final JPanel iconPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		mQuestionmarkLabel = new JLabel(QUESTIONMARK_ICON);
		iconPanel.add(mQuestionmarkLabel);

		this.getContentPane().add(iconPanel, BorderLayout.WEST);

		final String messageText =
			Constants.RESOURCE.getString(
				"ui.DeleteSongDialog.question.1",
				"Sind Sie sicher dass die Datei\nund der Eintrag des Liedes\n{0} von {1}\ngelöscht werden sollen?",
				new Object[] {
					mSong.getSongTitle(), mSong.getArtist()});
		
		mMessageTA = new JTextArea(messageText);
		mMessageTA.setColumns(20);
		mMessageTA.setEditable(false);
		mMessageTA.setFont(mQuestionmarkLabel.getFont());
		mMessageTA.setOpaque(false);
		this.getContentPane().add(mMessageTA, BorderLayout.CENTER);

		// Jetzt werden die Buttons am unteren Rand angelegt
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		final String yesLabel =
			Constants.RESOURCE.getString(
				"shared.yes",
				"Ja");
		mYesButton = new JButton(yesLabel);
		mYesButton.addActionListener(this);
		getRootPane().setDefaultButton(mYesButton);
		buttonPanel.add(mYesButton);

		final String noLabel =
			Constants.RESOURCE.getString(
				"shared.no",
				"Nein");
		mNoButton = new JButton(noLabel);
		mNoButton.addActionListener(this);
		buttonPanel.add(mNoButton);

		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}

	/**
	 * <div class="dutchPassage"><div class="german"> Liefert <code>true</code> ,
	 * genau dann wenn der Yes-Button gedrückt wurde </div></div>
	 */
	public boolean getYesButtonWasPressed() {
		return mYesButtonWasPressed;
	}

	/**
	 * <div class="dutchPassage"><div class="german"> Löscht das Lied (also
	 * die Song-Daten und die MP3-Datei) </div></div>
	 */
	void deleteSong() {
		// Das Löschen geschieht in einem separaten Thread, damit die GUI
		// nicht blockiert ist, während gewartet wird, bis das Lied
		// nicht mehr gespielt wird
		new Thread() {
			public void run() {
				doDeleteSong();
			} // run
		}.start();
	} // end deleteSong

	/**
	 * It waits until the song is no longer playing. If the wait returns false, nothing is deleted.
	 */
	void doDeleteSong() {
		// Das Lied darf nicht gelöscht werden, während es gespielt wird
		Object[] messageArguments = new Object[2];
		messageArguments[0] = mSong.getSongTitle();
		messageArguments[1] = mSong.getArtist();
		String message =
			Constants.RESOURCE.getString(
				"ui.DeleteSongDialog.message.1",
				"Das Lied \"{0}\" von \"{1}\" soll gelöscht werden. Das Lied wird jedoch gerade abgespielt.\n\nEs wird im Hintergrund gewartet, bis es nicht mehr gespielt wird.",
				messageArguments);
		if (PlayManager.getInstance().waitUntilSongFinishedPlaying(mSong, message) == false)
			return;

		// Das Lied wird gelöscht. Das Listenelement wird nur gelöscht, wenn
		// das entsprechende Lied erfolgreich gelöscht wurde.
		if (new File(mSong.getFullFilename()).delete()) {
			Global.getDatabase().remove(mSong);
			Global.updateUserinterface();
		}
	}

	/**
	 * The dialog closes right away. The deletion continues on its own thread, which may keep
	 * waiting for playback to end.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == mYesButton) {
			mYesButtonWasPressed = true;
			deleteSong();
			dispose();
		} else if (e.getSource() == mNoButton) {
			dispose();
		}

	}

}
