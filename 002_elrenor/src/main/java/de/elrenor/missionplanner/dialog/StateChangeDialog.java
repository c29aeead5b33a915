/*
 * A non-modal dialog that queues pending status changes for units and shows them one at a time,
 * each as a StateChangeTab. addTab appends entries to mTabList, and setCurrentTab shows the entry
 * at mCurrentTabIndex, clamped to the list. Only the first entry can be confirmed or discarded.
 * handleOk saves that entry, removes it, repaints the mission map, and passes the unit's possibly
 * changed location to the remaining entries of the same unit. After each change in the number of
 * entries, tabCountChanged either hides the dialog or re-packs and repositions it.
 */
package de.elrenor.missionplanner.dialog;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.ImageToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog zum Ändern des Status von Einheiten.
 */
public class StateChangeDialog extends AbstractDialog {
   
   /**
    * Shared localisation source; each lookup carries a German fallback text.
    */
   private final static ResourceManager mRes = Constants.RESOURCE;
   
   
   private Component mParent;
   private Einsatz mMission;
   private JLabel mTabTitleLb;
   private JPanel mTabPanel;
   /**
    * Entries are kept in arrival order. Index 0 is the oldest entry and the only one that OK or
    * discard act on.
    */
   private ArrayList mTabList;   // Elemente: StateChangeTab
   /**
    * Kept within the list's range by setCurrentTab, but left unchanged when the list becomes
    * empty.
    */
   private int mCurrentTabIndex;
   
