/*
 * Builds, shows and edits the device and alert configuration held in a DataStore through a
 * NodeProvider, for a command-line front end. Discovery, by given addresses or automatic, fills
 * the provider with nodes. The display methods walk storage-array nodes and their out-edges to
 * print addresses and alert destinations, and the modify methods pick one node by name, world wide
 * name, server name or IPs, rebuild its alert-setting array and flush the provider.
 * getDeviceCoupler selects exactly one storage array, binds to it over its link paths to read its
 * info, and instantiates the management class that info names. Discovery, alert and mail-server
 * changes set a shared dirty flag that notifyMonitor consumes to push one update to the monitor.
 */
package zaltevo.cli;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.SNMPAlertSetting;
import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DMVHostNode;
import zaltevo.dmv.internal.DataStore;
import zaltevo.dmv.internal.DataStoreException;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.Edge;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.OperationProgressEvent;
import zaltevo.dmv.internal.OperationProgressListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.dmv.internal.SANicAndLocationInfo;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.internal.ServerNode;
import zaltevo.dmv.pm.PMClient;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.LinkPath;
import zaltevo.shared.SALinkPath;
import zaltevo.v0833api00.symbol.ControllerDescriptor;
import zaltevo.v0833api00.symbol.ControllerRef;
import zaltevo.v0833api00.symbol.ReturnCode;
import zaltevo.v0833api00.symbol.SAIdentifier;
import zaltevo.v0833api00.symbol.SAInfo;
import zaltevo.v0833api00.symbol.SYMbolAPIClientV1;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ConfigurationFiles class.
 * This class builds the current device configuration map.
*/

public class ConfigurationFiles {

    /**
     * Name filter set by getDeviceCoupler and then read by displayAlerts and displayDevices, which
     * list every storage array while it is null. It is only ever overwritten, never reset, and
     * when set it takes priority over m_WWName inside getDeviceCoupler.
     */
    private String m_SAName;
    /**
     * World wide name filter from getDeviceCoupler; it is stored only when no name was passed and
     * is consulted only while m_SAName is null.
     */
    private String m_WWName;

    /**
     * The NodeProvider and every AlertManager created in this class are given this same store, so
     * changes made through one are seen through the others.
     */
    private DataStore m_DataStore;
    private NodeProvider m_NodeProvider;
    /**
     * Filled only by a successful loadSAInfo during getDeviceCoupler and returned as is by
     * getSAInfo; null until then.
     */
    private SAInfo m_SAInfo;
    /**
     * Dirty flag set after successful discovery, alert and mail-server changes; notifyMonitor
     * sends an update only while it is true and clears it only after the update succeeds.
     */
    private boolean m_IsDataStoreChanged = false;
    /**
     * Replaced by a new PMClient on each notifyMonitor call that finds the flag set.
     */
    private PMClient m_PMClient = null;

    private final String BLANK_STRING = "";


    /**
     * Platform line separator, used to put each failed subnet's message on its own line in the
     * discovery error text.
     */
    private final String NEW_LINE = System.getProperty("line.separator");

    public ConfigurationFiles()
            throws NodeProviderException, DataStoreException{
        this.m_DataStore = new DataStore(false);
        // The provider is built over the store created just above, so the store must exist first;
        // both calls may fail and are passed to the caller.
        this.m_NodeProvider = new NodeProvider(m_DataStore);
    }

    /*
     * Discovers the devices in the given subnet, or starts auto discovery
     * when no subnet is given.
     */
    public void discoverDevices(String subnet) throws CLIException {
        // Initial capacity 1 growing by 1; the vector stays empty when subnet is null, and an
        // empty vector makes the overload below run auto discovery instead.
        Vector v = new Vector(1,1);
        StringBuffer exceptionDetail = new StringBuffer();

        try {
            if( subnet != null ) {
                // Resolving the text may need a name lookup; if it cannot be resolved the call
                // ends here, before any discovery, with the text as given in the message.
                v.addElement(InetAddress.getByName(subnet));
            }
            discoverDevices( v );
        } catch( UnknownHostException e ) {
            throw new CLIException(CLIException.UNABLE_TO_COMMUNICATE, MessageFormat.format(CLIResource.getString("UNKNOWN_IP_MESSAGE"), new Object[] { subnet }));
        }
    }

