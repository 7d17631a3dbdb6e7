/*
 * Holds one controller of the array as StorageArrayFacade builds it, with the slot and raw
 * reference wrapped in their own types. Its address can be read only inside this package, where
 * the facade binds to it.
 */
package zaltevo.v0830api00.sam.jal;

import java.net.InetAddress;

/**
 * One controller of the storage array: its slot, reference and address.
 */
public class ControllerInfo
{
	private PhysicalLocation m_PhysicalLocation;
	private ObjectReference m_Reference;
	private InetAddress m_IPAddress;

	ControllerInfo(int slot, byte[] rawRef, InetAddress address)
	{
		m_PhysicalLocation = new PhysicalLocation(slot);
		m_Reference = new ObjectReference(rawRef);
		m_IPAddress = address;
	}

	public PhysicalLocation getPhysicalLocation()
	{
		return m_PhysicalLocation;
	}

	public ObjectReference getReference()
	{
		return m_Reference;
	}

	InetAddress getIPAddress()
	{
		return m_IPAddress;
	}
}
