/*
 * Shows a list of items as checkbox rows so the user can reorder them and tick the ones to keep;
 * getOrder returns the ticked items in their current order. Each item is wrapped in a
 * SelectableItem kept in mListDataVec, which backs the JList and is read or changed by the mouse
 * listener, the button handlers and getOrder. The JList highlight and the tick flag are separate
 * things: the buttons act on highlighted rows, while getOrder reads only the ticks.
 */
package de.elrenor.tools.ui;

import de.elrenor.tools.Global;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * This component let the user change the order of some items.
 * It displays a Jlist with the items and some buttons.
 * The list is sorted by the user sorting.
 */
public class JListOrderComponent extends JPanel
        implements IOrderComponent, ActionListener {

    static class SelectableItemRenderer extends JCheckBox
            implements ListCellRenderer {
        private final JListOrderComponent listComponent;

        public SelectableItemRenderer(JListOrderComponent listComponent) {
            this.listComponent = listComponent;
            // The checkbox's preferred height is used as the width of the clickable tick strip at
            // the left edge of each row; until this runs mSelectionWidth is 0 and no click toggles
            // a tick.
            listComponent.mSelectionWidth = getPreferredSize().height;
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            // The cast assumes every list entry is a SelectableItem, which init and
            // moveSelectedItems keep true.
            SelectableItem selectableItem = (SelectableItem) value;
            setSelected(selectableItem.mSelected);
            setText(selectableItem.mItem.toString());

            // One renderer instance paints every row, so both colors must be reset on each call or
            // a highlighted row's colors leak into the next one.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setEnabled(list.isEnabled());

            return this;
        }
    }

    int mSelectionWidth = 0;
    /**
     * SelectableItems in display order; it is also the JList's data, so direct changes must be
     * followed by setListData or repaint.
     */
    Vector mListDataVec;
    JList mList;
    JButton mUpButton, mDownButton, mShowButton, mHideButton;

    /**
     * @param allItems     ein Array von Objekten.
     * @param separatorPos Objekte vor dieser Position werden gleich selektiert.
     *                     Objekte hinter dieser Position gleich unselektiert.
     */
    public JListOrderComponent(Object[] allItems, int separatorPos) {
        // Example: items A, B, C with separatorPos 2 start with A and B ticked and C unticked; any
        // value at or above the length ticks all, zero or below ticks none.
        init(allItems, separatorPos);
    }

    /**
     * Erzeugt eine neue Order-Komponente.
     * In der Liste werden alle Feature angezeigt:
     * zuerst die in der gegebenen Reihenfolge, dann die hinten dran gehaengten.
     * Die ersten sind damit checked.
     *
     * @param currOrder Die aktuelle Reihenfolge.
     * @param allItems  Alle Items.
     */
    public JListOrderComponent(Object[] currOrder, Object[] allItems) {
        Object[] sortedAllItems = HorizontalOrderComponent.sortItems(currOrder, allItems);
        // The first currOrder.length entries of the array from sortItems start ticked.
        init(sortedAllItems, currOrder.length);
    }

    void init(Object[] allItems, int separatorPos) {
        // Nulls are rejected up front because the renderer calls toString on every item.
        if (allItems == null)
            throw new NullPointerException("allItems is null!");
        for (int i = 0; i < allItems.length; i++)
            if (allItems[i] == null)
                throw new NullPointerException("item #" + i + " of allItems is null!");

        setLayout(new BorderLayout());

        // Liste aufbauen.
        mListDataVec = new Vector();
        for (int i = 0; i < allItems.length; i++) {
            boolean selected = (i < separatorPos);
            mListDataVec.add(new SelectableItem(allItems[i], selected));
        }

        mList = new JList(mListDataVec);
        mList.setCellRenderer(new SelectableItemRenderer(this));

        // Box anklickbar machen
        mList.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                // Only clicks inside the tick strip toggle a tick; other clicks just change the
                // highlight.
                if (evt.getX() < mSelectionWidth) {
                    int index = mList.locationToIndex(evt.getPoint());
                    if (index != -1) {
                        SelectableItem selectableItem =
                                (SelectableItem) mListDataVec.elementAt(index);
                        selectableItem.mSelected = !selectableItem.mSelected;
                        // The flag change is not signalled through the list model, so the list is
                        // repainted by hand.
                        mList.repaint();
                    }
                }
            }
        });
        add(new JScrollPane(mList));

        // Bedienelemente hinzufuegen
        JPanel p1 = new JPanel();
        add(p1, BorderLayout.EAST);

        JPanel p2 = new JPanel(new GridLayout(0, 1));
        p1.add(p2);

        String msg = Global.RESOURCE.getString("ui.JListOrderComponent.up", "Nach oben");
        mUpButton = new JButton(msg);
        mUpButton.addActionListener(this);
        p2.add(mUpButton);

        msg = Global.RESOURCE.getString("ui.JListOrderComponent.down", "Nach unten");
        mDownButton = new JButton(msg);
        mDownButton.addActionListener(this);
        p2.add(mDownButton);

        msg = Global.RESOURCE.getString("ui.JListOrderComponent.show", "Anzeigen");
        mShowButton = new JButton(msg);
        mShowButton.addActionListener(this);
        p2.add(mShowButton);

        msg = Global.RESOURCE.getString("ui.JListOrderComponent.hide", "Ausblenden");
        mHideButton = new JButton(msg);
        mHideButton.addActionListener(this);
        p2.add(mHideButton);
    }

    /**
     * @return Die angezeigten Items in der gewaehlten Reihenfolge.
     */
    public Object[] getOrder() {
        Vector selectedItemsVec = new Vector();
        // Unticked items are dropped; if nothing is ticked the result is an empty array.
        for (int i = 0; i < mListDataVec.size(); i++) {
            SelectableItem currSelectableItem =
                    (SelectableItem) mListDataVec.elementAt(i);
            if (currSelectableItem.mSelected)
                selectedItemsVec.add(currSelectableItem.mItem);
        }
        Object[] asArray = new Object[selectedItemsVec.size()];
        selectedItemsVec.copyInto(asArray);
        return asArray;
    }

    /**
     * Fuegt die selektierten Eintraege nrRows weiter unten in die Liste.
     * Wenn nrRows<0, wird in die andere Richtung gewandert.
     */
    protected void moveSelectedItems(int nrRows) {
        // Indices come back in ascending order, so selection[0] is the topmost highlighted row.
        int[] selection = mList.getSelectedIndices();
        if (selection.length == 0)
            return;

        // The block start is clamped to 0..size-count. Example: 5 rows, selection {1,3}, nrRows 1
        // gives insertPos 2, within the limit of 3.
        int insertPos = selection[0] + nrRows;
        if (insertPos < 0)
            insertPos = 0;
        if (insertPos > mListDataVec.size() - selection.length)
            insertPos = mListDataVec.size() - selection.length;

        Object[] selectedRows = new Object[selection.length];

        // Loeschen
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            // Removing from the highest index down keeps the lower indices valid. For {1,3} on A B
            // C D E, D then B are removed, leaving A C E, and reinsertion at 2 gives A C B D E.
            selectedRows[i] = mListDataVec.elementAt(selection[i]);
            mListDataVec.removeElementAt(selection[i]);
        }

        // Verschieben
        for (int i = 0; i < selectedRows.length; i++)
            mListDataVec.insertElementAt(selectedRows[i], insertPos + i);
        // The JList's model is not told about direct changes to the Vector, so the data is set
        // again to refresh it.
        mList.setListData(mListDataVec);

        // The moved block stays highlighted, so repeated presses keep moving the same rows, now
        // contiguous even if the selection was not.
        mList.getSelectionModel().setSelectionInterval(insertPos, insertPos + selection.length - 1);

        int scrollPos = insertPos;
        // When moving down, the row below the block is scrolled into view, so the user can see
        // where the next press will land.
        if (nrRows > 0)
            scrollPos += selection.length;
        mList.ensureIndexIsVisible(scrollPos);
    }

    /**
     * Ein- oder ausblenden der Items.
     */
    protected void setSelectionSelected(boolean selected) {
        // Changes only the tick flag of highlighted rows; the highlight itself stays as it is.
        int[] selection = mList.getSelectedIndices();
        for (int i = selection.length - 1; i >= 0; i--) {
            SelectableItem currSelectableItem =
                    (SelectableItem) mListDataVec.elementAt(selection[i]);
            currSelectableItem.mSelected = selected;
        }
        mList.repaint();
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == mUpButton)
            moveSelectedItems(-1);
        else if (evt.getSource() == mDownButton)
            moveSelectedItems(1);
        else if (evt.getSource() == mShowButton)
            setSelectionSelected(true);
        else if (evt.getSource() == mHideButton)
            setSelectionSelected(false);
    }

    /**
     * Pairs one item with its tick flag; getOrder returns mItem only when mSelected is set.
     */
    class SelectableItem {
        Object mItem;
        boolean mSelected;

        public SelectableItem(Object item, boolean selected) {
            mItem = item;
            mSelected = selected;
        }
    }
}
