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

/**
 * Prüft Seriennummern der Form XXXX-XXXX-XXXX-XXXX-XXXX und
 * kodiert bzw. dekodiert registrierte Benutzernamen.
 *
 * Nach dem Umsortieren enthält die Seriennummer:
 *  0-3    Programm-ID
 *  4-7    Version
 *  8-14   Username-Hashcode (Math.abs(name.hashCode()) % 2^28)
 *  15     Prüfziffer
 * Die letzte 4er-Gruppe legt die Reihenfolge der übrigen Zeichen fest.
 */
public class SerialManager {
    public static final char[] TRANSLATOR_TABLE ={
        '2','R','A','1','4','G','3','7',
        '5','X','9','0','N','V','8','6',
    };
    
    public static final char[] USERNAME_ENCODER_TABLE = {
        '\u0000','\u0000','\u0000','\u0000',
        '\u0000','\u0000','\u0000','\u0000',
    };
    
    /**
     * Singleton-Instanz
     */
    protected static SerialManager mSingleton;
    
    /**
     * Ist null, wenn nicht registriert ist
     */
    protected String mEncodedUsername = null;
    
    /**
     * Letzter angezeigter LicenceDialog
     */
    protected LicenceDialog mLastLicenceDialog ;
    
    // ------------ MACHINERY -----------
    
    private SerialManager() {}
    
    public static SerialManager getInstance() {
        if (mSingleton == null) mSingleton = new SerialManager();
        return mSingleton;
    }
    
    public static boolean isValid(String serial, int programId, 
            int versionId, String username) {
        
        username = username.toLowerCase();
        serial = serial.toUpperCase();
        serial = UtilToolkit.replaceSubstring(serial, "O", "0");
        
        // Checken, ob entsprechendes Format vorliegt:
        if (serial.length() != 24) return false;
        if (serial.charAt(4) != '-' 
                || serial.charAt(9) != '-' 
                || serial.charAt(14) != '-'
                || serial.charAt(19) != '-') return false;
        
        // eigentliche 0-15er zahl
        int[] unsortedSerial = new int[4 * 5];
        
        for (int i = 0, j = 0; i < 24; i++) {
            if ((i+1) % 5 == 0) {
                // überspringen; Bindestrich
            } else {
                char currChar = serial.charAt(i);
                boolean charFound = false;
                for (int k = 0; k < TRANSLATOR_TABLE.length; k++) 
                    if (TRANSLATOR_TABLE[k] == currChar) {
                        unsortedSerial[j++] = k;
                        charFound = true;
                        break;
                    } 
                if (!charFound) return false;
            }
        }
        
        /* hier reihenfolge nach unsortedSerial:
         * 0-15  Daten (verwürfelt)
         * 16-19 Reihenfolge der Daten
         */
        
        // Reihenfolge je 4er Gruppe selbst sortieren:
        int order = unsortedSerial[17] * 16 * 16 * 16
            + unsortedSerial[16] * 16 * 16
            + unsortedSerial[19] * 16
            + unsortedSerial[18];
        
        int[] sortedSerial = new int[unsortedSerial.length - 4];
        for (int i = 0, digit = 12 * 12 * 12, orderRest = order; i < 4; i++) {
            int[] packageOrder = getOrderFor(orderRest / digit + 6);
            orderRest = orderRest % digit;
            digit = digit / 12;
            for (int j = 0; j < 4; j++) 
                sortedSerial[packageOrder[j] * 4 + i] = unsortedSerial[j * 4 + i];
        }
        
        // Summe testen:
        int checksum = 12;

        for (int i = 0; i < sortedSerial.length - 1; i++)
            checksum += sortedSerial[i];
        
        if ((checksum - sortedSerial[sortedSerial.length - 1]) % 16 != 0) return false;
        
        // Programm-ID testen:
        int programIdFromSerial = sortedSerial[0] * 16 * 16 * 16 
            + sortedSerial[1] * 16 * 16
            + sortedSerial[2] * 16
            + sortedSerial[3];
        if (programId != programIdFromSerial) return false;
        
        // Versions-ID testen:
        int versionIdFromSerial = sortedSerial[4] * 16 * 16 * 16 
            + sortedSerial[5] * 16 * 16
            + sortedSerial[6] * 16
            + sortedSerial[7];
        if (versionId != versionIdFromSerial) return false;
        
        // username-hashcode testen
        int hashcode = 
            sortedSerial[8] * 16 * 16 * 16 * 16 * 16 * 16  
            + sortedSerial[9] * 16 * 16 * 16 * 16 * 16
            + sortedSerial[10] * 16 * 16 * 16 * 16
            + sortedSerial[11] * 16 * 16 * 16
            + sortedSerial[12] * 16 * 16
            + sortedSerial[13] * 16
            + sortedSerial[14];
        
        if (hashcode != Math.abs(username.hashCode()) % (16 * 16 * 16 * 16 * 16 * 16 * 16))
            return false; 
        
        return true;
    }
    
