package zaltevo.v0830api00.sam.jal;

/**
 * Where a controller sits in the storage array: slot 1 (controller A) or 2 (controller B).
 */
public class PhysicalLocation
{
	private int m_Slot;

	PhysicalLocation(int slot)
	{
		// The slot is not checked. Values other than 1 or 2 are kept as they are.
		m_Slot = slot;
	}

	public int getSlot()
	{
		return m_Slot;
	}
}
