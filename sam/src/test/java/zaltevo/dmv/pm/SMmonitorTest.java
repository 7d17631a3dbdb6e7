/*
 * Launches the monitor in a separate JVM through a service-host main class, then checks its
 * console output, the files it writes in a temporary home folder, and the mail and traps it sends.
 * startMonitor builds the java command from the running JVM's home and class path. A daemon pump
 * thread copies each output line into m_Output and finishes with the EOF marker. awaitLine
 * consumes that queue in order, so each awaited line must come after the previous one. Tests that
 * need an array write a simulated arrays file and save settings through ConfigurationFiles before
 * the monitor starts. killMonitor restores the system properties and kills the process after each
 * test.
 */
package zaltevo.dmv.pm;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.Vector;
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
	/**
	 * The pump queues this marker once the monitor's output ends. awaitLine compares it by
	 * identity, so only this very object ends the wait, never an output line that happens to have
	 * the same text.
	 */
	private static final String EOF = "\0EOF";

	private static final String ARRAY = "array Finance\nwwn 600a0b80001122330000000011223344\n"
			+ "controller 1 0700000000000000000000000000000000000001 127.0.0.11 1735689600\n"
			+ "firmware 08.30.00.01\napplication 08.30.00.01\nclass zaltevo.v0830api00.Manager\n"
			+ "health optimal\nevent 1 1735693200 2801 Drive failed Component type: Drive Component location: Tray 1\n";

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private Process m_Monitor;

	private final BlockingQueue<String> m_Output = new LinkedBlockingQueue<String>();

	/**
	 * Snapshot taken when the test object is built, before any test sets its properties.
	 * killMonitor puts it back so each test starts from the same properties.
	 */
	private final Properties m_Saved = (Properties) System.getProperties().clone();

	@After
	public void killMonitor()
	{
		System.setProperties(m_Saved);
		if (m_Monitor != null)
		{
			// Ends a monitor that a failing test left running. After the shutdown test the process
			// has already exited.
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
		// Waiting for the exit makes sure the monitor has finished before its trace file is
		// checked.
		m_Monitor.waitFor();
		assertTrue(new File(home, "SMmonitorTrace.txt").isFile());
	}

	@Test
	public void commandLineChangeReloadsTheRunningMonitor() throws Exception
	{
		File home = m_Folder.getRoot();
		// Pointing the data directory at the home folder makes ConfigurationFiles in this JVM
		// write the mail settings the monitor will read.
		System.setProperty("zaltevo.datadir", home.getPath());
		new ConfigurationFiles().setMailServerData("127.0.0.1", "ops@example.com");
		startMonitor(home);
		awaitLine(PMResource.getString("PM_LOADED"));

		ConfigurationFiles cf = new ConfigurationFiles();
		// Changing the sender and then calling notifyMonitor must make the running monitor reload,
		// which it reports with MONITOR_UPDATE_MONITOR_SUCCESSFUL.
		cf.setMailServerData("127.0.0.1", "monitor@example.com");
		cf.notifyMonitor();
		awaitLine(PMResource.getString("MONITOR_UPDATE_MONITOR_SUCCESSFUL"));
	}

	@Test
	public void newEventIsMailedAndTrappedOnce() throws Exception
	{
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		try (ServerSocket smtp = new ServerSocket(25, 5, loopback);
				DatagramSocket snmp = new DatagramSocket(162, loopback))
		{
			// The 60 s timeouts make a missing delivery fail the test instead of hanging it.
			smtp.setSoTimeout(60000);
			snmp.setSoTimeout(60000);
			File arrays = watchArray();
			addEvent(arrays, "2 1735696800 2a05 Fan failed Component type: Fan Component location: Tray 0");
			assertDelivered(smtp, snmp, "Fan failed");

			// later polls do not send event 2 again: the next alert is event 3
			addEvent(arrays, "3 1735697000 2b07 Battery failed Component type: Battery Component location: Controller A");
			assertDelivered(smtp, snmp, "Battery failed");
		}
	}

	@Test
	public void refusedMailReachesTheLog() throws Exception
	{
		File arrays = watchArray(); // nothing listens on port 25
		addEvent(arrays, "2 1735696800 2a05 Fan failed Component type: Fan Component location: Tray 0");
		// With no listener, the connection to port 25 is refused and the monitor reports
		// PM_SMTP_SOCKET_ERROR on its output.
		awaitLine(PMResource.getString("PM_SMTP_SOCKET_ERROR"));
	}

	/**
	 * Saves the array with an e-mail and a trap destination as SMcli does, starts the monitor
	 * and returns the arrays file once the monitor watches the array.
	 */
	private File watchArray() throws Exception
	{
		File home = m_Folder.getRoot();
		File arrays = new File(home, "arrays.txt");
		Files.writeString(arrays.toPath(), ARRAY);
		System.setProperty("zaltevo.datadir", home.getPath());
		System.setProperty("zaltevo.simulated.arrays", arrays.getPath());
		ConfigurationFiles cf = new ConfigurationFiles();
		cf.discoverDevices("127.0.0.11");
		cf.setMailServerData("127.0.0.1", "monitor@example.com");
		// The alert rules for Finance send mail to the ops recipient and traps with community
		// "public" to 127.0.0.1. These are the values assertDelivered checks.
		cf.modifyEmailAlerts(true, "ops@example.com", new Vector(), "Finance", null, null);
		cf.modifySnmpTraps(true, "public", "127.0.0.1", new Vector(), "Finance", null, null);

		// The monitor reads the same arrays file and polls every second, so an appended event is
		// seen within seconds.
		startMonitor(home, "-Dzaltevo.simulated.arrays=" + arrays, "-Dzaltevo.poll.seconds=1",
				"com.ms.service.ServiceHost", "zaltevo.pmlauncher.nt.SMmonitor", "-home",
				home.getPath(), "-trace", "all");
		File trace = new File(home, "SMmonitorTrace.txt");
		// Polls every 50 ms for up to 60 s (60,000,000,000 ns) until the trace file exists and
		// mentions that Finance is managed.
		for (long end = System.nanoTime() + 60000000000L; !trace.isFile()
				|| !Files.readString(trace.toPath()).contains("Finance managed by");)
		{
			assertTrue("the monitor does not watch the array", System.nanoTime() < end);
			Thread.sleep(50);
		}
		return arrays;
	}

	private static void addEvent(File arrays, String event) throws IOException
	{
		// Appending leaves the earlier lines unchanged, so the next poll sees only this one event
		// as new.
		Files.writeString(arrays.toPath(), "event " + event + "\n", StandardOpenOption.APPEND);
	}

	/** Receives one e-mail and one trap, both about the given event. */
	private static void assertDelivered(ServerSocket smtp, DatagramSocket snmp, String event)
			throws IOException
	{
		StringBuilder mail = new StringBuilder();
		try (Socket socket = smtp.accept())
		{
			socket.setSoTimeout(60000);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = socket.getOutputStream();
			// Minimal SMTP dialogue: greet with 220, answer DATA with 354, stay silent for body
			// lines until the lone "." line (answered 250), answer every other command with 250,
			// and close with 221 on QUIT or end of input.
			out.write("220 test\r\n".getBytes());
			boolean data = false;
			for (String line; !"QUIT".equals(line = in.readLine()) && line != null;)
			{
				mail.append(line).append('\n');
				// Trace: "DATA" gives reply 354 and sets data to true. A body line gives a null
				// reply, so data stays true. The "." line gives 250 and sets data back to false.
				String reply = data ? (line.equals(".") ? "250 OK" : null)
						: line.equals("DATA") ? "354 go on" : "250 OK";
				data = data ? reply == null : line.equals("DATA");
				if (reply != null)
				{
					out.write((reply + "\r\n").getBytes());
				}
			}
			out.write("221 bye\r\n".getBytes());
		}
		assertTrue(mail.toString(), mail.indexOf("RCPT TO: ops@example.com") >= 0);
		assertTrue(mail.toString(), mail.indexOf("Event message: " + event) >= 0);

		// One 2048-byte datagram holds the trap. Decoding it as ISO-8859-1 maps each byte to one
		// char, so the community and event text can be found in the raw bytes.
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		snmp.receive(packet);
		String trap = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
		assertTrue(trap, trap.contains("public") && trap.contains(event));
	}

	private void startMonitor(File home) throws IOException
	{
		startMonitor(home, "com.ms.service.ServiceHost", "zaltevo.pmlauncher.nt.SMmonitor",
				"-home", home.getPath(), "-trace", "all");
	}

	private void startMonitor(File workDir, String... args) throws IOException
	{
		// The command is java from java.home, then -cp and this JVM's class path, then args: any
		// JVM options, the main class and its arguments.
		String[] command = new String[3 + args.length];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, command, 3, args.length);
		// Standard error is merged into standard output, so awaitLine sees both.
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
		// As a daemon, a pump still blocked on reading never keeps the test JVM alive.
		pump.setDaemon(true);
		pump.start();
	}

	private void awaitLine(String text) throws InterruptedException
	{
		StringBuilder seen = new StringBuilder();
		for (;;)
		{
			// Each next line gets up to 60 s. A timeout (null) or EOF fails the test and lists
			// every line seen that did not match.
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
