package zaltevo.v0830api00.sam.jal;

/**
 * The properties of a storage array as last read.
 */
public class StorageArrayInfo
{
	private String m_UserAssignedLabel;

	/**
	 * Package-private: only classes of this package create instances.
	 */
	StorageArrayInfo(String userAssignedLabel)
	{
		m_UserAssignedLabel = userAssignedLabel;
	}

	public String getUserAssignedLabel()
	{
		return m_UserAssignedLabel;
	}
}
