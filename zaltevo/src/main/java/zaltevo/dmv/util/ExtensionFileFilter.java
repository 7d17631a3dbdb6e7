package zaltevo.dmv.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter accepting folders and the files that end in one
 * extension (given without the dot, compared ignoring case).
 */
public class ExtensionFileFilter extends FileFilter
{
	private String m_Extension;

	private String m_Description;

	public ExtensionFileFilter(String extension, String description)
	{
		m_Extension = extension;
		m_Description = description;
	}

	public boolean accept(File f)
	{
		if (f.isDirectory())
		{
			return true;
		}

		String suffix = "." + m_Extension;
		String name = f.getName();

		// The name must be longer than the suffix, so a file named just ".txt" is rejected. For
		// example, "a.TXT" matches extension "txt".
		return name.length() > suffix.length()
				&& name.regionMatches(true, name.length() - suffix.length(), suffix, 0,
						suffix.length());
	}

	public String getDescription()
	{
		return m_Description;
	}
}