    /*
     * Discovers the devices in each of the given subnets, or starts auto
     * discovery when the vector is empty.
     */
    public void discoverDevices(Vector subNetMasks) throws CLIException {
        InetAddress theSubNetMask = null;
        final Object[] args = new Object[1];
        StringBuffer exceptionDetail = new StringBuffer();
        // A SYMbol device factory bound to this provider is registered on every call, before
        // either discovery path runs.
        SYMbolDeviceFactory symbolFactory = new SYMbolDeviceFactory(
                m_NodeProvider);

        m_NodeProvider.addDeviceFactory(symbolFactory);

        // Non-empty vector: each address is discovered in turn and failures are collected while
        // the loop goes on. Empty vector: auto discovery with a progress listener attached.
        if( subNetMasks.size() > 0 ) {
            for( Enumeration e = subNetMasks.elements(); e.hasMoreElements(); ) {
                boolean exceptionOccurred = false;

                // Elements must be InetAddress objects; anything else fails the cast with a
                // ClassCastException that is not caught here.
                theSubNetMask = (InetAddress) e.nextElement();
                // args is shared by every iteration and rewritten here, so each printed message
                // carries the dotted address of the current element.
                args[0] = theSubNetMask.getHostAddress();

                try {
                    // A NodeProviderException on one address only records a line in
                    // exceptionDetail, so the remaining addresses are still tried.
                    m_NodeProvider.discoverDevices(theSubNetMask);
                } catch (NodeProviderException npe) {
                    exceptionOccurred = true;
                    exceptionDetail.append(MessageFormat.format(
                            CLIResource.getString("NO_DEVICE_DISCOVERED"),
                            args));
                    exceptionDetail.append(this.NEW_LINE);
                }
                if(exceptionOccurred) {
                    if (args[0] == null) {
                        args[0] = CLIResource.getString(
                                "NO_ERROR_MESSAGE_RETURNED");
                    }

                    // Per-address failure line, printed at once; the collected detail is thrown
                    // only after the whole loop.
                    System.out.println(MessageFormat.format(
                            CLIResource.getString(
                            "AUTO_DISCOVERY_UNSUCCESSFUL"), args));
                } else {
                    System.out.println(MessageFormat.format(
                            CLIResource.getString("DEVICE_DISCOVERED"), args));
                }
            }
            // After all addresses, any failure becomes one CLIException whose text lists each
            // failed address on its own line. Example: addresses A and B with B failing prints a
            // success line for A and a failure line for B, then throws with only B's message.
            if( exceptionDetail.length() >0 ) {
                throw new CLIException(CLIException.UNABLE_TO_COMMUNICATE,exceptionDetail.toString());
            }
        } else {
            // Each event that is not the finished event prints the progress indicator with no
            // newline; the finished event ends that line and prints the success text.
            OperationProgressListener autoDiscoveryopl = new OperationProgressListener() {
                public void operationProgressed(OperationProgressEvent ope) {
                    // Event type 2 marks the end of the discovery
                    if (ope.getEventType() != OperationProgressEvent.FINISHED_EVENT) {
                        System.out.print(CLIResource
                                .getString("PROGRESS_INDICATOR"));
                        return;
                    }
                    System.out.println();
                    System.out.println(CLIResource
                            .getString("AUTO_DISCOVERY_SUCCESSFUL"));
                }
            };
            // Added before discovery starts so early events are seen, and removed in the finally
            // below so a later call does not print through a stale listener.
            m_NodeProvider.addOperationProgressListener(autoDiscoveryopl);
            System.out.println(CLIResource.getString("AUTO_DISCOVERY_STARTING"));
            try {
                m_NodeProvider.startAutoDiscovery();
            } catch( Exception e ) {
                // Any failure, checked or runtime, is reported as one communication error; the
                // cause's text is not carried into the exception.
                throw new CLIException(CLIException.UNABLE_TO_COMMUNICATE);
            } finally {
                m_NodeProvider.removeOperationProgressListener(autoDiscoveryopl);
            }
        }
        // Reached only when nothing was thrown, so a failed discovery leaves the dirty flag as it
        // was.
        m_IsDataStoreChanged = true;
    }

    /*
     * Prints the mail server, the global alerts and the alerts of each
     * storage array.
     */
    public void displayAlerts( boolean ip, boolean wwn ) throws CLIException {
        StringBuffer hostInfo = null;
        StringBuffer hostItems = null;
        StringBuffer displayItem = null;
        StringBuffer alertInfo = null;

        // Output is a header block of mail server, global alerts and the local header, printed
        // once; then, for each out-edge of each selected storage array, one address line followed
        // by that edge's alert destinations.
        DomainNode theNodes[] = m_NodeProvider.getNodes();
        int saCnt = 0;

        // An empty configuration is reported with the same error as a name filter that matches no
        // array.
        if (theNodes == null || theNodes.length < 1) {
            throw new CLIException(CLIException.NO_SA_IN_CONFIG_FILE_FOUND);
        }

        Edge theOutEdges[] = null;
        for (int nodeCount = 0; nodeCount < theNodes.length; nodeCount++) {
            DomainNode theNode = theNodes[nodeCount];

            if (theNode instanceof SADeviceNode) {
                // With m_SAName null every storage array is selected; otherwise only an exact,
                // case-sensitive name match.
                if( m_SAName == null || m_SAName.equals(theNodes[nodeCount].getName()) ) {
                    saCnt++;

                    // saCnt first reaching 1 marks the first selected array, so the header block
                    // prints once and only when there is at least one array to list.
                    if( saCnt == 1 ) {
                        // Mail Server
			StringBuffer mailInfo = new StringBuffer( getMailServer() );
			System.out.println( mailInfo );

                        // Print global Alert information
                        StringBuffer globalAlertInfo = new StringBuffer( getGlobalAlertSettings());
                        System.out.println( globalAlertInfo);

                        StringBuffer localAlert = new StringBuffer();
                        localAlert.append( SalsaResource.getString( "ALERT_LOCAL_HEADER" ));
                        System.out.println( localAlert );
                    }

                    // One output block per out-edge, so an array with several peers prints several
                    // blocks and an array with none prints nothing, though it is still counted.
                    theOutEdges = theNodes[nodeCount].getConnectivity().getOutEdges();

                    for (int edgeCount = 0; edgeCount < theOutEdges.length; edgeCount++) {
                        // Display StorageArray and Host, if connected
                        hostInfo = new StringBuffer( displayNodeAddress( theOutEdges[edgeCount], theNodes[nodeCount], ip, wwn ) );

                        // Display Alert information
                        alertInfo = new StringBuffer();

                        DomainNode toNode = theOutEdges[edgeCount].getToNode();

                        // Edge to a host node: only the array's own destinations. Edge to a server
                        // node: the array's destinations followed by the server's. Any other peer
                        // leaves alertInfo empty, which shows as NONE below.
                        if( toNode instanceof DMVHostNode ) {
                            alertInfo.append( getAlertSettings( theNodes[ nodeCount ]));

                        }
                        else if( toNode instanceof ServerNode ) {
                            alertInfo.append( getAlertSettings( theNodes[ nodeCount ]));

                            alertInfo.append( getAlertSettings( toNode ));
                        }

                        // getAlertSettings returns an empty string for no destinations, so length
                        // zero here means nothing to list.
                        if( alertInfo.length() == 0 ) {
                            alertInfo.append( new StringBuffer( "\n\t" ).append( SalsaResource.getString( "NONE" )).toString() );
                        }

                        alertInfo.append( "\n" );
                        // hostInfo already holds the tab-separated address line, so the
                        // destinations follow it directly, each on its own indented line.
                        System.out.println( hostInfo.append( alertInfo ));
                    }
                }
            }
        }
        // Arrays exist but none matched m_SAName.
        if (saCnt == 0) {
            throw new CLIException(CLIException.NO_SA_IN_CONFIG_FILE_FOUND);
        }
    }