    /** 
     * berechnet den n-ten wert der dreiecks-reihe
     */
    public static int sum(int n) {
        return n * (n + 1) / 2;
    }
    
    /**
     * ermittelt die order-te Permutation der Zahlen 0 bis 3
     */
    public static int[] getOrderFor(int order) {
        int[] orderAsArray = new int[4];
        Vector vec = new Vector();
        for (int i = 0; i < 4; i++) vec.add(new Integer(i));
        for (int i = 0, digit = 4 * 3 * 2 * 1; i < 4; i++) {
            digit = digit / (4-i);
            orderAsArray[i] = ((Integer) vec.remove(order / digit)).intValue();
            order = order % digit;
        }
        return orderAsArray;
    }
    
    /**
     * Dialog mit Freeware-Bedingungen
     *
     *@param parent super-Komponente
     */
    public AbstractDialog createFreewareLicenceDialog(Component parent, 
            String programName) {
        return createLicenceDialog(parent, programName, null, 0, 0);
    }
    
    /**
     * Dialog mit Shareware-Bedingungen.
     * Ist whatHappendsOnRegistrationHtml gesetzt, so bekommt man
     * einen Registrieren-Button angeboten.
     * 
     * @param parent
     * @param programName
     * @param whatHappendsOnRegistrationHtml was bei einer Registrierung
     *  passiert; null für Freeware
     * @param programId
     * @param versionId
     */
    public AbstractDialog createLicenceDialog(Component parent, 
            String programName,
            String whatHappendsOnRegistrationHtml,
            int programId,
            int versionId) {

        if (mLastLicenceDialog == null
        	|| !mLastLicenceDialog.getDialog().isShowing()) 
            mLastLicenceDialog = new LicenceDialog(parent, programName, 
            	    whatHappendsOnRegistrationHtml, 
        			programId, versionId);
        return mLastLicenceDialog;
    }
    
