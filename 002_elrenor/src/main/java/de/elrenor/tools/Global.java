package de.elrenor.tools;

import de.elrenor.tools.util.ResourceManager;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Konstanten der Hilfspakete, unabhaengig von einer Anwendung.
 */
public class Global {
    // Resourcemanager fuer die Texte der Hilfspakete
    public static final ResourceManager RESOURCE = new ResourceManager("de.elrenor.tools.Tools");

    // Rahmen
    public static final Border DIALOG_BORDER = BorderFactory.createEmptyBorder(5, 5, 0, 5);
}
