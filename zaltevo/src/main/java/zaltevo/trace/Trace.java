package zaltevo.trace;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;

/**
 * Diagnostic trace of the DMV programs. Every line belongs to a numbered
 * component; a line is kept only when its component is enabled. Tracing is off
 * unless enabled through enableComponents or the system property
 * zaltevo.trace ("all", or component numbers separated by commas).
 * What is traced is kept in memory (for the TraceDialog), and written to the
 * trace file when one is set, otherwise to the standard error stream.
 */
public class Trace
{
	/** The most characters kept in memory; older text is dropped. */
	private static final int MAX_BUFFER = 256 * 1024;

	private static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * One shared instance, created lazily under the class lock in getTrace.
	 */
	private static Trace m_Trace = null;

	private boolean m_AllComponents = false;

	private BitSet m_Components = new BitSet();

	private StringBuffer m_Buffer = new StringBuffer();

	private PrintWriter m_TraceFile = null;

	private Trace()
	{
		// The property is read once, when the single instance is created. Later changes to
		// zaltevo.trace have no effect. Entries that are not numbers are skipped.
		String prop = System.getProperty("zaltevo.trace");

		if (prop != null)
		{
			String[] parts = prop.split(",");
			for (int i = 0; i < parts.length; i++)
			{
				String part = parts[i].trim();
				if (part.equalsIgnoreCase("all"))
				{
					m_AllComponents = true;
				}
				else if (part.length() > 0)
				{
					try
					{
						m_Components.set(Integer.parseInt(part));
					}
					catch (NumberFormatException e)
					{
						// not a component number, ignore it
					}
				}
			}
		}
	}

	/**
	 * Returns the single trace of this program.
	 */
	public static synchronized Trace getTrace()
	{
		if (m_Trace == null)
		{
			m_Trace = new Trace();
		}

		return m_Trace;
	}

	/**
	 * Enables the given components (all of them when the array is empty) and,
	 * when traceFile is not null, appends every later trace line to that file.
	 */
	public synchronized void enableComponents(int[] components, String traceFile)
			throws IOException
	{
		if (traceFile != null)
		{
			// The new file is opened before the old one is closed, so a failed open leaves the old
			// file in use. The writer flushes on every println.
			PrintWriter file = new PrintWriter(new FileWriter(traceFile, true), true);
			if (m_TraceFile != null)
			{
				m_TraceFile.close();
			}
			m_TraceFile = file;
		}

		// Components are only ever added. Nothing turns tracing off again.
		if (components.length == 0)
		{
			m_AllComponents = true;
		}

		for (int i = 0; i < components.length; i++)
		{
			m_Components.set(components[i]);
		}
	}

	/**
	 * Tells whether lines of the component are traced.
	 */
	public static boolean isTracing(int component)
	{
		Trace trace = getTrace();

		synchronized (trace)
		{
			// Negative components are traced only when all components are on.
			return trace.m_AllComponents
					|| (component >= 0 && trace.m_Components.get(component));
		}
	}

	public static void println(int component, String msg)
	{
		if (isTracing(component))
		{
			getTrace().write(component, msg);
		}
	}

	/**
	 * Traces a line formatted as String.format does (%s, %d, %b, \t, \n).
	 */
	public static void printf(int component, String format, Object... args)
	{
		if (isTracing(component))
		{
			String text = String.format(format, args);
			// One trailing newline is dropped, because write ends every line itself.
			if (text.endsWith("\n"))
			{
				text = text.substring(0, text.length() - 1);
			}
			getTrace().write(component, text);
		}
	}

	public static void printStackTrace(int component, Throwable t)
	{
		if (isTracing(component))
		{
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			getTrace().write(component, sw.toString().trim());
		}
	}

	/**
	 * Returns the bytes as hexadecimal digits, two per byte.
	 */
	public static String bytesToString(byte[] bytes)
	{
		if (bytes == null)
		{
			return "null";
		}

		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
		{
			// The mask after the shift keeps sign extension out. For example, byte -1 (0xFF) gives
			// "ff" and 0x0A gives "0a", in lower case.
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(bytes[i] & 0xF, 16));
		}

		return sb.toString();
	}

	/**
	 * Returns what has been traced so far (the latest part of it).
	 */
	synchronized String getText()
	{
		return m_Buffer.toString();
	}

	private synchronized void write(int component, String msg)
	{
		String line = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())
				+ " [" + component + "] " + msg;

		m_Buffer.append(line).append(NEW_LINE);
		if (m_Buffer.length() > MAX_BUFFER)
		{
			// Past 256K characters the buffer is cut back to the newest 128K, so trimming happens
			// rarely. For example, 262,200 characters drop to 131,072.
			m_Buffer.delete(0, m_Buffer.length() - MAX_BUFFER / 2);
		}

		// Each line goes to the trace file or to standard error, never both.
		if (m_TraceFile != null)
		{
			m_TraceFile.println(line);
		}
		else
		{
			System.err.println(line);
		}
	}
}
