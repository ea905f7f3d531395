/*
 * Sink that is handed each LogEntry to record; how the entry is recorded depends on the
 * implementation.
 */
package com.cydero.ads.utils.logging;

@SuppressWarnings("unused")
public interface AdLogger {
  void log(LogEntry entry);
}
