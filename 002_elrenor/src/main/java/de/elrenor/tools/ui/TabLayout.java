package de.elrenor.tools.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Ordnet die Komponenten zeilenweise in einer Tabelle mit fester Spaltenzahl an. Jede Spalte
 * ist so breit wie ihre breiteste Zelle, jede Zeile so hoch wie ihre hoechste; ueberzaehlige
 * Breite erhaelt die letzte Spalte.
 */
public class TabLayout implements LayoutManager {
    private static final int GAP = 2;
    private final int mColumns;

    public TabLayout(int columns) {
        mColumns = columns;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public void layoutContainer(Container parent) {
        int[] widths = new int[mColumns];
        // mColumns must be at least 1; otherwise rowCount divides by zero and the arrays have no
        // last column.
        int[] heights = new int[rowCount(parent)];
        measure(parent, true, widths, heights);
        Insets insets = parent.getInsets();
        // Only the width is stretched. If the parent is narrower than preferred, the columns keep
        // their preferred widths and are cut off at the right. Rows never grow.
        int extra = parent.getWidth() - layoutSize(parent, true).width;
        if (extra > 0) {
            widths[mColumns - 1] += extra;
        }
        int y = insets.top;
        for (int row = 0; row < heights.length; row++) {
            int x = insets.left;
            for (int col = 0; col < mColumns; col++) {
                int index = row * mColumns + col;
                // The last row may be short; its empty cells are skipped but still advance x.
                if (index < parent.getComponentCount()) {
                    parent.getComponent(index).setBounds(x, y, widths[col], heights[row]);
                }
                x += widths[col] + GAP;
            }
            y += heights[row] + GAP;
        }
    }

    private int rowCount(Container parent) {
        // Rounds up: 7 components in 3 columns take 3 rows.
        return (parent.getComponentCount() + mColumns - 1) / mColumns;
    }

    private void measure(Container parent, boolean preferred, int[] widths, int[] heights) {
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component comp = parent.getComponent(i);
            // An invisible component counts as 0x0 but keeps its cell, so the components after it
            // stay in their columns.
            Dimension size = comp.isVisible() ? (preferred ? comp.getPreferredSize() : comp.getMinimumSize()) : new Dimension();
            // Component i goes to column i % mColumns and row i / mColumns: with 3 columns,
            // component 4 is in row 1, column 1.
            widths[i % mColumns] = Math.max(widths[i % mColumns], size.width);
            heights[i / mColumns] = Math.max(heights[i / mColumns], size.height);
        }
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        int[] widths = new int[mColumns];
        int[] heights = new int[rowCount(parent)];
        measure(parent, preferred, widths, heights);
        Insets insets = parent.getInsets();
        Dimension size = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
        for (int i = 0; i < widths.length; i++) {
            // Gaps lie only between cells, not at the edges: 3 columns of 50 give 3*50 + 2*2 = 154
            // plus the insets.
            size.width += widths[i] + (i > 0 ? GAP : 0);
        }
        for (int i = 0; i < heights.length; i++) {
            size.height += heights[i] + (i > 0 ? GAP : 0);
        }
        return size;
    }
}
