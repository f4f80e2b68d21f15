/*
 * Mirrors an NTPServers table as a directed prefuse graph. Each server address gets a node
 * labelled with its host name, and an edge runs from it to a node for the reference identifier in
 * its latest data. Table events drive the changes: inserts add nodes, updates re-point edges, and
 * both updates and deletes prune nodes that have no incoming edge and are no longer servers. A
 * label starts as the resolved name or the dotted address, and is replaced on the Swing event
 * thread when the resolver later reports a name. The nodes map, keyed by address or reference
 * object, is the lookup every step shares.
 */
package com.quaranex.ntpscape;

import com.quaranex.net.HostNameResolver;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import prefuse.data.Edge;
import prefuse.data.Graph;
import prefuse.data.Node;
import prefuse.data.Schema;

public class ServerGraphAdapter
{
    private final NTPServers servers;
    private final Graph graph;
    /**
     * Keys are either server InetAddresses or reference identifier objects, matched by equals and
     * hashCode. A reference equal to a server's address therefore reuses that server's node.
     */
    private final Map<Object, Node> nodes = new HashMap<Object, Node>();
    private final HostNameResolver hostNameResolver = HostNameResolver.getInstance();

    public ServerGraphAdapter(NTPServers servers)
    {
        this.servers = servers;
        Schema nodeSchema = new Schema();
        nodeSchema.addColumn("host", String.class);
        // The true argument makes the graph directed, which gives the in-edges and out-edges that
        // cleanup and updateReference rely on.
        graph = new Graph(nodeSchema.instantiate(), true);
        servers.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent evt)
            {
                handleTableChanged(evt);
            }
        });
        hostNameResolver.addHostNameResolutionListener(new HostNameResolver.HostNameResolutionListener()
        {
            public void hostNameResolved(final HostNameResolver.HostNameResolutionEvent evt)
            {
                // Moves the relabel onto the Swing event thread. Every entry is scanned and each
                // node whose key equals the resolved address gets the new name.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        for (Map.Entry<Object, Node> entry : nodes.entrySet()) {
                            if (entry.getKey().equals(evt.getAddress()))
                                entry.getValue().setString("host", evt.getHostName());
                        }
                    }
                });
            }
        });
    }

    private void handleTableChanged(TableModelEvent evt)
    {
        final int type = evt.getType();
        final int firstRow = evt.getFirstRow();
        final int lastRow = evt.getLastRow();
        switch (type) {
        case TableModelEvent.UPDATE:
            // Bounded by the current row count, because an update event can reach past the last
            // row; a whole-table update uses Integer.MAX_VALUE as its last row.
            for (int i = firstRow; i <= lastRow && i < servers.getRowCount(); i++)
                handleUpdate(i);
            cleanup();
            break;
        case TableModelEvent.INSERT:
            for (int i = firstRow; i <= lastRow; i++)
                handleInsert(i);
            break;
        case TableModelEvent.DELETE:
            // A delete needs no row numbers, because cleanup checks every node against the table.
            cleanup();
            break;
        default:
            throw new AssertionError("Invalid type " + type);
        }
    }

    private void handleInsert(int row)
    {
        // Add a node for the newly inserted server unless one already exists, then link it to its reference.
        NTPServer server = servers.get(row);
        InetAddress serverAddress = server.getAddress();
        Node node = nodes.get(serverAddress);
        if (node != null)
            return;
        node = addNode(serverAddress);
        updateReference(server, node);
    }

    /**
     * The label is the resolver's name when one is known, otherwise the dotted address. A
     * non-address key uses its toString.
     */
    private Node addNode(Object o)
    {
        Node node = graph.addNode();
        String name;
        if (o instanceof InetAddress) {
            InetAddress address = (InetAddress)o;
            name = hostNameResolver.getHostName(address);
            if (name == null)
                name = address.getHostAddress();
        } else {
            name = o.toString();
        }
        node.setString("host", name);
        nodes.put(o, node);
        return node;
    }

    /**
     * Keeps one outgoing edge per server node by looking only at the first out-edge. If it already
     * points at the reference node nothing changes; otherwise it is replaced. A server with no
     * data keeps whatever edges it has.
     */
    private void updateReference(NTPServer server, Node node)
    {
        // Called both when a server is inserted and when its data is updated.
        NTPDataPacket data = server.getData();
        if (data != null) {
            Object reference = data.getReferenceIdentifier();
            Node target = nodes.get(reference);
            if (target == null)
                target = addNode(reference);
            Iterator existingEdges = node.outEdges();
            if (existingEdges.hasNext()) {
                Edge existingEdge = (Edge)existingEdges.next();
                if (existingEdge.getTargetNode().equals(target))
                    // The existing edge has been found, so nothing will need to be added or removed
                    return;
                // Remove the edge which, since there is a new edge, is now obsolete
                node.getGraph().removeEdge(existingEdge);
            }
            graph.addEdge(node, target);
        }
    }

    private void handleUpdate(int row)
    {
        NTPServer server = servers.get(row);
        updateReference(server, nodes.get(server.getAddress()));
    }

    /**
     * Iterates over a copy because entries are removed from nodes inside the loop. A reference
     * node that nothing points at any more is removed. A server node with no incoming edge stays
     * as long as its address is still in the table.
     */
    private void cleanup()
    {
        // Remove any nodes which have no incoming edges and which don't have an entry in the servers table.
        for (Map.Entry<Object, Node> entry : new HashMap<Object, Node>(nodes).entrySet()) {
            Object key = entry.getKey();
            Node node = entry.getValue();
            if (!node.inEdges().hasNext() && !(key instanceof InetAddress && servers.get((InetAddress)key) != null)) {
                nodes.remove(key);
                graph.removeNode(node);
            }
        }
    }

    public Graph getGraph()
    {
        return graph;
    }
}
