/*
 * Tracks whether the app is visible by reacting to two lifecycle callbacks: onResume marks it
 * visible and onStop marks it hidden. One lazily created instance is shared.
 */
package com.dorrinia.samepage.core;

import com.dorrinia.samepage.logging.Dbg;

public class AppStateWatcher extends ActivityStateAdapter
{
  static private AppStateWatcher instance = null; //singleton
  public static AppStateWatcher getInstance()
  {
    if(instance==null)
      instance = new AppStateWatcher();
    return instance;
  }

  private boolean appVisible;

  private AppStateWatcher()
  {
    Dbg.debug("AppStateWatcher.init");
    appVisible = false;
  }

  /**
   * Synchronized like the setters, so a read on another thread sees the latest lifecycle update.
   */
  public synchronized boolean isVisible()
  {
    return appVisible;
  }

  @Override
  public synchronized void onResume()
  {
    appVisible = true;
  }

  /**
   * onPause is not overridden, so the app still counts as visible between pause and stop.
   */
  @Override
  public synchronized void onStop()
  {
    appVisible = false;
  }

}
