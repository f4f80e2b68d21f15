/*
 * Declares static file-type, file-creator and URL-opening methods with matching signatures so
 * callers compile. Each body throws UnsupportedOperationException instead of the declared
 * IOException.
 */
package com.apple.eio;

import java.io.IOException;

/**
 * A fake com.apple.eio.FileManager class to provide compile-time
 * support for non-OS X systems.
 */
public class FileManager
{
  public static int getFileCreator(String path) throws IOException { throw new UnsupportedOperationException(); }
  public static void setFileCreator(String path, int creator) throws IOException { throw new UnsupportedOperationException(); }
  public static int getFileType(String path) throws IOException { throw new UnsupportedOperationException(); }
  public static void setFileType(String path, int type) throws IOException { throw new UnsupportedOperationException(); }
  /**
   * Application.openURL only reaches this, by way of MacOSAdapter, when onMac is true.
   */
  public static void openURL(String url) throws IOException { throw new UnsupportedOperationException(); }
}
