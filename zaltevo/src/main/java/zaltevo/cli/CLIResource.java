package zaltevo.cli;

import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Fake class to try and extract the filepath within the jar file from
 * the passed in name. Normally a resource bundle just takes a string
 * identifying the name, but this never gets looked at again, so it may
 * aswell take a path. It relies on a class name being specified that
 * represents the Resource Bundle.
 */
public class CLIResource
{
	private static ResourceBundle m_Resource = null;
	private static CLIResource m_CLIClass = null;
	private static final String RESOURCE_NAME = "CLIStrings";

	protected CLIResource()
	{
	}

	public static ResourceBundle getResourceBundle(String baseName)
	{
		ResourceBundle ret = null;

		//now work out the default locale string adding
		// a suffix at a time
		Locale l = Locale.getDefault();
		String lang = l.getLanguage();
		String ctry = l.getCountry();
		String vari = l.getVariant();
		String classname = baseName;

		m_CLIClass = new CLIResource();
		if (lang.length() > 0)
		{
			classname = classname + "_" + lang;
			if (ctry.length() > 0)
			{
				classname = classname + "_" + ctry;
				if (vari.length() > 0)
				{
					classname = classname + "_" + vari;
				}
			}
		}

		// make sure that it is there...
		// keep on checking to see if something exists
		while (true)
		{
			// Each pass probes for a compiled bundle class beside this class and drops one locale
			// suffix on a miss; for en_US with only CLIStrings_en present it tries
			// CLIStrings_en_US, then finds CLIStrings_en.
			classname = classname + ".class";
			URL url = m_CLIClass.getClass().getResource(classname);
			if (url != null)
			{
				break;
			}

			int pos = classname.lastIndexOf("_");
			// get out if no more suffixes exist
			if (pos == -1)
			{
				break;
			}
			classname = classname.substring(0, pos);
			// get out if the prefix is the same as the default name
			if (classname.compareTo(baseName) == 0)
			{
				// The base name itself is never probed here; getBundle below decides whether it
				// exists.
				break;
			}
			else
			{
				classname = classname.substring(0, pos);
			}
		}

		int i = classname.lastIndexOf(".class");
		if (i != -1)
		{
			classname = classname.substring(0, i);
		}

		classname = "zaltevo/cli/" + classname;

		try
		{
			// Root locale, so the name picked above is loaded as it stands; a missing bundle
			// yields null.
			ret = ResourceBundle.getBundle(classname,
					new Locale("", "", ""));
		}
		catch (MissingResourceException e)
		{
			ret = null;
		}

		return ret;
	}

	public static String getString(String keyname)
	{
		String ret = null;
		// Loaded once and kept for every later lookup.
		if (m_Resource == null)
		{
			m_Resource = getResourceBundle(RESOURCE_NAME);
		}
		// look up the key, falling back to an empty string
		try
		{
			ret = m_Resource.getString(keyname);
		}
		catch (MissingResourceException e)
		{
			ret = new String("");
		}

		return ret;
	}
}
