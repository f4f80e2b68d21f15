/*
 * Polls NTP servers and shows what they report. The Swing timer calls query, which builds requests
 * and passes them to the PacketSender over the one DatagramSocket. The receiver thread reads every
 * reply from that same socket and parses it with NTPPacket.read. It hands data packets to the
 * event thread, where NTPServers updates its rows, and logs any other packet. NTPServers feeds
 * both the sortable JTable and the prefuse graph made by ServerGraphAdapter. The preferences hold
 * the server list, the broadcast and multicast switches and the column layout, and each is reread
 * when it is next used.
 */
package com.quaranex.ntpscape;

import com.quaranex.application.Application;
import com.quaranex.swing.table.SortableTableHeaderRenderer;
import com.quaranex.swing.table.SortableTableModel;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.activity.Activity;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.visual.VisualItem;

/**
 * Queries the NTP servers named in the preferences, lists their replies in a table and draws each
 * server linked to its reference.
 */
public class NTPScape extends Application
{
    /**
     * Compares host names label by label from the right, so names sort by domain first.
     */
    public static final Comparator<String> reverseDNSComparator = new Comparator<String>()
    {
        // Walks both label arrays from the last label back, and stops at the first label that
        // differs. If one name is a suffix of the other, the shorter name sorts first. For
        // example, "example.com" against "a.example.com" matches on "com" and then "example", and
        // 2 - 3 < 0 puts "example.com" first.
        public int compare(String s1, String s2)
        {
            String[] labels1 = s1.split("\\.");
            String[] labels2 = s2.split("\\.");
            // i counts from the right, so labels[length - i] is the last label when i is 1. The
            // loop stops at the shorter name's length, so no index goes below zero.
            for (int i = 1; i <= Math.min(labels1.length, labels2.length); i++) {
                int c = labels1[labels1.length - i].compareTo(labels2[labels2.length - i]);
                if (c != 0)
                    return c;
            }
            // Reached only when every shared label is equal, so the label count alone decides the
            // order.
            return labels1.length - labels2.length;
        }
    };

    private final ResourceBundle resources = ResourceBundle.getBundle("com.quaranex.ntpscape.Resources");
    private final NTPServers servers = new NTPServers();
    /**
     * One socket both sends the queries and receives the replies, so the replies come back to the
     * port the receiver listens on. This field's initializer is why the constructor declares
     * IOException.
     */
    private final DatagramSocket socket = new DatagramSocket();
    private final PacketSender sender = new PacketSender(socket);
    /**
     * Each read-status request takes the next value. As a short it wraps from 32767 to -32768 and
     * never fails.
     */
    private short sequence;
    private JTable table;

