package zaltevo.v0830api00.sam.jal;

import zaltevo.v0830api00.symbol.VolumeStatistics;

/**
 * A volume as its owning controller reports it, with the I/O counters that controller
 * keeps for it since its boot time.
 */
public class VolumeInfo
{
	private String m_UserAssignedLabel;
	/**
	 * A volume is identified by the raw bytes of this reference, not by its label.
	 */
	private ObjectReference m_Reference;
	private long[] m_Counters;

	VolumeInfo(VolumeStatistics statistics)
	{
		m_UserAssignedLabel = statistics.getLabel();
		m_Reference = new ObjectReference(statistics.getVolumeRef());
		// The order must match ControllerSpecifier's READS, WRITES, KILOBYTES and CACHE_HITS
		// indexes; keep the two in step.
		m_Counters = new long[] {statistics.getReadOps(), statistics.getWriteOps(),
								 statistics.getKBTransferred(), statistics.getCacheHits()};
	}

	public String getUserAssignedLabel()
	{
		return m_UserAssignedLabel;
	}

	public ObjectReference getReference()
	{
		return m_Reference;
	}

	/**
	 * @return read operations, write operations, kilobytes transferred and cache hits, in this order
	 */
	public long[] getCounters()
	{
		// Returns the array itself, not a copy; a caller that writes into it changes this volume's
		// counters.
		return m_Counters;
	}
}
