package zaltevo.logger;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of the system loggers (bundle zaltevo/logger/LoggerStrings).
 */
public class LoggerResource
{
	private static ResourceBundle m_Resource = null;

	protected LoggerResource()
	{
	}

	/**
	 * @return the string of the key, or an empty string when it is missing.
	 */
	public static String getString(String key)
	{
		try
		{
			// The bundle is loaded on first use. A missing bundle or key gives an empty string
			// instead of an exception.
			if (m_Resource == null)
			{
				m_Resource = ResourceBundle.getBundle("zaltevo.logger.LoggerStrings");
			}
			return m_Resource.getString(key);
		}
		catch (MissingResourceException e)
		{
			return "";
		}
	}
}
