/*
 * Edits a string property as a titled group of exclusive radio buttons. optionPropTextArr holds
 * the stored values and optionUiTextArr the labels, paired by index. The button whose stored value
 * matches the property starts selected, and saving writes the selected button's stored value.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.prop.StringProperty;
import de.elrenor.tools.ui.TabLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioButtonGroupPropertyEditor extends JPanel
implements IPropertyEditor
	{
	StringProperty mProperty;
	
	String[] mOptionPropTextArr;
	
	JRadioButton[] mRadioButtonArr;
	
	
	public RadioButtonGroupPropertyEditor(String text, String[] optionPropTextArr, 
	String[] optionUiTextArr, StringProperty property)
		{
		super(new TabLayout(1));
		
		// The two arrays are paired by index, so unequal lengths are rejected before any button is
		// built.
		if (optionPropTextArr.length != optionUiTextArr.length)
			{
			throw new IllegalArgumentException(
				"optionPropTextArr and optionUiTextArr must have the same length");
			}
		
		mOptionPropTextArr = optionPropTextArr;
		mProperty = property;
		mRadioButtonArr = new JRadioButton[optionUiTextArr.length];

		ButtonGroup buttonGroup = new ButtonGroup();
		
		String value = property.getString();
		
		for (int i=0; i<mRadioButtonArr.length; i++)
			{
			mRadioButtonArr[i] = new JRadioButton(optionUiTextArr[i]);
			add(mRadioButtonArr[i]);
			
			buttonGroup.add(mRadioButtonArr[i]);
			
			// The match ignores case. If no option matches, no button starts selected; if several
			// match, the ButtonGroup keeps the last one selected.
			if (value.equalsIgnoreCase(optionPropTextArr[i]) == true)
				{
				mRadioButtonArr[i].setSelected(true);
				}
			}
				
		setBorder(BorderFactory.createTitledBorder(text));
		}

	public void saveProperty()
		{
		// If no button is selected, the property is left unchanged. The stored text is written in
		// its own case: a property value "LOW" matches option "low", and saving writes "low".
		for (int i=0; i<mRadioButtonArr.length; i++)
			{
			if (mRadioButtonArr[i].isSelected() == true)
				{
				mProperty.setString(mOptionPropTextArr[i]);
				}
			} 
		}
	
	}
