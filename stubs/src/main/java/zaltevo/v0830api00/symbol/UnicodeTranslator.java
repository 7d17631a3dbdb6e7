// Stand-in for the storage array's SYMbol API (08.30): answers from the simulated arrays, opens no socket.
package zaltevo.v0830api00.symbol;

import java.nio.charset.StandardCharsets;

/**
 * Converts the SYMbol Unicode (UTF-16BE) label bytes.
 */
public class UnicodeTranslator
{
	private UnicodeTranslator()
	{
	}


	/**
	 * @return the text of the label bytes; "" for none
	 */
	public static String getString(byte[] bytes)
	{
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_16BE);
	}


	public static byte[] getBytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_16BE);
	}
}
