/*
 * Supplies a placeholder ApplicationListener adapter so subclasses that override a few handlers
 * compile on any platform. Every handler here throws UnsupportedOperationException.
 */
package com.apple.eawt;

/**
 * A fake com.apple.eawt.ApplicationAdapter class to provide compile-time
 * support for non-OS X systems.
 */
public class ApplicationAdapter implements ApplicationListener {
  /**
   * A subclass must override each handler it expects to receive, and must not call super, because
   * that reaches a throwing body.
   */
  public void handleAbout(ApplicationEvent event) { throw new UnsupportedOperationException(); }
  public void handleOpenApplication(ApplicationEvent event) { throw new UnsupportedOperationException(); }
  public void handleOpenFile(ApplicationEvent event) { throw new UnsupportedOperationException(); }
  public void handlePreferences(ApplicationEvent event) { throw new UnsupportedOperationException(); }
  public void handlePrintFile(ApplicationEvent event) { throw new UnsupportedOperationException(); }
  public void handleQuit(ApplicationEvent event) { throw new UnsupportedOperationException(); }
  public void handleReOpenApplication(ApplicationEvent event) { throw new UnsupportedOperationException(); }
}
