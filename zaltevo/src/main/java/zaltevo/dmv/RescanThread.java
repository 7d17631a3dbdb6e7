/*
 * Rescans one server node while driving the main screen's progress label and bar. It sets the
 * label to a formatted rescan message and the bar to 10, registers a domain-change listener and a
 * bar-driven progress listener with the node provider, then calls refreshNode. The domain-change
 * listener replaces the label text when a "no new devices" or "rescan completed" event arrives. On
 * any exception the thread traces it, queues a warning box and sets an error label. The finally
 * block stops the label, removes both listeners, calls rescanCompleted on the main screen and
 * clears the bar.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.ServerNode;
import zaltevo.dmv.util.MessageBox;
import zaltevo.trace.Trace;

import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**  Rescans a server node and reports the progress in the progress label
 *   and progress bar of the main screen.
 */

public class RescanThread extends Thread
{
	private DMVProgressLabel m_PLabel;
	private DMVProgressBar  m_PBar;
	private MainScreen      m_Mscreen;

	private ServerNode  m_Server;

	private NodeProvider  m_NodeProvider;


	public RescanThread(DMVProgressLabel pl, DMVProgressBar pb, MainScreen ms,
						ServerNode s, NodeProvider np)
	{
		super();
		this.m_PLabel = pl;
		this.m_PBar = pb;
		this.m_Mscreen = ms;
		this.m_Server = s;
		this.m_NodeProvider = np;
		// The thread's name becomes the fully qualified class name.
		this.setName(this.getClass().getName());

	}

    public void run()
	{
		RescanDomainChangeListener rdcl = null;
		GUIOperationProgressListener rogl = null;

		rdcl = new RescanDomainChangeListener();
        rogl = new GUIOperationProgressListener(m_PBar);


		// Only args[0], the server name, is filled in; the second slot stays null.
		Object[] args = {null, null};
        String mf;

		m_PLabel.setProgressing(true);

		// init message for progress label...
		args[0] = m_Server.getName();
		mf = MessageFormat.format(
			SalsaResource.getString("GUI_DISCOVERY_PERFORMING_RESCAN_FMT"),
			args);
		m_PLabel.setMessage(mf);
		m_PBar.setProgressValue(10);




	    // The listeners are added before refreshNode so events fired during the refresh reach the
	    // label and bar, and finally removes them on both paths.
	    m_NodeProvider.addDomainChangeListener(rdcl);
        m_NodeProvider.addOperationProgressListener(rogl);


        try
		{
	        m_NodeProvider.refreshNode(m_Server);
    	}
		catch(Exception e)
		{
			Trace.printf(39, "Rescan np.refreshNode produced " +
				"exception: %s\n", e.toString());

			// The warning box is built and shown through invokeLater, so this Swing work runs on
			// the event dispatch thread rather than on this worker thread.
			SwingUtilities.invokeLater(new Runnable() {
										MessageBox exceptionMessage;
										public void run() {
										exceptionMessage = new MessageBox(
										m_Mscreen,
											SalsaResource.getString
												("GUI_MESSAGE_EXCEPTION_RESCAN_TITLE"),
											SalsaResource.getString
												("GUI_MESSAGE_EXCEPTION_REFRESH_NODE"),
												MessageBox.ICON_WARNING, MessageBox.MB_OK, MessageBox.DEF_BUTTON1, false);
										exceptionMessage.setVisible(true);}});

			m_PLabel.setMessage(SalsaResource.getString
				("GUI_MESSAGE_EXCEPTION_REFRESH_NODE_LABEL"));
			m_PBar.clearBar();

		}
		finally
		{
			// Waits 50 ms before teardown; an interrupt is ignored and teardown still runs.
			try{ Thread.sleep(50); }catch(InterruptedException ie){}

			m_PLabel.setProgressing(false);
		    m_NodeProvider.removeDomainChangeListener(rdcl);
	        m_NodeProvider.removeOperationProgressListener(rogl);

			m_Mscreen.rescanCompleted();
			m_PBar.clearBar();

		}
	}

	private class RescanDomainChangeListener implements DomainChangeListener
	{
		RescanDomainChangeListener() {}

        public void domainChanged(DomainChangeEvent dce)
        {
	        // Any event type other than these two leaves the label text unchanged.
	        switch(dce.getEventType())
	        {
		        case DomainChangeEvent.NO_NEW_NODE_DISCOVERED_EVENT:
                    m_PLabel.setMessage(SalsaResource.getString
                                            ("GUI_DISCOVERY_NO_NEW_DEVICES_FOUND"));
					break;

		        case DomainChangeEvent.NODE_DISCOVERED_FINISHED_EVENT:
			        m_PLabel.setMessage(SalsaResource.getString
				        ("GUI_DISCOVERY_RESCAN_COMPLETED"));
        	        break;
	        }
        }

	}

}
