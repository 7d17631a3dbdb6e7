/*
 * Shows the running time as hh:mm:ss in a label: a Swing timer redraws it once per base interval,
 * and m_Elapsed keeps the time of earlier runs, so a stop followed by a start resumes the count
 * instead of restarting it.
 */
package zaltevo.v0830api00.sam.performancemonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Label showing the time elapsed while it runs (hh:mm:ss), refreshed every base interval.
 */
class Counter extends JLabel
{
	private Timer m_Timer;
	private long m_StartTime;
	private long m_Elapsed = 0;

	Counter(int baseIntervalSeconds)
	{
		m_Timer = new Timer(baseIntervalSeconds * 1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showTime(m_Elapsed + System.currentTimeMillis() - m_StartTime);
			}
		});
		showTime(0);
	}

	void reset()
	{
		m_Elapsed = 0;
		m_StartTime = System.currentTimeMillis();
		showTime(0);
	}

	void start()
	{
		if (!m_Timer.isRunning()) {
			m_StartTime = System.currentTimeMillis();
			m_Timer.start();
		}
	}

	void stop()
	{
		if (m_Timer.isRunning()) {
			m_Timer.stop();
			// Banks this run's time before the next start() takes a new start time.
			m_Elapsed += System.currentTimeMillis() - m_StartTime;
			showTime(m_Elapsed);
		}
	}

	private void showTime(long millis)
	{
		long seconds = millis / 1000;
		// Hours are not wrapped at a day: 90061000 ms shows as 25:01:01.
		setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
	}
}
