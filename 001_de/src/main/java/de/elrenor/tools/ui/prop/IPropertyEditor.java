package de.elrenor.tools.ui.prop;

/**
 * Editor für eine Property. 
 * 
 */
public interface IPropertyEditor
	{
	/**
	 * Diese Methode wird zum Speichern der Eigenschaft gerufen. Sie sollte den 
	 * Wert der zugehörigen Property aktualisieren.
	 */
	public void saveProperty();
	}
