package zaltevo.dmv;

import java.io.Serializable;

/** The destination of an SNMP trap alert: the community name and the host
 *  that receives the trap. Two destinations are equal when both match.
 */

public class SNMPDestination implements Serializable
{
	private static final long serialVersionUID = 4411978239861275347L;
	private static final String PUBLIC_COMM = "public";

	private String m_Community;
	private String m_TrapDestination;

	/** A null or empty community name means "public". */
	public SNMPDestination(String community, String trapDestination)
	{
		if (community == null || community.length() == 0)
		{
			m_Community = PUBLIC_COMM;
		}
		else
		{
			m_Community = community;
		}
		// A null host is kept as "", so equals and hashCode never meet a null field.
		m_TrapDestination = (trapDestination == null) ? "" : trapDestination;
	}

	public String getCommunity()
	{
		return m_Community;
	}

	public String getTrapDestination()
	{
		return m_TrapDestination;
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof SNMPDestination))
		{
			return false;
		}
		SNMPDestination dest = (SNMPDestination)other;
		// The community must match exactly, but the host ignores case, so "Trap1" equals "trap1".
		// A null or empty community was already turned into "public".
		return m_Community.equals(dest.m_Community)
			&& m_TrapDestination.equalsIgnoreCase(dest.m_TrapDestination);
	}

	public int hashCode()
	{
		// Lower-casing the host keeps the hash the same for destinations that equals treats as
		// equal.
		return m_Community.hashCode() * 31 + m_TrapDestination.toLowerCase().hashCode();
	}

	public String toString()
	{
		return m_Community + "," + m_TrapDestination;
	}
}
