package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.util.BackgroundTask;
import zaltevo.dmv.util.ConfirmationBox;
import zaltevo.dmv.util.MessageBox;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 *   This class acts upon errors reported (as DMV log events) when the main screen
 *   has had errors communicating with the Alert Manager (AM) or various management
 *   classes, or trouble writing values to zaltevo.datastore.
 *   <p>
 *   The following class of errors are acted upon:
 *  <ul>
 *      <li>Error when managing alerts
 *      <li>Error when managing Email alerts
 *      <li>Error when managing SNMP alerts
 *      <li>Error when contacting the SAM
 *      <li>Error when writing values to zaltevo.datastore
 *  </ul>
 *   <p>
 *   See AlertManager for more details about error conditions which prompt the 
 *   above events.
 *
 * IMPLEMENTATION NOTE: Events are queued and handed, one at a time, by a
 * separate LogMessageThread to the event thread for display. The next event
 * is only displayed once the current message box has been dealt with. On
 * shutdown the thread still drains the queue before it exits.
 */
public class MainLogListener implements DMVLogListener 
  {
    /**  A reference to the parent applet that owns us  */
    Applet m_ParentApplet;
    /**  The thread that handles messages out.  */
    LogMessageThread m_MsgThread;

    //Our log queue, used to pace out the messages we impart to our users. 
        Vector m_EventQueue;

    /**  A reference to the device provider in use by the main screen.  */
    NodeProvider m_NodeProvider;

    /**  The alert manager; also a source of DMV log events.  */
    AlertManager m_AlertManager;

    /**  Used to display context help when associated with help button.  */
    ModalSupportHelpBroker m_HelpBroker;

    /**  When this is true, we exit as soon as we're able to.  */
    boolean m_IsShutdownRequested = false;
    
    
    /**
     *   This constructor stores the given references, creates and starts the
     *   log message handling thread and registers with the node provider and
     *   the alert manager as a log listener.
     *
     *   @param aManagerPanel The parent applet (for help, positioning)
     *   @param helpBroker The help broker used for context help
     */
    public MainLogListener(  Applet         aManagerPanel,
                                  NodeProvider   aNodeProvider,
                                  AlertManager   aAlertManager,
                                  ModalSupportHelpBroker helpBroker)
    {
        m_ParentApplet = aManagerPanel;
        m_NodeProvider = aNodeProvider;
        m_AlertManager = aAlertManager;
        m_HelpBroker = helpBroker;
        // This Vector is both the queue and the lock. Queue contents, the busy flag and the
        // shutdown flag are only changed while holding its monitor.
        m_EventQueue = new Vector(0);

        // The consumer thread runs before the listener registers with either event source.
        m_MsgThread = new LogMessageThread(this);
        m_MsgThread.start();

        m_NodeProvider.addDMVLogListener(this);
        m_AlertManager.addDMVLogListener(this);
    }

    /**
     * Runs on whatever thread logs the event. It only appends and wakes the display thread, and
     * never waits for a box to close.
     */
    public void doDMVLog(DMVLogEvent anEvent) {
        synchronized(m_EventQueue) {
            m_EventQueue.addElement(anEvent);
            m_EventQueue.notify();
        }
    } //void doDMVLog( DMVLogEvent anEvent )


    /**
     * Listeners are removed first so no new events come in. Then the flag is set under the lock
     * and the thread is woken.
     */
    public void shutdown() {
        m_NodeProvider.removeDMVLogListener(this);
        m_AlertManager.removeDMVLogListener(this);
        synchronized(m_EventQueue) {
            m_IsShutdownRequested = true;
            m_EventQueue.notify();
        }
    }

    /**
     *   Thread that takes log events off the queue and hands them, one at a
     *   time, to the event thread for display.
     */
    static class LogMessageThread extends Thread
      {
    private final MainLogListener listener;

        /**  How long we wait before seeing wheather to send off another event. */
        private final int EVENT_CHECK_DELAY;

        /**
         * If we're retrying for next time, set this to true so that we don't
         * kick off the next LogDisplayTask until the error message has
         * been taken care of.
         */
        protected boolean m_RetryRequired;

        /**  While this is true, the thread holds off displaying the next event. */
        protected boolean m_LogListenerBusy;

        /**  Tells the user what he wants to do about retries.  */
        protected int m_MsgResponse;

        /**
         *  Just store aLogListener for later reference. It's not running, you see.
         */
        public LogMessageThread(MainLogListener aLogListener)
          {
            super("LogMsgThread");
            listener = aLogListener;
            EVENT_CHECK_DELAY = 500;
          }


        /**
         *   Sets the busy flag and wakes up the thread waiting on the queue.
         *
         *   @param  isBusy While this is true, the thread does not display
         *           further log events.
         */
        void notifyThread(boolean isBusy) {
            // Called on the event thread when a box is dealt with. Passing false lets the next
            // queued event be shown.
            synchronized( listener.m_EventQueue ) {
                m_LogListenerBusy = isBusy;
                listener.m_EventQueue.notifyAll();
            }
        }

        public void run() {
            DMVLogEvent outEvent = null;
            do {
                //Take the next event off the queue and display it.
                synchronized (listener.m_EventQueue) {
                    while( !listener.m_IsShutdownRequested &&
                               (listener.m_EventQueue.isEmpty() ||
                               (m_LogListenerBusy == true)) ) {
                        try {
                            listener.m_EventQueue.wait();
                        } catch(InterruptedException e) {
                            //ignore, continue on
                        }
                        // An interrupt is ignored, and the loop checks its conditions again.
                        if(listener.m_IsShutdownRequested)
                            break;
                    }

                    // The queue can only be empty here after shutdown, and that ends the thread.
                    // Once shutdown is set, the busy flag is not waited on, so the remaining
                    // events are posted one right after another.
                    if( listener.m_EventQueue.isEmpty() ) return;

                    outEvent = (DMVLogEvent)listener.m_EventQueue.firstElement();
                    listener.m_EventQueue.removeElementAt(0);
                    // Shrinks the backing array after each removal.
                    listener.m_EventQueue.trimToSize();
                    // Set before posting, so the thread waits until the box calls
                    // notifyThread(false).
                    m_LogListenerBusy = true;
                }//synchronized
                // Posted outside the lock so the event thread never contends for the queue.
                SwingUtilities.invokeLater(new LogDisplayTask(outEvent));
           }
           while(true);
        }//void run()

        /**
         * Defer the presentation of the DMV log message to the event thread.
         */
        class LogDisplayTask implements Runnable
          {
            DMVLogEvent m_Event;
            boolean m_HelpButtonRequired;
            String m_HelpID;
            ConfirmationBox m_ConfBox;

            public LogDisplayTask(DMVLogEvent outEvent)
              {
                m_Event = outEvent;
              }

            public void run()
              {
                String titleConf = null;
                
                // Cleared for each event. The retry box is only used when this is true.
                m_RetryRequired = false;
                m_HelpButtonRequired = false;
                // Maps the error code to a box title, and unlisted codes get a generic title. Only
                // code 1 adds a Help button, using topic "recover_unresp_SA".
                switch( m_Event.getErrorCode() ) {

                    case 0:
                        titleConf = SalsaResource.getString("TITLE_LOG_MGMT_CLASS");
                        break;

                    case 1:
                        m_HelpID = "recover_unresp_SA";
                        m_HelpButtonRequired = true;
                        titleConf = SalsaResource.getString("TITLE_LOG_MGMT_CLASS");
                        break;

                    case 2:
                    case 9:
                        titleConf = SalsaResource.getString("TITLE_LOG_ALERT_ERROR");
                        break;

                    case 3:
                    case 6:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        titleConf = SalsaResource.getString("TITLE_LOG_EMAIL_ERROR");
                        break;

                    case 4:
                    case 5:
                    case 8:
                        titleConf = SalsaResource.getString("TITLE_LOG_SNMP_ERROR");
                        break;

                    case 7:
                    case 20:
                        m_RetryRequired = false;
                        titleConf = SalsaResource.getString("TITLE_DATASTORE_WRITE_ERROR");
                        break;

                    case 16:
                        titleConf = SalsaResource.getString("TITLE_LOG_AUTO_DISCOV_ERROR");
                        break;

                    case 15:
                        titleConf = SalsaResource.getString("TITLE_LOG_STATUS_MON_ERROR");
                        break;

                    default:
                        titleConf = SalsaResource.getString("TITLE_UNEXPECTED_DMV_LOG_EVENT_ERROR");
                        break;
                }

                //A generic action listener -- we notify thread if box even is
                //closed up (Cancel, OK).
                ActionListener closeListener = new ActionListener() {
                    public void actionPerformed( ActionEvent evnt ) {
                        m_ConfBox.done();
                        notifyThread(false);
                    }
                };

                //display the box in question
                if( m_HelpButtonRequired ) {
                    m_ConfBox = new ConfirmationBox( listener.m_ParentApplet,
                        titleConf,
                        m_Event.getDescription(),
                            MessageBox.ICON_ERROR,
                        MessageBox.MB_OK_HELP,
                        MessageBox.DEF_BUTTON1);
                    m_ConfBox.setHelpID( listener.m_HelpBroker, m_HelpID );
                    m_ConfBox.setActionListener( closeListener );
                    m_ConfBox.setVisible(true);
                } else if( m_RetryRequired ) {
                    m_ConfBox = new ConfirmationBox( listener.m_ParentApplet,
                        titleConf,
                        m_Event.getDescription(),
                            MessageBox.ICON_ERROR,
                        MessageBox.MB_RETRY_CANCEL,
                        MessageBox.DEF_BUTTON1);
                    // The retry box's button starts the retry, so the thread is released from
                    // windowClosed instead.
                    m_ConfBox.setActionListener( listener.new RetryActionDispatch(
                          m_ConfBox, m_Event ) );
                    
                    m_ConfBox.addWindowListener( new WindowAdapter() {
                        public void windowClosed(WindowEvent evnt) {
                            //Signal to the MsgLogger to proceed on itself.
                            notifyThread(false);
                        }
                    });
                    
                    m_ConfBox.setVisible(true);
                } else {
                    m_ConfBox = new ConfirmationBox( listener.m_ParentApplet,
                        titleConf,
                        m_Event.getDescription(),
                            MessageBox.ICON_ERROR,
                            MessageBox.MB_OK,
                            MessageBox.DEF_BUTTON1);
                    m_ConfBox.setActionListener( closeListener );
                    m_ConfBox.setVisible(true);
                }
                }
            }
      }//class LogMessageThread


    /**
     * Retry flushing the node provider; on failure the event is queued again.
     */
    class RetryActionDispatch implements ActionListener
      {
        ConfirmationBox m_ConfBox;
        DMVLogEvent m_Event;

        public RetryActionDispatch( ConfirmationBox confBox, DMVLogEvent evnt )
          {
            m_ConfBox = confBox;
            m_Event = evnt;
          }

        public void actionPerformed(ActionEvent evnt)
          {
            new BackgroundTask( m_ConfBox )
              {
                public void performOp()
                  {
                    try
                      {
                        m_NodeProvider.flush();
                      }
                    catch (Exception e)
                      {
                        // if we fail, put the event back in queue.
                        doDMVLog(m_Event);
                      }
                  }
              }.start();
          }//void actionPerformed()
      }
}
