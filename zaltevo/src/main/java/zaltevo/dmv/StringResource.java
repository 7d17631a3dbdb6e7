package zaltevo.dmv;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * StringResource is a resource bundle of strings. When specifying the 
 * property file to load, leave filename extension off.
 * @see java.util.PropertyResourceBundle
 * @see zaltevo.dmv.SalsaResource
 */
public class StringResource extends ResourceBundle
{
	ResourceBundle	m_Bundle = null;


	
	/**
	 * Constructs a StringResource bundle that inherits the Locale
	 * of the machine at launch time.
	 */
	public StringResource()
	{
		super();

		try
		{
			// Looked up once, for the default locale, at construction. If the bundle is missing,
			// the exception is ignored and m_Bundle stays null.
			m_Bundle = ResourceBundle.getBundle("zaltevo.dmv.DmvConfigStrings");
		}
		catch(MissingResourceException couldNotLoadTheBundle)
		{
		}
	}


	public Enumeration getKeys()
	{
		return(m_Bundle.getKeys());
	}


	/**
	 * @return Value associated to a key, or raises a MissingResourceException.
	 * @exception MissingResourceException	Requested key does not exist in the resource.
	 */
	public Object handleGetObject(String key)
	{
		// Values always come back as strings. A key absent from the bundle raises
		// MissingResourceException.
		return(m_Bundle.getString(key));
	}
}
