package zaltevo.dmv;

import java.util.StringTokenizer;

/** Builds the text of an alert e-mail, as sent after the SMTP DATA command:
 *  the headers, a blank line and the body, each line ending in CR LF, lines
 *  starting with a dot doubled, and the closing line holding a single dot.
 */

class SMTPMsgPackager
{
	private static final String CRLF = "\r\n";
	private static final String SUBJECT = "Storage array alert: ";

	private StringBuffer m_Message;

	/**
	 * @param recipients the addresses, each followed by a semicolon
	 * @param profile the storage array profile, or null to leave it out
	 */
	String buildSMTPMsg(String alertSentTime, String from, String recipients,
						String nodeName, String failingHostIp, String failingHostName,
						String alertErrCode, String alertTime, String alertDescription,
						String userSuppliedData, String profile)
	{
		StringBuffer to = new StringBuffer();
		// Empty tokens are skipped, e.g. "a@x; b@y;" becomes "a@x, b@y".
		StringTokenizer tokens = new StringTokenizer(recipients, ";");
		while (tokens.hasMoreTokens())
		{
			to.append(to.length() == 0 ? "" : ", ").append(tokens.nextToken().trim());
		}

		m_Message = new StringBuffer();
		addLines("Date: " + alertSentTime);
		addLines("From: " + from);
		addLines("To: " + to);
		addLines("Subject: " + SUBJECT + nodeName);
		// The blank line ends the header block; everything after it is body.
		addLines("");
		addLines("Storage array: " + nodeName);
		addLines("Host IP address: " + failingHostIp);
		addLines("Host name: " + failingHostName);
		addLines("Event error code: " + alertErrCode);
		addLines("Event occurred: " + alertTime);
		addLines("Event message: " + alertDescription);
		if (userSuppliedData != null && userSuppliedData.length() != 0)
		{
			addLines("");
			addLines(userSuppliedData);
		}
		if (profile != null)
		{
			addLines("");
			addLines(profile);
		}
		// A line holding only a dot ends the DATA input on the server.
		m_Message.append(".").append(CRLF);
		return m_Message.toString();
	}

	/** Appends the text line by line, whatever its line ends, dot-stuffed. */
	private void addLines(String text)
	{
		// A limit of -1 keeps empty lines, so "a\n\nb" still gives three lines with a blank one in
		// the middle.
		String[] lines = text.split("\r\n|\r|\n", -1);
		int count = lines.length;
		// "x\n" splits to ["x", ""], which is one line, not two. An empty text still gives one
		// blank line.
		if (count > 1 && lines[count - 1].length() == 0)
		{
			count--; // text ending in a line end
		}
		for (int i = 0; i < count; i++)
		{
			// Doubling a leading dot stops a body line like "." from ending the message early.
			if (lines[i].startsWith("."))
			{
				m_Message.append(".");
			}
			m_Message.append(lines[i]).append(CRLF);
		}
	}
}
