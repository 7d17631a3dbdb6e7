package zaltevo.dmv.util;

import javax.swing.JMenu;

/**
 * A menu that is never focus traversable.
 */
public class NoFocusJMenu extends JMenu
{

    public NoFocusJMenu()
    {
        super();
    }

    public NoFocusJMenu(String s)
    {
        super(s);
    }

    /**
     * Always false, so focus traversal skips this menu entirely.
     */
    public boolean isFocusTraversable()
    {
        return false;
    }
}
