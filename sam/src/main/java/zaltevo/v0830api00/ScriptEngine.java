/*
 * Turns a script into calls on one storage array. execute asks readStatement for the tokens of
 * each statement. readToken builds those tokens from characters that read hands out one at a time,
 * with a one-character pushback and a running line and column. parse matches the tokens against a
 * fixed table of statement forms, and run carries out the result through the Manager. The
 * position, the stop-on-error flag and the session password carry over from one statement to the
 * next, and every ScriptExceptionControl passes them to the caller.
 */
package zaltevo.v0830api00;

import zaltevo.shared.ScriptEngineControl;
import zaltevo.shared.ScriptExceptionControl;
import zaltevo.v0830api00.sam.SamResource;
import zaltevo.v0830api00.sam.util.DownloadablePackageWrapper;
import zaltevo.v0830api00.symbol.ReturnCode;
import zaltevo.v0830api00.symbol.SYMbolAPIClientV1;
import zaltevo.v0830api00.symbol.UnicodeTranslator;
import zaltevo.v0830api00.symbol.UserLabel;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

/**
 * Script engine of an 08.30 storage array. Reads statements ending in ";" one at a time from its
 * reader (never past the ";" of the statement it runs), so that after a firmware download the
 * caller can resume the same reader with a new engine.
 */
class ScriptEngine implements ScriptEngineControl
{
	/**
	 * Token kinds. END stands both for a ";" and for the end of the reader; its text, ";" or null,
	 * tells them apart.
	 */
	private static final int WORD = 0;
	private static final int STRING = 1;
	private static final int EQUALS = 2;
	private static final int END = 3;
	/**
	 * Marks the pushback slot as empty. It must differ from -1, because the end of the reader is
	 * pushed back too when a word runs to the end of the input.
	 */
	private static final int NONE = -2;

	private Manager m_Manager;
	private Writer m_Writer;
	private Reader m_Reader;
	/**
	 * Position, counted from 1, of the next character read; after a statement's ";" it is the
	 * position just past it.
	 */
	private int m_Line;
	private int m_Column;
	private int m_Next;
	/**
	 * Position of the character read last; readToken takes it as the start of a token.
	 */
	private int m_PreviousLine;
	private int m_PreviousColumn;
	private boolean m_StopOnError;
	private String m_Password;
	/**
	 * Volatile because cancel may come from another thread while execute runs. It is checked only
	 * before each statement runs, so a running statement finishes.
	 */
	private volatile boolean m_Cancelled;


	ScriptEngine(Manager manager, Reader commandIn, Writer out)
	{
		m_Manager = manager;
		m_Writer = out;
		initialize(commandIn);
	}


	public void initialize(Reader commandIn)
	{
		reinitialize(commandIn, 1, 1);
	}


	/**
	 * Continues numbering from the given position and clears the pushback and the cancel flag.
	 * Passing the line and column of a RESTART_REQUIRED exception keeps error positions true to
	 * the whole script.
	 */
	public void reinitialize(Reader commandIn, int line, int column)
	{
		m_Reader = commandIn;
		m_Line = line;
		m_Column = column;
		m_Next = NONE;
		m_Cancelled = false;
	}


	public void setStopOnError(boolean stopOnError)
	{
		m_StopOnError = stopOnError;
	}


	public void usePassword(String password)
	{
		m_Password = password;
	}


	public void cancel()
	{
		m_Cancelled = true;
	}


