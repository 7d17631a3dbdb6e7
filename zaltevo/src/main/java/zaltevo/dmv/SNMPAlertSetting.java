package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;

import java.io.Serializable;

/** SNMPAlertSetting is an implementation of the AlertSetting interface.
 *  The destination for SNMP alert settings is an SNMPDestination.
 */

public class SNMPAlertSetting implements Serializable, AlertSetting
{
	private static final long serialVersionUID = -2297120564513316410L;
	private SNMPDestination m_Destination;
	private int m_Version = 1;

	/**
	 * A null or empty community becomes "public" and a null host becomes "", through
	 * SNMPDestination.
	 */
	public SNMPAlertSetting(String community, String trapDestinationHost)
	{
		m_Destination = new SNMPDestination(community, trapDestinationHost);
	}

	/** Get the destination (an SNMPDestination) of this notification alert.
	 */

	public Object getDestination()
	{
		return m_Destination;
	}

	/** Get the destination information string for user viewing
	 */

	public String getDestinationDisplay()
	{
		// Shown as the community and the host separated by a comma.
		return m_Destination.toString();
	}

	/** Get the type of this notification alert setting.
	 */

	public int getType()
	{
		return SNMP_ALERTTYPE;
	}

	/** Replaces the destination when given an SNMPDestination.
	 */

	public void setDestination(Object destination)
	{
		// Anything other than an SNMPDestination, null included, is ignored and the old
		// destination stays.
		if (destination instanceof SNMPDestination)
		{
			m_Destination = (SNMPDestination)destination;
		}
	}

	public String toString()
	{
		return getClass().getName() + ": SNMP Destination = " + m_Destination;
	}
}
