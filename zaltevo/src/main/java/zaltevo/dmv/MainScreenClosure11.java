/*
 * Window listener for a message box: after the box closes, the screen's auto-discovery thread is
 * started only if the user answered Yes.
 */
package zaltevo.dmv;

import zaltevo.dmv.util.MessageBox;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainScreenClosure11 extends WindowAdapter
{
    private final MainScreen screen;


    MainScreenClosure11(MainScreen mainscreen)
    {
        screen = mainscreen;
    }

    public void windowClosed(WindowEvent wevent)
    {
        if(((MessageBox)wevent.getSource()).getResponse() == MessageBox.ID_YES)
            screen.startAutoDiscoveryThread();
    }
}
