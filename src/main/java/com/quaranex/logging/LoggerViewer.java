/*
 * Shows a Logger's records in a read-only text pane, newest at the top, with a combo box that sets
 * the minimum level and a Flush button that clears the text. A private Handler attached to the
 * logger passes each record to the Swing event thread, where it is colored by severity and
 * prepended, and text beyond 10000 characters is cut off. The combo box selection drives the level
 * of both the logger and the handler and fires a "level" property change. setLogger moves the
 * handler from the previous logger to a new one.
 */
package com.quaranex.logging;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class LoggerViewer extends JPanel {
  public static final String LEVEL_PROPERTY = "level";

  private Logger logger;

  private final JTextPane messages = new JTextPane();
  /**
   * Its selected item is cast to Level wherever the current level is needed.
   */
  private final JComboBox level = new JComboBox(new LevelComboBoxModel());
  private Handler handler;

  public LoggerViewer(Logger logger) {
    setLayout(new BorderLayout());

    messages.setEditable(false);

    // Start at the SEVERE level before the handler picks up its level.
    level.setSelectedItem(Level.SEVERE);
    // This must follow the SEVERE selection, because the handler's constructor copies the selected
    // level.
    handler = new ViewHandler();

    level.setToolTipText("Sets the minimum level of log messages that will be displayed.");
    JButton flush = new JButton("Flush");
    flush.setToolTipText("Flushes old messages from the display.");
    flush.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        handler.flush();
      }
    });
    JPanel controls = new JPanel();
    controls.add(level);
    controls.add(flush);
    add(controls, BorderLayout.NORTH);

    JScrollPane messageScrollPane = new JScrollPane(messages);
    add(messageScrollPane, BorderLayout.CENTER);

    // Added after the initial selection, so that selection fires nothing. Only SELECTED events
    // act, which skips the DESELECTED event for the old item.
    level.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          Level newLevel = (Level) level.getSelectedItem();
          setLevelInternal(newLevel);
        }
      }
    });

    // With no logger, a level change applies to the handler alone until setLogger.
    if (logger != null) {
      setLogger(logger);
    }
  }

  public LoggerViewer() {
    this(null);
  }

  private void handlePublish(LogRecord record) {
    Document doc = messages.getDocument();
    Level level = record.getLevel();

    // Color the level name by severity.
    int levelValue = level.intValue();
    Color levelColor;
    // Examples: SEVERE (1000) is red, WARNING (900) is yellow, and INFO (800) or lower is green.
    if (levelValue >= Level.SEVERE.intValue()) {
      levelColor = Color.RED;
    } else if (levelValue >= Level.WARNING.intValue()) {
      levelColor = Color.YELLOW;
    } else {
      levelColor = Color.GREEN;
    }
    SimpleAttributeSet set = new SimpleAttributeSet();
    set.addAttribute(StyleConstants.Foreground, levelColor);
    try {
      doc.insertString(0, level.getName(), set);
      // The message goes right after the colored name and has no attributes, so the whole line
      // sits at the top.
      doc.insertString(level.getName().length(), ": " + record.getMessage() + "\n", null);

      // Truncate the document if it's too large.
      int length = doc.getLength();
      int maxSize = 10000;
      // Example: a length of 10250 removes 250 characters from offset 10000, which drops the
      // oldest text, possibly partway through a line.
      if (length > maxSize) {
        doc.remove(maxSize, length - maxSize);
      }
    } catch (BadLocationException e) {
      throw new AssertionError(e);
    }
  }

  public void setLogger(Logger logger) {
    // Detaching from the old logger stops records from appearing twice. The new logger must be
    // non-null.
    if (this.logger != null) {
      this.logger.removeHandler(handler);
    }
    this.logger = logger;
    logger.addHandler(handler);
    // The new logger takes the combo's level and loses its own.
    logger.setLevel((Level) level.getSelectedItem());
  }

  private void setLevelInternal(Level newLevel) {
    Object oldLevel = logger == null ? handler.getLevel() : logger.getLevel();
    if (logger != null) {
      logger.setLevel(newLevel);
    }
    handler.setLevel(newLevel);
    firePropertyChange(LEVEL_PROPERTY, oldLevel, newLevel);
  }

  public void setLevel(Level newLevel) {
    setLevelInternal(newLevel);
    // If the item changes, the listener runs setLevelInternal again with equal old and new values,
    // so no second property change is fired.
    level.setSelectedItem(newLevel);
  }

  public Level getLevel() {
    return (Level) level.getSelectedItem();
  }

  private class ViewHandler extends Handler {
    public ViewHandler() {
      setLevel((Level) level.getSelectedItem());
    }

    public void publish(final LogRecord record) {
      // Loggers may publish from any thread, and the text pane is only changed on the event
      // thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          handlePublish(record);
        }
      });
    }

    public void flush() {
      // Flush clears the displayed text rather than writing out buffered output.
      messages.setText("");
    }

    public void close() throws SecurityException {
    }
  }
}
