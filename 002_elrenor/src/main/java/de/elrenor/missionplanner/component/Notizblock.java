package de.elrenor.missionplanner.component;

import de.elrenor.missionplanner.Constants;
import de.elrenor.missionplanner.Einsatz;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JTextArea;

/**
 * A multi-line input field for notes.
 */
public class Notizblock extends JTextArea
{
	Einsatz einsatz;
	
	/**
	 * Creates a new Notizblock.
	 * @param einsatz The mission data.
	 */
	public Notizblock(Einsatz einsatz) 
	{
		this.einsatz  = einsatz;
        setFont(new Font("Monospaced", Font.PLAIN,  14)); //$NON-NLS-1$
	}

	/**
	 * Saves the content of this notes panel into the stream.
	 */
	public void save(ObjectOutputStream out) throws IOException 
	{
		out.writeObject(getText());
	}

	/**
	 * Overwrites the content of this notes panel with data
	 * from the stream.
	 */
	public void load(ObjectInputStream in, int version) throws IOException, ClassNotFoundException 
	{
		// Files of version 2.0 and older hold an extra int before the text. It is read and
		// discarded to keep the stream aligned.
		if (version <= Constants.VERSION_2_0)
		{
			in.readInt();			// obsolete value, skipped
		}
		setText((String) in.readObject());
	}
}
