package zaltevo.dmv.internal;

import zaltevo.v0833api00.symbol.ControllerRef;

import java.io.Serializable;

/**
 * This class stores all the information that is about an Array Controller.
 * 
 */

public class ControllerInfo implements Serializable
{
	private int m_TrayId = -1;

	private int m_Slot = -1;

	/**
	 * Transient, so it is not serialized. equals, getControllerRef and toString rebuild it from
	 * m_ControllerRefByte when it is null.
	 */
	private transient ControllerRef m_MyRef = null;

	/**
	 * The serialized copy of the reference token, and the only form of the reference that survives
	 * serialization.
	 */
	private byte[] m_ControllerRefByte = null;

	// If the controller is reachable or not .
	private transient boolean m_Reachable = false;


	private int m_Version = 1;

	/**
	 * A fixed serialVersionUID lets instances serialized earlier still be read when the class
	 * changes compatibly.
	 */
	private static final long serialVersionUID = -708441444950017614L;

	/**
	 * Creates an instance of this class.
	 * @param trayId -- TrayId of this controller.
	 * @param slotId -- SlotId is this controller.
	 * @param controllerRef  -- Controller reference that is a unique byte array.
	 * @param connectionReachable -- If the controller is reachable or not.
	 */

	public ControllerInfo(int trayId, int slotId, ControllerRef controllerRef, boolean connectionReachable)
	{
		m_TrayId = trayId;

		m_Slot = slotId;

		m_MyRef = controllerRef;

		m_Reachable = connectionReachable;

		// controllerRef must not be null. Its token is captured here for serialization.
		m_ControllerRefByte = controllerRef.getRefToken();
	}


	/**
	 *  If this controller ref is equal to the argument.
	 */

	public boolean equals(ControllerRef ref)
	{
		boolean value = false;

		if (ref != null)
		{
			if (m_MyRef == null)
			{
				// Init the controller Ref from the Byte Representation.


				m_MyRef = new ControllerRef();

				m_MyRef.setRefToken(m_ControllerRefByte);
			}

			// Identity is the token bytes alone; tray, slot and reachability are ignored. A null
			// ref is never equal.
			value = InternalUtilities.areByteArraysEqual(m_MyRef.getRefToken(), ref.getRefToken());
		}

		return(value);
	}


	/**
	 * It returns true , if the two objects are equal.
	 */

	public boolean equals(Object info)
	{
		boolean value = false;

		if (info != null && info instanceof ControllerInfo)
		{
			if (m_MyRef == null)
			{
				// Init the controller Ref from the Byte Representation.


				m_MyRef = new ControllerRef();

				m_MyRef.setRefToken(m_ControllerRefByte);
			}

			// Two infos with the same token are equal even if their tray or slot differ.
			value = InternalUtilities.areByteArraysEqual(m_MyRef.getRefToken(), ((ControllerInfo) info).getControllerRef().getRefToken());
		}

		return(value);
	}


	/**
	 *  It returns the controller Ref that uniquely identifies this object
	 *
	 */

	public ControllerRef getControllerRef()
	{
		if (m_MyRef == null)
		{
			// Init the controller Ref from the Byte Representation.


			m_MyRef = new ControllerRef();

			m_MyRef.setRefToken(m_ControllerRefByte);
		}


		return(m_MyRef);
	}


	public int getSlot()
	{
		return(m_Slot);
	}


	public int getTrayId()
	{
		return(m_TrayId);
	}




	/**
	 * This method is used to determine if this controller can be contacted.
	 *
	 * @return True if and only if this Controller is reachable.
	 */

	public boolean isReachable()
	{
		// m_Reachable is transient, so a deserialized instance reports false here.
		return(m_Reachable);
	}


	public String toString()
	{
		StringBuffer buffer = new StringBuffer("My controller Ref: ");


		if (m_MyRef == null)
		{
			// Init the controller Ref from the Byte Representation.


			m_MyRef = new ControllerRef();
			m_MyRef.setRefToken(m_ControllerRefByte);
		}

		buffer.append("\t " + BytesToHexString.getHexString(m_MyRef.getRefToken()));

		buffer.append("\n\t My tray ID: ");
		buffer.append(m_TrayId);

		buffer.append("\n\t My slot ID: ");
		buffer.append(m_Slot);

		buffer.append("\n\t Am I reachable: ");
		buffer.append(m_Reachable);


		return(buffer.toString());
	}
}