    /*
     * Prints each storage array with its addresses.
     */
    public void displayDevices( boolean ip, boolean wwn ) throws CLIException {
        StringBuffer hostInfo = null;
        StringBuffer hostItems = null;
        StringBuffer displayItem = null;
        int saCnt = 0;

        // Same selection as displayAlerts, with one address line per out-edge and no header or
        // alert text.
        DomainNode theNodes[] = m_NodeProvider.getNodes();

        if (theNodes == null || theNodes.length < 1) {
            throw new CLIException(CLIException.NO_SA_IN_CONFIG_FILE_FOUND);
        }

        Edge theOutEdges[] = null;
        for (int nodeCount = 0; nodeCount < theNodes.length; nodeCount++) {
            DomainNode theNode = theNodes[nodeCount];

            if (theNode instanceof SADeviceNode) {
                if( m_SAName == null || m_SAName.equals(theNodes[nodeCount].getName()) ) {
                    saCnt++;

                    // An array with no out-edges is counted in saCnt but prints nothing.
                    theOutEdges = theNodes[nodeCount].getConnectivity().getOutEdges();

                    for (int edgeCount = 0; edgeCount < theOutEdges.length; edgeCount++) {
                        // Display StorageArray and Host, if connected
                        hostInfo = new StringBuffer( displayNodeAddress( theOutEdges[edgeCount], theNodes[nodeCount], ip, wwn ) );

                        System.out.println( hostInfo );
                    }
                }
            }
        }
        // Storage arrays exist, but none matched m_SAName.
        if (saCnt == 0) {
            throw new CLIException(CLIException.NO_SA_IN_CONFIG_FILE_FOUND);
        }
    }

    /*
     * Construct the hostInfo string, based on the edge type
     */
    private String displayNodeAddress( Edge edge, DomainNode node, boolean ip, boolean wwn ) {
        // The line starts with the array name, then tab-separated fields: the world wide name when
        // wwn is true, then one field per address, IP when ip is true and host name otherwise.
        StringBuffer hostInfo = new StringBuffer( node.getName() );
        SANicAndLocationInfo[] nicsInfo = null;
        String hostAddress = null;
        DomainNode toNode = edge.getToNode();

        if( wwn ) {
            hostInfo.append( new StringBuffer( "\t").append( node.getWorldWideName() ).toString() );
        }

        // For a host edge the addresses come from the array's own node info, read as NIC and
        // location records, one field per NIC.
        if( toNode instanceof DMVHostNode ) {
            // From Node is Storage array; To Node is the host
            nicsInfo = (SANicAndLocationInfo[]) node.getNodeInfo();

            for( int svrIndex = 0; svrIndex < nicsInfo.length; svrIndex++ ) {
                if( ip ) {
                    hostInfo.append( new StringBuffer( "\t" ).append( nicsInfo[svrIndex].getNicIp().getHostAddress() ).toString() );
                }
                else {
                    hostInfo.append( new StringBuffer( "\t" ).append( nicsInfo[svrIndex].getHostName() ).toString() );
                }

            }
        }
        else if( toNode instanceof ServerNode ) {
            // To Node is the managing server
            InetAddress[] addresses = (InetAddress[]) toNode.getNodeInfo();

            // For a server edge the addresses are the managing server's InetAddress list from the
            // to-node, not the array's. Example: array A, wwn and ip both true, server with two
            // addresses gives A, the wwn, then both IPs, all tab-separated. Any other peer type
            // gives only the name and optional wwn.
            for( int svrIndex = 0; svrIndex < addresses.length; svrIndex++ ) {
                if( ip ) {
                    hostInfo.append( new StringBuffer( "\t" ).append( addresses[ svrIndex ].getHostAddress()).toString());
                }
                else {
                    // InetAddress.getHostName may perform a reverse lookup when the address was
                    // created without a name.
                    hostInfo.append( new StringBuffer( "\t" ).append( addresses[ svrIndex ].getHostName()).toString());
                }
            }
        }

        return hostInfo.toString();
    }


    /*
     * Returns the storage arrays that are managed through an agent on one of
     * the given IPs, otherwise NULL is returned.
     * userSpecifiedIPs contains the IP address of the managing host. Even if
     * one of them matches it is a match path.
     */
    private DomainNode[] getAgentAttachSubsetWithIPs(DomainNode nodes[],
            Vector userSpecifiedIPs) {
        // null, not an empty array, signals no match; getSANode tests for null to decide its
        // fallback and error.
        DomainNode retNodes[] = null;
        ArrayList agentAttachList = new ArrayList();

        for( int saIndex = 0 ; saIndex < nodes.length ; saIndex++ ) {
            if( !(nodes[saIndex] instanceof SADeviceNode) )
                continue;
            // Kept when any server managing the array has one of the given IPs; see
            // isAgentManaged.
            if( isAgentManaged( nodes[saIndex], userSpecifiedIPs ) ) {
                agentAttachList.add( nodes[saIndex] );
            }
        }
        if( agentAttachList.size() > 0 ) {
            retNodes = (DomainNode[]) agentAttachList.toArray( new DomainNode[ agentAttachList.size() ] );
        }
        return retNodes;
    }


