package zaltevo.dmv.internal;

import zaltevo.trace.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * A persistent store of serializable values by key, shared by the programs of
 * this host: the device graph, the mail settings and the preferences. It lives
 * in a file of the folder named by the system property zaltevo.datadir; each
 * flush keeps the previous file as the backup file.
 */
public class DataStore
{
	private static final String DATA_DIR_PROPERTY = "zaltevo.datadir";

	private static final String FILE_NAME = "DeviceGraph.edge";

	private static final String BACKUP_FILE_NAME = "DeviceGraph.bak";

	/**
	 * The first object of every file. A file starting with anything else is rejected as not for
	 * DMV, so changing this string makes existing files unreadable.
	 */
	private static final String FILE_HEADER = "zaltevo.dmv DataStore 1";

	private Hashtable m_Values = new Hashtable();

	private boolean m_ReadOnly;

	/** The file's contents when it was read or last written; null when there was none. */
	private byte[] m_FileContents;

	/**
	 * Reads the store. When its file is damaged, a writable store restores it from
	 * the backup file and reports DEVICE_GRAPH_BACKUP_RESTORE; a read-only one
	 * reads the backup file.
	 *
	 * @param readOnly true for a view that never writes (and never creates) the file
	 */
	public DataStore(boolean readOnly) throws DataStoreException
	{
		File file = new File(getFileName());
		File backup = new File(getBackupFileName());

		m_ReadOnly = readOnly;
		// The property must name an existing folder, so the "." fallback of getFileName is never
		// used past this check.
		checkDirectory();

		if (!file.exists())
		{
			if (readOnly)
				throw new DataStoreException(DataStoreException.GIVEN_FILE_NOT_EXISTS);
			// A writable store without a file starts empty, and flush creates the file.
			return;
		}
		if (!file.canRead())
			throw new DataStoreException(DataStoreException.NO_READ_PERMISSION);

		try
		{
			m_FileContents = Files.readAllBytes(file.toPath());
			m_Values = read(m_FileContents);
		}
		catch (IOException e)
		{
			// A failure to read the bytes does not try the backup. A truncated file reaches read
			// and counts as damaged.
			throw new DataStoreException(DataStoreException.DEVICE_FILE_READ_ERROR);
		}
		catch (DataStoreException e)
		{
			Trace.println(7, "DataStore: " + file + " is damaged: " + e);
			if (!backup.exists())
				throw e;
			if (!backup.canRead())
				throw new DataStoreException(DataStoreException.BACKUP_NO_READ_PERMISSION);
			try
			{
				// A damaged backup also ends here, as BACKUP_RESTORE_ERROR.
				m_Values = read(Files.readAllBytes(backup.toPath()));
				if (readOnly)
					return;
				Files.copy(backup.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (Exception restoreError)
			{
				throw new DataStoreException(DataStoreException.BACKUP_RESTORE_ERROR);
			}
			// A successful restore is still thrown, so the caller gets no store; constructing
			// again reads the restored file.
			throw new DataStoreException(DataStoreException.DEVICE_GRAPH_BACKUP_RESTORE);
		}
	}

	private static void checkDirectory() throws DataStoreException
	{
		String dir = System.getProperty(DATA_DIR_PROPERTY);

		if (dir == null || !new File(dir).isDirectory())
			throw new DataStoreException(DataStoreException.INVALID_DIRECTORY);
	}

	private static Hashtable read(byte[] contents) throws DataStoreException
	{
		// InvalidClassException and StreamCorruptedException are IOExceptions, so their catches
		// must stay before the IOException catch.
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(contents));

			if (!FILE_HEADER.equals(in.readObject()))
				throw new DataStoreException(DataStoreException.DEVICE_FILE_NOT_FOR_DMV);

			// A second object that is not a Hashtable fails the cast and is reported as not for
			// DMV.
			return (Hashtable) in.readObject();
		}
		catch (InvalidClassException e)
		{
			throw new DataStoreException(DataStoreException.PERSISTENT_DATA_CLASS_MISMATCH);
		}
		catch (ClassNotFoundException e)
		{
			throw new DataStoreException(DataStoreException.PERSISTENT_DATA_CLASS_MISMATCH);
		}
		catch (StreamCorruptedException e)
		{
			throw new DataStoreException(DataStoreException.DEVICE_FILE_NOT_FOR_DMV);
		}
		catch (ClassCastException e)
		{
			throw new DataStoreException(DataStoreException.DEVICE_FILE_NOT_FOR_DMV);
		}
		catch (IOException e)
		{
			throw new DataStoreException(DataStoreException.DEVICE_FILE_READ_ERROR);
		}
	}

