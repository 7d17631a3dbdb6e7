package zaltevo.dmv;

import zaltevo.dmv.internal.DeviceCouplerShutdownEvent;
import zaltevo.dmv.internal.DeviceCouplerShutdownListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.util.BackgroundTask;
import zaltevo.dmv.util.MessageBox;
import zaltevo.dmv.util.ParentModalDialog;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;

import java.applet.Applet;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Listens for events fired whenever a DeviceCoupler must be shut down.
 * If the management application is running, the user is told so in a
 * message box and the old coupler is shut down once that box is closed;
 * otherwise the coupler is shut down at once.
 */
public class MainCouplerShutdownListener implements DeviceCouplerShutdownListener
  {
    Applet m_MainScreen;

    /**
     * Registers itself with the provider here, so events arrive once construction is done.
     */
    public MainCouplerShutdownListener(Applet mainScreen, NodeProvider nodeProvider)
      {
        m_MainScreen = mainScreen;
        nodeProvider.addDeviceCouplerShutdownListener(this);
      }


    /**
     * Shuts down the old coupler, first showing a message box on the event
     * thread if the management application is still running.
     */
    public void deviceCouplerShutdown(DeviceCouplerShutdownEvent evnt)
      {
        // The event source is expected to be an SADeviceNode.
        SADeviceNode storageArray = (SADeviceNode)evnt.getSource();
        DeviceCoupler oldCoupler = evnt.getDeviceCoupler();
        Trace.printf(21,
                     "DeviceCouplerShutdownEvent received for %s\n",
                     storageArray.getName());

        // While the management application runs, the box is built on the event thread and shutdown
        // waits until it is closed. Otherwise the coupler shuts down right here on the calling
        // thread.
        if (oldCoupler.isManagementAppRunning())
            SwingUtilities.invokeLater(new ShutdownMsgBoxRunnable(storageArray,
                                                  oldCoupler,
                                                  evnt.isNewManagementClassAvailable()));
        else oldCoupler.shutdown();
      }

    private class ShutdownMsgBoxRunnable implements Runnable
      {
        SADeviceNode m_StorageArray;
        DeviceCoupler m_OldCoupler;
        boolean m_HasManagementClass;

        public ShutdownMsgBoxRunnable(SADeviceNode storageArray,
                                      DeviceCoupler oldCoupler,
                                      boolean hasSamMc)
          {
            m_StorageArray = storageArray;
            m_OldCoupler = oldCoupler;
            m_HasManagementClass = hasSamMc;
          }

          public void run()
            {
                Trace.printf(21,
                       "MainCouplerShutdownListener opening msg box for %s\n",
                       m_StorageArray.getName());

                //disable the main screen
                m_MainScreen.setEnabled(false);

                Object[] arg = { m_StorageArray.getName() };
                ParentModalDialog msgBox;
                // The two branches differ only in the message, chosen by whether a new management
                // class is available.
                if (m_HasManagementClass)
                  msgBox = new ShutdownMsgBox(
                     MainCouplerShutdownListener.this,
                     m_MainScreen,
                     MessageFormat.format(SalsaResource.getString("MESSAGE_SHUTDOWN_SAM"),
                                          arg),
                     m_OldCoupler);
                else
                  msgBox = new ShutdownMsgBox(MainCouplerShutdownListener.this,
                       m_MainScreen,
                       MessageFormat.format(SalsaResource.getString("MESSAGE_SHUTDOWN_SAM_NOT_AVAILABLE"),
                                            arg),
                       m_OldCoupler);

                // The main screen is enabled again as soon as setVisible returns. The box itself
                // is created non-modal.
                msgBox.setVisible(true);

                //enable the main screen again
                m_MainScreen.setEnabled(true);
            }
      }

    /**
     * Message box that shuts down the old coupler once it is closed.
     */
    private static class ShutdownMsgBox extends MessageBox
      {
        private final MainCouplerShutdownListener listener;
        private DeviceCoupler m_OldCoupler;

        public ShutdownMsgBox(MainCouplerShutdownListener listener,
                              Applet mainScreen,
                              String mesg,
                              DeviceCoupler oldCoupler)
          {
            super(mainScreen,
                  SalsaResource.getString("TITLE_SHUTDOWN_SAM"),
                  mesg,
                  MessageBox.ICON_WARNING,
                  MessageBox.MB_OK,
                  MessageBox.DEF_BUTTON1,
                  false);  //not modal
            this.listener = listener;      
            m_OldCoupler = oldCoupler;
          }

          /**
           * We override this method so that closing the box shuts down the
           * old coupler.  The shutdown runs on a separate thread so that the
           * GUI thread is not held up.
           */
          protected void closeWindow()
            {
                super.closeWindow();
                Trace.println(21,
                              "MainCouplerShutdownListener creating task to shut down old coupler");
                // Starts only after the box is closed, so the coupler is never shut down while the
                // user still sees the warning.
                new ShutdownCouplerTask(listener, m_OldCoupler).start();
            }
    }

    private static class ShutdownCouplerTask extends BackgroundTask
    {
        private final MainCouplerShutdownListener listener;
        DeviceCoupler m_OldCoupler;

        public ShutdownCouplerTask( MainCouplerShutdownListener listener,
                                    DeviceCoupler oldCoupler)
        {
            super(null);
            this.listener = listener;
            m_OldCoupler = oldCoupler;
        }

        /**
         * Shuts down the old coupler.
         */
        public void performOp() throws Exception
        {
            Trace.println(21,
                          "MainCouplerShutdownListener shutting down old coupler");
            // Any exception from shutdown is passed out of performOp to BackgroundTask.
            m_OldCoupler.shutdown();
        }
    }
}
