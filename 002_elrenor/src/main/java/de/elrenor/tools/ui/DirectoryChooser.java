/*
 * Shows a dialog with a tree of the file system's directories and records the directory the user
 * confirms. The constructor builds the dialog, and init fills the tree with one node per file
 * system root. Each node lists its subdirectories from disk only when the tree first asks for its
 * children. setDirectory can preselect a path by walking the tree one name at a time. The
 * selection listener keeps OK enabled only while a row is selected, and OK turns the selected path
 * back into a string that getDirectory returns once the dialog is closed.
 */
package de.elrenor.tools.ui;

import de.elrenor.tools.Global;
import de.elrenor.tools.util.UtilToolkit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Bildet eine modale Dialogbox mit Baumstruktur des Dateisystems, zum auswählen
 * eines Verzeichnisses.
 * <p>
 * Nach der Instatiierung muss die Dialogbox noch Mittig angezeigt werden! (am besten mit 
 * {@link UiToolkit#centerAndShow(JDialog)})
 */
public class DirectoryChooser implements ActionListener, TreeSelectionListener {

    /**
     * Shared with every FileTreeNode, which switches this dialog's cursor while it reads a
     * directory from disk.
     */
    JDialog mDialog;

    DefaultMutableTreeNode auswahlTreeRoot;
    JTree auswahlTree;
    JButton okButton, abbrechenButton;
    /**
     * Stays null until OK is pressed, so after a cancel getDirectory returns null unless an
     * earlier OK set it.
     */
    String chosenDirectory;

    /**
     * Tree node for one directory; its children vector stays null until first requested, so only
     * directories the tree actually opens are read from disk.
     */
    static class FileTreeNode extends DefaultMutableTreeNode {
        File directory;

        private final DirectoryChooser chooser;

        /** @throws NullPointerException falls <code>folder</code> <code>null</code> ist. */
        public FileTreeNode(DirectoryChooser chooser, File folder) throws NullPointerException {
            this.chooser = chooser;
            if (folder == null)
                throw new NullPointerException();
            directory = folder;
            // For a root such as "C:\" getName is empty, so the full path is used, and the
            // trailing separator below is cut off, giving the label "C:".
            String name = folder.getName();
            if (name == null || name.length() == 0) {
                name = folder.toString();
            }
            if (name.length() > 0) {
                char letzterChar = name.charAt(name.length() - 1);
                if (letzterChar == '/' || letzterChar == '\\') {
                     name = name.substring(0, name.length() - 1);
                }
            }
            // This label is what the tree shows, what setDirectory compares against, and what
            // actionPerformed appends through the node's toString.
            super.userObject = name;
        }

        /**
         * Reads the directory once; a null children vector means not yet loaded. Plain files are
         * skipped, and when listFiles returns null the node gets an empty list.
         */
        public Vector getChildrenVector() {
            if (children == null) {
                chooser.mDialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                children = new Vector();
                File[] childrenFiles = directory.listFiles();
                if (childrenFiles != null) {
                    for (int i = 0; i < childrenFiles.length; i++) {
                        if (childrenFiles[i].isDirectory()) {
                            children.add(new FileTreeNode(chooser, childrenFiles[i]));
                        }
                    }
                    UtilToolkit.sortVectorStable(children, children, true);
                }
                children.trimToSize();
                chooser.mDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
            return children;
        }

        // überschriebene oder neue Funktionen:
        public File getFile() {
            return directory;
        }

        /**
         * children, getChildAt, getChildCount and getIndex all go through getChildrenVector, so
         * any access by JTree triggers the lazy load.
         */
        public Enumeration children() {
            return getChildrenVector().elements();
        }

        public boolean getAllowsChildren() {
            return true;
        }

        public TreeNode getChildAt(int childIndex) {
            return (TreeNode)getChildrenVector().elementAt(childIndex);
        }

        public int getChildCount() {
            return getChildrenVector().size();
        }

        public int getIndex(TreeNode node) {
            return getChildrenVector().indexOf(node);
        }

        public TreeNode getParent() {
            return null;
        }

        /**
         * Liefert <code>false</code>, solange die Kinder noch nicht geladen sind
         * (<code>children == null</code>), sonst <code>true</code>, wenn keine Unterverzeichnisse vorhanden sind.
         */
        public boolean isLeaf() {
            // Answering false before loading lets JTree draw the row with an expand handle without
            // reading the directory just to display it.
            if (children == null)
                return false;
            return getChildCount() == 0;
        }

    }

    /**
     * Konstruiert den Dialog; AWT-Thread!
     * @param vaterComponent zum anzeigen/verbergen/centern des Dialogs; non-null
     */
    public DirectoryChooser(Component vaterComponent) {
        this(vaterComponent, null);
    }

    /**
     * Konstruiert den Dialog; AWT-Thread!
     * @param vaterComponent zum anzeigen/verbergen/centern des Dialogs; non-null
     * @param dirName das Verzeichnis, welches zu Beginn ausgewählt sein soll
     */
    public DirectoryChooser(Component vaterComponent, String dirName) {
        this(vaterComponent, dirName, "Verzeichnis wählen");
    }

    /**
     * Konstruiert den Dialog; AWT-Thread!
     * @param vaterComponent zum anzeigen/verbergen/centern des Dialogs; non-null
     * @param dirName das Verzeichnis, welches zu Beginn ausgewählt sein soll
     * @param title der Titel des Dialogs
     */
    public DirectoryChooser(Component vaterComponent, String dirName, String title)	 {
        mDialog = UiToolkit.createDialog(vaterComponent, true);
        mDialog.setTitle(title);
        // init must come first, because setDirectory walks auswahlTreeRoot and selects in
        // auswahlTree.
        init();
        setDirectory(dirName);
    }

    void init() {
        JPanel haupt;
        mDialog.setContentPane(haupt = new JPanel(new BorderLayout()));
        haupt.setBorder(Global.DIALOG_BORDER);
        // Invisible root whose children are the file system roots; setRootVisible(false) below
        // makes those roots appear as the top level.
        auswahlTreeRoot = new DefaultMutableTreeNode();
        {
            File[] systemRoots = File.listRoots();
            for (int i = 0; i < systemRoots.length; i++) {
                auswahlTreeRoot.add(new FileTreeNode(this, systemRoots[i]));
            }
         }
        haupt.add(new JScrollPane(auswahlTree = new JTree(auswahlTreeRoot)));
        // Single selection guarantees actionPerformed deals with exactly one path.
        auswahlTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        auswahlTree.addTreeSelectionListener(this);
        auswahlTree.setRootVisible(false);

        TreeCellRenderer cellRenderer =  auswahlTree.getCellRenderer();
        if (cellRenderer instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer defaultTreeCellRenderer = (DefaultTreeCellRenderer)cellRenderer;
            // Every node is a directory, so empty directories, which count as leaves once loaded,
            // get the closed-folder icon instead of a file icon.
            defaultTreeCellRenderer.setLeafIcon(defaultTreeCellRenderer.getClosedIcon());
        }

        JPanel p1;
        haupt.add(p1 = new JPanel(), BorderLayout.SOUTH);
        p1.add(okButton = new JButton("OK"));
        okButton.addActionListener(this);
        // Enabled later by valueChanged once a row is selected.
        okButton.setEnabled(false);
        mDialog.getRootPane().setDefaultButton(okButton);

        p1.add(abbrechenButton = new JButton("Abbrechen"));
        abbrechenButton.addActionListener(this);

        mDialog.setSize(new Dimension(300, 300));
    }

    /**
     * Diese Methode sollte nach dem Erzeugen des Dialogs aufgerufen werden, da der Dialog
     * erst dann tatsächlich angezeigt wird. 
     * @see UiToolkit#centerAndShow(JDialog)
     */
    public void centerAndShow() {
        UiToolkit.centerAndShow(mDialog);
    }

    public void setDirectory(String dir) {
        if (dir == null)
            return;
        // A name is only processed when a separator is reached, so the appended '/' makes the last
        // name count too: "C:\Temp" becomes "C:\Temp/" and yields "C:" then "Temp".
        dir += '/';
        int lastIndex = -1;
        DefaultMutableTreeNode aktNode = auswahlTreeRoot;
        TreePath selectionPath = new TreePath(aktNode);
        for (int aktIndex = 0; aktIndex < dir.length(); aktIndex++) {
            char aktChar = dir.charAt(aktIndex);
            if (aktChar == '/' || aktChar == '\\') {
                String aktDir = dir.substring(lastIndex+1, aktIndex);
                lastIndex = aktIndex;
                boolean dirGefunden = false;
                // Calling getChildCount loads each level from disk as the walk descends. Names
                // match case-insensitively.
                for (int i = 0; i < aktNode.getChildCount(); i++) {
                    DefaultMutableTreeNode aktChild = (DefaultMutableTreeNode)aktNode.getChildAt(i);
                    Object o = aktChild.getUserObject();
                    if (o instanceof String) {
                        if (aktDir.toLowerCase().equals(((String) o).toLowerCase())) {
                            dirGefunden = true;
                            selectionPath = selectionPath.pathByAddingChild(aktChild);
                            aktNode = aktChild;
                            break;
                        }
                    }
                }
                // If any name has no matching child, the method returns and the current selection
                // is left unchanged, even when earlier names matched.
                if (!dirGefunden)
                    return;
            }
        }
        // Selecting fires valueChanged, which enables OK.
        auswahlTree.setSelectionPath(selectionPath);
    }

    public String getDirectory() {
        return chosenDirectory;
    }

    // Interface-methoden:
    /** ActionListener */
    public void actionPerformed(ActionEvent e) {
        // OK is only enabled while a row is selected, so getSelectionPath is non-null on that
        // route.
        if (e.getSource() == auswahlTree || e.getSource() == okButton) {
            // path[0] is the hidden root, so the loop starts at 1. The file system root gives its
            // full path, and every later name is followed by the system separator, so the path
            // "C:" / "Temp" yields "C:\Temp\".
            Object[] path = auswahlTree.getSelectionPath().getPath();
            chosenDirectory = "";
            for (int i = 1; i < path.length; i++) {
                chosenDirectory += (i == 1) ? ((FileTreeNode) path[i]).getFile().getPath()
                        : path[i] + File.separator;
            }
           // chosenDirectory stays readable through getDirectory after the dialog is disposed.
           mDialog.dispose();
        } else if (e.getSource() == abbrechenButton) {        
            // Cancel closes the dialog without touching chosenDirectory.
            mDialog.dispose();
        }
    }

    /** TreeSelectionListener */
    public void valueChanged(TreeSelectionEvent e) {
        if (e.getSource() == auswahlTree) {
            // getSelectionRows is null or empty when the selection is cleared, which disables OK
            // again.
            int[] selection = auswahlTree.getSelectionRows();
            okButton.setEnabled((selection != null && selection.length > 0));
        }
    }

}
