/*
 * Forwards progress events from an operation to a DMVProgressBar. A progress event sets the bar to
 * the event's percent and a finished event forces it to 100. Any other event type leaves the bar
 * unchanged.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.OperationProgressEvent;
import zaltevo.dmv.internal.OperationProgressListener;
import zaltevo.trace.Trace;

public class GUIOperationProgressListener
		implements OperationProgressListener {
	/**
	 * Holds the percent from the latest progress event; a finished event does not update it.
	 */
	private int m_Percent = 0;

	private DMVProgressBar m_PBar;




	public GUIOperationProgressListener(DMVProgressBar PBar)
	{
		super();
		m_PBar = PBar;
	}



	public void operationProgressed(OperationProgressEvent event)
	{
		switch (event.getEventType())
		{
			case OperationProgressEvent.PROGRESS_EVENT:
				// progress event
				m_Percent = event.getPercent();
				Trace.printf(28,
						"***Progress listener got event for %d percent progress\n",
						new Integer(m_Percent)
						);
				m_PBar.setProgressValue(m_Percent);
				break;
			case OperationProgressEvent.FINISHED_EVENT:
				// finished event
				m_PBar.setProgressValue(100);
				Trace.println(28,
					"***Progress listener got the finished event.");
				break;
		}

	}

}
