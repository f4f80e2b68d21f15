package com.apple.eawt;

/**
 * A fake com.apple.eawt.ApplicationListener interface to provide compile-time
 * support for non-OS X systems.
 */
public interface ApplicationListener {
  /**
   * One callback per application event; an implementer must define every method, even as an empty
   * body.
   */
  public void handleAbout(ApplicationEvent event);
  public void handleOpenApplication(ApplicationEvent event);
  public void handleOpenFile(ApplicationEvent event);
  public void handlePreferences(ApplicationEvent event);
  public void handlePrintFile(ApplicationEvent event);
  public void handleQuit(ApplicationEvent event);
  public void handleReOpenApplication(ApplicationEvent event);
}
