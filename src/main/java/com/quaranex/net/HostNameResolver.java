/*
 * Resolves host names for addresses in the background, so callers never wait on a lookup.
 * getHostName answers from a map; on a miss it queues the address and returns null. One daemon
 * worker thread, started in the constructor, takes queued addresses, does the blocking lookup,
 * stores the name and notifies registered listeners. The map, the queue check and the listener
 * list are guarded by the resolver's own monitor, and listener callbacks run on the worker thread
 * while that monitor is held.
 */
package com.quaranex.net;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostNameResolver
{
	private final Map<InetAddress,String> hostNames = new HashMap<InetAddress,String>();
	private final BlockingQueue<InetAddress> unresolved = new LinkedBlockingQueue<InetAddress>();
	private final List<HostNameResolutionListener> listeners = new LinkedList<HostNameResolutionListener>();
	/**
	 * Created when the class initializes, so the worker thread starts once, before getInstance
	 * first returns.
	 */
	private static final HostNameResolver instance = new HostNameResolver();
	private final Logger logger = Logger.getLogger(getClass().getPackage().getName());

	private void resolve(InetAddress address)
	{
		// The lookup runs before the lock is taken, so a slow lookup does not block getHostName or
		// listener registration.
		final String hostName = address.getHostName();

		synchronized (this)
		{
			hostNames.put(address, hostName);
			HostNameResolutionEvent evt = new HostNameResolutionEvent(address, hostName);
			// Iterating over a copy lets a listener add or remove listeners from inside its
			// callback without changing the list mid-loop.
			List<HostNameResolutionListener> copy = new ArrayList<HostNameResolutionListener>(listeners);
			for (HostNameResolutionListener listener : copy)
				listener.hostNameResolved(evt);
		}
	}

	private HostNameResolver()
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				while (true)
				{
					try
					{
						InetAddress address = unresolved.take();
						resolve(address);
					}
					catch (InterruptedException ie)
					{
						// An interrupt is logged and the loop goes back to take, rather than
						// ending the worker thread.
						logger.log(Level.WARNING, "interrupted while resolving", ie);
					}
				}
			}
		};
		t.setName("HostNameResolver");
		t.setDaemon(true);
		t.start();
	}

	public static final HostNameResolver getInstance()
	{
		return instance;
	}

	public synchronized String getHostName(InetAddress address)
	{
		String hostName = hostNames.get(address);
		// Null means not cached yet. The contains check keeps an address in the queue at most
		// once, so two quick calls for one address queue it a single time.
		if (hostName == null && !unresolved.contains(address))
			unresolved.offer(address);
		return hostName;
	}

	public interface HostNameResolutionListener extends EventListener
	{
		void hostNameResolved(HostNameResolutionEvent evt);
	}

	public class HostNameResolutionEvent extends EventObject
	{
		private final InetAddress address;
		private final String hostName;

		private HostNameResolutionEvent(InetAddress address, String hostName)
		{
			super(HostNameResolver.this);
			this.address = address;
			this.hostName = hostName;
		}

		public String getHostName()
		{
			return hostName;
		}

		public InetAddress getAddress()
		{
			return address;
		}
	}

	public synchronized void addHostNameResolutionListener(HostNameResolutionListener listener)
	{
		listeners.add(listener);
	}

	public synchronized void removeHostNameResolutionListener(HostNameResolutionListener listener)
	{
		listeners.remove(listener);
	}
}
