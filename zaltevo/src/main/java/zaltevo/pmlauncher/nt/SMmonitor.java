package zaltevo.pmlauncher.nt;

import com.ms.service.Service;

import zaltevo.dmv.pm.EventMonitor;
import zaltevo.dmv.pm.EventMonitorException;
import zaltevo.logger.ConsoleLogger;
import zaltevo.pmlauncher.PMLauncherResource;
import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is responsible for providing the persistent monitor functionality
 * as an NT service. 
 * @see zaltevo.dmv.pm.EventMonitor
 */
public class SMmonitor extends Service
{

    /**
     * Stores the command line option to set the home directory for the
     * event monitor.
     */
    private final String HOME_OPTION = "-home";
    /**
     * The value following -home is stored under this system property.
     */
    private final String HOME_PROPERTY = "zaltevo.datadir";

    /**
     * Stores the command line option to set the event monitor to be forced.
     */
    private final String FORCE_OPTION = "-force";
    /**
     * -force only sets this property. Its value is never read here.
     */
    private final String FORCE_PROPERTY = "symsm.force.zaltevo";

    /**
     * Stores the command line option to set the event monitor to be traced.
     */
    private final String TRACE_OPTION = "-trace";
    /**
     * A relative name, so the trace file is created in the working directory and appended to.
     */
    private final String TRACE_FILE = "SMmonitorTrace.txt";
    
    /**
     * Used to enable all the tracing components.
     */
    private final String TRACE_ALL = "all";
        
    /**
     * The file that stores the argument values for the persistent monitor
     */
    private static final String ARGS_FILE = "SMmonitor.dat";
    
    /**
     * The property variable that is used to store the persistent monitor
     * arguments file location.
     */
    private static final String ARGS_FILE_LOCATION_PROPERTY = "java.home";
    
    /**
     * The runtime activator for the persistent monitor.
     */
    private EventMonitor m_PersistentMonitor;

    /**
     * The NT service event logger for the persistent monitor.
     */
    private static ConsoleLogger m_NTServiceLogger;

    
    /**
     * A constructor that will start the persistent monitor in the full service mode.
     * @param args The command line arguments.
     * @exception FileNotFoundException If the monitor's arguments file is not found.
     * @exception SecurityException If access to the monitor's arguments file is denied.
     * @exception IOException If an I/O error occurs.
     */
    public SMmonitor (String[] args) throws IOException
    {
        String[] persistentMonitorArgs = null;
        String argumentsFileLocation = null; 
        BufferedReader fileReader = null;
        
        CheckPoint(15000);
        
        // A static field, shared with installService, which also assigns it.
        m_NTServiceLogger = new ConsoleLogger();

        // With no command-line arguments, the first line of SMmonitor.dat in the java.home
        // directory supplies them. installService writes that line as "UserParams=...", which
        // parseArgs strips. If the file is absent, FileReader throws and the constructor fails.
        if(args == null || args.length == 0)
        {    
                    /*
                     * The monitor arguments file stores the arguments to be
                     * used to start the persistent monitor.
                     */
                    argumentsFileLocation = System.getProperty(ARGS_FILE_LOCATION_PROPERTY);
                   
                    fileReader = new BufferedReader(
                                     new FileReader(
                                     new File(argumentsFileLocation, ARGS_FILE)));
                    
            /*
             * Reads in the previously-stored argument values from the arguments file.
             */
            try
            {
                String[] argumentsFromFile = new String[1];
                argumentsFromFile[0] = fileReader.readLine();
                persistentMonitorArgs = parseArgs(argumentsFromFile);
            }
            catch(IOException ex)
            {
                    // A read error is logged at severity 3 (error), and the monitor starts with no
                    // arguments.
                    m_NTServiceLogger.log(PMLauncherResource.getString("SERVICE_ARGUMENT_READ_ERROR"), 
                                          3);
                    persistentMonitorArgs = new String[0];
            }
            finally
            {
                // Closed in finally so the file handle is released whether or not the read
                // succeeded.
                fileReader.close();
            }
        }
        else
        {  
            persistentMonitorArgs = parseArgs(args);
        }
        
        // System properties and tracing are set before the monitor is created and loaded.
        decodeArguments(persistentMonitorArgs);
        
        m_PersistentMonitor =  new EventMonitor(m_NTServiceLogger);
        
        try
        {
            m_PersistentMonitor.loadMonitor();
            // The service is reported running only after a successful load.
            setRunning(5);
        }
        catch(EventMonitorException exc)
        {
             // A failed load stops the service through the same path as a stop request.
             handleShutdown();
        }

    } // End SMmonitor.

