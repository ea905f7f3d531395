/*
 * Checked exception type whose constructors each pass their arguments unchanged to the matching
 * Exception constructor, so it can carry a message, a cause, both, or neither.
 */
package com.cydero.ads.utils;

public class CalledFromWrongThreadException extends Exception {
  
  public CalledFromWrongThreadException() {
    super();
  }
  
  public CalledFromWrongThreadException(String message) {
    super(message);
  }
  
  public CalledFromWrongThreadException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public CalledFromWrongThreadException(Throwable cause) {
    super(cause);
  }
  
  /**
   * Passing false for writableStackTrace means no stack trace is filled in, and false for
   * enableSuppression means suppressed exceptions are not recorded.
   */
  public CalledFromWrongThreadException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
