package zaltevo.dmv.util;

import zaltevo.trace.Trace;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a simple, text column based table class that prints
 * a nice ascii table. It is not a UI based tool, but is simply a tool to be
 * used for creating a String representation of data that was designed to
 * be in a columnar format. The goal of this class is to take as input two
 * arrays of strings, one for the headings in the table, and the second set
 * for the column data, and to generate a String that represents the table
 * in an ascii form. In making the Strings, this class will be control factors
 * like inter column spaces the max width of a column (so that a column does
 * not become too wide), and it will handle the spacing between columns.
 * For it to work, it assumes that the data array (String type) and the
 * columnheader array (String type) will be of the same length.
 */
public class TextTablePrinter
{
	private String[] m_ColumnHeads;
	private int m_InterColumnSpaces;
	private int[] m_MaxColumnWidths;
	private int[] m_ColumnHeadWidths;
	private Vector m_ColumnData;
	private boolean m_IsHeaderRendered;

	static final float DEFAULT_COLUMN_WIDTH_PERCENT = 1.15f;  // 15 percent over is default column size...


	/**
	 * Creates an empty table, with the following column headings.
	 * Each element of the array is one column header.
	 * Pre-cond: the String array must not be null or have 0 length.
	 *
	 * @param columnHeads list of column headers. Calls to <code>getColHeader</code>
	 *                    will return a string listing the headings values.
	 */
	public TextTablePrinter( String[] columnHeads )
	{
		// The heads are copied, so later changes to the caller's array do not alter the table; a
		// null array throws here.
		String[] tmp = new String[columnHeads.length];

		this.clear();
		System.arraycopy( columnHeads, 0, tmp, 0, columnHeads.length );
		m_ColumnHeads = tmp;
	}

	/**
	 * A column heading, will be used as a member column heading, located in
	 * the position of it's add (ie. 0,1,...). Any data added, will be expected
	 * to be in the form/order (if it varies) in which this method is called.
	 */
	public void addColHead( String columnHead )
	{
		// Call this before any row is added or the header is rendered, since column widths are
		// computed only once.
		String[] tmp = new String[m_ColumnHeads.length+1];
		int i, size = m_ColumnHeads.length;

		for(i = 0;i<size;i++)
		{
			tmp[i] = m_ColumnHeads[i];
		}

		tmp[i] = columnHead;
		m_ColumnHeads = tmp;
	}

	/**
	 * Adds data for a given column row. This method makes a copy of the string
	 * array passed in, so the string array can be reused after it has
	 * been passed in.
	 * Pre-cond: the string array must be the same length as as the column header
	 *            array.
	 */
	public void addRowData( String[] rowData ) throws java.lang.IndexOutOfBoundsException
	{
		String[] tmp = new String[rowData.length];
		int len;

		// Widths are fixed on the first row from the headers known at that moment.
		calcColHeadWidths();

		// A row must have one cell per heading; nothing is stored when it does not.
		if (rowData.length != m_ColumnHeads.length)
		{
			Trace.println( 7,  "Error occured in addRowData, columns length different from column headers length" );
			throw new java.lang.IndexOutOfBoundsException( UtilResource.getString( "ERROR_INVALID_COLUMN_HEADER_ARRAY_LENGTH" ) );
		}
		else if( rowData.length != m_MaxColumnWidths.length )
		{
			Trace.println( 7,  "Error occured in addRowData, columns length different from max column widths length" );
			throw new java.lang.IndexOutOfBoundsException( UtilResource.getString( "ERROR_INAVLID_MAX_COLUMN_ARRAY_LENGTH" ) );
		}

		System.arraycopy( rowData, 0, tmp, 0, rowData.length );

		for(int i=0;i<tmp.length;i++)
		{
			// Cells must be non-null.
			len = tmp[i].length();
			// A column widens for data only up to its maximum and only until the header is
			// rendered, so rows stay aligned with a header already printed.
			if( len > m_ColumnHeadWidths[i] && len <= m_MaxColumnWidths[i] && !m_IsHeaderRendered )
			{
				m_ColumnHeadWidths[i] = len;
			}
			// Longer data is cut to the maximum and the column takes that width; e.g. max 11 turns
			// "Description text" into "Description".
			if( len > m_MaxColumnWidths[i] )
			{
				// have data longer than for this column, need to truncate it to the max size
				// for the column width specified.
				StringBuffer buff = new StringBuffer( tmp[i] );
				buff.setLength( m_MaxColumnWidths[i] );
				tmp[i] = buff.toString();
				m_ColumnHeadWidths[i] = m_MaxColumnWidths[i];
			}
		}

		m_ColumnData.addElement( tmp );
	}

    /**
     * This calculates the spaces for each row at the time of the call. It sets up
     * the array of spaces for each row, and thus if data is added after the fact,
     * where it will be longer than the max column width widths, it will not take
     * into account some data.
     */
	private void calcColHeadWidths()
	{
		// A non-empty width array means widths were already computed.
		if ( m_ColumnHeadWidths.length > 0 )
		{
			return;
		}

		if ( m_MaxColumnWidths.length == 0 || ( m_ColumnHeads.length > m_MaxColumnWidths.length ) )
		{
			calcDefaultMaxColWidths();
		}

		m_ColumnHeadWidths = new int[m_ColumnHeads.length];

		for(int i=0;i<m_ColumnHeads.length;i++)
			m_ColumnHeadWidths[i] = ( m_ColumnHeads[i].length() > m_MaxColumnWidths[i] )? m_MaxColumnWidths[i] : m_ColumnHeads[i].length();

	}

