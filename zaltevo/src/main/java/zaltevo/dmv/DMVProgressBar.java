package zaltevo.dmv;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress (0 to 100 percent) of discovery and rescan in the main window. It
 * may be called from any thread.
 */
public class DMVProgressBar extends JProgressBar
{
	public DMVProgressBar()
	{
		super(0, 100);
	}

	/**
	 * The value is applied later on the event dispatch thread, so any thread may call this.
	 * JProgressBar clamps values outside 0 to 100.
	 */
	public void setProgressValue(final int percent)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setValue(percent);
			}
		});
	}

	public void clearBar()
	{
		setProgressValue(0);
	}
}