    /*
     * Returns the alert details for the given node address.
     */
    private String getAlertSettings( DomainNode node ) {
        // Each destination is added as a newline and tab followed by its display text; a null or
        // empty array yields an empty string, which callers turn into NONE.
        StringBuffer alertInfo = new StringBuffer();

        // Get alert settings for the node
        AlertSetting[] settings = node.getAlertSettings();

        // Construct alert information string
        if( settings != null ) {
            for( int alertSettingCount = 0; alertSettingCount < settings.length; alertSettingCount++ ) {
                alertInfo.append( new StringBuffer( "\n\t" ).append( settings[alertSettingCount].getDestinationDisplay() ).toString());
            }
        }

        return( alertInfo.toString() );
    }

    /*
     * Returns the storage arrays whose nic IPs match the given IPs, otherwise
     * NULL is returned.
     */
    private DomainNode[] getDirectAttachSubsetWithIPs(DomainNode nodes[],
            Vector userSpecifiedIPs ) {
        // Same shape as the agent variant, but the test is isMatchingIP against the array's own
        // NIC addresses; null on no match.
        DomainNode retNodes[] = null;
        ArrayList directAttachList = new ArrayList();

        for( int saIndex = 0 ; saIndex < nodes.length ; saIndex++ ) {
            if( !(nodes[saIndex] instanceof SADeviceNode) )
                continue;
            if( isMatchingIP( nodes[saIndex], userSpecifiedIPs ) ) {
                directAttachList.add( nodes[saIndex] );
            }
        }
        if( directAttachList.size() > 0 ) {
            retNodes = (DomainNode[]) directAttachList.toArray( new DomainNode[ directAttachList.size() ] );
        }
        return retNodes;
    }


    /**
     * Global alerts are those stored on the first host node found; the result is a newline, the
     * global header and that node's destinations, or NONE.
     */
    private String getGlobalAlertSettings() {
        DomainNode[] nodes = m_NodeProvider.getNodes();
        StringBuffer globalAlertInfo = new StringBuffer( new StringBuffer( "\n" ).append( SalsaResource.getString( "ALERT_GLOBAL_HEADER" ) ).toString() );

        StringBuffer alertInfo = null;

        if( nodes != null ) {
            // Append Global Alert Information
            alertInfo = new StringBuffer();

            // Returns at the first DMVHostNode, so later host nodes are not read; alertInfo is new
            // at that point, so the empty check sees only this node's output.
            for( int count = 0; count < nodes.length; count++ ) {
                if( nodes[count] instanceof DMVHostNode ) {
                    alertInfo.append( getAlertSettings( nodes[ count ] ));

                    if( alertInfo.length() == 0 ) {
                        alertInfo.append( new StringBuffer( "\n\t" ).append( SalsaResource.getString( "NONE" )).toString() );
                    }

                    alertInfo.append( "\n" );

                    globalAlertInfo.append( alertInfo );
                    return globalAlertInfo.toString();
                }
            }
        }
        // Reached when the provider has no nodes or none of them is a host node.
        globalAlertInfo.append( new StringBuffer( "\n\t" ).append( SalsaResource.getString( "NONE" )).toString() );
        return globalAlertInfo.toString();
    }

    /*
     * Returns the mail server name and the sender address.
     */
    private String getMailServer() {
        // The values are read through a new AlertManager over the shared store and provider on
        // each call.
        StringBuffer mailInfo = new StringBuffer( SalsaResource.getString( "MAIL_SERVER_HEADER" ));
        AlertManager alertMgr = new AlertManager( m_DataStore, m_NodeProvider );

        // When either value is set both are printed on one line, separated by a space; when both
        // are null, NONE is printed.
        if( alertMgr != null && ( alertMgr.getMailServerName() != null || alertMgr.getMailSenderAddr() != null ) ) {
            mailInfo.append( new StringBuffer( "\n" ).append( alertMgr.getMailServerName() ).append( " " )
                    .append( alertMgr.getMailSenderAddr() ).toString() );
        }
        else {
            mailInfo.append( new StringBuffer( "\n\t" ).append( SalsaResource.getString( "NONE" )).toString() );
        }

        return mailInfo.toString();
    }

    /**
     * Check the DataStore for the default host node. This is needed for
     * global alerts.
     */
    private DomainNode getDefaultHostNode(DomainNode[] nodes)
                 throws CLIException {
        int nodeCnt = 0;
        DomainNode retNode = null;
        boolean defaultHostNodeFound = false;

        // nodes must be non-null; getNodeToModify checks this before calling.
        nodeCnt = nodes.length;

        // Check the DataStore for the default host node. This is needed for
        // global alerts.

        for( int nodeCount = 0; nodeCount < nodeCnt; nodeCount++ ) {
            // Stops at the first DMVHostNode; after a full loop with no match retNode holds the
            // last node, which is why the found flag, not retNode, decides the result.
            retNode = nodes[nodeCount];
            if( retNode instanceof DMVHostNode ) {
                defaultHostNodeFound = true;
                break;
            }
        }
        // No host node gives a communication error rather than a null return.
        if ( !defaultHostNodeFound ) {
            throw new CLIException(CLIException.UNABLE_TO_COMMUNICATE);
        }

        return( retNode );
    }


