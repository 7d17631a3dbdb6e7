package zaltevo.dmv.internal;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class defines the connectivity for a specific node.
 */
public class Connectivity implements Serializable
{
	/**
	 * Holds Edge objects. Duplicates are found with Edge.equals, not by identity.
	 */
	private Vector		m_OutEdges;

	private Vector		m_InEdges;

	private int			m_Version = 1;

	private static final long serialVersionUID = -4151566662229525143L;


	/**
	 * Default constructor.
	 */
	public Connectivity()
	{
		m_OutEdges = new Vector();
		m_InEdges = new Vector();
	}


	/**
	 * Defines the connectivity for this node, by indicating  all the
	 * InEdges or outEdges that are interesting to this Node.From
	 * each edge we would need to get the from node, to node to being walking
	 * the edge.
	 * 
	 * @param inEdges -- In edges relative to this node.
	 * @param outEdges -- Out edges relative to this node.
	 */
	public Connectivity(Edge[] inEdges, Edge[] outEdges)
	{
		// Null arrays give empty lists. The elements are copied into new vectors, so later changes
		// to the arrays do not reach this object.
		m_OutEdges = new Vector();
		m_InEdges = new Vector();
		int i;

		if (inEdges != null)
		{
			for (i = 0; i < inEdges.length; i++)
			{
				m_InEdges.addElement(inEdges[i]);
			}
		}

		if (outEdges != null)
		{
			for (i = 0; i < outEdges.length; i++)
			{
				m_OutEdges.addElement(outEdges[i]);
			}
		}

	}


	/**
	 * Adds the InEdge to the vector if not already present, otherwise
	 * updates the states of the existing edge.
	 * @param edge -- The new Edge to be added.
	 */
	void addInEdge(Edge edge)
	{
		Edge tempEdge;


		// The scan and the append run under one lock on the vector, so two callers cannot both
		// append equal edges.
		synchronized (m_InEdges)
		{
			for (Enumeration listOfEdges = m_InEdges.elements() ; listOfEdges.hasMoreElements() ;)
			{
				tempEdge = (Edge) listOfEdges.nextElement();
				// For an equal edge, the stored object stays and takes the new states; the
				// argument itself is not stored.
				if (tempEdge.equals(edge))
				{
					tempEdge.updateStates(edge);
					return;
				}

			}
			m_InEdges.addElement(edge);
		}
	}


	/**
	 * Adds the Out edge to the vector if not already present and,
	 *  if the from node is a SADeviceNode (node type 2), notifies it
	 *  through edgeChanged(true).
	 *
	 * @param edge -- The new Edge to be added.
	 */
	void addOutEdge(Edge edge)
	{
		Edge tempEdge;
		DomainNode nodeInQuestion;


		synchronized (m_OutEdges)
		{
			for (Enumeration listOfEdges = m_OutEdges.elements() ; listOfEdges.hasMoreElements() ;)
			{
				tempEdge = (Edge) listOfEdges.nextElement();

				if (tempEdge.equals(edge))
				{
					tempEdge.updateStates(edge);
					// An update returns here, so edgeChanged(true) fires only when a new out edge
					// was added.
					return;
				}

			}
			m_OutEdges.addElement(edge);
		}

		// The node is notified outside the lock on m_OutEdges.
		nodeInQuestion = edge.getFromNode();

		if (nodeInQuestion.getNodeType() == DomainNode.NODE_TYPE_SADEVICE_NODE)
			((SADeviceNode) nodeInQuestion).edgeChanged(true);

	}


	/**
	 * It returns the InEdges  relative to this node.
	 *
	 * @return Edge[] -- Edges pointing into this node or immediately
	 * visible getting into this node.
	 */
	public Edge[] getInEdges()
	{
		// Trimming only shrinks capacity. The returned array is new, but its Edge objects are
		// shared with this object.
		m_InEdges.trimToSize();
		Edge[] inedges = new Edge[m_InEdges.size()];
		m_InEdges.copyInto(inedges);

		return(inedges);
	}


	/**
	 * It returns the out bound  Edges  relative to this node.
	 *
	 * @return Edge[] -- Edges traversing away from  this node,
	 * or immediately
	 * visible getting out this node.
	 */
	public Edge[] getOutEdges()
	{
		m_OutEdges.trimToSize();
		Edge[] outEdges = new Edge[m_OutEdges.size()];
		m_OutEdges.copyInto(outEdges);

		return(outEdges);
	}


