package zaltevo.v0830api00.sam.performancemonitor;

import zaltevo.v0830api00.sam.jal.ControllerInfo;
import zaltevo.v0830api00.sam.jal.ControllerStatistics;
import zaltevo.v0830api00.sam.jal.JALException;
import zaltevo.v0830api00.sam.jal.JALReturnCode;
import zaltevo.v0830api00.sam.jal.StorageArrayFacade;
import zaltevo.v0830api00.sam.jal.VolumeInfo;

import java.util.Arrays;

/**
 * One controller being monitored, with the volumes it owned when the device list was built.
 * It keeps the cumulative counters of the last sample and the differences of the last interval.
 */
class ControllerSpecifier
{
	static final int READS = 0;
	static final int WRITES = 1;
	static final int KILOBYTES = 2;
	static final int CACHE_HITS = 3;
	private static final int COUNTERS = 4;
	/**
	 * Samples closer than this are not taken as an interval. With a previous sample at 10000 ms,
	 * one at 10300 gives zero deltas, and one at 10600 is then measured from 10000, an interval of
	 * 600.
	 */
	private static final long MIN_INTERVAL_MS = 500;

	private ControllerInfo m_ControllerInfo;
	private VolumeInfo[] m_Volumes;
	private long m_BootTime;
	private long m_SampleTime;
	private long m_Interval;
	private long[][] m_LastCounters;
	private long[][] m_Deltas;
	/**
	 * Set only when a read fails, and never cleared; it holds the code of the most recent failure.
	 */
	private JALReturnCode m_LastReturnCode = null;

	private ControllerSpecifier(ControllerInfo controllerInfo, VolumeInfo[] volumes)
	{
		m_ControllerInfo = controllerInfo;
		m_Volumes = volumes;
		// Both tables have one row per listed volume and one column per counter; they never change
		// size.
		m_LastCounters = new long[volumes.length][COUNTERS];
		m_Deltas = new long[volumes.length][COUNTERS];
	}

	/**
	 * @return one specifier per controller of the array (a controller not answering has no volumes)
	 */
	static ControllerSpecifier[] buildFullArray(StorageArrayFacade facade)
	{
		ControllerInfo[] controllers = facade.getControllerInfo();
		ControllerSpecifier[] specifiers = new ControllerSpecifier[controllers.length];
		for (int i = 0; i < controllers.length; i++) {
			VolumeInfo[] volumes;
			try {
				volumes = facade.getControllerStatistics(controllers[i]).getVolumes();
			} catch (JALException e) {
				// A failure here leaves m_LastReturnCode untouched, because this does not go
				// through read().
				volumes = new VolumeInfo[0];
			}
			specifiers[i] = new ControllerSpecifier(controllers[i], volumes);
		}
		return specifiers;
	}

	ControllerInfo getControllerInfo()
	{
		return m_ControllerInfo;
	}

	int getVolumeInfoCount()
	{
		return m_Volumes.length;
	}

	VolumeInfo getVolumeInfoAtIndex(int index)
	{
		return m_Volumes[index];
	}

	JALReturnCode getLastExceptionsReturnCode()
	{
		return m_LastReturnCode;
	}

	/**
	 * Takes the baseline sample: boot time and counters.
	 *
	 * @return 0, or 1 when the controller did not answer
	 */
	int initializeStartingValues(StorageArrayFacade facade)
	{
		// On failure read() has already cleared the deltas and recorded the return code.
		ControllerStatistics statistics = read(facade);
		if (statistics == null) {
			return 1;
		}
		m_BootTime = statistics.getBootTime();
		takeSample(statistics, true);
		return 0;
	}

	/**
	 * Takes a new sample; the differences to the previous one are those of the last interval.
	 *
	 * @return 0; 1 when the controller did not answer; 2 when it booted since the baseline;
	 *         3 when the volumes it owns are not those listed
	 */
	int refreshStatistics(StorageArrayFacade facade)
	{
		ControllerStatistics statistics = read(facade);
		if (statistics == null) {
			return 1;
		}
		// Counters run since boot. Once the boot time changes, differences to the stored counters
		// mean nothing, so this is checked before the volumes.
		if (statistics.getBootTime() != m_BootTime) {
			return 2;
		}
		VolumeInfo[] volumes = statistics.getVolumes();
		// Same count, plus every listed volume found by reference, counts as the same ownership.
		boolean same = volumes.length == m_Volumes.length;
		for (int i = 0; same && i < m_Volumes.length; i++) {
			same = find(volumes, m_Volumes[i]) != null;
		}
		if (!same) {
			return 3;
		}
		takeSample(statistics, false);
		return 0;
	}

	/**
	 * @param volumeIndex a volume of this controller, or -1 for all its volumes
	 * @return the differences of reads, writes, kilobytes and cache hits over the last interval
	 */
	synchronized long[] getDeltas(int volumeIndex)
	{
		long[] sum = new long[COUNTERS];
		for (int i = 0; i < m_Deltas.length; i++) {
			if (volumeIndex < 0 || volumeIndex == i) {
				for (int j = 0; j < COUNTERS; j++) {
					sum[j] += m_Deltas[i][j];
				}
			}
		}
		return sum;
	}

	/**
	 * @return the length of the last interval in milliseconds (0 when there was none)
	 */
	synchronized long getInterval()
	{
		return m_Interval;
	}

	private ControllerStatistics read(StorageArrayFacade facade)
	{
		try {
			return facade.getControllerStatistics(m_ControllerInfo);
		} catch (JALException e) {
			m_LastReturnCode = e.getReturnCode();
			takeSample(null, false);
			return null;
		}
	}

	/**
	 * Notes a sample. A baseline starts the intervals; a sample too soon after the previous one,
	 * or none (the controller did not answer), gives an empty interval and keeps the previous one.
	 */
	private synchronized void takeSample(ControllerStatistics statistics, boolean baseline)
	{
		boolean advance = statistics != null &&
			(baseline || statistics.getSampleTime() - m_SampleTime >= MIN_INTERVAL_MS);
		// A baseline or a skipped sample gives 0, and every delta then stays 0. Samples at 10000
		// and 15000 ms give 5000.
		m_Interval = advance && !baseline ? statistics.getSampleTime() - m_SampleTime : 0;
		for (int i = 0; i < m_Volumes.length; i++) {
			VolumeInfo volume = advance ? find(statistics.getVolumes(), m_Volumes[i]) : null;
			long[] counters = volume == null ? new long[COUNTERS] : volume.getCounters();
			for (int j = 0; j < COUNTERS; j++) {
				m_Deltas[i][j] = m_Interval > 0 ? counters[j] - m_LastCounters[i][j] : 0;
				if (advance) {
					// Stored counters move only when the sample is taken. A skipped sample
					// therefore leaves the older counters as the base of the next interval.
					m_LastCounters[i][j] = counters[j];
				}
			}
		}
		if (advance) {
			m_SampleTime = statistics.getSampleTime();
		}
	}

	private static VolumeInfo find(VolumeInfo[] volumes, VolumeInfo volume)
	{
		for (int i = 0; i < volumes.length; i++) {
			// Compared with Arrays.equals, so distinct array instances with the same bytes match.
			// Returns null when no volume matches.
			if (Arrays.equals(volumes[i].getReference().getRawRef(), volume.getReference().getRawRef())) {
				return volumes[i];
			}
		}
		return null;
	}
}
