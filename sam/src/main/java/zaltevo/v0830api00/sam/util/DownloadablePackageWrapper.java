package zaltevo.v0830api00.sam.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A controller downloadable package: a plain text file of a header line followed by one line per
 * image it carries, "firmware &lt;version&gt;" or "nvsram &lt;version&gt;"
 * (firmware versions as 08.30.00.01).
 */
public class DownloadablePackageWrapper
{
	private static final String FIRMWARE_VERSION = "[0-9]{2}(\\.[0-9]{2}){3}";

	private String m_FirmwareVersion;
	private String m_NVSRAMVersion;


	/**
	 * Reads and checks the package file.
	 *
	 * @param file the package file
	 * @throws FileNotDownloadableException when the file is not a downloadable package
	 * @throws IOException when the file cannot be read
	 */
	public DownloadablePackageWrapper(File file)
		throws FileNotDownloadableException, IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(file));

		try
		{
			String line = reader.readLine();

			// The header line is only checked to be non-blank; its content is not read.
			if(line == null || line.trim().length() == 0)
				throw new FileNotDownloadableException(file.getPath());

			while((line = reader.readLine()) != null)
			{
				// Split on runs of white space; a blank line yields one empty word and is skipped.
				String[] words = line.trim().split("\\s+");

				if(words.length == 1 && words[0].length() == 0)
					continue;

				if(words.length != 2)
					throw new FileNotDownloadableException(file.getPath());

				// Each image type may appear once; a repeated line, a badly formed firmware
				// version or any other keyword rejects the file.
				if(words[0].equals("firmware") && m_FirmwareVersion == null && words[1].matches(FIRMWARE_VERSION))
					m_FirmwareVersion = words[1];
				else if(words[0].equals("nvsram") && m_NVSRAMVersion == null)
					m_NVSRAMVersion = words[1];
				else
					throw new FileNotDownloadableException(file.getPath());
			}
		}
		finally
		{
			// Closed whether or not a line was rejected.
			reader.close();
		}

		// A package carrying neither image is rejected.
		if(m_FirmwareVersion == null && m_NVSRAMVersion == null)
			throw new FileNotDownloadableException(file.getPath());
	}


	public boolean containsFirmwareImage()
	{
		return m_FirmwareVersion != null;
	}


	public boolean containsNVSRAMImage()
	{
		return m_NVSRAMVersion != null;
	}


	/**
	 * @return the version of the firmware image, or null when the package has none
	 */
	public String getFirmwareVersion()
	{
		return m_FirmwareVersion;
	}
}
