/*
 * Wraps a delegate object in a dynamic proxy for the given interfaces, forwarding each call by
 * reflection and logging it through the supplied Logger. Separate flags turn on entry logging,
 * parameter logging, exit logging, return-value logging, throw logging and a FINER timing message.
 */
package com.quaranex.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generates a Proxy instance that logs all interactions via a Logger.
 */
public class LoggingProxy {

	private LoggingProxy() {
	}
	
	public static Object newProxyInstance(final Object delegate, final Logger logger, ClassLoader loader, Class[] interfaces, final boolean logEntry, final boolean logParams, final boolean logExit, final boolean logReturnValue, final boolean logThrow, final boolean timeCalls) {
		return Proxy.newProxyInstance(loader, interfaces, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// The class name logged is the delegate's runtime class, not the interface the
				// call came through.
				String className = delegate.getClass().getName();
				String methodName = method.getName();
				if (logEntry)
					if (logParams)
						logger.entering(className, methodName, args);
					else
						logger.entering(className, methodName);
				Object returnValue;
				try {
					// Both timestamps stay 0 when timing is off, so currentTimeMillis is called
					// only when it is needed.
					final long start = !timeCalls ? 0 : System.currentTimeMillis();
					// Exceptions from the delegate arrive wrapped in InvocationTargetException and
					// are unwrapped below, so the delegate's own exception is logged and rethrown.
					returnValue = method.invoke(delegate, args);
					final long stop = !timeCalls ? 0 : System.currentTimeMillis();
					if (logExit)
						if (logReturnValue)
							logger.exiting(className, methodName, returnValue);
						else
							logger.exiting(className, methodName);
					if (timeCalls) {
						// Measures the reflective call alone, because stop is taken before the
						// exit logging runs.
						final long delta = stop - start;
						logger.logp(Level.FINER, className, methodName, "took {0}ms", new Long(delta));
					}
				}
				catch (Throwable t) {
					if (t instanceof InvocationTargetException)
						t = ((InvocationTargetException)t).getTargetException();
					if (logThrow)
						logger.throwing(className, methodName, t);
					throw t;
				}
				return returnValue;
			}
		});
	}
}
