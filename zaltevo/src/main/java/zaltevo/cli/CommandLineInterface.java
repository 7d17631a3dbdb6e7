/*
 * Runs a command-line tool that either works on the local configuration files or runs a script
 * against one storage array. The configuration-file work is listing known arrays or alert
 * settings, discovering devices, setting mail server data, or adding and deleting e-mail and SNMP
 * trap alerts. main hands the arguments to performOpp, which fills fields with parseArgs, checks
 * their combination with validateArgs and then dispatches to one mode, every step reporting an int
 * code. For a script, performScript opens input and output, loadScriptEngine gets a DeviceCoupler
 * from the configuration files or by contacting the given addresses in loadDeviceCoupler, and the
 * engine may run a syntax pass before the real one. The fields are the state shared by these
 * steps: failing steps leave message details in m_MessageArgs, m_SAName or m_SAInfo, and exitApp,
 * called last, turns the code into printed text and the process exit status.
 */
package zaltevo.cli;

import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.VersionStamp;
import zaltevo.dmv.internal.BytesToHexString;
import zaltevo.dmv.internal.InternalResource;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.scriptframe.Resource;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DeviceCouplerV2;
import zaltevo.shared.LinkPath;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.shared.ScriptExceptionControl;
import zaltevo.v0833api00.symbol.AccessibleController;
import zaltevo.v0833api00.symbol.ControllerDescriptor;
import zaltevo.v0833api00.symbol.DiscoveryResponse;
import zaltevo.v0833api00.symbol.ReturnCode;
import zaltevo.v0833api00.symbol.SAInfo;
import zaltevo.v0833api00.symbol.SYMbolAPIClientV1;
import zaltevo.v0833api00.symbol.UnicodeTranslator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Vector;

public class CommandLineInterface
{
	/**
	 * Starts true and is cleared by the execute-only flag or when the script comes from standard
	 * input; while true, performScript runs a syntax-only pass before executing.
	 */
	private boolean m_CheckSyntax;
	private boolean m_DisplayDevices;
	private boolean m_DisplayIPs;
	private boolean m_DisplayAlertSettings;
	private boolean m_DisplayWorldWideName;
	private boolean m_DisplayHelp;
	/**
	 * Source of script text chosen by initInputFile; between the syntax pass and the execution
	 * pass it is closed and replaced, not rewound.
	 */
	private BufferedReader m_InputBuffer;
	private BufferedWriter m_OutputBuffer;
	private File m_OutputFile;
	private File m_ScriptFile;
	/**
	 * Arguments for exitApp's message, filled just before some error codes are returned; for
	 * INVALID_USAGE a non-null value switches to the unknown-address text, and
	 * INVALID_SCRIPT_SYNTAX prints its first element as is.
	 */
	private Object[] m_MessageArgs;
	private String m_Password;
	private String m_SAName;
	private String m_WWName;
	private String m_Commands;
	/**
	 * Filled by getUniqueSAs during loadDeviceCoupler with one display name per distinct world
	 * wide name; read by verifyName and by exitApp's listings.
	 */
	private String[] m_StorageArrayNames;
	/**
	 * Hex forms of the same world wide names, index for index with m_StorageArrayNames.
	 */
	private String[] m_WorldWideNames;
	/**
	 * Resolved addresses in command-line order; index i lines up with discoveryResponse[i] in
	 * loadDeviceCoupler and getSAPaths, so the order must be kept.
	 */
	private Vector m_IPAddresses;
	private boolean m_AddingDevices;
	private String m_MailServerAddress;
	private String m_FromAddress;
	private String m_ToAddress;
	private String m_HostName;
	private boolean m_Add;
	private boolean m_Delete;
	private String m_SnmpCommunityName;
	private String m_TrapIpAddress;
	/**
	 * Non-null once a configuration-file operation has started; exitApp uses that to pick the
	 * configuration-file wording for a non-unique name, and performOpp then calls notifyMonitor on
	 * success.
	 */
	private ConfigurationFiles m_ConfigurationFiles;
	private DeviceCoupler m_DeviceCoupler;
	/**
	 * Kept only so exitApp can describe an array whose management class could not be loaded.
	 */
	private SAInfo m_SAInfo;
	private ScriptEngineControl m_ScriptEngine;
	/**
	 * Upper bound on addresses for a script run; exactly this many also triggers the same-array
	 * check in loadDeviceCoupler.
	 */
	private final int MAX_ADDRESSES = 2;
	/**
	 * Exit codes returned by the operation methods and passed to System.exit by exitApp;
	 * INTERNAL_ERROR has no case of its own there and is printed through the default branch with
	 * its number.
	 */
	private static final int SUCCESSFUL = 0;
	private static final int INVALID_USAGE = 1;
	private static final int SCRIPT_FILE_DOES_NOT_EXIST = 2;
	private static final int ERROR_OPENING_OUTPUT_FILE = 3;
	private static final int NO_STORAGE_ARRAY_AT_ADDRESS = 4;
	private static final int ADDRESSES_SPECIFY_DIFFERENT_ARRAYS = 5;
	private static final int NO_SANAME_FOR_HOST_AGENT_CONNECT = 6;
	private static final int SANAME_NOT_AT_ADDRESS = 7;
	private static final int SANAME_NOT_UNIQUE = 8;
	private static final int SANAME_NOT_IN_CONFIG_FILES = 9;
	private static final int NO_MANAGEMENT_CLASS_FOR_SA = 10;
	private static final int NO_SA_IN_CONFIG_FILE_FOUND = 11;
	private static final int INTERNAL_ERROR = 12;
	private static final int INVALID_SCRIPT_SYNTAX = 13;
	private static final int UNABLE_TO_COMMUNICATE = 14;
	private static final int DUPLICATE_ARGUMENT = 15;
	private static final int EXECUTION_ERROR = 16;
	private static final int NO_HOST_AT_ADDRESS = 17;
	private static final int WWNAME_NOT_IN_CONFIG_FILES = 18;
	private static final int WWNAME_NOT_AT_ADDRESS = 19;
	private static final int UNKNOWN_IP = 20;
	private static final int PM_CONFIG_FILE_CORRUPTED = 21;
	private static final int UNABLE_TO_COMMUNICATE_TO_PM = 22;
	private static final int UNEXIST_ALERT = 23;
	private static final String BLANK_STRING = "";
	/**
	 * Placed before the text given with the command flag, so inline commands halt at the first
	 * error.
	 */
	private static final String STOP_ON_ERROR = "on error stop;";
	/**
	 * A token after the world wide name flag that starts with this character is read as the next
	 * flag rather than as a name.
	 */
	private static final char COMMAND_PRECEEDING_CHAR = '-';


	/**
	 * Constructs a CommandLineInterface object.
	 */
	public CommandLineInterface()
	{
		// The other booleans and strings keep Java's false and null defaults, which parseArgs
		// relies on to detect a repeated flag.
		m_CheckSyntax = true;
		m_DisplayDevices = false;
		m_DisplayIPs = false;
		m_DisplayHelp = false;
		m_IPAddresses = new Vector();
		m_DisplayAlertSettings = false;
		m_DisplayWorldWideName = false;
	}


	/**
	 * Display the storage array names found at the given addresses.
	 */
	private void displayDevices()
	{
		// Prints nothing until loadDeviceCoupler has filled the names, for example when discovery
		// failed first.
		if(m_StorageArrayNames != null)
		{
			System.out.println(CLIResource.getString("DISPLAY_DEVICES_HEADER"));

			for(int i = 0; i < m_StorageArrayNames.length; i++)
				System.out.println("\t" + m_StorageArrayNames[i]);
		}
	}