    /**
     * Receives every reply on the program's socket: data packets go into the table on the event
     * thread, read status replies to the logger.
     */
    private final Thread receiver = new Thread("Packet Receiver")
    {
        // Loops for as long as the program runs. Every failure is caught inside the loop, so a bad
        // datagram never ends the thread.
        public void run()
        {
            // A datagram longer than 1024 bytes is cut to the buffer's size by
            // DatagramSocket.receive.
            byte[] buffer = new byte[1024];
            while (true) {
                // A fresh DatagramPacket for each receive resets the length to the whole buffer.
                // Reusing one would cap the next read at the previous datagram's length.
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(datagram);
                    final InetAddress address = datagram.getAddress();
                    // Copies only the received bytes, so the parser never sees stale bytes that an
                    // earlier, longer datagram left in the shared buffer.
                    final NTPPacket packet = NTPPacket.read(Arrays.copyOf(buffer, datagram.getLength()));
                    // NTPServers is a table model read by Swing, so it changes only on the event
                    // thread. Here the update is posted with invokeLater rather than made on the
                    // receiver thread.
                    if (packet instanceof NTPDataPacket)
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                servers.update(address, (NTPDataPacket)packet);
                            }
                        });
                    else
                        logger.info(packet.toString());
                } catch (Exception e) {
                    // This catch also covers packets that read rejects by throwing, such as a
                    // client-mode packet. The loop then goes on to the next datagram.
                    logger.log(Level.WARNING, "dropped a datagram", e);
                }
            }
        }
    };

    /**
     * Queries at once and then every 16 seconds, the poll interval of 2^4 s that the client
     * request carries.
     */
    private final Timer timer = new Timer(16000, new ActionListener()
    {
        // The Swing timer fires on the event thread, so query reads the preferences and enqueues
        // its requests there.
        public void actionPerformed(ActionEvent evt)
        {
            query();
        }
    });

    public NTPScape() throws IOException
    {
        // With no initial delay, the first query goes out as soon as startup starts the timer,
        // instead of 16 s later.
        timer.setInitialDelay(0);
    }

    public static void main(String[] args) throws IOException
    {
        new NTPScape().startup(args);
    }

    @Override
    protected synchronized void startup(String[] args)
    {
        // super.startup runs first, and the receiver and timer start after it returns, so the
        // replies and ticks follow whatever it sets up.
        super.startup(args);
        // As a daemon, the endless receive loop does not keep the JVM alive once the other threads
        // end.
        receiver.setDaemon(true);
        receiver.start();
        timer.start();
    }

    private void query()
    {
        try {
            // One serialized client request is reused for every destination in this round.
            byte[] request = NTPDataPacket.makeClientRequest().serialize();
            // The server list is read from the preferences at every tick, so edits in the
            // preferences dialog take effect at the next query.
            for (String server : getServersFromPrefs()) {
                sender.enqueue(server, 123, request);
                // Each named server gets a data request and then a read-status request on port
                // 123, so n servers mean 2n datagrams plus the optional broadcast and multicast.
                sender.enqueue(server, 123, new NTPReadStatusPacket(sequence++).serialize());
            }
            if (getQueryBroadcast())
                sender.enqueue(prefs.get("broadcastAddress", "255.255.255.255"), 123, request);
            if (getQueryMulticast())
                sender.enqueue(prefs.get("multicastAddress", "224.0.1.1"), 123, request);
        } catch (IOException ioe) {
            // serialize writes to memory only, so this is not expected.
            throw new AssertionError(ioe);
        }
    }

    @Override
    protected Component createMainComponent(JFrame frame)
    {
        // The sortable model wraps NTPServers, so the table shows sorted rows while NTPServers
        // keeps its rows in order of first reply.
        final SortableTableModel model = new SortableTableModel(servers);
        // Addresses and reference identifiers are not Comparable with each other; they sort by
        // their text, an address by its numeric form, which does not change once it is resolved.
        Comparator<Object> byText = new Comparator<Object>()
        {
            public int compare(Object o1, Object o2)
            {
                return text(o1).compareTo(text(o2));
            }

            private String text(Object o)
            {
                return o instanceof InetAddress ? ((InetAddress)o).getHostAddress() : o.toString();
            }
        };
        // Columns 0 and 2 are Server and Reference in NTPServers, and both may hold an
        // InetAddress. Columns 1 and 3 keep the model's default comparison.
        model.setComparatorForColumn(byText, 0);
        model.setComparatorForColumn(byText, 2);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < servers.getColumnCount(); i++)
            names.add(servers.getColumnName(i));
        // With no saved layout, the default is every column in model order,
        // "Server,Stratum,Reference,Time". A saved list may leave hidden columns out.
        String order = prefs.get("columns", String.join(",", names));
        table = new JTable(model, TableColumnModelBuilder.buildModel(model, Arrays.asList(order.split(","))));
        table.setDefaultRenderer(Object.class, new ServerTableCellRenderer(table, servers));
        final JTableHeader header = table.getTableHeader();
        // Wraps the header's own renderer and passes it the model, so the header can draw the
        // current sort state.
        header.setDefaultRenderer(new SortableTableHeaderRenderer(header.getDefaultRenderer(), model));
        header.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                // Converts the clicked view column to its model index, because columns can be
                // reordered or hidden. For example, a click on the second shown column when
                // Stratum is hidden gives model column 2, Reference.
                int column = table.convertColumnIndexToModel(header.columnAtPoint(evt.getPoint()));
                if (column == model.getSortColumn())
                    model.setReversed(!model.isReversed());
                else
                    model.setSortColumn(column);
                // Repaints the header so it shows the new sort column or direction right away.
                header.repaint();
            }
        });

        Visualization visualization = new Visualization();
        visualization.add("graph", new ServerGraphAdapter(servers).getGraph());
        // Each node is drawn as text from its "host" field, and each edge as a straight line with
        // an arrow at its target.
        visualization.setRendererFactory(new DefaultRendererFactory(new LabelRenderer("host"),
            new EdgeRenderer(Constants.EDGE_TYPE_LINE, Constants.EDGE_ARROW_FORWARD)));
        // With an INFINITY duration the list runs over and over, so nodes added later are colored
        // and laid out too. RepaintAction comes last, so each pass is drawn once it has moved the
        // nodes.
        ActionList layout = new ActionList(Activity.INFINITY);
        layout.add(new ColorAction("graph.nodes", VisualItem.TEXTCOLOR, ColorLib.gray(0)));
        layout.add(new ColorAction("graph.edges", VisualItem.STROKECOLOR, ColorLib.gray(0)));
        layout.add(new ColorAction("graph.edges", VisualItem.FILLCOLOR, ColorLib.gray(0)));
        layout.add(new ForceDirectedLayout("graph"));
        layout.add(new RepaintAction());
        visualization.putAction("layout", layout);
        final Display display = new Display(visualization);
        // The layout spreads the nodes around the origin, so the origin is kept in the middle.
        display.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent evt)
            {
                display.panToAbs(new Point2D.Double(0, 0));
            }
        });
        // Starts the endless layout activity, which then runs on prefuse's own scheduler.
        visualization.run("layout");

        // Two equal rows, with the table on top and the graph underneath.
        JPanel panel = new JPanel(new GridLayout(2, 1));
        panel.add(new JScrollPane(table));
        panel.add(display);
        return panel;
    }

    /**
     * Stores the shown columns in view order with their widths, which TableColumnModelBuilder
     * reads at the next start.
     */
    @Override
    protected void savePreferences()
    {
        super.savePreferences();
        // Reads the column model in view order, so a dragged or hidden column is saved as shown.
        // Each width goes under a key such as "column.Server.width".
        TableColumnModel columnModel = table.getColumnModel();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            names.add((String)column.getIdentifier());
            prefs.putInt("column." + column.getIdentifier() + ".width", column.getWidth());
        }
        prefs.put("columns", String.join(",", names));
    }

    @Override
    public String getName()
    {
        return "NTPScape";
    }

    @Override
    protected String getVersion()
    {
        return "1.0";
    }

    @Override
    protected boolean aboutEnabled()
    {
        return true;
    }

    @Override
    protected boolean preferencesEnabled()
    {
        return true;
    }

    @Override
    protected void showAboutDialog()
    {
        JOptionPane.showMessageDialog(getMainFrame(), getName() + " " + getVersion(), "About " + getName(),
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    protected void showPreferencesDialog()
    {
        new PreferencesDialog(this).setVisible(true);
    }

    public ResourceBundle getResources()
    {
        return resources;
    }

    /**
     * The KeyEvent code of a key name such as "B".
     */
    public int getKeyCode(String keyName)
    {
        // keyName must be a form KeyStroke.getKeyStroke(String) accepts, such as "B".
        return KeyStroke.getKeyStroke(keyName).getKeyCode();
    }

    public boolean getQueryBroadcast()
    {
        // Broadcast and multicast querying are both off until the preferences turn them on.
        return prefs.getBoolean("queryBroadcast", false);
    }

    public void setQueryBroadcast(boolean queryBroadcast)
    {
        prefs.putBoolean("queryBroadcast", queryBroadcast);
    }

    public boolean getQueryMulticast()
    {
        return prefs.getBoolean("queryMulticast", false);
    }

    public void setQueryMulticast(boolean queryMulticast)
    {
        prefs.putBoolean("queryMulticast", queryMulticast);
    }

    /**
     * A new list that the caller may change.
     */
    public List<String> getServersFromPrefs()
    {
        // Names are separated by single spaces, and the empty pieces that split leaves are
        // skipped. The empty default therefore gives an empty list, and "a  b" gives [a, b].
        List<String> names = new ArrayList<String>();
        for (String name : prefs.get("servers", "").split(" "))
            if (name.length() > 0)
                names.add(name);
        return names;
    }

    public void putServersInPrefs(List<String> names)
    {
        // Writes the format that getServersFromPrefs reads back. A name holding a space would come
        // back as two names.
        prefs.put("servers", String.join(" ", names));
    }

    public JTable getServersTable()
    {
        // Null until createMainComponent has built the table.
        return table;
    }
}
