package zaltevo.dmv;

/** Thrown when a test alert could not be delivered; its text is shown to
 *  the user as it is.
 */

public class TestNotifyException extends Exception
{
	public TestNotifyException(String message)
	{
		super(message);
	}

	/**
	 * Only the message, with no class name, so it can be shown directly.
	 */
	public String toString()
	{
		return getMessage();
	}
}
