/*
 * A modal dialog shown while a connection is made, offering only Cancel. While open it listens for
 * domain changes on the node provider, and once nodes are discovered it disables itself and
 * Cancel. Cancel and dismissDialog both close it by dispatching WINDOW_CLOSING; dismissDialog also
 * sets a flag that the caller reads through cancelledByParent. Closing unregisters the listener,
 * and dispose strips all components recursively and marks the dialog disposed so imageUpdate
 * stops.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.util.ParentModalDialog;
import zaltevo.trace.Trace;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRootPane;

class ConnectingDialog extends ParentModalDialog implements DomainChangeListener
{
    private static final int LEFT_MARGIN= 20;
    private static final int RIGHT_MARGIN= 20;
    private static final int TOP_MARGIN= 20;
    private static final int BOTTOM_MARGIN= 40;
    private static final int ICON_TO_TEXT_SPACER= 20;
    private static final int ICON_TO_BUTTON_SPACER= 20;
    private static final int CONNECTING_ICON_WIDTH= 32;
    private static final int CONNECTING_ICON_HEIGHT= 32;
    private static final int CONNECTING_TEXT_HEIGHT= 20;
    private static final int BUTTON_PANEL_HEIGHT= 30;
    private JButton m_CancelButton;
    /**
     * Becomes true only in dismissDialog, so a user Cancel leaves it false.
     */
    private boolean m_CancellerIsParent= false;
    NodeProvider m_NodeProvider;
    private boolean m_DialogDisposed= false;

    public ConnectingDialog(JDialog parent, String connectionName, NodeProvider nodeProvider)
    {
        super(parent);
        // The window's close control does not hide or dispose the dialog by itself, so closing is
        // handled by the listeners and the superclass.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        m_DialogDisposed= false;
        setTitle(SalsaResource.getString("TITLE_CONNECTING_DIALOG"));
        Container contentPane= getContentPane();
        contentPane.setLayout(new GridBagLayout());
        // Provisional size, replaced at the end of the constructor by the preferred size plus 20.
        setSize(290, 120);


        m_NodeProvider= nodeProvider;

        // Register for Node/Edge/Name change notification
        m_NodeProvider.addDomainChangeListener(this);

        JLabel icon= new JLabel(SalsaResource.getIcon(this.getClass(), "ICON_ADD_CONNECTING"));
        GridBagConstraints gbc= new GridBagConstraints();
        gbc.gridx= GridBagConstraints.RELATIVE;
        gbc.weighty= 0.0;
        gbc.weightx= 1.0;
        gbc.fill= GridBagConstraints.BOTH;
        gbc.gridwidth= GridBagConstraints.REMAINDER;
        gbc.insets= new Insets(15, 15, 15, 15);
        ((GridBagLayout) contentPane.getLayout()).setConstraints(icon, gbc);
        contentPane.add(icon);

        // The connection name is appended directly to the resource text, with no separator added
        // here.
        icon.setText(SalsaResource.getString("LABEL_CONNECTING_DIALOG") + connectionName);

        m_CancelButton= new JButton(SalsaResource.getString("BUTTON_CANCEL"));

        gbc= new GridBagConstraints();
        gbc.gridx= GridBagConstraints.RELATIVE;
        gbc.weighty= 0.0;
        gbc.weightx= 0.0;
        gbc.fill= GridBagConstraints.NONE;
        gbc.gridwidth= GridBagConstraints.REMAINDER;
        gbc.insets= new Insets(15, 15, 15, 15);
        ((GridBagLayout) contentPane.getLayout()).setConstraints(m_CancelButton, gbc);
        contentPane.add(m_CancelButton);

        setInitialFocusTo(m_CancelButton);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                Object theObject= e.getSource();
                Trace.println(35, "&->1 Inside the windowClosing.");
                // Every WINDOW_CLOSING here has this dialog as its source, and the dialog is the
                // registered DomainChangeListener, so the cast and the removal match.
                m_NodeProvider.removeDomainChangeListener((DomainChangeListener) theObject);
            }
        });

        m_CancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Trace.println(35, "&-> Dismiss from itself.");
                // A user cancel leaves m_CancellerIsParent false, so cancelledByParent reports
                // false.
                dispatchEvent(new WindowEvent(ConnectingDialog.this, WindowEvent.WINDOW_CLOSING));
            }
        });

        // Adds a 20-pixel margin to both preferred dimensions.
        setSize(getPreferredSize().width + 20, getPreferredSize().height + 20);
    }

    public boolean cancelledByParent()
    { return m_CancellerIsParent; }

    protected void closeWindow()
    {
        super.closeWindow();
    }

    public void dismissDialog()
    {
        // The flag is set before the event is dispatched, so it is already true when the closing
        // listeners run.
        m_CancellerIsParent= true;
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    public void dispose()
    {
        JRootPane rootPane= getRootPane();
        if (rootPane != null)
        {
            java.awt.Container contentPane= rootPane.getContentPane();
            if (contentPane != null)
                removeComponents(contentPane);
        }
        super.dispose();
        // Set only after super.dispose has finished.
        m_DialogDisposed= true;
    }

    public void domainChanged(DomainChangeEvent evt)
    {
     switch(evt.getEventType())   
       {   case DomainChangeEvent.NODES_DISCOVERED_EVENT:
               setEnabled(false);
               // Once nodes are found the connection can no longer be cancelled; any other event
               // type leaves the dialog unchanged.
               m_CancelButton.setEnabled(false);   
      }   
    }

    // Ignore image updates once the dialog has been disposed
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h)
    {
        // Returning false tells AWT that no further updates are wanted for this image.
        if (m_DialogDisposed) return (false);
        return (super.imageUpdate(img, infoflags, x, y, w, h));
    }

    /**
     * Removes children depth first, detaching each child and then emptying it if it is itself a
     * container.
     */
    private void removeComponents(java.awt.Container cont)
    {
        Component[] c= cont.getComponents();
        Component child= null;
        // Iterates over the array taken before any removal, so removing children does not skip
        // entries.
        for (int i= 0; i < c.length; i++)
        {
            child= c[i];
            if (child != null)
            {
                cont.remove(child);
                if (child instanceof java.awt.Container)
                    removeComponents((java.awt.Container) child);
            }
        }
    }
}
