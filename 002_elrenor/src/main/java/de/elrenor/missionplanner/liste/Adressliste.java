/*
 * An address list backed by a table that tracks unsaved changes and writes or reads its entries to
 * an object stream. Any table-model event sets the change flag. Save and load clear the flag after
 * they finish, so it reflects only the edits made since the last save or load.
 */
package de.elrenor.missionplanner.liste;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class Adressliste extends VectorToTableRowModelAdapter
{
	private boolean mListHasChanged;

	public Adressliste()
	{
		super(Adresse.getHeaderValueArr(), Adresse.getColumnClassArr());

		mTableRowModel.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent evt) { mListHasChanged = true; }
		});

		// The flag is reset after the listener is attached so that a fresh list starts out
		// unchanged.
		mListHasChanged = false;
	}

	public boolean getListHasChanged() { return mListHasChanged; }

	public void setListHasChanged(boolean b) { mListHasChanged = b; }

	public void save(ObjectOutputStream stream)
		throws IOException
	{
		// The format is the entry count, then name, street and phone as objects for each entry;
		// load reads them in the same order.
		stream.writeInt(size());
		for(int i = 0; i < size(); i++)
		{
			Adresse akt = (Adresse)elementAt(i);
			stream.writeObject(akt.getName());
			stream.writeObject(akt.getStrasse());
			stream.writeObject(akt.getTelefon());
		}

		mListHasChanged = false;
	}

	public void load(ObjectInputStream stream, int version)
		throws IOException, ClassNotFoundException
	{
		// Clearing first makes load replace the list rather than append to it, and the flag is
		// cleared only after every add has fired its event.
		removeAllElements();
		for(int listeLang = stream.readInt(); listeLang > 0; listeLang--)
		{
			Adresse akt = new Adresse();
			akt.setName((String)stream.readObject());
			akt.setStrasse((String)stream.readObject());
			akt.setTelefon((String)stream.readObject());
			add(akt);
		}

		mListHasChanged = false;
	}
}