	/**
	 * Display the world wide names
	 */
	private void displayWWNames()
	{
		// Lists the hex names stored by getUniqueSAs; prints nothing if they were never computed.
		if(m_WorldWideNames != null)
		{
			System.out.println(CLIResource.getString("DISPLAY_WWNAMES_HEADER"));

			for(int i = 0; i < m_WorldWideNames.length; i++)
				System.out.println("\t" + m_WorldWideNames[i]);
		}
	}


	/**
	 * Print the exit message to stdout and exit.
	 *
	 * @param exitCode status code of this application
	 */
	private void exitApp(int exitCode)
	{
		Object[] args = null;

		// Each case prints the message for one code from fields the failing step stored, so any
		// field read here must be set before that code is returned.
		switch(exitCode)
		{
			case SUCCESSFUL:
				System.out.println(CLIResource.getString("SUCCESSFUL_MESSAGE"));
			break;

			case INVALID_USAGE:
				// A non-null m_MessageArgs holds the unresolvable host text from performOpp, so
				// the unknown-address message replaces the generic one; the usage text follows in
				// both cases.
				if(m_MessageArgs != null)
					System.out.println(MessageFormat.format(CLIResource.getString("UNKNOWN_IP_MESSAGE"), m_MessageArgs));
				else
					System.out.println(CLIResource.getString("INVALID_USAGE_MESSAGE"));
				printUsage();
			break;

			case SCRIPT_FILE_DOES_NOT_EXIST:
				args = new Object[1];
				args[0] = m_ScriptFile;
				System.out.println(MessageFormat.format(CLIResource.getString("SCRIPT_FILE_NOT_FOUND"), args));
			break;

			case ERROR_OPENING_OUTPUT_FILE:
				args = new Object[1];
				args[0] = m_OutputFile;
				System.out.println(MessageFormat.format(CLIResource.getString("CANT_OPEN_OUTPUT_FILE"), args));
			break;

			case NO_STORAGE_ARRAY_AT_ADDRESS:
				// The argument, when present, is the host name of the address whose discovery
				// failed.
				if(m_MessageArgs != null)
					System.out.println(MessageFormat.format(CLIResource.getString("CONNECTION_FAILED_MESSAGE_IP"), m_MessageArgs));
				else
					System.out.println(CLIResource.getString("CONNECTION_FAILED_MESSAGE_NO_IP"));
			break;

			case ADDRESSES_SPECIFY_DIFFERENT_ARRAYS:
				System.out.println(CLIResource.getString("IP_ADDRESSES_OF_DIFFERENT_ARRAYS"));
			break;

			case NO_SANAME_FOR_HOST_AGENT_CONNECT:
				System.out.println(CLIResource.getString("NO_SA_NAME_SPECIFIED"));
				displayDevices();
				System.out.println();
			break;

			case SANAME_NOT_AT_ADDRESS:
				args = new Object[1];
				// A blank requested name is shown as the unnamed-array label, the same
				// substitution verifyName and getUniqueSAs make.
				if(m_SAName.equals(BLANK_STRING))
					args[0] = SalsaResource.getString("NODE_UNNAMED_NAME");
				else
					args[0] = m_SAName;
				System.out.println(MessageFormat.format(CLIResource.getString("SA_NAME_NOT_AT_ADDRESS"), args));
				displayDevices();
				System.out.println();
			break;

			case SANAME_NOT_UNIQUE:
				args = new Object[1];
				if(m_SAName.equals(BLANK_STRING))
					args[0] = SalsaResource.getString("NODE_UNNAMED_NAME");
				else
					args[0] = m_SAName;

				// m_ConfigurationFiles is set only on the configuration-file path, so it decides
				// whether duplicates are listed from those files or from the names found at the
				// addresses; a listing failure is ignored so the exit still happens.
				if(m_ConfigurationFiles != null)
				{
					System.out.println(MessageFormat.format(CLIResource.getString("NON_UNIQUE_SA_NAME_IN_CONFIG_FILES"), args));

					try
					{
						m_ConfigurationFiles.displayDevices(false, false);
					}
					catch(Exception ex) {}
				}
				else
				{
					System.out.println(MessageFormat.format(CLIResource.getString("NON_UNIQUE_SA_NAME_AT_ADDRESS"), args));
					displayDevices();
				}
				System.out.println();
			break;

			case SANAME_NOT_IN_CONFIG_FILES:
				args = new Object[1];
				if(m_SAName.equals(BLANK_STRING))
					args[0] = SalsaResource.getString("NODE_UNNAMED_NAME");
				else
					args[0] = m_SAName;

				System.out.println(MessageFormat.format(CLIResource.getString("SANAME_NOT_IN_CONFIG_FILES"), args));
			break;

			case NO_MANAGEMENT_CLASS_FOR_SA:
				// Reads m_SAInfo, which is stored wherever this code is returned; firmware and
				// application versions are formatted by toVersionString.
				args = new Object[5];
				args[0] = VersionStamp.getVersion();
				args[1] = UnicodeTranslator.getString(m_SAInfo.getStorageArrayLabel().getValue());
				args[2] = toVersionString(m_SAInfo.getFwVersion());
				args[3] = toVersionString(m_SAInfo.getAppVersion());
				args[4] = m_SAInfo.getManagementClassName();
				System.out.println(MessageFormat.format(InternalResource.getString("MANAGEMENT_CLASS_NOT_FOUND"), args));
				System.out.println();
			break;

			case NO_SA_IN_CONFIG_FILE_FOUND:
				if(m_DisplayDevices)
					System.out.println(CLIResource.getString("NO_SAS_IN_CONFIG_FILE_DISPLAY"));
				else
					System.out.println(CLIResource.getString("NO_SAS_IN_CONFIG_FILE"));
			break;

			case INVALID_SCRIPT_SYNTAX:
				// The first argument is the syntax error text stored by performScript or
				// restartScript.
				System.out.println(m_MessageArgs[0]);
			break;

			case UNABLE_TO_COMMUNICATE:
				args = new Object[1];
				// m_SAName may be unset when the failure came from the configuration files, so
				// null and blank both fall back to the unnamed label.
				if(m_SAName != null && !m_SAName.equals(BLANK_STRING))
					args[0] = m_SAName;
				else
					args[0] = SalsaResource.getString("NODE_UNNAMED_NAME");
				System.out.println(MessageFormat.format(InternalResource.getString("CLASS_INSTANTIATION_EXCEPTION"), args));
				System.out.println();
			break;

			case DUPLICATE_ARGUMENT:
				System.out.println(MessageFormat.format(CLIResource.getString("DUPLICATE_ARGUMENT_MESSAGE"), m_MessageArgs));
				printUsage();
			break;

			case EXECUTION_ERROR:
				System.out.println(Resource.getString("SE_EXECUTING_SCRIPT_HALTED"));
			break;

			case NO_HOST_AT_ADDRESS:
				args = new Object[1];
				args[0] = m_HostName;
				System.out.println(MessageFormat.format(CLIResource.getString("HOST_NAME_NOT_AT_ADDRESS"), args));
			break;

			case WWNAME_NOT_IN_CONFIG_FILES:
				args = new Object[1];
				args[0] = m_WWName;

				System.out.println(MessageFormat.format(CLIResource.getString("WWNAME_NOT_IN_CONFIG_FILES"), args));
			break;

			case WWNAME_NOT_AT_ADDRESS:
				args = new Object[1];
				args[0] = m_WWName;
				System.out.println(MessageFormat.format(CLIResource.getString("WW_NAME_NOT_AT_ADDRESS"), args));
				displayWWNames();
				System.out.println();
			break;

			case UNKNOWN_IP:
				args = new Object[1];
				args[0] = BLANK_STRING;
				System.out.println(MessageFormat.format(CLIResource.getString("UNKNOWN_IP_MESSAGE"), args));
			break;

			case PM_CONFIG_FILE_CORRUPTED:
				System.out.println(CLIResource.getString("PM_CONFIG_FILE_CORRUPTED_MESSAGE"));
			break;

			case UNABLE_TO_COMMUNICATE_TO_PM:
				System.out.println(CLIResource.getString("UNABLE_TO_COMMUNICATE_TO_PM_MESSAGE"));
			break;

			case UNEXIST_ALERT:
				System.out.println(CLIResource.getString("UNEXIST_ALERT_DESTINATION"));
			break;

			// Codes without a case, INTERNAL_ERROR among them, are shown by number.
			default:
				args = new Object[1];
				args[0] = new Integer(exitCode);
				System.out.println(MessageFormat.format(CLIResource.getString("INTERNAL_ERROR_MESSAGE"), args));
			break;
		}

		// The generic failure line follows every non-zero code.
		if(exitCode != SUCCESSFUL)
			System.out.println(CLIResource.getString("FAILURE_MESSAGE"));

		// The code becomes the process exit status, so callers of the tool can test it.
		System.exit(exitCode);
	}


