package zaltevo.v0830api00.sam.jal;

/**
 * An event of a storage array.
 */
public class StorageArrayEvent
{
	/** The array's properties (its user label, for instance) changed. */
	public static final int PROPERTIES_CHANGED = 0;

	/**
	 * The facade sends PROPERTIES_CHANGED when the array's label changes.
	 */
	private int m_EventType;

	public StorageArrayEvent(int eventType)
	{
		m_EventType = eventType;
	}

	public int getEventType()
	{
		return m_EventType;
	}
}
