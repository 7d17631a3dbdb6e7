package zaltevo.dmv.internal;

import zaltevo.shared.LinkPath;

import java.io.Serializable;
import java.util.Vector;

/**
 * A link of the device graph from a node to the node that manages it (a storage
 * array to this host or to a host agent's server, a server to this host), with
 * the management paths it stands for.
 */
public class Edge implements Serializable
{
	private DomainNode m_FromNode;

	private DomainNode m_ToNode;

	private LinkPath[] m_LinkPaths;

	private int m_Version = 1;

	private static final long serialVersionUID = -6410972268305418226L;

	public Edge(DomainNode fromNode, DomainNode toNode, LinkPath[] linkPaths)
	{
		m_FromNode = fromNode;
		m_ToNode = toNode;
		m_LinkPaths = linkPaths;
	}

	/**
	 * @return true for an edge between the same two nodes
	 */
	public boolean equals(Object obj)
	{
		// Link paths are not compared. Two edges between the same nodes are equal whatever paths
		// they carry.
		if (!(obj instanceof Edge))
			return false;

		Edge other = (Edge) obj;

		return m_FromNode.equals(other.m_FromNode) && m_ToNode.equals(other.m_ToNode);
	}

	public int hashCode()
	{
		// Uses node types only, which keeps it consistent with equals as long as equal nodes have
		// the same type. Every server-to-host edge hashes to 1*31+0 = 31.
		return m_FromNode.getNodeType() * 31 + m_ToNode.getNodeType();
	}

	public DomainNode getFromNode()
	{
		return m_FromNode;
	}

	public LinkPath[] getLinkPath()
	{
		return m_LinkPaths;
	}

	public DomainNode getToNode()
	{
		return m_ToNode;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer("Edge -- from: ");

		buffer.append(m_FromNode.getName()).append(" to: ").append(m_ToNode.getName());

		// m_LinkPaths must not be null.
		for (int i = 0; i < m_LinkPaths.length; i++)
			buffer.append("\n\t").append(m_LinkPaths[i]);

		return buffer.toString();
	}

	/**
	 * Adds the paths of the other edge, replacing those it already has.
	 */
	synchronized void updateStates(Edge otherEdge)
	{
		// Paths match by LinkPath.equals. Known paths keep their places and new ones are appended:
		// own [a,b] with other [b',c] gives [a,b',c].
		Vector paths = new Vector();
		LinkPath[] otherPaths = otherEdge.getLinkPath();

		for (int i = 0; i < m_LinkPaths.length; i++)
			paths.addElement(m_LinkPaths[i]);

		for (int i = 0; i < otherPaths.length; i++)
		{
			int index = paths.indexOf(otherPaths[i]);

			if (index < 0)
				paths.addElement(otherPaths[i]);
			else
				paths.setElementAt(otherPaths[i], index);
		}

		m_LinkPaths = new LinkPath[paths.size()];
		paths.copyInto(m_LinkPaths);
	}
}
