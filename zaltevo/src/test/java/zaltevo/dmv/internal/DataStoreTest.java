/*
 * Checks DataStore's recovery rules on a file in a temporary data folder. A damaged file fails to
 * load with a backup-restore code and is replaced by the previous save. A flush over a file that
 * another store has saved since fails and leaves that file alone. A read-only store needs the file
 * to exist. assertFails expects a given error code from either construction or flush.
 */
package zaltevo.dmv.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataStoreTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private final Properties m_Saved = (Properties) System.getProperties().clone();

	@After
	public void restoreProperties()
	{
		System.setProperties(m_Saved);
	}

	@Before
	public void setUp() throws Exception
	{
		System.setProperty("zaltevo.datadir", m_Folder.getRoot().getPath());
	}

	private static void assertFails(int errorCode, DataStore dataStore) throws Exception
	{
		try
		{
			if (dataStore == null)
				new DataStore(false);
			else
				dataStore.flush();
			// fail() throws an AssertionError, not a DataStoreException, so it escapes the catch
			// and fails the test.
			fail();
		}
		catch (DataStoreException e)
		{
			assertEquals(errorCode, e.getErrorCode());
		}
	}

	@Test
	public void aDamagedFileIsRestoredFromTheBackup() throws Exception
	{
		DataStore dataStore = new DataStore(false);

		dataStore.put("key", "first");
		// Two flushes leave "first" in the backup, which the next constructor restores after the
		// file is overwritten with garbage.
		dataStore.flush();
		dataStore.put("key", "second");
		dataStore.flush();
		Files.write(new File(DataStore.getFileName()).toPath(), "not a data store".getBytes());

		assertFails(DataStoreException.DEVICE_GRAPH_BACKUP_RESTORE, null);
		assertEquals("first", new DataStore(false).get("key"));
	}

	@Test
	public void aFileAnotherProgramWroteIsNotOverwritten() throws Exception
	{
		DataStore mine = new DataStore(false);
		DataStore other = new DataStore(false);

		other.put("key", "other");
		other.flush();
		mine.put("key", "mine");
		assertFails(DataStoreException.TIMESTAMP_IS_NEWER, mine);
		assertEquals("other", new DataStore(true).get("key"));
		// After the refused flush, mine holds the stored value again and its own unsaved "mine" is
		// gone; its next flush then succeeds.
		assertEquals("other", mine.get("key"));

		mine.put("key", "mine again");
		mine.flush();
		assertEquals("mine again", new DataStore(true).get("key"));
	}

	@Test
	public void theReadOnlyViewNeedsTheFile() throws Exception
	{
		try
		{
			new DataStore(true);
			fail();
		}
		catch (DataStoreException e)
		{
			assertEquals(DataStoreException.GIVEN_FILE_NOT_EXISTS, e.getErrorCode());
		}
		// The failed read-only open leaves no file behind.
		assertFalse(new File(DataStore.getFileName()).exists());
	}
}