	/**
	 * Writes the store: the new file replaces the old one at once, and the old one
	 * becomes the backup file.
	 *
	 * @throws DataStoreException TIMESTAMP_IS_NEWER when another program wrote the
	 *         file since this store read or wrote it; the store then holds what
	 *         that program wrote
	 */
	public synchronized void flush() throws DataStoreException
	{
		File file = new File(getFileName());
		File backup = new File(getBackupFileName());
		byte[] contents;

		if (m_ReadOnly)
			throw new DataStoreException(DataStoreException.NO_WRITE_PERMISSION);
		checkDirectory();

		try
		{
			byte[] onDisk = file.exists() ? Files.readAllBytes(file.toPath()) : null;

			// Both null means the file is still absent. Any byte difference counts as a change,
			// even if another program wrote the same values. If that file cannot be read, read
			// throws first and the store keeps its changes.
			if (!Arrays.equals(onDisk, m_FileContents))
			{
				// drop the changes: the next ones are made to what the other program wrote
				m_Values = (onDisk == null) ? new Hashtable() : read(onDisk);
				m_FileContents = onDisk;
				throw new DataStoreException(DataStoreException.TIMESTAMP_IS_NEWER);
			}
		}
		catch (IOException e)
		{
			throw new DataStoreException(DataStoreException.NO_READ_PERMISSION);
		}
		if (file.exists() && !file.canWrite())
			throw new DataStoreException(DataStoreException.DEVICE_FILE_NO_WRITE_PERMISSION);
		if (backup.exists() && !backup.canWrite())
			throw new DataStoreException(DataStoreException.BACKUP_NO_WRITE_PERMISSION);

		try
		{
			// The store is serialized in memory first, so a failure here leaves both files
			// untouched.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);

			out.writeObject(FILE_HEADER);
			out.writeObject(m_Values);
			out.close();
			contents = bytes.toByteArray();
		}
		catch (IOException e)
		{
			Trace.printStackTrace(7, e);
			throw new DataStoreException(DataStoreException.DEVICE_GRAPH_FILE_ERROR);
		}

		File temp;

		try
		{
			// The temp file sits in the same folder so the move can be an atomic rename.
			// ATOMIC_MOVE throws rather than copy across file stores.
			temp = File.createTempFile(FILE_NAME, ".tmp", file.getParentFile());
			Files.write(temp.toPath(), contents);
		}
		catch (IOException e)
		{
			throw new DataStoreException(DataStoreException.NO_WRITE_PERMISSION);
		}
		try
		{
			// The backup is replaced before the move. If the move then fails, the backup already
			// equals the current file.
			if (file.exists())
				Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			// The current file is still unchanged here.
			temp.delete();
			throw new DataStoreException(DataStoreException.BACKUP_NO_WRITE_PERMISSION);
		}
		try
		{
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		catch (IOException e)
		{
			temp.delete();
			throw new DataStoreException(DataStoreException.DEVICE_FILE_NO_WRITE_PERMISSION);
		}
		// Updated only after the move, so the next flush compares against what this store wrote.
		m_FileContents = contents;
	}

	public Object get(String key)
	{
		// Hashtable rejects null keys, so a null key reads as absent.
		return (key == null) ? null : m_Values.get(key);
	}

	/**
	 * @return the path of the backup file
	 */
	public static String getBackupFileName()
	{
		return new File(System.getProperty(DATA_DIR_PROPERTY, "."), BACKUP_FILE_NAME).getPath();
	}

	/**
	 * @return the path of the store's file
	 */
	public static String getFileName()
	{
		return new File(System.getProperty(DATA_DIR_PROPERTY, "."), FILE_NAME).getPath();
	}

	/**
	 * Sets the value of the key; flush writes it.
	 */
	public void put(String key, Object value) throws DataStoreException
	{
		// Hashtable rejects null keys and values, so they are reported here as DataStoreException.
		if (key == null || value == null)
			throw new DataStoreException(DataStoreException.NULL_POINTER);

		m_Values.put(key, value);
	}

	public void remove(String key) throws DataStoreException
	{
		if (key == null)
			throw new DataStoreException(DataStoreException.NULL_POINTER);

		m_Values.remove(key);
	}
}
