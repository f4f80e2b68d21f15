package com.quaranex.ntpscape;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The table of servers that have replied, one row each in the order of their first reply. Used on
 * the event thread only.
 */
public class NTPServers extends AbstractTableModel
{
	private static final String[] columnNames = { "Server", "Stratum", "Reference", "Time" };
	private final List<NTPServer> servers = new ArrayList<NTPServer>();

	public int getRowCount()
	{
		return servers.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Object getValueAt(int row, int column)
	{
		// row must be in 0..getRowCount()-1; any other value throws.
		NTPServer server = servers.get(row);
		switch (column)
		{
		case 0:
			return server.getAddress();
		case 1:
			return server.getData().getStratum();
		case 2:
			return server.getData().getReferenceIdentifier();
		// Column 3, Time, and any higher index return the transmit timestamp.
		default:
			return server.getData().getTransmitTimestamp();
		}
	}

	public NTPServer get(int row)
	{
		return servers.get(row);
	}

	public NTPServer get(InetAddress address)
	{
		// A linear search by address equality. Returns null when the address has not replied yet.
		for (NTPServer server : servers)
			if (server.getAddress().equals(address))
				return server;
		return null;
	}

	/**
	 * Records a reply: the first one from an address inserts a row, a later one replaces its data.
	 */
	public void update(InetAddress address, NTPDataPacket data)
	{
		NTPServer server = get(address);
		if (server == null)
		{
			servers.add(new NTPServer(address, data));
			// New rows are always appended, so the new row's index is size - 1.
			fireTableRowsInserted(servers.size() - 1, servers.size() - 1);
		}
		else
		{
			server.setData(data);
			// indexOf finds the same object, so the row stays where the server first appeared.
			int row = servers.indexOf(server);
			fireTableRowsUpdated(row, row);
		}
	}
}
