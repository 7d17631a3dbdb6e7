package zaltevo.dmv;

import zaltevo.dmv.internal.DataStore;
import zaltevo.dmv.internal.DataStoreException;
import zaltevo.trace.Trace;

import java.util.Hashtable;

/**
 * The PreferenceStore class provides application services for maintaining user
 * preferences in the DMV. It provides a generic key/value Object to Object put
 * operation which will help maintain the state of applications. The
 * preferences are kept in the DataStore under a single application key, so the
 * user of this PreferenceStore mechanism is responsible for defining an
 * application key and the value associated with that application key.
 */
public class PreferenceStore
{
	/**
	 * The key to use when saving all preferences information that can be maintained
	 * in this store.
	 */
	public final static String APPLICATION_PREFERENCES_KEY = "Application_Preferences";

	/**
	 * Keys for entries kept inside the preferences table, not for separate DataStore entries.
	 */
	public final static String TRACEDIALOG_DIR_KEY = "zaltevo.trace.TraceDialogSave_DIR";

	public final static String SCRIPTFRAMESAVE_DIR_KEY = "zaltevo.dmv.scriptframe.ScriptEngineJFrameSave_DIR";

	public final static String SCRIPTFRAMELOAD_DIR_KEY = "zaltevo.dmv.scriptframe.ScriptEngineJFrameLoad_DIR";

	/**
	 * The previous key that was used to store all preferences information. It is
	 * present to conveniently import this information.
	 */
	private final static String OLD_PREFERENCES_KEY = "zaltevo.dmv.MainScreen_Preferences";

	private static Hashtable m_Preferences = null;

	private static DataStore m_DataStore = null;

	private static PreferenceStore m_PreferenceStore = null;

	static Class preferenceStoreClass;

	/**
	 * Private constructor used to fix instantiation to getInstance. This prevents
	 * use of the default public constructor.
	 */
	private PreferenceStore()
	{
		super();
	}

	/**
	 ** used by the getInstance method.
	 **/
	static Class classForName(String className)
	{

		try
		{
			return Class.forName(className);
		}
		catch (java.lang.ClassNotFoundException e)
		{
			// Turns the checked ClassNotFoundException into an Error, so getInstance declares no
			// checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		} // end of try-catch

	}

	/**
	 * Retrieves the preference associated with the key key. If there is no such
	 * key it simply returns null. It does not attempt to load from another source.
	 */
	public Object get(Object key)
	{
		// initializePreferenceStore must have run first; until then m_Preferences is null.
		return m_Preferences.get(key);
	}

	/**
	 ** Get a reference to the singleton instance of <code>PreferenceStore</code>.
	 ** 
	 ** @return the singleton instance.
	 **/
	public static synchronized PreferenceStore getInstance()
	{
		if (m_PreferenceStore == null)
		{

			// The class is looked up by name only once and cached in preferenceStoreClass.
			Class storeClass = preferenceStoreClass != null ? preferenceStoreClass
					: (preferenceStoreClass = classForName("zaltevo.dmv.PreferenceStore"));
			synchronized (storeClass)
			{
				if (m_PreferenceStore == null)
				{

					m_PreferenceStore = new PreferenceStore();
				} // end of if

			} // end of synchronized statement

		} // end of if

		return m_PreferenceStore;
	}

	/**
	 * Initialize the sole private instance of a PreferenceStore. This method is
	 * intentionally protected to prevent use by any but the initialization step
	 * code.
	 */
	protected static void initializePreferenceStore(DataStore ds)
	{
		m_DataStore = ds;

		/**
		 * Attempt to retrieve preference data for the latest version from the data
		 * store. If no preferences are found, check to see if the old preferences
		 * exists (zaltevo.dmv.MainScreen_Preferences). This check should be done so
		 * that older versions retrieve any stored preferences. If still no preferences
		 * are found, create a new hash table.
		 */
		m_Preferences = (Hashtable) m_DataStore.get(APPLICATION_PREFERENCES_KEY);

		// The current key is tried first; the old key is read only when nothing is stored under
		// the current one.
		if (m_Preferences == null)
		{
			m_Preferences = (Hashtable) m_DataStore.get(OLD_PREFERENCES_KEY);

			if (m_Preferences == null)
			{
				m_Preferences = new Hashtable();
			}
		}

		m_Preferences.put(APPLICATION_PREFERENCES_KEY, m_Preferences);

		try
		{
			// Stores the table under the current key, so preferences read under the old key are
			// found under the current key from then on.
			m_DataStore.put(APPLICATION_PREFERENCES_KEY, m_Preferences);
		}
		catch (DataStoreException dse)
		{
			// A failed store is only traced; the preferences still work in memory for this
			// session.
			if (Trace.isTracing(7))
			{
				Trace.println(7, "Couldn't store preference information in DataStore.");
				Trace.printStackTrace(7, dse);
			} // end of if

		} // end of try-catch

	}

	/**
	 * Place the Object value in the cache identified by the Object key. If there is
	 * already an association between the key and a value, that value will be
	 * replaced.
	 */
	public Object put(Object key, Object value)
	{
		// Returns the value the key held before, or null. Hashtable throws NullPointerException
		// for a null key or value.
		return m_Preferences.put(key, value);
	}
}
