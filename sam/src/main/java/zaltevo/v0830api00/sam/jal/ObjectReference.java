package zaltevo.v0830api00.sam.jal;

/**
 * The reference by which the storage array knows one of its objects.
 */
public class ObjectReference
{
	private byte[] m_RawRef;

	ObjectReference(byte[] rawRef)
	{
		// The bytes are kept as given, so later changes to the caller's array show through.
		m_RawRef = rawRef;
	}

	public byte[] getRawRef()
	{
		return m_RawRef;
	}
}
