package zaltevo.dmv.scriptframe;

import zaltevo.dmv.SalsaResource;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of the script editor (bundle zaltevo/dmv/scriptframe/ScriptFrameStrings);
 * global strings come from SalsaResource.
 */
public class Resource
{
	private static ResourceBundle m_Resource = null;
	private static final String RESOURCE_CLASS = "scriptframe/ScriptFrameStrings";

	protected Resource()
	{
	}

	/**
	 * @return the string of the key, or an empty string when it is missing.
	 */
	public static String getString(String key)
	{
		// The bundle is looked up on the first call and kept for every later one.
		if (m_Resource == null)
		{
			m_Resource = SalsaResource.getResourceBundle(RESOURCE_CLASS);
		}
		try
		{
			return m_Resource.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key gives an empty string instead of an exception, so menu text comes out
			// blank and getChar returns '\0'.
			return "";
		}
	}

	/**
	 * @return the first character of the key's string, or '\0'.
	 */
	public static char getChar(String key)
	{
		String s = getString(key);
		return (s.length() > 0) ? s.charAt(0) : '\0';
	}

	public static String getGlobalString(String key)
	{
		return SalsaResource.getString(key);
	}
}
