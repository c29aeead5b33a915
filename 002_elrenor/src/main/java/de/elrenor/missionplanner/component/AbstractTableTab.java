/*
 * Provides the base tab for the mission's list tables: a toolbar of buttons and keyboard shortcuts
 * above a sortable table, and a background that shows the tab name in large grey text. Buttons and
 * keys both run through actionPerformed to the insert, delete, move, edit, import and export
 * operations. Subclasses decide how a fresh row is built and how a row is edited, so createNewRow
 * and editRow are the only points where tab-specific behaviour enters. The row data lives in the
 * list adapter, whose table model backs the TablePane. load and save move that list together with
 * the user's column order.
 */
package de.elrenor.missionplanner.component;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;
import de.elrenor.missionplanner.Global;
import de.elrenor.missionplanner.MainFrame;
import de.elrenor.missionplanner.liste.Einheit;
import de.elrenor.missionplanner.liste.VectorToTableRowModelAdapter;
import de.elrenor.tools.excel.ExcelToolkit;
import de.elrenor.tools.excel.TableRowFactory;
import de.elrenor.tools.ui.ExtensionFileFilter;
import de.elrenor.tools.ui.FileChooserDialog;
import de.elrenor.tools.ui.TablePane;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.ui.table.AbstractTableRow;
import de.elrenor.tools.util.ResourceManager;
import de.elrenor.tools.util.SerialManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * In dieser Klasse sind die Listentabellentabs impementiert. Oben befindet sich
 * eine Symbolleiste zum hinzufügen, bearbeiten und löschen der Zeilen etc. Unter
 * der Symbolleiste befindet sich die Tabelle mit den Ergebnissen. Die Reihenfolge
 * der Tabellenspalten wird mit dem gespeicherten Einsatz mitgespeichert.
 */

public abstract class AbstractTableTab extends JPanel implements ActionListener
{
 private final static ResourceManager mRes = Constants.RESOURCE;
 private Einsatz mMission;
 /**
  * Holds the row data; the table shown in mTablePane is built on this adapter's table model, so
  * changes through either are seen by both.
  */
 VectorToTableRowModelAdapter mList;
 String mTabName;
 private JPanel mToolBar;
 TablePane mTablePane;
 private JButton mNewBt, mDeleteBt, mUpBt, mDownBt, mPreferencesBt, mImportBt, mExportBt;

