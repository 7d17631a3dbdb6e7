package zaltevo.v0830api00.sam.jal;

/**
 * A failed call of the access layer, with its return code.
 */
public class JALException extends Exception
{
	private JALReturnCode m_ReturnCode;

	public JALException(JALReturnCode returnCode)
	{
		// The message carries only the numeric code. getReturnCode gives the code itself.
		super("JAL return code " + returnCode.getValue());
		m_ReturnCode = returnCode;
	}

	public JALReturnCode getReturnCode()
	{
		return m_ReturnCode;
	}
}
