/*
 * Supplies do-nothing bodies for the activity result, permission result, lifecycle and window
 * focus callbacks. Subclasses can then be registered as listeners and override just the hooks they
 * react to. None of these bodies keep state or do work, so the order in which they are called
 * never matters.
 */
package com.dorrinia.samepage.core;

import android.content.Intent;
import android.os.Bundle;

/**
 * ActivityStateListener with empty methods, so a listener overrides only the callbacks it needs.
 */
public class ActivityStateAdapter implements ActivityStateListener
{
  @Override public void onStartActivityForResult(Intent intent, int requestCode) {}
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

  @Override public void onCreate(Bundle savedInstanceState) {}
  @Override public void onStart() {}
  @Override public void onResume() {}
  @Override public void onPause() {}
  @Override public void onStop() {}
  @Override public void onRestart() {}
  @Override public void onDestroy() {}

  @Override public void onWindowFocusChanged(boolean hasFocus) {}
}
