/*
 * Checks that a level chosen in LoggerViewer before a logger exists is applied to the logger once
 * setLogger is called.
 */
package com.quaranex.logging;

import static org.junit.Assert.assertEquals;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class LoggerViewerTest
{
    @Test
    public void levelChosenBeforeTheLoggerIsSetReachesIt()
    {
        LoggerViewer viewer = new LoggerViewer();
        viewer.setLevel(Level.INFO);
        Logger logger = Logger.getLogger(LoggerViewerTest.class.getName());
        viewer.setLogger(logger);
        assertEquals(Level.INFO, logger.getLevel());
    }
}