    /**
     * A method that is used to decode the arguments that are passed into
     * the service. After the valid arguments are parsed, they are converted
     * into the appropriate 'properties' that are then used by the persistent
     * monitor.
     * @param args The command line arguments.
     */
    private void decodeArguments(String[] args) 
    {
        String errorMessage = null;
        for(int i = 0; i < args.length; i++)
        {
            // Options are case-insensitive. -home and -trace consume the next argument. When
            // either is last, it falls through and is traced as unrecognized.
            if(args[i].equalsIgnoreCase(HOME_OPTION) && i + 1 < args.length)
            {
                i = i + 1;
                Properties java_prop = System.getProperties();
                java_prop.put(HOME_PROPERTY, args[i]);
                System.setProperties(java_prop);
            } 
            else if(args[i].equalsIgnoreCase(TRACE_OPTION) && i + 1 < args.length)
            {
                i = i + 1;
                // Only "all" enables tracing. Any other value after -trace is consumed and
                // ignored.
                if(args[i].equalsIgnoreCase(TRACE_ALL))
                {
                    try
                    {
                        // An empty component array enables every component, with output appended
                        // to TRACE_FILE.
                        int[] enableComponents = new int[0];
                        Trace.getTrace().enableComponents(enableComponents, TRACE_FILE); 
                    }
                    catch(java.io.IOException e)
                    {
                        m_NTServiceLogger.log(PMLauncherResource.getString("SERVICE_TRACE_ERROR"), 
                                              3);
                    }
                }
            } 
            else if(args[i].equalsIgnoreCase(FORCE_OPTION))
            {
                Properties java_prop = System.getProperties();
                java_prop.put(FORCE_PROPERTY, 
                              "The force property value is not used. ");
                System.setProperties(java_prop);
            } 
            else
            {
                errorMessage = "Unrecognized service argument: " + args[i];
                // Unknown arguments are only traced. They never stop startup.
                Trace.println(46, errorMessage); 
            }
        }
    } // End decodeArguments.

    /*
     * The following methods override the standard implementations found in the
     * 'Service' class.

     */
    
    protected boolean handleShutdown()
    {
        // A system shutdown is handled exactly like a stop request.
        return handleStop();
    }

    protected boolean handleStop()
    {
        setStopping(5000);
        m_PersistentMonitor.shutDownMonitor();
        return true;
    }

       /**
     * A method to write the arguments contained in <b>serviceArguments</b> to the
     * 'monitor arguments' file.
     */
    static void installService(String serviceName, String serviceArguments)
    {
        
        // This prefix becomes the first token, which parseArgs drops when the file is read back at
        // startup.
        String argumentPrefix = "UserParams=";
        FileWriter serviceArgumentFileWriter = null;
        
        /*
         * The "Service arguments file" is used to store the arguments activated
         * from the persistent monitor initiation mechanism.
         */
        String argumentsFileLocation = null;
        
        m_NTServiceLogger = new ConsoleLogger();
        

                argumentsFileLocation = System.getProperty(ARGS_FILE_LOCATION_PROPERTY);
                
                /*
                 * The monitor arguments file stores the arguments to be
                 * used during the next startup of the persistent monitor.
                 */
                try
                {
                    // FileWriter without append replaces any earlier arguments file.
                    serviceArgumentFileWriter = new FileWriter(
                                                    new File(argumentsFileLocation, 
                                                             ARGS_FILE));
                    
                    serviceArgumentFileWriter.write(argumentPrefix + serviceArguments);
                    serviceArgumentFileWriter.close();
                }
                catch(IOException ioe)
                {
                    m_NTServiceLogger.log(PMLauncherResource.getString("SERVICE_INSTALL_ERROR"), 
                                          3);
                    // Failing to save the arguments ends the whole process with status -1.
                    System.exit(-1);
                }
            
    } // End installService.
        
    /**
     * A method that is used to parse and or manipulate the array of command line
     * arguments. This method will strip out the beginning portion of the parameter
     * space if the arguments are sent via the 'NT Service Manager'. Some arguments
     * are automatically appended to the beginning the argument space when the 
     * 'NT Service Manager' starts the service. In this scenario, the arguments
     * are stuffed into a variable called 'UserParams'. For example:
     *       UserParams={"-home", "C:\devmgr"}               
     *
     *After this method strips away the 'UserParam=' substring, the argument
     * array will look like:
     *       {"-home", "C:\devmgr"}               
     * @param arguments The command line arguments that are passed to the
     * 'NT Service'.
     * @return The processed array of arguments.
     */    
    private String[] parseArgs(String[] arguments)
    {
        String[] theArguments = null;
        Vector argumentPlaceHolder = null;
        
        StringTokenizer st;

        // Only a single argument is tokenized. It is split on '=' and ',' and its first token is
        // dropped. For example, "UserParams=-home,/opt/data" gives {"-home", "/opt/data"}. A
        // single argument containing either character always loses its first piece. Any value
        // holding '=' or ',' is split as well.
        if(arguments.length == 1)
        {
            st = new StringTokenizer(arguments[0], "=,", false);
            if(st.countTokens() > 1)
            {
                argumentPlaceHolder = new Vector(0);
                // Skips the leading parameter name.
                st.nextToken();
                while(st.hasMoreTokens())
                    argumentPlaceHolder.addElement(st.nextToken());
    
                theArguments = new String[argumentPlaceHolder.size()];
                argumentPlaceHolder.copyInto(theArguments);
            }
            else
            {
                // A single argument with no '=' or ',' is returned as it is, for example
                // {"-trace"}.
                theArguments = arguments;
            }
        }
        else 
        {
            theArguments = arguments;
        }
        
        return theArguments;
    } // End parseArgs.

    /**
     * Removes the monitor arguments file from the file system. This
     * method removes the previous command line settings of the user and
     * effectively resets the default values of the persistent monitor.
     */
    static void uninstallService()
    {
        
        String argumentsFileLocation = null;
        File argumentsFile = null;
        
        argumentsFileLocation = System.getProperty(ARGS_FILE_LOCATION_PROPERTY); 
        argumentsFile = new File(argumentsFileLocation, ARGS_FILE);
        // The result is ignored. Deleting an absent file just returns false, so uninstalling twice
        // is harmless.
        argumentsFile.delete();
        
    } // End uninstallService.
    
} // End SMmonitor
