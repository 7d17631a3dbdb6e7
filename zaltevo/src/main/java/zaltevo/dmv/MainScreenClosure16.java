/*
 * Runnable that creates a new busy window for the screen and brings it to the front, replacing any
 * window already held in m_BusyWindow.
 */
package zaltevo.dmv;

import zaltevo.dmv.util.BusyWindow;

final class MainScreenClosure16
    implements Runnable
{
    private final MainScreen.RemoveEdgeTask task;


    MainScreenClosure16(MainScreen.RemoveEdgeTask removeedgetask)
    {
        task = removeedgetask;
    }

    public void run()
    {
        task.screen.m_BusyWindow = new BusyWindow(task.screen);
        task.screen.m_BusyWindow.setVisible(true);
        task.screen.m_BusyWindow.toFront();
    }
}
