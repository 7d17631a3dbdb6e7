/*
 * Sets up the arrays and alert settings through SMcli child runs, then loads the saved
 * configuration in this JVM and raises an alert on Sales through AlertManager. Two sockets bound
 * on loopback at the standard SMTP and SNMP trap ports catch the results. A one-session SMTP
 * server, run by converse on its own thread, records the client's lines. A UDP socket receives the
 * trap, which ber and oid unpack far enough to check the community, the enterprise OID, the
 * generic trap type and the variable bindings. A second alert with no sender address checks that
 * the failure comes back as a log event.
 */
package zaltevo.dmv.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zaltevo.cli.AlertCommandsTest.smcli;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zaltevo.cli.AlertCommandsTest;
import zaltevo.dmv.AlertManager;
import zaltevo.dmv.DMVLogEvent;
import zaltevo.shared.AlertInfo;

/** An alert of a saved array (behind a host agent) goes out as one e-mail (port 25) and one SNMPv1 trap (port 162). */
public class AlertDeliveryTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private final Properties m_Saved = (Properties)System.getProperties().clone();

	@After
	public void restoreProperties()
	{
		System.setProperties(m_Saved);
	}

	@Test
	public void alertIsMailedAndTrapped() throws Exception
	{
		File root = m_Folder.getRoot();
		AlertCommandsTest.addArrays(root);
		// The destinations are ops globally, fin for Finance only, sales for Sales, host for
		// agenthost (which reaches Sales), and a trap for Sales. An alert on Sales should
		// therefore reach ops, sales and host, but not fin.
		String[][] jobs = {{"-m", "127.0.0.1", "-F", "alerts@example.com"}, {"-a", "email:ops@example.com"},
			{"-a", "email:fin@example.com", "-n", "Finance"}, {"-a", "email:sales@example.com", "-n", "Sales"},
			{"-a", "email:host@example.com", "-h", "agenthost"}, {"-a", "trap:secret,127.0.0.1", "-n", "Sales"}};
		for (String[] job : jobs)
		{
			assertEquals(AlertCommandsTest.s_Output, 0, smcli(root, job));
		}
		// The child runs got these folders as command-line properties; this JVM needs them set
		// before the data store and the node provider read them.
		System.setProperty("zaltevo.datadir", new File(root, "data").getPath());
		System.setProperty("zaltevo.simulated.arrays", new File(root, "arrays.txt").getPath());
		DataStore store = new DataStore(false);
		NodeProvider provider = new NodeProvider(store);
		SADeviceNode sales = null;
		for (DomainNode node : provider.getNodes())
		{
			if ("Sales".equals(node.getName()))
			{
				sales = (SADeviceNode)node;
			}
		}
		AlertInfo info = new AlertInfo()
		{
			// 0x2801 is expected back in hex form, as "2801" in the trap and in the e-mail.
			public int getErrorCode() { return 0x2801; }
			public long getTimeStamp() { return 1735693200L; }
			// The description is split into parts: "Drive failed", the component type "Drive" and
			// the location "Tray 1, Slot 3" come back as separate variable bindings below.
			public String getASCIIDescription() { return "Drive failed Component type: Drive Component location: Tray 1, Slot 3"; }
			public String getProfile() { return "profile"; }
		};
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// A Vector, whose methods are synchronized, holds the log events in case the listener is
		// called from another thread.
		List<DMVLogEvent> errors = new Vector<>();

		try (ServerSocket smtp = new ServerSocket(25, 1, loopback); DatagramSocket snmp = new DatagramSocket(162, loopback))
		{
			// The SMTP session is served on its own thread, started before the alert so the
			// connection is accepted while nodeAlerted sends.
			FutureTask<List<String>> mail = new FutureTask<>(() -> converse(smtp));
			new Thread(mail).start();
			AlertManager manager = new AlertManager(store, provider);
			manager.addDMVLogListener(errors::add);
			manager.nodeAlerted(new NodeAlertEvent(sales, info));

			snmp.setSoTimeout(30000);
			DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
			snmp.receive(packet);
			// The outer BER sequence is opened first. Its contents split into version, community
			// and trap PDU, so element 1 is the community.
			List<byte[]> message = ber(ber(Arrays.copyOf(packet.getData(), packet.getLength())).get(0));
			assertEquals("secret", text(message.get(1)));
			// An SNMPv1 trap PDU holds, in order, the enterprise, agent address, generic trap,
			// specific trap, time stamp and variable bindings, hence indexes 0, 2 and 5.
			List<byte[]> trap = ber(message.get(2));
			assertEquals("1.3.6.1.4.1.1123.4.1", oid(trap.get(0)));
			assertEquals(6, trap.get(2)[0]); // generic trap: enterprise specific
			List<String> varBinds = new ArrayList<>();
			for (byte[] varBind : ber(trap.get(5)))
			{
				List<byte[]> pair = ber(varBind);
				varBinds.add(oid(pair.get(0)) + "=" + text(pair.get(1)));
			}
			String prefix = "1.3.6.1.4.1.1123.4.1.";
			assertTrue(varBinds.toString(), varBinds.containsAll(Arrays.asList(prefix + "1=Sales", prefix + "4=2801",
				prefix + "6=Drive failed", prefix + "7=Drive", prefix + "8=Tray 1, Slot 3")));

			List<String> session = mail.get(30, TimeUnit.SECONDS);
			assertTrue(session.toString(), session.contains("MAIL FROM: alerts@example.com"));
			assertTrue(session.toString(), session.contains("RCPT TO: ops@example.com"));
			assertTrue(session.toString(), session.contains("RCPT TO: sales@example.com"));
			assertTrue(session.toString(), session.contains("RCPT TO: host@example.com"));
			// fin is registered only for Finance, so the Sales alert must not reach it.
			assertFalse(session.toString(), session.contains("RCPT TO: fin@example.com"));
			assertTrue(session.toString(), session.contains("Subject: Storage array alert: Sales"));
			assertTrue(session.toString(), session.contains("Event error code: 2801"));
			assertTrue(session.toString(), session.contains("Event message: " + info.getASCIIDescription()));
			assertTrue(errors.toString(), errors.isEmpty());

			manager.setMailSenderAddr(null); // no sender: the e-mail is refused at once
			manager.nodeAlerted(new NodeAlertEvent(sales, info));
			assertEquals(12, errors.get(0).getErrorCode());
			manager.stop();
		}
	}

	/** A tiny SMTP server for one session; returns the lines the client sent. */
	private static List<String> converse(ServerSocket server) throws Exception
	{
		List<String> lines = new ArrayList<>();
		try (Socket socket = server.accept())
		{
			socket.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = socket.getOutputStream();
			out.write("220 test\r\n".getBytes());
			boolean data = false;
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				lines.add(line);
				// Outside DATA, every command gets 250 except DATA (354) and QUIT (221). Inside
				// DATA, body lines get no reply until a lone "." ends the message. Body lines are
				// recorded too, which is how the Subject and event lines are checked.
				String reply = data ? (line.equals(".") ? "250 OK" : null)
					: line.equals("DATA") ? "354 go on" : line.equals("QUIT") ? "221 bye" : "250 OK";
				// Once on, data stays true while body lines get no reply and ends at the ".";
				// otherwise it turns on only after DATA.
				data = data ? reply == null : line.equals("DATA");
				if (reply != null)
				{
					out.write((reply + "\r\n").getBytes());
				}
				if (line.equals("QUIT"))
				{
					break;
				}
			}
		}
		return lines;
	}

	/** The contents of each BER element in the bytes. */
	private static List<byte[]> ber(byte[] b)
	{
		List<byte[]> out = new ArrayList<>();
		for (int i = 0; i < b.length;)
		{
			// Each element is read as a tag byte (skipped), a length and the contents. A length
			// byte above 0x80 gives, in its low bits, the count of length bytes that follow: 0x82
			// 0x01 0x2C means two bytes, for a length of 0x012C = 300.
			int len = b[i + 1] & 0xFF;
			i += 2;
			if (len > 0x80)
			{
				int n = len & 0x7F;
				for (len = 0; n-- > 0; )
				{
					len = len << 8 | b[i++] & 0xFF;
				}
			}
			out.add(Arrays.copyOfRange(b, i, i + len));
			i += len;
		}
		return out;
	}

	private static String text(byte[] contents)
	{
		return new String(contents, StandardCharsets.ISO_8859_1);
	}

	private static String oid(byte[] b)
	{
		// The first byte holds the first two arcs as 40*x+y, so 0x2B (43) gives "1.3".
		StringBuilder s = new StringBuilder((b[0] & 0xFF) / 40 + "." + (b[0] & 0xFF) % 40);
		for (int i = 1, v = 0; i < b.length; i++)
		{
			// Later arcs are base-128, with the high bit marking continuation. Such a byte is
			// negative as a signed byte, so a byte that is not negative ends an arc: 0x86 0x48
			// gives 6*128+72 = 840.
			v = v << 7 | b[i] & 0x7F;
			if (b[i] >= 0)
			{
				s.append('.').append(v);
				v = 0;
			}
		}
		return s.toString();
	}
}
