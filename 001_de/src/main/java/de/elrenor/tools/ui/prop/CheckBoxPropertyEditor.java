/*
 * Check box that shows a boolean property and writes its selection state back on save.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.prop.BooleanProperty;

import javax.swing.JCheckBox;

public class CheckBoxPropertyEditor extends JCheckBox
implements IPropertyEditor
	{
	BooleanProperty mProperty;

	public CheckBoxPropertyEditor(String text, BooleanProperty property)
		{
		super(text);
		mProperty = property;
		// The property is read once here; later changes to it do not update the box.
		setSelected(property.getBoolean());
		}

	////////////////////////////////////////////////////////////////////////////
	// begin IPropertyEditor
	public void saveProperty()
		{
		mProperty.setBoolean(isSelected());
		}
	// end IPropertyEditor
	////////////////////////////////////////////////////////////////////////////

	}
