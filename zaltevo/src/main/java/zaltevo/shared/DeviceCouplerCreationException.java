/*
 * Thrown from DeviceCoupler.initialization, and carries only a message.
 */
package zaltevo.shared;

public class DeviceCouplerCreationException extends Exception
{
	public DeviceCouplerCreationException(String message)
	{
		super(message);
	}
}
