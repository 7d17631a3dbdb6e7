package zaltevo.dmv;

import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * MainScreen for use from another application. Closing the GUI shuts it
 * down and notifies a listener instead of exiting.
 */
public class ItdDmvMainScreen extends MainScreen
  { 
    private ActionListener m_GuiCloseListener = null;

    /**
     * The listener must not be null, because finalExitDMV calls it without a check and passes a
     * null event.
     */
    public ItdDmvMainScreen(ActionListener guiCloseListener)
      {
        m_GuiCloseListener = guiCloseListener;
      }

    /**
     * Bring the main screen to front of all other windows.
     */
    public void bringToFront()
      {
        // The frame is made visible first because toFront has no effect on a hidden window.
        m_MainFrame.setVisible(true);
        m_MainFrame.toFront();
      }

     /**
       * Shuts down the main Zaltevo Java GUI and notifies the close listener.
       */
    protected void finalExitDMV(int status)
      {
        //we shut down the GUI
        shutdownGUI();
        //Next notify the listener
        m_GuiCloseListener.actionPerformed(null);
      }  

    /**
     * This method builds the main frame and launches the GUI.
     */
    public void setupGui()
      {
        //setup the main GUI window
        m_MainFrame = new JFrame(SalsaResource.getString("DMV_MAIN_SCREEN_TITLE"));
        //Start up the splash screen quick
        m_SplashScreen = new SplashScreen(m_MainFrame);
        // The splash is shown before the remaining setup, so it stays up while run builds the
        // components.
        m_SplashScreen.display();

        Icon myMinimizedDMVImage = SalsaResource.getIcon(m_MainFrame.getClass(),
                                                         "ICON_MINIMIZED_DMV_IMAGE");
        // The icon may be missing. When present, the cast requires it to be an ImageIcon.
        if( myMinimizedDMVImage != null )
          m_MainFrame.setIconImage(((ImageIcon)myMinimizedDMVImage).getImage());
            // Closing the window goes through exitDMV instead of exiting directly.
            m_MainFrame.addWindowListener(new WindowAdapter()
              {
                public void windowClosing(WindowEvent e)
                { 
                    exitDMV();
                }
            });
            
            m_IsApplet = false;
            
            m_MainMenuBar = new JMenuBar();
            m_MainMenuBar.setOpaque(false);
            m_MainMenuBar.setBorder(BorderFactory.createEtchedBorder());
        
            setLookAndFeel();

            // This panel is added before run and before the frame is shown.
            m_MainFrame.getContentPane().add("Center", this);

        //Set up the various GUI components.
        run();
            
        //Now show the MainFrame.
        m_MainFrame.setVisible(true);
      }


  }//ItdDmvMainScreen
