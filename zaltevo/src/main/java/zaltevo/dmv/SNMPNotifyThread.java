/*
 * Sends one encoded trap as a single UDP datagram from a new socket on its own thread. Failures
 * are only traced and reported to the alert manager as log events, never thrown.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/** This class sends one SNMP trap to port 162 of its destination.
 */

class SNMPNotifyThread extends Thread
{
	private InetAddress m_TrapAddress;
	private byte[] m_SNMPMessage;
	private AlertManager m_TheAlertManager;

	SNMPNotifyThread(InetAddress trapAddress, byte[] snmpMessage, AlertManager theAlertMgr)
	{
		super("SNMPNotifyThread");
		m_TrapAddress = trapAddress;
		m_SNMPMessage = snmpMessage;
		m_TheAlertManager = theAlertMgr;
	}

	public void run()
	{
		DatagramSocket socket = null;

		try
		{
			socket = new DatagramSocket();
		}
		catch (SocketException e)
		{
			Trace.println(43, "SNMPNotifyThread, socket error: " + e);
			m_TheAlertManager.fireDMVLogEvent(new DMVLogEvent(this,
				SalsaResource.getString("SNMP_SOCKET_ERROR"), 4));
			// No socket exists here, so there is nothing to close.
			return;
		}

		try
		{
			socket.send(new DatagramPacket(m_SNMPMessage, m_SNMPMessage.length,
				m_TrapAddress, AlertManager.SNMP_PORT));
		}
		catch (IOException e)
		{
			Trace.println(43, "SNMPNotifyThread, send error: " + e);
			m_TheAlertManager.fireDMVLogEvent(new DMVLogEvent(this,
				SalsaResource.getString("SNMP_SEND_IOERROR"), 5));
		}
		finally
		{
			// Runs whether or not the send failed, so each thread releases its socket.
			socket.close();
		}
	}
}
