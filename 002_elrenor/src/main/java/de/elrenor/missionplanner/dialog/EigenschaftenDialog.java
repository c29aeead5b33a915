/*
 * Shows and edits a mission's map file, address file and autosave interval. The constructor sets
 * the window title from the mission's save filename and then builds the form in initUi from the
 * mission's current values. The browse fields take their default directories from global path
 * properties. The mission is changed only in actionPerformed when OK is clicked, which also
 * records the confirmation that callers read through getUserConfirmed; Cancel closes without
 * touching the mission.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.BrowseTextField;
import de.elrenor.tools.ui.ExtensionFileFilter;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * Class EigenschaftenDialog erzeugt einen Dialog, in dem die Eigenschaften
 * (Property) eines Einsatzes geändert werden können, z.b. Dateiname der
 * Karte, Autosave Intervall ...
 */
public class EigenschaftenDialog extends AbstractDialog implements ActionListener {

    private static final ResourceManager mRes = Constants.RESOURCE;

    private Einsatz mEinsatz;

    private BrowseTextField mKarteBTF;
    private BrowseTextField mAdressBuchBTF;
    private JSpinner mAutosaveIntervallSp;
    private JButton mOkButton;
    private JButton mCancelButton;

    /**
     * Only the OK branch sets this, so closing by Cancel or any other way leaves it false.
     */
    private boolean mUserConfirmed = false;

    public EigenschaftenDialog(Component parent, Einsatz einsatz) {
        super(parent);
        // Titel abhängig vom Dateinamen des Einsatzes
        String sveFilename = einsatz.getSveDateiname();
        // A mission with a null or empty filename gets the plain title; otherwise the name fills
        // the placeholder, so einsatz.sve yields 'Eigenschaften von einsatz.sve'.
        if ((sveFilename == null) || (sveFilename.length() == 0)) {
            // 'Eigenschaften'
            String msg = mRes.getString("dialog.EigenschaftenDialog.preferences", "Eigenschaften");
            setTitle(msg);
        } else {
            // 'Eigenschaften von {0}'
            Object[] args = {sveFilename};
            String msg = mRes.getString("dialog.EigenschaftenDialog.preferencesOf", "Eigenschaften von {0}", args);
            setTitle(msg);
        }
        // Assigned before initUi, which reads the current file names and interval from it.
        mEinsatz = einsatz;
        initUi();
    }

    private void initUi() {
        // Inhalt
        JPanel main = new JPanel(new TabLayout(1));
        main.setBorder(Constants.DIALOG_BORDER);
        setContentPane(main);

        // Karte und Adressdatei
        JPanel p1 = new JPanel(new TabLayout(3));
        main.add(p1);
        // 'Karte'
        String msg = mRes.getString("shared.map", "Karte");
        p1.add(new JLabel(msg));
        p1.add(mKarteBTF = new BrowseTextField(mEinsatz.getKarteDateiname(), 25));
        String mapPath = Global.getInstance().propMapPath.getString();
        mKarteBTF.setDefaultDirectory(mapPath);
        // 'Bild (*.jpg, *.gif, *.png)'
        msg = mRes.getString("shared.imageFileFilter", "Bild (*.jpg, *.gif, *.png)");
        mKarteBTF.setFileFilter(new ExtensionFileFilter(
                new String[]{".jpg", ".gif", ".png"}, msg));
        // The help texts default to an empty string when the resource has no entry.
        msg = mRes.getString("dialog.EigenschaftenDialog.map.help", "");
        addHelpButton(p1, mKarteBTF, msg);

        // 'Adressdatei'
        msg = mRes.getString("dialog.EigenschaftenDialog.addressFile", "Adressdatei");
        p1.add(new JLabel(msg));
        p1.add(mAdressBuchBTF = new BrowseTextField(mEinsatz
                .getAdressDateiname(), 25));
        // Calls forceExtension with adr, matching the .adr file filter set below.
        mAdressBuchBTF.forceExtension("adr");
        String addressBookPath = Global.getInstance().propAddressBookPath.getString();
        mAdressBuchBTF.setDefaultDirectory(addressBookPath);
        // 'Adressdatei (*.adr)'
        msg = mRes.getString("shared.addressFileFilter", "Adressdatei (*.adr)");
        mAdressBuchBTF.setFileFilter(new ExtensionFileFilter(
                ".adr", msg));
        msg = mRes.getString("dialog.EigenschaftenDialog.addressFile.help", "");
        addHelpButton(p1, mAdressBuchBTF, msg);

        // Autosave in Intervalle
        p1 = new JPanel(new BorderLayout());
        main.add(p1);

        JPanel p2 = new JPanel(new TabLayout(2));
        p1.add(p2, BorderLayout.CENTER);
        // 'Automatisch Speichern (in Min, 0=aus)'
        msg = mRes.getString("dialog.EigenschaftenDialog.autoSave", "Automatisch Speichern (in Min, 0=aus)");
        p2.add(new JLabel(msg));

        // Per the label the interval is in minutes with 0 meaning off; the spinner starts at the
        // mission's current value.
        int autoSaveInterval = mEinsatz.getSpeichernIntervall();
        p2.add(mAutosaveIntervallSp = new JSpinner());
        mAutosaveIntervallSp.setValue(new Integer(autoSaveInterval));
        mAutosaveIntervallSp.setBorder(null);
        msg = mRes.getString("dialog.EigenschaftenDialog.autoSave.help", "");
        p1.add(createHelpButton(mAutosaveIntervallSp, msg), BorderLayout.EAST);

        // Buttons
        p1 = new JPanel();
        main.add(p1);
        // 'OK'
        msg = mRes.getString("shared.ok", "OK");
        p1.add(mOkButton = new JButton(msg));
        setDefaultButton(mOkButton);
        mOkButton.addActionListener(this);
        // 'Abbrechen'
        msg = mRes.getString("shared.cancel", "Abbrechen");
        p1.add(mCancelButton = new JButton(msg));
        mCancelButton.addActionListener(this);

        pack();
    }

    /**
     * Liefert <code>true</code>, wenn der Benutzer OK geklickt hat, sonst
     * <code>false</code>.
     */
    public boolean getUserConfirmed() {
        return mUserConfirmed;
    }

    /** Handling der Schaltflaechen */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == mOkButton) {
            // OK wurde geklickt, Änderungen übernehmen
            mEinsatz.setKarteDateiname(mKarteBTF.getText());
            mEinsatz.setAdressDateiname(mAdressBuchBTF.getText());
            // The cast relies on the spinner's default model, a SpinnerNumberModel, which holds
            // the Integer set in initUi; a model of another value type would fail here.
            Integer autoSaveInterval = (Integer) mAutosaveIntervallSp.getValue();
            mEinsatz.setSpeichernIntervall(autoSaveInterval.intValue());

            // Benutzer hat OK gedrückt
            mUserConfirmed = true;
            dispose();
        } else if (e.getSource() == mCancelButton) {
            // Abbrechen
            dispose(); // Dialog schließen
        }
    }
}
