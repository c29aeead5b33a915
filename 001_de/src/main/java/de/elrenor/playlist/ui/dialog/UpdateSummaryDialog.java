/*
 * Shows the outcome of a database update in a dialog: the two song totals, the counts of added,
 * removed and badly tagged songs, and the count of songs whose tag and database entry differ,
 * which appears only when ID tags were compared with the database. The constructor stores the
 * figures and vectors, then init builds one label per count and one list button per vector inside
 * the dialog. Clicking a list button opens a SongTableDialog over the matching vector, and OK
 * disposes the dialog. Callers construct it and then call centerAndShow.
 */
package de.elrenor.playlist.ui.dialog;

import de.elrenor.playlist.Constants;
import de.elrenor.tools.ui.TabLayout;
import de.elrenor.tools.ui.UiToolkit;
import de.elrenor.tools.util.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that displays Summary of UpdateDatabaseDlg.
 */

public class UpdateSummaryDialog implements ActionListener {
    
    /**
     * Source of every text shown here; each lookup passes a key plus a German fallback text.
     */
    protected static ResourceManager mRes = Constants.RESOURCE;
    
    //object-data
    protected JDialog   mDialog;
    
    //update- informations
    protected int       mNrSongsFoundInDatabase;
    protected int       mNrSongsFoundInFileSystem;
    /**
     * The vectors are stored by plain assignment, not copied, so a list opened later shows their
     * contents at click time.
     */
    protected Vector    mAddedSongVec;
    protected Vector    mRemovedSongVec;
    protected Vector    mBadTaggedSongVec;
    protected Vector    mDifferentTaggedSongVec;
    /**
     * When false, mDifferentTaggedSongVec is never read and mDifferentTaggedSongListButton is
     * never created, so that vector may then be null.
     */
    protected boolean   mCompareIdTagWithDatabase;
    
    
    //components
    protected JButton   mAddedSongListButton;
    protected JButton   mRemovedSongListButton;
    protected JButton   mBadTaggedSongListButton;
    /**
     * Stays null unless mCompareIdTagWithDatabase is true.
     */
    protected JButton   mDifferentTaggedSongListButton;
    protected JButton   mOkButton;

    
    /**
     * @param  parent                        parent component to center this dialog relative to
     * @param  nrSongsFoundInDatabase        number of songs found in database
     * @param  nrSongsFoundInFileSystem      number of songs found in file system
     * @param  addedSongVec                  Vector of all added songs
     * @param  removedSongVec                Vector of all removed songs
     * @param  badTaggedSongVec              Vector of all bad tagged songs
     * @param  compareIdTagWithDatabase      if false differentTaggedSongVec will never be evaluated and shown in Summary                 
     * @param  differentTaggedSongVec        Vector of all songs with different ID-Tag and Database
     */
    public UpdateSummaryDialog(Component parent, 
                              int nrSongsFoundInDatabase, int nrSongsFoundInFileSystem, Vector addedSongVec,
                              Vector removedSongVec, Vector badTaggedSongVec,
                              boolean compareIdTagWithDatabase, Vector differentTaggedSongVec )
    {
        // The dialog must exist before init runs, because init fills and packs it.
        mDialog = UiToolkit.createDialog(parent, true);
        
        mNrSongsFoundInDatabase = nrSongsFoundInDatabase;
        mNrSongsFoundInFileSystem = nrSongsFoundInFileSystem ;
        mAddedSongVec = addedSongVec;
        mRemovedSongVec = removedSongVec;
        mBadTaggedSongVec = badTaggedSongVec;
        mCompareIdTagWithDatabase = compareIdTagWithDatabase;
        mDifferentTaggedSongVec = differentTaggedSongVec;
        // Called only after every field is set, since init reads the counts and vector sizes.
        init();
    }

    
    void init() {  
        //title
        String msg = mRes. getString("ui.UpdateDatabaseDialog.summary", "Zusammenfassung"); 
        UiToolkit.createDialog(mDialog, true);
        mDialog.setTitle(msg); 
        
        // One-column TabLayout, so each label and button panel below becomes its own row in the
        // order added.
        JPanel main = new JPanel(new TabLayout(1));
        main.setBorder(Constants.DIALOG_BORDER);
        mDialog.setContentPane(main);
        
        //messages
        Object[] args;

        // The single argument fills the {0} slot of the text; for 120 songs the fallback reads
        // "120 Lieder in der Datenbank gefunden."
        args = new Object[] { new Integer(mNrSongsFoundInDatabase) };
        msg = mRes.getString("ui.UpdateDatabaseDialog.songsFoundInDatabase", "{0} Lieder in der Datenbank gefunden.",args); 
        main.add(new JLabel(msg)); 

        args = new Object[] { new Integer(mNrSongsFoundInFileSystem) };
        msg = mRes.getString("ui.UpdateDatabaseDialog.songsFoundInFileSystem", "{0} Lieder im Dateisystem gefunden.", args); 
        main.add(new JLabel(msg)); 

        // Counts come from vector sizes, so a null added, removed or bad-tagged vector throws a
        // NullPointerException here.
        args = new Object[] { new Integer(mAddedSongVec.size()) };
        msg = mRes.getString("ui.UpdateDatabaseDialog.songsAddedToDatabase", "{0} Lieder zur Datenbank hinzugef\u00fcgt.", args); 
        main.add(new JLabel(msg)); 
        msg = mRes.getString("ui.UpdateDatabaseDialog.listOfAddedSongs", "Liste der hinzugef\u00fcgt Lieder"); 

        JPanel panel;
        // The button is wrapped in a JPanel with its default FlowLayout, which lays the button out
        // at its preferred size.
        main.add(panel = new JPanel());
        panel.add(mAddedSongListButton = new JButton(msg)); 
        // This dialog handles all button clicks itself; actionPerformed tells them apart by event
        // source.
        mAddedSongListButton.addActionListener(this);

        args = new Object[] { new Integer(mRemovedSongVec.size()) };
        msg = mRes.getString("ui.UpdateDatabaseDialog.songsDeletedFromDatabase", "{0} Lieder aus Datenbank gel\u00f6scht.", args); 
        main.add(new JLabel(msg)); 
        msg = mRes.getString("ui.UpdateDatabaseDialog.listOfDeletedSongs", "Liste der gel\u00f6schten Lieder"); 
        main.add(panel = new JPanel());
        panel.add(mRemovedSongListButton = new JButton(msg));  
        mRemovedSongListButton.addActionListener(this);

        args = new Object[] { new Integer(mBadTaggedSongVec.size()) };
        msg = mRes.getString("ui.UpdateDatabaseDialog.badTaggedSongs", "{0} Lieder hatten fehlerhafte ID-Tag(s).", args);
        main.add(new JLabel(msg));
        msg = mRes.getString("ui.UpdateDatabaseDialog.listOfBadTaggedSongs", "Liste der fehlerhaft getaggten Lieder"); 
        main.add(panel = new JPanel());
        panel.add(mBadTaggedSongListButton = new JButton(msg));     
        mBadTaggedSongListButton.addActionListener(this);

        // Only when tags were compared is the differing-tag row built; otherwise that vector is
        // never touched.
        if (mCompareIdTagWithDatabase) {   
            args = new Object[] { new Integer(mDifferentTaggedSongVec.size()) }; 
            msg = mRes.getString("ui.UpdateDatabaseDialog.differentTaggedSongs", "{0} Lieder haben Unterschiede zwischen ID-Tag(s) und Datenbank.", args); 
            main.add(new JLabel(msg)); 
            msg = mRes.getString("ui.UpdateDatabaseDialog.listOfDifferentTaggedSongs", "Liste der anderst getaggten Lieder"); 
            main.add(panel = new JPanel());
            panel.add(mDifferentTaggedSongListButton = new JButton(msg));  
            mDifferentTaggedSongListButton.addActionListener(this);
        }
       
        //"ok" button
        main.add(panel = new JPanel());
        msg = mRes.getString("shared.ok", "OK");
        mOkButton = new JButton(msg);
        mOkButton.addActionListener(this);
        // Pressing Enter in the dialog triggers OK, which disposes it.
        mDialog.getRootPane().setDefaultButton(mOkButton);
        panel.add(mOkButton);
        // Packed last, after every row has been added, so the size fits all rows.
        mDialog.pack();
    }
    
    
    /**
     * Show this dialog centered relative to parent component
     */   
    public void centerAndShow() {
        // Kept apart from the constructor so the caller decides when the already packed dialog
        // appears.
        UiToolkit.centerAndShow(mDialog);  
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * User interaction for this dialog
     */  
    public void actionPerformed(ActionEvent evt) { 
        
        // Each branch opens a SongTableDialog with this dialog as parent, titled with the matching
        // list text, over the vector for that button.
        if (evt.getSource() == mAddedSongListButton) {  
            String msg = mRes.getString("ui.UpdateDatabaseDialog.listOfAddedSongs", "Liste der hinzugef\u00fcgten Lieder"); 
            SongTableDialog listDlg = new SongTableDialog(mDialog, msg, mAddedSongVec);
            listDlg.centerAndShow();
        }
        else if (evt.getSource() == mRemovedSongListButton) {
            String msg = mRes.getString("ui.UpdateDatabaseDialog.listOfDeletedSongs", "Liste der gel\u00f6schten Lieder"); 
            SongTableDialog listDlg = new SongTableDialog(mDialog, msg, mRemovedSongVec); 
            // The removed-songs list alone is opened with song-info editing switched off.
            listDlg.setEditSongInfoEnabled(false);
            listDlg.centerAndShow();
        }
        else if (evt.getSource() == mBadTaggedSongListButton) {
            String msg = mRes.getString("ui.UpdateDatabaseDialog.listOfBadTaggedSongs", "Liste der fehlerhaft getaggten Lieder"); 
            SongTableDialog listDlg = new SongTableDialog(mDialog, msg, mBadTaggedSongVec); 
            listDlg.centerAndShow();
        }
        else if (evt.getSource() == mDifferentTaggedSongListButton) {
            String msg = mRes.getString("ui.UpdateDatabaseDialog.listOfDifferentTaggedSongs", "Liste der anderst getaggten Lieder"); 
            SongTableDialog listDlg = new SongTableDialog(mDialog, msg, mDifferentTaggedSongVec); 
            listDlg.centerAndShow();
        }        
        else if (evt.getSource() == mOkButton) {  
            // Only OK closes the summary; the list buttons leave it open.
            mDialog.dispose();
        }
    }
}
