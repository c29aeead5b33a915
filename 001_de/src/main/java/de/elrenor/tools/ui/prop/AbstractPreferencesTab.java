/*
 * Base panel for a preferences tab that collects property editors and writes them all back on
 * save. Each factory method builds an editor for one property type, registers it and returns it,
 * but does not add it to the panel; the subclass places it. Subclasses supply the title, and
 * saving always reports success.
 */
package de.elrenor.tools.ui.prop;

import de.elrenor.tools.prop.BooleanProperty;
import de.elrenor.tools.prop.IntProperty;
import de.elrenor.tools.prop.StringProperty;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JPanel;

public abstract class AbstractPreferencesTab extends JPanel implements IPreferencesTab
	{
	/**
	 * Editors are saved in registration order; a registered editor that is never shown is still
	 * saved.
	 */
	protected Vector mPropertyEditorVec = new Vector();

	
	public AbstractPreferencesTab()
		{
		super(new FlowLayout(FlowLayout.LEFT));
		}
	
	public void registerPropertyEditor(IPropertyEditor editor)
		{
		mPropertyEditorVec.add(editor);
		}

	public IPropertyEditor createAndRegisterEditorFor(
		StringProperty property)
		{
		TextFieldPropertyEditor editor = new TextFieldPropertyEditor(property, 15);
		registerPropertyEditor(editor);
		return editor;
		}
	
	public IPropertyEditor createAndRegisterEditorFor(
		IntProperty property)
		{
		// Uses 15 columns and, through the two-argument constructor, the full int range as bounds.
		SpinnerTextFieldPropertyEditor editor = new SpinnerTextFieldPropertyEditor(property, 15);
		registerPropertyEditor(editor);
		return editor;
		}
	
	public IPropertyEditor createAndRegisterEditorFor(BooleanProperty property, String text)
		{
		CheckBoxPropertyEditor editor = new CheckBoxPropertyEditor(text, property);
		registerPropertyEditor(editor);
		return editor;
		}
	
	////////////////////////////////////////////////////////////////////////////
	// begin IPreferencesTab
	public abstract String getTitle();
	
	public Component getPreferencesComponent()
		{
		return this;
		}

	/**
	 * Empty because the editors read their property values once when they are built; subclasses
	 * override this to refresh on selection.
	 */
	public void updateContent()
		{
		}

	/**
	 * Returns true in every case, so with this default a tab never keeps the dialog open.
	 */
	public boolean savePreferences()
		{
		for (int i=0; i<mPropertyEditorVec.size(); i++)
			{
			IPropertyEditor editor = (IPropertyEditor)mPropertyEditorVec.elementAt(i);
			editor.saveProperty();
			}
		
		return true;
		}
	// end IPreferencesTab
	////////////////////////////////////////////////////////////////////////////

	
	}
