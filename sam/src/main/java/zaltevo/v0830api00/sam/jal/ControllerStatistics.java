package zaltevo.v0830api00.sam.jal;

/**
 * What one controller reports at one moment: its boot time and the volumes it owns with their counters.
 */
public class ControllerStatistics
{
	/**
	 * Seconds, while the sample time is in milliseconds. Multiply by 1000 before comparing them.
	 * It is 0 when the controller was not found in its own details.
	 */
	private long m_BootTime;
	private long m_SampleTime;
	private VolumeInfo[] m_Volumes;

	ControllerStatistics(long bootTime, long sampleTime, VolumeInfo[] volumes)
	{
		m_BootTime = bootTime;
		m_SampleTime = sampleTime;
		m_Volumes = volumes;
	}

	/**
	 * @return the controller's boot time, in seconds since the epoch
	 */
	public long getBootTime()
	{
		return m_BootTime;
	}

	/**
	 * @return when the counters were read, in milliseconds since the epoch
	 */
	public long getSampleTime()
	{
		return m_SampleTime;
	}

	public VolumeInfo[] getVolumes()
	{
		return m_Volumes;
	}
}
