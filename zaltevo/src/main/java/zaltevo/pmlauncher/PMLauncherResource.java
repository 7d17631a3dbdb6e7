package zaltevo.pmlauncher;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of the monitor service launcher (bundle zaltevo/pmlauncher/PMLauncherStrings).
 */
public class PMLauncherResource
{
	private static ResourceBundle m_Resource = null;

	protected PMLauncherResource()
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
				m_Resource = ResourceBundle.getBundle("zaltevo.pmlauncher.PMLauncherStrings");
			}
			return m_Resource.getString(key);
		}
		catch (MissingResourceException e)
		{
			return "";
		}
	}
}