    /*
     * Finds the storage array with the given name or world wide name and
     * returns a device coupler initialized with its link paths.
     */
    public DeviceCoupler getDeviceCoupler( String saName, String wwn )
            throws CLIException, ClassNotFoundException, InstantiationException,
                    IllegalAccessException, DeviceCouplerCreationException {
        boolean saFound = false;
        int matchCount = 0;
        DomainNode[] clients = null;

        String className = null;

        SALinkPath[] saLinkPathArray = null;
        DomainNode[] nodes = null;
        LinkPath[] linkPaths = null;

        // Remember the passed values
        if( saName != null ) {
            // An empty name is replaced by the resource text used for unnamed nodes, so an array
            // without a name can still be selected by passing an empty string.
            if( saName.equals( "" ) ) {
                m_SAName = SalsaResource.getString( "NODE_UNNAMED_NAME" );
            }
            else {
                m_SAName = saName;
            }
        }
        else if( wwn != null ) {
            // The wwn is stored only when no name was passed, so a name always takes priority.
            m_WWName = wwn;
        }

        // Get all nodes
        nodes = m_NodeProvider.getNodes();

        // Find the matching SA
        for( int nodeIndex = 0; nodeIndex < nodes.length; nodeIndex++ ) {
            // Only storage arrays are counted or matched; host and server nodes are skipped.
            if( ! ( nodes[ nodeIndex ] instanceof SADeviceNode ) ) {
                continue;
            }

            // matchCount counts every storage array, matched or not, so zero means the
            // configuration holds none. With both filters null every array matches, so one array
            // is selected and a second one throws the non-unique error.
            matchCount++;

            // Check names and wwn
            if( m_SAName != null ) {
                // Name passed to constructor
                if( !m_SAName.equals( nodes[ nodeIndex ].getName() ) ) {
                        // Name not equal
                    continue;
                }
            }
            else if( ( m_WWName != null ) && ( ( m_WWName.equals( nodes[ nodeIndex ].getWorldWideName() ) == false ) ) ) {
                // World Wide Name passed but not equal
                    continue;
            }

            // SA found
            if( saFound ) {
                // SA Already found
                throw new CLIException(CLIException.NON_UNIQUE_SA_NAME_IN_CONFIG_FILE);
            }

            // Set the LinkPaths for this SA
            saFound = true;
            // Only the first out-edge's link paths are used, so a matched array must have at least
            // one out-edge.
            linkPaths = ( (SADeviceNode) nodes[ nodeIndex ] ).getConnectivity().getOutEdges()[0].getLinkPath();

            // Load SA Info for management class name
            loadSAInfo( linkPaths );
            // loadSAInfo runs at the first match, before a second match can throw the non-unique
            // error, so an ambiguous selection may contact an array before failing.
            className = m_SAInfo.getManagementClassName();
        } // nodes.length

        // No storage arrays at all gives a different error from arrays present but none matching
        // the name or wwn.
        if ( matchCount == 0 ) {
            throw new CLIException(CLIException.NO_SA_IN_CONFIG_FILE_FOUND);
        } else if ( !saFound) {
            if( m_SAName != null ) {
                // SA name passed, not found
                throw new CLIException(CLIException.SANAME_NOT_IN_CONFIG_FILES);
            } else {
                throw new CLIException(CLIException.WWNAME_NOT_IN_CONFIG_FILES);
            }
        }

        // Each link path is cast to SALinkPath, as DeviceCoupler.initialization takes that type.
        saLinkPathArray = new SALinkPath[linkPaths.length];
        for( int linkPathsCount = 0 ; linkPathsCount < linkPaths.length ; linkPathsCount++ ) {
            saLinkPathArray[linkPathsCount] = (SALinkPath)linkPaths[linkPathsCount];
        }

        // The class named in the array's info is loaded by reflection and needs a public
        // no-argument constructor; it must implement DeviceCoupler or the cast fails.
        DeviceCoupler sa = (DeviceCoupler) ( Class.forName( className ).newInstance() );
        // The new coupler gets all link paths of the selected array, in the order the edge gave
        // them.
        sa.initialization( saLinkPathArray );
        return sa;
    }

    /**
     * Finds the node whose alert settings are to be modified: the default
     * host node when nothing is selected, otherwise the matching server or
     * storage array node.
     */
    private DomainNode getNodeToModify(Vector userSpecifiedIPs, String snmpHost, String saName, String serverName, String wwName ) throws CLIException {
        DomainNode[] nodes = null;
        nodes = m_NodeProvider.getNodes();

        // Null or empty node list fails before any selection is attempted.
        if ( (nodes == null) || (nodes.length < 1) ) {
            throw new CLIException(CLIException.NO_SA_IN_CONFIG_FILE_FOUND);
        }
        // Case 2 - if no -s or -w is specified, get the default host name to
        // alter.
        if( ( ( userSpecifiedIPs == null ) || ( userSpecifiedIPs.size() < 1 ) )  &&
            (saName == null || saName.length() < 1 ) &&
            (serverName == null || serverName.length() < 1 ) &&
            (wwName == null || wwName.length() < 1 ) ) {
                // Case 2 - if no -s or -w is specified, get the default host name to
                // alter.

                return( getDefaultHostNode( nodes ) );

        }
        else {
            // A non-null serverName, even an empty one, routes to getServerNode; otherwise
            // getSANode applies the name, wwn and IP filters.
            if( serverName != null ) {
                // Case 5 - User entered -h serverName
                return( getServerNode( userSpecifiedIPs, nodes, serverName ));
            }
            else {
                // Case 1, 3 and 4
                return( getSANode( userSpecifiedIPs, nodes, saName, wwName ));
            }
        }
    }



    /**
     * This methods returns the SAInfo object that has been found while
     * communicating with the catalyst.
     */
    public SAInfo getSAInfo() {
            // null until getDeviceCoupler has bound to an array, and it keeps the last successful
            // result afterwards.
            return m_SAInfo;
    }

