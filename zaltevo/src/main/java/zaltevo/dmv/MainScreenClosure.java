/*
 * Window listener that hands a window-closing request to the screen's exitDMV, which decides how
 * the application ends.
 */
package zaltevo.dmv;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainScreenClosure extends WindowAdapter
{
    private final MainScreen screen;


    MainScreenClosure(MainScreen mainscreen)
    {
        screen = mainscreen;
    }

    public void windowClosing(WindowEvent e)
    { 
        screen.exitDMV();
    }
}
