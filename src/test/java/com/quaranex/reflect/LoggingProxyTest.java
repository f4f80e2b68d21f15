/*
 * Wraps a Callable in a logging proxy whose logger copies each record into a list. The tests then
 * check that calls still reach the delegate, and they read the recorded entries by index, one test
 * for a normal return and one for a thrown exception.
 */
package com.quaranex.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class LoggingProxyTest
{
    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<LogRecord> records = new ArrayList<LogRecord>();

    private Callable<?> proxy(Callable<?> delegate)
    {
        Logger logger = Logger.getLogger(LoggingProxyTest.class.getName());
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler()
        {
            public void publish(LogRecord record)
            {
                records.add(record);
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        });
        // Callable is in the interface array, which is what makes the cast valid.
        return (Callable<?>)LoggingProxy.newProxyInstance(delegate, logger, getClass().getClassLoader(),
            new Class[] { Callable.class }, true, false, true, true, true, false);
    }

    @Test
    public void callReachesDelegateAndIsLogged() throws Exception
    {
        assertEquals("done", proxy(new Callable<String>()
        {
            public String call()
            {
                return "done";
            }
        }).call());
        assertEquals("ENTRY", records.get(0).getMessage());
        assertEquals("RETURN {0}", records.get(1).getMessage());
        // The returned value travels as the first parameter of the second record.
        assertEquals("done", records.get(1).getParameters()[0]);
    }

    @Test
    public void delegateExceptionReachesCallerAndLog() throws Exception
    {
        final IOException thrown = new IOException("unreachable");
        try {
            proxy(new Callable<String>()
            {
                public String call() throws IOException
                {
                    throw thrown;
                }
            }).call();
            fail();
        } catch (IOException e) {
            // The caller must get the delegate's own exception object, not a wrapper.
            assertSame(thrown, e);
        }
        assertSame(thrown, records.get(1).getThrown());
    }
}
