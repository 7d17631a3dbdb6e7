package zaltevo.dmv.internal;

/**
 * This class converts bytes to Hex strings and vice-versa.
 */
public class BytesToHexString
{
	/**
	 * It converts a Hex String to bytes.
	 */
	public static byte[] getByteArray(String hexString)
	{
		int hex;
		String twoHexDigits;


		// Each pair of hex digits becomes one byte, in either case. For example, "0aFF" gives {10,
		// -1}.
		byte[] b = new byte[hexString.length() / 2];
		int j = 0;
		for (int i = 0; i < hexString.length(); i += 2)
		{
			twoHexDigits = hexString.substring(i , i + 2);
			hex = Integer.parseInt(twoHexDigits, 16);
			b[j++] = (byte)hex;
		}
		return(b);
	}


	/**
	 * It converts byte[] to Hex String.
	 */
	public static String getHexString(byte[] token)
	{
		String s;
		byte b;
		int i , t;


		s = "";
		for (i = 0; i < token.length; i++)
		{
			b = token[i];
			t = (int) b;
			// Each byte gives exactly two lowercase digits, high nibble first. Masking keeps
			// negative bytes in range: -1 gives "ff". An empty array gives "".
			s = s + Integer.toString((t & 0xF0) >> 4, 16);
			s = s + Integer.toString(t & 0x0F, 16);
		}
		return(s);
	}
}
