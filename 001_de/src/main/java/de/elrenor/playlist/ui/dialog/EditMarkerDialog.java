/*
 * Edits a working list of markers in a dialog. The constructor copies MarkerManager's marker array
 * into a DefaultListModel, and the toolbar buttons insert, remove and reorder entries in that
 * model. An editor panel below the list changes the colour and text of the selected entry by
 * writing into the Marker objects held in the model. Every selection change runs
 * markerListSelectionChanged, which enables the controls and loads the selected marker into the
 * editor. Only ok() passes the list back to MarkerManager; cancel just disposes the dialog.
 */
package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.playlist.data.Marker;
import de.elrenor.playlist.data.MarkerManager;
import de.elrenor.tools.ui.AbstractDialog;
import de.elrenor.tools.ui.ColorIcon;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Dialog zum Bearbeiten der Marker. (Alle Einträge einer JList b.z.w DefaultListModel)</p>
 *
 */
public class EditMarkerDialog extends AbstractDialog
{

  /**
   * Delete, up and down are enabled or disabled in markerListSelectionChanged, based on the
   * current selection and the list size.
   */
  private JButton mNewBt;
  private JButton mDeleteBt;
  private JButton mUpBt;
  private JButton mDownBt;
  /**
   * Working list of Marker objects; its order when OK is pressed becomes the order handed to
   * MarkerManager.
   */
  private DefaultListModel mMarkerListModel;
  private JList mMarkerList;

  private JLabel mColorLb;
  private JLabel mColorIconLb;
  private JLabel mTextLb;
  /**
   * The icon is painted by mColorIconLb, so every setColor call is followed by a repaint of that
   * label, or the old colour stays visible.
   */
  private ColorIcon mColorIcon;
  private JButton mColorBt;
  private JTextField mTextTF;

  private JButton mOkBt;
  private JButton mCancelBt;

