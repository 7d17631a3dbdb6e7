/*
 * Keeps the byte fields of one alert, set one at a time, and turns them into a trap datagram on
 * request. buildSNMPMsg wraps each field in a variable binding, then nests the bindings inside the
 * trap PDU and the outer message. encode supplies every tag and length, while integer and oid
 * build the contents of INTEGER, TimeTicks and OBJECT IDENTIFIER values. The setters store the
 * caller's arrays as given, so later changes to those arrays show up in the next build.
 */
package zaltevo.dmv;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** Builds the SNMPv1 trap of an alert, BER-encoded: community, enterprise,
 *  agent address (the local host), generic trap 6 (enterprise specific)
 *  and one variable binding per alert field. The message is built anew on
 *  each call of buildSNMPMsg, so the community may change in between.
 */

class SNMPMsgPackager
{
	/** enterprise of the alert traps; the variable bindings are ENTERPRISE.n */
	static final int[] ENTERPRISE = {1, 3, 6, 1, 4, 1, 1123, 4, 1};

	/**
	 * Each of these becomes the last sub-identifier of its binding's name in varBind; for example,
	 * VB_ALERT_TIME names its binding ENTERPRISE followed by 5.
	 */
	static final int VB_NODE_NAME = 1;
	static final int VB_FAILING_HOST_IP = 2;
	static final int VB_FAILING_HOST_NAME = 3;
	static final int VB_ERROR_CODE = 4;
	static final int VB_ALERT_TIME = 5;
	static final int VB_ALERT_MESSAGE = 6;
	static final int VB_COMPONENT_TYPE = 7;
	static final int VB_COMPONENT_LOCATION = 8;

	private static final int ENTERPRISE_SPECIFIC = 6;
	private static final int SPECIFIC_TRAP = 1;
	private static final int INTEGER = 0x02;
	private static final int OCTET_STRING = 0x04;
	private static final int OBJECT_ID = 0x06;
	private static final int SEQUENCE = 0x30;
	private static final int IP_ADDRESS = 0x40;
	private static final int TIME_TICKS = 0x43;
	private static final int TRAP_PDU = 0xA4;
	/**
	 * Taken when the class loads; the trap's time stamp counts from this moment.
	 */
	private static final long START_MILLIS = System.currentTimeMillis();
	private static final byte[] NO_BYTES = new byte[0];

	private byte[] m_CommunityName = NO_BYTES;
	private byte[] m_LocalHostIP = null;
	private byte[] m_FailingHostIP = null;
	private byte[] m_FailingHostName = NO_BYTES;
	private byte[] m_NodeName = NO_BYTES;
	private byte[] m_AlertErrCode = NO_BYTES;
	private byte[] m_AlertTime = NO_BYTES;
	private byte[] m_AlertASCIIMsg = NO_BYTES;
	private byte[] m_FailingComponentType = NO_BYTES;
	private byte[] m_FailingComponentLocation = NO_BYTES;

	void setCommunityName(byte[] community)
	{
		m_CommunityName = community;
	}

	void setLocalHostIP(byte[] ip)
	{
		m_LocalHostIP = ip;
	}

	void setFailingHostIP(byte[] ip)
	{
		m_FailingHostIP = ip;
	}

	void setFailingHostName(byte[] name)
	{
		m_FailingHostName = name;
	}

	void setNodeName(byte[] name)
	{
		m_NodeName = name;
	}

	void setAlertErrCode(byte[] code)
	{
		m_AlertErrCode = code;
	}

	void setAlertTime(byte[] time)
	{
		m_AlertTime = time;
	}

	void setAlertASCIIMsg(byte[] msg)
	{
		m_AlertASCIIMsg = msg;
	}

	void setFailingComponentType(byte[] type)
	{
		m_FailingComponentType = type;
	}

	void setFailingComponentLocation(byte[] location)
	{
		m_FailingComponentLocation = location;
	}

