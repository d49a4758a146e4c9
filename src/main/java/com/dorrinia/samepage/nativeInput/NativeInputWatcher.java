/*
 * Turns each edit of the native text field into a stream of characters for the controller: typed
 * text as-is, "\b" for every character removed before the cursor, and DEL for every character
 * removed after it. beforeTextChanged snapshots the old text in a NativeInputChange, and
 * onTextChanged adds the new text. processChange then sends the change to an insert, delete or
 * replace handler. Each handler checks the change against the controller's coeCursorPosition and
 * coeSelection, updates them, and returns the string that is forwarded through el.onDataAvailable.
 */
package com.dorrinia.samepage.nativeInput;

import android.text.Editable;
import android.text.TextWatcher;

import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

public class NativeInputWatcher implements TextWatcher {
  
  /**
   * Repeated once per character removed before the cursor, through Utils.stringByRepeatingString.
   */
  private static String BACKSPACE_CHAR = "\b";
  /**
   * Repeated once per character removed after the cursor, which is the case when a deletion starts
   * exactly at the tracked cursor.
   */
  private static String DEL_CHAR = "\u007F";
  
  private final NativeInputElement el;
  /**
   * Created anew for every edit in beforeTextChanged and completed with newString in
   * onTextChanged, so the two callbacks must come in that order.
   */
  private NativeInputChange change;
  
