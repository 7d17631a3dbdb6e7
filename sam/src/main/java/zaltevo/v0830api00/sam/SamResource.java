package zaltevo.v0830api00.sam;

import zaltevo.v0830api00.symbol.ReturnCode;

import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The strings and images shared by the storage array management windows
 * (bundle zaltevo/v0830api00/sam/SamStrings). The value of an icon key is the
 * resource path of its image; the text of a return code is under
 * RETURN_CODE_&lt;value&gt;.
 */
public class SamResource
{
	/**
	 * Loaded on the first lookup and then kept.
	 */
	private static ResourceBundle m_Resource = null;

	protected SamResource()
	{
	}

	/**
	 * @return the string of the key, or an empty string when it is missing.
	 */
	public static String getGlobalString(String key)
	{
		try
		{
			if (m_Resource == null)
			{
				m_Resource = ResourceBundle.getBundle("zaltevo.v0830api00.sam.SamStrings");
			}
			return m_Resource.getString(key);
		}
		catch (MissingResourceException e)
		{
			return "";
		}
	}

	/**
	 * @return the first character of the key's string, or '\0'.
	 */
	public static char getGlobalChar(String key)
	{
		String s = getGlobalString(key);
		return (s.length() > 0) ? s.charAt(0) : '\0';
	}

	/**
	 * @return an ImageIcon, or null when the key or its image is missing.
	 */
	public static Icon getGlobalIcon(String key)
	{
		String path = getGlobalString(key);
		// A path not starting with "/" is resolved relative to this class's package.
		URL url = (path.length() > 0) ? SamResource.class.getResource(path) : null;
		return (url != null) ? new ImageIcon(url) : null;
	}

	/**
	 * @return the description of a return code; codes without their own text
	 * get a generic one naming the value.
	 */
	public static String getErrorString(ReturnCode returnCode)
	{
		String s = getGlobalString("RETURN_CODE_" + returnCode.getValue());
		// An empty text counts as missing.
		if (s.length() == 0)
		{
			// The value goes in as {0}. If this key is missing too, the result is "".
			s = MessageFormat.format(getGlobalString("RETURN_CODE_UNKNOWN"),
					new Object[] { Integer.toString(returnCode.getValue()) });
		}
		return s;
	}
}
