/*
 * Lets the user maintain the ordered list of status messages (State objects) of the mission
 * configuration. The constructor takes a config from Global and copies its state array into a list
 * model. It also builds a toolbar for new, delete, move up, move down and edit, plus a button that
 * reloads the default states. All edits change only the list model until savePreferences. That
 * method compares the model with the config's array and, on a difference, writes the model into
 * the config and hands it to Global. Selection changes drive updateButtons, which keeps the
 * toolbar in step with the list.
 */
package de.elrenor.missionplanner.pref;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.liste.MutableMissionConfig;
import de.elrenor.missionplanner.liste.State;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.prop.AbstractPreferencesTab;
import de.elrenor.tools.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tab der Einstellungen für die Statusmeldungen.
 *
 */
public class StatePreferencesTab extends AbstractPreferencesTab {

    private static final ResourceManager mRes = Constants.RESOURCE;

    private JPanel mToolBar;
    private JButton mNewBt;
    private JButton mDeleteBt;
    private JButton mUpBt;
    private JButton mDownBt;
    private JButton mEditBt;

    /**
     * Raw JList and DefaultListModel, so reads from the model return Object and are cast to State.
     */
    private JList mStateList;
    private DefaultListModel mStateListModel;
    private JButton mUseDefaultStatesBt;

    /**
     * Config taken once at construction; its state array is the baseline for statesHaveChanged,
     * and the same object is written and passed to Global on save.
     */
    private MutableMissionConfig mMissionConfig;

