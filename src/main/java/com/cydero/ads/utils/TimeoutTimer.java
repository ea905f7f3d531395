/*
 * Runs a one-shot timeout callback on a dedicated background looper thread. The constructor starts
 * that thread, which prepares a Looper and creates the Handler, and then blocks until the Handler
 * is visible. start posts the shared timeoutTask with a delay, and cancel removes any pending post
 * of it, so onTimeout runs on the background thread unless cancel comes first. Calling start twice
 * queues the task twice, and one cancel removes both.
 */
package com.cydero.ads.utils;

import android.os.Handler;
import android.os.Looper;

public abstract class TimeoutTimer {

  public static final long DEFAULT_TIMEOUT_PERIOD = 30000;

  /**
   * Volatile because the looper thread writes it while other threads poll it in getHandler;
   * without this the polling thread might never see the assignment.
   */
  private volatile Handler handler;

  protected TimeoutTimer() {
    Thread t = new Thread() {
      @Override
      public void run() {
        Looper.prepare();
        handler = new Handler();
        Looper.loop();
      }
    };
    t.start();
    // Waits here so that start and cancel, which go through getHandler, find a Handler as soon as
    // construction returns.
    this.getHandler();
  }

  public abstract void onTimeout();

  /**
   * A single Runnable instance is shared, because removeCallbacks matches by identity and cancel
   * must find the same object that start posted.
   */
  private final Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      onTimeout();
    }
  };

  public TimeoutTimer start() {
    return this.start(DEFAULT_TIMEOUT_PERIOD);
  }

  public TimeoutTimer start(long timeoutPeriod) {
    this.getHandler().postDelayed(timeoutTask, timeoutPeriod);
    return this;
  }

  public void cancel() {
    this.getHandler().removeCallbacks(timeoutTask);
  }

  public Handler getHandler() {
    // Polls every 50 ms until the looper thread has created the Handler; an interrupt is printed
    // and the loop keeps waiting.
    while (handler == null) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return handler;
  }
}
