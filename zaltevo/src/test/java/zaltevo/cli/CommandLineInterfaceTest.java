/*
 * Runs SMcli's add (-A) and list (-d) commands inside the test JVM. run captures what each call
 * prints and returns its exit code. setUp points the program at a simulated arrays file and a
 * fresh data folder through system properties, which are put back after each test. Arrays saved by
 * one run are read back by later -d runs, so each test checks both discovery and what was stored:
 * by address, through a host agent, by automatic discovery of local networks, and the failure
 * codes when nothing answers.
 */
package zaltevo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SMcli adds and lists storage arrays: each run goes through the method main runs
 * (main itself ends the JVM), on a data folder and simulated arrays of its own.
 */
public class CommandLineInterfaceTest
{
	private static final String FINANCE = "600a0b80001122330000000011223344";

	private static final String BACKUP = "600a0b8000aabbcc00000000aabbccdd";

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	/**
	 * JUnit builds a new instance for each test, so this snapshot is taken before setUp changes
	 * the properties, and restoreProperties puts it back.
	 */
	private final Properties m_Saved = (Properties) System.getProperties().clone();

	@After
	public void restoreProperties()
	{
		System.setProperties(m_Saved);
	}

	private String m_Output;

	@Before
	public void setUp() throws Exception
	{
		File arrays = m_Folder.newFile("arrays.txt");

		Files.write(arrays.toPath(), String.join("\n",
				"array Finance", "wwn " + FINANCE,
				"controller 1 0701 127.0.0.11 1735689600", "controller 2 0702 127.0.0.12 1735689600",
				"firmware 08.30.00.01", "application 08.30.00.01", "class zaltevo.v0830api00.Manager",
				"array", "wwn 600a0b80005566770000000055667788", "controller 1 0711 127.0.0.13 1735689600",
				"firmware 08.30.00.01", "application 08.30.00.01", "class zaltevo.v0830api00.Manager",
				"array Backup", "wwn " + BACKUP, "controller 1 0721 127.0.1.31 1735689600",
				"firmware 08.30.00.01", "application 08.30.00.01", "class zaltevo.v0830api00.Manager",
				"agent backuphost 127.0.0.20", "reaches " + BACKUP, "").getBytes("UTF-8"));
		System.setProperty("zaltevo.simulated.arrays", arrays.getPath());
		System.setProperty("zaltevo.datadir", m_Folder.newFolder("data").getPath());
	}

	private int run(String... args) throws Exception
	{
		// performOpp is looked up by name and made accessible on each call.
		Method performOpp = CommandLineInterface.class.getDeclaredMethod("performOpp", String[].class);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;

		performOpp.setAccessible(true);
		System.setOut(new PrintStream(out, true));
		try
		{
			// The cast to Object makes invoke pass the whole array as performOpp's single
			// argument, rather than spreading it as varargs.
			return ((Integer) performOpp.invoke(new CommandLineInterface(), (Object) args)).intValue();
		}
		finally
		{
			// Restoring stdout and saving the captured text in finally sets m_Output even when
			// invoke throws.
			System.setOut(stdout);
			m_Output = out.toString();
		}
	}

	private static String message(String key, String arg)
	{
		return MessageFormat.format(CLIResource.getString(key), arg);
	}

	private void assertOutput(String text)
	{
		assertTrue(m_Output, m_Output.contains(text));
	}

	@Test
	public void addsAnArrayByItsTwoAddressesAndListsItInALaterRun() throws Exception
	{
		assertEquals(0, run("-A", "127.0.0.11", "127.0.0.12"));
		assertOutput(message("DEVICE_DISCOVERED", "127.0.0.11"));
		assertOutput(message("DEVICE_DISCOVERED", "127.0.0.12"));

		assertEquals(0, run("-d", "-i", "-w"));
		// With -i -w each array prints as its name, its world-wide name, then every controller
		// address, tab-separated.
		assertEquals("Finance\t" + FINANCE + "\t127.0.0.11\t127.0.0.12", m_Output.trim());
		assertEquals(0, run("-d"));
		assertOutput("Finance\t");
		assertEquals(0, run("-d", "-w"));
		assertOutput("Finance\t" + FINANCE + "\t");
	}

	@Test
	public void addsTheArraysAHostAgentReaches() throws Exception
	{
		assertEquals(0, run("-A", "-h", "127.0.0.20"));
		assertOutput(message("DEVICE_DISCOVERED", "127.0.0.20"));

		assertEquals(0, run("-d", "-i", "-w"));
		// An array added through an agent is listed with the agent's address, not with the
		// controller's 127.0.1.31.
		assertEquals("Backup\t" + BACKUP + "\t127.0.0.20", m_Output.trim());
	}

	@Test
	public void discoversTheLocalNetworksAutomatically() throws Exception
	{
		String other = null; // an address in the /24 of a local address other than loopback, if there is one

		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress address : Collections.list(nic.getInetAddresses()))
				if (address instanceof Inet4Address && !address.isLoopbackAddress())
					other = address.getHostAddress().replaceAll("\\d+$", address.getAddress()[3] == 77 ? "78" : "77");
		if (other != null)
			Files.write(new File(System.getProperty("zaltevo.simulated.arrays")).toPath(), ("array Far\nwwn 600a0b8000000000000000000000ff01\n"
					+ "controller 1 0731 " + other + " 1735689600\nclass zaltevo.v0830api00.Manager\n").getBytes("UTF-8"), StandardOpenOption.APPEND);

		// With no address given, -A discovers on its own. The listing must then hold the loopback
		// arrays and the agent's array, plus Far when a local network was found.
		assertEquals(0, run("-A"));
		assertOutput(CLIResource.getString("AUTO_DISCOVERY_STARTING") + "\n" + CLIResource.getString("PROGRESS_INDICATOR"));
		assertOutput(CLIResource.getString("AUTO_DISCOVERY_SUCCESSFUL"));

		assertEquals(0, run("-d", "-i"));
		assertOutput("Finance\t127.0.0.11\t127.0.0.12");
		assertOutput(zaltevo.dmv.SalsaResource.getString("NODE_UNNAMED_NAME") + "\t127.0.0.13");
		assertOutput("Backup\t127.0.0.20");
		if (other != null)
			assertOutput("Far\t" + other);
	}

	@Test
	public void failsWhereNothingAnswers() throws Exception
	{
		// An address with no simulated array gives exit code 4 and both messages, and the agent
		// form fails the same way.
		assertEquals(4, run("-A", "127.0.0.99"));
		assertOutput(message("AUTO_DISCOVERY_UNSUCCESSFUL", "127.0.0.99"));
		assertOutput(message("NO_DEVICE_DISCOVERED", "127.0.0.99"));
		assertEquals(4, run("-A", "-h", "127.0.0.98"));

		// nothing was saved
		assertEquals(11, run("-d"));
		// The listing returns 11 with or without -i -w.
		assertEquals(11, run("-d", "-i", "-w"));
	}
}