	/**
	 * Checks or runs the statements up to the end of the reader.
	 *
	 * @param syntaxCheckOnly true to check the syntax only
	 * @return 0 when done, 1 when cancelled
	 */
	public int execute(boolean syntaxCheckOnly) throws ScriptExceptionControl
	{
		// Each statement is parsed just before it runs, so a syntax error further on stops
		// execution only after the statements before it have run. A syntax check alone never looks
		// at the cancel flag.
		Token[] statement;

		while((statement = readStatement()) != null)
		{
			String[] parsed = parse(statement);

			if(syntaxCheckOnly)
				continue;

			if(m_Cancelled)
				return 1;

			try
			{
				run(parsed);
			}
			catch(ScriptFailure e)
			{
				// The failure is reported on the writer; unless stop-on-error is set, the loop
				// goes on with the next statement.
				String message = "Error in statement at line " + statement[0].m_Line + ": " + e.getMessage();

				write(message);
				if(m_StopOnError)
					throw new ScriptExceptionControl(ScriptExceptionControl.EXECUTION_HALTED, message, m_Password, m_Line, m_Column, true);
			}
		}

		return 0;
	}


	/**
	 * Runs a parsed statement: its keywords and, last, its value if it has one.
	 */
	private void run(String[] statement) throws ScriptExceptionControl, ScriptFailure
	{
		// Every form in parse has at least two keywords, so statement[1] exists; for a form
		// without "=" the last element is just its last keyword.
		String kind = statement[0] + " " + statement[1];
		String value = statement[statement.length - 1];

		try
		{
			// parse admits only six forms, so whatever is not one of the first four kinds is a
			// download.
			if(kind.equals("on error"))
				m_StopOnError = statement[2].equals("stop");
			else if(kind.equals("show storagearray"))
				write(m_Manager.getProfile());
			else if(kind.equals("set session"))
				m_Password = value;
			else if(kind.equals("set storagearray"))
				check(session().setSAUserLabel(new UserLabel(UnicodeTranslator.getBytes(value))));
			else
				download(value);
		}
		catch(IOException e)
		{
			// The Manager's shared client may be broken, so it is dropped and the next call binds
			// again; the error then counts as a failed statement and obeys stop-on-error.
			m_Manager.dropClient();
			throw new ScriptFailure(e.getMessage());
		}
	}


	private void download(String fileName) throws IOException, ScriptExceptionControl, ScriptFailure
	{
		DownloadablePackageWrapper firmwarePackage;

		try
		{
			// Any failure to open the file is treated like a file without a firmware image.
			firmwarePackage = new DownloadablePackageWrapper(new File(fileName));
		}
		catch(Exception e)
		{
			firmwarePackage = null;
		}

		if(firmwarePackage == null || !firmwarePackage.containsFirmwareImage())
			throw new ScriptFailure("File \"" + fileName + "\" is not a downloadable firmware package.");

		check(session().setFirmwareVersion(firmwarePackage.getFirmwareVersion()));

		String message = "Firmware " + firmwarePackage.getFirmwareVersion() + " downloaded; the storage array restarts its management.";

		write(message);
		// A successful download always ends execute this way. The line and column are those just
		// past the download's ";", where the caller resumes.
		throw new ScriptExceptionControl(ScriptExceptionControl.RESTART_REQUIRED, message, m_Password, m_Line, m_Column, m_StopOnError);
	}


	/**
	 * @return a client of its own for a call that changes the array, with the session password
	 */
	private SYMbolAPIClientV1 session() throws IOException
	{
		// Each call binds a new client through the Manager's paths instead of the shared one, so
		// the password is set only on this client.
		SYMbolAPIClientV1 client = m_Manager.bind();

		client.setPassword(m_Password);
		return client;
	}


	private void check(ReturnCode returnCode) throws ScriptFailure
	{
		if(returnCode.getValue() != ReturnCode.RETCODE_OK)
			throw new ScriptFailure(SamResource.getErrorString(returnCode));
	}


	/**
	 * Flushes after each line so that output appears as the statements run. A failing writer halts
	 * execution whatever the stop-on-error setting.
	 */
	private void write(String text) throws ScriptExceptionControl
	{
		try
		{
			m_Writer.write(text);
			m_Writer.write(System.getProperty("line.separator"));
			m_Writer.flush();
		}
		catch(IOException e)
		{
			throw new ScriptExceptionControl(ScriptExceptionControl.EXECUTION_HALTED, e.getMessage(), m_Password, m_Line, m_Column, m_StopOnError);
		}
	}