    public StatePreferencesTab() {
        super();

        setLayout(new BorderLayout());

        // Toolbar oben
        mToolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        add(mToolBar, BorderLayout.NORTH);
        {
            String msg = mRes.getString("pref.StatePreferencesTab.newRow",
                "Neue Zeile (Einfg)");
            mNewBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Add24.gif"); //$NON-NLS-1$
            mNewBt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    newRow();
                }
            });
            mToolBar.add(mNewBt);

            msg = mRes.getString("pref.StatePreferencesTab.deleteRow",
                "Markierte Zeilen löschen (Entf)");
            mDeleteBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Delete24.gif"); //$NON-NLS-1$
            mDeleteBt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    deleteSelection();
                }
            });
            mToolBar.add(mDeleteBt);

            msg = mRes.getString("pref.StatePreferencesTab.rowsUp",
                "Markierte Zeilen nach oben verschieben (Alt+Pfeil oben)");
            mUpBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Up24.gif"); //$NON-NLS-1$
            mUpBt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Direction -1 moves the selected rows up and +1 down; updateButtons asks
                    // canMoveSelection with the same direction to enable each button.
                    UiToolkit.moveSelection(mStateList, -1);
                }
            });
            mToolBar.add(mUpBt);

            msg = mRes.getString("pref.StatePreferencesTab.rowsDown",
                "Markierte Zeilen nach unten verschieben (Alt+Pfeil unten)");
            mDownBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Down24.gif"); //$NON-NLS-1$
            mDownBt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    UiToolkit.moveSelection(mStateList, 1);
                }
            });
            mToolBar.add(mDownBt);

            msg = mRes.getString("pref.StatePreferencesTab.editRows",
                "Markierte Zeilen bearbeiten (Alt+Enter)");
            mEditBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Edit24.gif"); //$NON-NLS-1$
            mEditBt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    editSelection();
                }

            });
            mToolBar.add(mEditBt);
        }

        mMissionConfig = Global.getInstance().createMissionConfig();
        // The list starts with the config's states in their stored order.
        State[] stateArr = mMissionConfig.getStateArr();
        mStateListModel = new DefaultListModel<State> ();
        for (int i = 0; i < stateArr.length; i++) {
            mStateListModel.addElement(stateArr[i]);
        }
        mStateList = new JList(mStateListModel);
        // Every selection change re-evaluates which toolbar buttons are enabled.
        mStateList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged (ListSelectionEvent evt) {
                updateButtons();
            }  
        });
        add(new JScrollPane(mStateList), BorderLayout.CENTER);

        JPanel p1 = new JPanel();
        add(p1, BorderLayout.SOUTH);

        {
            String msg = mRes.getString("pref.StatePreferencesTab.useDefaultStates",
                "Standard-Statusmeldungen nutzen");
            mUseDefaultStatesBt = new JButton(msg);
            mUseDefaultStatesBt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    useDefaultStates();
                }
            });
            p1.add(mUseDefaultStatesBt);
        }

        // Initial call, because nothing is selected yet and so no selection event has fired; with
        // nothing selected, delete and edit start disabled.
        updateButtons();
    }

    private void updateButtons() {
        // JList reports -1 when no row is selected; delete and edit only need some selection,
        // while up and down depend on where the selection sits.
        boolean somethingIsSelected = mStateList.getSelectedIndex() != -1;
        mUpBt.setEnabled(UiToolkit.canMoveSelection(mStateList, -1));
        mDownBt.setEnabled(UiToolkit.canMoveSelection(mStateList, +1));
        mDeleteBt.setEnabled(somethingIsSelected);
        mEditBt.setEnabled(somethingIsSelected);

    }

    private void newRow() {
        // Without a State argument the dialog starts empty; a null result from getState leaves the
        // list unchanged.
        EditStateDialog dlg = new EditStateDialog(this);
        dlg.centerAndShow();
        State newState = dlg.getState();
        if (newState != null) {
            mStateListModel.addElement(newState);

            // Die neue Zeile ist selektiert und sichtbar
            int rowCount = mStateListModel.size();
            // The appended row is the last one: with 5 rows after adding, index 4 is selected and
            // scrolled into view.
            mStateList.setSelectedIndex(rowCount - 1);
            mStateList.ensureIndexIsVisible(rowCount - 1);
        }
    }

    private void deleteSelection() {
        // JList returns the selected indices in ascending order, which the backward loop below
        // relies on.
        int[] selZeilen = mStateList.getSelectedIndices();
        if (selZeilen.length == 0) {
            String msg = mRes.getString("pref.StatePreferencesTab.error.1",
                "Sie müssen erst eine Zeile markieren!");
            // Delete with nothing selected shows a message instead of silently doing nothing.
            UiToolkit.showMessageDialog(this, msg);
        }
        else {
            String msg = mRes.getString("pref.StatePreferencesTab.question.1",
                "Sollen die markierten Zeilen gelöscht werden?");
            // Rows are removed only after a yes answer.
            boolean loeschen = UiToolkit.showYesNoDialog(this, msg);
            if (loeschen) {
                // Von hinten aus löschen, damit keine Indexverschiebungen
                // auftreten
                for (int i = selZeilen.length - 1; i >= 0; i--) {
                    // Example: with rows 1 and 3 selected, index 3 is removed first, then 1; going
                    // forward would remove 1 first, shift the old row 4 into index 3 and delete it
                    // instead.
                    mStateListModel.remove(selZeilen[i]);
                }
            }
        }
    }

    private void editSelection() {
        // With several rows selected, getSelectedIndex returns the lowest one, so only that row is
        // edited.
        int selIndex = mStateList.getSelectedIndex();
        if (selIndex == -1) {
            // Es ist nichts gewählt. Sollte bei aktivem Button eigentlich
            // nicht vorkommen, aber sicher ist sicher.
            return;
        }
        State selState = (State) mStateListModel.get(selIndex);

        EditStateDialog dlg = new EditStateDialog(this, selState);
        dlg.centerAndShow();
        State newState = dlg.getState();
        if (newState != null) {
            // The returned State replaces the old entry at the same position, so the order is
            // kept; a null result keeps the old entry.
            mStateListModel.set(selIndex, newState);

            // Die bearbeitete Zeile ist selektiert und sichtbar
            mStateList.setSelectedIndex(selIndex);
            mStateList.ensureIndexIsVisible(selIndex);
        }
    }

    private void useDefaultStates() {
        // Replaces the whole list, including unsaved edits, with the default states in their
        // defined order; nothing reaches the config until savePreferences.
        mStateListModel.removeAllElements();
        State[] stateArr = State.DEFAULT_STATE_ARR;
        for (int i = 0; i < stateArr.length; i++) {
            mStateListModel.addElement(stateArr[i]);
        }
    }

    /** Haben sich die Statusmeldungen geändert? */
    private boolean statesHaveChanged() {
        State[] stateArr = mMissionConfig.getStateArr();
        // Different lengths mean a change without looking at any element, e.g. 4 stored states
        // against 5 rows.
        if (stateArr.length != mStateListModel.size()) {
            return true;
        }

        for (int i = 0; i < stateArr.length; i++) {
            // Compares references, not equals, so an equal but distinct State counts as changed,
            // as does a reordering: stored [a, b] against rows [b, a] differs at index 0.
            if (stateArr[i] != mStateListModel.get(i)) {
                return true;
            }
        }

        return false;
    }

    public String getTitle() {
        return mRes.getString("pref.StatePreferencesTab.title", "Statusmeldungen");
    }

    public boolean savePreferences() {
        // The inherited save runs first; if it fails, the states are left untouched and false is
        // returned.
        boolean succeed = super.savePreferences();
        if (!succeed) {
            return false;
        }
        // Speichern der Statusmeldungen. Hier ist etwas Spezial-Behandlung
        // fällig: Im Gegensatz zu den anderen Einstellungen wollen wir hier
        // nicht alle Einsätze anpassen. Also programmieren wir einmal
        // vorbei an der Datenhaltung
        if (statesHaveChanged()) {
            // The notice appears only when the states differ, and before the new array is written.
            String msg = mRes.getString("pref.StatePreferencesTab.saveMessage",
                "Die Änderungen an den Statusmeldungen wirken sich erst beim nächsten Öffnen eines Einsatzes aus.");
            UiToolkit.showMessageDialog(this, msg);
            // The model's rows are copied into a fresh array in list order and then set on the
            // config.
            State[] stateArr = new State[mStateListModel.size()];
            for (int i = 0; i < stateArr.length; i++) {
                stateArr[i] = (State) mStateListModel.get(i);
            }
            mMissionConfig.setStateArr(stateArr);
            // Die neuen States in das Zentralobjekt übernehmen
            Global.getInstance().inheritMissionConfig(mMissionConfig);
            return true;
        }
        else {
            // With no change in the states, the save still counts as successful.
            return true;
        }
    }
}
