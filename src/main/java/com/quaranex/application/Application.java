package com.quaranex.application;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Base for a Swing application: subclasses supply the main component, name and version, then call
 * startup, which schedules the window build on the event thread.
 */
public abstract class Application {
  public static final boolean onMac;
  public final Preferences prefs;
  public final Logger logger;

  // The menu bar is considered part of the application, not part of the main frame.
  private final JMenuBar menuBar = new JMenuBar();
  private JMenu editMenu;
  private JMenu helpMenu;
  
  private final JFrame mainFrame;
  private final MacOSAdapter macOSAdapter;
  private final Console console;

  static {
    // The platform test is only whether this property is set; any JVM that defines it counts as
    // the Mac.
    String mrjVersion = System.getProperty("mrj.version");
    onMac = mrjVersion != null;
    if (onMac) {
      // Set in the static initializer so it is in place before any frame or menu bar is created.
      System.setProperty("apple.laf.useScreenMenuBar", "true");
    }
  }

  public Application() {
    // Both the preferences node and the logger are keyed by the concrete subclass's package, so
    // two applications in one package share them.
    prefs = Preferences.userNodeForPackage(getClass());
    logger = Logger.getLogger(getClass().getPackage().getName());
    mainFrame = new JFrame(getName());
    // Built only on the Mac; elsewhere it stays null, so every use must be guarded by onMac.
    macOSAdapter = onMac ? new MacOSAdapter(this) : null;
    console = new Console(logger);
  }

  /**
   * Save any important preferences here.
   * Remember to call super.savePreferences() to make sure framework preferences are saved, too.
   */
  protected void savePreferences() {
    // Runs from the shutdown hook, off the event thread, and stores the frame's current size even
    // if it was never shown.
    prefs.putInt("frame.width", mainFrame.getWidth());
    prefs.putInt("frame.height", mainFrame.getHeight());
    prefs.putBoolean("debug", console.isEnabled());
  }

  protected abstract Component createMainComponent(JFrame frame);

  private void toggleDebug() {
    console.setEnabled(!console.isEnabled());
  }

  private void installDebugKey(JFrame f) {
    f.getRootPane().registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        toggleDebug();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_D, f.getToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Perform non-event-specific GUI startup, including preference loading.
   */
  private void doGUIStartup() {

    // Ask the derived class for the main component and add it in.
    Component mainComponent = createMainComponent(mainFrame);
    // Closing the main frame ends the VM, which still runs the shutdown hook that saves
    // preferences.
    mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    mainFrame.setJMenuBar(menuBar);
    mainFrame.getContentPane().add(mainComponent);

    // Pack first so the frame is laid out, then replace the size with the saved one, capped by the
    // screen; for example a saved 2000x480 on a 1440x900 screen gives 1440x480.
    mainFrame.pack();
    int width = prefs.getInt("frame.width", 640);
    int height = prefs.getInt("frame.height", 480);
    Dimension screenSize = mainFrame.getToolkit().getScreenSize();
    mainFrame.setSize(new Dimension(Math.min(screenSize.width, width), Math.min(screenSize.height, height)));
    mainFrame.setVisible(true);

    // Install the debugging key.
    installDebugKey(mainFrame);

    // The console window gets the same debugging key that the main window has.
    installDebugKey(console.getFrame());

    // Re-enable debugging if it was enabled the last time we were run.
    if (prefs.getBoolean("debug", false)) {
      // Restoring the console here comes after its debug key is installed, so the key works in it
      // as soon as it appears.
      console.setEnabled(true);
    }

    // Install the close keys into every dialog that gets opened.
    installDialogCloseKeys(mainFrame.getToolkit());

    // If we're not running on OS X, make this a first-class citizen.
    // On OS X the Preferences and About items are handled by the MacOSAdapter.
    if (!onMac) {

      // Get the "Edit" menu so we can add things to it. The preferences menu item goes here.
      editMenu = getEditMenu();

      // Add in the "Preferences" here.
      JMenuItem preferencesItem = new JMenuItem("Preferences...");
      // Only off the Mac; there the adapter routes the system Preferences and About items, so
      // adding them here would duplicate them.
      editMenu.add(preferencesItem);
      preferencesItem.setEnabled(preferencesEnabled());
      preferencesItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          showPreferencesDialog();
        }
      });

      // Get the Help menu. The about item goes here.
      helpMenu = getHelpMenu();