	/**
	 * Returns an array of SALinkPathImpl objects.
	 *
	 * @param response array of AccessibleController objects
	 * @return an array of SALinkPathImpl objects
	 */
	private SALinkPathImpl[] getSAPaths(DiscoveryResponse[] response, SAInfo saInfo)
	{
		InetAddress ipAddress;
		Vector saPaths = new Vector();
		ControllerDescriptor controllerDesc;

		// Relies on response[i] having come from m_IPAddresses[i]; loadDeviceCoupler calls this
		// only after every discovery succeeded, so no entry is null.
		for(int i = 0; i < response.length; i++)
		{
			AccessibleController[] controllers = response[i].getControllers();
			ipAddress = (InetAddress)m_IPAddresses.elementAt(i);

			for(int j = 0; j < controllers.length; j++)
			{
				// Only controllers of the chosen array become paths; e.g. two addresses each
				// reporting one controller of that array give two paths, each with its own address
				// and host name.
				if(InternalUtilities.areByteArraysEqual(controllers[j].getSaId().getWorldWideName(), saInfo.getSaId().getWorldWideName()))
				{
					controllerDesc = new ControllerDescriptor();
					controllerDesc.setControllerRef(controllers[j].getThisController());
					controllerDesc.setSaId(saInfo.getSaId());
					// Every path starts as optimal and records whether the answer came from a host
					// agent.
					saPaths.addElement(new SALinkPathImpl(ipAddress, ipAddress.getHostName(), controllerDesc, LinkPath.LINK_STATUS_OPTIMAL, response[i].getResponseFromAgent()));
				}
			}
		}

		SALinkPathImpl[] saLinks = new SALinkPathImpl[saPaths.size()];
		saPaths.copyInto(saLinks);

		return saLinks;
	}


	/**
	 * Construct an array of strings which contain the names of all of
	 * the unique storage arrays found within the provided collection
	 *
	 * @param saInfos vector of storage array information
	 * @return array of unique sa names
	 */
	private String[] getUniqueSAs(Vector saInfos)
	{
		int i = 0;
		int j = 0;
		String saName;
		String worldWideName;
		Vector storageArrayNames = new Vector();
		Vector worldWideNames = new Vector();

		// A null vector yields an empty array and leaves m_WorldWideNames untouched.
		if(saInfos == null)
			return new String[0];

		// Keeps the first occurrence of each world wide name: for A, B, A, entry 0 is kept, entry
		// 1 is kept because the inner loop ends with j at 1, and entry 2 is dropped because the
		// loop breaks with j at 0.
		for(i = 0; i < saInfos.size(); i++)
		{
			// For i equal to 0, j keeps its initial 0, so the first entry always passes the j == i
			// test.
			if (i != 0)
			{
				//
				// Look for a duplicate, only go as far as 'i'.  If we
				// get to 'i', then there wasn't a duplicate.
				//
				for(j = 0; j < i; j++)
				{
					if(InternalUtilities.areByteArraysEqual(((SAInfo)saInfos.elementAt(j)).getSaId().getWorldWideName(), ((SAInfo)saInfos.elementAt(i)).getSaId().getWorldWideName()))
						break;
				}
			}

			//
			// If 'i' equals 'j', then it wasn't a duplicate!
			//
			if (j == i)
			{
				saName = UnicodeTranslator.getString(((SAInfo)saInfos.elementAt(i)).getStorageArrayLabel().getValue());
				worldWideName = BytesToHexString.getHexString(((SAInfo)saInfos.elementAt(i)).getSaId().getWorldWideName());

				// Blank labels become the unnamed label so they can be listed and matched by name.
				if(saName.equals(""))
					saName = SalsaResource.getString("NODE_UNNAMED_NAME");

				storageArrayNames.addElement(saName);
				worldWideNames.addElement(worldWideName);
			}
		}

		// Side effect: the hex names go into m_WorldWideNames in the same order as the returned
		// names, for displayWWNames.
		m_WorldWideNames = new String[worldWideNames.size()];

		String[] sAs = new String[storageArrayNames.size()];

		if(storageArrayNames.size() != 0)
		{
			storageArrayNames.copyInto(sAs);
			worldWideNames.copyInto(m_WorldWideNames);
		}
		return sAs;
	}


	/**
	 * Set up the BufferedReader that will be used to read the input
	 */
	private void initInputFile()
		throws java.io.FileNotFoundException
	{
		// Inline commands win over a script file and standard input is the fallback; a missing
		// file throws before m_InputBuffer is assigned, which performScript uses to recognise that
		// case.
		if(m_Commands != null)
			m_InputBuffer = new BufferedReader(new StringReader(m_Commands));
		else if(m_ScriptFile != null)
			m_InputBuffer = new BufferedReader(new FileReader(m_ScriptFile));
		else
		{
			// Standard input cannot be reopened, and the syntax pass consumes the input and then
			// calls this method again, so that pass is switched off.
			m_InputBuffer = new BufferedReader(new InputStreamReader(System.in));
			m_CheckSyntax = false;
		}
	}


	/**
	 * Set up the BufferedWriter that will be used to writing the output to.
	 */
	private void initOutputFile()
		throws java.io.IOException
	{
		// Without an output file, output goes to standard output through an auto-flushing
		// PrintWriter; otherwise FileWriter creates or overwrites the file.
		if(m_OutputFile == null)
			m_OutputBuffer = new BufferedWriter(new PrintWriter(System.out, true));
		else
			m_OutputBuffer = new BufferedWriter(new FileWriter(m_OutputFile));
	}


