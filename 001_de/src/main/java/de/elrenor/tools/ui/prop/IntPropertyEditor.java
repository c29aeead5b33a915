/*
 * Edits an int property in a SpinnerTextField limited to minValue through maxValue. The field
 * starts at the property's value, and saving writes getInt back.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.prop.IntProperty;
import de.elrenor.tools.ui.SpinnerTextField;

public class IntPropertyEditor extends SpinnerTextField
implements IPropertyEditor
	{
	protected IntProperty mProperty;
	
	
	public IntPropertyEditor(IntProperty property, 
		int columns, int minValue, int maxValue)
		{
		super(columns, minValue, maxValue);
		mProperty = property;
		setInt(property.getInt());
		}
	
	////////////////////////////////////////////////////////////////////////////
	// begin IPropertyEditor
	public void saveProperty()
		{
		// Writes the field's current value even if it equals the stored one.
		mProperty.setInt(getInt());
		}
	// end IPropertyEditor
	////////////////////////////////////////////////////////////////////////////

	}
