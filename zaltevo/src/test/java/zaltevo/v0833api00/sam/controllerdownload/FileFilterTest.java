/*
 * Checks that AllFirmwareFileFilter and AllNVSRAMFileFilter accept directories and judge files by
 * the text written into them. A "Controller downloadable package" line followed by a firmware or
 * nvsram line selects the matching filter. Other text, or a path that does not exist, is refused.
 */
package zaltevo.v0833api00.sam.controllerdownload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file filters of the controller download dialogs.
 */
public class FileFilterTest
{
	/**
	 * Each test gets a fresh folder that is removed afterwards, so files never carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@Test
	public void directoriesAreShown() throws Exception
	{
		assertTrue(new AllFirmwareFileFilter().accept(m_Folder.getRoot()));
		assertTrue(new AllNVSRAMFileFilter().accept(m_Folder.getRoot()));
	}

	@Test
	public void firmwarePackage() throws Exception
	{
		File file = write("Controller downloadable package\nfirmware 08.30.01.00\n");

		assertTrue(new AllFirmwareFileFilter().accept(file));
		assertFalse(new AllNVSRAMFileFilter().accept(file));
	}

	@Test
	public void nvsramPackage() throws Exception
	{
		File file = write("Controller downloadable package\nnvsram N1742F700R830V01\n");

		assertFalse(new AllFirmwareFileFilter().accept(file));
		assertTrue(new AllNVSRAMFileFilter().accept(file));
	}

	@Test
	public void otherFilesAreNotPackages() throws Exception
	{
		// Has a firmware line but lacks the package line, so neither filter may accept it.
		File file = write("array Finance\nfirmware 08.30.00.01\nclass zaltevo.v0833api00.Manager\n");

		assertFalse(new AllFirmwareFileFilter().accept(file));
		assertFalse(new AllNVSRAMFileFilter().accept(file));
		// A path that does not exist must be refused rather than raise an error.
		assertFalse(new AllFirmwareFileFilter().accept(new File(m_Folder.getRoot(), "missing.dlp")));
	}

	private File write(String text) throws Exception
	{
		File file = m_Folder.newFile();
		// ISO-8859-1 writes one byte per character, so the file holds exactly the given text.
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
		return file;
	}
}
