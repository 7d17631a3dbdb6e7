package zaltevo.dmv;

import java.io.File;
import java.util.ListResourceBundle;

/**
 * The configuration bundle read by StringResource when the window runs as a
 * console task. zaltevo.datadir is the folder of the configuration files: the
 * value the JVM was started with, or the folder .zaltevo in the user's home.
 */
public class DmvConfigStrings extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		// Example: with no zaltevo.datadir and a user.home of /home/a, the value on a '/' platform
		// is /home/a/.zaltevo.
		return new Object[][] {
			{ "zaltevo.datadir", System.getProperty("zaltevo.datadir",
					System.getProperty("user.home") + File.separator + ".zaltevo") } };
	}
}
