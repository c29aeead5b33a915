/*
 * Shows a print preview with one tab per page image, each image inside a scroll pane as a
 * PageComponent. The constructor stores the images and their size before init builds the tabs,
 * because every PageComponent reads imageGroesse from this dialog as its preferred size. After
 * packing, the dialog is widened and clamped to the screen size.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class DruckVorschauDialog extends AbstractDialog {
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anfang Klassenvariable
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final ResourceManager mRes = Constants.RESOURCE;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anfang Instanzvariable
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private Vector imageVector;        
    /**
     * Shared by all pages as their preferred size.
     */
    Dimension imageGroesse;
    JButton mCloseButton;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anfang Konstruktoren
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public DruckVorschauDialog(Component parent, Vector imageVector, Dimension imageGroesse) {
        super(parent);
        this.imageVector = imageVector;        
        this.imageGroesse = imageGroesse;
        init();
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Anfang Methoden
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void init() {        
        String msg = mRes.getString("dialog.DruckVorschauDialog.title", "Druckvorschau");
        setTitle(msg);

        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(Constants.DIALOG_BORDER);
        setContentPane(main);
        
        JTabbedPane t = new JTabbedPane();        
        main.add(t,BorderLayout.CENTER);

        // Every element must be a java.awt.Image, otherwise the cast fails; tab titles count from
        // 1, so index 0 becomes "Seite 1".
        for (int seite = 0;seite < imageVector.size();seite++) {      
            Image seiteImage = (Image)(imageVector.elementAt(seite));
            JComponent seiteComponent = new PageComponent(this,seiteImage); 
            JScrollPane scrollpane =new JScrollPane(seiteComponent);            
            Object[] args = new Object[] { new Integer(seite + 1) };
            msg = mRes.getString("dialog.DruckVorschauDialog.page", "Seite {0}", args);                                                                                                
            t.addTab(msg,null,scrollpane);
        }

        JPanel p1 = new JPanel();
        main.add(p1, BorderLayout.SOUTH);
        
        msg = mRes.getString("shared.close", "Schließen");
        mCloseButton = new JButton(msg);
        mCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        p1.add(mCloseButton);
                
        setDefaultButton(mCloseButton);
        
        // Packing first gives the natural size that the clamping below starts from.
        pack();

        Dimension thisSize = getDialog().getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The packed width is increased by 16 but never beyond the screen width, and the height is
        // capped at screen height minus 60. For example, a packed 800x1200 dialog on a 1280x1024
        // screen becomes 816x964.
        getDialog().setSize(new Dimension(Math.min(thisSize.width + 16, screenSize.width), 
                                        Math.min(thisSize.height,screenSize.height - 60)));        
    }        
}
