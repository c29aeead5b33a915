/*
 * Edits a color property with a swatch and a "..." button that opens the chooser. A picked color
 * stays in the swatch until saveProperty writes it to the property, so cancelling the preferences
 * dialog leaves the property unchanged.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.prop.ColorProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Liefert einen Button und ein Panel, auf welchem momentan selektierte Farbe 
 * angezeigt wird.
 * 
 */
public class ColorPropertyEditor extends JPanel
implements IPropertyEditor
	{
	ColorComponent mColorComponent;
	
	JButton mSelectColorBt;
	
	ColorProperty mProperty;
		
	
	public ColorPropertyEditor(ColorProperty property)
		{
		super(new BorderLayout());
		
		mProperty = property;
		mColorComponent = new ColorComponent(property.getColor());
		add(mColorComponent, BorderLayout.CENTER);

		mSelectColorBt = new JButton("...");
		// The button only changes the swatch; the property is written later by saveProperty.
		mSelectColorBt.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent evt)
				{
				mColorComponent.showSelectColorDialog();
				}					
			});
		add(mSelectColorBt, BorderLayout.EAST);
		
		// Sets the button's preferred height to the swatch's 20 pixels while keeping its width, so
		// the row's preferred height follows the swatch rather than the button.
		Dimension size = mSelectColorBt.getPreferredSize();
		size.height = mColorComponent.getPreferredSize().height;
		mSelectColorBt.setPreferredSize(size);
		}

	public void saveProperty()
		{
		// Writes the swatch color even if the user picked nothing, which stores the value that was
		// read at construction.
		mProperty.setColor(mColorComponent.getColor());
		}

	}
