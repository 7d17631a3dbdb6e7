package zaltevo.dmv;

import com.tivoli.twg.console.TWGTaskFrameImplementor;
import com.tivoli.twg.engine.TWGTaskActivator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * The main screen is static and shared by all task frames. Only a frame created while none exists
 * builds a new one.
 */
public class DmvTaskFrame
    implements TWGTaskFrameImplementor
{
    private static ItdDmvMainScreen m_ItdDmvMainScreen = null;
    private static boolean m_FirstTime = false;
    TWGTaskActivator m_TaskActivator = null;
    private boolean reSetGui = false;
    //name of the dmv configuration property
    private static String m_ConfigDirKey = "zaltevo.datadir";

    public DmvTaskFrame() {

        if (m_ItdDmvMainScreen == null)
        {
            // Tells consoleStart to build the gui, rather than only bring an existing one to the
            // front.
            reSetGui = true;
            m_ItdDmvMainScreen =
                new ItdDmvMainScreen(new EMWClosedListener());
        }
        else
            //tab already exists re-use it
            reSetGui = false;

        // The configuration property is set once per class load, even if the screen is closed and
        // rebuilt later.
        if ( ! m_FirstTime)
        {
            m_FirstTime = true;
            setConfigProperties();
        }
    }

    //This is the secondary constructor for the task frame object
    //We don't currently initialize this constructor.
    public DmvTaskFrame( JFrame owner) {
    }


    public void consoleCancel(int i) {
        if ( m_ItdDmvMainScreen != null)
        {
            m_ItdDmvMainScreen.exitDMV();
            //we shouldn't have to null this out but just incase
            m_ItdDmvMainScreen = null;
            if (m_TaskActivator != null)
            {
                m_TaskActivator.guiExiting();
                m_TaskActivator = null;
            }
        }
    }

    public void consoleStart() {
        //first start builds the gui, later starts only bring it to front

        if (reSetGui == true)
        {
            m_ItdDmvMainScreen.setupGui();
        }
        else
        {
            m_ItdDmvMainScreen.bringToFront();
        }

        // setTaskActivator must have been called before consoleStart; a null activator throws
        // here.
        m_TaskActivator.resetGuiStatus();
    }

    public TWGTaskActivator getTaskActivator() {
        return m_TaskActivator;
    }

    public void init() {
        //by default we have an active gui and -
        //it is the default tab from this tab we will
        //exit the application.
    }

    public void serverTaskEnded(int i) {
        // The server ending the task is handled like a console cancel with code 2.
        consoleCancel(2);
    }

    class EMWClosedListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The user closed the window. Dropping the screen makes the next task frame build a
            // new one.
            m_ItdDmvMainScreen = null;
            if (m_TaskActivator != null) m_TaskActivator.guiExiting();
            return;
        }
    }

    private void setConfigProperties()
    {
        //Reset property to point configuration files at parent's
        //configuration directory.
        ResourceBundle rootBundle =
            new StringResource();
        String parentConfDir = null;

        try
        {
            parentConfDir =
                rootBundle.getString(m_ConfigDirKey);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        // Copied only if the bundle lookup succeeded. Failures are printed, and the system
        // property is left as it was.
        if (parentConfDir != null)
        {
            try
            {
                Properties curProps =
                    System.getProperties();
                curProps.put(m_ConfigDirKey, parentConfDir);
                System.setProperties(curProps);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }


    }

    public void setTaskActivator(TWGTaskActivator taskActivator)
    {
        m_TaskActivator = taskActivator;
    }


}
