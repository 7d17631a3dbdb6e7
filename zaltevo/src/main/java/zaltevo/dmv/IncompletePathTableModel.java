/*
 * Presents an array of SAPathInfo records as a read-only Swing table of three string columns: host
 * name, storage array name and controller location. Each row is one array element, and getValueAt
 * builds the cell text for the requested column. When a record has no IP address, the server and
 * location columns fall back to localized "unknown" labels from SalsaResource. The array is kept
 * as passed in, and the model never writes to it.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SAPathInfo;
import zaltevo.trace.Trace;

import java.net.InetAddress;
import java.text.ChoiceFormat;
import java.text.NumberFormat;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class IncompletePathTableModel extends AbstractTableModel
{
    /**
     * Column count reported by getColumnCount; the three indices below are the only values the
     * switch statements recognise.
     */
    public static final int MAX_COLUMNS = 3;
    public static final int SERVER_COLUMN = 0;
    public static final int STORAGE_ARRAY_COLUMN = 1;
    public static final int LOCATION_COLUMN = 2;

    /**
     * Backing rows; may be null, which the model treats as an empty table.
     */
    private SAPathInfo[] m_SaPathInfo;

    /**
     * Constructor for IncompletePathTableModel.
     */
    public IncompletePathTableModel(SAPathInfo[] saPathInfo) {
        super();
        m_SaPathInfo = saPathInfo;
    }

    /**
     * @see TableModel#addTableModelListener(TableModelListener)
     */
    public void addTableModelListener(TableModelListener l) {
    }
    /**
     * String class cached on the first getColumnClass call and reused afterwards.
     */
    static Class stringClass;
    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so callers need no try
     * block.
     */
    static Class classForName (String className) {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception)
        {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
    /**
     * Every column reports String whatever columnIndex is, matching getValueAt, which only returns
     * strings or null.
     */
    public Class getColumnClass(int columnIndex) {
        Class c = stringClass;
        if (c != null)
        {
            return c;
        }
        stringClass = c = IncompletePathTableModel.classForName("java.lang.String");
        return c;

    }

    /**
     * @see TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return MAX_COLUMNS;
    }

    /**
     * @see TableModel#getColumnName(int)
     */
    public String getColumnName(int col) {
        switch(col)
        {
            case SERVER_COLUMN:
                return SalsaResource.getString("COLUMN_HEADING_HOST_NAME_IP_ADDRESS");
            case STORAGE_ARRAY_COLUMN:
                return SalsaResource.getString("COLUMN_HEADING_STORAGE_ARRAY");
            case LOCATION_COLUMN:
                return SalsaResource.getString("COLUMN_HEADING_LOCATION");
        }
        // Any index outside 0..2 gets the error heading instead of throwing.
        return SalsaResource.getString("COLUMN_HEADING_ERROR");
    }

    /**
     * @see TableModel#getRowCount()
     */
    public int getRowCount() {
        // A null array reads as zero rows.
        if (m_SaPathInfo != null)
            return m_SaPathInfo.length;
        else
            return 0;
    }

    /**
     * @see TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        SAPathInfo saInfo;
        String valStr = null;
        String slotPrefix = null;
        // ChoiceFormat limits: a slot below 2.0 maps to "A" (values under 1.0 also take the first
        // choice), and 2.0 or more maps to "B"; so slot 1 gives "A" and slot 3 gives "B".
        double limits[] = { 1.0, 2.0 };
        String slots[] = { "A", "B" };
        // A null array or an out-of-range row yields a null cell rather than an exception.
        if((m_SaPathInfo != null) && (rowIndex >= 0) && (rowIndex < m_SaPathInfo.length))
        {
            saInfo = m_SaPathInfo[rowIndex];
            InetAddress ip = saInfo.getIpAddress();
            switch(columnIndex)
            {
                case SERVER_COLUMN:
                    // With no IP address, the host name is replaced by the unknown-server label.
                    if( ip == null)
                    {
                        valStr = new String(SalsaResource.getString("LABEL_UNKNOWN_SERVER_NAME"));
                    }
                    else
                    {
                        valStr = saInfo.getHostName();
                    }
                    break;
                case STORAGE_ARRAY_COLUMN:
                    // The storage array name does not depend on the IP address.
                    valStr = new String(saInfo.getSAName());
                    break;
                case LOCATION_COLUMN:
                    if(ip == null)
                    {
                        valStr = new String(SalsaResource.getString("LABEL_UNKNOWN_CONTROLLER_LOCATION"));
                    }
                    else
                    {
                        // Location text is the base label followed by the slot letter, for example
                        // base label plus "B" for slot 2.
                        NumberFormat slotFormat = new ChoiceFormat(limits, slots);
                        slotPrefix = SalsaResource.getString("LABEL_CONTROLLER_LOCATION_BASE");
                        String slot = slotFormat.format(saInfo.getSlot());
                        // String.valueOf turns a null prefix into the text "null" instead of
                        // throwing.
                        valStr = new StringBuffer(String.valueOf(slotPrefix)).append(slot).toString();
                    }
                    break;
                default:
                    // Reached only for a column index outside 0..2; the event is traced and a
                    // placeholder label is shown.
                    Trace.println(35,
                                  "Error in reading value for table cell, default used.");
                    valStr = SalsaResource.getString("LABEL_INVALID_PATH_FIELD");
                    break;
            }
            return valStr;
        }
        return null;
    }

    /**
     * @see TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // All cells are read-only.
        return false;
    }

    /**
     * @see TableModel#removeTableModelListener(TableModelListener)
     */
    public void removeTableModelListener(TableModelListener l) {
    }

    /**
     * @see TableModel#setValueAt(Object, int, int)
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    }

}