  /**
   * Konstruktor.
   */
  public EditMarkerDialog(Component parent)
  {
    super(parent);

    //Dialogtitel
    String msg = Constants.RESOURCE.getString("ui.EditMarkerDialog.title", "Markierungen bearbeiten");
    setTitle(msg);

    JPanel main = new JPanel(new BorderLayout());
    main.setBorder(Constants.DIALOG_BORDER);
    setContentPane(main);

    //Toolbar mit new, delete, up und down
    JPanel toolbarPn = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    main.add(toolbarPn, BorderLayout.NORTH);

    //new-Button
    String imgFilename = "/de/elrenor/playlist/img/New24.gif";
    //Tooltip für new-Button
    msg = Constants.RESOURCE.getString("ui.EditMarkerDialog.newBt", "Erstellt eine neue Zeile");
    mNewBt = UiToolkit.createToolBarButtonOfJar(msg, imgFilename);
    mNewBt.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        newMarker();
      }
    });
    toolbarPn.add(mNewBt);

    //delete-Button
    imgFilename = "/de/elrenor/playlist/img/Delete24.gif";
    //Tooltip für delete-Button
    msg = Constants.RESOURCE.getString("ui.EditMarkerDialog.deleteBt", "Löscht die markierte Zeile");
    mDeleteBt = UiToolkit.createToolBarButtonOfJar(msg, imgFilename);
    mDeleteBt.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        deleteMarker();
      }
    });
    toolbarPn.add(mDeleteBt);

    //up-Button
    imgFilename = "/de/elrenor/playlist/img/Up24.gif";
    //Tooltip für up-Button
    msg = Constants.RESOURCE.getString("ui.EditMarkerDialog.upBt", "Bewegt die markierte Zeile nach oben");
    mUpBt = UiToolkit.createToolBarButtonOfJar(msg, imgFilename);
    mUpBt.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        moveRow(- 1);
      }
    });
    toolbarPn.add(mUpBt);

    //down-Button
    imgFilename = "/de/elrenor/playlist/img/Down24.gif";
    //Tooltip für down-Button
    msg = Constants.RESOURCE.getString("ui.EditMarkerDialog.downBt", "Bewegt die markierte Zeile nach unten");
    mDownBt = UiToolkit.createToolBarButtonOfJar(msg, imgFilename);
    mDownBt.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        moveRow(1);
      }
    });
    toolbarPn.add(mDownBt);

    //ZentralPanel
    JPanel centerPn = new JPanel(new BorderLayout());
    main.add(centerPn, BorderLayout.CENTER);

    //Marker-Liste
    int i;
    Marker[] markerArr;
    markerArr = MarkerManager.getInstance().getMarkerArray(false);
    mMarkerListModel = new DefaultListModel<>();
    // Reserves room for all markers at once before the loop appends them one by one.
    mMarkerListModel.ensureCapacity(markerArr.length);
    for (i = 0; i < markerArr.length; i ++)
    {
      mMarkerListModel.addElement(markerArr[i]);
    }

    mMarkerList = new JList<>(mMarkerListModel);
    // The renderer comes from MarkerManager, so the list shows each marker's colour and text;
    // after a marker is changed in place, the list is repainted to update the row.
    mMarkerList.setCellRenderer(MarkerManager.getInstance().createMarkerRenderer());
    mMarkerList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent evt)
      {
        markerListSelectionChanged();
      }
    });
    centerPn.add(new JScrollPane(mMarkerList), BorderLayout.CENTER);

    //Editor-Panel
    JPanel editorPn = new JPanel(new TabLayout(2));
    //Überschrift fürs Editor-Panel
    msg = Constants.RESOURCE.getString("ui.EditMarkerDialog.editMarker", "Markierung bearbeiten");
    editorPn.setBorder(BorderFactory.createTitledBorder(msg));
    centerPn.add(editorPn, BorderLayout.SOUTH);

    //Farb-Editor
    //Farb-Beschriftung
    msg = Constants.RESOURCE.getString("ui.EditMarkerDialog.color", "Farbe");
    mColorLb = new JLabel(msg);
    editorPn.add(mColorLb);

    JPanel colorPn = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    editorPn.add(colorPn);
    mColorIcon = new ColorIcon();
    mColorIconLb = new JLabel(" ", mColorIcon, JLabel.LEADING);
    colorPn.add(mColorIconLb);

    //Farbauswahl
    mColorBt = new JButton("...");
    mColorBt.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        changeColor();
      }
    });
    colorPn.add(mColorBt);

    //Anzeigetext
    //Beschriftung für Anzeigetext
    msg = Constants.RESOURCE.getString("ui.EditMarkerDialog.text", "Text");
    mTextLb = new JLabel(msg);
    editorPn.add(mTextLb);

    //Anzeigetext TF
    mTextTF = new JTextField(15);
    // The caret listener calls changeText on every caret movement, and each edit moves the caret,
    // so the selected marker follows the field while the user types.
    mTextTF.addCaretListener(new CaretListener()
    {
      public void caretUpdate(CaretEvent evt)
      {
        changeText();
      }
    });
    editorPn.add(mTextTF);

    //Farbauswahl-Button an TF-Höhe anpassen
    Dimension size = mColorBt.getPreferredSize();
    // Only the height is changed, to match the text field's preferred height, so the "..." button
    // lines up with the field in the editor grid.
    size.height = mTextTF.getPreferredSize().height;
    mColorBt.setPreferredSize(size);

    //OK- und Abbrechen-Button
    JPanel buttonPn = new JPanel();
    main.add(buttonPn, BorderLayout.SOUTH);
    //OK-Button
    msg = Constants.RESOURCE.getString("shared.ok", "OK");
    buttonPn.add(mOkBt = new JButton(msg));
    mOkBt.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        ok();
      }
    });
    // Makes Enter in the dialog trigger OK.
    getDialog().getRootPane().setDefaultButton(mOkBt);
    //Cancel-Button
    msg = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
    buttonPn.add(mCancelBt = new JButton(msg));
    mCancelBt.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        dispose();
      }
    });

    //GUI aktualisieren
    markerListSelectionChanged();

    // At this point nothing is selected, so the previous call has disabled the editor and the
    // delete, up and down buttons before the dialog is sized.
    pack();
  }


  /**
   * Erstellt einen neuen Marker.
   */
  private void newMarker()
  {
    //Position für neue Einträge bestimmen
    int selection = mMarkerList.getSelectedIndex();
    // With a selection, the new marker goes in at the selected index and pushes the selected row
    // down; e.g. selection 2 in five rows puts the new marker at 2 and the old one at 3. Without a
    // selection it is appended at the end.
    int insertPos;
    if (selection != - 1)
    {
      insertPos = selection;
    }
    else
    {
      insertPos = mMarkerListModel.size();
    }

    //Marker an der Position platzieren
    mMarkerListModel.add(insertPos, new Marker(Color.red, null));
    // Selecting the new row fires the selection listener, which loads its red colour and empty
    // text into the editor.
    mMarkerList.setSelectedIndex(insertPos);
    mMarkerList.ensureIndexIsVisible(insertPos);
  }


  /**
   * Löscht den aktuell markierten Eintrag.
   */
  private void deleteMarker()
  {
    int selection = mMarkerList.getSelectedIndex();
    // Without a selection the button does nothing; it is also disabled in that state.
    if (selection != - 1)
    {
      //Löschen
      mMarkerListModel.remove(selection);
    }
  }


  /**
   * Bewegt den aktuell markierten Eintrag um <i>count</i> Zeilen.
   * Würde der Eintrag dabei aus der Liste hinaus bewegt, passiert nichts.
   *
   * @param   count Zahl der Positionen um die Verschoben werden soll.
   */
  private void moveRow(int count)
  {
    int selection = mMarkerList.getSelectedIndex();
    // count is only ever -1 or +1 from the buttons; newPos must stay within the list, e.g. moving
    // row 0 up gives -1 and moving the last of four rows down gives 4, and both are rejected.
    int newPos = selection + count;


    if (selection != - 1 && newPos >= 0 && newPos < mMarkerListModel.getSize())
    {
      // Removing first and then inserting at newPos swaps the row with its neighbour; e.g.
      // [a,b,c,d] with b moved down becomes [a,c] after the remove and then [a,c,b,d].
      Object row = mMarkerListModel.remove(selection);
      mMarkerListModel.add(newPos, row);
      // Re-selecting the moved row keeps it the target of the next move and refreshes the button
      // states through the selection listener.
      mMarkerList.setSelectedIndex(newPos);
      mMarkerList.ensureIndexIsVisible(newPos);
    }
  }


  /**
   * Wird aufgerufen, wenn sich die Auswahl in der Marker-Liste ändert.
   */
  private void markerListSelectionChanged()
  {
    int selection = mMarkerList.getSelectedIndex();
    boolean enabled = selection != - 1;

    // Stays null when nothing is selected, so the icon and text field are cleared.
    Color color = null;
    String text = null;
    if (selection != - 1)
    {
      Marker marker = (Marker) mMarkerListModel.get(selection);
      color = marker.getColor();
      text = marker.getText();
    }

    mDeleteBt.setEnabled(enabled);
    // Up needs a row above and down needs a row below; e.g. with three rows and row 2 selected,
    // only up is enabled.
    mUpBt.setEnabled(enabled && selection > 0);
    mDownBt.setEnabled(enabled && selection < mMarkerListModel.size() - 1);

    mColorLb.setEnabled(enabled);
    mColorIcon.setColor(color);
    mColorIconLb.repaint();
    mColorBt.setEnabled(enabled);

    mTextLb.setEnabled(enabled);
    mTextTF.setText(text);
    mTextTF.setEnabled(enabled);
  }


  /**
   * Wird aufgerufen, wenn für einen Marker eine andere Farbe gewählt wurde.
   */
  private void changeColor()
  {
    int selection = mMarkerList.getSelectedIndex();
    if (selection != - 1)
    {
      Marker marker = (Marker) mMarkerListModel.get(selection);
      // The marker's current colour preselects the chooser.
      Color color = marker.getColor();

      //Farbwahl anzeigen
      //Titel des Farbwahl-Dialogs
      String title = Constants.RESOURCE.getString("ui.EditMarkerDialog.chooseColor", "Farbe wählen");
      // showDialog returns null when the chooser is cancelled, and the check below then leaves the
      // marker unchanged.
      color = JColorChooser.showDialog(getDialog(), title, color);

      if (color != null)
      {
        marker.setColor(color);
        mColorIcon.setColor(color);
        mColorIconLb.repaint();
        // The list is repainted because the marker was changed in place and the model fires no
        // change event for that.
        mMarkerList.repaint();
      }
    }
  }


  /**
   * Wird aufgerufen, wenn sich der Inhalt des Marker-Textfelds ändert.
   */
  private void changeText()
  {
    int selection = mMarkerList.getSelectedIndex();
    if (selection != - 1)
    {
      Marker marker = (Marker) mMarkerListModel.get(selection);
      // Writes the whole field text into the selected marker on each caret update; the repaint
      // then shows it in the list row.
      marker.setText(mTextTF.getText());

      mMarkerList.repaint();
    }
  }


  /**
   * Behandelt den OK-Button.
   */
  private void ok()
  {
    Marker[] markerArr;
    markerArr = new Marker[mMarkerListModel.size()];
    // copyInto fills the array in list order, so the rows as they appear in the dialog become the
    // new marker order in MarkerManager.
    mMarkerListModel.copyInto(markerArr);
    MarkerManager.getInstance().setMarkerArray(markerArr);

    dispose();
  }

}
