/*
 * Builds a dialog that collects print options for a mission's documentation and hands them to a
 * DruckManager. The options are a headline, an image file, which tables to include and whether to
 * print images. The constructor stores the mission and then calls init, which lays out the fields
 * and wires every button to actionPerformed on this dialog. actionPerformed copies all current
 * inputs into a fresh DruckManager, then previews, prints or closes depending on which button
 * fired. The chosen image filename is kept in the Global print-image property and read back as the
 * default the next time the dialog opens.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.DruckManager;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.tools.io.IOToolkit;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.BrowseTextField;
import de.elrenor.tools.ui.ExtensionFileFilter;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DruckenDialog extends AbstractDialog implements ActionListener {

    private static final ResourceManager mRes = Constants.RESOURCE;

    /**
     * Mission being printed; it must be set before init runs, because init reads its save filename
     * for the default headline.
     */
    Einsatz mMission;
    JTextField mTitelTF;
    BrowseTextField mImageBTF;
    JCheckBox mPrintUnitTableChB;
    JCheckBox mPrintAttendantTableChB;
    JCheckBox mPrintStatusChangesTableChB;
    JCheckBox mPrintEmergencyTableChB;
    /**
     * Checked means no images, so its value is inverted when passed to setPrintGraphics.
     */
    JCheckBox mWithoutGraphicChB;
    JButton mPreviewBt;
    JButton mPrintBt;
    JButton mCancelBt;

    public DruckenDialog(Component parent, Einsatz mission) {
        super(parent);
        mMission = mission;
        init();
    }

    private void init() {
        // 'Einsatzdokumentation drucken'
        String msg = mRes.getString("dialog.DruckenDialog.title", "Einsatzdokumentation drucken");
        setTitle(msg);

        // Inhalt
        JPanel main = new JPanel(new TabLayout(1));
        main.setBorder(Constants.DIALOG_BORDER);
        setContentPane(main);

        // Textfelder
        JPanel p1 = new JPanel(new TabLayout(2));
        main.add(p1);

        // 'Überschrift'
        msg = mRes.getString("dialog.DruckenDialog.headline", "Überschrift");
        p1.add(new JLabel(msg));

        String sveFilename = mMission.getSveDateiname();
        // Starts empty so a mission that has never been saved still gets a headline; the default
        // text is then the pattern with an empty argument.
        String title = "";
        if (null != sveFilename) {
            // Index 1 of the split result is the bare filename, so with the built-in pattern a
            // save file named Stadtfest gives the headline 'Einsatzdokumentation Stadtfest'.
            title = IOToolkit.splitFilename(sveFilename)[1]; // splits dir,
            // filename,
            // ext. -
            // filename is [1]
        }

        // 'Einsatzdokumentation {0}'
        Object[] args = {title};
        msg = mRes.getString("dialog.DruckenDialog.defaultHeadline", "Einsatzdokumentation {0}", args);
        p1.add(mTitelTF = new JTextField(msg));

        // 'Bild'
        msg = mRes.getString("dialog.DruckenDialog.image", "Bild");
        p1.add(new JLabel(msg));

        // Preselects the image used last time, as written back by actionPerformed.
        String filename = Global.getInstance().propPrintImageFilename.getString();
        mImageBTF = new BrowseTextField(filename);
        p1.add(mImageBTF);
        String imagePath = Global.getInstance().propSavePath.getString();
        // The file browser for the image opens in the configured save path.
        mImageBTF.setDefaultDirectory(imagePath);
        // 'Bild (*.jpg, *.gif, *.png)'
        msg = mRes.getString("shared.imageFileFilter", "Bild (*.jpg, *.gif, *.png)");
        mImageBTF.setFileFilter(new ExtensionFileFilter(new String[]{".jpg", ".gif", ".png"}, msg));

        // 'Einheiten drucken'
        msg = mRes.getString("dialog.DruckenDialog.printUnits", "Einheiten drucken");
        // All four table options start checked and the no-images option starts unchecked on every
        // opening; only the image filename is remembered between uses.
        main.add(mPrintUnitTableChB = new JCheckBox(msg, true));

        // 'Helfer drucken'
        msg = mRes.getString("dialog.DruckenDialog.printAttendants", "Helfer drucken");
        main.add(mPrintAttendantTableChB = new JCheckBox(msg, true));

        // 'Statusmeldungen drucken'
        msg = mRes.getString("dialog.DruckenDialog.printStatusChanges", "Statusmeldungen drucken");
        main.add(mPrintStatusChangesTableChB = new JCheckBox(msg, true));

        // 'Einsätze drucken'
        msg = mRes.getString("dialog.DruckenDialog.printEmergencies", "Einsätze drucken");
        main.add(mPrintEmergencyTableChB = new JCheckBox(msg, true));

        // 'keine Bilder drucken'
        msg = mRes.getString("dialog.DruckenDialog.dontPrintImages", "keine Bilder drucken");
        main.add(mWithoutGraphicChB = new JCheckBox(msg, false));

        // Buttons
        p1 = new JPanel();
        main.add(p1);

        // 'Drucken'
        msg = mRes.getString("dialog.DruckenDialog.print", "Drucken");
        p1.add(mPrintBt = new JButton(msg));
        mPrintBt.addActionListener(this);
        setDefaultButton(mPrintBt);

        // 'Druckvorschau'
        msg = mRes.getString("dialog.DruckenDialog.printPreview", "Druckvorschau");
        p1.add(mPreviewBt = new JButton(msg));
        mPreviewBt.addActionListener(this);

        // 'Abbrechen'
        msg = mRes.getString("shared.cancel", "Abbrechen");
        p1.add(mCancelBt = new JButton(msg));
        mCancelBt.addActionListener(this);

        pack();
    }

    public void actionPerformed(ActionEvent evt) {
        // --- Druckkomponente anlegen
        DruckManager druckManager = new DruckManager(mMission);
        // Eingaben einlesen und DruckMgr. übergeben
        druckManager.setTitel(mTitelTF.getText());
        druckManager.setImageFilename(mImageBTF.getText());
        // This runs before the button is identified, so the image filename is written to the
        // global property even when Cancel is pressed.
        Global.getInstance().propPrintImageFilename.setString(mImageBTF.getText());
        druckManager.setEinheitenDrucken(mPrintUnitTableChB.isSelected());
        druckManager.setHelferDrucken(mPrintAttendantTableChB.isSelected());
        druckManager.setProtokollDrucken(mPrintStatusChangesTableChB.isSelected());
        druckManager.setPrintEmergencyTable(mPrintEmergencyTableChB.isSelected());
        druckManager.setPrintGraphics(!mWithoutGraphicChB.isSelected());

        // Preview leaves the dialog open so options can be adjusted and previewed again; only
        // Print and Cancel close it.
        if (evt.getSource() == mPreviewBt) {
            // Click auf 'Druckvorschau'
            druckManager.drucken(false);

        } else if (evt.getSource() == mPrintBt) {
            // Click auf 'Drucken'
            dispose();
            // The dialog is disposed first, so it is already closed while printing runs.
            druckManager.drucken(true);

        } else if (evt.getSource() == mCancelBt) {
            // Click auf 'Abbrechen'
            dispose();
        }
    }
}
