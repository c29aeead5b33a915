/*
 * Drop-down that edits a string property by choosing one of a fixed set of entries. It starts on
 * the entry equal to the stored string and writes the chosen entry's text back on save.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.prop.StringProperty;

import java.util.Vector;

import javax.swing.JComboBox;

public class ComboBoxPropertyEditor extends JComboBox
implements IPropertyEditor
	{
	StringProperty mProperty;
	
	
	public ComboBoxPropertyEditor(StringProperty property, String[] choice)
		{
		super(choice);
		mProperty = property;
		// If the stored string equals none of the choices, the combo box keeps its default
		// selection.
		setSelectedItem(property.getString());
		}
		
	public ComboBoxPropertyEditor(StringProperty property, Vector choice)
		{
		super(choice);
		mProperty = property;
		setSelectedItem(property.getString());
		}

	////////////////////////////////////////////////////////////////////////////
	// begin IPropertyEditor
	public void saveProperty()
		{
		// Needs a selected item, so the choice list must not be empty; the entry's toString is
		// what gets stored.
		mProperty.setString(getSelectedItem().toString());
		}
	// end IPropertyEditor
	////////////////////////////////////////////////////////////////////////////

	}
