/*
 * Edits a string property, such as a file or directory path, in a BrowseTextField. The field
 * starts with the property's current string, and saving writes the field text back.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.prop.StringProperty;
import de.elrenor.tools.ui.BrowseTextField;

/**
 * Use this property editor for directories and files.
 * 
 */
public class BrowseTextFieldPropertyEditor extends BrowseTextField
implements IPropertyEditor
	{
	private StringProperty mProperty;

	
	public BrowseTextFieldPropertyEditor(StringProperty property)
		{
		// Passes -1 columns and a file rather than directory chooser to the full constructor.
		this(property, -1, false);
		}
		
	public BrowseTextFieldPropertyEditor(StringProperty property, int columns, boolean isDirectoryChooser)
		{		
		super(property.getString(), columns, isDirectoryChooser);
		mProperty = property;
		}

	////////////////////////////////////////////////////////////////////////////
	// begin IPropertyEditor
	public void saveProperty()
		{
		// Stores the text exactly as it stands, so an empty field writes an empty string.
		String asString = getText();
		mProperty.setString(asString);
		}
	// end IPropertyEditor
	////////////////////////////////////////////////////////////////////////////

	}
