// Stand-in for the storage array's SYMbol API: the simulated arrays it answers from.
package zaltevo.symbolsim;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The simulated storage arrays and host agents described by the file that the system property
 * <code>zaltevo.simulated.arrays</code> names. Each {@link #load()} reads the file again; label and
 * firmware changes rewrite only the line they change.
 */
public final class SimulatedArrays
{
	public static final String PROPERTY = "zaltevo.simulated.arrays";

	private static final Object LOCK = new Object();

	public final List<Array> arrays = new ArrayList<Array>();

	public final List<Agent> agents = new ArrayList<Agent>();


	public static final class Array
	{
		public String label = "";
		public byte[] wwn = new byte[0];
		public String firmware = "";
		public String application = "";
		public String className = "";
		public String password;
		public boolean needsAttention;
		public final List<Controller> controllers = new ArrayList<Controller>();
		public final List<Volume> volumes = new ArrayList<Volume>();
		public final List<Event> events = new ArrayList<Event>();

		public Controller controller(int slot)
		{
			for(Controller c : controllers)
				if(c.slot == slot)
					return c;
			return null;
		}
	}


	public static final class Controller
	{
		public Array array;
		public int slot;
		public byte[] ref;
		public InetAddress address;
		public long bootTime;
		public boolean online = true;

		public boolean is(byte[] refToken, byte[] worldWideName)
		{
			return Arrays.equals(ref, refToken) && Arrays.equals(array.wwn, worldWideName);
		}
	}


	public static final class Volume
	{
		public String label;
		public byte[] ref;
		public int ownerSlot;
		public double readRate;
		public double writeRate;
		public double kbPerIO;
		public double hitPercent;

		/**
		 * @return reads, writes, KB transferred and cache hits since the boot time, as of now
		 */
		public long[] counters(long bootTime)
		{
			double seconds = Math.max(0, System.currentTimeMillis() - bootTime * 1000L) / 1000.0;
			long reads = (long) (readRate * seconds);
			long writes = (long) (writeRate * seconds);
			return new long[] {reads, writes, (long) ((reads + writes) * kbPerIO), (long) ((reads + writes) * hitPercent / 100)};
		}
	}


	public static final class Event
	{
		public long sequence;
		public long time;
		public int code;
		public String description;
	}


	public static final class Agent
	{
		public String hostName;
		public InetAddress address;
		public final List<byte[]> reaches = new ArrayList<byte[]>();
	}


	private SimulatedArrays()
	{
	}


	/**
	 * Reads the file named by the property; a missing property or file gives no arrays.
	 */
	public static SimulatedArrays load() throws IOException
	{
		SimulatedArrays model = new SimulatedArrays();
		List<String> lines = readLines();

		if(lines == null)
			return model;

		Array array = null;
		Agent agent = null;

		for(String line : lines)
		{
			String[] w = words(line);

			if(w.length == 0 || w[0].startsWith("#"))
				continue;

			try
			{
				if(w[0].equals("array"))
				{
					array = new Array();
					array.label = rest(line, 1);
					agent = null;
					model.arrays.add(array);
				}
				else if(w[0].equals("agent"))
				{
					agent = new Agent();
					agent.hostName = w[1];
					agent.address = InetAddress.getByName(w[2]);
					array = null;
					model.agents.add(agent);
				}
				else if(agent != null && w[0].equals("reaches"))
					agent.reaches.add(hex(w[1]));
				else if(array != null)
					parseArrayLine(array, w, line);
			}
			catch(RuntimeException | IOException ex)
			{
				// a malformed line is ignored
			}
		}

		return model;
	}


	private static void parseArrayLine(Array array, String[] w, String line) throws IOException
	{
		switch(w[0])
		{
			case "wwn":
				array.wwn = hex(w[1]);
				break;
			case "controller":
				Controller c = new Controller();
				c.slot = Integer.parseInt(w[1]);
				c.ref = hex(w[2]);
				c.address = InetAddress.getByName(w[3]);
				c.bootTime = Long.parseLong(w[4]);
				c.online = !(w.length > 5 && w[5].equals("offline"));
				c.array = array;
				array.controllers.add(c);
				break;
			case "firmware":
				array.firmware = w[1];
				break;
			case "application":
				array.application = w[1];
				break;
			case "class":
				array.className = w[1];
				break;
			case "password":
				array.password = rest(line, 1);
				break;
			case "health":
				array.needsAttention = w[1].equals("needs-attention");
				break;
			case "volume":
				Volume v = new Volume();
				v.label = w[1];
				v.ref = ByteBuffer.allocate(4).putInt(array.volumes.size()).array(); // its place among the array's volumes
				v.ownerSlot = Integer.parseInt(w[2]);
				v.readRate = Double.parseDouble(w[3]);
				v.writeRate = Double.parseDouble(w[4]);
				v.kbPerIO = Double.parseDouble(w[5]);
				v.hitPercent = Double.parseDouble(w[6]);
				array.volumes.add(v);
				break;
			case "event":
				Event e = new Event();
				e.sequence = Long.parseLong(w[1]);
				e.time = Long.parseLong(w[2]);
				e.code = Integer.parseInt(w[3], 16);
				e.description = rest(line, 4);
				array.events.add(e);
				break;
			default:
				break;
		}
	}


	/**
	 * @return the array with that world-wide name, or null
	 */
	public Array array(byte[] wwn)
	{
		for(Array a : arrays)
			if(Arrays.equals(a.wwn, wwn))
				return a;
		return null;
	}


	/**
	 * @return the host agent at that address, or null
	 */
	public Agent agentAt(InetAddress address)
	{
		for(Agent a : agents)
			if(a.address.equals(address))
				return a;
		return null;
	}


	/**
	 * The online controllers a client made for that address reaches: every online controller of the arrays
	 * a host agent there reaches, or the online controller at that address.
	 *
	 * @return the controllers, or null when nothing answers at that address
	 */
	public List<Controller> reachableFrom(InetAddress address)
	{
		List<Controller> reached = new ArrayList<Controller>();
		Agent agent = agentAt(address);

		for(Array a : arrays)
		{
			boolean viaAgent = false;

			if(agent != null)
				for(byte[] wwn : agent.reaches)
					viaAgent |= Arrays.equals(wwn, a.wwn);

			for(Controller c : a.controllers)
				if(c.online && (viaAgent || (agent == null && c.address.equals(address))))
					reached.add(c);
		}

		return (agent == null && reached.isEmpty()) ? null : reached;
	}


	/**
	 * Rewrites the file, changing one line of the array with that world-wide name: its <code>array</code>
	 * line (keyword "array") or its <code>firmware</code> line (added after the array line when missing).
	 */
	public static void rewrite(byte[] wwn, String keyword, String value) throws IOException
	{
		synchronized(LOCK)
		{
			List<String> lines = readLines();

			if(lines == null)
				throw new IOException("no simulated arrays file");

			String newLine = (keyword + " " + value.replaceAll("[\r\n]+", " ")).trim();
			int found = -1;
			int end = lines.size();

			for(int i = 0, start = -1; i < lines.size(); i++)
			{
				String[] w = words(lines.get(i));

				if(w.length == 0)
					continue;

				if(w[0].equals("array") || w[0].equals("agent"))
				{
					if(found >= 0)
					{
						end = i;
						break;
					}
					start = w[0].equals("array") ? i : -1;
				}
				else if(found < 0 && start >= 0 && w[0].equals("wwn") && w.length > 1 && w[1].equalsIgnoreCase(hexString(wwn)))
					found = start;
			}

			if(found < 0)
				throw new IOException("no simulated array with that world-wide name");

			int target = keyword.equals("array") ? found : -1;

			for(int i = found + 1; i < end && target < 0; i++)
			{
				String[] w = words(lines.get(i));

				if(w.length > 0 && w[0].equals(keyword))
					target = i;
			}

			if(target >= 0)
				lines.set(target, newLine);
			else
				lines.add(found + 1, newLine);

			Path file = file().toPath().toAbsolutePath();
			Path temp = Files.createTempFile(file.getParent(), ".simulated", ".tmp");

			try
			{
				Files.write(temp, lines, StandardCharsets.UTF_8);
				Files.setPosixFilePermissions(temp, Files.getPosixFilePermissions(file));
				Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			}
			finally
			{
				Files.deleteIfExists(temp);
			}
		}
	}


	private static File file()
	{
		String name = System.getProperty(PROPERTY);
		return name == null ? null : new File(name);
	}


	private static List<String> readLines() throws IOException
	{
		File file = file();

		if(file == null || !file.isFile())
			return null;

		synchronized(LOCK)
		{
			return new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		}
	}


	private static String[] words(String line)
	{
		String trimmed = line.trim();
		return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
	}


	/**
	 * @return the line after its first n words
	 */
	private static String rest(String line, int n)
	{
		String s = line.trim();

		for(int i = 0; i < n; i++)
			s = s.replaceFirst("^\\S+\\s*", "");

		return s.trim();
	}


	/**
	 * @return the bytes of a hexadecimal text
	 */
	public static byte[] hex(String text)
	{
		if(text.length() % 2 != 0)
			throw new IllegalArgumentException(text);

		byte[] bytes = new byte[text.length() / 2];

		for(int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);

		return bytes;
	}


	private static String hexString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();

		for(byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));

		return sb.toString();
	}


	/**
	 * @return the bytes of a version such as "08.30.00.01", one per dot-separated decimal part
	 */
	public static byte[] version(String text)
	{
		String[] parts = text.split("\\.");
		byte[] bytes = new byte[parts.length];

		for(int i = 0; i < parts.length; i++)
		{
			try
			{
				bytes[i] = (byte) Integer.parseInt(parts[i]);
			}
			catch(NumberFormatException ex)
			{
				bytes[i] = 0;
			}
		}

		return bytes;
	}
}
