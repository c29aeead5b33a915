package de.elrenor.tools.util;

import de.elrenor.tools.Global;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class SerialManager {

	// <editor-fold defaultstate="collapsed" desc="fields (static)">
	public static final char[] TRANSLATOR_TABLE = new char[]{//16 Zeichen
		'2',
		'R',
		'A',
		'1',
		'4',
		'G',
		'3',
		'7',
		'5',
		'X',
		'9',
		'0',
		'N',
		'V',
		'8',
		'6' //Chars sind "genug verteilt"
	};
	public static final char[] USERNAME_ENCODER_TABLE = new char[]{//8 Zeichen
		'\u0000',
		'\u0000',
		'\u0000',
		'\u0000',
		'\u0000',
		'\u0000',
		'\u0000',
		'\u0000'};
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="fields (instance)">
	protected static SerialManager mSingleton = null;
	protected String mEncodedUsername = null;
	protected LicenceDialog mLastLicenceDialog;

	// </editor-fold>
	/**
	 * Konstruktor
	 */
	private SerialManager() {
	}

	// <editor-fold defaultstate="collapsed" desc="Accessor">
	public static SerialManager getInstance() {
		if (mSingleton == null) {
			mSingleton = new SerialManager();
		}
		return mSingleton;
	}

	// </editor-fold>
	/**
	 * Prüft, ob die Seriennummer zu Programm, Version und Benutzername passt
	 */
	public static boolean isValid(String serial, int programId, int versionId, String username) {
		username = username.toLowerCase();
		serial = serial.toUpperCase();

		//OCR
		serial = UtilToolkit.replaceSubstring(serial, "O", "0");

		if (serial.length() != 24) {
			return false;
		}
		if ((serial.charAt(4) != '-') || (serial.charAt(9) != '-') || (serial.charAt(14) != '-') || (serial.charAt(19) != '-')) {
			return false;
		}

		int[] unsortedSerial = new int[20]; //4 Blöcke à 4 Hex-Zeichen und ein Mistblock 4 Zeichen für die Reihenfolgen der Blöcke
		for (int i = 0,  j = 0; i < 24; i++) {
			if ((i + 1) % 5 == 0) {
				continue; //jedes 5. Zeichen ('-') überspringen
			}
			char currChar = serial.charAt(i);
			boolean charFound = false;
			for (int k = 0; k < TRANSLATOR_TABLE.length; k++) {
				if (TRANSLATOR_TABLE[k] == currChar) {
					unsortedSerial[j++] = k;
					charFound = true;
					break;
				}
			}
			if (!charFound) {
				return false; //Character ist nicht bekannt!
			}
		}

		//Block-Order bestimmen
		int order = unsortedSerial[17] * (16 * 16 * 16) +
			unsortedSerial[16] * (16 * 16) +
			unsortedSerial[19] * (16) +
			unsortedSerial[18];

		//Block-Orders nach der Seriennummer wieder "herstellen" (dekodieren)
		int[] sortedSerial = new int[unsortedSerial.length - 4];
		int digit = (12 * 12 * 12); //Stückzahl für das Stellenzeichen in der nächsten Schleife
		int orderRest = order;
		for (int i = 0; i < 4; i++) {
			int[] packageOrder = getOrderFor(orderRest / digit + 6);
			orderRest = orderRest % digit;
			digit /= 12; //für die nächste Stelle
			for (int j = 0; j < 4; j++) {
				sortedSerial[packageOrder[j] * 4 + i] = unsortedSerial[j * 4 + i];
			}
		}

		//Prüfsumme testen:
		int checksum = 3 * 4;
		for (int i = 0; i < sortedSerial.length - 1; i++) {
			checksum += sortedSerial[i];
		}
		if (((checksum - sortedSerial[sortedSerial.length - 1])) % (4 * 4) != 0) {
			return false;
		}

		//ProgramID testen:
		int programIdFromSerial = sortedSerial[0] * (16 * 16 * 16) +
			sortedSerial[1] * (16 * 16) +
			sortedSerial[2] * (16) +
			sortedSerial[3];
		if (programId != programIdFromSerial) {
			return (false);
		}
		int versionIdFromSerial = sortedSerial[4] * (16 * 16 * 16) +
			sortedSerial[5] * (16 * 16) +
			sortedSerial[6] * (16) +
			sortedSerial[7];
		if (versionId != versionIdFromSerial) {
			return (false);
		}
		int hashcode = sortedSerial[8] * (16 * 16 * 16 * 16 * 16 * 16) +
			sortedSerial[9] * (16 * 16 * 16 * 16 * 16) +
			sortedSerial[10] * (16 * 16 * 16 * 16) +
			sortedSerial[11] * (16 * 16 * 16) +
			sortedSerial[12] * (16 * 16) +
			sortedSerial[13] * (16) +
			sortedSerial[14];
		if (hashcode != Math.abs(username.hashCode()) % (16 * 16 * 16 * 16 * 16 * 16 * 16)) {
			return false;
		}

		return true;

	}

	/*
	 * Summe 1 + 2 + ... + n
	 */
	public static int sum(int n) {
		return n * (n + 1) / 2;
	}

	/*
	 * Liefert die Reihenfolge (Permutation von 0..3) mit der angegebenen Nummer
	 */
	public static int[] getOrderFor(int order) {
		int[] orderAsArray = new int[4];
		Vector vec = new Vector();
		for (int i = 0; i < 4; i++) {
			vec.add(new Integer(i));
		}
		for (int digit = 4 * 3 * 2, i = 0; i < 4; i++) {
			digit /= (4 - i);
			orderAsArray[i] = ((Integer) vec.remove((order / digit))).intValue();
			//der Einfachheit halber "weiter schieben", statt eined Array of String zu verwenden (und diese dann zu modifizieren...):
			order = order % digit;
		}
		return orderAsArray;
	}

	public AbstractDialog createFreewareLicenceDialog(Component parent, String programName) {
		return createLicenceDialog(parent, programName, null, null, 0, 0);
	}

	/**
	 * Erzeugt den Lizenzdialog mit - wenn nötig - der Registrierungs-Schaltfläche, sofern nicht bereits einer angezeigt wird
	 * @return der Lizenzdialog
	 */
	public AbstractDialog createLicenceDialog(Component parent, String programName, String whatHappendsOnRegistrationHtml, String registrationFeeHtml, int programId, int versionId) {
		if ((mLastLicenceDialog == null) || !mLastLicenceDialog.getDialog().isShowing()) {
			mLastLicenceDialog = new LicenceDialog(parent, programName, whatHappendsOnRegistrationHtml, registrationFeeHtml, programId, versionId);
		}
		return mLastLicenceDialog;
	}

	public void showRegisterDialog(Component parent, String programName, int programId, int versionId) {
		final int mProgramId = programId; //for inner class access ...
		final int mVersionId = versionId;

		Object[] args = new Object[]{programName};
		String msg = Global.RESOURCE.getString("util.SerialManager.registerDlgTitle", "Registrierung von {0}", args);
		final JDialog dlg = UiToolkit.createDialog(parent, true);
		dlg.setTitle(msg);
		JPanel main = new JPanel(new BorderLayout());
		main.setBorder(Global.DIALOG_BORDER);
		dlg.setContentPane(main);

		JPanel p1 = new JPanel(new TabLayout(2));
		main.add(p1, BorderLayout.CENTER);
		msg = Global.RESOURCE.getString("util.SerialManager.name", "Name");
		p1.add(new JLabel(msg));
		final JTextField nameTF = new JTextField(15);
		p1.add(nameTF);
		msg = Global.RESOURCE.getString("util.SerialManager.serial", "Registrierungsnummer");
		p1.add(new JLabel(msg));
		JPanel p2 = new JPanel(new TabLayout(5 * 2 - 1)); //5 Eingabefelder, dazwischen 4 Labels
		p1.add(p2);

		final JTextField[] serialTFArray = new JTextField[]{
			createSerialTF(), createSerialTF(), createSerialTF(), createSerialTF(), createSerialTF()};
		p2.add(serialTFArray[0]);
		p2.add(new JLabel("-"));
		p2.add(serialTFArray[1]);
		p2.add(new JLabel("-"));
		p2.add(serialTFArray[2]);
		p2.add(new JLabel("-"));
		p2.add(serialTFArray[3]);
		p2.add(new JLabel("-"));
		p2.add(serialTFArray[4]);

		p1 = new JPanel();
		main.add(p1, BorderLayout.SOUTH);
		msg = Global.RESOURCE.getString("shared.ok", "OK");
		final JButton okButton = new JButton(msg);
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				String serial = serialTFArray[0].getText() + "-" +
					serialTFArray[1].getText() + "-" +
					serialTFArray[2].getText() + "-" +
					serialTFArray[3].getText() + "-" +
					serialTFArray[4].getText();
				if (SerialManager.isValid(serial, mProgramId, mVersionId, nameTF.getText())) {
					mEncodedUsername = SerialManager.encodeUsername(nameTF.getText());
					String msg = Global.RESOURCE.getString("util.SerialManager.registerationDone", "Registrierung erfolgreich!");
					UiToolkit.showMessageDialog(dlg, msg);
					dlg.dispose();
				} else {
					mEncodedUsername = null;
					String msg = Global.RESOURCE.getString("util.SerialManager.error.0", "Diese Registrierungsnummer ist ungültig!\n\nPrüfen Sie nochmal die Eingabe und stellen sie sicher, dass dies die Nummer für diese Version ist!");
					UiToolkit.showMessageDialog(dlg, msg);
				}
			}
		});
		p1.add(okButton);
		dlg.getRootPane().setDefaultButton(okButton);
		msg = Global.RESOURCE.getString("shared.cancel", "Abbrechen");
		JButton cancelButton = new JButton(msg);
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				dlg.dispose();
			}
		});
		p1.add(cancelButton);

		dlg.pack();
		UiToolkit.centerAndShow(dlg);
	}

	protected static JTextField createSerialTF() {
		final JTextField serialTF = new JTextField(5);
		Font oldFont = serialTF.getFont();
		serialTF.setFont(new Font("Monospaced", oldFont.getStyle(), oldFont.getSize()));
		serialTF.addCaretListener(new CaretListener() {

			public void caretUpdate(CaretEvent evt) {
				if (evt.getDot() >= 4) {
					serialTF.transferFocus();
					String text = serialTF.getText();
					if (text.length() > 4) {
						final String additional = text.substring(5, text.length());
						SwingUtilities.invokeLater(new Runnable() {

							public void run() {
								serialTF.setText(text.substring(0, 4));
								Window win = UiToolkit.getWindowForComponent(serialTF);
								Component nextFocus = win.getFocusOwner();
								if (nextFocus instanceof JTextField) {
									((JTextField) nextFocus).setText(additional);
								}
							}
						});
					}
				}
			}
		});
		return serialTF;
	}

	/**
	 * Verschlüsselt einen Username (mit Hashcode)
	 * @return Hashcode-Hälften vor und hinter dem Namen, jedes Zeichen durch USERNAME_ENCODER_TABLE verschlüsselt und als 4 TRANSLATOR_TABLE-Zeichen geschrieben
	 */
	public static String encodeUsername(String username) {
		if (username == null) {
			return null;
		}
		int hashcode = Math.abs(username.hashCode());
		char hashCharHigh = (char) (hashcode / 65536);
		char hashCharLow = (char) (hashcode % 65536);
		username = hashCharHigh + username + hashCharLow; //das erste und letzte Char ist zwar ein anders Unicode-Zeichen, aber das sollte kein Problem sein :-)

		StringBuffer encodedBuffer = new StringBuffer(username.length() * 4);
		for (int i = 0; i < username.length(); i++) {
			int currChar = username.charAt(i);
			currChar = currChar ^ USERNAME_ENCODER_TABLE[i % USERNAME_ENCODER_TABLE.length];
			encodedBuffer.append(TRANSLATOR_TABLE[currChar / (16 * 16 * 16)]);
			currChar = currChar % (16 * 16 * 16);
			encodedBuffer.append(TRANSLATOR_TABLE[currChar / (16 * 16)]);
			currChar = currChar % (16 * 16);
			encodedBuffer.append(TRANSLATOR_TABLE[currChar / 16]);
			currChar = currChar % 16;
			encodedBuffer.append(TRANSLATOR_TABLE[currChar]);
		}
		return encodedBuffer.toString();
	}

	/**
	 * Entschlüsselt einen Username (mit Hashcode)
	 * @return Den Name oder null, falls der Hashcode nicht passt
	 */
	public static String decodeUsername(String encodedUsername) {
		if (encodedUsername == null) {
			return null;
		}
		if (encodedUsername.length() % 4 != 0 || encodedUsername.length() < 8) {
			return (null); //Es gibt keinen zulässigen Username mit keinem 4er Vielfachem als Länge (für diese "Verschlüsselung" ;-)
		}

		StringBuffer decodedBuffer = new StringBuffer(encodedUsername.length() / 4);
		for (int i = 0; i < encodedUsername.length() / 4; i++) {
			char currDecodedChar = 0;
			for (int j = 0; j < 4; j++) {
				char currEncodedChar = encodedUsername.charAt(i * 4 + j);
				boolean charFound = false;
				for (int k = 0; k < TRANSLATOR_TABLE.length; k++) {
					if (TRANSLATOR_TABLE[k] == currEncodedChar) {
						currDecodedChar += k << 4 * (3 - j);
						charFound = true;
						break;
					}
				}
				if (!charFound) {
					return null; //Es ist ein Character vorhanden, die es nicht geben kann
				}
			}
			currDecodedChar = (char) (currDecodedChar ^ USERNAME_ENCODER_TABLE[i % USERNAME_ENCODER_TABLE.length]);
			decodedBuffer.append(currDecodedChar);
		}
		char hashCharHigh = decodedBuffer.charAt(0);
		char hashCharLow = decodedBuffer.charAt(decodedBuffer.length() - 1);
		int hashcode = hashCharHigh * 65536 + hashCharLow;
		String username = decodedBuffer.substring(1, decodedBuffer.length() - 1);
		if (hashcode != Math.abs(username.hashCode())) {
			return null;
		}
		return username;

	}

	/**
	 * Gibt den verschlüsselten Username zurück
	 */
	public String getEncodedUsername() {
		return mEncodedUsername;
	}

	/**
	 * Setzt den verschlüsselten Username (z.B. beim Laden aus den Einstellungen)
	 */
	public void setEncodedUsername(String encodedUsername) {
		mEncodedUsername = encodedUsername;
	}

	// <editor-fold defaultstate="collapsed" desc="inner class LicenceDialog">
	protected class LicenceDialog
		extends AbstractDialog {

		protected String mProgramName;
		protected int mProgramId;
		protected int mVersionId;
		protected JTextPane mLicenceTextTP;
		protected JScrollPane mLicenceTextSP;
		protected JButton mAcceptBt;
		protected JButton mExitBt;
		protected JButton mRegisterNowBt;

		public LicenceDialog(Component parent, String programName, String whatHappendsOnRegistrationHtml, String registrationFeeHtml, int programId, int versionId) {
			super(parent);
			mProgramName = programName;
			mProgramId = programId;
			mVersionId = versionId;
			Object[] args = new Object[]{programName};
			String msg = Global.RESOURCE.getString("util.SerialManager.lizenzDlgTitle", "Lizenzbedingungen für {0}", args);
			this.setTitle(msg);
			JPanel main = new JPanel(new BorderLayout());
			main.setBorder(Global.DIALOG_BORDER);
			this.setContentPane(main);

			Icon icon = ImageToolkit.createImageIconOfJar("/de/elrenor/tools/img/elrenorLogo.gif");
			if (icon != null) {
				JLabel label = new JLabel(icon);
				label.setText("tools.example");
				label.setVerticalAlignment(SwingConstants.TOP);
				label.setVerticalTextPosition(SwingConstants.BOTTOM);
				label.setHorizontalTextPosition(SwingConstants.CENTER);
				label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				main.add(label, BorderLayout.WEST);
			}

			if (registrationFeeHtml == null) {
				args = new Object[]{programName};
				msg = Global.RESOURCE.getString("util.SerialManager.freewareText", "{0} ist kostenlose Freeware! ...", args);
				args = new Object[]{programName, msg};
			} else {
				if (whatHappendsOnRegistrationHtml == null) {
					args = new Object[]{programName};
					whatHappendsOnRegistrationHtml = Global.RESOURCE.getString("util.SerialManager.defaultWhatHappensOnRegistration", "Kein Hinweis mehr und so was.", args);
				}
				args = new Object[]{programName, whatHappendsOnRegistrationHtml, registrationFeeHtml};
				msg = Global.RESOURCE.getString("util.SerialManager.sharewareText", "{0} ist Shareware!<br>Wenn du {2} zahlst, dann passiert folgendes: {1}", args);
				args = new Object[]{programName, msg};
			}
			msg = Global.RESOURCE.getString("util.SerialManager.lizenzText", "<html><body><p>Programm: {0}</p><p>{1}<br>[Bankverbindung]</p></body></html>", args);
			mLicenceTextTP = new JTextPane();
			mLicenceTextTP.setContentType("text/html");
			mLicenceTextTP.setEditable(false);
			mLicenceTextSP = new JScrollPane(mLicenceTextTP);
			mLicenceTextSP.setPreferredSize(new Dimension(450, 330));
			main.add(mLicenceTextSP, BorderLayout.CENTER);
			mLicenceTextTP.setText(msg);
			JPanel p1;
			main.add(p1 = new JPanel(), BorderLayout.SOUTH);
			msg = Global.RESOURCE.getString("util.SerialManager.accept", "Akzeptieren");
			mAcceptBt = new JButton(msg);
			mAcceptBt.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					mLastLicenceDialog.dispose();
				}
			});
			p1.add(mAcceptBt);
			this.setDefaultButton(mAcceptBt);
			msg = Global.RESOURCE.getString("util.SerialManager.exit", "Beenden");
			mExitBt = new JButton(msg);
			mExitBt.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					System.exit(0);
				}
			});
			p1.add(mExitBt);
			if (registrationFeeHtml != null) {
				msg = Global.RESOURCE.getString("util.SerialManager.registerNow", "Jetzt registrieren!");
				mRegisterNowBt = new JButton(msg);
				mRegisterNowBt.setEnabled(mEncodedUsername == null);
				mRegisterNowBt.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent evt) {
						Component parent = mLastLicenceDialog.getDialog();
						showRegisterDialog(parent, mProgramName, mProgramId, mVersionId);
						mRegisterNowBt.setEnabled(mEncodedUsername == null);
					}
				});
				p1.add(mRegisterNowBt);
			}

			Thread focusThread = new Thread() {

				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ex) {
					}
					final Window win = UiToolkit.getWindowForComponent(mLicenceTextTP);
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							win.requestFocus();
						}
					});
				}
			};

			this.pack();

			focusThread.start();
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					mLicenceTextSP.getVerticalScrollBar().setValue(0);
				}
			});

		}

	}

	// </editor-fold>
}
// vim: tabstop=4:syntax=java:foldmethod=syntax:foldlevel=0
