package de.elrenor.playlist.ui;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.Global;
import de.elrenor.playlist.PlaylistProperties;
import de.elrenor.playlist.data.Database;
import de.elrenor.playlist.data.Song;
import de.elrenor.playlist.ui.table.SongTableInterface;
import de.elrenor.playlist.ui.table.SongTablePanel;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel that shows either the song tree or a progress message while the tree is rebuilt. Selecting
 * nodes fills the song table with every song below them.
 */
public class ChoiceTree extends JPanel
                        implements TreeSelectionListener
{
    SongTablePanel              mSongTable;
    JTree                       mChoiceTree;
    JProgressBar                mCreateNewTreeProgressBar;
    JComponent                  mChoiceTreeComponent;     //Anzuzeigende HauptKomponente (Baum)
    JComponent                  mCreateNewTreeComponent;  //Anzuzeigende HauptKomponente (Nachricht & Ladebalken zur Baumerstellung)
    Thread                      mCreateNewTreeThread;     //Thread, in dem der Baum erzeugt wird
    boolean                     mCreatingNewTree;         //Wahr, wenn Baum erzeugt wird bzw. Darstellung getauscht wird
    boolean                     mCreateNewWhenDone;       //Es wurde ein neuaufbau des Baums angefordert, wenn er fertig ist

    public ChoiceTree(SongTablePanel songTable)
    {
        super(new GridLayout(1, 1));
        mSongTable = songTable;

        String msg = Constants.RESOURCE.getString("ui.ChoiceTree.database", "Datenbank");
        mChoiceTree = new JTree(new DefaultMutableTreeNode(msg));
        mChoiceTree.addTreeSelectionListener(this);

        TreeCellRenderer rend = mChoiceTree.getCellRenderer();
        if (rend instanceof DefaultTreeCellRenderer)
        {
            DefaultTreeCellRenderer defTreeRenderer = (DefaultTreeCellRenderer)rend;
            // Leaves get the closed-folder icon, so list nodes look like folders rather than
            // single items.
            defTreeRenderer.setLeafIcon(defTreeRenderer.getClosedIcon());
        }

        JScrollPane treeScrollPane = new JScrollPane(mChoiceTree);
        treeScrollPane.setBorder(null);
        mChoiceTreeComponent = treeScrollPane;
        add(mChoiceTreeComponent);

        // Anzuzeigene Meldung und Ladebalken beim erzeugen des Baums:
        JPanel panel = new JPanel();
        mCreateNewTreeComponent = panel;
        JPanel panel2 = new JPanel(new TabLayout(1));
        panel.add(panel2);
        msg = Constants.RESOURCE.getString("ui.ChoiceTree.creatingNewTree", "Neuer Baum wird erstellt...");
        panel2.add(new JLabel(msg));
        panel2.add(mCreateNewTreeProgressBar = new JProgressBar());
    }

    /**
     * Rebuilds the tree from the database. Levels follow the configured order, and songs are
     * attached to the last level.
     */
    public void createNewTree()
    {
        PlaylistProperties prop = PlaylistProperties.getInstance();
        final String msgVarious = Constants.RESOURCE.getString("ui.ChoiceTree.various", "verschiedene");
        final Database datenbank = Global.getDatabase();

        // The tree is built on the calling thread within this call. The progress panel replaces
        // the tree until setShowingComponent below swaps it back.
        setShowingComponent(mCreateNewTreeComponent); 

        final int[] order = prop.propChoiceTreeOrder.getIntArray();
        mCreateNewTreeProgressBar.setMaximum(datenbank.size());
        mCreateNewTreeProgressBar.setValue(0);

        String msg = Constants.RESOURCE.getString("ui.ChoiceTree.database", "Datenbank");
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(msg);

        DefaultMutableTreeNode newNode = null;
        Enumeration lieder = datenbank.elements();
        // jedes Lied der Datenbank durchlaufen
        for(int i=0; lieder.hasMoreElements(); i++)
        {
            // The bar's maximum is the database size, and the value is the count of songs
            // processed before this one. So it reaches size-1, not size, when the loop ends.
            mCreateNewTreeProgressBar.setValue(i);
            Song currSong           = (Song)lieder.nextElement();
            DefaultMutableTreeNode currNode   = root;

            // für jede festgelegte Auswahlbaum-Ordnungsebene überprüfen
            for(int orderPos=0; orderPos<order.length; orderPos++)
            {
                boolean newNodeFound = false;
                String  newNodeName;
                // An unknown order code gives an empty name, so all songs share one empty-named
                // node at that level.
                switch (order[orderPos])
                {
                    case 1:
                        newNodeName = currSong.getGenre();
                        break;
                    case 4:
                        newNodeName = currSong.getAlbum();
                        // An empty album name is shown as "various". Such nodes skip the sorting
                        // below and are always put first.
                        if (newNodeName.length() == 0)
                        {
                            msg = Constants.RESOURCE.getString("ui.ChoiceTree.various", "verschiedene");
                            newNodeName = msg;
                        }
                        break;
                    case 2:
                        newNodeName = currSong.getArtist();
                        break;
                    case 7:
                        newNodeName = currSong.getMude().getText();
                        break;
                    // Order codes other than 1, 2, 4 and 7 fall here.
                    default:
                        newNodeName = "";
                        break;
                }

                // Es wird geschaut, ob es im Baum schon einen Knoten unterhalb des aktuellen Knotens gibt (currNode),
                // der "newNodeName" heißt
                int knotenPosMax = currNode.getChildCount();
                for(int knotenPos=0; knotenPos<knotenPosMax; knotenPos++)
                {
                    newNode = (DefaultMutableTreeNode)currNode.getChildAt(knotenPos);
                    // Names are compared exactly and the first equal child is used. Songs with the
                    // same genre, artist and so on share one node.
                    if (newNodeName.equals((String)newNode.getUserObject()))
                    {
                        newNodeFound = true;
                        break;
                    }
                }

                // Wenn es den Knoten nicht gibt, wird er erzeugt
                if (!newNodeFound)
                {    
                    // Wenn es sich um den letzten Knoten (Endaktuellen Blatt-Knoten) handelt: Listen-Knoten erzeugen!
                    if (orderPos == order.length-1)
                        newNode = new SongListTreeNode(newNodeName);

                    // Ansonsten normalen Knoten erzeugen!
                    else
                        newNode = new DefaultMutableTreeNode(newNodeName);

                    // Der neue Knoten wird an den aktuellen Knoten angefügt
                    currNode.add(newNode);

                    // Der Knoten wird (wenn es nicht "verschiedene" ist) in der Knoten-Sortierung des Vaters an die
                    // richtige Stelle einsortiert
                    if (!newNodeName.equals(msgVarious))
                    {
                        boolean wurdeEingefuegt = false;
                        // This count includes the just-added node itself. Its own name compares
                        // equal (0, not > 0), so it never matches itself and the loop falls
                        // through to add() at the end.
                        int knotenPosMax2 = currNode.getChildCount();
                        for (int knotenPos=0; knotenPos<knotenPosMax2; knotenPos++)
                        {
                            String currNodeName = (String)((DefaultMutableTreeNode)currNode.getChildAt(knotenPos)).getUserObject();
                            msg = Constants.RESOURCE.getString("ui.ChoiceTree.various", "verschiedene");
                            if (   (currNodeName.compareTo(newNodeName) > 0)
                                && (!currNodeName.equals(msgVarious))   )
                            {
                                // insert() first detaches newNode from currNode, where the add()
                                // above put it, so the node moves into sorted position instead of
                                // appearing twice. Children stay in ascending compareTo order,
                                // with the "various" node kept at the front.
                                currNode.insert(newNode, knotenPos);
                                wurdeEingefuegt = true;
                                break;
                            }
                        } 

                        // Wenn der Knoten noch nicht eingefügt wurde, kommt er ganz nach hinten
                        if (!wurdeEingefuegt)
                            currNode.add(newNode);
                    }

                    // Sonderlocke für "verschiedene": Wird immer an den Anfang gesetzt
                    else currNode.insert(newNode, 0);
                }
                
                // Letzter gefundener bzw. eingefügter Knoten wird der nächste aktuelle Knoten
                currNode = newNode;
            }

            // In jedem Fall wird dem letzten Knoten das zu sortierende Lied untergeordnet!
            // Ist der aktuelle Knoten der root (also ausserhalb der festgelegten
            // Auswahl-Baum-Reihenfolge) wird das Lied es an root angehangen.
            // Dann muss root aber zu einem Listen-Knoten werden!
            if (   (currNode == root)
                && (!(currNode instanceof SongListTreeNode)))
                currNode = root = new SongListTreeNode(currNode.getUserObject());
            ((SongListTreeNode)currNode).addSong(currSong);
        }

        // Baum-Model des JTree wird ersetzt
        TreeModel treeModel = mChoiceTree.getModel();
        // A JTree created from a root node uses a DefaultTreeModel. With any other model the new
        // root is not installed.
        if (treeModel instanceof DefaultTreeModel)
            ((DefaultTreeModel)treeModel).setRoot(root);

        setShowingComponent(mChoiceTreeComponent);
    }

    /**
     * Swaps the single child of the one-cell grid. validate and repaint make the swap visible
     * right away.
     */
    protected void setShowingComponent(JComponent comp)
    {
        removeAll();
        add(comp);
        validate();
        repaint();
    }

    /**
     * Depth-first walk that adds every song below knoten to songTable. Songs are added in child
     * order, and list nodes contribute their songs in the order they were added. A non-list leaf
     * adds nothing.
     */
    protected void knotenZuPlaylist(TreeNode knoten, SongTableInterface songTable)
    {
        if (knoten instanceof SongListTreeNode)
        {
            Vector quelle = ((SongListTreeNode)knoten).getSongVector();
            for (int i=0; i<quelle.size(); i++)
                songTable.addSong((Song)quelle.elementAt(i));
        }
        else for (int i=0; i<knoten.getChildCount(); i++)
            knotenZuPlaylist(knoten.getChildAt(i), songTable);
    }

    public static int[] showChangeTreeOrderDialog(Component parent, int[] order)
    {
        final String[] allItems =
        {
            Constants.RESOURCE.getString("shared.artist", "Interpret"),
            Constants.RESOURCE.getString("shared.album", "Album"),
            Constants.RESOURCE.getString("shared.genre", "Musikrichtung"),
            Constants.RESOURCE.getString("shared.mude", "Stimmung")
        };
        // Alte Reihenfolge in Stringarray umwandeln
        String[] orderAsStringArr = new String[order.length];
        // Each id is mapped to its UI string, and the result is mapped back with uiStringToId.
        // Both directions must agree for a saved order to survive the dialog.
        for (int i=0; i<order.length; i++)
            orderAsStringArr[i] = Song.idToUiString(order[i]);

        final String title = Constants.RESOURCE.getString("ui.ChoiceTree.changeTreeOrder",
            "Baum-Sortierung ändern");
        final String description = Constants.RESOURCE.getString("ui.ChoiceTree.changeTreeOrderDescr",
            "Wählen sie die Ebenen des Übersichtbaums.");
        Object[] newOrderAsStringArr = UiToolkit.showOrderDialog(parent, title, description,
            orderAsStringArr, allItems);

        // null means the dialog was cancelled, and the old order is returned unchanged.
        if (newOrderAsStringArr == null)
            return order;

        int[] newOrder = new int[newOrderAsStringArr.length];
        for (int i=0; i<newOrder.length; i++)
            newOrder[i] = Song.uiStringToId(((String)newOrderAsStringArr[i]));

        return newOrder;
    }

    public void valueChanged(TreeSelectionEvent evt)
    {
        if (evt.getSource() == mChoiceTree)
        {
            // Selection events can arrive before a table is set. Without this return, setCursor
            // below would fail on null.
            if (mSongTable == null) // Zu Beginn umschalten evtl noch auf "null"
                return;

            mSongTable.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // in die Playlist geschriebener Text
            StringBuffer  tabTitleBuffer = new StringBuffer();
            // komplette Auswahl als TreePath
            TreePath[]    selPaths            = mChoiceTree.getSelectionPaths();
            if (selPaths != null)
            {
                // Model-change handling is switched off while the table is cleared and refilled
                // song by song. It is switched on again only when a selection exists. With no
                // selection the table is left untouched.
                mSongTable.setIgnoreModelChanges(true);
                mSongTable.deleteAllRows();

                int pathIdx, i;
                // jede einzelne Auswahl nach Ordnung durchsuchen
                for (pathIdx=0; pathIdx<selPaths.length; pathIdx++)
                {
                    TreePath aktPath = selPaths[pathIdx];
                    if (aktPath != null)
                    {
                        // an dieser Stelle befindet sich als Knoten z.B. "Metallica"
                        TreeNode node = (TreeNode)aktPath.getLastPathComponent();

                        // Knoten an Kindern durchsuchen und Liedern der Playlist hinzufuegen
                        knotenZuPlaylist(node, mSongTable);

                        if (tabTitleBuffer.length() != 0)
                            tabTitleBuffer.append(", ");

                        // Unterueberschrift formatieren, z.B.:
                        // "Arid" (wenn nur ein Knoten), sonst "Arid/Dirty", "Eminem/The Marshall Mathers LP", etc.
                        Object[] pathArr = aktPath.getPath();
                        // A path of length 1 is the root alone, so the root's name is used. Deeper
                        // paths leave out the root and join the remaining levels with "/". For
                        // example root/Eminem/Album gives "Eminem/Album". Several selections are
                        // joined with ", ".
                        if (pathArr.length != 1)    // Root-Ebene?
                        {
                            for (i=1; i<pathArr.length; i++)
                            {
                                if (i != 1)
                                    tabTitleBuffer.append("/");
                                tabTitleBuffer.append(pathArr[i].toString());
                            }
                        } else
                            tabTitleBuffer.append(node.toString());
                    }
                }

                mSongTable.setCurrentTabTitle(tabTitleBuffer.toString());
                mSongTable.setIgnoreModelChanges(false);
            }
            mSongTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Tree node that also holds the songs sorted under it.
     */
    protected static class SongListTreeNode extends DefaultMutableTreeNode
    {
        /**
         * The vector starts with room for 2 songs and grows by 10 at a time.
         */
        Vector liedVector = new Vector(2, 10);

        public SongListTreeNode(Object userObject)
            {super(userObject);}

        public void addSong(Song neuerEintrag)
            {liedVector.add(neuerEintrag);}

        public Vector getSongVector()
            {return liedVector;}
    }
}
