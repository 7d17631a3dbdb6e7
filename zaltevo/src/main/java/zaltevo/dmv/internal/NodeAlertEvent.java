package zaltevo.dmv.internal;

import zaltevo.shared.AlertInfo;

import java.util.EventObject;

/**
 * A new critical event of a storage array. The source is the SADeviceNode.
 */
public class NodeAlertEvent extends EventObject
{
	private AlertInfo m_AlertInfo;

	/**
	 * The source is typed SADeviceNode, so getSource() always returns one.
	 */
	NodeAlertEvent(SADeviceNode source, AlertInfo alertInfo)
	{
		super(source);
		m_AlertInfo = alertInfo;
	}

	public AlertInfo getAlertInfo()
	{
		return m_AlertInfo;
	}
}