	/**
	 * Loads the device coupler.
	 *
	 * @return the return code of this operation
	 */
	private int loadDeviceCoupler()
	{
		// Expects one or two addresses, as validateArgs allows for a script run.
		int numAddresses = m_IPAddresses.size();
		int returnCode = SUCCESSFUL;
		Vector saInfos = new Vector();
		SYMbolAPIClientV1 symbolClient = null;
		DiscoveryResponse[] discoveryResponse = new DiscoveryResponse[numAddresses];
		ControllerDescriptor controllerDescriptor;
		AccessibleController[] controllers;
		SAInfo saInfo = null;

		// One SYMbol client per address; discoverControllers lists the controllers reachable
		// there.
		for(int i = 0; i < numAddresses; i++)
		{
			try
			{
				symbolClient = new SYMbolAPIClientV1((InetAddress)m_IPAddresses.elementAt(i), SYMbolDeviceFactory.SYMBOL_PORT, true);
				discoveryResponse[i] = symbolClient.discoverControllers();
				controllers = discoveryResponse[i].getControllers();
			}
			catch(Exception ex)
			{
				// The failing host is recorded for the message and the loop moves on; since
				// returnCode is never reset, a failure at any address makes the whole call fail
				// and all later stages are skipped.
				m_MessageArgs = new Object[1];
				m_MessageArgs[0] = ((InetAddress)m_IPAddresses.elementAt(i)).getHostName();
				returnCode = NO_STORAGE_ARRAY_AT_ADDRESS;
				continue;
			}

			//The second address is only used when the first response came from the host agent
			if(i == 1 && (discoveryResponse[i - 1] == null || discoveryResponse[i - 1].getResponseFromAgent() == false))
				continue;

			//If the response did not come from the host agent, only use the controllers accessed from this connection
			if(!discoveryResponse[i].getResponseFromAgent())
				saInfos = new Vector();

			// Binds to each discovered controller and keeps the array information of each
			// successful bind; several controllers of one array give repeated entries, which
			// getUniqueSAs later merges.
			for(int j = 0; j < controllers.length; j++)
			{
				controllerDescriptor = new ControllerDescriptor();
				controllerDescriptor.setControllerRef(controllers[j].getThisController());
				controllerDescriptor.setSaId(controllers[j].getSaId());

				try
				{
					if(symbolClient.bindToController(controllerDescriptor).getValue() == ReturnCode.RETCODE_OK)
						saInfos.addElement(symbolClient.getSAInfo());
				}
				catch(Exception ex)
				{
					// After a failed bind the client is rebuilt and discovery repeated so the
					// remaining controllers can still be tried; the refreshed controllers array
					// replaces the one being iterated, and a failure on the last controller is
					// dropped.
					if((j + 1) < controllers.length)
					{
						try
						{
							symbolClient = new SYMbolAPIClientV1((InetAddress)m_IPAddresses.elementAt(i), SYMbolDeviceFactory.SYMBOL_PORT, true);
							discoveryResponse[i] = symbolClient.discoverControllers();
							controllers = discoveryResponse[i].getControllers();
						}
						catch(Exception ex1)
						{
							m_MessageArgs = new Object[1];
							m_MessageArgs[0] = ((InetAddress)m_IPAddresses.elementAt(i)).getHostName();
							returnCode = NO_STORAGE_ARRAY_AT_ADDRESS;
						}
					}
				}
			}
		}

		// With no failures so far: no array bound at all gives NO_STORAGE_ARRAY_AT_ADDRESS, and
		// two addresses whose controller lists share no world wide name give
		// ADDRESSES_SPECIFY_DIFFERENT_ARRAYS.
		if(returnCode == SUCCESSFUL)
		{
			m_StorageArrayNames = getUniqueSAs(saInfos);

			if(m_StorageArrayNames.length == 0)
				returnCode = NO_STORAGE_ARRAY_AT_ADDRESS;
			else if(numAddresses == MAX_ADDRESSES && !specifySameStorageArray(discoveryResponse))
				returnCode = ADDRESSES_SPECIFY_DIFFERENT_ARRAYS;
		}

		// More than one array at the addresses requires the user to pick one by name or world wide
		// name.
		if(returnCode == SUCCESSFUL && m_StorageArrayNames.length > 1 && m_SAName == null && m_WWName == null)
		{
			m_MessageArgs = new Object[1];
			m_MessageArgs[0] = m_StorageArrayNames;
			returnCode = NO_SANAME_FOR_HOST_AGENT_CONNECT;
		}

		if(returnCode == SUCCESSFUL)
		{
			if(m_SAName != null)
			{
				returnCode = verifyName(m_StorageArrayNames);

				if(returnCode == SUCCESSFUL)
				{
					// verifyName has confirmed exactly one case-insensitive match among the unique
					// names, so the first SAInfo whose label matches is used; blank labels on
					// either side compare as the unnamed label.
					for(int i = 0; i < saInfos.size(); i++)
					{
						String saName;

						if(m_SAName.equals(BLANK_STRING))
							saName = SalsaResource.getString("NODE_UNNAMED_NAME");
						else
							saName = m_SAName;

						String saInfoName = UnicodeTranslator.getString(((SAInfo)saInfos.elementAt(i)).getStorageArrayLabel().getValue());

						if(saInfoName.equals(BLANK_STRING))
							saInfoName = SalsaResource.getString("NODE_UNNAMED_NAME");

						if(saName.equalsIgnoreCase(saInfoName))
						{
							saInfo = (SAInfo)saInfos.elementAt(i);
							break;
						}
					}
				}
			}
			else if(m_WWName != null)
			{
				String worldWideName = m_WWName;

				// Starts as a failure and becomes SUCCESSFUL only when some array's hex world wide
				// name equals m_WWName, ignoring case.
				returnCode = WWNAME_NOT_AT_ADDRESS;

				for(int i = 0; i < saInfos.size(); i++)
				{
					if(worldWideName.equalsIgnoreCase(BytesToHexString.getHexString(((SAInfo)saInfos.elementAt(i)).getSaId().getWorldWideName())))
					{
						saInfo = (SAInfo)saInfos.elementAt(i);
						returnCode = SUCCESSFUL;
						break;
					}
				}
			}
			else
			{
				// Reached only when exactly one distinct array was found, so the first entry
				// belongs to it.
				saInfo = (SAInfo)saInfos.elementAt(0);
			}
		}

		if(returnCode == SUCCESSFUL)
		{
			SALinkPathImpl[] saPathImpls = getSAPaths(discoveryResponse, saInfo);

			try
			{
				// The array names the class that manages it; that class is loaded by name, built
				// with its no-argument constructor and given the paths from getSAPaths.
				m_DeviceCoupler = (DeviceCoupler)Class.forName(saInfo.getManagementClassName()).newInstance();
				m_DeviceCoupler.initialization(saPathImpls);
			}
			catch(ClassNotFoundException ex)
			{
				// The SAInfo is kept so exitApp can name the array, its versions and the missing
				// class.
				m_SAInfo = saInfo;
				returnCode = NO_MANAGEMENT_CLASS_FOR_SA;
			}
			catch(Exception ex)
			{
				// Any other failure is reported with the array's label, which overwrites m_SAName
				// for exitApp's message.
				m_SAName = UnicodeTranslator.getString(saInfo.getStorageArrayLabel().getValue());
				returnCode = UNABLE_TO_COMMUNICATE;
			}
		}

		return returnCode;
	}


