/*
 * Shows and hides the soft keyboard through the input method service. It also turns layout changes
 * into keyboard events: onMainLayoutChanged compares the keyboard height reported by the main
 * layout controller with the last recorded height. It then notifies MainActivity of opening,
 * closing or resizing.
 */
package com.dorrinia.samepage.core;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorrinia.samepage.logging.Dbg;

public class KeyboardController {

  private final MainActivity mainActivity;
  /**
   * Last seen keyboard height; 0 means the keyboard is closed.
   */
  private int keyboardHeight;
  private boolean keyboardOpen;

  public KeyboardController(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
    keyboardHeight = 0;
    keyboardOpen = false;
  }


  public boolean isKeyboardOpen() {
    return keyboardOpen;
  }

  /**
   * Forces keyboard to be displayed
   * @param view The current focused view. The keyboard will be displayed for this view.
   */
  public void showKeyboard(final View view) {
    Dbg.debug("KeyboardController.showKeyboard: "+Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));

    //Forces keyboard to be displayed
    final InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if(imm!=null) {
      imm.viewClicked(view);
      imm.showSoftInput(view, 0);
    }
  }

  public void hideKeyboard(final View view) {
    Dbg.debug("KeyboardController.hideKeyboard");
    //Forces keyboard to be hided
    final InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if(imm!=null) {
      // The view's window token identifies the window whose keyboard is hidden, so the view should
      // be attached to a window.
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * Meant to run on each layout change, for example heights 0→800 open, 800→600 resize, 600→0
   * close, and 600→600 does nothing. A negative height matches no branch and changes nothing.
   */
  public void onMainLayoutChanged() {
    MainLayoutController mlc = mainActivity.getMainLayoutController();
    int kbd = mlc.getKeyboardHeight();
    if(kbd > 0 && keyboardHeight == 0) {
      Dbg.debug("KeyboardController.onMainLayoutChanged: Keyboard opened");
      keyboardHeight = kbd;
      keyboardOpen = true;
      mainActivity.onKeyboardOpened();
    } else if(kbd == 0 && keyboardHeight > 0) {
      Dbg.debug("KeyboardController.onMainLayoutChanged: Keyboard closed");
      keyboardHeight = kbd;
      keyboardOpen = false;
      mainActivity.onKeyboardClosed();
    } else if(kbd > 0 && keyboardHeight > 0 && kbd != keyboardHeight) {
      Dbg.debug("KeyboardController.onMainLayoutChanged: Keyboard height changed: "+keyboardHeight+"->"+kbd);
      keyboardHeight = kbd;
      keyboardOpen = true;
      mainActivity.onKeyboardResized();
    }
  }
}
