package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * Progress of a long operation: type 1 with a percentage, type 2 when it is finished.
 */
public class OperationProgressEvent extends EventObject
{
	public final static int PROGRESS_EVENT = 1;

	public final static int FINISHED_EVENT = 2;

	private int m_EventType;

	private int m_Percent;

	/**
	 * Type and percent are stored unchecked; nothing ties one to the other.
	 */
	OperationProgressEvent(Object source, int eventType, int percent)
	{
		super(source);
		m_EventType = eventType;
		m_Percent = percent;
	}

	public int getEventType()
	{
		return m_EventType;
	}

	public int getPercent()
	{
		return m_Percent;
	}
}
