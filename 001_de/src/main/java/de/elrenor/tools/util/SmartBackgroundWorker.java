/*
 * Runs doWork on one background thread at a time and merges requests: a newRequest made while a
 * pass is running only sets a flag, so the running thread repeats doWork instead of a second
 * thread starting.
 */
package de.elrenor.tools.util;

/**
 * Arbeitet refreshes im hintergrund ab,
 * aber immer nur ein refresh (dieser Klasse) zu einem zeitpunkt
 */
public abstract class SmartBackgroundWorker {
    /**
     * Muss ueberschrieben werden
     */
    protected abstract void doWork();
    
    protected boolean einRequestLaeuft = false;
    protected boolean nochEinRequestNoetig = false;
    
    /**
     * Checks and clears the running flag under the same lock as newRequest, so a request can't
     * slip in between and be lost.
     */
    private synchronized boolean weiterArbeiten() {
        if (!nochEinRequestNoetig) einRequestLaeuft = false;
        return nochEinRequestNoetig;
    }
    
    public synchronized void newRequest() {
        if (einRequestLaeuft) nochEinRequestNoetig = true;
        else {
            einRequestLaeuft = true;
            Thread updateThread = new Thread () {
                public void run() {
                    do {
                        // The flag is cleared before doWork, so any request during this pass
                        // causes one more pass.
                        synchronized (SmartBackgroundWorker.this) { nochEinRequestNoetig = false; }
                        doWork();
                        
                    } while (weiterArbeiten());
                }
            };
            updateThread.setPriority(Thread.MIN_PRIORITY);
            updateThread.start();
        
        }
    }
}
