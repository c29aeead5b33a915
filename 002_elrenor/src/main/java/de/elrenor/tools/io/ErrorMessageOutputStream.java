/*
 * Each write is copied to the System.err stream captured at construction, appended to the log file
 * while file logging is on and, if messages are wanted, collected in a buffer. A single-shot Swing
 * timer is restarted by every write, so showMessage runs only once 500 ms pass without new output;
 * it empties the buffer and shows everything as one error dialog. The log stream is opened on the
 * first logged write and closed when logging is switched off, and the buffer and stream are
 * accessed under this object's lock.
 */
package de.elrenor.tools.io;

import de.elrenor.tools.Global;
import de.elrenor.tools.ui.UiToolkit;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.Timer;

/**
 * Nimmt alles auf, was nach <code>System.err</code> geschrieben wird: es geht weiter an den
 * urspruenglichen Fehlerstrom, in die Log-Datei (solange gewuenscht; das Log des vorigen Laufs
 * bleibt als <code>.bak</code> erhalten) und wird dem Benutzer ueber dem Vater-Fenster gezeigt.
 */
public class ErrorMessageOutputStream extends OutputStream {
    /**
     * System.err as it was at construction; every write is forwarded here, and this stream's own
     * I/O errors are reported here rather than back into this stream.
     */
    private final PrintStream mOriginalErr = System.err;
    private final Component mParent;
    private final File mLogFile;
    private final boolean mZeigeFehlermeldung;
    private boolean mFehlerInDateiSchreiben;
    private FileOutputStream mLogStream;
    private final StringBuffer mMessage = new StringBuffer();
    private final Timer mShowTimer;

    public ErrorMessageOutputStream(Component parent, boolean fehlerInDateiSchreiben, String logFileName,
            boolean zeigeFehlermeldung) {
        mParent = parent;
        // Resolved once against the current directory, so the backup and all later appends use the
        // same path.
        mLogFile = new File(logFileName).getAbsoluteFile();
        mZeigeFehlermeldung = zeigeFehlermeldung;
        // Das Log des vorigen Laufs wird zum Backup.
        if (mLogFile.exists()) {
            File bak = new File(mLogFile.getPath() + ".bak");
            // The old backup is removed before the rename; neither result is checked, so if the
            // rename fails the existing log stays and new output is appended to it.
            bak.delete();
            mLogFile.renameTo(bak);
        }
        // Eine Fehlerfolge wird gesammelt und als eine Meldung gezeigt.
        mShowTimer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showMessage();
            }
        });
        // As a single shot, each restart in write pushes the dialog back until output pauses,
        // instead of firing every 500 ms.
        mShowTimer.setRepeats(false);
        setFehlerInDateiSchreiben(fehlerInDateiSchreiben);
    }

    public synchronized void setFehlerInDateiSchreiben(boolean fehlerInDateiSchreiben) {
        mFehlerInDateiSchreiben = fehlerInDateiSchreiben;
        if (!fehlerInDateiSchreiben) {
            closeLog();
        }
    }

    public File getLogFile() {
        return mLogFile;
    }

    public void write(int b) throws IOException {
        // Single bytes go through the array method, so they are mirrored, logged and collected in
        // the same way.
        write(new byte[] { (byte) b }, 0, 1);
    }

    public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
        mOriginalErr.write(buffer, offset, length);
        if (mFehlerInDateiSchreiben) {
            try {
                if (mLogStream == null) {
                    // Opened in append mode, so writes after logging is switched off and on again
                    // continue the same file.
                    mLogStream = new FileOutputStream(mLogFile, true);
                }
                mLogStream.write(buffer, offset, length);
            } catch (IOException exc) {
                // A log failure is reported only on the original stream, and the rest of the write
                // still runs.
                mOriginalErr.println("ErrorMessageOutputStream: " + exc);
            }
        }
        if (mZeigeFehlermeldung) {
            // The bytes of each call are decoded with the platform default charset and appended to
            // the pending message.
            mMessage.append(new String(buffer, offset, length));
            mShowTimer.restart();
        }
    }

    public synchronized void flush() throws IOException {
        mOriginalErr.flush();
        if (mLogStream != null) {
            mLogStream.flush();
        }
    }

    private synchronized void closeLog() {
        try {
            if (mLogStream != null) {
                mLogStream.close();
            }
        } catch (IOException exc) {
            mOriginalErr.println("ErrorMessageOutputStream: " + exc);
        }
        // Reset even when close fails, so the next logged write opens a new stream.
        mLogStream = null;
    }

    private void showMessage() {
        String text;
        // Copying and clearing under the lock keeps output from other threads from being lost
        // between the two steps; the dialog is shown outside the lock, so writers are not blocked
        // while it is open.
        synchronized (this) {
            text = mMessage.toString().trim();
            mMessage.setLength(0);
        }
        // Output made only of whitespace produces no dialog.
        if (text.length() > 0) {
            String msg = Global.RESOURCE.getString("io.ErrorMessageOutputStream.message",
                    "Es ist ein Fehler aufgetreten:");
            UiToolkit.showErrorDialog(mParent, msg, text);
        }
    }
}