      JMenuItem aboutItem = new JMenuItem("About");
      helpMenu.add(aboutItem);
      aboutItem.setEnabled(aboutEnabled());
      aboutItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          showAboutDialog();
        }
      });
    }
  }

  /**
   * This is a static method so that its code can be reused by dialogs in this application.
   */
  static void installCloseKeys(final RootPaneContainer c) {

    // Abstract the code that closes the container.
    ActionListener closer = new ActionListener() {
      // Hides rather than disposes, so the same container can be shown again.
      public void actionPerformed(ActionEvent actionEvent) {
        ((Component) c).setVisible(false);
      }
    };

    JRootPane rootPane = c.getRootPane();

    // The Escape key is always for closing dialogs.
    rootPane.registerKeyboardAction(closer, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Additionally, the Command-W shortcut is for closing dialogs.
    if (onMac) {
      // The menu shortcut key here is Command on the Mac, so this binds Command-W.
      Toolkit toolkit = ((Component) c).getToolkit();
      rootPane.registerKeyboardAction(closer, KeyStroke.getKeyStroke(KeyEvent.VK_W, toolkit.getMenuShortcutKeyMask()), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
  }

  /**
   * Much like {@link #installDebugKey(javax.swing.JFrame)} this method installs the close action
   * into every dialog created in the system. This allows the application code to use dialogs
   * without having to generate special code for each one.
   */
  private void installDialogCloseKeys(Toolkit toolkit) {
    AWTEventListener windowListener = new AWTEventListener() {
      public void eventDispatched(AWTEvent event) {
        // The cast holds because the listener is registered with WINDOW_EVENT_MASK only.
        WindowEvent windowEvent = (WindowEvent) event;
        if (windowEvent.getID() == WindowEvent.WINDOW_OPENED) {
          Window window = windowEvent.getWindow();
          // Plain frames are skipped; only dialogs get close keys automatically, so the console
          // frame installs them itself.
          if (window instanceof JDialog) {
            JDialog dialog = (JDialog) window;
            installCloseKeys(dialog);
          }
        }
      }
    };

    // A toolkit-wide listener, so it also sees dialogs opened by other code in this VM.
    toolkit.addAWTEventListener(windowListener, AWTEvent.WINDOW_EVENT_MASK);
  }

  /**
   * Starts GUI setup on the event thread and registers a hook that saves preferences at VM exit;
   * calling it twice would add two hooks and build the frame twice.
   */
  protected synchronized void startup(String[] args) {

    // FINE is set so the startup and shutdown messages below are logged.
    logger.setLevel(Level.FINE);
    logger.fine("Starting " + getName());

    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        logger.fine("cleaning up");
        savePreferences();
        try {
          // Flush explicitly because the VM is ending and stored values may not yet be written.
          prefs.flush();
        }
        catch (BackingStoreException e) {
          logger.log(Level.WARNING, "caught exception while flushing prefs", e);
        }
      }
    });

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        doGUIStartup();
      }
    });
  }

  public JFrame getMainFrame() {
    return mainFrame;
  }

  // Derived classes should implement this to return the version of the application.
  protected abstract String getVersion();

  // Applications should override this to return whether they have an about dialog.
  protected boolean aboutEnabled() {
    return false;
  }

  /**
   * Applications should override this to return whether they have a preferences dialog.
   *
   * @return true if this application has preferences
   */
  protected boolean preferencesEnabled() {
    return false;
  }

  /**
   * Called when the about has been selected. The default implementation is a no op.
   */
  protected void showAboutDialog() {
  }

  /**
   * Called when the preferences has been selected. The default implementation is a no op.
   */
  protected void showPreferencesDialog() {
  }

  /**
   * Return the name of this application.
   */
  public abstract String getName();

  public JMenuBar getMenuBar() {
    return menuBar;
  }

  public JMenu getEditMenu() {
    // Created on first request and added to the menu bar, so menus appear in the order they are
    // first asked for.
    if (editMenu == null) {
      editMenu = new JMenu("Edit");
      menuBar.add(editMenu);
    }

    return editMenu;
  }

  public JMenu getHelpMenu() {
    if (helpMenu == null) {
      helpMenu = new JMenu("Help");
      menuBar.add(helpMenu);
    }

    return helpMenu;
  }

  /**
   * Completely shut down the VM.
   */
  protected void quit() {
    logger.fine("performing graceful quit");
    // Exits through System.exit, so the shutdown hook still saves preferences.
    System.exit(0);
  }

  /**
   * Only the Mac can open a URL; elsewhere this throws UnsupportedOperationException rather than
   * IOException.
   */
  public void openURL(URL url) throws IOException {
    if (onMac) {
      macOSAdapter.openURL(url);
    }
    else {
      throw new UnsupportedOperationException();
    }
  }
}
