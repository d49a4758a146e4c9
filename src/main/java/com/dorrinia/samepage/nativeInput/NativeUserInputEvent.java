/*
 * Converts a navigation or clipboard KeyEvent into an action name plus a property map for the
 * controller. The static predicates classify the key code. getAction tests them in a fixed order
 * to choose the name. getProps adds the Shift state and, for arrows or page keys, a direction.
 */
package com.dorrinia.samepage.nativeInput;

import android.view.KeyEvent;

import com.dorrinia.samepage.logging.Dbg;

import java.util.HashMap;

public class NativeUserInputEvent {
  public static final String FROM_INDEX = "fromIndex";
  public static final String TO_INDEX = "toIndex";
  public static final String POS = "pos";
  public static final String SELECT = "select";
  public static final String UP = "up";
  
  private static final String ACTION_MOVE = "move";
  private static final String ACTION_SCROLL = "scrollPage";
  private static final String ACTION_START = "toDocumentStart";
  private static final String ACTION_END = "toDocumentEnd";
  private static final String ACTION_COPY = "copy";
  private static final String ACTION_CUT = "cut";
  private static final String ACTION_PASTE = "paste";
  
  private final KeyEvent ev;
  
  NativeUserInputEvent(KeyEvent event) {
    this.ev = event;
  }
  
  /**
   * Only the four D-pad arrow codes qualify; modifiers are ignored.
   */
  static boolean isDPadKeyEvent(KeyEvent event) {
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        return true;
    }
    return false;
  }
  
  static boolean isPageUpDownKey(KeyEvent event) {
    int code = event.getKeyCode();
    return (code == KeyEvent.KEYCODE_PAGE_UP || code == KeyEvent.KEYCODE_PAGE_DOWN);
  }
  
  static boolean isEndKey(KeyEvent event) {
    return event.getKeyCode() == KeyEvent.KEYCODE_MOVE_END;
  }
  
  static boolean isHomeKey(KeyEvent event) {
    return event.getKeyCode() == KeyEvent.KEYCODE_MOVE_HOME;
  }
  
  /**
   * Ctrl+C, Ctrl+V and Ctrl+X are accepted.
   */
  static boolean isCopyPasteCutKey(KeyEvent event) {
    if (!event.isCtrlPressed()) {
      return false;
    }
    
    // Ctrl+C / Ctrl+V / Ctrl+X
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_C:
      case KeyEvent.KEYCODE_V:
      case KeyEvent.KEYCODE_X:
        return true;
    }
    return false;
  }
  
  /**
   * Returns a unit step {dx, dy}, for example {-1, 0} for left and {0, 1} for down; any other key
   * yields {0, 0}.
   */
  private int[] posParamForKeyEvent(KeyEvent event) {
    int dx = 0;
    int dy = 0;
    
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_DPAD_UP:
        dx = 0;
        dy = -1;
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        dx = 0;
        dy = 1;
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        dx = -1;
        dy = 0;
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        dx = 1;
        dy = 0;
        break;
    }
    
    return new int[]{ dx, dy };
  }
  
  /**
   * The predicates are checked in priority order, so an arrow, page, Home or End key maps to
   * navigation even with Ctrl held. An unrecognised key is logged as critical and returns an empty
   * string.
   */
  public String getAction() {
    if (isDPadKeyEvent(ev)) {
      return ACTION_MOVE;
    } else if (isPageUpDownKey(ev)) {
      return ACTION_SCROLL;
    } else if (isHomeKey(ev)) {
      return ACTION_START;
    } else if (isEndKey(ev)) {
      return ACTION_END;
    } else if (isCopyPasteCutKey(ev)) {
      switch (ev.getKeyCode()) {
        case KeyEvent.KEYCODE_C:
          return ACTION_COPY;
        case KeyEvent.KEYCODE_V:
          return ACTION_PASTE;
        case KeyEvent.KEYCODE_X:
          return ACTION_CUT;
      }
    }
  
    Dbg.critical("NativeInputKeyEvent.getAction: Unknown keyCode: " + ev.getKeyCode());
    return "";
  }
  
  /**
   * SELECT is always present and follows Shift. POS holds an int array for arrows, UP is true only
   * for Page Up, and other keys get no direction entry.
   */
  HashMap<String, Object> getProps() {
    HashMap<String, Object> props = new HashMap<>();
    props.put(SELECT, ev.isShiftPressed());
    
    if (NativeUserInputEvent.isDPadKeyEvent(ev)) {
      props.put(POS, posParamForKeyEvent(ev));
    } else if (NativeUserInputEvent.isPageUpDownKey(ev)) {
      props.put(UP, ev.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP);
    }
    return props;
  }
}
