package de.elrenor.tools.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Klasse, welche als Hülle für <code>JFileChooser</code> dient. Hat im Gegensatz
 * zu <code>JFileChooser</code> die Methode {@link #getUserConfirmed()}.
 */
public class FileChooserDialog extends AbstractDialog {
    /** Der <code>JFileChooser</code>, der verwendet wird. */
    protected JFileChooser mFileChooser;
    /** Gibt nach schließen des Dialogs zurück, ob der User OK geklickt hat. */
    protected boolean mUserConfirmed = false;
    
    /**
     * Konstruiert einen Dialog. Mittels {@link #setSelectedFile(String, String)} bzw. 
     * {@link #setSelectedFile(File, File)} muss das Standard-Verzeichnis/Standard-Datei gesetzt werden!
     * @param parent das Vater-Fenster
     * @param openType wenn <code>true</code>, dann wird {@link JFileChooser#OPEN_DIALOG} verwendet,
     * ansonsten {@link JFileChooser#SAVE_DIALOG}
     */
    public FileChooserDialog(Component parent, boolean openType) {
        super(parent);
        mFileChooser = new JFileChooser();
        int type = openType ? JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG;
        mFileChooser.setDialogType(type);
        mFileChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The == comparison works because JFileChooser fires exactly these constant
                // strings. Both buttons close the dialog, and the flag is read later through
                // getUserConfirmed().
                if (evt.getActionCommand() == JFileChooser.APPROVE_SELECTION) {
                    mUserConfirmed = true;
                    dispose();
                } else if (evt.getActionCommand() == JFileChooser.CANCEL_SELECTION) {
                    mUserConfirmed = false;
                    dispose();
                }
            }
        });
        // Dialog-Titel anhand des FileChoosers setzen:
        String title = mFileChooser.getUI().getDialogTitle(mFileChooser);
        setTitle(title);
        JPanel main = new JPanel(new BorderLayout());
        main.add(mFileChooser, BorderLayout.CENTER);
        setContentPane(main);
        mFileChooser.rescanCurrentDirectory();
        // pack() runs only after the content pane is set, so the size fits the file chooser.
        pack();
    }
    /**
     * Erzeugt ein neuen "Öffnen"-Dialog
     */
    public static FileChooserDialog createOpenDialog(Component parent, String directory) {
        return createOpenDialog(parent, toFile(directory));
    }
    /**
     * Erzeugt ein neuen "Öffnen"-Dialog
     */
    public static FileChooserDialog createOpenDialog(Component parent, File directory) {
        FileChooserDialog dlg = new FileChooserDialog(parent, true);
        dlg.setCurrentDirectory(directory);
        return dlg;
    }
    /**
     * Erzeugt ein neuen "Speichern"-Dialog
     */
    public static FileChooserDialog createSaveDialog(Component parent, String selectedFileName, String directory) {
        FileChooserDialog dlg = new FileChooserDialog(parent, false);
        dlg.setSelectedFile(selectedFileName, directory);
        return dlg;
    }
    /**
     * Erzeugt ein neuen "Speichern"-Dialog
     */
    public static FileChooserDialog createSaveDialog(Component parent, File selectedFile, File defaultDirectory) {
        FileChooserDialog dlg = new FileChooserDialog(parent, false);
        dlg.setSelectedFile(selectedFile, defaultDirectory);
        return dlg;
    }
    /**
     * Wählt eine Datei aus. Falls keine Datei angegeben ist, wird das
     * Standard-Verzeichnis verwendet.
     * @param selectedFileName null ist erlaubt!
     * @param defaultDirectoryName null ist erlaubt!
     */
    public void setSelectedFile(String selectedFileName, String defaultDirectoryName) {
        setSelectedFile(toFile(selectedFileName), toFile(defaultDirectoryName));
    }
    /**
     * Wählt eine Datei aus. Falls keine Datei angegeben ist, wird das
     * Standard-Verzeichnis verwendet.
     * @param selectedFile null ist erlaubt!
     * @param defaultDirectory null ist erlaubt!
     */
    public void setSelectedFile(File selectedFile, File defaultDirectory) {
        // A given file takes priority, and defaultDirectory is then ignored. If both are null, the
        // chooser stays as it is.
        if (selectedFile != null) {
            mFileChooser.setSelectedFile(selectedFile);
        } else if (defaultDirectory != null) {
            setCurrentDirectory(defaultDirectory);
        }
    }
    /**
     * Setzt das Verzeichnis, welches im <code>JFileChooser</code> dargestellt wird
     * @param directory null ist erlaubt!
     */
    public void setCurrentDirectory(String directory) {
        setCurrentDirectory(toFile(directory));
    }
    /**
     * Setzt das Verzeichnis, welches im <code>JFileChooser</code> dargestellt wird
     * @param directory null ist erlaubt!
     */
    public void setCurrentDirectory(File directory) {
        // A null directory makes JFileChooser fall back to the user's default directory.
        mFileChooser.setCurrentDirectory(directory);
    }
    /**
     * Setzt den Filter des <code>JFileChooser</code>
     */
    public void setFileFilter(FileFilter filter) {
        mFileChooser.setFileFilter(filter);
    }
    /**
     * Laesst nur Verzeichnisse auswaehlen
     */
    public void setDirectoriesOnly() {
        mFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    /**
     * Liefert den <code>JFileChooser</code>, welcher verwendet wird
     */
    public JFileChooser getFileChooser() {
        return mFileChooser;
    }
    /**
     * Gibt zurück, ob der User OK geklickt hat
     */
    public boolean getUserConfirmed() {
        // Approval counts only if a file is also selected. Approving with no selection still
        // returns false.
        if (getSelectedFile() == null) {
            return false;
        }
        return mUserConfirmed;
    }
    /**
     * Liefert die ausgewählte Datei
     */
    public File getSelectedFile() {
        return mFileChooser.getSelectedFile();
    }
    /**
     * Liefert das Verzeichnis, welches gerade im <code>JFileChooser</code> dargestellt wird
     */
    public File getCurrentDirectory() {
        return mFileChooser.getCurrentDirectory();
    }
    /** Erzeugt nur dann ein neues <code>File</code>, wenn <code>filename</code> nicht leer ist. */
    protected static File toFile(String filename) {
        // An empty string is treated like null. So "" never becomes a relative File and leads to
        // the chooser's default instead.
        return (filename == null || filename.length() == 0) ? null : new File(filename);
    }
}
