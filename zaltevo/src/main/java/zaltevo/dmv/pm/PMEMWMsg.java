/*
 * Wraps one int code that PMClient writes as its request and reads back as the server's reply.
 */
package zaltevo.dmv.pm;

import java.io.Serializable;

public class PMEMWMsg implements Serializable, PMConstants {
	private static final long serialVersionUID = -5839651542550546813L;
	private int m_Message = 0;
    
    public PMEMWMsg( int message ) {
        super();
		m_Message = message;
    }

	public int getMessage() {
		return m_Message;
	}
}
