/*
 * Callbacks that mirror the activity lifecycle, plus activity-result, permission-result and
 * window-focus events, so other components can react to the hosting activity's state changes.
 */
package com.dorrinia.samepage.core;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityStateListener
{
  void onStartActivityForResult(Intent intent, int requestCode);
  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

  void onCreate(Bundle savedInstanceState);
  void onStart();
  void onResume();
  void onPause();
  void onStop();
  void onRestart();
  void onDestroy();

  void onWindowFocusChanged(boolean hasFocus);

}
