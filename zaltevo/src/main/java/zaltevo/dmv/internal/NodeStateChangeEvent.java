package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * A node's state or description changed (type 1), or its status did (type 2).
 * The source is the node.
 */
public class NodeStateChangeEvent extends EventObject
{
	public final static int STATE_CHANGED_EVENT = 1;

	public final static int STATUS_CHANGED_EVENT = 2;

	private int m_EventType;

	/**
	 * Only this package creates these events; the type is stored unchecked.
	 */
	NodeStateChangeEvent(DomainNode source, int eventType)
	{
		super(source);
		m_EventType = eventType;
	}

	public int getEventType()
	{
		return m_EventType;
	}
}
