package zaltevo.dmv.util;

/**
 * The caller of a BackgroundTask; BackgroundTask calls one of these methods on
 * the event dispatch thread when its operation ends.
 */
public interface BackgroundTaskComplete
{
	/** The operation ended normally. */
	public void done();

	/** The operation ended with the exception e. */
	public void handleException(Exception e);
}
