/*
 * Looks up localized strings from a ResourceBundle whose base name and locale are shared through
 * one eagerly created instance. The locale is picked from the default country when the instance is
 * built. changeLang replaces it and then calls updateResource on each listener in the order they
 * were added. Each getString reloads the bundle for the current base name and locale, so a change
 * to either takes effect on the next lookup.
 */
package watchdata.swing.i18n.tool;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 
 * I18n
 * 
 */
public class ResourceManager
{

	private LinkedList<LanguageChangeListener> listeners = new LinkedList<LanguageChangeListener>();
	ResourceBundle bundle = null;
	Locale locale = null;
	/**
	 * Static, so setPropertiesFile changes the base name for every instance, not just the one it
	 * is called on.
	 */
	private static String RESOURCE_NAME = "MenuResources";

	private static ResourceManager _instance = new ResourceManager();

	public ResourceManager()
	{
		if (locale == null)
		{
			String strCN = Locale.getDefault().getCountry();
			if (strCN.compareTo("CN") == 0)
			{
				locale = new Locale("zh", "CN");
			}
			else if ((strCN.compareTo("TW") == 0) || (strCN.compareTo("HK") == 0))
			{
				locale = new Locale("zh", "TW");
			}
			else if (strCN.compareTo("BR") == 0)
			{
				locale = new Locale("pt", "BR");
			}
			else if (strCN.compareTo("US") == 0)
			{
				locale = new Locale("en", "US");
			}
			else if (strCN.compareTo("PT") == 0)
			{
				locale = new Locale("pt", "PT");
			}
			else
			{
				locale = new Locale("en", "US");
			}
		}
	}

	public static ResourceManager getInstance()
	{
		return _instance;
	}

	public void setPropertiesFile(String propertyFile)
	{
		if (propertyFile != null)
		{
			RESOURCE_NAME = propertyFile;
		}
	}

	/**
	 * A null locale falls back to en_US; the locale is stored before the listeners run, so their
	 * lookups already see it.
	 */
	public void changeLang(Locale locale)
	{
		if (locale == null)
		{
			this.locale = new Locale("en", "US");
		}
		else
		{
			this.locale = locale;
		}

		Iterator<LanguageChangeListener> ite = listeners.iterator();

		while (ite.hasNext())
		{
			ite.next().updateResource();
		}
	}

	/**
	 * Throws MissingResourceException when the bundle or the key cannot be found.
	 */
	public String getString(String key)
	{
		return getBundle().getString(key);
	}

	private ResourceBundle getBundle()
	{
		if (locale == null)
		{
			String strCN = Locale.getDefault().getCountry();
			if (strCN.compareTo("CN") == 0)
			{
				locale = new Locale("zh", "CN");
			}
			else if ((strCN.compareTo("TW") == 0) || (strCN.compareTo("HK") == 0))
			{
				locale = new Locale("zh", "TW");
			}
			else if (strCN.compareTo("BR") == 0)
			{
				locale = new Locale("pt", "BR");
			}
			else if (strCN.compareTo("US") == 0)
			{
				locale = new Locale("en", "US");
			}
			else if (strCN.compareTo("PT") == 0)
			{
				locale = new Locale("pt", "PT");
			}
			else
			{
				locale = Locale.getDefault();
			}
		}
		return ResourceBundle.getBundle(RESOURCE_NAME, locale);
	}

	public void addListener(LanguageChangeListener lsn)
	{
		listeners.add(lsn);
	}
}
