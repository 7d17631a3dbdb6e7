package zaltevo.v0833api00.sam.controllerdownload;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of the controller download file filters (bundle DownloadStrings).
 */
class Resource
{
	/**
	 * Loaded on first use; while the bundle cannot be found it stays null, so every call tries
	 * again.
	 */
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
			if (m_Resource == null)
			{
				m_Resource = ResourceBundle.getBundle("zaltevo.v0833api00.sam.controllerdownload.DownloadStrings");
			}
			return m_Resource.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing bundle or key gives the empty string, never an exception.
			return "";
		}
	}
}
