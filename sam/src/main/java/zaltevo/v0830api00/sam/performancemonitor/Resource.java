package zaltevo.v0830api00.sam.performancemonitor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of the performance monitor (bundle PerfMonStrings).
 */
class Resource
{
	private static ResourceBundle m_Resource = null;

	private Resource()
	{
	}

	/**
	 * @return the string of the key, or an empty string when it is missing.
	 */
	static String getString(String key)
	{
		try
		{
			// The bundle is loaded on first use and kept for later calls.
			if (m_Resource == null)
			{
				m_Resource = ResourceBundle.getBundle("zaltevo.v0830api00.sam.performancemonitor.PerfMonStrings");
			}
			return m_Resource.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing bundle or key gives an empty string instead of an exception.
			return "";
		}
	}

	/**
	 * @return the first character of the key's string, or '\0'.
	 */
	static char getChar(String key)
	{
		String s = getString(key);
		// A missing key or an empty string both give '\0'.
		return (s.length() > 0) ? s.charAt(0) : '\0';
	}
}