	/**
	 * It returns true if the edge is in the InEdge vector.
	 *
	 * @return boolean -- true if the edge is in the InEdge vector.
	 */
	boolean isInInEdges(Edge edge)
	{
		return(m_InEdges.contains(edge));
	}


	/**
	 * It returns true if the edge is in the OutEdge vector.
	 *
	 * @return boolean -- true if the edge is in the OutEdge vector.
	 */
	boolean isInOutEdges(Edge edge)
	{
		return(m_OutEdges.contains(edge));
	}


	/**
	 * Returns true if the edge is removed from the In Edge
	 * vector.
	 * @param edge -- This edge has an internal ref , that would be
	 * removed, if present from its private Vector.
	 * @return boolean -- true if the edge is removed in the InEdge vector..
	 */
	boolean removeInEdge(Edge edge)
	{
		boolean removed;
		Edge tempEdge;
		Edge removeEdge;

		removed = false;

		removeEdge = null;
		synchronized (m_InEdges)
		{
			for (Enumeration listOfEdges = m_InEdges.elements() ; listOfEdges.hasMoreElements() ;)
			{
				tempEdge = (Edge) listOfEdges.nextElement();
				// The stored edge equal to the argument is removed, and it need not be the
				// argument object itself.
				if (tempEdge.equals(edge))
				{
					removeEdge = tempEdge;
					break;
				}
			}
		}
		if (removeEdge != null)
			removed = m_InEdges.removeElement(removeEdge);

		return(removed);
	}


	/**
	 * Returns true if the edge is removed from the OUT Edge
	 * vector.
	 * @param edge -- This edge has an internal ref , that would be
	 * removed, if present from its private Vector.
	 *
	 * @return boolean -- true if the edge is removed in the OutEdge vector..
	 */
	boolean removeOutEdge(Edge edge)
	{
		boolean removed;
		Edge tempEdge;
		Edge removeEdge;
		DomainNode nodeInQuestion;


		removed = false;
		nodeInQuestion = null;

		removeEdge = null;

		synchronized (m_OutEdges)
		{
		
			for (Enumeration listOfEdges = m_OutEdges.elements() ; listOfEdges.hasMoreElements() ;)
			{
				tempEdge = (Edge) listOfEdges.nextElement();
				if (tempEdge.equals(edge))
				{
					removeEdge = tempEdge;
					break;
				}
			}
		}
		if (removeEdge != null)
			removed = m_OutEdges.removeElement(removeEdge);

		// edgeChanged(false) fires only when an edge was really removed and some out edge remains;
		// removing the last one notifies no node. The from node of the stored edge is used.
		if (removed && removeEdge != null)
		{
			nodeInQuestion = removeEdge.getFromNode();

			// node type 2 is a SADeviceNode
			if (nodeInQuestion.getNodeType() == DomainNode.NODE_TYPE_SADEVICE_NODE && !m_OutEdges.isEmpty())
				((SADeviceNode) nodeInQuestion).edgeChanged(false);

		}


		return(removed);
	}


	public String toString()
	{

		int numberOfEdges;

		StringBuffer buffer = new StringBuffer("Connectivity Object: ");
		int i = 0;


		buffer.append("In Edge List:");
		buffer.append("\n");
		if (m_InEdges != null)
		{
			numberOfEdges = m_InEdges.size();
			for (i = 0; i < numberOfEdges; i++)
			{
				buffer.append("Edge " + i);
				buffer.append(": ");
				buffer.append(m_InEdges.elementAt(i).toString());
				buffer.append("\n");
			}

			// An empty list prints a NULL line.
			if (numberOfEdges == 0)
			{
				buffer.append("\t NULL ");
				buffer.append("\n");
			}
		}
		else

			buffer.append("\t NULL ");




		buffer.append("Out Edge List:");
		buffer.append("\n");
		if (m_OutEdges != null)
		{
			numberOfEdges = m_OutEdges.size();
			for (i = 0; i < numberOfEdges; i++)
			{
				buffer.append("Edge " + i);
				buffer.append("   : ");

				buffer.append(m_OutEdges.elementAt(i).toString());
				buffer.append("\n");
			}
			if (numberOfEdges == 0)
			{
				buffer.append("\t NULL ");
				buffer.append("\n");
			}
		}
		else

			buffer.append("\t NULL ");




		return(buffer.toString());
	}
}
