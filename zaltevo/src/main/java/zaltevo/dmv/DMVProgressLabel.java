package zaltevo.dmv;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Status line text of the main window; shows when an operation is busy. It
 * may be called from any thread.
 */
public class DMVProgressLabel extends JLabel
{
	private static final String BUSY_PREFIX = "* ";

	private boolean m_Progressing = false;

	private String m_Message = "";

	public DMVProgressLabel()
	{
		super(" ");
	}

	public void setProgressing(boolean progressing)
	{
		synchronized (this)
		{
			m_Progressing = progressing;
		}
		update();
	}

	public void setMessage(String message)
	{
		synchronized (this)
		{
			m_Message = message == null ? "" : message;
		}
		update();
	}

	public void clearLabel()
	{
		synchronized (this)
		{
			m_Progressing = false;
			m_Message = "";
		}
		update();
	}

	/**
	 * Fields are read under the same lock they are written with. Text is built when the queued
	 * task runs, so several pending updates all show the latest state.
	 */
	private void update()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				String text;
				synchronized (DMVProgressLabel.this)
				{
					text = (m_Progressing ? BUSY_PREFIX : "") + m_Message;
				}
				// Like the constructor, an empty label holds one space so it keeps the height of a
				// text line.
				setText(text.length() == 0 ? " " : text);
			}
		});
	}
}
