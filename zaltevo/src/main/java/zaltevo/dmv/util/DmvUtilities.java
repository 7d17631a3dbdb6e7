package zaltevo.dmv.util;

/** 
 *	General utilities.
 */
public class DmvUtilities
{
	/* ---------------addExtensionIfNeeded() ---------------- */
	/**
	 * check if period is included in filename; if not, add a period and the extension to filename
	 * @param fileName current filename to add extension to
	 * @param type extension to add
	 * @return the filename, with the extension added if it had no period
	 **/
	public static String addExtensionIfNeeded(String fileName, String type)
	{
		final char PERIOD = '.';
		StringBuffer fileNameWithExtension = new StringBuffer(fileName);

		// A period anywhere counts, so "report.old" stays unchanged; "data" with "csv" becomes
		// "data.csv".
		if(fileName.lastIndexOf(PERIOD) < 0){
			fileNameWithExtension.append(PERIOD);
			fileNameWithExtension.append(type);
		}
	
		return fileNameWithExtension.toString();
	}
}
