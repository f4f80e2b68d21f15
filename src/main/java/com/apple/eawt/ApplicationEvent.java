package com.apple.eawt;

/**
 * A fake com.apple.eawt.ApplicationEvent class to provide compile-time
 * support for non-OS X systems.
 */
public class ApplicationEvent {
  /**
   * Throws like the rest of this class; a handler calling it off the platform fails here.
   */
  public void setHandled(boolean state) { throw new UnsupportedOperationException(); }
}
