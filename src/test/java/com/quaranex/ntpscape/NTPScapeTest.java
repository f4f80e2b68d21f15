/*
 * Drives NTPScape through its own preferences node. Each test clears that node, so a test begins
 * from defaults apart from the two loopback addresses. start runs the full startup with queries
 * and a receiver, while build makes only the window content, so its tests send nothing. Waiting is
 * done with pause, which keeps the event queue running, so replies posted with invokeLater and
 * timer ticks still arrive while a test waits on the event thread.
 */
package com.quaranex.ntpscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import prefuse.Display;
import prefuse.data.Graph;

/**
 * The program's jobs, through NTPScape as main starts it, each test on the event thread. The
 * queries need the loopback ntpd of .ci/run answering on 127.0.0.1 and 127.0.0.2.
 */
public class NTPScapeTest
{
    /**
     * This is the same user node NTPScape reads, so the tests change the real stored preferences
     * of the user running them.
     */
    private final Preferences prefs = Preferences.userNodeForPackage(NTPScape.class);

    @Rule
    public final TestRule onEventThread = new TestRule()
    {
        public Statement apply(final Statement test, Description description)
        {
            return new Statement()
            {
                public void evaluate() throws Throwable
                {
                    // Exceptions are caught inside the Runnable and rethrown afterwards. Otherwise
                    // invokeAndWait would wrap them in an InvocationTargetException, and JUnit
                    // would report that instead of the failed assertion itself.
                    final Throwable[] thrown = new Throwable[1];
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            try {
                                test.evaluate();
                            } catch (Throwable t) {
                                thrown[0] = t;
                            }
                        }
                    });
                    if (thrown[0] != null)
                        throw thrown[0];
                }
            };
        }
    };

    /** Waits while the event thread goes on dispatching, so replies and the window build arrive. */
    private static void pause(int millis)
    {
        // A secondary loop blocks this call but keeps dispatching events. Thread.sleep on the
        // event thread would freeze the replies and timers that the tests wait for.
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        Timer timer = new Timer(millis, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                loop.exit();
            }
        });
        // The timer fires only once, so exit is called a single time for the one enter.
        timer.setRepeats(false);
        timer.start();
        loop.enter();
    }

    @Before
    public void clearPrefs() throws Exception
    {
        prefs.clear();
        // Sends the broadcast and multicast queries to the loopback server instead of the network
        // defaults.
        prefs.put("broadcastAddress", "127.0.0.1");
        prefs.put("multicastAddress", "127.0.0.1");
    }

    private NTPScape start(String servers) throws Exception
    {
        // The servers are stored before startup, because the first query fires at once and reads
        // them then.
        prefs.put("servers", servers);
        NTPScape app = new NTPScape();
        app.startup(new String[0]);
        pause(500);
        assertTrue(app.getMainFrame().isVisible());
        return app;
    }

    /** Builds the window's content as startup does, without sending any query. */
    private NTPScape build() throws Exception
    {
        NTPScape app = new NTPScape();
        // Adds the content by hand and never calls startup, so no timer or receiver runs and no
        // query is sent.
        app.getMainFrame().add(app.createMainComponent(app.getMainFrame()));
        return app;
    }

    private static JTable waitForRows(NTPScape app, int rows) throws Exception
    {
        JTable table = app.getServersTable();
        // Waits up to 100 × 100 ms, that is 10 s, for enough rows to appear.
        for (int i = 0; i < 100 && table.getRowCount() < rows; i++)
            pause(100);
        // Waits a little more so that an extra, unexpected row would show up and fail the exact
        // count.
        pause(300);
        assertEquals(rows, table.getRowCount());
        return table;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container container, Class<T> type, String text)
    {
        for (Component c : container.getComponents()) {
            // A non-null text is read through AbstractButton, so text may be given only when type
            // is a button class. The search is depth-first and returns the first match.
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText())))
                return (T)c;
            if (c instanceof Container) {
                T found = find((Container)c, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static Frame visibleConsole()
    {
        for (Frame frame : Frame.getFrames())
            if (frame.getTitle().equals("Console") && frame.isVisible())
                return frame;
        return null;
    }

    @Test
    public void startOpensWindowWithTableAboveGraphAndMenus() throws Exception
    {
        NTPScape app = start("");
        assertEquals("NTPScape", app.getMainFrame().getTitle());
        assertEquals("Preferences...", app.getEditMenu().getItem(0).getText());
        assertEquals("About", app.getHelpMenu().getItem(0).getText());
        Display display = find(app.getMainFrame(), Display.class, null);
        // Screen y positions confirm the table is in the upper half of the two-row grid.
        assertTrue(app.getServersTable().getLocationOnScreen().y < display.getLocationOnScreen().y);
    }

    @Test
    public void queryFillsTableAndGraph() throws Exception
    {
        NTPScape app = start("127.0.0.1");
        JTable table = waitForRows(app, 1);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        assertEquals(loopback, table.getValueAt(0, 0));
        assertEquals(5, table.getValueAt(0, 1));
        // The orphan server's reference is its own loopback address, so its arrow points back to it.
        assertEquals(loopback, table.getValueAt(0, 2));
        Display display = find(app.getMainFrame(), Display.class, null);
        Graph graph = (Graph)display.getVisualization().getSourceData("graph");
        // The server's reference is its own address, so its single node has an edge to itself.
        assertEquals(1, graph.getNodeCount());
        assertEquals(1, graph.getEdgeCount());
    }

    @Test
    public void readStatusReplyIsLogged() throws Exception
    {
        // The handler runs on the receiver thread while the test reads on the event thread, hence
        // the synchronized list.
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
        Logger.getLogger("com.quaranex.ntpscape").addHandler(new Handler()
        {
            public void publish(LogRecord record)
            {
                // Only INFO records are kept, because that is the level the receiver logs packets
                // other than data packets at.
                if (record.getLevel() == Level.INFO)
                    messages.add(record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        });
        start("127.0.0.1");
        for (int i = 0; i < 100 && messages.isEmpty(); i++)
            pause(100);
        assertTrue(messages.get(0).startsWith("NTPReadStatusPacket[sequence="));
        assertTrue(messages.get(0).contains("peers={}"));
    }

    @Test
    public void broadcastQueryFillsTable() throws Exception
    {
        prefs.putBoolean("queryBroadcast", true);
        // No servers are named, so the only row can come from the broadcast query sent to the
        // loopback address.
        waitForRows(start(""), 1);
    }

    private static void click(JTable table, int column)
    {
        JTableHeader header = table.getTableHeader();
        Rectangle r = header.getHeaderRect(column);
        // Dispatches a click 5 px inside the column's header cell, which reaches the header's
        // mouse listener as a real click would.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
    }

    @Test
    public void headerClickSortsAndSecondClickReverses() throws Exception
    {
        // 127.0.0.2 is asked only at the next query, so the two replies arrive 16 s apart.
        NTPScape app = start("127.0.0.1");
        waitForRows(app, 1);
        // Changes the list after startup, which the next tick picks up because query rereads the
        // preferences.
        prefs.put("servers", "127.0.0.2");
        // Waits out one full 16 s timer period so the second query is sent.
        pause(16000);
        JTable table = waitForRows(app, 2);
        // Stratum first, so the click on Server sorts by a new column; the second one reverses.
        click(table, 1);
        click(table, 0);
        assertEquals(InetAddress.getByName("127.0.0.1"), table.getValueAt(0, 0));
        click(table, 0);
        assertEquals(InetAddress.getByName("127.0.0.2"), table.getValueAt(0, 0));
        // Each Time cell is moved on from its own server's reply, so both show this machine's clock.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        for (int row = 0; row < 2; row++) {
            String shown = ((JLabel)table.prepareRenderer(table.getCellRenderer(row, 3), row, 3)).getText();
            assertTrue(shown, Math.abs(format.parse(shown).getTime() - System.currentTimeMillis()) < 5000);
        }
    }

    @Test
    public void reverseDNSComparatorSortsByDomainFirst()
    {
        // Traced by the comparator: "com" sorts before "org", and the suffix "example.com" before
        // its longer names. Then "a" sorts before "time".
        List<String> names = Arrays.asList("b.example.org", "time.example.com", "example.com", "a.example.com");
        Collections.sort(names, NTPScape.reverseDNSComparator);
        assertEquals(Arrays.asList("example.com", "a.example.com", "time.example.com", "b.example.org"), names);
    }

    @Test
    public void preferencesAddAndRemoveServers() throws Exception
    {
        prefs.put("servers", "time.example.com");
        PreferencesDialog dialog = new PreferencesDialog(build());
        JTextField name = find(dialog, JTextField.class, null);
        AbstractButton add = find(dialog, AbstractButton.class, "+");
        JList list = find(dialog, JList.class, null);
        for (String server : new String[] { "b.example.org", "a.example.com" }) {
            name.setText(server);
            add.doClick();
        }
        // Each add appends to the stored list and keeps the order the names were entered in.
        assertEquals("time.example.com b.example.org a.example.com", prefs.get("servers", null));
        name.setText("example.com");
        // The test expects typing a domain to select the listed names under it, in the list's
        // order.
        assertEquals(Arrays.asList("a.example.com", "time.example.com"), list.getSelectedValuesList());
        name.setText("a.example.com");
        // A name already in the list leaves the add button disabled.
        assertFalse(add.isEnabled());
        name.setText("b.example.org");
        find(dialog, AbstractButton.class, "-").doClick();
        // After removal the stored list follows the list's sorted order rather than the order the
        // names were added in.
        assertEquals("a.example.com time.example.com", prefs.get("servers", null));
    }

    @Test
    public void invalidNameLeavesAddDisabled() throws Exception
    {
        PreferencesDialog dialog = new PreferencesDialog(build());
        // A name with capital letters is not accepted.
        find(dialog, JTextField.class, null).setText("Time.Example.com");
        assertFalse(find(dialog, AbstractButton.class, "+").isEnabled());
    }

    @Test
    public void hiddenColumnStaysHiddenAfterRestart() throws Exception
    {
        NTPScape app = build();
        // Unchecks the Stratum box in a dialog that is never shown.
        find(new PreferencesDialog(app), AbstractButton.class, "Stratum").setSelected(false);
        app.getServersTable().getColumnModel().getColumn(0).setWidth(123);
        app.savePreferences();
        // A second build reads the layout that the first one saved.
        TableColumnModel columns = build().getServersTable().getColumnModel();
        assertEquals(3, columns.getColumnCount());
        // Reference moves to index 1 because Stratum is no longer present.
        assertEquals("Reference", columns.getColumn(1).getIdentifier());
        assertEquals(123, columns.getColumn(0).getWidth());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception
    {
        JMenuItem about = start("").getHelpMenu().getItem(0);
        final Object[] message = new Object[1];
        // The dialog is modal, so a timer reads and closes it while doClick waits.
        Timer closer = new Timer(500, new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                for (Window window : Window.getWindows())
                    if (window instanceof JDialog && window.isVisible()) {
                        message[0] = find((JDialog)window, JOptionPane.class, null).getMessage();
                        window.dispose();
                    }
            }
        });
        closer.setRepeats(false);
        closer.start();
        about.doClick();
        assertEquals("NTPScape 1.0", message[0]);
    }

    @Test
    public void debugKeyTogglesConsoleWhichReopensAtNextStart() throws Exception
    {
        NTPScape app = start("");
        // The menu shortcut key plus Shift and D.
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK);
        app.getMainFrame().getRootPane().getActionForKeyStroke(key).actionPerformed(null);
        assertNotNull(visibleConsole());
        // Saves while the console is visible, so the saved state is what reopens it at the next
        // start.
        app.savePreferences();
        app.getMainFrame().getRootPane().getActionForKeyStroke(key).actionPerformed(null);
        assertEquals(null, visibleConsole());
        start("");
        assertNotNull(visibleConsole());
        // Hides the console so it does not carry over into later tests.
        visibleConsole().setVisible(false);
    }
}
