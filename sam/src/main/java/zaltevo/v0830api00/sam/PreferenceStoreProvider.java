package zaltevo.v0830api00.sam;

/**
 * Gives the storage array management windows the store in which they keep the user's
 * preferences (for instance the folder a file was last saved to).
 */
public interface PreferenceStoreProvider
{
	public Object get(Object key);

	/**
	 * Manager's in-memory store returns the value the key held before, or null.
	 */
	public Object put(Object key, Object value);
}
