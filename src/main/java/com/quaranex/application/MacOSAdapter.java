package com.quaranex.application;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.apple.eio.FileManager;

import java.io.IOException;
import java.net.URL;

/**
 * Special mods to make this app behave like a first-class citizen on Mac OSX.
 */
public class MacOSAdapter {
  /**
   * Built only on the Mac; on other systems every call here throws UnsupportedOperationException.
   */
  public MacOSAdapter(final Application owner) {
    final com.apple.eawt.Application application = com.apple.eawt.Application.getApplication();

    // Enable the Preferences menu if the application has them.
    application.setEnabledPreferencesMenu(owner.preferencesEnabled());

    // Enable the About menu if the application has one.
    application.setEnabledAboutMenu(owner.aboutEnabled());

    // Route the about, preferences and quit events back into the application object.
    application.addApplicationListener(new ApplicationAdapter() {
      public void handleAbout(ApplicationEvent event) {
        // Marking each event handled before calling the owner tells the system the application
        // took over the item.
        event.setHandled(true);
        owner.showAboutDialog();
      }

      public void handlePreferences(ApplicationEvent event) {
        event.setHandled(true);
        owner.showPreferencesDialog();
      }

      public void handleQuit(ApplicationEvent event) {
        event.setHandled(true);
        owner.quit();
      }
    });
  }

  public void openURL(URL url) throws IOException {
    // Passes the URL as a string; failures surface as IOException.
    FileManager.openURL(url.toString());
  }
}