	private void calcDefaultMaxColWidths()
	{
		int[] tmp = new int[m_ColumnHeads.length];
		int i = 0;
		boolean copy = true;

		if ( m_MaxColumnWidths.length == 0 )
		{
			// no user defined max column widths.
			m_MaxColumnWidths = new int[m_ColumnHeads.length];
			copy = false;
		}

		// With no user maxima, i stays 0 and every column gets the default below.
		if (copy)
		{
			// user define max column widths, copy them over.
			for (i=0;i<m_MaxColumnWidths.length;i++)
			{
				tmp[i] = m_MaxColumnWidths[i];
			}
		}

		// The product is truncated: "Name" (4) gives 4.6, so 4, and "Description" (11) gives
		// 12.65, so 12. Short headings thus get no extra room.
		for(;i<m_ColumnHeads.length;i++)
		{
			// add 15% to the column head length - the default...
			tmp[i] = (int)((float)m_ColumnHeads[i].length() * DEFAULT_COLUMN_WIDTH_PERCENT);
		}

		m_MaxColumnWidths = tmp;
	}

	/**
	 * Resets the table and all the properties to default, including the
	 * column heads, which will be empty. Inter column spacing will be set to
	 * the default 2 spaces.
	 */
	public void clear()
	{
		m_ColumnHeads = new String[0];
		m_InterColumnSpaces = 2;
		m_MaxColumnWidths = new int[0];
		m_ColumnHeadWidths = new int[0];
		m_IsHeaderRendered = false;
		m_ColumnData = new Vector();
	}

	/**
	 * Returns the column headings as a single String object, with each column
	 * property separated by <code>m_InterColumnSpaces</code> number of spaces.
	 */
	public String getColHeader()
	{
		int i;
		StringBuffer retString = null;
		StringBuffer buff = null;
		calcColHeadWidths();

		retString = new StringBuffer(256);
		buff = new StringBuffer(50);

		for(i=0;i<m_ColumnHeads.length;i++)
		{
			if ( m_ColumnHeads[i].length() > m_MaxColumnWidths[i] )
			{
				buff.append( m_ColumnHeads[i] );	// put the data in the buffer
				buff.setLength( m_MaxColumnWidths[i] );	// make it as long as we want for display
				retString.append( buff.toString() );	// save it
				buff.setLength( 0 );					// reset it for the next data
			}
			else
			{
				retString.append( m_ColumnHeads[i] );
			}

			// Padding uses the untruncated heading length; for a cut heading the difference is
			// negative and only inter-column spaces follow.
			retString.append( spaceFillForColumn( i, m_ColumnHeads[i].length() ) );
		}

		// From here on, data rows no longer widen columns.
		m_IsHeaderRendered = true;
		return retString.toString();
	}

	/**
	 * Creates a string representation of the all the rows of data for this table.
	 * If you have not filled any rows with data, this method returns an empty
	 * string.
	 */
	public String getTableData()
	{
		StringBuffer retString = null;
		String[] rowData = null;
		int i = 0;

		retString = new StringBuffer( 2048 );
		Enumeration rowIter = m_ColumnData.elements();

		while( rowIter.hasMoreElements() )
		{
			rowData = (String[])rowIter.nextElement();

			for(i=0;i<rowData.length;i++)
			{
				retString.append( rowData[i] );
				// The last column is padded too, so each line ends in trailing spaces.
				retString.append( spaceFillForColumn( i, rowData[i].length() ) );
			}

			retString.append('\n');
		}

		return retString.toString();
	}

	/**
	 * Sets the inter column spaces property to n number of spaces. by default
	 * it is 2. If 0 is set, there will be no spaces.
	 */
	public void setInterColSpaces( int n )
	{
		// Negative values are ignored.
		if (n > -1)
		{
			m_InterColumnSpaces = n;
		}
	}

	/**
	 * Sets the maximum column widths for each column. The number of
	 * elements in the int[] must be the same as the number of header columns.
	 * The default max width per column is 15 percent more than the width of
	 * the column headings.
	 *
	 * @param colWidths an array of column widths.
	 */
	public void setMaxColWidths(int[] colWidths)
	{
		// The array is stored as given and only used if set before widths are first computed.
		m_MaxColumnWidths = colWidths;
	}

    /**
     * Gets the amount of spaces needed to buffer out the String such that this
     * column will be of a certain size.
     */
	private String spaceFillForColumn( int columnPosition, int columnDataLen )
	{
		int numSpaces = 0;
		StringBuffer spaces = new StringBuffer(35);

		// Columns beyond the computed widths get no padding at all.
		if( columnPosition >= m_ColumnHeadWidths.length )
		{
			return "";
		}

		numSpaces = m_ColumnHeadWidths[columnPosition] - columnDataLen;
		// E.g. width 10, data 6 and 2 inter-column spaces give 6 spaces; data at or over the width
		// gets only the inter-column spaces.
		numSpaces = (numSpaces > 0) ? m_InterColumnSpaces + numSpaces : m_InterColumnSpaces;

		for(int i=0;i<numSpaces;i++)
			spaces.append(" ");

		return spaces.toString();
	}
}
