/*
 * Wraps one look and feel, created by reflection from a class name, under a display name so it can
 * be offered and applied later.
 */
package de.elrenor.tools.ui;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

// Sets a look and feel that is given by its class name.
class StandardLafSetter implements ILafSetter {
    public static final String SERIALIZE_ID = "std";
    String mName;
    LookAndFeel mLookAndFeel;
    
    public StandardLafSetter(String name, String className) {
        mName = name;
        try {
            // Any failure here, such as an unknown class or one that is not a LookAndFeel, leaves
            // the field null, which isAvaliable reports as false.
            mLookAndFeel = (LookAndFeel) Class.forName(className).newInstance();
        }
        catch(Exception exc) {
            mLookAndFeel = null;
        }
    }
    
    public String getName() {
        return mName;
    }
    
    public void setLaf() {
        try {
            // Only the unsupported case is caught and printed.
            UIManager.setLookAndFeel(mLookAndFeel);
        }
        catch(UnsupportedLookAndFeelException exc) {
            System.out.println(exc);
        }
    }
    
    public boolean isAvaliable() {
        if(mLookAndFeel == null) return false;
        return mLookAndFeel.isSupportedLookAndFeel();
    }
}
