/*
 * Mouse listener that clears the screen's process label on any click, and does nothing while no
 * label exists.
 */
package zaltevo.dmv;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class MainScreenClosure2 extends MouseInputAdapter
{
    private final MainScreen screen;


    MainScreenClosure2(MainScreen mainscreen)
    {
        screen = mainscreen;
    }

    public void mouseClicked(MouseEvent e)
    {
        if(screen.m_ProcessLabel != null)
            screen.m_ProcessLabel.clearLabel();
    }
}
