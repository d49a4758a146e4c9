/*
 * Wraps a tiny InputEditText that receives keyboard input, tracks whether it holds focus, and
 * shows or hides the keyboard along with it. A NativeInputWatcher watches its text changes, while
 * selection changes and the handled keys go to the controller. Text or selection set from outside
 * is clamped to the field.
 */
package com.dorrinia.samepage.nativeInput;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrinia.samepage.logging.Dbg;

public class NativeInputElement {


    private final InputEditText et;


    public final NativeInputController controller;
    private final NativeInputWatcher watcher;
    private boolean focusSet = false;
    private KeyEvent lastKeyEvent;

    public void setSelection(int cursorPosition) {
        // Clamped to the text length: with 4 characters, 9 becomes 4.
        int realCursorPosition = Math.min(cursorPosition, et.length() > 0 ? et.length() : 0);
        et.setSelection(realCursorPosition);
    }

    void setSelection(int from, int to) {
        int realTo = Math.min(to, et.length() > 0 ? et.length() : 0);
        // The end is clamped first, then the start cannot pass it: (2, 9) on 4 characters gives 2
        // to 4, and (6, 9) collapses to 4.
        int realFrom = from > realTo ? realTo : from;

        et.setSelection(realFrom, realTo);
    }

    int getSelectionStart() {
        return et.getSelectionStart();
    }

    NativeInputElement(NativeInputController controller){

        this.controller = controller;
        this.et = new InputEditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Outside debug mode the field is 1 by 1 px, so it can hold focus and raise the keyboard
        // without being seen. In debug mode it is 900 by 300, so its content shows.
        et.setLayoutParams(new LinearLayout.LayoutParams(
                controller.isDebugMode ? 900 : 1,
                controller.isDebugMode ? 300 : 1,
                0f));

        watcher = new NativeInputWatcher(this);
        et.addTextChangedListener(watcher);
    }

    public View getView() {
        return et;
    }

    void onDataAvailable(String dataStr)
    {
        controller.onDataAvailable(dataStr);
    }

    public String getText() {
        return et.getText().toString();
    }

    public int getTextLength() {
        return et.length();
    }

    public void setText(final String text) {
        if (text.compareTo(getText()) == 0) {
            return;
        }

        // The watcher is detached during the change so that text set from outside is not seen as
        // typed input.
        et.removeTextChangedListener(watcher);
        et.setText(text);
        et.addTextChangedListener(watcher);
    }

    void setFocus() {
        et.requestFocus();
        controller.getMainActivity().getKeyboardController().showKeyboard(getView());
        // Marks that onKeyPreIme should now consume Back.
        focusSet = true;
    }

    void clearFocus() {
        focusSet = false;
        controller.getMainActivity().getKeyboardController().hideKeyboard(getView());
        et.clearFocus();
    }

    public boolean onKeyPreIme(KeyEvent event) {

        // While focused, Back is consumed for both down and up, so neither reaches the keyboard.
        // Only the down event deactivates, so one press deactivates once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && focusSet) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Dbg.debug("NativeInputElement.onKeyPreIme: back button -> deactivating keyboard");
                controller.onKeyBack();
            }
            return true;
        }
        return false;
    }

    public boolean onKeyDown(KeyEvent event) {
        if (NativeUserInputEvent.isCopyPasteCutKey(event) || NativeUserInputEvent.isDPadKeyEvent(event)
                || NativeUserInputEvent.isPageUpDownKey(event) || NativeUserInputEvent.isHomeKey(event)
                || NativeUserInputEvent.isEndKey(event)) {
            // These keys go to the controller as actions, and the field does not apply them
            // itself.
            controller.onKeyEvent(event);
            return true;
        } else {
            return false;
        }
    }

    public void onSelectionChanged(int selStart, int selEnd) {
        controller.onSelectionChanged(selStart, selEnd);
    }
}
