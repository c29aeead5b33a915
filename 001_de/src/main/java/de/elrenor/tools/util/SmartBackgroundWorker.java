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
    
    public void newRequest() {
        if (einRequestLaeuft) nochEinRequestNoetig = true;
        else {
            einRequestLaeuft = true;
            Thread updateThread = new Thread () {
                public void run() {
                    do {
                        nochEinRequestNoetig = false;
                        doWork();
                        
                    } while (nochEinRequestNoetig);
                    einRequestLaeuft = false;
                }
            };
            updateThread.setPriority(Thread.MIN_PRIORITY);
            updateThread.start();
        
        }
    }
}
