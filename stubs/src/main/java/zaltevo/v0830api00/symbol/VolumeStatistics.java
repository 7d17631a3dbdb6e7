// Stand-in for the storage array's SYMbol API (08.30): answers from the simulated arrays, opens no socket.
package zaltevo.v0830api00.symbol;

import zaltevo.symbolsim.SimulatedArrays;

/**
 * The I/O counters of one volume since its owning controller's boot time.
 */
public class VolumeStatistics
{
	private String m_Label;

	private byte[] m_VolumeRef;

	private int m_OwnerSlot;

	private long[] m_Counters;


	VolumeStatistics(SimulatedArrays.Volume volume, long bootTime)
	{
		m_Label = volume.label;
		m_VolumeRef = volume.ref;
		m_OwnerSlot = volume.ownerSlot;
		m_Counters = volume.counters(bootTime);
	}


	public String getLabel()
	{
		return m_Label;
	}


	public byte[] getVolumeRef()
	{
		return m_VolumeRef;
	}


	public int getOwnerSlot()
	{
		return m_OwnerSlot;
	}


	public long getReadOps()
	{
		return m_Counters[0];
	}


	public long getWriteOps()
	{
		return m_Counters[1];
	}


	public long getKBTransferred()
	{
		return m_Counters[2];
	}


	public long getCacheHits()
	{
		return m_Counters[3];
	}
}
