package zaltevo.dmv.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of the device model (bundle zaltevo/dmv/internal/InternalStrings).
 */
public class InternalResource
{
	private static ResourceBundle m_Resource = null;

	protected InternalResource()
	{
	}

	/**
	 * @return the string of the key, or an empty string when it is missing.
	 */
	public static String getString(String key)
	{
		try
		{
			// Loaded on first use. A missing bundle also throws MissingResourceException, so it
			// too yields an empty string and is tried again on the next call.
			if (m_Resource == null)
			{
				m_Resource = ResourceBundle.getBundle("zaltevo.dmv.internal.InternalStrings");
			}
			return m_Resource.getString(key);
		}
		catch (MissingResourceException e)
		{
			return "";
		}
	}
}
