package de.elrenor.tools.ui;

import de.elrenor.tools.Global;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Ein Textfeld fuer einen Datei- oder Verzeichnisnamen mit einem Knopf, der ihn auswaehlen laesst.
 */
public class BrowseTextField extends JPanel {
    protected JTextField mTextField;
    protected JButton mBrowseButton;
    protected boolean mIsDirectoryChooser;
    protected String mForcedExtension;
    protected String mDefaultDirectory;
    protected FileFilter mFileFilter;

    public BrowseTextField(String text) {
        this(text, -1);
    }

    public BrowseTextField(String text, int columns) {
        this(text, columns, false);
    }

    /**
     * @param columns Breite des Textfeldes; -1 fuer die Voreinstellung
     */
    public BrowseTextField(String text, int columns, boolean isDirectoryChooser) {
        super(new BorderLayout(2, 0));
        mIsDirectoryChooser = isDirectoryChooser;
        // A negative column count gives a width of 20 columns; zero or more is passed on
        // unchanged.
        mTextField = columns < 0 ? new JTextField(text, 20) : new JTextField(text, columns);
        add(mTextField, BorderLayout.CENTER);
        mBrowseButton = new JButton(Global.RESOURCE.getString("ui.BrowseTextField.browse", "..."));
        mBrowseButton.setMargin(UiToolkit.ZERO_INSETS);
        mBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browse();
            }
        });
        add(mBrowseButton, BorderLayout.EAST);
    }

    /** Der Name im Feld, getippt oder ausgewaehlt, mit der erzwungenen Endung. */
    public String getText() {
        String name = mTextField.getText();
        // The check ignores case, so "plan.XLS" keeps its name when "xls" is forced. An empty
        // field stays empty instead of becoming "." plus the extension.
        if (mForcedExtension != null && name.length() > 0
                && !name.toLowerCase().endsWith("." + mForcedExtension.toLowerCase())) {
            name = name + "." + mForcedExtension;
        }
        return name;
    }

    public void setText(String text) {
        mTextField.setText(text);
    }

    /**
     * Disabling the panel does not disable its children, so the field and the button are switched
     * as well.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTextField.setEnabled(enabled);
        mBrowseButton.setEnabled(enabled);
    }

    /** Haengt an jeden getippten oder ausgewaehlten Namen diese Endung (ohne Punkt) an, falls sie fehlt. */
    public void forceExtension(String extension) {
        mForcedExtension = extension;
    }

    /** Das Verzeichnis, in dem die Auswahl beginnt, solange das Feld leer ist. */
    public void setDefaultDirectory(String directory) {
        mDefaultDirectory = directory;
    }

    public void setFileFilter(FileFilter filter) {
        mFileFilter = filter;
    }

    protected void browse() {
        // Reads through getText, so the chooser starts at the name as it will be returned, with
        // the forced extension.
        String text = getText();
        File current = text.length() == 0 ? null : new File(text);
        // For a bare name such as "lage.sve", getParent gives null, and the default directory is
        // not used in that case either.
        String directory = current == null ? mDefaultDirectory : current.getParent();
        FileChooserDialog dlg = FileChooserDialog.createOpenDialog(this, directory);
        if (mIsDirectoryChooser) {
            dlg.setDirectoriesOnly();
            // Only the directory chooser preselects the current entry, and it never gets the file
            // filter.
            dlg.getFileChooser().setSelectedFile(current);
        } else if (mFileFilter != null) {
            dlg.setFileFilter(mFileFilter);
        }
        dlg.centerAndShow();
        if (dlg.getUserConfirmed()) {
            setText(dlg.getSelectedFile().getPath());
            // Der ausgewaehlte Name zeigt sich mit der erzwungenen Endung.
            setText(getText());
        }
    }
}
