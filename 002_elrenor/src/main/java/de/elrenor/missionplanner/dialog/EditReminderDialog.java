/*
 * Edits a reminder's time and message: the time is shown as text via MainFrame.timeDateToString
 * and parsed back with MainFrame.stringToTimeDate on save, and the reminder is changed only when
 * parsing succeeds.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.missionplanner.liste.Erinnerung;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTextField;

public class EditReminderDialog extends AbstractTableRowDialog {

    private static final ResourceManager mRes = Constants.RESOURCE;

    Erinnerung mReminder;
    JTextField mTimeTF;
    JTextField mMessageTF;

    public EditReminderDialog(Component parent, Erinnerung reminder) {
        super(parent);
        mReminder = reminder;

        String asString = MainFrame.timeDateToString(mReminder.getTime()); // time
        // from
        // reminder
        mTimeTF = new JTextField(asString);
        String msg = mRes.getString("shared.time", "Zeit");
        addEditor(msg, createTimePanel(mTimeTF));

        mMessageTF = createUpdateTitleTextField(mReminder.getText());
        msg = mRes.getString("shared.message", "Nachricht");
        addEditor(msg, mMessageTF);

        pack();
    }

    public boolean saveValues() {
        Date asTime = MainFrame.stringToTimeDate(mTimeTF.getText()); // parse
        // time
        if (null == asTime) {
            // 'Zeitangabe falsch!\n\nDie Zeit muss das Format ''h:mm'' haben!'
            String msg = mRes.getString("dialog.EditReminderDialog.error.1", "Zeitangabe falsch!\n\nDie Zeit muss das Format 'h:mm' haben!");
            UiToolkit.showMessageDialog(getDialog(), msg);
            mTimeTF.requestFocus();
            return false;
        }
        mReminder.setTime(asTime); // store time
        mReminder.setText(mMessageTF.getText()); // store text
        return true;
    }
}