    /**
     * Ruft einen Dialog auf, in dem der User seinen Namen
     * und den Freischaltcode eingibt, welcher danach verifiziert wird.
     * <br>Im Erfolgsfall wird {@link #mEncodedUsername} gesetzt
     *
     * @param parent
     * @param programName name des freizuschaltenden Programmes
     * @param programId
     * @param versionId
     */
    public void showRegisterDialog(Component parent, String programName,
            int programId, int versionId) {
    	// Parameter in lokale Variablen kopieren
		final int mProgramId = programId;
		final int mVersionId = versionId;

        Object[] args = { programName };
        String msg = Global.RESOURCE.getString("util.SerialManager.registerDlgTitle", "Registrierung von {0}", args);
        
        final JDialog dlg = UiToolkit.createDialog(parent, true);
        dlg.setTitle(msg);
        
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(Global.DIALOG_BORDER);
        dlg.setContentPane(main);
        
        // Center
        JPanel p1 = new JPanel(new TabLayout(2));
        main.add(p1, BorderLayout.CENTER);
        
        msg = Global.RESOURCE.getString("util.SerialManager.name", "Name");
        p1.add(new JLabel(msg));
        JTextField nameTF = new JTextField(15);
        p1.add(nameTF);
        
        msg = Global.RESOURCE.getString("util.SerialManager.serial", "Registrierungsnummer");
        p1.add(new JLabel(msg));
        JPanel p2 = new JPanel(new TabLayout(4*2+1));
        p1.add(p2);
        final JTextField[] serialTFArray = new JTextField[]{
            createSerialTF(),createSerialTF(),createSerialTF(),createSerialTF(),createSerialTF(),
        };
        p2.add(serialTFArray[0]);
        p2.add(new JLabel("-"));
        p2.add(serialTFArray[1]);
        p2.add(new JLabel("-"));
        p2.add(serialTFArray[2]);
        p2.add(new JLabel("-"));
        p2.add(serialTFArray[3]);
        p2.add(new JLabel("-"));
        p2.add(serialTFArray[4]);
        
        // SOUTH
        p1 = new JPanel();
        main.add(p1, BorderLayout.SOUTH);
        
        msg = Global.RESOURCE.getString("shared.ok", "OK");
        JButton okButton = new JButton(msg);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Seriennummer bilden 
                String serial = serialTFArray[0].getText()
                + "-" + serialTFArray[1].getText()
                + "-" + serialTFArray[2].getText()
                + "-" + serialTFArray[3].getText()
                + "-" + serialTFArray[4].getText();
                
                if (isValid(serial, mProgramId, mVersionId, nameTF.getText())) {
                    mEncodedUsername = encodeUsername(nameTF.getText());
                    String msg = Global.RESOURCE.getString("util.SerialManager.registerationDone", "Registrierung erfolgreich!");
                    UiToolkit.showMessageDialog(dlg, msg);
                    dlg.dispose();
                }
                else {
                    mEncodedUsername = null;
                    String msg = Global.RESOURCE.getString("util.SerialManager.error.0", "Diese Registrierungsnummer ist ungültig!\n\nPrüfen Sie nochmal die Eingabe und stellen sie sicher, dass dies die Nummer für diese Version ist!");
                    UiToolkit.showMessageDialog(dlg, msg);
                }
            }});
        p1.add(okButton);
        dlg.getRootPane().setDefaultButton(okButton);
        
        msg = Global.RESOURCE.getString("shared.cancel", "Abbrechen");
        JButton cancelButton = new JButton(msg);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dlg.dispose();
            }});
        p1.add(cancelButton);
        
        dlg.pack();
        UiToolkit.centerAndShow(dlg);
    }
    
    /** 
     * Liefert ein Textfield, das nach 4 Zeichen den Fokus
     * weitergibt und überzählige Zeichen ins nächste Feld übernimmt.
     */
    protected static JTextField createSerialTF() {
        final JTextField serialTF = new JTextField(5);
        Font oldFont = serialTF.getFont();
        serialTF.setFont(new Font("Monospaced", oldFont.getStyle(), oldFont.getSize()));
        serialTF.addCaretListener(new CaretListener() {
           public void caretUpdate(CaretEvent evt) {
               if (evt.getDot() >= 4) {
                   serialTF.transferFocus();
                   final String text = serialTF.getText();
                   if (text.length() > 4) {
                       final String additional = text.substring(5, text.length());
                       SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                serialTF.setText(text.substring(0, 4));
                                Window win = UiToolkit.getWindowForComponent(serialTF);
                                Component nextFocus = win.getFocusOwner();
                                if (nextFocus instanceof JTextField) 
                                    ((JTextField) nextFocus).setText(additional);
                            }});
                   }
               }
           }
        });
        return serialTF;
    }
    
    /**
     * Verschlüsselt den String ({@link #USERNAME_ENCODER_TABLE}) 
     * und reduziert ihn auf alphanumerische Zeichen 
     * ({@link #TRANSLATOR_TABLE}).
     */
    public static String encodeUsername(String username) {
        if (username == null) return null;
        int hashcode = Math.abs(username.hashCode());
        char hashCharHigh = (char) (hashcode / 65536);
        char hashCharLow = (char) (hashcode % 65536);
        username = "" + hashCharHigh + username + hashCharLow;
        StringBuffer encodedBuffer = new StringBuffer(username.length() * 4);
        for (int i = 0; i < username.length(); i++) {
            int currChar = username.charAt(i) ^ USERNAME_ENCODER_TABLE[i % USERNAME_ENCODER_TABLE.length];
            encodedBuffer.append(TRANSLATOR_TABLE[currChar/(16*16*16)]);
            currChar = currChar % (16*16*16);
            encodedBuffer.append(TRANSLATOR_TABLE[currChar/(16*16)]);
            currChar = currChar % (16*16);
            encodedBuffer.append(TRANSLATOR_TABLE[currChar/(16)]);
            currChar = currChar % (16);
            encodedBuffer.append(TRANSLATOR_TABLE[currChar]);
        }
        return encodedBuffer.toString();
    }
    
    /**
     * @return null, falls encodedUsername nicht dekodierbar ist!!
     */
    public static String decodeUsername(String encodedUsername) {
        if (encodedUsername == null) return null;
        if (encodedUsername.length() % 4 != 0) return null;
        StringBuffer decodedBuffer = new StringBuffer(encodedUsername.length() / 4);
        for (int i = 0; i < encodedUsername.length() / 4; i++) {
            char currDecodedChar = 0;
            for (int j = 0; j < 4; j++) {
                char currEncodedChar = encodedUsername.charAt(i * 4 + j);
                boolean charFound = false;
                for (int k = 0; k < TRANSLATOR_TABLE.length; k++) 
                    if (TRANSLATOR_TABLE[k] == currEncodedChar) {
                        currDecodedChar += k << (4 * (3-j));
                        charFound = true;
                        break;
                    }
                // not found = decoding-error
                if (!charFound) return null;
            }
            currDecodedChar ^= USERNAME_ENCODER_TABLE[i % USERNAME_ENCODER_TABLE.length];
            decodedBuffer.append(currDecodedChar);
        }
        // zu kurz für die beiden Hash-Zeichen
        if (decodedBuffer.length() < 2) return null;
        char hashCharHigh = decodedBuffer.charAt(0);
        char hashCharLow = decodedBuffer.charAt(decodedBuffer.length()-1);
        int hashcode = hashCharHigh * 65536 + hashCharLow;
        String username = decodedBuffer.substring(1, decodedBuffer.length() - 1);
        if (hashcode != Math.abs(username.hashCode())) return null;
        return username;        
    }
    
    // ------------ Getter and Setter -----------
    
    /**
     * Ist null, wenn nicht registriert ist
     */
    public String getEncodedUsername() {
    	return mEncodedUsername;
    }
    
    /**
     * @param encodedUsername Ist null, wenn nicht registriert ist
     */
    public void setEncodedUsername(String encodedUsername) {
    	mEncodedUsername = encodedUsername;
    }
    
    
    // ------------ Dialog-Klasse -----------
    
    /**
     * Dialog mit den Lizenzbedingungen und ggf. der Möglichkeit zur Registrierung.
     */
    protected class LicenceDialog extends AbstractDialog {
        
        protected String mProgramName;
        
        protected int mProgramId;
        
        protected int mVersionId;
        
        protected JTextPane mLicenceTextTP;
        
        protected JScrollPane mLicenceTextSP;

        protected JButton mAcceptBt;
        
        protected JButton mExitBt;
        
        protected JButton mRegisterNowBt;

        public LicenceDialog(Component parent, String programName, 
                String whatHappendsOnRegistrationHtml, 
                int programId, int versionId) {
            // Dialog erzeugen
            super(parent);
            mProgramName = programName;
            mProgramId = programId;
            mVersionId = versionId;
            
            Object[] args = { programName };
            
            String msg = Global.RESOURCE.getString("util.SerialManager.lizenzDlgTitle", "Lizenzbedingungen für {0}", args);
            
            setTitle(msg);
            
            JPanel main = new JPanel(new BorderLayout());
            main.setBorder(Global.DIALOG_BORDER);
            setContentPane(main);
            
            // WEST: LOGO
            Icon icon = ImageToolkit.createImageIconOfJar("/de/elrenor/tools/img/elrenorLogo.gif");
            if (icon != null) {
                JLabel label = new JLabel(icon);
                label.setText("toolmaker.example");
                label.setVerticalAlignment(SwingConstants.TOP);
                label.setVerticalTextPosition(SwingConstants.BOTTOM);
                label.setHorizontalTextPosition(SwingConstants.CENTER);
                label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                main.add(label, BorderLayout.WEST);
            }

            // Center A: Lizenztext-Textarea
            // Beschreibungstext zurechtmachen
            if (whatHappendsOnRegistrationHtml == null) {
                msg = Global.RESOURCE.getString("util.SerialManager.freewareText", "{0} ist kostenlose Freeware! ...", programName);
                args = new Object[] {programName, msg};
            } else {
                msg = Global.RESOURCE.getString("util.SerialManager.sharewareText", "{0} ist Shareware!<br>Wenn du zahlst, dann passiert folgendes: {1}", programName, whatHappendsOnRegistrationHtml);
                args = new Object[] {programName, msg};
            }
            
            msg = Global.RESOURCE.getString("util.SerialManager.lizenzText", "<html><body><p>Programm: {0}</p><p>{1}<br>[Bankverbindung]</p></body></html>", args);
            
            mLicenceTextTP = new JTextPane();
            mLicenceTextTP.setContentType("text/html");
            mLicenceTextTP.setEditable(false);
            mLicenceTextSP = new JScrollPane(mLicenceTextTP);
            mLicenceTextSP.setPreferredSize(new Dimension(450, 330));
            main.add(mLicenceTextSP, BorderLayout.CENTER);
            mLicenceTextTP.setText(msg);
            
            // SOUTH: Buttons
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
            setDefaultButton(mAcceptBt);
            
            msg = Global.RESOURCE.getString("util.SerialManager.exit", "Beenden");
            mExitBt = new JButton(msg);
            mExitBt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    System.exit(0);
                }});
            
            p1.add(mExitBt);
            
            if (whatHappendsOnRegistrationHtml != null) {
    	        msg = Global.RESOURCE.getString("util.SerialManager.registerNow", "Jetzt registrieren!");
    	        mRegisterNowBt = new JButton(msg);
    	        mRegisterNowBt.setEnabled(mEncodedUsername == null);
    	        mRegisterNowBt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    Component comp = mLastLicenceDialog.getDialog();
                    showRegisterDialog(comp, mProgramName, mProgramId, mVersionId);
                    mRegisterNowBt.setEnabled(mEncodedUsername == null);
                }});
    	        p1.add(mRegisterNowBt);
            }
            
            // Hack: Focus sobald wie Dialog sichtbar setzen
            Thread focusThread = new Thread() {
                public void run() {
                    long maxWaitMillis = System.currentTimeMillis() + 30000; // wenn bis jetzt noch kein focus, dann gibt er's auf
                    while (!mAcceptBt.hasFocus() && System.currentTimeMillis() < maxWaitMillis) {
                        mAcceptBt.requestFocus();
                        try {
                            sleep(500);
                        } catch (Exception exc) {}
                    }
                }};
            pack();
            focusThread.start();
            
            // scroll-up
            SwingUtilities.invokeLater(new Runnable() {
            	public void run() {
                    mLicenceTextSP.getVerticalScrollBar().setValue(0);
            	}});
        }
        
    }
    

}
