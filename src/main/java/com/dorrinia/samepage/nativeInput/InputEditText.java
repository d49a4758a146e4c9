/*
 * EditText that hands pre-IME keys, key-downs and selection changes to an optional
 * NativeInputElement. When the element does not consume an event, the normal EditText handling
 * runs. Built with only a Context, it acts as a plain EditText.
 */
package com.dorrinia.samepage.nativeInput;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class InputEditText extends EditText {

    private NativeInputElement inputElement = null;

    public InputEditText(Context context) {
        super(context);
    }

    /**
     * Takes its Context from the controller's activity and then links the element. Until then the
     * field is null, which every handler checks.
     */
    public InputEditText(NativeInputElement inputElement) {
        this(inputElement.controller.getMainActivity());
        this.inputElement = inputElement;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The element's Back handling decides first; the normal pre-IME path runs only when it
        // returns false.
        boolean res = inputElement != null && inputElement.onKeyPreIme(event);
        return res || super.onKeyPreIme(keyCode, event);
    }


    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Forwarded before the superclass handling, so the controller sees every change, including
        // those made through setText and setSelection.
        if (inputElement != null) {
            inputElement.onSelectionChanged(selStart, selEnd);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Copy, paste, cut, d-pad, paging, Home and End keys are consumed by the element and never
        // reach the standard EditText handling.
        boolean res = inputElement != null && inputElement.onKeyDown(event);
        return res || super.onKeyDown(keyCode, event);
    }
}
