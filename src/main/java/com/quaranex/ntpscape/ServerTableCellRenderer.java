/*
 * Renders cells of the servers table. InetAddress values show the resolved host name, or the
 * dotted address until a name is known. Time64 values show as a Date moved forward by the time
 * since the server's last update, with a red background when that is more than a minute from the
 * local clock. Each cell drawn before its name was known is recorded under its address. When the
 * resolver reports the name, the listener on the event thread drops that record and fires an
 * update for each recorded cell, so it is drawn again with the name.
 */
package com.quaranex.ntpscape;

import com.quaranex.net.HostNameResolver;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;

public class ServerTableCellRenderer extends DefaultTableCellRenderer
{
    private final NTPServers servers;
    /**
     * Cells shown before their address resolved, as (model column, row) points, so only those
     * cells are repainted when a name arrives.
     */
    private final Map<InetAddress, List<Point>> unresolved = new HashMap<InetAddress, List<Point>>();
    private final HostNameResolver hostNameResolver = HostNameResolver.getInstance();
    /**
     * Milliseconds from the Java epoch back to the NTP epoch, 1900-01-01 UTC (a negative number).
     * It is added to NTP seconds times 1000 to give Java time.
     */
    private final double ntpEpoch;

    public ServerTableCellRenderer(final JTable table, NTPServers servers)
    {
        this.servers = servers;
        Calendar calendar = new GregorianCalendar(1900, 0, 1, 0, 0, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        ntpEpoch = calendar.getTime().getTime();
        hostNameResolver.addHostNameResolutionListener(new HostNameResolver.HostNameResolutionListener()
        {
            public void hostNameResolved(final HostNameResolver.HostNameResolutionEvent evt)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // The record is removed, so each cell is refreshed once per resolution. A
                        // cell drawn again while still unresolved would simply be recorded anew.
                        List<Point> locations = unresolved.remove(evt.getAddress());
                        if (locations != null) {
                            for (Point location : locations)
                                table.tableChanged(new TableModelEvent(table.getModel(), location.y, location.y,
                                                                       location.x, TableModelEvent.UPDATE));
                        }
                    }
                });
            }
        });
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        boolean alert = false;
        if (value instanceof InetAddress) {
            InetAddress addr = (InetAddress)value;
            synchronized (hostNameResolver) {
                String hostName = hostNameResolver.getHostName(addr);
                if (hostName == null) {
                    value = addr.getHostAddress();
                    // The column is converted to a model index because the refresh is fired as a
                    // model event with this column.
                    Point location = new Point(table.convertColumnIndexToModel(column), row);
                    List<Point> list = unresolved.get(addr);
                    if (list == null) {
                        list = new ArrayList<Point>();
                        unresolved.put(addr, list);
                    }
                    list.add(location);
                } else {
                    value = hostName;
                }
            }
        } else if (value instanceof Time64) {
            double secondsSince1900 = ((Time64)value).doubleValue();
            // Example: 3,600 seconds after 1900 gives 3,600,000 ms plus ntpEpoch.
            long time = (long)(secondsSince1900 * 1000 + ntpEpoch);
            long now = System.currentTimeMillis();
            // Takes the server's address from model column 0 of the same row.
            NTPServer server = servers.get((InetAddress)table.getModel().getValueAt(row, 0));
            long lastUpdate = server.lastUpdated();
            // Moves the server's reported time forward by the time elapsed since its data arrived,
            // so it can be compared with now. A lastUpdated of 0 leaves the time unadjusted.
            if (lastUpdate != 0)
                time += now - lastUpdate;
            // Example: a time 61,000 ms away from now in either direction turns the cell red.
            if (Math.abs(now - time) > 60000)
                // The difference between the clocks is more than 60 seconds (1 minute)
                alert = true;
            value = new Date(time);
        }
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The background is set on every call because the renderer's component is reused for every
        // cell. A selected row's colour takes priority over the red alert.
        if (isSelected)
            component.setBackground(table.getSelectionBackground());
        else if (alert)
            component.setBackground(Color.RED);
        else
            component.setBackground(table.getBackground());
        return component;
    }
}
