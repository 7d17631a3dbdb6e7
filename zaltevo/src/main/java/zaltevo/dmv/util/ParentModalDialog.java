package zaltevo.dmv.util;

import zaltevo.trace.Trace;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 *This class provides functionality for being modal to an instance of Window or
 *an Applet, optionally system modal.  This functionality includes closing
 *the dialog when the parent window closes, closing it on ESCape, and
 *bringing the dialog in front when the parent is activated on the Windows
 *platform.
 **/
public abstract class ParentModalDialog extends JDialog
{
    Window m_ParentToDialog;
    Applet m_ParentAppletToDialog;
    boolean m_IsSystemModal = false;
    EscapeListener m_EscapeListener = new EscapeListener();
    SymWindow m_WindowListener = new SymWindow( this );
    boolean m_ComponentsAdjusted = false;
    private WindowListener m_ParentListener;
    private JComponent m_FocusComponent = null;
    private boolean m_IsWindows = false;
    private JComponent m_EscapeListenerComponent = null;
    private JRootPane m_RootPane = null;
    private boolean m_IsDisposed = false;

    /**
     * The constructor.
     * @param owner the owner
     */
    public ParentModalDialog( Applet owner )
    {
        // The implicit JDialog() constructor gives this dialog Swing's shared hidden owner frame,
        // so the cast holds; setting its icon changes that shared frame.
        Frame frame = (Frame)this.getParent();

        m_ParentAppletToDialog = owner;

        if( owner != null )
        {
            m_ParentListener = new ParentWindowListener( this );

            // An Applet gets no window events, so the listener goes on its enclosing Frame;
            // dispose() removes it through the same lookup.
            Frame frameForApplet = JOptionPane.getFrameForComponent( owner );
            frameForApplet.addWindowListener( m_ParentListener );

            // Move parent icon image to new frame
            frame.setIconImage( frameForApplet.getIconImage() );
        }

        this.addWindowListener( m_WindowListener );
        m_RootPane = this.getRootPane();
        m_RootPane.registerKeyboardAction( m_EscapeListener,
            KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false),
            JComponent.WHEN_IN_FOCUSED_WINDOW );
        // Closing is left to SymWindow, which calls closeWindow(), so the close button and Escape
        // both run hide-then-dispose.
        this.setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    }

    /**
     * The constructor.
     * @param owner the owner
     * @param isSystemModal true if system modal
     */
    public ParentModalDialog( Applet owner, boolean isSystemModal )
    {
        // The flag only takes effect in setVisible(true), so it can be set after the delegated
        // constructor.
        this( owner );
        m_IsSystemModal = isSystemModal;
    }

    /**
     * The constructor.
     * @param owner the owner
     */
    public ParentModalDialog( Window owner )
    {
        Frame frame = (Frame)this.getParent();
        Image image = null;

        // Only a Frame owner supplies an icon; a null icon leaves the shared frame's icon
        // unchanged.
        if( owner instanceof Frame )
        {
            image = ((Frame)owner).getIconImage();
        }

        if( image != null )
        {
            frame.setIconImage( image );
        }

        m_ParentToDialog = owner;

        if( owner != null )
        {
            m_ParentListener = new ParentWindowListener( this );
            owner.addWindowListener( m_ParentListener );
        }

        this.addWindowListener( m_WindowListener );
        m_RootPane = this.getRootPane();
        m_RootPane.registerKeyboardAction( m_EscapeListener,
            KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false),
            JComponent.WHEN_IN_FOCUSED_WINDOW );
        this.setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    }

    /**
     * The constructor.
     * @param owner the owner
     * @param isSystemModal true if system modal
     */
    public ParentModalDialog( Window owner, boolean isSystemModal )
    {
        this( owner );
        m_IsSystemModal = isSystemModal;
    }

    /**
     * Adding the ESCape listener.
     * @param comp the component
     */
    public void addEscapeListener( JComponent comp )
    {
        // Only the last component passed is remembered, so dispose() unregisters Escape from that
        // one alone.
        comp.registerKeyboardAction( m_EscapeListener, KeyStroke.getKeyStroke(
            KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW );

        m_EscapeListenerComponent = comp;
    }

    /**
     * Set the size of the dialog to compensate for the insets and if
     * components exist to move them.
     */
    public void addNotify()
    {
        // The size is read before super.addNotify() creates the peer, when insets are still zero,
        // and is treated as the client area. E.g. 300x200 with insets left 4, right 4, top 23,
        // bottom 4 becomes 308x227, and each child moves by (4, 23). The flag keeps a later
        // addNotify from growing it again.
        Dimension dimension = this.getSize();
        super.addNotify();

        if( m_ComponentsAdjusted )
        {
            return;
        }

        this.setSize( this.getInsets().left + this.getInsets().right +
            dimension.width,
            this.getInsets().top + this.getInsets().bottom +
            dimension.height );

        Component[] components = this.getContentPane().getComponents();

        for( int i = 0; i < components.length; i++ )
        {
            Point point = components[ i ].getLocation();
            point.translate( this.getInsets().left, this.getInsets().top );
            components[ i ].setLocation( point );
        }

        m_ComponentsAdjusted = true;
    }

    protected void closeWindow()
    {
        // Hiding first lets setVisible(false) re-enable the parent before disposal.
        this.setVisible( false );   // hide the dialog
        this.dispose();             // dispose
    }

    public void dispose()
    {
        // A repeated dispose is only traced with a stack trace; the cleanup below still runs and
        // works on the fields already set to null.
        if( m_IsDisposed )
        {
            Trace.println( 33, "dispose called on an already disposed object - " +
                getClass().getName() + '@' + Integer.toHexString( this.hashCode() ) );
            Trace.printStackTrace( 33, new Throwable() );
        }
        else
        {
            Trace.println( 33, "dispose called on " +
                getClass().getName() + '@' + Integer.toHexString( this.hashCode() ) );
            m_IsDisposed = true;
        }

        // Without this the parent keeps a reference to the dialog and its windowClosing would act
        // on a disposed dialog.
        if( m_ParentToDialog != null )
        {
            m_ParentToDialog.removeWindowListener( m_ParentListener );
            m_ParentToDialog.repaint();
            m_ParentToDialog.requestFocus();
        }

        if( m_ParentAppletToDialog != null )
        {
            JOptionPane.getFrameForComponent( m_ParentAppletToDialog ).
                removeWindowListener( m_ParentListener );
            m_ParentAppletToDialog.repaint();
            m_ParentAppletToDialog.requestFocus();
        }

        m_ParentListener = null;
        this.removeWindowListener( m_WindowListener );
        m_WindowListener = null;

        if( m_EscapeListenerComponent != null )
        {
            m_EscapeListenerComponent.unregisterKeyboardAction( KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0, false) );
        }

        if( m_RootPane != null )
        {
            m_RootPane.unregisterKeyboardAction( KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0, false) );
            m_RootPane = null;
        }

        m_EscapeListener = null;
        super.dispose();
    }

    /**
     * @return the parent listener
     */
    public WindowListener getParentListener()
    {
        return m_ParentListener;
    }

    /**
     * Remove all of the listeners.
     */
    public void removeAllListeners()
    {
        this.removeWindowListener( m_WindowListener );
        // m_RootPane is null after dispose(), so call this before disposing.
        m_RootPane.unregisterKeyboardAction( KeyStroke.getKeyStroke(
            KeyEvent.VK_ESCAPE, 0, false) );
    }

    /**
     * Establish the component that will recieve focus when the dialog opens.
     */
    public void setInitialFocusTo( JComponent comp )
    {
        m_FocusComponent = comp;
    }

    /**
     * Ignore requests to change the modality; only the system modal flag
     * makes this dialog modal.
     *
     * @param isModal true if value is modal
     */
    public void setModal( boolean isModal )
    {
    }

    /**
     * Set the parent listener.
     * @param listener the listener
     */
    public void setParentListener( WindowListener listener )
    {
        // Requires a Window owner; m_ParentToDialog is null when the owner is an Applet.
        m_ParentToDialog.removeWindowListener( m_ParentListener );
        m_ParentListener = listener;
        m_ParentToDialog.addWindowListener( m_ParentListener );
    }

    /**
     * Prevent this class from having resizable dialogs.
     */
    public void setResizable( boolean resizable )
    {
        //Will be always non-resizable.
        super.setResizable( false );
    }

    public void setVisible( boolean showIt )
    {
        String os = System.getProperty( "os.name" );

        if( showIt )
        {
            if( isVisible() )
            {
                Trace.println( 33, "setVisible(true) called on an already visible object " +
                    getClass().getName() + '@' + Integer.toHexString( this.hashCode() ) );
                Trace.printStackTrace( 33, new Throwable() );
            }
            else
            {
                Trace.println( 33, "setVisible(true) called on " +
                    getClass().getName() + '@' + Integer.toHexString( this.hashCode() ) );
            }

            // m_IsWindows is only set here, so ParentWindowListener does not raise the dialog
            // before its first showing.
            if( os.indexOf( "Windows" ) != -1 )
            {
                m_IsWindows = true;
            }

            // disable the parent window.
            if( m_ParentAppletToDialog != null )
            {
                // Disabling the owner blocks input to the parent only; the whole application is
                // blocked only when the system modal flag is set.
                m_ParentAppletToDialog.setEnabled( false );
                setLocationRelativeTo( m_ParentAppletToDialog );
            }
            else if( m_ParentToDialog != null )
            {
                m_ParentToDialog.setEnabled( false );
                setLocationRelativeTo( m_ParentToDialog );
            }

            // This must precede super.setVisible(true), which blocks for a modal dialog until it
            // is hidden.
            if( m_IsSystemModal )
            {
                // Have java set the modal property on the dialog.
                super.setModal( true );
            }
        }
        else
        {
            if( !isVisible() )
            {
                Trace.println( 33, "setVisible(false) called on an aready invisible" +
                    getClass().getName() + '@' + Integer.toHexString( this.hashCode() ) );
                Trace.printStackTrace( 33, new Throwable() );
            }
            else
            {
                Trace.println( 33, "setVisible(false) called on " +
                    getClass().getName() + '@' + Integer.toHexString( this.hashCode() ) );
            }

            // enable the parent window.
            if( m_ParentToDialog != null )
            {
                // The parent is re-enabled before the dialog hides so it can take focus; only a
                // Window parent is brought to front.
                m_ParentToDialog.setEnabled( true );
                m_ParentToDialog.toFront();
            }

            if( m_ParentAppletToDialog != null )
            {
                m_ParentAppletToDialog.setEnabled( true );
            }
        }

        super.setVisible( showIt );
    }

    /**
     *  Inner class to handle events on the parent objects.
     */
    static class ParentWindowListener extends WindowAdapter
    {
        private final ParentModalDialog dialog;

        ParentWindowListener( final ParentModalDialog dialog )
        {
            this.dialog = dialog;
        }

        public void windowActivated( WindowEvent evt )
        {
            // On Windows, activating the disabled parent pulls the visible dialog back to the
            // front and sends it an activation event.
            if( dialog.isVisible() && dialog.m_IsWindows )
            {
                dialog.toFront();
                dialog.requestFocus();
                dialog.dispatchEvent( new WindowEvent( dialog, WindowEvent.WINDOW_ACTIVATED ) );
            }
        }

        public void windowClosing( WindowEvent evt )
        {
            // Closing the parent closes the dialog, calling setVisible(false) and dispose()
            // directly rather than closeWindow().
            dialog.setVisible( false );  // hide the dialog
            dialog.dispose();             // dispose
        }
    }

    /**
     *  Inner class to handle window events on this object.
     */
    static class SymWindow extends WindowAdapter
    {   private final ParentModalDialog dialog;

        SymWindow( final ParentModalDialog dialog )
        {
            this.dialog = dialog;
        }

        @Override
        public void windowClosing( WindowEvent evt )
        {
            dialog.closeWindow();
        }

        @Override
        public void windowOpened( final WindowEvent evt )
        {
            // Focus goes to the component given to setInitialFocusTo once the window is open; none
            // is requested when it is null.
            if( dialog.m_FocusComponent != null )
            {
                dialog.m_FocusComponent.requestFocus();
            }
        }
    }

    /**
     *Inner class used to close the dialog when ESCape is pressed.
     */
    class EscapeListener implements ActionListener
    {
        /**
         * Escape goes through WINDOW_CLOSING so it follows the same path as the close button,
         * including any closeWindow() override.
         */
        public void actionPerformed( ActionEvent evt )
        {
            // treat an escape key just like close window...
            dispatchEvent( new WindowEvent( ParentModalDialog.this, WindowEvent.WINDOW_CLOSING ) );
        }
    }
}
