package zaltevo.dmv.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zaltevo.cli.ConfigurationFiles;

/**
 * SMmonitor run by the service host in its own JVM, as README starts it.
 */
public class SMmonitorTest
{
	private static final String EOF = "\0EOF";

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private Process m_Monitor;

	private final BlockingQueue<String> m_Output = new LinkedBlockingQueue<String>();

	private final String m_DataDir = System.getProperty("zaltevo.datadir");

	@After
	public void killMonitor()
	{
		if (m_DataDir == null)
		{
			System.clearProperty("zaltevo.datadir");
		}
		else
		{
			System.setProperty("zaltevo.datadir", m_DataDir);
		}
		if (m_Monitor != null)
		{
			m_Monitor.destroyForcibly();
		}
	}

	@Test
	public void startsAndStopsThroughTheServiceHost() throws Exception
	{
		File home = m_Folder.getRoot();
		startMonitor(home);
		awaitLine(PMResource.getString("PM_LOADED"));
		assertTrue(new File(home, "PMServer.properties").isFile());

		m_Monitor.toHandle().destroy(); // asks the JVM to stop, keeps its output open
		awaitLine(PMResource.getString("PM_SHUTDOWN"));
		m_Monitor.waitFor();
		assertTrue(new File(home, "SMmonitorTrace.txt").isFile());
	}

	@Test
	public void commandLineChangeReloadsTheRunningMonitor() throws Exception
	{
		File home = m_Folder.getRoot();
		System.setProperty("zaltevo.datadir", home.getPath());
		new ConfigurationFiles().setMailServerData("127.0.0.1", "ops@example.com");
		startMonitor(home);
		awaitLine(PMResource.getString("PM_LOADED"));

		ConfigurationFiles cf = new ConfigurationFiles();
		cf.setMailServerData("127.0.0.1", "monitor@example.com");
		cf.notifyMonitor();
		awaitLine(PMResource.getString("MONITOR_UPDATE_MONITOR_SUCCESSFUL"));
	}

	@Test
	public void doesNotStartWithoutItsDataFolder() throws Exception
	{
		File home = new File(m_Folder.getRoot(), "missing");
		startMonitor(home.getParentFile(), "-home", home.getPath());
		File settings = new File(home, "PMServer.properties");
		awaitLine(new EventMonitorException(23, settings).getLogMsg());
		assertEquals(1, m_Monitor.waitFor());
	}

	private void startMonitor(File home) throws IOException
	{
		startMonitor(home, "-home", home.getPath(), "-trace", "all");
	}

	private void startMonitor(File workDir, String... args) throws IOException
	{
		String[] command = new String[5 + args.length];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "com.ms.service.ServiceHost";
		command[4] = "zaltevo.pmlauncher.nt.SMmonitor";
		System.arraycopy(args, 0, command, 5, args.length);
		m_Monitor = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true)
				.start();

		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				m_Monitor.getInputStream()));
		Thread pump = new Thread()
		{
			public void run()
			{
				try
				{
					for (String line; (line = reader.readLine()) != null;)
					{
						m_Output.add(line);
					}
				}
				catch (IOException e)
				{
					// the monitor ended
				}
				m_Output.add(EOF);
			}
		};
		pump.setDaemon(true);
		pump.start();
	}

	private void awaitLine(String text) throws InterruptedException
	{
		StringBuilder seen = new StringBuilder();
		for (;;)
		{
			String line = m_Output.poll(60, TimeUnit.SECONDS);
			if (line == null || line == EOF)
			{
				fail("no line with \"" + text + "\" in:\n" + seen);
			}
			if (line.contains(text))
			{
				return;
			}
			seen.append(line).append('\n');
		}
	}
}
