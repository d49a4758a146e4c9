/*
 * ViewPager subclass that ignores all touch input, so swipes never turn its pages. It also gives
 * its key listener first refusal on key events before the input method handles them.
 */
package com.dorrinia.samepage.nativeToolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ToolbarMenuPager extends ViewPager {
    private View.OnKeyListener onKeyListener;

    public ToolbarMenuPager(Context context) {
        super(context);
    }

    public ToolbarMenuPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyListener(OnKeyListener l) {
        // Kept in a field as well, so that onKeyPreIme can call the same listener.
        onKeyListener = l;
        super.setOnKeyListener(l);
    }

    public boolean onKeyPreIme(int keyCode, KeyEvent e) {
        // When the listener reports the event handled, the method returns true and the default
        // pre-IME handling is skipped.
        if (onKeyListener != null) { // handle key events before InputMethodManager
            if (onKeyListener.onKey(this, keyCode, e)) {
                return true;
            }
        }

        return super.onKeyPreIme(keyCode, e);
    }

    /**
     * Returning false from both touch methods means the pager neither takes touches away from its
     * children nor acts on them itself.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
