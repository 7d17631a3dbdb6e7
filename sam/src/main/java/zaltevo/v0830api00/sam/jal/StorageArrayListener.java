package zaltevo.v0830api00.sam.jal;

/**
 * Receives the events of a storage array that a StorageArrayFacade reports.
 */
public interface StorageArrayListener
{
	/**
	 * Implementations check the event type; the performance monitor reacts only to
	 * PROPERTIES_CHANGED.
	 */
	public void notify(StorageArrayEvent event);
}
