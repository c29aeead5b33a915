/*
 * Edits an address entry: the constructor fills one text field each for name, street and phone
 * from the given Adresse, and saveValues writes the three texts back into that same object.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.liste.Adresse;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;

import javax.swing.JTextField;

public class EditAddressDialog extends AbstractTableRowDialog {

    private static final ResourceManager mRes = Constants.RESOURCE;

    Adresse mAddress;
    JTextField mNameTF;
    JTextField mStreetTF;
    JTextField mTelefoneTF;

    public EditAddressDialog(Component parent, Adresse address) {
        super(parent);
        mAddress = address;
        mNameTF = createUpdateTitleTextField(mAddress.getName());
        String msg = mRes.getString("shared.name", "Name");
        addEditor(msg, mNameTF);

        mStreetTF = new JTextField(mAddress.getStrasse());
        msg = mRes.getString("shared.street", "Straße");
        addEditor(msg, mStreetTF);

        mTelefoneTF = new JTextField(mAddress.getTelefon());
        msg = mRes.getString("shared.telefone", "Telefon");
        addEditor(msg, mTelefoneTF);

        pack();
    }

    /**
     * Copies every field unconditionally and rejects no input, so it always returns true; empty
     * fields are stored as empty strings.
     */
    public boolean saveValues() {
        mAddress.setName(mNameTF.getText());
        mAddress.setStrasse(mStreetTF.getText());
        mAddress.setTelefon(mTelefoneTF.getText());
        return true;
    }

}