    /*
     * This method finds the storage array node for creating/modifying alerts.
     */
    private DomainNode getSANode( Vector userSpecifiedIPs, DomainNode[] nodes, String saName, String wwName ) throws CLIException {
        DomainNode storageArray = null;
        // Filters narrow in order: name, then wwn, then IPs; each step starts from the previous
        // result, so every given criterion must hold for the chosen array.
        DomainNode[] queryNodes = nodes;
        DomainNode[] subsetNodes = null;

        // The name match here ignores case, unlike the case-sensitive filter used by the display
        // methods.
        if (saName != null) {
            subsetNodes = getSubsetWithName( queryNodes, saName );
            if (subsetNodes == null) {
                throw new CLIException(CLIException.SANAME_NOT_IN_CONFIG_FILES);
            }
            queryNodes = subsetNodes;
        }
        if ( wwName != null ) {
            subsetNodes = getSubsetWithWWN( queryNodes, wwName );
            if (subsetNodes == null) {
                throw new CLIException(CLIException.WWNAME_NOT_IN_CONFIG_FILES);
            }
            queryNodes = subsetNodes;
        }
        // Arrays whose own NICs match the IPs are preferred; only when none match does the search
        // fall back to arrays managed through a server at those IPs.
        if( userSpecifiedIPs.size() >  0 ) {
            subsetNodes = getDirectAttachSubsetWithIPs(queryNodes,
                                                      userSpecifiedIPs);
            if (subsetNodes != null) {
                queryNodes = subsetNodes;
            } else {
                subsetNodes = getAgentAttachSubsetWithIPs(queryNodes,
                                                    userSpecifiedIPs);
                // The error names the most specific criterion given: wwn first, then name, else
                // the IPs alone.
                if (subsetNodes == null) {
                    if (wwName != null) {
                        throw new CLIException(CLIException.WWNAME_NOT_AT_ADDRESS);
                    } else if (saName != null) {
                        throw new CLIException(CLIException.SANAME_NOT_AT_ADDRESS);
                    } else {
                        throw new CLIException(CLIException.UNKNOWN_IP);
                    }
                }
                queryNodes = subsetNodes;
            }
        }

        // Example: a name shared by two arrays, with no wwn or IP to narrow it, throws here;
        // exactly one array left is returned.
        if (queryNodes.length > 1) {
            throw new CLIException(CLIException.NON_UNIQUE_SA_NAME_IN_CONFIG_FILE);
        }
        storageArray = queryNodes[0];

        return( storageArray );
    }

    /*
     * This method finds the Server node for creating/modifying alerts.
     */
    private DomainNode getServerNode( Vector userSpecifiedIPs, DomainNode[] nodes, String serverName ) throws CLIException {
        DomainNode serverNode = null;
        DomainNode theNode = null;
        boolean matchFound = false;
        // Find match on Server Name
        for( int nodeIndex = 0; nodeIndex < nodes.length; nodeIndex++ ) {
            theNode = nodes[nodeIndex];

            if( theNode instanceof ServerNode) {
                if( theNode.getName().equalsIgnoreCase( serverName ) ){
                    matchFound = true;
                    serverNode = theNode;
                    break;
                }
            }
        }

        // With exactly one IP given the named server must also own that address; with none or two
        // IPs the name alone decides.
        if( matchFound && userSpecifiedIPs.size() == 1 ) {
            // Name is specified along with IP; confirm if they match
            if( !isMatchingIP( serverNode, userSpecifiedIPs )) {
                throw new CLIException(CLIException.NO_HOST_AT_ADDRESS);
            }
        }

        if( !matchFound ) {
            throw new CLIException(CLIException.NO_HOST_AT_ADDRESS);
        }

        return( serverNode );
    }

    /*
     * This method returns the filtered input with doamin nodes matching the
     * name.
     */
    private DomainNode[] getSubsetWithName( DomainNode[] nodes,
            String saName ) {
        DomainNode retNodes[] = null;
        DomainNode theNode = null;
        ArrayList nameSubsetList = new ArrayList();

        // Only storage arrays are considered; null on no match, which getSANode turns into the
        // name-not-found error.
        for( int nodeIndex = 0 ; nodeIndex < nodes.length ; nodeIndex++ ) {
            theNode = nodes[nodeIndex];
            if( !(theNode instanceof SADeviceNode) )
                continue;

            if( theNode.getName().equalsIgnoreCase( saName ) ) {
                // Array name matches
                nameSubsetList.add( theNode );
            }
        }

        if( nameSubsetList.size() > 0 ) {
            retNodes = (DomainNode[])
                nameSubsetList.toArray( new DomainNode[ nameSubsetList.size() ]);
        }

        return retNodes;
    }


    /*
     * This method returns the filtered input with doamin nodes matching the
     * WWN.
     */
    private DomainNode[] getSubsetWithWWN( DomainNode[] nodes,
            String wwn ) {
        DomainNode retNodes[] = null;
        DomainNode theNode = null;
        ArrayList wwnSubsetList = new ArrayList();

        for( int nodeIndex = 0 ; nodeIndex < nodes.length ; nodeIndex++ ) {
            theNode = nodes[nodeIndex];
            if( !(theNode instanceof SADeviceNode) )
                continue;

            // The world wide name text is compared ignoring case; null on no match, which
            // getSANode turns into the wwn-not-found error.
            if( theNode.getWorldWideName().equalsIgnoreCase( wwn ) ) {
                wwnSubsetList.add( theNode );
            }
        }

        if( wwnSubsetList.size() > 0 ) {
            retNodes = (DomainNode[])
                wwnSubsetList.toArray( new DomainNode[ wwnSubsetList.size() ]);
        }
        return retNodes;
    }



