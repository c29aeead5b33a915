/*
 * A Swing dialog for editing the list of markers held by MarkerManager: the user adds, deletes,
 * reorders, recolors and retexts rows. The constructor copies MarkerManager's marker array into a
 * DefaultListModel, and every later edit works on that model and on the Marker objects it holds.
 * markerListSelectionChanged keeps the toolbar buttons and the color and text editor in step with
 * the selected row. Only ok() passes the model's current rows and order back through
 * setMarkerArray, while Cancel just disposes, so added, deleted or moved rows reach MarkerManager
 * only on OK.
 */
package de.elrenor.playlist.ui;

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
import java.awt.Container;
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

public class EditMarkerDialog extends AbstractDialog
{
	private JButton mNewBt;
	private JButton mDeleteBt;
	private JButton mUpBt;
	private JButton mDownBt;

	/**
	 * Holds the Marker objects shown by mMarkerList; a row index of the list is the same index in
	 * this model, and the order here is the order that ok() writes back.
	 */
	private DefaultListModel mMarkerListModel;
	private JList mMarkerList;

	private JLabel mColorLb;
	private JLabel mColorIconLb;
	private JLabel mTextLb;

	private ColorIcon mColorIcon;
	private JButton mColorBt;
	private JTextField mTextTF;

	private JButton mOkBt;
	private JButton mCancelBt;

