package zaltevo.v0830api00;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SMcli script jobs, run as users run them: CommandLineInterface in its own JVM on simulated arrays.
 */
public class ScriptJobsTest
{
	private static final String FINANCE_WWN = "600a0b80001122330000000011223344";

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private File m_Arrays;
	/**
	 * Standard output and error of the last smcli call, together.
	 */
	private String m_Output;

	@Before
	public void writeArrays() throws Exception
	{
		m_Arrays = write("arrays.txt", "array Finance\nwwn " + FINANCE_WWN + "\n"
			+ "controller 1 0701 127.0.0.11 1735689600\ncontroller 2 0702 127.0.0.12 1735689600\n"
			+ "firmware 08.30.00.01\napplication 08.30.00.02\nclass zaltevo.v0830api00.Manager\npassword secret\nhealth optimal\n"
			+ "array Old\nwwn 600a0b80009999\ncontroller 1 0799 127.0.0.21 1735689600\nfirmware 07.10.00.00\napplication 07.10.00.00\n"
			+ "class zaltevo.v0710api00.Manager\nhealth optimal\n");
	}

	@Test
	public void showStorageArrayAtAnAddress() throws Exception
	{
		assertEquals(0, smcli("127.0.0.11", "-c", "show storageArray;"));
		assertTrue(m_Output, m_Output.contains("Storage array: Finance"));
		assertTrue(m_Output, m_Output.contains("World-wide name: " + FINANCE_WWN));
		assertTrue(m_Output, m_Output.contains("Firmware version: 08.30.00.01"));
		assertTrue(m_Output, m_Output.contains("Application version: 08.30.00.02"));
		assertTrue(m_Output, m_Output.matches("(?s).*B +127\\.0\\.0\\.12 +Online.*"));
	}

	@Test
	public void scriptFileWithPasswordRenamesTheArrayIntoAnOutputFile() throws Exception
	{
		File script = write("rename.scr", "// rename\nset storageArray userLabel=\"Sales\";\nshow storageArray;\n");
		File out = new File(m_Folder.getRoot(), "out.txt");

		// Both controller addresses are given, the script runs from a file with a comment line, -o
		// sends the output to a file and -p gives the password.
		assertEquals(0, smcli("127.0.0.11", "127.0.0.12", "-f", script.getPath(), "-o", out.getPath(), "-p", "secret"));
		assertTrue(read(out).contains("Storage array: Sales"));
		assertTrue(read(m_Arrays).contains("array Sales\n"));
		// After -A saves the array at .11, the -d output names it by its new label.
		assertEquals(0, smcli("-A", "127.0.0.11"));
		assertEquals(0, smcli("-d"));
		assertTrue(m_Output, m_Output.contains("Sales"));
	}

	@Test
	public void sessionPasswordAndExecuteOnlyRunStatementsBeforeASyntaxError() throws Exception
	{
		String script = "set session password=\"secret\"; set storageArray userLabel=\"Early\"; set storageArray userLabel=\"Late\" extra;";

		assertEquals(13, smcli("127.0.0.11", "-c", script));
		// The column is counted as if "on error stop;" came before the script. "extra" starts at
		// index 115 of that joined text, so column 116, because indexOf is zero-based.
		assertTrue(m_Output, m_Output.contains("line 1, column " + (("on error stop;" + script).indexOf("extra") + 1) + ": \";\" is expected"));
		// Without -e the syntax error stops the whole script, so even the first rename is not
		// saved.
		assertFalse(read(m_Arrays).contains("array Early"));
		// With -e the statements before the syntax error run, so Early is saved, and the exit code
		// is still 13.
		assertEquals(13, smcli("127.0.0.11", "-e", "-c", script));
		assertTrue(read(m_Arrays).contains("array Early\n"));
	}

	@Test
	public void firmwareDownloadRestartsTheScript() throws Exception
	{
		// A package is a header line followed by a firmware line, the same format FileFilterTest
		// accepts.
		File firmware = write("fw.dlp", "Controller downloadable package\nfirmware 08.30.01.00\n");

		// After the download the script continues with the statements that follow. The rename and
		// show then report the new firmware.
		assertEquals(0, smcli("127.0.0.12", "-c", "set session password=\"secret\"; download storageArray firmware file=\"" + firmware
			+ "\";\nset storageArray userLabel=\"After\"; show storageArray;"));
		assertTrue(m_Output, m_Output.contains("Storage array: After"));
		assertTrue(m_Output, m_Output.contains("Firmware version: 08.30.01.00"));
		assertTrue(read(m_Arrays).contains("firmware 08.30.01.00\n"));
	}

	@Test
	public void savedArrayByNameAndWorldWideName() throws Exception
	{
		assertEquals(0, smcli("-A", "127.0.0.11"));
		assertEquals(0, smcli("-n", "Finance", "-c", "show storageArray;"));
		assertTrue(m_Output, m_Output.contains("Storage array: Finance"));
		assertEquals(0, smcli("-w", FINANCE_WWN, "-c", "show storageArray;"));
		assertTrue(m_Output, m_Output.contains("Storage array: Finance"));
		// An unknown saved name gives exit 9 and names the missing array.
		assertEquals(9, smcli("-n", "Nobody", "-c", "show storageArray;"));
		assertTrue(m_Output, m_Output.contains("No saved storage array is named Nobody."));
	}

	@Test
	public void wrongOrMissingPasswordHaltsTheScript() throws Exception
	{
		// Without a password the change is refused with 16. A wrong password also halts with 16,
		// and neither run renames the array.
		assertEquals(16, smcli("127.0.0.11", "-c", "set storageArray userLabel=\"X\";"));
		assertTrue(m_Output, m_Output.contains("The password is not valid."));
		assertEquals(16, smcli("127.0.0.11", "-p", "wrong", "-c", "set storageArray userLabel=\"X\";"));
		assertTrue(m_Output, m_Output.contains("Script execution halted because of an error."));
		assertFalse(read(m_Arrays).contains("array X"));
	}

	@Test
	public void fileThatIsNotADownloadablePackage() throws Exception
	{
		// The arrays file itself is offered as firmware. It is rejected, and the firmware line
		// stays as it was.
		assertEquals(16, smcli("127.0.0.11", "-p", "secret", "-c", "download storageArray firmware file=\"" + m_Arrays + "\";"));
		assertTrue(m_Output, m_Output.contains("is not a downloadable firmware package"));
		assertTrue(read(m_Arrays).contains("firmware 08.30.00.01\n"));
	}

	@Test
	public void noArrayAtTheAddressOrNoManagementClass() throws Exception
	{
		// No array at .99 gives 4. Old at .21 gives 10 and names the management class its versions
		// need.
		assertEquals(4, smcli("127.0.0.99", "-c", "show storageArray;"));
		assertTrue(m_Output, m_Output.contains("No storage array answered at"));
		assertEquals(10, smcli("127.0.0.21", "-c", "show storageArray;"));
		assertTrue(m_Output, m_Output.contains("Storage array Old (firmware 07.10.00.00, application 07.10.00.00) needs the management class zaltevo.v0710api00.Manager"));
	}

	private int smcli(String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "-Dzaltevo.datadir=" + m_Folder.getRoot(),
			"-Dzaltevo.simulated.arrays=" + m_Arrays, "zaltevo.cli.CommandLineInterface"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();

		// readAllBytes reads until the process closes its output, and only then does waitFor
		// return the exit code. Reading first keeps a full pipe from blocking the child.
		m_Output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}

	private File write(String name, String text) throws Exception
	{
		File file = new File(m_Folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