    /*
     * Returns if one of the server IPs managing the 'node' matches one of the
     * specified IPs.
     */
    private boolean isAgentManaged ( DomainNode node, Vector userSpecifiedIPs ) {
        InetAddress serverIPs[] = null;

        if( !(node instanceof SADeviceNode) )
                return false;

        // getServerIPs gives the addresses of the servers managing the array; null means no server
        // and so no agent match.
        serverIPs = ( (SADeviceNode) node).getServerIPs();
        if( serverIPs == null )
            return false;

        for( int ipCnt = 0 ; ipCnt < serverIPs.length ; ipCnt++ ) {
            // Vector.contains compares with InetAddress.equals, which compares the addresses, so
            // any one shared address is enough.
            if (userSpecifiedIPs.contains(serverIPs[ipCnt])) {
                return true;
            }
        }
        return false;
    }


    /*
     * Checks if the nic IP specified by the user has the match.
     */
    private boolean isMatchingIP( DomainNode theNode, Vector userSpecifiedIPs ) {
        // Find the servers matching user specified IP addresses
        Object[] nicOrServerIPs = theNode.getNodeInfo();
        // userSpecifiedIPs must hold at least one address, because element 0 is read for each
        // node-info entry.
        InetAddress theIP = null;
        int matchCount = 0;

        // Node info holds InetAddress entries for a server node and NIC records for an array; the
        // loop counts entries equal to either of the first two user IPs.
        for( int nicOrServerIndex = 0; ( ( nicOrServerIPs != null ) && ( nicOrServerIndex < nicOrServerIPs.length ) ); nicOrServerIndex++ ) {
            if( theNode instanceof ServerNode ) {
                theIP = (InetAddress) nicOrServerIPs[nicOrServerIndex];
            }
            else {
                theIP = ( (SANicAndLocationInfo) nicOrServerIPs[nicOrServerIndex]) .getNicIp();
            }
            // Check match
            if (theIP.equals(userSpecifiedIPs.elementAt(0))
                || ( (userSpecifiedIPs.size() == 2)
                     && theIP.equals(userSpecifiedIPs.elementAt(1)))) {
                matchCount++;
            }
        }
        // One IP needs exactly one matching entry and two IPs need exactly two. Example: user IPs
        // a and b against NICs a and b counts 2 and matches; against NICs a and c counts 1 and
        // fails.
        if( userSpecifiedIPs.size() == 2 ) {
            if( matchCount == 2 ) {
                return true;
            }
        }
        else {
            if( matchCount == 1 ) {
                return true;
            }
        }
        return false;
    }

    /*
     * Will load SAInfo to find out the management class of a passed
     * LinkPath[]
     */
    private void loadSAInfo( LinkPath[] linkPaths ) throws CLIException {
            SAInfo saInfo = null;
            SALinkPathImpl saLinkPath = null;

            // Walk through the LinkPaths, trying to connect via TCP/IP
            for( int linkPathsCount = 0; linkPathsCount < linkPaths.length; linkPathsCount++) {
                // Each path is tried in order; the first one whose bind returns OK supplies the
                // array info and stops the loop.
                saLinkPath = ( (SALinkPathImpl) linkPaths[linkPathsCount] );
                try {
                    // Opens a SYMbol API client to this path's IP on the factory's port; any
                    // exception on a path is caught and the next path is tried.
                    SYMbolAPIClientV1 symbol = new SYMbolAPIClientV1 (saLinkPath.getIPAddress(), SYMbolDeviceFactory.SYMBOL_PORT, true);

                    //Create controller reference object.
                    ControllerRef controllerRef = new ControllerRef();
                    // The descriptor pairs this path's controller reference token with the array's
                    // world wide name, so the bind targets that controller of that array.
                    controllerRef.setRefToken( saLinkPath.getControllerRef() );

                    //Create sa id object.
                    SAIdentifier saId = new SAIdentifier();
                    saId.setWorldWideName (saLinkPath.getSAId());

                    // Create controller descriptor.
                    ControllerDescriptor ctrlDescriptor = new ControllerDescriptor();
                    ctrlDescriptor.setControllerRef(controllerRef);
                    ctrlDescriptor.setSaId(saId);

                    // Bind to the controller specified and check return status.
                    if( ( symbol.bindToController( ctrlDescriptor ).getValue()
                            == ReturnCode.RETCODE_OK ) ) {
                        saInfo = symbol.getSAInfo();
                        break;
                    }
                } catch( Exception ce ) {
                }
            }
            // Only when every path failed or the array has no paths.
            if( saInfo == null ) {
                    throw new CLIException(CLIException.UNABLE_TO_COMMUNICATE);
            }
            // m_SAInfo changes only on success, so a failure keeps any earlier value.
            m_SAInfo = saInfo;
    }