 /**
  * Builds the whole tab in a fixed order: shortcuts, then toolbar buttons, then the table.
  * updateButtons runs last because it reads the buttons and the table, and neither exists earlier.
  */
 public AbstractTableTab(Einsatz einsatz, VectorToTableRowModelAdapter list, String tabName)
 {
  super(new BorderLayout());
  mMission = einsatz;
  mList = list;
  mTabName = tabName;
  
  // KeyStrokes
  this.registerKeyboardAction(this, "Einfg",      KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0),                               JComponent.WHEN_IN_FOCUSED_WINDOW);
  // Like the Insert binding above it, these use WHEN_IN_FOCUSED_WINDOW, so they fire whenever the
  // window holding this tab has focus, not only when the table does. The string given is the
  // action command that actionPerformed compares.
  this.registerKeyboardAction(this, "Entf",       KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),                               JComponent.WHEN_IN_FOCUSED_WINDOW);
  this.registerKeyboardAction(this, "Alt+Oben",   KeyStroke.getKeyStroke(KeyEvent.VK_UP,     InputEvent.ALT_MASK),             JComponent.WHEN_IN_FOCUSED_WINDOW);
  this.registerKeyboardAction(this, "Alt+Unten",  KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,   InputEvent.ALT_MASK),             JComponent.WHEN_IN_FOCUSED_WINDOW);
  this.registerKeyboardAction(this, "Alt+Enter",  KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,  InputEvent.ALT_MASK),             JComponent.WHEN_IN_FOCUSED_WINDOW);

  // create toolBar
  mToolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
  this.add(mToolBar, BorderLayout.NORTH);

  // create toolbar buttons
  String msg;
  
  msg = mRes.getString("component.AbstractTableTab.newRow", "Neue Zeile (Einfg)");
  mNewBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Add24.gif");
  mNewBt.addActionListener(this);
  addToToolBar(mNewBt);

  msg = mRes.getString("component.AbstractTableTab.deleteRow", "Markierte Zeilen löschen (Entf)");
  mDeleteBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Delete24.gif");
  mDeleteBt.addActionListener(this);
  addToToolBar(mDeleteBt);

  msg = mRes.getString("component.AbstractTableTab.rowsUp", "Markierte Zeilen nach oben verschieben (Alt+Pfeil oben)");
  mUpBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Up24.gif");
  mUpBt.addActionListener(this);
  addToToolBar(mUpBt);

  msg = mRes.getString("component.AbstractTableTab.rowsDown", "Markierte Zeilen nach unten verschieben (Alt+Pfeil unten)");
  mDownBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Down24.gif");
  mDownBt.addActionListener(this);
  addToToolBar(mDownBt);

  msg = mRes.getString("component.AbstractTableTab.editRows", "Markierte Zeilen bearbeiten (Alt+Enter)");
  mPreferencesBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Edit24.gif");
  mPreferencesBt.addActionListener(this);
  addToToolBar(mPreferencesBt);
  
  msg = mRes.getString("component.AbstractTableTab.import", "Tabelle von Excel importieren");
  mImportBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Import24.gif");
  mImportBt.addActionListener(this);
  addToToolBar(mImportBt);
  
  msg = mRes.getString("component.AbstractTableTab.export", "Tabelle nach Excel exportieren");
  mExportBt = UiToolkit.createToolBarButtonOfJar(msg, "/de/elrenor/missionplanner/img/Export24.gif");
  mExportBt.addActionListener(this);
  addToToolBar(mExportBt);

  // create table and register listener
  mTablePane = new TablePane(mList.getTableRowModel());
  mTablePane.setSortable(true);
  // The Delete, Up, Down and Edit buttons are enabled according to the current selection, so they
  // are refreshed on every selection change.
  mTablePane.getSelectionModel().addListSelectionListener(new ListSelectionListener()
  {
   public void valueChanged(ListSelectionEvent evt)
   {
    updateButtons();
   }
  });
  mTablePane.getTable().addMouseListener(new MouseAdapter()
  {
   public void mouseClicked(MouseEvent evt)
   {
    // Only a left double-click on a real row opens the editor; rowAtPoint gives -1 below the last
    // row, and that case is ignored.
    if(!SwingUtilities.isLeftMouseButton(evt)) return;
    if(evt.getClickCount() != 2) return;
    int row = mTablePane.getTable().rowAtPoint(evt.getPoint());
    if(row == -1) return;
    editRowAt(row);
   }
  });
  // Swaps in a viewport that paints the tab name behind the table. The existing view has to be
  // moved over, or the new viewport would come up empty.
  JViewport oldViewport = mTablePane.getViewport();
  JViewport viewport = new TabNameViewport(this);
  viewport.setView(oldViewport.getView());
  mTablePane.setViewport(viewport);
  add(mTablePane, BorderLayout.CENTER);
  updateButtons();
 }

 /**
  * Sets which buttons can be used from the selection. For example, with 4 rows and rows 0 and 2
  * selected, Up is off because the lowest selected index is 0. Down is on because the highest
  * selected index, 2, is not the last row, 3. The somethingIsSelected guard covers an empty table,
  * where the max index -1 would equal rowCount-1.
  */
 private void updateButtons()
 {
  // When entry is selected at beginning of list: Disable up bt

  // deleteBt
  boolean somethingIsSelected = getTablePane().getSelectedRow() != -1;
  mDeleteBt.setEnabled(somethingIsSelected);

  // upBt
  boolean firstRowIsNotSelected = getTablePane().getSelectionModel().getMinSelectionIndex() != 0;
  mUpBt.setEnabled(somethingIsSelected && firstRowIsNotSelected);

  // downBt
  boolean lastRowIsNotSelected = getTablePane().getSelectionModel().getMaxSelectionIndex() != getTablePane().getModel().getRowCount() - 1;
  mDownBt.setEnabled(somethingIsSelected && lastRowIsNotSelected);

  // preferencesBt
  mPreferencesBt.setEnabled(somethingIsSelected);
 }


 public void addToToolBar(Component comp)
 {
  mToolBar.add(comp);
 }

 public Einsatz getMission()
 {
  return mMission;
 }

 public TablePane getTablePane()
 {
  return mTablePane;
 }

 public void insertNewRow()
 {
  insertNewRow(createNewRow());
 }

 /**
  * Zeigt die vorbelegte Zeile im Bearbeiten-Dialog und haengt sie bei OK an.
  */
 public void insertNewRow(AbstractTableRow newRow)
 {
  // The row is appended only when the editor reports confirmation. A cancelled dialog leaves the
  // list unchanged, and the new row is then selected and scrolled into view.
  if(this.editRow(newRow))
  {
   // Using the current size as the index appends at the end; with 3 rows the new one goes to index
   // 3.
   int selRow = getList().size();
   getList().insertElementAt(newRow, selRow);
   getTablePane().getSelectionModel().setSelectionInterval(selRow, selRow);
   getTablePane().scrollTo(selRow, 0);
  }
 }

 /**
  * Asks for confirmation before deleting. With nothing selected it shows a hint and changes
  * nothing.
  */
 public void deleteSelectedRows()
 {
  int[] selZeilen = mTablePane.getSelectedRows();
  if(selZeilen.length == 0)
  {
   String msg = mRes.getString("component.AbstractTableTab.error.1", "Sie müssen erst eine Zeile markieren!");
   UiToolkit.showMessageDialog(this, msg);
  }
  else
  {
   String msg = mRes.getString("component.AbstractTableTab.question.1", "Sollen die markierten Zeilen gelöscht werden?");
   boolean loeschen = UiToolkit.showYesNoDialog(this, msg);
   if(loeschen)
   {
    // The row objects are fetched before deleting, because afterwards the selected indices no
    // longer point at them.
    AbstractTableRow[] rows = mTablePane.getModel().getRowsAt(selZeilen);
    mTablePane.getModel().deleteRowsAt(selZeilen);
    for(int i = 0; i < rows.length; i++)
    {
     // Removed units are reported to the helper table so it can respond to their removal; other
     // row types need no notice.
     if(rows[i] instanceof Einheit) mMission.getHelfertabelle().einheitWurdeEntfernt((Einheit)rows[i]);
    }
   }
  }
 }

 /**
  * Opens the editor once for each selected row, one after another. With no selection it shows the
  * same hint as delete.
  */
 public void editSelectedRows()
 {
  int[] selZeilen = mTablePane.getSelectedRows();
  if(selZeilen.length != 0)
  {
   for (int i = 0; i < selZeilen.length; i++)
   {
    this.editRowAt(selZeilen[i]);
   }
   return;
  }
  String msg = mRes.getString("component.AbstractTableTab.error.1", "Sie müssen erst eine Zeile markieren!");
  UiToolkit.showMessageDialog(this, msg);
 }

 public boolean editRowAt(int row)
 {
  AbstractTableRow tableRow = mTablePane.getModel().getRowAt(row);
  boolean editingSucceed = editRow(tableRow);
  // The model fires an update even when editing was cancelled, so the table repaints the row
  // whatever the dialog did to it.
  mTablePane.getModel().fireTableRowsUpdated(row, row);
  return editingSucceed;
 }


 /**
  * Reads the list first and then the column order, the same order in which save writes them.
  * Streams older than VERSION_2_2 hold no column order, so the current one is kept.
  */
 public void load(ObjectInputStream stream, int version) throws IOException, ClassNotFoundException
 {
  this.getList().load(stream, version);
  if(version >= Constants.VERSION_2_2)
  {
   int[] columnOrder = (int[])stream.readObject();
   this.getTablePane().getColumnModel().setColumnOrder(columnOrder);
  }
 }

 /**
  * Always writes the column order after the list, which matches what load expects for versions
  * from VERSION_2_2 onward.
  */
 public void save(ObjectOutputStream stream) throws IOException
 {
  this.getList().save(stream);
  int[] columnOrder = this.getTablePane().getColumnModel().getColumnOrder();
  stream.writeObject(columnOrder);
 }

 /**
  * Wird gerufen, wenn eine Einheit geloescht wurde.
  */
 public void einheitWurdeEntfernt(Einheit e)
 {
 }

 public VectorToTableRowModelAdapter getList()
 {
  return mList;
 }

 public String getTabName()
 {
  return mTabName;
 }
 
 /**
  * Imports rows from an .xls file chosen by the user into this tab's table model, then selects the
  * rows that were added.
  */
 public void importTableFromExcel()
 {
  String savePath = Global.getInstance().propSavePath.getString();
  FileChooserDialog dlg = FileChooserDialog.createOpenDialog(this, savePath);
  String msg = mRes.getString("shared.excelFileFilter", "MS Excel Datei (*.xls)");
  dlg.setFileFilter(new ExtensionFileFilter(".xls", msg));
  dlg.centerAndShow();
  if(dlg.getUserConfirmed())
  {
   File selFile = dlg.getSelectedFile();

   // Turns each spreadsheet row into a table row. It starts from this tab's createNewRow, so any
   // limits a subclass applies there also hold during import, and null or empty cells are skipped.
   TableRowFactory factory = new TableRowFactory()
   {
    public AbstractTableRow createTableRow(String[] data)
    {
     AbstractTableRow newRow = createNewRow();
     if(newRow != null)
     {
      for(int i = 0; i < data.length; i++)
      {
       if(data[i] == null || data[i].length() == 0) continue;
       newRow.setValueAt(data[i], i - 1);
      }
      return newRow;
     }
     return newRow;
    }
   };

   try
   {
    MainFrame.getInstance().setWaitCursor();
    // Comparing the row count before and after gives the added range; for example 5 rows before
    // and 8 after selects rows 5 to 7.
    int rowCountBefore = this.getTablePane().getModel().getRowCount();
    
    ExcelToolkit.importExcelFile(selFile, this.getTablePane().getModel(), factory, true, this);
    
    int rowCountAfter = this.getTablePane().getModel().getRowCount();
    this.getTablePane().getSelectionModel().clearSelection();
    this.getTablePane().getSelectionModel().addSelectionInterval(rowCountBefore, rowCountAfter - 1);
    
    MainFrame.getInstance().setDefaultCursor();
   }
   catch(Exception exc)
   {
    // The cursor is reset here as well, because an exception skips the reset in the try block.
    MainFrame.getInstance().setDefaultCursor();
    msg = mRes.getString("component.AbstractTableTab.error.2", "Beim Import aus MS Excel ist ein Fehler aufgetreten!");
    UiToolkit.showErrorDialog(this, msg, exc);
   }
  }
 }
 
 /**
  * Exports the visible table to an .xls file and names the data after the tab; existing files can
  * be appended to or overwritten. Export is refused when the stored user name does not decode.
  */
 public void exportTableToExcel()
 {
  String encodedUsername = Global.getInstance().propEncodedUsername.getString();
  String registrationName = SerialManager.decodeUsername(encodedUsername);
  String msg;
  if(registrationName == null)
  {
   msg = mRes.getString("component.AbstractTableTab.error.4", "In der unregistrierten Version kann nicht nach MS Excel exportiert werden!");
   UiToolkit.showErrorDialog(this, msg);
   return;
  }
  
  String savePath = Global.getInstance().propSavePath.getString();
  FileChooserDialog dlg = FileChooserDialog.createSaveDialog(this, null, savePath);
  msg = mRes.getString("shared.excelFileFilter", "MS Excel Datei (*.xls)");
  dlg.setFileFilter(new ExtensionFileFilter(".xls", msg));
  dlg.centerAndShow();
  if(dlg.getUserConfirmed())
  {
   File selFile = dlg.getSelectedFile();
   String absolutePath = selFile.getAbsolutePath();
   // Adds the extension when it is missing; the check ignores case, so "plan.XLS" is left as it
   // is.
   if(!absolutePath.toLowerCase().endsWith(".xls")) selFile = new File(absolutePath + ".xls");
   
   // Anhängen?
   try
   {
    boolean append = false;
    if(selFile.exists())
    {
     Object[] args = {selFile.getAbsolutePath()};
     msg = mRes.getString("component.AbstractTableTab.question.2", "Die Datei {0} existiert bereits!\n\nSollen die Daten an die vorhandene Datei angehängt werden?", args);
     int res = UiToolkit.showYesNoCancelDialog(this, msg, true);

     // A result of 1 means append and 2 means overwrite; any other result, such as cancel, leaves
     // without exporting.
     switch(res)
     {
      case 1:
       append = true;
       break;
      case 2:
       append = false;
       break;
      default:
       // Cancel
       return;
     }
    }

    // Export
    MainFrame.getInstance().setWaitCursor();
    ExcelToolkit.exportExcelFile(selFile, this.getTablePane().getTable(), this.getTabName(), append);
    MainFrame.getInstance().setDefaultCursor();
    Object[] args = {selFile.getAbsolutePath()};
    msg = mRes.getString("shared.exportSuceed", "Export erfolgreich!\n\nDatei: {0}", args);
    UiToolkit.showMessageDialog(this, msg);
   }
   catch(Exception exc)
   {
    MainFrame.getInstance().setDefaultCursor();
    msg = mRes.getString("shared.error.excelExport", "Beim Export nach MS Excel ist ein Fehler aufgetreten!");
    UiToolkit.showErrorDialog(this, msg, exc);
   }
  }
 }
 
 /**
  * Each branch matches either the button that fired the event or the action command of the
  * matching keyboard shortcut. Import and export can only be started from their buttons.
  */
 public void actionPerformed(ActionEvent evt)
 {
  if(evt.getSource() == mNewBt || evt.getActionCommand().equals("Einfg"))
  {
   this.insertNewRow();
  }
  else
  if(evt.getSource() == mDeleteBt || evt.getActionCommand().equals("Entf"))
  {
   this.deleteSelectedRows();
  }
  else
  if(evt.getSource() == mUpBt || evt.getActionCommand().equals("Alt+Oben"))
  {
   this.getTablePane().moveSelectedRows(-1);
  }
  else
  if(evt.getSource() == mDownBt || evt.getActionCommand().equals("Alt+Unten"))
  {
   this.getTablePane().moveSelectedRows(1);
  }
  else
  if(evt.getSource() == mPreferencesBt || evt.getActionCommand().equals("Alt+Enter"))
  {
   this.editSelectedRows();
  }
  else
  if(evt.getSource() == mImportBt)
  {
   this.importTableFromExcel();
  }
  else
  if(evt.getSource() == mExportBt)
  {
   this.exportTableToExcel();
  }
 }

 /**
  * Subclasses return the row to insert, or null to refuse one. With null, insertNewRow depends on
  * editRow to return false so nothing is added.
  */
 protected abstract AbstractTableRow createNewRow();
 protected abstract boolean editRow(AbstractTableRow row);

 /**
  * Draws the tab name as large light grey text in the viewport's background. Children are painted
  * after paintComponent, so the table rows cover the name where they reach.
  */
 protected static class TabNameViewport extends JViewport
 {
  protected Color mTabNameColor;
  protected Font mTabNameFont;

  private final AbstractTableTab tab;
  
  public TabNameViewport(AbstractTableTab tab)
  {
   this.tab = tab;
   this.mTabNameColor = Color.lightGray;
   // Simple scroll mode repaints the whole viewport when scrolling, so the painted name stays in
   // place instead of being copied along with the shifted content.
   setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
  }

  public void paintComponent(Graphics grp)
  {
   super.paintComponent(grp);

   // Namen der Registerlasche ins Bild schreiben:
   int fontSize = getHeight() / 2;
   // The font is half the viewport height and is rebuilt only when that size changes; a viewport
   // 200 pixels high gives a 100-point font.
   if(mTabNameFont == null || mTabNameFont.getSize() != fontSize)
   {
    mTabNameFont = new Font("Dialog", Font.PLAIN, fontSize);
   }
   // The text baseline sits 20 pixels above the bottom edge, starting at the left edge.
   int y = getHeight() - 20;
   grp.setColor(mTabNameColor);
   grp.setFont(mTabNameFont);
   grp.drawString(tab.getTabName(), 0, y);
  }
 }
}
