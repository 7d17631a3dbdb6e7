/*
 * Runnable that creates a new busy window for the screen and brings it to the front, replacing any
 * window already held in m_BusyWindow.
 */
package zaltevo.dmv;

import zaltevo.dmv.util.BusyWindow;

final class MainScreenClosure15
    implements Runnable
{
    private final MainScreen.ExitDMVTask task;


    MainScreenClosure15(MainScreen.ExitDMVTask exitdmvtask)
    {
        task = exitdmvtask;
    }

    public void run()
    {
        task.screen.m_BusyWindow = new BusyWindow(task.screen);
        task.screen.m_BusyWindow.setVisible(true);
        task.screen.m_BusyWindow.toFront();
    }
}
