package zaltevo.dmv.util;

/** 
 * Use InvalidLengthException to catch general errors for length errors.
 */
public class InvalidLengthException extends Exception
{
	/**
	 * Package-private, so only classes in zaltevo.dmv.util can create it.
	 */
	InvalidLengthException(String message)
	{
		super(message);
	}
}