	/**
	 * Creates a ScriptEngineControl object.
	 *
	 * @return the return code of this operation
	 */
	private int loadScriptEngine()
	{
		int returnCode = SUCCESSFUL;

		// Without addresses the array is looked up in the configuration files by m_SAName or
		// m_WWName; validateArgs ensures one of them is set in that case.
		if(m_IPAddresses.size() == 0)
		{
			try
			{
				m_ConfigurationFiles = new ConfigurationFiles();
				m_DeviceCoupler = m_ConfigurationFiles.getDeviceCoupler(m_SAName, m_WWName);
			}
			catch(CLIException ex)
			{
				// Configuration-file errors map one to one onto exit codes; unknown types become
				// INTERNAL_ERROR.
				switch(ex.getType())
				{
					case CLIException.NON_UNIQUE_SA_NAME_IN_CONFIG_FILE:
						returnCode = SANAME_NOT_UNIQUE;
					break;

					case CLIException.SANAME_NOT_IN_CONFIG_FILES:
						returnCode = SANAME_NOT_IN_CONFIG_FILES;
					break;

					case CLIException.UNABLE_TO_COMMUNICATE:
						returnCode = UNABLE_TO_COMMUNICATE;
					break;

					case CLIException.NO_SA_IN_CONFIG_FILE_FOUND:
						returnCode = NO_SA_IN_CONFIG_FILE_FOUND;
					break;

					case CLIException.WWNAME_NOT_IN_CONFIG_FILES:
						returnCode = WWNAME_NOT_IN_CONFIG_FILES;
					break;

					default:
						returnCode = INTERNAL_ERROR;
				}
			}
			catch(ClassNotFoundException ex)
			{
				// The configuration files still hold the SAInfo of the array whose class was
				// missing, which exitApp needs.
				m_SAInfo = m_ConfigurationFiles.getSAInfo();
				returnCode = NO_MANAGEMENT_CLASS_FOR_SA;
			}
			catch(InstantiationException ex)
			{
				returnCode = UNABLE_TO_COMMUNICATE;
			}
			catch(IllegalAccessException ex)
			{
				returnCode = UNABLE_TO_COMMUNICATE;
			}
			catch(Exception ex)
			{
				returnCode = INTERNAL_ERROR;
			}
		}
		else
			returnCode = loadDeviceCoupler();

		// The coupler must also be a DeviceCouplerV2, otherwise the ClassCastException reaches
		// main's catch-all and ends as INTERNAL_ERROR; the engine reads m_InputBuffer and writes
		// m_OutputBuffer, so both must be opened first.
		if(returnCode == SUCCESSFUL)
			m_ScriptEngine = ((DeviceCouplerV2)m_DeviceCoupler).createCLIScriptEngine(m_InputBuffer, m_OutputBuffer);

		return returnCode;
	}


	/**
	 * Main entry point
	 */
	public static void main(String[] commandArgs)
	{
		int exitCode = 0;
		CommandLineInterface cli = new CommandLineInterface();

		try
		{
			// Any Throwable from parsing or running, unchecked ones included, becomes
			// INTERNAL_ERROR, so exitApp is always reached.
			exitCode = cli.performOpp(commandArgs);
		}
		catch(Throwable t)
		{
			exitCode = INTERNAL_ERROR;
		}

		cli.exitApp(exitCode);
	}


	/**
	 * Parses the command line arguments.
	 *
	 * @param commandArgs an array of command line program arguments
	 */
	private void parseArgs(String[] commandArgs)
		throws NullPointerException, ArrayIndexOutOfBoundsException,
				UnknownHostException, CLIException
	{
		// errorArg keeps the token being examined, so after a break it names the repeated flag for
		// the exception.
		int errorType = 0;
		String errorArg = BLANK_STRING;

		// Flag strings come from CLIResource and each may appear once; flags with a value consume
		// the next token via ++i, so a missing value throws ArrayIndexOutOfBoundsException, which
		// performOpp reports as INVALID_USAGE.
		for(int i = 0; i < commandArgs.length; i++)
		{
			// A token matching no flag is resolved with InetAddress.getByName and appended to
			// m_IPAddresses; an unresolvable one throws UnknownHostException, whose message
			// performOpp shows as an unknown address.
			errorArg = commandArgs[i];

			if(errorArg.equals(CLIResource.getString("HELP_ARG")))
			{
				if(m_DisplayHelp)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_DisplayHelp = true;
			}
			else if(errorArg.equals(CLIResource.getString("DISPLAY_ARG")))
			{
				if(m_DisplayDevices)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_DisplayDevices = true;
			}
			else if(errorArg.equals(CLIResource.getString("DISPLAY_IP_ARG")))
			{
				if(m_DisplayIPs)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_DisplayIPs = true;
			}
			else if(errorArg.equals(CLIResource.getString("SA_ARG")))
			{
				if(m_SAName != null)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_SAName = commandArgs[++i];
			}
			else if(errorArg.equals(CLIResource.getString("WWN_ARG")))
			{
				// The world wide name flag does two jobs: as the last token or before a token
				// starting with '-', it only asks for world wide names to be displayed; otherwise
				// the next token is the name to select.
				if((commandArgs.length == (i + 1)) ||
					commandArgs[i + 1].indexOf(COMMAND_PRECEEDING_CHAR ) == 0)
				{
					if(m_DisplayWorldWideName)
					{
						errorType = DUPLICATE_ARGUMENT;
						break;
					}
					m_DisplayWorldWideName = true;
				}
				else
				{
					if(m_WWName != null)
					{
						errorType = DUPLICATE_ARGUMENT;
						break;
					}
					m_WWName = commandArgs[++i];
				}
			}
			else if(errorArg.equals(CLIResource.getString("EXECUTE_ONLY_ARG")))
			{
				// m_CheckSyntax starts true, so finding it already false means the flag was
				// repeated.
				if(m_CheckSyntax == false)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_CheckSyntax = false;
			}
			else if(errorArg.equals(CLIResource.getString("PASSWORD_ARG")))
			{
				if(m_Password != null)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_Password = commandArgs[++i];
			}
			else if(errorArg.equals(CLIResource.getString("OUTPUT_ARG")))
			{
				if(m_OutputFile != null)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_OutputFile = new File(commandArgs[++i]);
			}
			else if(errorArg.equals(CLIResource.getString("SCRIPT_FILE_ARG")))
			{
				if(m_ScriptFile != null)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_ScriptFile = new File(commandArgs[++i]);
			}
			else if(errorArg.equals(CLIResource.getString("COMMAND_ARG")))
			{
				if(m_Commands != null)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}

				StringBuffer script;

				script = new StringBuffer();
				// The stop-on-error statement comes before the user's text, so the engine reads it
				// first.
				script.append(STOP_ON_ERROR).append(commandArgs[++i]);
				m_Commands = script.toString();
			}
			else if(errorArg.equals(CLIResource.getString("ADD_DEVICE_ARG")))
			{
				if(m_AddingDevices)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_AddingDevices = true;
			}
			else if(errorArg.equals(CLIResource.getString("MAIL_SERVER_ARG")))
			{
				if(m_MailServerAddress != null)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_MailServerAddress = commandArgs[++i];
			}
			else if(errorArg.equals(CLIResource.getString("FROM_ADDRESS_ARG")))
			{
				if(m_FromAddress != null)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_FromAddress = commandArgs[++i];
			}
			else if(errorArg.equals(CLIResource.getString("ADD_ARG")))
			{
				// Add and delete share one check, so either one after the other also counts as a
				// repeat.
				if(m_Add || m_Delete)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_Add = true;
			}
			else if(errorArg.equals(CLIResource.getString("DELETE_ARG")))
			{
				if(m_Add || m_Delete)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_Delete = true;
			}
			else if(errorArg.startsWith(CLIResource.getString("EMAIL_ARG")))
			{
				if(m_ToAddress != null)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				// The destination is whatever follows the first COLON string; with no COLON,
				// indexOf gives -1 and the whole token is kept.
				m_ToAddress = errorArg.substring(errorArg.indexOf(CLIResource.getString("COLON")) + 1);
			}
			else if(errorArg.startsWith(CLIResource.getString("TRAP_ARG")))
			{
				if((m_TrapIpAddress != null) || (m_SnmpCommunityName != null))
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				// The community name lies between the first COLON and the first COMMA, the trap
				// address after the COMMA; a token without COMMA makes substring throw, which
				// performOpp reports as INVALID_USAGE.
				m_SnmpCommunityName = errorArg.substring(errorArg.indexOf(CLIResource.getString("COLON")) + 1, errorArg.indexOf(CLIResource.getString("COMMA")));
				m_TrapIpAddress = errorArg.substring(errorArg.indexOf(CLIResource.getString("COMMA")) + 1);
			}
			else if(errorArg.equals(CLIResource.getString("HOST_NAME_ARG")))
			{
				if(m_HostName != null)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_HostName = commandArgs[++i];
			}
			else if(errorArg.equals(CLIResource.getString("SHOW_ARG")))
			{
				if(m_DisplayAlertSettings)
				{
					errorType = DUPLICATE_ARGUMENT;
					break;
				}
				m_DisplayAlertSettings = true;
			}
			else
				m_IPAddresses.addElement(InetAddress.getByName(commandArgs[i]));
		}

