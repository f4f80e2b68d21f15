package com.quaranex.application;

import com.quaranex.logging.LoggerViewer;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * This class manages the debugging console window for the {@link Application} class.
 */
public class Console {
  /**
   * Created at construction but kept hidden; visibility is the console's enabled state.
   */
  private final JFrame frame = new JFrame("Console");

  public Console(Logger logger) {
    frame.setSize(640, 480);
    // Frames are not covered by the automatic dialog close keys, so they are installed here
    // directly.
    Application.installCloseKeys(frame);

    LoggerViewer loggerViewer = new LoggerViewer(logger);
    frame.getContentPane().add(loggerViewer);

    frame.addComponentListener(new ComponentAdapter() {
      public void componentHidden(ComponentEvent evt) {

        // However the window got hidden, just set the goal state always.
        setEnabled(false);
      }
    });
  }

  public JFrame getFrame() {
    return frame;
  }

  /**
   * Enabled means only that the frame is visible; no other state is kept.
   */
  public void setEnabled(boolean enabled) {
    frame.setVisible(enabled);
  }

  public boolean isEnabled() {
    return frame.isVisible();
  }
}
