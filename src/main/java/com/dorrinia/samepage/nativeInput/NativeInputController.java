/*
 * Connects the page with a native text field (NativeInputElement) that keeps the soft keyboard up.
 * Characters arrive through onDataAvailable into a shared buffer, the listener gets one
 * onDataReady per batch, and readInput drains the buffer. Text and selection set by the page
 * ("coe") are posted to the UI thread and mirrored into the field. Selection changes the user
 * makes that differ from that state go back as "select" or "selectAll" actions. activate and
 * deactivate flip an atomic flag that delayed runnables recheck, and a toolbar controller exists
 * only between the two calls.
 */
package com.dorrinia.samepage.nativeInput;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dorrinia.samepage.core.ActivityStateAdapter;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.nativeToolbar.ToolbarController;
import com.dorrinia.samepage.nativeToolbar.ToolbarEvent;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeInputController extends ActivityStateAdapter implements ToolbarController.ToolbarEventListener {

    public static interface NativeInputEventListener {
            void onDataReady();
            void onAction(String key, HashMap<String, Object> params);
            void onToolbarEvent(ToolbarEvent event);
    }

    private final MainActivity mainActivity;
    private final WebView webView;
    private final NativeInputEventListener listener;
    /**
     * Input gathered since the last readInput. onDataAvailable and readInput are synchronized
     * because both touch it.
     */
    private final StringBuilder buffer;
    /**
     * Created with no arguments, so it posts to the looper of the thread that built the
     * controller. It is used only for the refocus runnable, which cancelReactivation removes.
     */
    private final Handler reactivateNativeInputCallback;
    /**
     * True once onDataReady has fired for the current batch; readInput and activate clear it.
     */
    private boolean dataReadySignalled = false;
    /**
     * Set only while setTextInternal changes the field, so the selection callbacks it causes are
     * not sent back as user actions.
     */
    private boolean ignoreSelectionChange = false;
    private ToolbarController toolbarController;
    private final NativeInputElement el;
    public final boolean isDebugMode;

    /**
     * Cursor and selection last set by the page. onSelectionChanged compares against them to drop
     * echoes of those settings.
     */
    int coeCursorPosition = 0;
    NativeInputSelection coeSelection = new NativeInputSelection(0, 0);

    /**
     * Read by runnables that run later, to check whether activate or deactivate was called in
     * between.
     */
    private final AtomicBoolean isActive = new AtomicBoolean(false);

    public NativeInputController(final NativeInputEventListener listener,
                                 final MainActivity mainActivity,
                                 final WebView webView,
                                 final boolean isDebugMode)
    {

        this.mainActivity = mainActivity;
        this.webView = webView;
        this.listener = listener;
        this.isDebugMode = isDebugMode;
        this.buffer = new StringBuilder(10);
        this.reactivateNativeInputCallback = new Handler();
        this.el = new NativeInputElement(this);

        mainActivity.addActivityStateListener(this);
        // native input element must be on top
        mainActivity.getMainLayoutController().addView(el.getView(), mainActivity.getMainLayoutController().getLayout().getChildCount());

    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public ToolbarController getToolbarController() {
        return toolbarController;
    }

    public void setFocus() {
        Dbg.debug("NativeInputController.setFocus");
        mainActivity.getMainWebView().clearFocus();
        // Made non-focusable so the web view cannot take focus back while the field holds it;
        // clearFocus undoes this.
        mainActivity.getMainWebView().setFocusable(false);
        el.setFocus();
    }

    public void activate(final String toolbarContext, final String toolbarValues) {
        Dbg.debug("NativeInputController.activate()");

        // A pending refocus from onFocusLost is dropped before switching on.
        cancelReactivation();
        isActive.set(true);
        dataReadySignalled = false;
        webView.post(new Runnable() {
            @Override
            public void run() {
                // If deactivate ran before this posted runnable, the flag is false and nothing is
                // focused.
                if (isActive.get()) {
                    Dbg.debug("NativeInputController.activate: activating native input");
                    setFocus();
                    // Created on first activation and reused until deactivation drops it.
                    if (toolbarController == null) {
                        toolbarController = new ToolbarController(NativeInputController.this);
                    }
                    toolbarController.setToolbarState(toolbarContext, toolbarValues);
                }
            }
        });
    }

    public void setToolbarState(final String toolbarContext, final String toolbarValues) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (toolbarController != null) {
                    toolbarController.setToolbarState(toolbarContext, toolbarValues);
                }
            }
        });
    }

    public void resetToolbar() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (toolbarController != null) {
                    toolbarController.resetToolbar();
                }
            }
        });
    }

    public void clearFocus() {
        Dbg.debug("NativeInputController.clearFocus");
        el.clearFocus();
        mainActivity.getMainWebView().setFocusable(true);
        mainActivity.getMainWebView().setFocus();
    }

    public boolean isActive() {
        return isActive.get();
    }

    public void deactivate() {
        Dbg.debug("NativeInputController.deactivate()");
        cancelReactivation();
        isActive.set(false);
        // Waits 200 ms and then rechecks the flag. If activate is called within that time, focus,
        // the keyboard and the toolbar stay in place.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActive.get()) {
                    Dbg.debug("NativeInputController.deactivate: deactivating...");
                    cancelReactivation();
                    clearFocus();
                    if (toolbarController != null) {
                        toolbarController.deactivate();
                        toolbarController = null;
                    }
                    // Posted again so onKeyboardClosed runs after the focus change and the toolbar
                    // teardown.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.onKeyboardClosed();
                        }
                    }, 1);
                } else {
                    Dbg.debug("NativeInputController.deactivate: input has been reactivated...");
                }
            }
        }, 200);
    }

    public void setTextAndPosition(final String text, final int position) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                setTextInternal(text, position);
            }
        });
    }

    public void setText(final String text) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Places the cursor after the last character, so "abc" puts it at 3.
                setTextInternal(text, text.length());
            }
        });
    }

    public void setSelection(final int from, final int to) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                Dbg.debug("NativeInputController.setSelection: from: " + from + ", to: " + to);
                NativeInputSelection selection = new NativeInputSelection(from, to);
                coeSelection = selection;
                coeCursorPosition = selection.to;
                // A non-empty range is selected and a collapsed one moves the cursor. A reversed
                // range such as (5, 2) has size 0, and from differs from the stored cursor 2, so
                // it is stored but the field is left alone. The field's own selection callback
                // then matches the stored state and is not reported back.
                if (selection.size() > 0) {
                    el.setSelection(from, to);
                } else if (from == coeCursorPosition) {
                    el.setSelection(coeCursorPosition);
                }
            }
        });
    }

    /**
     * Runs in ui thread
     * @param text
     * @param position
     */
    private void setTextInternal(String text, int position) {
        Dbg.debug("NativeInputController.setTextInternal: text: "
            + (isDebugMode ? "'" + text + "'" : "text.length: " + text.length()) +
            ", position: " + position);
        // Kept true across both changes. Because this runs on the UI thread, selection callbacks
        // fired inside are ignored.
        ignoreSelectionChange = true;
        coeCursorPosition = position;
        coeSelection = new NativeInputSelection(position, position);
        // Only a differing text or position is applied, which avoids redundant updates to the
        // field.
        if (!text.equals(el.getText())) {
            el.setText(text);
        }
        if (position != el.getSelectionStart()) {
            el.setSelection(position);
        }
        ignoreSelectionChange = false;
    }

    synchronized void onDataAvailable(final String dataStr) {
        buffer.append(dataStr);
        // Notifies the listener only for the first chunk after a read; later chunks just add to
        // the buffer until readInput.
        if (!dataReadySignalled) {
            dataReadySignalled = true;
            listener.onDataReady();
        }
    }


    private void cancelReactivation() {
        Dbg.debug("NativeInputController.cancelReactivation");
        reactivateNativeInputCallback.removeCallbacksAndMessages(null);
    }

    public void onFocusLost() {
        Dbg.debug("NativeInputController.onFocusLost");
        // Focus moving to the toolbar is expected and must not trigger a refocus.
        if (toolbarController != null && toolbarController.hasFocus()) {
            Dbg.debug("NativeInputController.onFocusLost: toolbar has focus -> return");
            return;
        }
        // Only one refocus stays pending, and each loss restarts the one-second wait.
        cancelReactivation();
        Dbg.debug("NativeInputController.onFocusLost: Scheduling reactivation");
        reactivateNativeInputCallback.postDelayed(new Runnable() {
            @Override
            public void run() {
                Dbg.debug("NativeInputController.onFocusLost: focusLostEvent processing: reactivating native input..");
                // Checked again because the toolbar may have gained focus during the wait.
                if (toolbarController != null && toolbarController.hasFocus()) {
                    return;
                }
                setFocus();
            }
        }, 1000);

    }

    public synchronized String readInput() {
        String out = buffer.toString();
        buffer.delete(0, buffer.length());
        // Clearing the flag lets the next onDataAvailable signal the listener again. In debug
        // mode, backspace characters are logged as \b.
        dataReadySignalled = false;
        Dbg.debug("NativeInputController.readInput: out: '"
            + (isDebugMode ? out.replace("\b", "\\b") : "text.length: " + out.length()) + "'");
        return out;
    }

    @Override
    public void onStop() {
        Dbg.debug("NativeInputController.onStop: Deactivating native input");
        // Goes through the same delayed deactivation as the Back key.
        deactivate();
    }

    @Override
    public void onStartActivityForResult(Intent intent, int requestCode) {
        // Only a file select chooser intent is recognized, and then only while active.
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_CHOOSER) && requestCode == MainActivity.FILE_SELECT_REQUEST_CODE) {
            if (isActive.get()) {
                Dbg.debug("NativeInputController.onStartActivityForResult");
            }
        }
    }

    @Override
    public void onToolbarEvent(ToolbarEvent event) {
        Dbg.debug("NativeInputController.onToolbarEvent");
        listener.onToolbarEvent(event);
    }

    public void onKeyBack() {
        Dbg.debug("NativeInputController.onKeyBack: Deactivating native input");
        deactivate();

    }

    public void onKeyEvent(KeyEvent event) {
        // Wraps the key in a NativeUserInputEvent and forwards its action name and properties.
        NativeUserInputEvent customEvent = new NativeUserInputEvent(event);
        listener.onAction(customEvent.getAction(), customEvent.getProps());
    }

    public void onSelectionChanged(int selStart, int selEnd) {
        Dbg.debug("NativeInputController.onSelectionChanged: start: " + selStart + ", end: " + selEnd);
        if (ignoreSelectionChange) {
            // coe change, selection will be set by coe
            return;
        }
        // This check and the next drop changes that only repeat the cursor or range last set by
        // the page.
        if (selStart == selEnd && selStart == coeCursorPosition) {
            // cursor position change - no action needed
            return;
        }
        if (selStart != selEnd && selStart == coeSelection.from && selEnd == coeSelection.to) {
            // selection change - no action needed
            return;
        }

        // Example with 10 characters: selecting 0 to 10 sends "selectAll" with null params. A
        // range reported as 7 to 3 sends "select" with fromIndex 3 and toIndex 7. A bare cursor at
        // 4, when the page's cursor is elsewhere, sends fromIndex 4 and toIndex 4.
        if (selStart == 0 && selEnd == el.getTextLength()) {
            listener.onAction("selectAll", null);
        } else {
            HashMap<String, Object> props = new HashMap<>();
            props.put("fromIndex", selStart < selEnd ? selStart : selEnd);
            props.put("toIndex", selEnd > selStart ? selEnd : selStart);
            listener.onAction("select", props);
        }
    }
}