	public EditMarkerDialog(Component pParent)
	{
		super(pParent);

		setTitle(Constants.RESOURCE.getString("ui.EditMarkerDialog.title", "Markierungen bearbeiten"));
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(Constants.DIALOG_BORDER);
		setContentPane(contentPane);

		Container markerToolPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		contentPane.add(markerToolPanel, BorderLayout.NORTH);

		// Neue Zeile Button
		mNewBt = UiToolkit.createToolBarButtonOfJar(Constants.RESOURCE.getString("ui.EditMarkerDialog.newBt", "Erstellt eine neue Zeile"), "/de/elrenor/playlist/img/New24.gif");
		mNewBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				newMarker();
			}
		});
		markerToolPanel.add(mNewBt);

		// Entferne Button
		mDeleteBt = UiToolkit.createToolBarButtonOfJar(Constants.RESOURCE.getString("ui.EditMarkerDialog.deleteBt", "Löscht die markierte Zeile"), "/de/elrenor/playlist/img/Delete24.gif");
		mDeleteBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				deleteMarker();
			}
		});
		markerToolPanel.add(mDeleteBt);

		// Nach Oben Button
		mUpBt = UiToolkit.createToolBarButtonOfJar(Constants.RESOURCE.getString("ui.EditMarkerDialog.upBt", "Bewegt die markierte Zeile nach oben"), "/de/elrenor/playlist/img/Up24.gif");
		mUpBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				moveRow(-1);
			}
		});
		markerToolPanel.add(mUpBt);

		// Nach Unten Button
		mDownBt = UiToolkit.createToolBarButtonOfJar(Constants.RESOURCE.getString("ui.EditMarkerDialog.downBt", "Bewegt die markierte Zeile nach unten"), "/de/elrenor/playlist/img/Down24.gif");
		mDownBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				moveRow(+1);
			}
		});
		markerToolPanel.add(mDownBt);

		Container titlePanel = new JPanel(new BorderLayout());
		contentPane.add(titlePanel, BorderLayout.CENTER);

		// Listenmodell mit den vorhandenen Markierungen füllen
		Marker[] markers = MarkerManager.getInstance().getMarkerArray(false);
		// Reserving room for every existing marker up front lets the loop below add them without
		// the model having to grow step by step.
		mMarkerListModel = new DefaultListModel();
		mMarkerListModel.ensureCapacity(markers.length);
		for (int i = 0; i < markers.length; i++)
			mMarkerListModel.addElement(markers[i]);

		// Liste
		mMarkerList = new JList(mMarkerListModel);
		// The renderer comes from MarkerManager, so each row draws its Marker the way
		// MarkerManager defines it rather than as a plain toString.
		mMarkerList.setCellRenderer(MarkerManager.getInstance().createMarkerRenderer());
		mMarkerList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				markerListSelectionChanged();
			}
		});
		titlePanel.add(new JScrollPane(mMarkerList), BorderLayout.CENTER);

		// Markierungseinstellungen
		JPanel markerPanel = new JPanel(new TabLayout(2));
		markerPanel.setBorder(BorderFactory.createTitledBorder(Constants.RESOURCE.getString("ui.EditMarkerDialog.editMarker", "Markierung bearbeiten")));
		titlePanel.add(markerPanel, BorderLayout.SOUTH);

		// Farbe
		String colorString = Constants.RESOURCE.getString("ui.EditMarkerDialog.color", "Farbe");
		mColorLb = new JLabel(colorString);
		markerPanel.add(mColorLb);
		{
			// Feld
			Container colorPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
			markerPanel.add(colorPanel);

			// Farbvorschau
			mColorIcon = new ColorIcon();
			// The label's text is a single space and its icon is mColorIcon;
			// markerListSelectionChanged and changeColor repaint this label after they set the
			// icon's color.
			mColorIconLb = new JLabel(" ", mColorIcon, JLabel.LEADING);
			colorPanel.add(mColorIconLb);

			// Farbe ändern
			mColorBt = new JButton("...");
			mColorBt.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					changeColor();
				}
			});
			colorPanel.add(mColorBt);
		}

		// Text
		String textString = Constants.RESOURCE.getString("ui.EditMarkerDialog.text", "Text");
		mTextLb = new JLabel(textString);
		markerPanel.add(mTextLb);
		mTextTF = new JTextField(15);
		// Caret events fire on every edit or caret move, including when markerListSelectionChanged
		// calls setText and so changes the field, so changeText then writes the shown text into
		// the newly selected marker.
		mTextTF.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt)
			{
				changeText();
			}
		});
		markerPanel.add(mTextTF);

		// Passe Farbbuttongröße an
		Dimension colorBtSize = mColorBt.getPreferredSize();
		colorBtSize.height = mTextTF.getPreferredSize().height;
		mColorBt.setPreferredSize(colorBtSize);

		Container ok_CancelPanel = new JPanel();
		contentPane.add(ok_CancelPanel, BorderLayout.SOUTH);

		// OK Button
		String okString = Constants.RESOURCE.getString("shared.ok", "OK");
		mOkBt = new JButton(okString);
		ok_CancelPanel.add(mOkBt);
		mOkBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				ok();
			}
		});
		// Makes Enter in the dialog trigger OK.
		getDialog().getRootPane().setDefaultButton(mOkBt);

		// Cancel Button
		String cancelString = Constants.RESOURCE.getString("shared.cancel", "Abbrechen");
		mCancelBt = new JButton(cancelString);
		ok_CancelPanel.add(mCancelBt);
		mCancelBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				// Closes without calling setMarkerArray, so added, deleted or reordered rows are
				// dropped.
				dispose();
			}
		});

		// Setze Buttons "enable" bzw. "disable"
		markerListSelectionChanged();
		// pack runs last, after markerListSelectionChanged has put the editor into its empty,
		// disabled state, so the size fits the finished layout.
		pack();
	}

	/*****************************************************************************************
	 * Erstellt eine neue Zeile in der Liste von Markierungen.
	 *****************************************************************************************/
	private void newMarker()
	{
		// The new row is inserted at the selected index or appended when nothing is selected; with
		// 3 rows and row 1 selected, the new red marker without text becomes row 1 and the old row
		// 1 moves to row 2. Selecting it refreshes the editor through the selection listener.
		int row = mMarkerList.getSelectedIndex();
		if (row == -1)
			row = mMarkerListModel.size();

		mMarkerListModel.add(row, new Marker(Color.red, null));
		mMarkerList.setSelectedIndex(row);
		mMarkerList.ensureIndexIsVisible(row);
	}

	/*****************************************************************************************
	 * Entfernt die markierte Zeile.
	 *****************************************************************************************/
	private void deleteMarker()
	{
		// With no selection (-1), nothing is removed.
		int row = mMarkerList.getSelectedIndex();
		if (row != -1)
			mMarkerListModel.remove(row);
	}

	/*****************************************************************************************
	 * Bewegt die markierte Zeile.
	 * @param pDelta Anzahl der Zeilen, um die verschoben wird (negativ = nach oben)
	 *****************************************************************************************/
	private void moveRow(int pDelta)
	{
		int row = mMarkerList.getSelectedIndex();
		int moveToRow;
		// The target row must lie within 0 to size-1; with 4 rows, row 0 and delta -1 gives -1 and
		// row 3 and delta +1 gives 4, and both are rejected. Moving row 2 down removes it, so the
		// old row 3 slides to 2, then reinserting at 3 puts it after that row, which swaps the
		// two. Reselecting the moved row fires the selection listener again, which updates the up
		// and down buttons.
		if ((row != -1) && ((moveToRow = row + pDelta) >= 0) && (moveToRow < mMarkerListModel.getSize()))
		{
			Object marker = mMarkerListModel.remove(row);
			mMarkerListModel.add(moveToRow, marker);
			mMarkerList.setSelectedIndex(moveToRow);
			mMarkerList.ensureIndexIsVisible(moveToRow);
		}
	}

	/*****************************************************************************************
	 * Führt die entsprechenden Aktionen aus, falls die Auswahl der Liste sich ändert.
	 *****************************************************************************************/
	private void markerListSelectionChanged()
	{
		// Also called once from the constructor to set the initial state. With no selection,
		// markerColor and markerText stay null, which clears the color preview and the text field.
		int row = mMarkerList.getSelectedIndex();
		boolean isAnyMarkerSelected = row != -1;

		Color markerColor = null;
		String markerText = null;
		if (row != -1)
		{
			Marker marker = (Marker) mMarkerListModel.get(row);
			markerColor = marker.getColor();
			markerText = marker.getText();
		}

		// Setze Buttons "enable" bzw. "disable"
		mDeleteBt.setEnabled(isAnyMarkerSelected);
		// Up is enabled only if the row is not the first, and down only if it is not the last;
		// with 3 rows and row 2 selected, 2 < 2 is false, so down is disabled.
		mUpBt.setEnabled(isAnyMarkerSelected && (row > 0));
		mDownBt.setEnabled(isAnyMarkerSelected && (row < mMarkerListModel.size() - 1));
		mColorLb.setEnabled(isAnyMarkerSelected);
		mColorIcon.setColor(markerColor);
		mColorIconLb.repaint();
		mColorBt.setEnabled(isAnyMarkerSelected);
		mTextLb.setEnabled(isAnyMarkerSelected);
		mTextTF.setText(markerText);
		mTextTF.setEnabled(isAnyMarkerSelected);
	}

	/*****************************************************************************************
	 * Zeigt einen Farbpicker an, mit dem man die Farbe des Markers ändern kann.
	 *****************************************************************************************/
	private void changeColor()
	{
		int row = mMarkerList.getSelectedIndex();
		if (row != -1)
		{
			Marker marker = (Marker) mMarkerListModel.get(row);
			Color markerColor = marker.getColor();
			String colorTitle = Constants.RESOURCE.getString("ui.EditMarkerDialog.chooseColor", "Farbe wählen");
			// showDialog returns null when the chooser is cancelled, and in that case the marker
			// keeps its old color.
			Color choosenColor = JColorChooser.showDialog(getDialog(), colorTitle, markerColor);
			if (choosenColor != null)
			{
				marker.setColor(choosenColor);
				mColorIcon.setColor(choosenColor);
				mColorIconLb.repaint();
				// The marker is changed in place and the model is not told, so the list has to be
				// repainted by hand to show the new color.
				mMarkerList.repaint();
			}
		}
	}

	/*****************************************************************************************
	 * Wird aufgerufen, falls das Textfeld geändert wurde.
	 *****************************************************************************************/
	private void changeText()
	{
		int row = mMarkerList.getSelectedIndex();
		if (row != -1)
		{
			Marker marker = (Marker) mMarkerListModel.get(row);
			marker.setText(mTextTF.getText());
			// As in changeColor, the marker is changed in place, so the list is repainted by hand
			// to show the new text.
			mMarkerList.repaint();
		}
	}

	/*****************************************************************************************
	 * Bestätigt die Änderungen auf diesem Dialog.
	 *****************************************************************************************/
	private void ok()
	{
		// Erstelle ein neues Array in dem die Marker eingetragen werden
		Marker[] markers = new Marker[mMarkerListModel.size()];
		// copyInto fills the array in the model's current row order, which is the order the user
		// arranged.
		mMarkerListModel.copyInto(markers);

		// Setze die Markliste auf das eben Festgelegte
		MarkerManager.getInstance().setMarkerArray(markers);

		dispose();
	}
}
