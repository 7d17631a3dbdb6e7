// Stand-in for the IBM Director console (com.tivoli.twg): a task described by a properties file.
package com.tivoli.twg.engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A task created from a properties resource (an absolute resource path) with
 * the keys TaskID, Name and TaskFrameClass. Creating it registers it.
 */
public class TWGDefaultTask extends TWGTask
{
	public TWGDefaultTask(String propertiesResource) throws TWGTaskCreationException
	{
		this(load(propertiesResource));
	}

	private TWGDefaultTask(Properties props) throws TWGTaskCreationException
	{
		super(require(props, "TaskID"), props.getProperty("Name", ""),
				require(props, "TaskFrameClass"));
	}

	private static Properties load(String resource) throws TWGTaskCreationException
	{
		InputStream in = TWGDefaultTask.class.getResourceAsStream(resource);
		if (in == null)
		{
			throw new TWGTaskCreationException("Task properties " + resource + " not found");
		}

		Properties props = new Properties();
		try
		{
			try
			{
				props.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new TWGTaskCreationException("Cannot read " + resource + ": " + e);
		}
		return props;
	}

	private static String require(Properties props, String key)
			throws TWGTaskCreationException
	{
		String value = props.getProperty(key);
		if (value == null || value.trim().length() == 0)
		{
			throw new TWGTaskCreationException("Task property " + key + " missing");
		}
		return value.trim();
	}
}
