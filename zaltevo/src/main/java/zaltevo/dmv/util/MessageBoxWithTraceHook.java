/*
 * Extends a message box so that Ctrl+T opens a trace dialog, and enlarges the box to a minimum
 * size chosen by operating system. Each constructor first lets the superclass build the box, then
 * binds the keystroke on the inherited button panel, then resizes, so the size checks read the
 * size the superclass produced. dispose removes the keystroke binding before the superclass tears
 * the window down.
 */
package zaltevo.dmv.util;

import zaltevo.trace.TraceDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class MessageBoxWithTraceHook extends MessageBox
{
    /**
     * These floors apply when the OS matches none of the named platforms; HP-UX and UNIX_SV keep
     * this width but use taller height floors.
     */
    private static final int MIN_WIDTH     = 400;
    private static final int MIN_HEIGHT    = 450;

    public MessageBoxWithTraceHook(Window parent, String title,
        String msg, Icon boxIcon, int buttonType, int defaultButton)
    {
        super(parent, title, msg, boxIcon, buttonType, defaultButton);

        // WHEN_IN_FOCUSED_WINDOW makes Ctrl+T fire whichever component in the box has focus, not
        // only when the button panel does.
        m_ButtonPanel.registerKeyboardAction(new TraceListener(),
            KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK,
                false), JComponent.WHEN_IN_FOCUSED_WINDOW);

        String os = System.getProperty("os.name");

        // os.name is matched by substring. For example, a box the superclass sized 350x500 becomes
        // 400x580 on HP-UX, while on Irix any size is replaced by 440x650.
        if (os.indexOf("HP-UX") != -1)
        {
            setSize(Math.max(getSize().width, MIN_WIDTH),
                Math.max(getSize().height, 580));
        }
        else if (os.indexOf("UNIX_SV") != -1)
        {
            setSize(Math.max(getSize().width, MIN_WIDTH),
                Math.max(getSize().height, 620));
        }
        else if (os.indexOf("Irix") != -1)
        {
            setSize(440, 650);
        }
        else
        {
            setSize(Math.max(getSize().width, MIN_WIDTH),
                Math.max(getSize().height, MIN_HEIGHT));
        }
    }

    public MessageBoxWithTraceHook(Window parent, String title,
        String msg, Icon boxIcon, Icon logoIcon, int buttonType,
        int defaultButton)
    {
        super(parent, title, msg, boxIcon, logoIcon, buttonType,
            defaultButton);

        m_ButtonPanel.registerKeyboardAction(new TraceListener(),
            KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK,
                false), JComponent.WHEN_IN_FOCUSED_WINDOW);

        String os = System.getProperty("os.name");

        if (os.indexOf("HP-UX") != -1)
        {
            setSize(Math.max(getSize().width, MIN_WIDTH),
                Math.max(getSize().height, 580));
        }
        else if (os.indexOf("UNIX_SV") != -1)
        {
            setSize(Math.max(getSize().width, MIN_WIDTH),
                Math.max(getSize().height, 620));
        }
        else if (os.indexOf("Irix") != -1)
        {
            setSize(440, 650);
        }
        else
        {
            setSize(Math.max(getSize().width, MIN_WIDTH),
                Math.max(getSize().height, MIN_HEIGHT));
        }
    }

    public void dispose()
    {
        // The keystroke built here equals the one registered in the constructor (T, Ctrl, on
        // press), so it finds and removes that binding.
        m_ButtonPanel.unregisterKeyboardAction(KeyStroke.getKeyStroke(
            KeyEvent.VK_T, InputEvent.CTRL_MASK, false));
        super.dispose();
    }

    private void showTrace()
    {
        TraceDialog dlg = new TraceDialog(this);

        dlg.setVisible(true);
    }

    /**
     * A non-static inner class, so it can call showTrace on the enclosing box.
     */
    private class TraceListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            showTrace();
        }
    }
}
