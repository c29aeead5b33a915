/*
 * Single-line text field that edits a string property, starting from its current string and
 * writing the text back on save.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.prop.StringProperty;

import javax.swing.JTextField;

public class TextFieldPropertyEditor extends JTextField
implements IPropertyEditor
	{
	private StringProperty mProperty;

	
	public TextFieldPropertyEditor(StringProperty property)
		{
		// Uses 15 columns, the same width AbstractPreferencesTab uses for string properties.
		this(property, 15);
		}
		
	public TextFieldPropertyEditor(StringProperty property, int columns)
		{		
		super(property.getString(), columns);
		
		mProperty = property;
		}

	////////////////////////////////////////////////////////////////////////////
	// begin IPropertyEditor
	public void saveProperty()
		{
		// The text is stored as typed, with no trimming, so an empty field writes an empty string.
		String asString = getText();
		mProperty.setString(asString);
		}
	// end IPropertyEditor
	////////////////////////////////////////////////////////////////////////////

	}