   private JButton mBackBt;
   private JButton mForwardBt;
   private JButton mOkBt;
   private JButton mDiscardBt;
   
   
   public StateChangeDialog(Component parent, Einsatz mission) {
      super(parent);
      mParent = parent;
      mMission = mission;
      
      // Non-modal, so showing the dialog does not block the caller and further addTab calls can
      // arrive while it is open.
      getDialog().setModal(false);
      JPanel main = new JPanel(new BorderLayout());
      main.setBorder(Constants.DIALOG_BORDER);
      setContentPane(main);
      
      mTabTitleLb = new JLabel();
      mTabTitleLb.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
      main.add(mTabTitleLb, BorderLayout.NORTH);
      
      mTabPanel = new JPanel(new BorderLayout());
      main.add(mTabPanel, BorderLayout.CENTER);
      
      JPanel buttonPn = new JPanel();
      main.add(buttonPn, BorderLayout.SOUTH);
      
      String msg;
      Icon icon;
      
      msg = mRes.getString("shared.back", "Zurück");
      icon = ImageToolkit.createImageIconOfJar("/de/elrenor/missionplanner/img/Back16.gif");
      mBackBt = new JButton(icon);
      mBackBt.setToolTipText(msg);
      mBackBt.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // An index of -1 is clamped to 0 by setCurrentTab; the button is also disabled on the
            // first entry.
            setCurrentTab(mCurrentTabIndex - 1);
         }
      });
      buttonPn.add(mBackBt);
      
      msg = mRes.getString("shared.forward", "Weiter");
      icon = ImageToolkit.createImageIconOfJar("/de/elrenor/missionplanner/img/Forward16.gif");
      mForwardBt = new JButton(icon);
      mForwardBt.setToolTipText(msg);
      mForwardBt.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            setCurrentTab(mCurrentTabIndex + 1);
         }
      });
      buttonPn.add(mForwardBt);
      
      msg = mRes.getString("shared.ok", "OK");
      mOkBt = new JButton(msg);
      mOkBt.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            handleOk();
         }
      });
      buttonPn.add(mOkBt);
      // Enter in the dialog triggers OK.
      setDefaultButton(mOkBt);
      
      msg = mRes.getString("shared.discard", "Verwerfen");
      mDiscardBt = new JButton(msg);
      mDiscardBt.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            handleDiscard();
         }
      });
      buttonPn.add(mDiscardBt);
      
      mTabList = new ArrayList();
   }
   
   
   
   /**
    * Applies the displayed entry, which is always index 0 because OK is disabled elsewhere. If
    * saveValues returns false, nothing is removed.
    */
   private void handleOk() {
      StateChangeTab tab = getSelectedTab();
      if (!tab.saveValues()) return;
      
      mTabList.remove(tab);
      // Re-selecting the same index shows the entry that moved up. With three entries at index 0,
      // removal leaves two and index 0 now holds the former second entry.
      setCurrentTab(mCurrentTabIndex);
      tabCountChanged();
      
      // Karte neu zeichnen, da sich der Status einer Einheit geändert hat
      mMission.getKartePanel().repaint();
      
      // Standort der restlichen Einträge dieser Einheit setzen. Er kann
      // geändert worden sein. Das muss für die anderen Einträge dieser
      // Einheit berücksichtigt werden
      Einheit unit = tab.getUnit();
      // Matches by object identity, so only entries created for this very unit object receive the
      // new location.
      for (int i=0; i<mTabList.size(); i++) {
         StateChangeTab currTab = (StateChangeTab)mTabList.get(i);
         if (currTab.getUnit() == unit)
            currTab.setLocation(unit.getLocation());
      }
   }
   
   
   /**
    * Drops the head entry without writing anything to the unit, then advances the same way OK
    * does.
    */
   private void handleDiscard() {
      StateChangeTab tab = getSelectedTab();
      mTabList.remove(tab);
      setCurrentTab(mCurrentTabIndex);
      tabCountChanged();
   }
   
   
   /**
    * Precondition: the list must not be empty, otherwise ArrayList.get throws.
    */
   private StateChangeTab getSelectedTab() {
      return (StateChangeTab)mTabList.get(mCurrentTabIndex);
   }
   
   
   /**
    * New entries go to the end. Only the very first entry is displayed directly; later ones only
    * update the title counter and the navigation buttons.
    */
   public void addTab(Einheit unit, State state, String comment) {
      StateChangeTab tab = new StateChangeTab(mMission, unit, state, comment);
      mTabList.add(tab);
      if (mTabList.size() == 1)
         setCurrentTab(0);
      
      tabCountChanged();
   }   
   
   
   /**
    * Does nothing on an empty list. Out-of-range indices are clamped, e.g. index 2 with two
    * entries becomes 1.
    */
   private void setCurrentTab(int index) {
      if (mTabList.size() == 0) return;
      
      if (index < 0) index = 0;
      if (index >= mTabList.size())
         index = mTabList.size() - 1;
      
      mCurrentTabIndex = index;
      StateChangeTab tab = getSelectedTab();
      
      mTabTitleLb.setText(tab.getTitle());
      
      // The shared centre panel holds exactly one entry's panel at a time.
      mTabPanel.removeAll();
      mTabPanel.add(tab.getPanel());
      mTabPanel.revalidate();
      mTabPanel.repaint();
      
      updateEnabled();
   }
   
   
   /**
    * Called after every add or removal; the dialog is re-packed because entries can differ in
    * size.
    */
   private void tabCountChanged() {
      if (mTabList.size() == 0) {
         getDialog().setVisible(false);
         
      } else {
         updateEnabled();
         pack();
         showInCornerOf(mParent, 4, 1);
      }
   }
   
   
   /**
    * Title counter is 1-based: index 0 of 3 entries gives "Statusmeldung 1 von 3".
    */
   private void updateEnabled() {
      String msg = mRes.getString("dialog.StateChangeDialog.title",
                                  "Statusmeldung {0} von {1}",
                                  new Integer(mCurrentTabIndex + 1),
                                  new Integer(mTabList.size()));
      getDialog().setTitle(msg);
      
      mBackBt.setEnabled(mCurrentTabIndex > 0);
      // Forward is enabled only when a later entry exists; with one entry, both arrows are off.
      mForwardBt.setEnabled(mCurrentTabIndex < mTabList.size() - 1);
      
      // OK ist nur möglich, wenn der 1. Eintrag angezeigt wird
      mOkBt.setEnabled(mCurrentTabIndex == 0);
      
      // Verwerfen ist wie OK zu behandeln
      mDiscardBt.setEnabled(mCurrentTabIndex == 0);
   }
}