		// Type 0 marks a duplicated argument
		if(errorType != 0)
			throw new CLIException(CLIException.DUPLICATE_ARGUMENT, errorArg);
	}


	/**
	 * This is where the work gets done.
	 *
	 * @param commandArgs an array of strings, containing the command line arguments
	 * @return the exit code of the application
	 */
	private int performOpp(String[] commandArgs)
	{
		int returnCode = SUCCESSFUL;

		// Parsing and validation failures become exit codes here, before any work starts.
		try
		{
			//Parses the command line arguments and stores them in fields
			parseArgs(commandArgs);

			//Checks the command line arguments to ensure that they were properly used
			//by the user and that they don't conflict with one another
			returnCode = validateArgs();
		}
		catch(java.net.UnknownHostException ex)
		{
			// The exception message carries the unresolved text for exitApp's unknown-address
			// message.
			m_MessageArgs = new Object[1];
			m_MessageArgs[0] = ex.getMessage();
			returnCode = INVALID_USAGE;
		}
		catch(CLIException ex)
		{
			switch(ex.getType())
			{
				case CLIException.DUPLICATE_ARGUMENT:
					m_MessageArgs = new Object[1];
					m_MessageArgs[0] = ex.getMessage();
					returnCode = DUPLICATE_ARGUMENT;
				break;

				default:
					returnCode = INTERNAL_ERROR;
				break;
			}
		}
		catch(Exception ex)
		{
			// Other parsing exceptions, such as a flag missing its value or a malformed trap
			// token, count as invalid usage.
			returnCode = INVALID_USAGE;
		}

		if(returnCode == SUCCESSFUL)
		{
			// validateArgs has already refused conflicting modes, so the first matching branch is
			// the only mode requested, and anything else is a script run.
			if(m_DisplayHelp)
				printUsage();
			else if(m_DisplayDevices)
			{
				try
				{
					m_ConfigurationFiles = new ConfigurationFiles();

					// The IP and world wide name display flags pass through to both listings.
					if(m_DisplayAlertSettings)
						m_ConfigurationFiles.displayAlerts(m_DisplayIPs, m_DisplayWorldWideName);
					else
						m_ConfigurationFiles.displayDevices(m_DisplayIPs, m_DisplayWorldWideName);

					System.out.println();
				}
				catch(CLIException ex)
				{
					// Any configuration-file error while displaying is reported as no arrays
					// found.
					returnCode = NO_SA_IN_CONFIG_FILE_FOUND;
				}
				catch(Exception ex)
				{
					returnCode = INTERNAL_ERROR;
				}
			}
			else if(m_AddingDevices)
			{
				try
				{
					m_ConfigurationFiles = new ConfigurationFiles();

					// Discovery uses the host name when no addresses were given, otherwise the
					// addresses; validateArgs forbids both together.
					if(m_IPAddresses.size() < 1)
						m_ConfigurationFiles.discoverDevices(m_HostName);
					else
						m_ConfigurationFiles.discoverDevices(m_IPAddresses);
				}
				catch(Exception ex)
				{
					// The exception text is printed here; exitApp then adds the connection-failure
					// message without an address, as m_MessageArgs is unset on this path.
					System.out.println(ex.getMessage());
					returnCode = NO_STORAGE_ARRAY_AT_ADDRESS;
				}
			}
			else if(m_MailServerAddress != null)
			{
				try
				{
					m_ConfigurationFiles = new ConfigurationFiles();
					m_ConfigurationFiles.setMailServerData(m_MailServerAddress, m_FromAddress);
				}
				catch(Exception ex)
				{
					System.out.println(CLIResource.getString("SET_MAIL_SERVER_UNSUCCESSFUL"));
					returnCode = NO_STORAGE_ARRAY_AT_ADDRESS;
				}
			}
			else if(m_Add || m_Delete)
			{
				try
				{
					m_ConfigurationFiles = new ConfigurationFiles();

					// An empty or missing destination means an SNMP trap change; validateArgs has
					// ensured a community name and a non-empty trap address exist in that case.
					if((m_ToAddress == null) || (m_ToAddress.length() == 0))
						m_ConfigurationFiles.modifySnmpTraps(m_Add, m_SnmpCommunityName, m_TrapIpAddress, m_IPAddresses, m_SAName, m_HostName, m_WWName);
					else
						m_ConfigurationFiles.modifyEmailAlerts(m_Add, m_ToAddress, m_IPAddresses, m_SAName, m_HostName, m_WWName);
				}
				catch(CLIException ex)
				{
					// Besides the configuration-file errors, the address, host and
					// alert-destination checks made while changing alerts have their own exit
					// codes.
					switch(ex.getType())
					{
						case CLIException.NON_UNIQUE_SA_NAME_IN_CONFIG_FILE:
							returnCode = SANAME_NOT_UNIQUE;
						break;

						case CLIException.SANAME_NOT_IN_CONFIG_FILES:
							returnCode = SANAME_NOT_IN_CONFIG_FILES;
						break;

						case CLIException.UNABLE_TO_COMMUNICATE:
							returnCode = UNABLE_TO_COMMUNICATE;
						break;

						case CLIException.NO_SA_IN_CONFIG_FILE_FOUND:
							returnCode = NO_SA_IN_CONFIG_FILE_FOUND;
						break;

						case CLIException.WWNAME_NOT_IN_CONFIG_FILES:
							returnCode = WWNAME_NOT_IN_CONFIG_FILES;
						break;

						case CLIException.WWNAME_NOT_AT_ADDRESS:
							returnCode = WWNAME_NOT_AT_ADDRESS;
						break;

						case CLIException.SANAME_NOT_AT_ADDRESS:
							returnCode = SANAME_NOT_AT_ADDRESS;
						break;

						case CLIException.ADDRESSES_SPECIFY_DIFFERENT_ARRAYS:
							returnCode = ADDRESSES_SPECIFY_DIFFERENT_ARRAYS;
						break;

						case CLIException.NO_SANAME_FOR_HOST_AGENT_CONNECT:
							returnCode = NO_SANAME_FOR_HOST_AGENT_CONNECT;
						break;

						case CLIException.NO_HOST_AT_ADDRESS:
							returnCode = NO_HOST_AT_ADDRESS;
						break;

						case CLIException.UNKNOWN_IP:
							returnCode = UNKNOWN_IP;
						break;

						case CLIException.UNEXIST_ALERT_DESTINATION:
							returnCode = UNEXIST_ALERT;
						break;

						default:
							returnCode = INTERNAL_ERROR;
						break;
					}
				}
				catch(Exception ex)
				{
					returnCode = INTERNAL_ERROR;
				}
			}
			else
				returnCode = performScript();
		}

		// A successful operation that touched the configuration files, including a script run
		// resolved through them, ends by notifying the monitor; its two known failures become exit
		// codes and other types leave the result successful.
		if(returnCode == SUCCESSFUL && m_ConfigurationFiles != null)
		{
			try
			{
				m_ConfigurationFiles.notifyMonitor();
			}
			catch(CLIException ex)
			{
				if(ex.getType() == CLIException.UNABLE_TO_COMMUNICATE_TO_PM)
					returnCode = UNABLE_TO_COMMUNICATE_TO_PM;
				else if(ex.getType() == CLIException.PM_CONFIG_FILE_CORRUPTED)
					returnCode = PM_CONFIG_FILE_CORRUPTED;
			}
		}

		return returnCode;
	}


	/**
	 * Executes the specified script file.
	 *
	 * @return the return code of this operation
	 */
	private int performScript()
	{
		int returnCode = SUCCESSFUL;

		try
		{
			// Input opens before output, so an IOException with m_InputBuffer still null can only
			// mean the script file could not be opened.
			initInputFile();
			initOutputFile();

			returnCode = loadScriptEngine();
			if(returnCode == SUCCESSFUL)
			{
				// A password from the command line reaches the engine before the first statement
				// runs.
				if(m_Password != null)
					m_ScriptEngine.usePassword(m_Password);

				if(m_CheckSyntax)
				{
					System.out.println(Resource.getString("SE_PERFORMING_SYNTAX_CHECK"));
					// The syntax pass reads the input to its end, so the reader is closed,
					// reopened from the same source by initInputFile and given to the engine
					// before the real pass.
					m_ScriptEngine.execute(true);
					m_InputBuffer.close();
					initInputFile();
					m_ScriptEngine.initialize(m_InputBuffer);
					System.out.println(Resource.getString("SE_SYNTAX_CHECK_COMPLETE"));
				}

				System.out.println(Resource.getString("SE_EXECUTING_SCRIPT"));
				m_ScriptEngine.execute(false);
				System.out.println(Resource.getString("SE_EXECUTING_SCRIPT_COMPLETE"));
			}
		}
		catch(java.io.IOException e)
		{
			// Once the input is open, any later IOException, such as from opening the output file,
			// is reported as an output-file error.
			if(m_InputBuffer == null)
				returnCode = SCRIPT_FILE_DOES_NOT_EXIST;
			else
				returnCode = ERROR_OPENING_OUTPUT_FILE;
		}
		catch(ScriptExceptionControl e)
		{
			// Type 0 is a syntax error, type 1 a password error
			if(e.getType() == ScriptExceptionControl.SYNTAX_ERROR)
			{
				m_MessageArgs = new Object[1];
				m_MessageArgs[0] = e.getMessage();
				returnCode = INVALID_SCRIPT_SYNTAX;
			}
			else if(e.getType() == ScriptExceptionControl.RESTART_REQUIRED)
			{
				// The engine asks for a restart with a new password and a resume position;
				// restartScript rebuilds the connection and continues from there.
				m_Password = e.getPassword();
				returnCode = restartScript(e.getLine(), e.getColumn(), e.isStopOnErrorSet());
			}
			else
				returnCode = EXECUTION_ERROR;
		}
		return returnCode;
	}


	/**
	 * Print the usage of this application to stdout
	 */
	private void printUsage()
	{
		System.out.println(CLIResource.getString("USAGE_MESSAGE"));
	}


	/**
	 * Restarts the script file if a password error has occurred.
	 *
	 * @param line the line where script will restart
	 * @param column the column on the line to start the script
	 * @param stopOnError indicates whether stopOnError has been set
	 * @return the return code of this operation
	 */
	private int restartScript(int line, int column, boolean stopOnError)
	{
		int returnCode = SUCCESSFUL;

		// The old connection is shut down before loadScriptEngine builds a new coupler and engine
		// over the same reader and writer.
		m_DeviceCoupler.shutdown();

		returnCode = loadScriptEngine();
		if(returnCode == SUCCESSFUL)
		{
			if(m_Password != null)
				m_ScriptEngine.usePassword(m_Password);

			try
			{
				// The engine resumes at the given line and column of the already-open input, with
				// the stop-on-error setting the script had reached.
				m_ScriptEngine.reinitialize(m_InputBuffer, line, column);
				m_ScriptEngine.setStopOnError(stopOnError);
				m_ScriptEngine.execute(false);
				System.out.println(Resource.getString("SE_EXECUTING_SCRIPT_COMPLETE"));
			}
			catch(ScriptExceptionControl e)
			{
				if(e.getType() == ScriptExceptionControl.SYNTAX_ERROR)
				{
					m_MessageArgs = new Object[1];
					m_MessageArgs[0] = e.getMessage();
					returnCode = INVALID_SCRIPT_SYNTAX;
				}
				else if(e.getType() == ScriptExceptionControl.RESTART_REQUIRED)
				{
					m_Password = e.getPassword();
					// Each further restart request recurses with the newest password and position.
					returnCode = restartScript(e.getLine(), e.getColumn(), e.isStopOnErrorSet());
				}
				else
					returnCode = EXECUTION_ERROR;
			}
		}

		return returnCode;
	}


	/**
	 * Returns true if the second discovery response contains one of the storage arrays
	 * found in the first discovery response
	 *
	 * @param responses discovery responses of the two addresses
	 * @return boolean that indicates whether both responses contain the same storage array
	 */
	private boolean specifySameStorageArray(DiscoveryResponse[] responses)
	{
		// Called only after two successful discoveries, so both entries exist; true once any world
		// wide name from the first list appears in the second, e.g. first {A, B} and second {C, B}
		// match on B.
		boolean same = false;
		AccessibleController[] ac1 = responses[0].getControllers();
		AccessibleController[] ac2 = responses[1].getControllers();

		for(int i = 0; i < ac1.length; i++)
		{
			for(int j = 0; j < ac2.length; j++)
			{
				if(InternalUtilities.areByteArraysEqual(ac1[i].getSaId().getWorldWideName(), ac2[j].getSaId().getWorldWideName()))
					same = true;
			}

			if(same)
				break;
		}

		return same;
	}


	/**
	 * Returns a string representing the input byte array where each byte is separated by a ".".
	 *
	 * @param byteArray bytes to format
	 * @return formatted string
	 */
	private String toVersionString(byte[] byteArray)
	{
		// Each byte becomes a decimal number, given a leading 0 below 10 and joined with dots:
		// bytes 7, 10, 3 give 07.10.03, and an empty array gives an empty string.
		StringBuffer sb = new StringBuffer();
		long l;

		for(int i = 0; i < byteArray.length; i++)
		{
			l = byteArray[i];

			if(l < 10L)
				sb.append("0");

			sb.append(l);

			if(i < (byteArray.length - 1))
				sb.append(".");
		}

		return sb.toString();
	}


	/**
	 * Validates that the command line arguments were used properly
	 *
	 * @return the error code of this operation
	 */
	private int validateArgs()
	{
		int returnCode = SUCCESSFUL;

		// One branch applies, chosen by the first mode flag found in this order; a branch returns
		// INVALID_USAGE when flags it does not accept are present too, so performOpp can dispatch
		// without rechecking.
		if(m_DisplayHelp)
		{
			if((m_CheckSyntax == false) || m_DisplayDevices || m_DisplayIPs ||
				m_OutputFile != null || m_ScriptFile != null || m_IPAddresses.size() != 0 ||
				m_Password != null || m_SAName != null || m_WWName != null ||
				m_Commands != null || m_DisplayWorldWideName || (m_Add ||
				m_Delete) || m_DisplayAlertSettings || m_AddingDevices ||
				m_MailServerAddress != null || m_FromAddress != null ||
				m_ToAddress != null || m_HostName != null || m_SnmpCommunityName != null || m_TrapIpAddress != null)
					returnCode = INVALID_USAGE;
		}
		else if(m_DisplayDevices)
		{
			// Display mode accepts only the IP, world wide name and alert-settings display flags
			// alongside it.
			if((m_CheckSyntax == false) || m_DisplayHelp || m_OutputFile != null ||
				m_ScriptFile != null || m_IPAddresses.size() != 0 ||
				m_Password != null || m_SAName != null || m_WWName != null ||
				m_Commands != null || (m_Add || m_Delete) || m_AddingDevices ||
				m_MailServerAddress != null || m_FromAddress != null ||
				m_ToAddress != null || m_HostName != null || m_SnmpCommunityName != null || m_TrapIpAddress != null)
					returnCode = INVALID_USAGE;
		}
		else if(m_MailServerAddress != null || m_FromAddress != null)
		{
			// Entered with either the mail server or the from address; every other flag is
			// rejected.
			if((m_CheckSyntax == false) || m_DisplayHelp || m_DisplayDevices || m_DisplayIPs ||
				m_OutputFile != null || m_ScriptFile != null || m_IPAddresses.size() != 0 ||
				m_Password != null || m_SAName != null || m_WWName != null ||
				m_Commands != null || m_DisplayWorldWideName || (m_Add || m_Delete) ||
				m_DisplayAlertSettings || m_AddingDevices || m_ToAddress != null || m_HostName != null ||
				m_SnmpCommunityName != null || m_TrapIpAddress != null)
					returnCode = INVALID_USAGE;
		}
		else if(m_Add || m_Delete)
		{
			if(m_Add && m_Delete)
				returnCode = INVALID_USAGE;

			// An alert change needs an e-mail destination or an SNMP community; a community needs
			// a non-empty trap address and a trap address needs a community; at most one of array
			// name, world wide name and host name may pick the target, and a host name allows at
			// most one address.
			if((m_ToAddress == null || m_ToAddress.length() == 0) && m_SnmpCommunityName == null)
				returnCode = INVALID_USAGE;
			else if((m_SnmpCommunityName != null && (m_TrapIpAddress == null || m_TrapIpAddress.length() < 1)) ||
				m_SnmpCommunityName == null && m_TrapIpAddress != null)
					returnCode = INVALID_USAGE;
			else if(((m_SAName != null) && (m_WWName != null)) ||
				(m_SAName != null && m_HostName != null) ||
				(m_WWName != null && m_HostName != null) ||
				((m_HostName != null) && (m_IPAddresses.size() > 1)) ||
				m_DisplayWorldWideName || m_DisplayHelp ||
				m_DisplayDevices || m_DisplayIPs || m_OutputFile != null ||
				m_ScriptFile != null || m_Password != null || m_Commands != null ||
				m_DisplayAlertSettings || m_AddingDevices ||
				(m_MailServerAddress != null) || (m_FromAddress != null))
					returnCode = INVALID_USAGE;
		}
		else if(m_AddingDevices)
		{
			// Device discovery takes addresses or a host name but not both, and none of the other
			// modes' flags.
			if((m_CheckSyntax == false) ||  m_DisplayDevices || m_DisplayIPs ||
				m_OutputFile != null || m_ScriptFile != null || m_Password != null ||
				m_DisplayHelp || m_SAName != null || m_WWName != null ||
				m_Commands != null || m_DisplayWorldWideName || (m_Add ||
				m_Delete) || m_DisplayAlertSettings || (m_MailServerAddress != null)
				|| (m_FromAddress != null) || (m_ToAddress != null) || (m_SnmpCommunityName != null) ||
				(m_TrapIpAddress != null) || ((m_IPAddresses.size() > 0) &&
				(m_HostName != null)))
					returnCode = INVALID_USAGE;
		}
		else if(((m_IPAddresses.size() == 0) && (m_SAName == null) &&
				(m_WWName == null)) || ((m_Commands != null) && (m_ScriptFile != null)) ||
				((m_SAName != null) && (m_WWName != null)) ||
				(m_DisplayWorldWideName) || (m_DisplayIPs) ||
				(m_IPAddresses.size() > MAX_ADDRESSES) || m_DisplayDevices || m_DisplayHelp ||
				(m_Add || m_Delete) || m_DisplayAlertSettings || m_AddingDevices ||
				(m_MailServerAddress != null) || (m_FromAddress != null) ||
				(m_ToAddress != null) || (m_HostName != null) || (m_SnmpCommunityName != null) ||
				(m_TrapIpAddress != null))
			returnCode = INVALID_USAGE;
		// A script run needs at least one address, array name or world wide name, at most
		// MAX_ADDRESSES addresses, not both inline commands and a script file, and not both a name
		// and a world wide name; e.g. three addresses give INVALID_USAGE.
		return returnCode;
	}


	/**
	 * Verify that the name matches one of the names provide by the array of names provided.
	 *
	 * @param names list of names to check
	 * @return the error code of this operation
	 */
	private int verifyName(String[] names)
	{
		int match = 0;
		int returnCode = SUCCESSFUL;
		String saName;

		// Requires m_SAName to be set; a blank name is compared as the unnamed label, matching
		// what getUniqueSAs stored.
		if(m_SAName.equals(BLANK_STRING))
			saName = SalsaResource.getString("NODE_UNNAMED_NAME");
		else
			saName = m_SAName;

		// Matching ignores case and a second match means the name does not single out one array,
		// e.g. Lab against {lab, LAB} gives SANAME_NOT_UNIQUE, while no match gives
		// SANAME_NOT_AT_ADDRESS.
		for(int i = 0; i < names.length; i++)
		{
			if(saName.equalsIgnoreCase(names[i]))
			{
				if(match != 0)
				{
					returnCode = SANAME_NOT_UNIQUE;
					break;
				}
				match = 1;
			}
		}

		if(match == 0)
			returnCode = SANAME_NOT_AT_ADDRESS;

		return returnCode;
	}
}