	byte[] buildSNMPMsg()
	{
		ByteArrayOutputStream varBinds = new ByteArrayOutputStream();

		varBinds.writeBytes(varBind(VB_NODE_NAME, encode(OCTET_STRING, m_NodeName)));
		// Binding 2 is dropped only when no address was set; an array that is not four bytes long
		// still yields a binding holding 0.0.0.0.
		if (m_FailingHostIP != null)
		{
			varBinds.writeBytes(varBind(VB_FAILING_HOST_IP, encode(IP_ADDRESS, ipv4(m_FailingHostIP))));
		}
		varBinds.writeBytes(varBind(VB_FAILING_HOST_NAME, encode(OCTET_STRING, m_FailingHostName)));
		varBinds.writeBytes(varBind(VB_ERROR_CODE, encode(OCTET_STRING, m_AlertErrCode)));
		varBinds.writeBytes(varBind(VB_ALERT_TIME, encode(OCTET_STRING, m_AlertTime)));
		varBinds.writeBytes(varBind(VB_ALERT_MESSAGE, encode(OCTET_STRING, m_AlertASCIIMsg)));
		varBinds.writeBytes(varBind(VB_COMPONENT_TYPE, encode(OCTET_STRING, m_FailingComponentType)));
		varBinds.writeBytes(varBind(VB_COMPONENT_LOCATION, encode(OCTET_STRING, m_FailingComponentLocation)));

		// Hundredths of a second since START_MILLIS, cut to 32 bits; 12345 ms gives 1234 ticks.
		long upTime = (System.currentTimeMillis() - START_MILLIS) / 10 & 0xFFFFFFFFL;

		// encode works from the inside out, so each enclosing length already covers the finished
		// encoding of its contents.
		return encode(SEQUENCE,
			encode(INTEGER, integer(0)), // SNMP version 1
			encode(OCTET_STRING, m_CommunityName),
			encode(TRAP_PDU,
				encode(OBJECT_ID, oid(ENTERPRISE)),
				encode(IP_ADDRESS, ipv4(m_LocalHostIP)),
				encode(INTEGER, integer(ENTERPRISE_SPECIFIC)),
				encode(INTEGER, integer(SPECIFIC_TRAP)),
				encode(TIME_TICKS, integer(upTime)),
				encode(SEQUENCE, varBinds.toByteArray())));
	}

	private static byte[] varBind(int field, byte[] value)
	{
		// Copies the shared ENTERPRISE array so that appending the field number never changes it.
		int[] name = Arrays.copyOf(ENTERPRISE, ENTERPRISE.length + 1);
		name[ENTERPRISE.length] = field;
		return encode(SEQUENCE, encode(OBJECT_ID, oid(name)), value);
	}

	/** An IpAddress holds exactly four bytes; anything else is sent as 0.0.0.0. */
	private static byte[] ipv4(byte[] ip)
	{
		return (ip != null && ip.length == 4) ? ip : new byte[4];
	}

	/** Tag, definite length, then the contents. */
	private static byte[] encode(int tag, byte[]... contents)
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < contents.length; i++)
		{
			body.writeBytes(contents[i]);
		}
		int len = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream(len + 6);
		out.write(tag);
		// Lengths below 128 fit in one byte. Larger ones use 0x80 plus a byte count, followed by
		// the length in big-endian order; 300 (0x012C) becomes 82 01 2C.
		if (len < 0x80)
		{
			out.write(len);
		}
		else
		{
			int lenBytes = (len > 0xFFFF) ? 3 : (len > 0xFF) ? 2 : 1;
			out.write(0x80 | lenBytes);
			for (int shift = (lenBytes - 1) * 8; shift >= 0; shift -= 8)
			{
				out.write(len >> shift);
			}
		}
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}

	/** The shortest two's complement form of the value. */
	private static byte[] integer(long value)
	{
		int len = 1;
		// The loop adds a byte while the bits above the sign bit are not all 0 or all 1. So 6
		// gives 06, 200 gives 00 C8 (a leading zero keeps it positive), and -1 gives FF.
		while (len < 8 && (value >> (len * 8 - 1)) != 0 && (value >> (len * 8 - 1)) != -1)
		{
			len++;
		}
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++)
		{
			out[i] = (byte)(value >> ((len - 1 - i) * 8));
		}
		return out;
	}

	/** The object identifier with these sub-identifiers. */
	private static byte[] oid(int[] ids)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two sub-identifiers share one byte; 1 and 3 give 1*40+3 = 43.
		out.write(ids[0] * 40 + ids[1]);
		for (int i = 2; i < ids.length; i++)
		{
			// Each sub-identifier is written in 7-bit groups, high bits first, with 0x80 on every
			// byte but the last. Leading zero groups are skipped, so 300 gives 82 2C.
			for (int shift = 28; shift > 0; shift -= 7)
			{
				if (ids[i] >>> shift != 0)
				{
					out.write(0x80 | (ids[i] >>> shift) & 0x7F);
				}
			}
			out.write(ids[i] & 0x7F);
		}
		return out.toByteArray();
	}
}