	/**
	 * Checks a statement against the language and returns its lower-case keywords followed by its value.
	 */
	private String[] parse(Token[] statement) throws ScriptExceptionControl
	{
		// Each form lists its keywords in order, and a form ending in "=" takes one quoted value
		// after them. For example, set session password = "x" matches form 3 with four keywords
		// and a fifth STRING token, and returns {set, session, password, =, x}.
		String[][] forms = {
			{"on", "error", "stop"}, {"on", "error", "continue"}, {"show", "storagearray"},
			{"set", "session", "password", "="}, {"set", "storagearray", "userlabel", "="},
			{"download", "storagearray", "firmware", "file", "="}};
		int best = 0;
		int bestLength = -1;

		for(int f = 0; f < forms.length; f++)
		{
			int i = 0;

			while(i < forms[f].length && i < statement.length && forms[f][i].equals(statement[i].keyword()))
				i++;
			if(i == forms[f].length)
			{
				boolean valued = forms[f][i - 1].equals("=");
				Token last = statement[statement.length - 1];

				if(statement.length == i + (valued ? 1 : 0) && (!valued || last.m_Kind == STRING))
				{
					String[] parsed = new String[statement.length];

					for(int j = 0; j < i; j++)
						parsed[j] = forms[f][j];
					if(valued)
						parsed[i] = last.m_Text;
					return parsed;
				}
			}
			// The first form with the longest matching prefix is kept to explain a failure;
			// bestLength starts at -1, so form 0 is always taken at first.
			if(i > bestLength)
			{
				best = f;
				bestLength = i;
			}
		}

		// Every token matched but the form needs more. For example, set session stops after two
		// keywords, and the error points at session.
		if(bestLength == statement.length)
			throw syntaxError(statement[bestLength - 1].m_Line, statement[bestLength - 1].m_Column, "the statement is incomplete");
		if(bestLength == forms[best].length && forms[best][bestLength - 1].equals("=") && statement[bestLength].m_Kind != STRING)
			throw syntaxError(statement[bestLength].m_Line, statement[bestLength].m_Column, "a quoted value is expected");
		// The whole form and any value matched but tokens remain. The first extra token is
		// reported, skipping the value in a valued form; for example, the x in show storagearray
		// x.
		if(bestLength == forms[best].length)
		{
			Token extra = statement[forms[best][bestLength - 1].equals("=") ? bestLength + 1 : bestLength];

			throw syntaxError(extra.m_Line, extra.m_Column, "\";\" is expected");
		}
		// Otherwise the token right after the matched prefix is the first one that fits no form.
		throw syntaxError(statement[bestLength].m_Line, statement[bestLength].m_Column, "unexpected \"" + statement[bestLength].m_Text + "\"");
	}


	/**
	 * @return the tokens of the next statement, without its ";", or null at the end of the script
	 */
	private Token[] readStatement() throws ScriptExceptionControl
	{
		Vector tokens = new Vector();
		Token token;

		while((token = readToken()).m_Kind != END)
			tokens.addElement(token);

		// With no tokens, the end of the reader ends the script, while a lone ";" is an empty
		// statement.
		if(tokens.size() == 0)
		{
			if(token.m_Text == null)
				return null;
			throw syntaxError(token.m_Line, token.m_Column, "a statement is expected before \";\"");
		}
		// The tokens ran up to the end of the reader without a closing ";".
		if(token.m_Text == null)
			throw syntaxError(token.m_Line, token.m_Column, "\";\" is expected");

		Token[] statement = new Token[tokens.size()];
		tokens.copyInto(statement);
		return statement;
	}


