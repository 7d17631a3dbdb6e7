/*
 * Runs SMcli's alert commands end to end. Each command runs as a separate JVM that smcli starts
 * against a temporary data folder, a simulated arrays file and a private hosts file. setUp saves
 * both arrays through addArrays before each test. The tests then set the mail server, add and
 * remove e-mail and trap destinations globally, per array and per host, and check the result in
 * the -d -s listing, which listing() cuts at a section header. Exit codes and printed messages are
 * compared with the CLI's resource strings, and s_Output holds the output of the latest run.
 */
package zaltevo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zaltevo.dmv.SalsaResource;

/** The alert jobs of SMcli, each run as its own program on a data folder of the test. */
public class AlertCommandsTest
{
	static final String WWN = "600a0b80001122330000000011223344";
	static final String ARRAYS = "array Finance\nwwn " + WWN + "\n"
		+ "controller 1 0700000000000000000000000000000000000001 127.0.0.11 1735689600\n"
		+ "firmware 08.30.00.01\napplication 08.30.00.01\nclass zaltevo.v0830api00.Manager\nhealth optimal\n"
		+ "array Sales\nwwn 600a0b800055667700000000556677aa\n"
		+ "controller 1 0700000000000000000000000000000000000002 127.0.0.12 1735689600\n"
		+ "firmware 08.30.00.01\napplication 08.30.00.01\nclass zaltevo.v0830api00.Manager\nhealth optimal\n"
		+ "agent agenthost 127.0.0.21\nreaches 600a0b800055667700000000556677aa\n";

	/**
	 * Section headers and the empty-list marker come from the same resource bundle the program
	 * prints with, so the checks follow any change of wording.
	 */
	static final String MAIL = SalsaResource.getString("MAIL_SERVER_HEADER");
	static final String GLOBAL = SalsaResource.getString("ALERT_GLOBAL_HEADER");
	static final String LOCAL = SalsaResource.getString("ALERT_LOCAL_HEADER");
	static final String NONE = SalsaResource.getString("NONE");

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	/** What the last SMcli run printed. */
	public static String s_Output;

