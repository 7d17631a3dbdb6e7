/*
 * Drives a script engine: initialize it with a command reader, then execute it. Failures come back
 * as ScriptExceptionControl. reinitialize takes a reader together with a line and column.
 */
package zaltevo.shared;

import java.io.Reader;

public interface ScriptEngineControl
{
	public void initialize(Reader commandIn);

	/** @return 0 completed, 1 cancelled */
	public int execute(boolean syntaxCheckOnly) throws ScriptExceptionControl;

	public void reinitialize(Reader commandIn, int line, int column);

	public void setStopOnError(boolean stopOnError);

	public void usePassword(String password);

	public void cancel();
}
