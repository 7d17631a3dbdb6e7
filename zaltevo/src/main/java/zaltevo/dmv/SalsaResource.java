package zaltevo.dmv;

import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The strings and images of the management window. Strings come from the
 * bundle zaltevo/dmv/SalsaStrings; the value of an icon key is the resource
 * path of its image.
 */
public class SalsaResource
{
	/**
	 * Loaded on the first getString call and then kept for the process.
	 */
	private static ResourceBundle m_Resource = null;
	private static final String RESOURCE_NAME = "SalsaStrings";

	protected SalsaResource()
	{
	}

	/**
	 * Gets a bundle below zaltevo/dmv/ for the default locale.
	 *
	 * @param baseName the bundle path relative to zaltevo/dmv/, e.g. "util/UtilStrings"
	 * @return the bundle, or null when there is none
	 */
	public static ResourceBundle getResourceBundle(String baseName)
	{
		try
		{
			// Looked up through this class's loader, so the bundle must be visible to it whichever
			// class calls.
			return ResourceBundle.getBundle("zaltevo/dmv/" + baseName, Locale.getDefault(),
					SalsaResource.class.getClassLoader());
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}

	/**
	 * @return the string of the key, or an empty string when it is missing.
	 */
	public static String getString(String key)
	{
		if (m_Resource == null)
		{
			m_Resource = getResourceBundle(RESOURCE_NAME);
		}
		try
		{
			return m_Resource.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key and an empty value look the same to callers.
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

	/**
	 * Gets the image the key names. The image is looked up through this
	 * class, whatever class the caller gives.
	 *
	 * @return an ImageIcon, or null when the key or its image is missing.
	 */
	public static Icon getIcon(Class c, String key)
	{
		String path = getString(key);
		// A path without a leading slash is resolved relative to this class's package,
		// zaltevo/dmv.
		URL url = (path.length() > 0) ? SalsaResource.class.getResource(path) : null;
		return (url != null) ? new ImageIcon(url) : null;
	}
}
