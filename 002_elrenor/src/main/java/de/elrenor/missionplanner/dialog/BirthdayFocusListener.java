/*
 * Recomputes an age field from a birthday field whenever the birthday field loses focus. On
 * success it rewrites the birthday in the medium date style of the default locale and shows the
 * full date style as tooltip.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.tools.util.Converter;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JTextField;

class BirthdayFocusListener extends FocusAdapter {
    private final JTextField birthdayTF;
    private final JTextField ageTF;
    
    BirthdayFocusListener(JTextField birthdayTF, JTextField ageTF) {
        this.birthdayTF = birthdayTF;
        this.ageTF = ageTF;
    }
    
    public void focusLost(FocusEvent evt) {
        // Alter ausrechnen
        String birthdayAsString = birthdayTF.getText();
        
        try {
            DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            
            // Text that does not match the medium style of the default locale throws
            // ParseException and leaves both fields untouched.
            Date birthday = format.parse(birthdayAsString);
            // The century adjustment comes before the age calculation and the rewrite, so the
            // rewritten field shows the adjusted year.
            birthday = Converter.guessCenturyForBirthday(birthday);
            int age = Converter.birthdayToAge(birthday);

            // Geburtstag schoen neu formatieren und Alter entprechend ausgeben
            ageTF.setText(Integer.toString(age));
            birthdayTF.setText(format.format(birthday));
            
            format = DateFormat.getDateInstance(DateFormat.FULL);
            birthdayTF.setToolTipText(format.format(birthday));
        } catch (ParseException exc) {
            // DateFormat.parse() fehlgeschlagen, leeres Alter mit '?' kennzeichnen
            if (ageTF.getText().length() == 0) {
                ageTF.setText("?");
            }
        }
    }
}