	/**
	 * @return the next token; END with text ";" at a ";", END with null text at the end of the reader
	 */
	private Token readToken() throws ScriptExceptionControl
	{
		int c = read();

		// Skips whitespace and // comments up to the end of their line. A single / is reported at
		// its own position, which is saved before the second read moves it.
		while(c == '/' || (c >= 0 && Character.isWhitespace((char)c)))
		{
			if(c == '/')
			{
				int line = m_PreviousLine;
				int column = m_PreviousColumn;

				if(read() != '/')
					throw syntaxError(line, column, "unexpected \"/\"");
				while((c = read()) >= 0 && c != '\n')
					;
			}
			c = read();
		}

		int line = m_PreviousLine;
		int column = m_PreviousColumn;
		StringBuffer text = new StringBuffer();

		if(c < 0)
			return new Token(END, null, line, column);
		if(c == ';')
			return new Token(END, ";", line, column);
		if(c == '=')
			return new Token(EQUALS, "=", line, column);
		// A quoted value runs to the next unescaped quote, and a backslash takes the following
		// character as it is. The token's position is that of the opening quote.
		if(c == '"')
		{
			while((c = read()) != '"')
			{
				if(c < 0)
					throw syntaxError(line, column, "the quoted value is not closed");
				if(c == '\\')
					c = read();
				text.append((char)c);
			}
			return new Token(STRING, text.toString(), line, column);
		}
		while(c >= 0 && (Character.isLetterOrDigit((char)c) || c == '_'))
		{
			text.append((char)c);
			c = read();
		}
		if(text.length() == 0)
			throw syntaxError(line, column, "unexpected \"" + (char)c + "\"");

		// The character after a word belongs to the next token. In show; the ";" is given back,
		// and the next call returns it as END.
		unread(c);
		return new Token(WORD, text.toString(), line, column);
	}


	private int read() throws ScriptExceptionControl
	{
		int c = m_Next;

		m_Next = NONE;
		if(c == NONE)
		{
			try
			{
				c = m_Reader.read();
			}
			catch(IOException e)
			{
				throw new ScriptExceptionControl(ScriptExceptionControl.EXECUTION_HALTED, e.getMessage(), m_Password, m_Line, m_Column, m_StopOnError);
			}
		}

		// The position is saved before advancing. A newline moves to column 1 of the next line,
		// while the end of the reader does not move it.
		m_PreviousLine = m_Line;
		m_PreviousColumn = m_Column;
		if(c == '\n')
		{
			m_Line++;
			m_Column = 1;
		}
		else if(c >= 0)
			m_Column++;
		return c;
	}


	/**
	 * Gives back the character just read (at most one).
	 */
	private void unread(int c)
	{
		// Restoring the saved position makes the character report the same line and column when it
		// is read again.
		m_Next = c;
		m_Line = m_PreviousLine;
		m_Column = m_PreviousColumn;
	}


	private ScriptExceptionControl syntaxError(int line, int column, String detail)
	{
		return new ScriptExceptionControl(ScriptExceptionControl.SYNTAX_ERROR, "Syntax error at line " + line + ", column " + column + ": " + detail + ".",
			m_Password, line, column, m_StopOnError);
	}


	private static class Token
	{
		int m_Kind;
		String m_Text;
		int m_Line;
		int m_Column;

		Token(int kind, String text, int line, int column)
		{
			m_Kind = kind;
			m_Text = text;
			m_Line = line;
			m_Column = column;
		}

		String keyword()
		{
			// A quoted value has no keyword, so it never matches a form; lower-casing makes
			// keywords case-insensitive.
			return m_Kind == STRING ? null : m_Text.toLowerCase();
		}
	}


	/**
	 * A statement that could not be carried out.
	 */
	private static class ScriptFailure extends Exception
	{
		/**
		 * execute catches this and goes on to the next statement, whereas a ScriptExceptionControl
		 * ends the run.
		 */
		ScriptFailure(String message)
		{
			super(message);
		}
	}
}