	/** Runs SMcli with the test's data folder, arrays file and hosts file (no name service); returns its exit code. */
	public static int smcli(File folder, String... args) throws Exception
	{
		// The child uses the test's own Java and class path. jdk.net.hosts.file makes the JDK
		// resolve names only from the hosts file that addArrays writes, so "mailhost" resolves and
		// "nosuchhost" does not.
		List<String> cmd = new ArrayList<>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"),
			"-Dzaltevo.datadir=" + new File(folder, "data"),
			"-Dzaltevo.simulated.arrays=" + new File(folder, "arrays.txt"),
			"-Djdk.net.hosts.file=" + new File(folder, "hosts"),
			"zaltevo.cli.CommandLineInterface"));
		cmd.addAll(Arrays.asList(args));
		// Stderr is merged into stdout, and the stream is read to its end before waitFor, so the
		// child cannot block on a full pipe. ISO-8859-1 maps every byte to a character, so the
		// output never fails to decode.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		s_Output = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		return p.waitFor();
	}

	/** Writes the arrays and hosts files and adds both arrays (one directly, one through its host agent). */
	public static void addArrays(File folder) throws Exception
	{
		new File(folder, "data").mkdirs();
		Files.writeString(new File(folder, "arrays.txt").toPath(), ARRAYS);
		// The local host's own name and address go in too, because with the hosts file in force
		// the child could otherwise not resolve its own name.
		Files.writeString(new File(folder, "hosts").toPath(), "127.0.0.1 localhost mailhost\n127.0.0.21 agenthost\n"
			+ InetAddress.getLocalHost().getHostAddress() + " " + InetAddress.getLocalHost().getHostName() + "\n");
		// Finance is added by its controller address, then the agent address adds Sales.
		assertEquals(s_Output, 0, smcli(folder, "-A", "127.0.0.11"));
		assertEquals(s_Output, 0, smcli(folder, "-A", "127.0.0.21"));
	}

	@Before
	public void setUp() throws Exception
	{
		addArrays(m_Folder.getRoot());
	}

	private int run(String... args) throws Exception
	{
		return smcli(m_Folder.getRoot(), args);
	}

	/** The part of the -d -s listing after the line starting with the given text. */
	private String listing(String after) throws Exception
	{
		assertEquals(s_Output, 0, run("-d", "-s"));
		// The leading newline lets a header at the very start of the output match "\n" + after as
		// well. For output "X\nHEAD\n\ta" and after "HEAD", at is 2 and the result is "HEAD\n\ta".
		String out = "\n" + s_Output;
		int at = out.indexOf("\n" + after);
		assertTrue(out, at >= 0);
		return out.substring(at + 1);
	}

	@Test
	public void mailServerAndSender() throws Exception
	{
		assertEquals(s_Output, 0, run("-m", "mailhost", "-F", "alerts@example.com"));
		assertTrue(s_Output, listing(MAIL).contains("mailhost alerts@example.com"));

		// nosuchhost is not in the hosts file, so the lookup fails, and the listing afterwards
		// shows that the earlier setting survives the failed run.
		assertFalse(run("-m", "nosuchhost", "-F", "alerts@example.com") == 0);
		assertTrue(s_Output, s_Output.contains(CLIResource.getString("SET_MAIL_SERVER_UNSUCCESSFUL")));
		assertTrue(s_Output, listing(MAIL).contains("mailhost alerts@example.com"));
	}

	@Test
	public void emailDestinations() throws Exception
	{
		checkDestinations("email:ops@example.com", "ops@example.com");
	}

	@Test
	public void trapDestinations() throws Exception
	{
		checkDestinations("trap:secret,127.0.0.1", "secret,127.0.0.1");
	}

	/** Adds the destination globally, per array (by name, world-wide name, address) and per host, lists, removes. */
	private void checkDestinations(String dest, String text) throws Exception
	{
		// The destination text holds dots, which would otherwise match any character in the
		// regular expressions below.
		String shown = Pattern.quote(text);
		assertEquals(s_Output, 0, run("-a", dest));
		assertTrue(s_Output, listing(GLOBAL).startsWith(GLOBAL + "\n\t" + text));
		assertEquals(s_Output, 0, run("-a", dest, "-n", "Finance"));
		// A destination added for agenthost shows under Sales, the array that agent reaches.
		assertEquals(s_Output, 0, run("-a", dest, "-h", "agenthost"));
		String local = listing(LOCAL);
		// (?s) lets .* cross lines, and [^\n]* skips the rest of the array's header line, so this
		// checks that the destination is the tab-indented line right after Finance's header.
		assertTrue(local, local.matches("(?s).*Finance[^\n]*\n\t" + shown + "\n.*"));
		assertTrue(local, local.matches("(?s).*Sales[^\n]*\n\t" + shown + "\n.*"));

		// Removal by world-wide name succeeds, and the following removal by controller address
		// fails with 23, which shows that both refer to the same Finance entry. The entry is then
		// re-added by address and removed by name.
		assertEquals(s_Output, 0, run("-x", dest, "-w", WWN));
		assertEquals(s_Output, 23, run("-x", dest, "127.0.0.11"));
		assertTrue(s_Output, s_Output.contains(CLIResource.getString("UNEXIST_ALERT_DESTINATION")));
		assertEquals(s_Output, 0, run("-a", dest, "127.0.0.11"));
		assertEquals(s_Output, 0, run("-x", dest, "-n", "Finance"));
		// The second global removal finds nothing left and returns the same code 23 as the
		// per-array case.
		assertEquals(s_Output, 0, run("-x", dest));
		assertEquals(s_Output, 23, run("-x", dest));
		assertEquals(s_Output, 9, run("-a", dest, "-n", "Nowhere"));
		assertTrue(s_Output, s_Output.contains(MessageFormat.format(CLIResource.getString("SANAME_NOT_IN_CONFIG_FILES"), "Nowhere")));

		// Finance has lost its entry, while Sales keeps the one added through agenthost, which
		// removal by array name does not touch.
		local = listing(LOCAL);
		assertFalse(local, local.matches("(?s).*Finance[^\n]*\n\t" + shown + "\n.*"));
		assertTrue(local, local.matches("(?s).*Sales[^\n]*\n\t" + shown + "\n.*"));
		assertTrue(s_Output, listing(GLOBAL).startsWith(GLOBAL + "\n\t" + NONE));
	}

	@Test
	public void displayWithAddressesAndNames() throws Exception
	{
		assertEquals(s_Output, 0, run("-m", "127.0.0.1", "-F", "alerts@example.com"));
		assertEquals(s_Output, 0, run("-a", "email:fin@example.com", "-n", "Finance"));
		assertEquals(s_Output, 0, run("-d", "-s", "-i", "-w"));
		String out = s_Output;
		assertTrue(out, out.indexOf(MAIL) < out.indexOf(GLOBAL));
		assertTrue(out, out.contains("127.0.0.1 alerts@example.com"));
		assertTrue(out, out.contains("Finance\t" + WWN + "\t127.0.0.11\n\tfin@example.com\n"));
		assertTrue(out, out.matches("(?s).*Sales\t600a0b800055667700000000556677aa\t127.0.0.21\n\t"
			+ NONE + "\n.*"));
	}
}
