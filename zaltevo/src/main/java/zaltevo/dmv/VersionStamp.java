/*
 * Supplies a fixed build time string and version string through two static getters; nothing here
 * reassigns either.
 */
package zaltevo.dmv;

public class VersionStamp
{
	private static String m_BuildTime = "Tue Feb 18 10:44:00 CST 2003";

	private static String m_Version = "08.33.G5.03";


	public static String getBuildTime()
	{
		return  m_BuildTime;
	}


	public static String getVersion()
	{
		return  m_Version;
	}
}
