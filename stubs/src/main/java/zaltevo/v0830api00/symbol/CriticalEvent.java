// Stand-in for the storage array's SYMbol API (08.30): answers from the simulated arrays, opens no socket.
package zaltevo.v0830api00.symbol;

import zaltevo.symbolsim.SimulatedArrays;

/**
 * A critical event of a storage array's event log.
 */
public class CriticalEvent
{
	private long m_SequenceNumber;

	private long m_TimeStamp;

	private int m_EventCode;

	private String m_Description;


	CriticalEvent(SimulatedArrays.Event event)
	{
		m_SequenceNumber = event.sequence;
		m_TimeStamp = event.time;
		m_EventCode = event.code;
		m_Description = event.description;
	}


	public long getSequenceNumber()
	{
		return m_SequenceNumber;
	}


	/**
	 * @return the time in seconds since the epoch
	 */
	public long getTimeStamp()
	{
		return m_TimeStamp;
	}


	public int getEventCode()
	{
		return m_EventCode;
	}


	/**
	 * @return "&lt;text&gt; Component type: &lt;type&gt; Component location: &lt;location&gt;"
	 */
	public String getDescription()
	{
		return m_Description;
	}
}
