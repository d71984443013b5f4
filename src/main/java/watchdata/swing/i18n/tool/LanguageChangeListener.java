/*
 * Callback run on registered listeners after ResourceManager switches the locale.
 */
package watchdata.swing.i18n.tool;

public interface LanguageChangeListener  
{
	public void updateResource();
}
