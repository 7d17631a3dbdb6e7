/*
 * Runnable that first puts the screen in the busy state and then makes sure a busy window is
 * showing, unless m_KeepBusyWindowUp says to leave the window alone.
 */
package zaltevo.dmv;

import zaltevo.dmv.util.BusyWindow;

final class MainScreenClosure17
    implements Runnable
{
    private final MainScreen.SynchronizePMTask task;


    MainScreenClosure17(MainScreen.SynchronizePMTask synchronizepmtask)
    {
        task = synchronizepmtask;
    }

    public void run()
    {
        task.screen.enableAction(MainScreen.STATE_BUSY, -1040);
        if(task.screen.m_KeepBusyWindowUp)
            return;
        // A new window is made when none exists or the old one reports it was disposed; an
        // undisposed window is only shown again if it is hidden.
        if(task.screen.m_BusyWindow != null && task.screen.m_BusyWindow.busyWindowDisposed() || task.screen.m_BusyWindow == null)
        {
            task.screen.m_BusyWindow = null;
            task.screen.m_BusyWindow = new BusyWindow(task.screen);
            task.screen.m_BusyWindow.setVisible(true);
            task.screen.m_BusyWindow.toFront();
        } else
        if(!task.screen.m_BusyWindow.isShowing())
        {
            task.screen.m_BusyWindow.setVisible(true);
            task.screen.m_BusyWindow.toFront();
        }
    }
}
