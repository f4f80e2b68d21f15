package com.apple.eawt;

/**
 * A fake com.apple.eawt.Application class to provide compile-time
 * support for non-OS X systems.
 */
public class Application {
  /**
   * Every member throws UnsupportedOperationException, so reaching any of them at run time is an
   * error; callers must check for the platform first.
   */
  public static Application getApplication() { throw new UnsupportedOperationException(); }
  public void setEnabledAboutMenu(boolean state) { throw new UnsupportedOperationException(); }
  public void setEnabledPreferencesMenu(boolean state) { throw new UnsupportedOperationException(); }
  public void addApplicationListener(ApplicationListener listener) { throw new UnsupportedOperationException(); }
}
