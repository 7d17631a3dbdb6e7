package zaltevo.v0830api00.sam.performancemonitor;

import java.text.MessageFormat;
import java.util.Vector;

/**
 * One row of the performance table: a controller, a volume or the storage array totals,
 * with the figures computed from the intervals of its controllers since monitoring started.
 */
class RowData
{
	/**
	 * Must match the columns getValueAt serves, 0 to 7.
	 */
	static final int COLUMN_COUNT = 8;

	private String m_DeviceName;
	private ControllerSpecifier[] m_Sources;
	private int m_VolumeIndex;
	private long m_TotalIOs;
	private long m_Reads;
	private long m_CacheHits;
	private double m_CurrentKBs;
	private double m_MaximumKBs;
	private double m_CurrentIOs;
	private double m_MaximumIOs;

	/**
	 * @param volumeIndex a volume of the single source, or -1 for all volumes of the sources
	 */
	RowData(String deviceName, ControllerSpecifier[] sources, int volumeIndex)
	{
		m_DeviceName = deviceName;
		m_Sources = sources;
		m_VolumeIndex = volumeIndex;
	}

	/**
	 * @return a row for each controller followed by its volumes (named by their labels), and one for the storage array totals
	 */
	static RowData[] buildDefaultRowData(ControllerSpecifier[] specifiers)
	{
		Vector rows = new Vector();
		for (int i = 0; i < specifiers.length; i++) {
			// A controller row and its volume rows share this one-element source array.
			ControllerSpecifier[] source = {specifiers[i]};
			int slot = specifiers[i].getControllerInfo().getPhysicalLocation().getSlot();
			// Slots 1 and 2 are shown as A and B; any other slot by its number.
			rows.addElement(new RowData(MessageFormat.format(Resource.getString("CONTROLLER_DEVICE_NAME"),
				new Object[] {slot == 1 ? "A" : slot == 2 ? "B" : Integer.toString(slot)}), source, -1));
			for (int j = 0; j < specifiers[i].getVolumeInfoCount(); j++) {
				rows.addElement(new RowData(specifiers[i].getVolumeInfoAtIndex(j).getUserAssignedLabel(), source, j));
			}
		}
		// The totals row reads every controller, so its figures sum over all of them.
		rows.addElement(new RowData(Resource.getString("STORAGE_ARRAY_TOTALS_NAME"), specifiers, -1));
		RowData[] result = new RowData[rows.size()];
		rows.copyInto(result);
		return result;
	}

	String getDeviceName()
	{
		return m_DeviceName;
	}

	synchronized void zeroData()
	{
		m_TotalIOs = 0;
		m_Reads = 0;
		m_CacheHits = 0;
		m_CurrentKBs = 0;
		m_MaximumKBs = 0;
		m_CurrentIOs = 0;
		m_MaximumIOs = 0;
	}

	/**
	 * Adds the last interval of the sources to the row's figures.
	 */
	synchronized void computeData()
	{
		double kbRate = 0;
		double ioRate = 0;
		boolean measured = false;
		for (int i = 0; i < m_Sources.length; i++) {
			long[] deltas = m_Sources[i].getDeltas(m_VolumeIndex);
			long interval = m_Sources[i].getInterval();
			long ios = deltas[ControllerSpecifier.READS] + deltas[ControllerSpecifier.WRITES];
			// Totals grow over the whole session; only zeroData resets them.
			m_TotalIOs += ios;
			m_Reads += deltas[ControllerSpecifier.READS];
			m_CacheHits += deltas[ControllerSpecifier.CACHE_HITS];
			// A source with no interval still adds to the totals but not to the rates, which
			// avoids a division by zero.
			if (interval > 0) {
				// Rates are per 1000 interval units: 500 KB over an interval of 2000 gives 250.
				kbRate += deltas[ControllerSpecifier.KILOBYTES] * 1000.0 / interval;
				ioRate += ios * 1000.0 / interval;
				measured = true;
			}
		}
		// When no source had an interval, the last rates and maxima are kept rather than dropping
		// to zero.
		if (measured) {
			m_CurrentKBs = kbRate;
			m_CurrentIOs = ioRate;
			m_MaximumKBs = Math.max(m_MaximumKBs, kbRate);
			m_MaximumIOs = Math.max(m_MaximumIOs, ioRate);
		}
	}

	/**
	 * @return the device name, then total I/Os, read %, cache hit %, current and maximum KB/s,
	 *         current and maximum I/O/s
	 */
	synchronized Object getValueAt(int column)
	{
		switch (column) {
		case 0:
			return m_DeviceName;
		case 1:
			return Long.valueOf(m_TotalIOs);
		case 2:
			// No I/Os yet shows 0 rather than dividing by zero; 30 reads of 120 I/Os gives 25.0.
			return Double.valueOf(m_TotalIOs == 0 ? 0 : m_Reads * 100.0 / m_TotalIOs);
		case 3:
			return Double.valueOf(m_TotalIOs == 0 ? 0 : m_CacheHits * 100.0 / m_TotalIOs);
		case 4:
			return Double.valueOf(m_CurrentKBs);
		case 5:
			return Double.valueOf(m_MaximumKBs);
		case 6:
			return Double.valueOf(m_CurrentIOs);
		// Any column past 6 returns the maximum I/O rate.
		default:
			return Double.valueOf(m_MaximumIOs);
		}
	}
}
