/*
 * Edits an int property in a SpinnerTextField. The shorter constructors fall back to -1 columns
 * and the full int range. The field starts at the property's value, and saving writes getInt back.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.prop.IntProperty;
import de.elrenor.tools.ui.SpinnerTextField;

public class SpinnerTextFieldPropertyEditor extends SpinnerTextField
implements IPropertyEditor
	{
	private IntProperty mProperty;

	
	public SpinnerTextFieldPropertyEditor(IntProperty property)
		{
		this(property, -1);
		}

	public SpinnerTextFieldPropertyEditor(IntProperty property, int columns)
		{
		// Integer.MIN_VALUE to Integer.MAX_VALUE means the editor adds no bounds of its own.
		this(property, columns, Integer.MIN_VALUE, Integer.MAX_VALUE);
		}

	public SpinnerTextFieldPropertyEditor(IntProperty property, 
		int columns, int minValue, int maxValue)
		{		
		super(columns, minValue, maxValue);
		setInt(property.getInt());
		mProperty = property;
		}
		
	////////////////////////////////////////////////////////////////////////////
	// begin IPropertyEditor
	public void saveProperty()
		{
		mProperty.setInt(getInt());
		}
	// end IPropertyEditor
	////////////////////////////////////////////////////////////////////////////
	}