  NativeInputWatcher(NativeInputElement el) {
    this.el = el;
  }
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    if (el.controller.isDebugMode) {
      Dbg.debug("NativeInputWatcher.beforeTextChanged: s: '" +
          s + "', start: " + start + ", count: " + count + ", after: " + after);
    }
    // The old text is read from the element before Android applies the edit, because only then is
    // it still available.
    this.change = new NativeInputChange(start, count, after, el.getText());
  }
  
  /**
   * A signed delta keeps the shared cursor on the same offset as the emitted characters; every
   * handler that sends data calls this.
   */
  private void updateCoeCursorPosition(int change) {
    if (el.controller.isDebugMode) {
      Dbg.debug("NativeInputWatcher.updateCoeCursorPosition: oldPos: "
        + el.controller.coeCursorPosition + ", change: " + change);
    }
    el.controller.coeCursorPosition = el.controller.coeCursorPosition + change;
  }
  
  /**
   * Without a selection, a common prefix is not resent. Old "hel" becoming "hello" sends "lo"
   * (cursor +2). Old "hello" becoming "he" sends three "\b" (cursor −3). Old "cat" becoming "dog"
   * sends "\b\b\bdog" (cursor unchanged).
   */
  private String onReplaceCharacters(NativeInputChange change) {
    Dbg.debug("NativeInputWatcher.onReplaceCharacters: " + change.dump(el.controller.isDebugMode));
    Dbg.debug("NativeInputWatcher.onReplaceCharacters: coeCurPos: " + el.controller.coeCursorPosition);
  
    // With a selection active, only the new characters are returned, with no backspaces, and the
    // selection collapses to an empty range at the updated cursor.
    if (el.controller.coeSelection.size() > 0) {
      if (el.controller.coeCursorPosition < change.startIndex) {
        Dbg.critical("NativeInputWatcher.onDeleteCharacters: critical error: el.controller.coeCursorPosition < change.startIndex: " +
            el.controller.coeCursorPosition + " < " + change.startIndex);
        return "";
      }
    
      // A cursor at the end of the replaced span shifts by new minus replaced; a cursor at its
      // start moves past the inserted text; any other position leaves it as is.
      if (el.controller.coeCursorPosition == (change.startIndex + change.replacedCharsCount)) {
        updateCoeCursorPosition(-change.replacedCharsCount + change.newCharsCount);
      } else if (el.controller.coeCursorPosition == change.startIndex) {
        updateCoeCursorPosition(change.newCharsCount);
      }
      
      el.controller.coeSelection = new NativeInputSelection(el.controller.coeCursorPosition, 0);
      return change.newString.substring(change.startIndex, change.startIndex + change.newCharsCount);
    }
    
    // Without a selection, the cursor must sit right after the replaced span; otherwise nothing is
    // sent and the cursor is not touched.
    if (el.controller.coeCursorPosition != (change.startIndex + change.replacedCharsCount)) {
      Dbg.critical("NativeInputWatcher.onReplaceCharacters: critical error: coeCursorPos: " +
          el.controller.coeCursorPosition + " != change.startIndex + change.replacedCharsCount: " +
          (change.startIndex + change.replacedCharsCount));
      return "";
    }
  
    String oldSubstr = change.oldString.substring(change.startIndex, change.startIndex + change.replacedCharsCount);
    String newSubstr = change.newString.substring(change.startIndex, change.startIndex + change.newCharsCount);
    String insertString = "";
    
    // The new text extends the old one, so only the tail beyond the old text's length is inserted
    // and nothing is erased.
    if (newSubstr.length() >= oldSubstr.length() && newSubstr.startsWith(oldSubstr)) {
      insertString = newSubstr.substring(oldSubstr.length()); // add just new chars
      if (el.controller.isDebugMode) {
        Dbg.debug("NativeInputWatcher.onReplaceCharacters: do not replace oldSubstr: '" +
          oldSubstr + "' just add: '" + insertString + "'");
      }
      oldSubstr = "";
    } else if (newSubstr.length() < oldSubstr.length() && oldSubstr.startsWith(newSubstr)) {
      if (el.controller.isDebugMode) {
        Dbg.debug("NativeInputWatcher.onReplaceCharacters: do not replace oldSubstr: '" +
            oldSubstr + "' with: '" + newSubstr + "' -> just delete missing chars");
      }
      oldSubstr = oldSubstr.substring(newSubstr.length());
    } else {
      // There is no shared prefix, so every old character is backspaced and the whole new span is
      // typed.
      insertString = newSubstr;
    }
    
    // The net delta is the inserted length minus the erased length, which matches the emitted
    // string.
    updateCoeCursorPosition((insertString.length() - oldSubstr.length()));
    return Utils.stringByRepeatingString(BACKSPACE_CHAR, oldSubstr.length()) + insertString;
  }
  
  /**
   * A deletion with a selection must cover exactly the selected range and then sends one "\b"
   * whatever its length. A mismatched range sends nothing.
   */
  private String onDeleteCharacters(NativeInputChange change) {
    Dbg.debug("NativeInputWatcher.onDeleteCharacters: " + change.dump(el.controller.isDebugMode));
    Dbg.debug("NativeInputWatcher.onDeleteCharacters: coeCurPos: " + el.controller.coeCursorPosition);
  
    if (el.controller.coeSelection.size() > 0) {
      if (el.controller.coeSelection.from == change.startIndex &&
          el.controller.coeSelection.to == change.startIndex + change.replacedCharsCount) {
        
        if (el.controller.coeCursorPosition < change.startIndex) {
          Dbg.critical("NativeInputWatcher.onDeleteCharacters: critical error: el.controller.coeCursorPosition < change.startIndex: " +
              el.controller.coeCursorPosition + " < " + change.startIndex);
          return "";
        }
        
        // The cursor moves back only when it was at the end of the selection; a cursor at the
        // start already sits where the text now ends.
        if (el.controller.coeCursorPosition == (change.startIndex + change.replacedCharsCount)) {
          updateCoeCursorPosition(-change.replacedCharsCount);
        }
      } else {
        Dbg.critical("NativeInputWatcher.onDeleteCharacters: critical error: wrong coe selection size/position");
        return "";
      }
      
      el.controller.coeSelection = new NativeInputSelection(el.controller.coeCursorPosition, 0);
      return BACKSPACE_CHAR;
    }
    
    if (el.controller.coeCursorPosition != (change.startIndex + change.replacedCharsCount)) {
      // Forward delete: with cursor 3, start 3 and count 2, two DEL characters are sent and the
      // cursor stays at 3.
      if (el.controller.coeCursorPosition == change.startIndex) {
        return Utils.stringByRepeatingString(DEL_CHAR, change.replacedCharsCount);
      }
      
      Dbg.critical("NativeInputWatcher.onDeleteCharacters: critical error: coeCursorPos: " +
          el.controller.coeCursorPosition + " != change.startIndex + change.replacedCharsCount: " +
          (change.startIndex + change.replacedCharsCount));
      return "";
    }
  
    // Backspace: with cursor 5, start 3 and count 2, "\b\b" is sent and the cursor becomes 3.
    updateCoeCursorPosition(-change.replacedCharsCount);
    return Utils.stringByRepeatingString(BACKSPACE_CHAR, change.replacedCharsCount);
  }
  
  /**
   * Insertion is accepted only at the tracked cursor; the inserted span is read from the new text
   * and the cursor advances by its length.
   */
  private String onInputCharacters(NativeInputChange change) {
    Dbg.debug("NativeInputWatcher.onInputCharacters: " + change.dump(el.controller.isDebugMode));
    Dbg.debug("NativeInputWatcher.onInputCharacters: coeCurPos: " + el.controller.coeCursorPosition);
    
    if (el.controller.coeCursorPosition != change.startIndex) {
      Dbg.critical("NativeInputWatcher.onInputCharacters: critical error: coeCursorPos: " +
          el.controller.coeCursorPosition + " != change.startIndex: " + change.startIndex);
      return "";
    }
    
    String insertString = change.newString.substring(change.startIndex, change.startIndex + change.newCharsCount);
    updateCoeCursorPosition(insertString.length());
    return insertString;
  }
  
  /**
   * The change is classified by the removed and added counts; when both are zero, a warning is
   * logged and an empty string is returned.
   */
  private String processChange(NativeInputChange change) {
    if (change.replacedCharsCount == 0 && change.newCharsCount > 0) {
      return onInputCharacters(change);
    } else if (change.replacedCharsCount > 0 && change.newCharsCount == 0) {
      return onDeleteCharacters(change);
    } else if (change.replacedCharsCount > 0 && change.newCharsCount > 0) {
      return onReplaceCharacters(change);
    }
  
    Dbg.warning("NativeInputWatcher.processChange: No replaced chars and no new chars?!");
    return "";
  }
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (el.controller.isDebugMode) {
      Dbg.debug("NativeInputWatcher.onTextChanged: s: '" +
          s + "', start: " + start + ", before: " + before + ", count: " + count);
    }
    // Relies on beforeTextChanged having run first for this edit; el.getText() now returns the
    // post-edit text.
    change.newString = el.getText();
  
    String data = processChange(change);
    // An empty result, from a no-op or from a rejected cursor mismatch, forwards nothing.
    if (!data.isEmpty()) {
      el.onDataAvailable(data);
    }
  }
  
  @Override
  public void afterTextChanged(Editable s) {
    if (el.controller.isDebugMode) {
      Dbg.debug("NativeInputWatcher.afterTextChanged: s: '" + s.toString() + "'");
    }
  }
}
