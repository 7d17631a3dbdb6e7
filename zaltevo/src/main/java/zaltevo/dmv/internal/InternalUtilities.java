package zaltevo.dmv.internal;

/**
 * Helpers shared by the classes of the device model.
 */
public class InternalUtilities
{
	/**
	 * @return true when both arrays are null, or hold the same bytes
	 */
	public static boolean areByteArraysEqual(byte[] first, byte[] second)
	{
		// A null array equals only null. Otherwise lengths and each byte are compared.
		return java.util.Arrays.equals(first, second);
	}
}
