package zaltevo.v0833api00.sam.util;

/**
 * Thrown when a file is not a downloadable package.
 */
public class FileNotDownloadableException extends Exception
{
	/**
	 * The wrapper passes the path of the rejected file as the message.
	 */
	public FileNotDownloadableException(String message)
	{
		super(message);
	}
}