    /*
     * Find if the node has an entry for the destination, if it is same as the
     * one specified by the user.
     * if add flag is true, add the setting to node's alert setting, otherwise,
     * delete the entry from the node's alert setting.
     */
    private void modifyAlertSettings(boolean add, DomainNode node,
            AlertSetting setting )
            throws DataStoreException, CLIException {
        AlertSetting settings[] = null;
        AlertSetting newSettings[] = null;
        AlertManager alertMgr = null;
        Object destChange = setting.getDestination();
        boolean destinationFound = false;
        Vector newSettingsVector = null;

        alertMgr = new AlertManager(m_DataStore, m_NodeProvider);
        settings = node.getAlertSettings();

        // No existing settings: an add stores a one-element array, and a delete fails because
        // nothing can match.
        if( ( settings == null ) || ( settings.length < 1 ) ) {
            if( add ) {
                newSettings = new AlertSetting[1];
                newSettings[ 0 ] = setting;
                node.setAlertSettings( newSettings );
                // Flushed straight away, the same as in the general path below.
                m_NodeProvider.flush();
            } else {
                throw new CLIException(CLIException.UNEXIST_ALERT_DESTINATION);
            }
            return;
        }

        // Rebuilds the list, keeping every setting whose destination differs from the given one.
        newSettingsVector = new Vector( 0,1 );

        for( int setCount = 0; setCount < settings.length; setCount++ ) {
            // Destinations of different runtime classes are kept without being compared.
            if( destChange.getClass() != settings[ setCount ].getDestination().getClass() ) {
                newSettingsVector.addElement( settings[ setCount ] );
                continue;
            }

            // String destinations compare ignoring case; any other destination uses equals.
            if( destChange instanceof String ) {
                if( !((String)destChange).equalsIgnoreCase( (String)settings[ setCount ].getDestination() )) {
                    newSettingsVector.addElement( settings[ setCount ] );
                } else {
                    // The destination matches - true alarm!!
                    destinationFound = true;
                }
            }
            else {
                if( !destChange.equals( settings[ setCount ].getDestination() )) {
                    newSettingsVector.addElement( settings[ setCount ] );
                } else {
                    // The destination matches - true alarm!!
                    destinationFound = true;
                }
            }
        } //nodes.length

        // An add first drops any setting with an equal destination and then appends the new one at
        // the end, so adding again replaces rather than duplicates. Example: destinations x and y,
        // adding y gives x then the new y.
        if( add ) {
            // Add new setting
            newSettingsVector.addElement( setting );
        } else {
            // Checking if deleting a nonexistent Setting
            if( !destinationFound ) {
                // Deleting a destination the node does not hold is an error, and the node is left
                // unchanged.
                throw new CLIException(CLIException.UNEXIST_ALERT_DESTINATION);
            }
        }


        // Set the new settings for alerts
        newSettings = new AlertSetting[newSettingsVector.size()];
        // The new array is set on the node and flushed; for an add it is never empty.
        newSettingsVector.copyInto( newSettings );
        node.setAlertSettings( newSettings );
        m_NodeProvider.flush();
        return;
    }


    /*
     * Adds or removes an e-mail alert destination on the selected node.
     */
    public void modifyEmailAlerts(boolean add, String email,
            Vector userSpecifiedIPs, String saName, String serverName, String wwName )
            throws DataStoreException, CLIException {
        // No SNMP host applies to e-mail, so null is passed for it.
        DomainNode nodeModified = getNodeToModify( userSpecifiedIPs, null, saName, serverName, wwName );
        AlertSetting theSetting = new SMTPAlertSetting( email );

        modifyAlertSettings( add, nodeModified, theSetting );
        // Set only when the change succeeded, since any exception above leaves this line
        // unreached.
        m_IsDataStoreChanged = true;
    }


    /*
     * Adds or removes an SNMP trap destination on the selected node.
     */
    public void modifySnmpTraps(boolean add, String snmpCommunity,
            String snmpHost, Vector userSpecifiedIPs, String saName, String serverName, String wwName )
            throws DataStoreException, CLIException {
        DomainNode nodeModified = getNodeToModify( userSpecifiedIPs, snmpHost, saName, serverName, wwName );
        // The setting built from the community and host is matched against existing ones by its
        // destination in modifyAlertSettings.
        AlertSetting theSetting = new SNMPAlertSetting( snmpCommunity, snmpHost );
        modifyAlertSettings( add, nodeModified, theSetting );
        // Set only after the change succeeded, so notifyMonitor sends the update.
        m_IsDataStoreChanged = true;
    }

    /*
     * If the data is updated, send Email/Trap configuration information to Monitor
     */
    public void notifyMonitor() throws CLIException {
        if( m_IsDataStoreChanged ) {
            try {
                // A missing PM configuration file returns without error and keeps the flag set;
                // unreadable or non-numeric content is reported as a corrupted file.
                m_PMClient = new PMClient();
            } catch( FileNotFoundException e ) {
                return;
            } catch( IOException ioe ) {
                throw new CLIException(CLIException.PM_CONFIG_FILE_CORRUPTED);
            } catch( NumberFormatException nfe ) {
                throw new CLIException(CLIException.PM_CONFIG_FILE_CORRUPTED);
            }

            try {
                // A failed connection also returns quietly with the flag still set, so a later
                // call tries again.
                m_PMClient.connectToPM();
            } catch (Exception e) {
                return;
            }

            try {
                // A failed notify throws, but the finally block still closes the socket first.
                m_PMClient.notifyUpdate();
            } catch (Exception e) {
                throw new CLIException(CLIException.UNABLE_TO_COMMUNICATE_TO_PM);
            } finally {
                m_PMClient.closeConnectionSocket();
            }

            // Cleared only after a successful notify, so the same changes are not sent twice.
            m_IsDataStoreChanged = false;
        }
    }

    /*
     * Stores the mail server and the sender address for alerts.
     */
    public void setMailServerData( String mailServer, String senderAddr )
                throws UnknownHostException, DataStoreException {
        AlertManager alertMgr = null;

        // A new AlertManager over the shared store takes both values, and setAlertGlobals then
        // applies them together.
        alertMgr = new AlertManager( m_DataStore, m_NodeProvider );
        alertMgr.setMailServerName( mailServer );
        alertMgr.setMailSenderAddr( senderAddr );
        alertMgr.setAlertGlobals();

        // Reached only when the calls above did not throw.
        m_IsDataStoreChanged = true;
    }
}
