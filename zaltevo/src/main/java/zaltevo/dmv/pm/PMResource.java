package zaltevo.dmv.pm;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of the persistent event monitor (bundle zaltevo/dmv/pm/PMStrings).
 */
class PMResource
{
	private static ResourceBundle m_Resource = null;

	protected PMResource()
	{
	}

	/**
	 * @return the string of the key, or an empty string when it is missing.
	 */
	static String getString(String key)
	{
		try
		{
			// The bundle is loaded on first use and then cached. A missing bundle also throws
			// MissingResourceException, so it too yields the empty string.
			if (m_Resource == null)
			{
				m_Resource = ResourceBundle.getBundle("zaltevo.dmv.pm.PMStrings");
			}
			return m_Resource.getString(key);
		}
		catch (MissingResourceException e)
		{
			return "";
		}
	}
}
