/*
 * Checks that UNIXSyslog sends each line of a message as its own UDP datagram to port 514 on the
 * given address. Each datagram carries the priority, the tag and a trailing NUL. The tests also
 * check that a null address is refused with the localized NULL_INETADDRESS message.
 */
package zaltevo.logger.unix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Assume;
import org.junit.Test;

import zaltevo.logger.LoggerResource;

public class UNIXSyslogTest
{
	@Test
	public void sendsOneDatagramPerLineWithItsPriority() throws Exception
	{
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Created unbound so that a failed bind to the privileged port can be caught and turned
		// into a skipped test.
		DatagramSocket listener = new DatagramSocket(null);
		try
		{
			try
			{
				listener.bind(new InetSocketAddress(loopback, 514));
			}
			catch (BindException e)
			{
				// Skips rather than fails when this process cannot bind port 514.
				Assume.assumeNoException("port 514 needs privileges here", e);
			}
			// Ten-second limit, so receive throws instead of blocking forever if a datagram never
			// arrives.
			listener.setSoTimeout(10000);

			UNIXSyslog syslog = new UNIXSyslog(loopback, UNIXSyslog.LOG_DAEMON, "SMmonitor", false);
			syslog.log("Monitor started\nwatching 2 arrays", 6);
			syslog.log("Mail server refused", 3);
			String euros = "\u20ac".repeat(40); // three bytes each in UTF-8
			syslog.log(euros, 6);
			syslog.closeSyslog();

			// facility daemon (3) << 3 | severity
			assertEquals("<30>SMmonitor: Monitor started\0", receive(listener));
			// The embedded newline split the first message into a second datagram with the same
			// priority and tag.
			assertEquals("<30>SMmonitor: watching 2 arrays\0", receive(listener));
			assertEquals("<27>SMmonitor: Mail server refused\0", receive(listener));
			// At three bytes each, the 40 euros give 120 bytes, and with the 15-byte prefix and
			// NUL the datagram is 136 bytes, well inside the 1024-byte receive buffer.
			assertEquals(new String(("<30>SMmonitor: " + euros + "\0").getBytes(), "ISO-8859-1"), receive(listener));
		}
		finally
		{
			listener.close();
		}
	}

	@Test
	public void refusesANullAddress()
	{
		try
		{
			new UNIXSyslog(null, UNIXSyslog.LOG_DAEMON, "SMmonitor", false);
			fail("no exception");
		}
		catch (UNIXSyslogException e)
		{
			assertEquals(LoggerResource.getString("NULL_INETADDRESS"), e.getMessage());
		}
	}

	private static String receive(DatagramSocket socket) throws Exception
	{
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		socket.receive(packet);
		// ISO-8859-1 maps each byte to one char, so multibyte text is compared byte for byte.
		return new String(packet.getData(), 0, packet.getLength(), "ISO-8859-1");
	}
}
