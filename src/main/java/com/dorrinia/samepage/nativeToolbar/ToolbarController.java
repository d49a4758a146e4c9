/*
 * Builds and runs a native editing toolbar whose layout depends on a context string. It passes
 * button presses, menu choices and table-cell text edits to the NativeInputController as
 * ToolbarEvent objects. setToolbarState is the entry point: for a new context it inflates a
 * layout, looks up its buttons and registers this object as their click, text, key and focus
 * listener, then merges JSON values into the shared toolbarData map. That map feeds the
 * ToolbarMenuController and is updated again when menu items carry values or the cell field is
 * edited. A menu button press runs loadAndShowMenu, which chooses a menu height and may hide the
 * keyboard; finishLoadAndShowMenu must then be called to show the menu and send a submenu-open
 * event.
 */
package com.dorrinia.samepage.nativeToolbar;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.core.MainLayoutController;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.nativeInput.NativeInputController;
import com.dorrinia.samepage.nativeToolbar.addPlugin.ToolbarMenuAddPlugin;
import com.dorrinia.samepage.ui.UiUtil;
import com.dorrinia.samepage.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the listener for every view it wires, so onClick, onKey and the text callbacks
 * tell views apart by id or by identity.
 */
public class ToolbarController implements View.OnClickListener, TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {

    private final NativeInputController inputController;
    private final MainActivity mainActivity;
    private View toolbarView;
    /**
     * Null until the first setToolbarState call. It is stored even for "none" or an unknown
     * context, and both of those leave no toolbar view shown.
     */
    private String context;
    /**
     * Values keyed by item id, merged from incoming JSON, menu selections and cell edits. Entries
     * are only added or overwritten here, so keys from an earlier context stay in the map.
     */
    private HashMap<String, Object> toolbarData = new HashMap<>();
    /**
     * Menu chosen by loadAndShowMenu and shown later by finishLoadAndShowMenu; null means no menu
     * is pending or open.
     */
    private ToolbarMenu activeMenu;
    /**
     * Menu height in pixels. Once it is non-zero it is kept and reused whenever a menu opens while
     * the keyboard is hidden.
     */
    private int desiredToolbarMenuHeight = 0;
    private final ToolbarMenuController toolbarMenuController;
    private final MainLayoutController mainLayoutController;

    //  Modal button outlets    --------------------------------------------------------------------

    private ImageButton keyboardButton;
    private ImageButton textFormatButton;
    private ImageButton addPluginButton;
    private ImageButton mentionButton;
    private ImageButton tableFormatButton;
    private ImageButton tableCellFormatButton;
    private ImageButton tableMoreButton;
    private ImageButton mindmapAddTopicButton;
    private ImageButton mindmapAddSubtopicButton;

    /**
     * Button that currently has the active tint; onClick ignores a second press on it.
     */
    private ImageButton activeButton;

    /**
     * Cell text field, present only when the inflated layout contains the tableToolbarEditText id.
     */
    private ToolbarTableCellEditField tableEditText;

    //  ---------------------------------------------------------------------------------------------
    //  -----------------------                ToolbarEventListener (native -> editor)       ------
    //  ---------------------------------------------------------------------------------------------

    public interface ToolbarEventListener {
        /**
         * Callback type for events that leave the toolbar; this class hands its own events
         * straight to NativeInputController.onToolbarEvent.
         */
        void onToolbarEvent(ToolbarEvent event);
    }

    //  ---------------------------------------------------------------------------------------------
    //  -----------------------                                ToolbarController                  ---
    //  ---------------------------------------------------------------------------------------------

     public ToolbarController(NativeInputController inputController) {
        this.inputController = inputController;
        this.mainActivity = inputController.getMainActivity();
        this.mainLayoutController = mainActivity.getMainLayoutController();
        // The menu controller is created once and lives as long as this object, while layouts and
        // button references are replaced on each context change.
        toolbarMenuController = new ToolbarMenuController(this);
     }

     public boolean hasFocus() {
         // True in the table context when the cell field exists, or whenever a menu is open.
         // Example: context "text" with no open menu gives false.
         if ((tableEditText != null && context.compareToIgnoreCase("table") == 0) ||
            (toolbarMenuController != null && toolbarMenuController.isMenuActive())) {
             return true;
         }
         return false;
     }

     //  Outlets
     private void setOutlets() {
        // findViewById returns null for ids that the current layout lacks, such as table buttons
        // in the text layout; the handler setters below skip those nulls.
        keyboardButton = mainActivity.findViewById(R.id.keyboardButtonId);
        textFormatButton = mainActivity.findViewById(R.id.textFormatButtonId);
        addPluginButton = mainActivity.findViewById(R.id.addPluginButtonId);
        mentionButton = mainActivity.findViewById(R.id.mentionButtonId);
        tableFormatButton = mainActivity.findViewById(R.id.tableFormatButtonId);
        tableCellFormatButton = mainActivity.findViewById(R.id.tableCellFormatButtonId);
        tableMoreButton = mainActivity.findViewById(R.id.tableMoreButtonId);
        mindmapAddTopicButton = mainActivity.findViewById(R.id.mindmapAddTopicButtonId);
        mindmapAddSubtopicButton = mainActivity.findViewById(R.id.mindmapAddSubtopicButtonId);
        tableEditText = mainActivity.findViewById(R.id.tableToolbarEditText);
     }

    //  setHandlers
    //  on click
     private void setOnClickHandler(View view) {
         if (view != null)
         view.setOnClickListener(this);
     }
    //  on value changed
     private void setOnTextChangedHandler(EditText editText) {
         if (editText != null)
            editText.addTextChangedListener(this);
     }

     private void setOnKeyHandler(EditText editText) {
         if (editText != null)
            editText.setOnKeyListener(this);
     }

     /**
      * Detaches this listener while setToolbarValues writes into the field, so the write is not
      * sent back out as a cellValue event.
      */
     private void resetOnTextChangedHandler(EditText editText) {
         if (editText != null)
             editText.removeTextChangedListener(this);
     }

     private void setOnFocusChangedHandler(EditText editText) {
         if (editText != null)
             editText.setOnFocusChangeListener(this);
     }

     private void focusTableEditText() {
         // Moves focus only in the table context, and only when the field doesn't already have it.
         if (tableEditText != null && !tableEditText.hasFocus() && context.compareToIgnoreCase("table") == 0)
                tableEditText.requestFocus();
     }

    /**
     * Must run after setOutlets because it reads the fields set there. The cell field gets click,
     * text, key and focus listeners; the buttons get click only.
     */
    private void setHandlers() {
        setOnClickHandler(keyboardButton);
        setOnClickHandler(textFormatButton);
        setOnClickHandler(addPluginButton);
        setOnClickHandler(mentionButton);
        setOnClickHandler(tableFormatButton);
        setOnClickHandler(tableCellFormatButton);
        setOnClickHandler(tableMoreButton);
        setOnClickHandler(mindmapAddTopicButton);
        setOnClickHandler(mindmapAddSubtopicButton);
        setOnClickHandler(tableEditText);
        setOnTextChangedHandler(tableEditText);
        setOnKeyHandler(tableEditText);
        setOnFocusChangedHandler(tableEditText);
    }

    //
    //  Setting toolbar
    //

    public MainActivity getMainActivity() { return mainActivity; }

    public String getToolbarContext() {
         // A null or empty context is reported as "none".
         return TextUtils.isEmpty(context) ? "none" : context;
    }

    private void setToolbarContext(String toolbarContext) {
        Dbg.debug("ToolbarController.setToolbarContext: " + toolbarContext);
        // A repeat of the current context, ignoring case, keeps the existing view and button
        // state; a null context marks the first call.
        if (context == null || context.compareToIgnoreCase(toolbarContext) != 0) {
            context = toolbarContext;
            // The old view is removed even when the new context is "none" or unknown, so those
            // cases end with no toolbar shown.
            if (toolbarView != null) {      //  Remove existing toolbar
                mainLayoutController.removeView(toolbarView);
                toolbarView = null;
            }
            int layoutId;
            // This match is case-sensitive, while the change test above ignores case; "textNS"
            // uses the same layout as "text".
            switch (toolbarContext) {
                case "none": return;
                case "textNS":
                case "text":  layoutId = R.layout.text_toolbar; break;
                case "table": layoutId = R.layout.table_toolbar; break;
                case "mindmap": layoutId = R.layout.mindmap_toolbar; break;
                case "sheet": layoutId = R.layout.sheet_toolbar; break;
                default:
                    Dbg.warning("ToolbarController.setToolbarContext: unknown toolbarContext: " + toolbarContext);
                    return;
            }
            Dbg.debug("ToolbarController.setToolbarContext: " + toolbarContext + " -> creating toolbar view");
            // With attachToRoot false, the parent layout only supplies layout parameters; the view
            // is attached by the addView call that follows.
            toolbarView = mainActivity.getLayoutInflater().inflate(layoutId, mainLayoutController.getLayout(), false);
            mainLayoutController.addView(toolbarView);
            // Order matters: lookups go through the activity, so the new view must already be
            // added. Listeners are attached next, and then resetToolbar marks the keyboard button
            // active.
            setOutlets();
            setHandlers();
            focusTableEditText();
            resetToolbar();
        }
    }

    private void setToolbarValues(String toolbarValues) {
        try {
            // Malformed JSON is caught below and only logged, so toolbarData is left unchanged;
            // the cell field and the menu are still refreshed from the existing map.
            JSONObject object = new JSONObject(toolbarValues);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                Object objectValue;
                try {
                    // JSON null values are stored as the string "undefined" rather than Java null,
                    // so a key that is present never reads back as null from toolbarData; an empty
                    // cell's null value is stored as "", the text of an empty cell.
                    objectValue = object.isNull(key) ? (key.equals(ToolbarItem.TOOLBAR_TABLE_CELL_VALUE_ITEM_ID) ? "" : "undefined") : object.get(key);
                    toolbarData.put(key, objectValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (tableEditText != null) {
            // The cast assumes "cellValue" holds a String. A non-string JSON value would throw
            // ClassCastException here.
            String tableCellEditFieldValue = (String) toolbarData.get("cellValue");
            // Converts the field's current text to the same form as the incoming value, arrows
            // back to newlines, so an unchanged cell value is not written back into the field.
            String cellValue = tableEditText.getText().toString().replace(Utils.LEFT_ARROW_UNICODE_CHARACTER, "\n");
            // Example: for an incoming "a\nb" while the field shows "a", the arrow and "b", both
            // sides compare equal after conversion, so nothing is written and the cursor stays
            // where it is.
            if (tableCellEditFieldValue != null && !tableCellEditFieldValue.equals(cellValue)) {
                resetOnTextChangedHandler(tableEditText);
                // Newlines are shown as the arrow character in the field, and the cursor is placed
                // at the end of the text.
                tableEditText.setText(tableCellEditFieldValue.replace("\n", Utils.LEFT_ARROW_UNICODE_CHARACTER));
                tableEditText.setSelection(tableEditText.length());
                setOnTextChangedHandler(tableEditText);
            }
        }
        if (toolbarMenuController != null) {
            // The menu receives the merged map even when parsing failed.
            toolbarMenuController.setMenuData(toolbarData);
        }
    }

    public void setToolbarState(String toolbarContext, String toolbarValues) {
            Dbg.debug("ToolbarController.setToolbarState: toolbarContext: '" + toolbarContext + "', toolbarValues: '" + toolbarValues + "'");
            // The context is applied first so that the values reach the newly inflated cell field;
            // values are still parsed and stored when the context is "none".
            setToolbarContext(toolbarContext);
            setToolbarValues(toolbarValues);
        }

    //
    //  Interaction with toolbar
    //

    public void resetToolbar() {
         Dbg.debug("ToolbarController.resetToolbar");
         // Drops the pending menu, takes down any shown menu, then gives the active tint to the
         // keyboard button.
         activeMenu = null;
         toolbarMenuController.deactivate();
         setButtonActive(keyboardButton);
         // Keyboard and focus are restored only while input is active; onKeyboardOpened is posted
         // through the web view to run 100 ms later.
         if (inputController.isActive()) {
             showKeyboard();
             focusTableEditText();
             mainActivity.getMainWebView().getWebView().postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     mainActivity.onKeyboardOpened();
                 }
             }, 100);
         }
    }

    public boolean isMenuActive() { return activeMenu != null; }

    private void showKeyboard() {
        Dbg.debug("ToolbarController.showKeyboard");
        inputController.setFocus();
        setButtonActive(keyboardButton);
    }

    private void hideKeyboard() {
        Dbg.debug("ToolbarController.hideKeyboard");
        inputController.clearFocus();
    }

    private void loadAndShowMenu(ToolbarMenu toolbarMenu) {
        Dbg.debug("ToolbarController.loadAndShowMenu");

        // Only records the menu and sets the height here; the menu is shown later by
        // finishLoadAndShowMenu.
        activeMenu = toolbarMenu;

        /*
         Determines the menu's height:
           - if the keyboard is visible, its height is used for the menu and the keyboard is hidden
           - if the keyboard is not visible, a previously stored menu height is reused
           - if there is no stored height, 1/3 of the screen height is used
         */

        if (mainLayoutController.getKeyboardHeight() != 0) {        //    Keyboard is visible
            // Example: a keyboard 840 px high gives an 840 px menu, and that height is kept for
            // later menus.
            desiredToolbarMenuHeight = mainLayoutController.getKeyboardHeight();
            hideKeyboard();
        }
        else {      //  Keyboard is not visible
            if (desiredToolbarMenuHeight == 0)
                desiredToolbarMenuHeight = mainLayoutController.getDisplayHeightInPixels() / 3;
            // Posting, instead of calling directly, makes onKeyboardClosed run after the current
            // click handling has returned.
            mainActivity.getMainWebView().getWebView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainActivity.onKeyboardClosed();
                }
            }, 1);
        }
    }

    public void finishLoadAndShowMenu() {
         Dbg.debug("ToolbarController.finishLoadAndShowMenu");
         // Relies on loadAndShowMenu having set activeMenu and desiredToolbarMenuHeight; any
         // previous menu is taken down before the new one is shown.
         toolbarMenuController.deactivate();
         toolbarMenuController.showMenu(activeMenu, desiredToolbarMenuHeight);
         // Data is set after the menu is shown so that it displays the current values; only then
         // is the input controller told that a submenu opened.
         toolbarMenuController.setMenuData(toolbarData);
         ToolbarEvent event = new ToolbarEvent(ToolbarEvent.ToolbarEventType.ToolbarEventSubmenuOpen);
         inputController.onToolbarEvent(event);
    }

    public void deactivate() {
        Dbg.debug("ToolbarController.deactivate");
        // Reset runs while toolbarView is still attached, and the view is removed afterwards.
        resetToolbar();
        mainLayoutController.removeView(toolbarView);
    }

    //
    //  Menu interaction
    //

    private String getContextForMenuItem(ToolbarMenuItem menuItem) {    //  Menu items sent with 'undo' and 'redo' use context 'common'
        // The match ignores case; every other item is sent with the current toolbar context.
        if (menuItem.itemId.equalsIgnoreCase("undo") || menuItem.itemId.equalsIgnoreCase("redo"))
            return "common";
        return context;
    }

    public Object toolbarDataFromItemValue(ToolbarMenuItem menuItem) throws JSONException {
         // Only object-valued items are converted; all others return their value unchanged. For
         // object items the value must be a JSON string, and a missing key throws JSONException to
         // the caller.
         if (menuItem.type != ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue)
             return menuItem.value;

         String itemId = menuItem.itemId;
         JSONObject jsonValue  = new JSONObject((String) menuItem.value);

         //  Build data
         if (itemId.compareToIgnoreCase("formatCell_numberFormat") == 0) {  //  if item ID is 'formatCell_numberFormat', data is <thous sep/dec sep>
             JSONObject formatValue = jsonValue.getJSONObject("format");
             // Example: {"format":{"thousandsSeparator":",","decimalSeparator":"."}} gives ",/.".
             return formatValue.getString("thousandsSeparator") + "/" + formatValue.getString("decimalSeparator");
         }
         else if (itemId.compareToIgnoreCase("formatCell_currency") == 0) {
             return jsonValue.getString("symbol");
         }
         else if (itemId.compareToIgnoreCase("formatCell_dateFormat") == 0) {
             return jsonValue.getJSONObject("format").getString("mask");
         }
         else if (itemId.compareToIgnoreCase("formatCell_dateFormat$time") == 0) {
             String time = jsonValue.getString("time_mask");
             // Example: {"time_mask":""} gives "no-time", while {"time_mask":"HH:mm"} gives
             // "HH:mm".
             return isNoTimeMenuItem(time) ? getMenuDataForNoTimeMenuItem() : time;
         }
         // Any other object-valued item keeps its raw JSON string.
         return menuItem.value;
    }

    private Boolean isNoTimeMenuItem(String menuItemValue) {
         return menuItemValue.equals("");
    }

    private String getMenuDataForNoTimeMenuItem() {
         return "no-time";
    }

    private void updateToolbarData(ToolbarMenuItem menuItem) {     //  Updates toolbarData on selection of menu items that carry a value
        // Action items store nothing. A JSON failure skips only the stored value; onMenuItem still
        // sends its event.
        if (menuItem.type == ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction)
            return;
        Object value;
        try {
            value = toolbarDataFromItemValue(menuItem);
        } catch (JSONException e) {
            return;
        }
        // The derived form is stored under the item id, and it can differ from the value that
        // onMenuItem sends.
        toolbarData.put(menuItem.itemId, value);
        toolbarMenuController.setMenuData(toolbarData);
    }

    /**
     * Stores the value first, then sends the event. An object value goes out as a parsed
     * JSONObject, or as null when parsing fails, not as the derived string.
     */
    void onMenuItem(ToolbarMenuItem menuItem) {
         Object value;
         updateToolbarData(menuItem);
         if (menuItem.type == ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue) {
             try {
                 value = new JSONObject((String) menuItem.value);
             }
             catch (JSONException e) {
                 value = null;
             }
         }
         else
            value = menuItem.value;
         ToolbarEvent event = new ToolbarEvent(ToolbarEvent.ToolbarEventType.ToolbarEventItem, menuItem.itemId, getContextForMenuItem(menuItem), value);
         inputController.onToolbarEvent(event);
    }

    void onBackButton() {   //  Sends 'hide' event in 'common' context
         ToolbarEvent event = new ToolbarEvent(ToolbarEvent.ToolbarEventType.ToolbarEventItem, "hide", "common");
         inputController.onToolbarEvent(event);
    }

    //
    //  Buttons
    //

    private void setButtonActive(ImageButton button) {
         // The mention button never gets the active tint, so pressing it again still sends its
         // event.
         if (button == null || button == activeButton) {return;}
         if (button.getId() == R.id.mentionButtonId) {
             return;
         }
        // The previous button loses its tint first; setImageButtonActive ignores null, which
        // covers the first call when no button is active yet.
        setImageButtonActive(activeButton, false);
        setImageButtonActive(button, true);
        activeButton = button;
    }

    private boolean isButtonActive(ImageButton button) {
         return button == activeButton;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus in the cell field counts as keyboard mode, so the keyboard button gets the tint.
        if (v instanceof ToolbarTableCellEditField && hasFocus) {
            setButtonActive(keyboardButton);
        }
    }

    @Override
    public void onClick(View v) {
         // Only ImageButtons take part in the active-button check; a click on the cell field goes
         // straight to the id checks below.
         if (v instanceof ImageButton) {
             ImageButton clickedButton = (ImageButton) v;
             if (isButtonActive(clickedButton)) {     //  Don't execute on second press of the same button
                 return;
             }
             setButtonActive(clickedButton);
         }
         int id = v.getId();
         // Menu buttons open their menu through loadAndShowMenu; the mention and mindmap buttons
         // reset the toolbar and send an item event with the current context.
         if (id == R.id.keyboardButtonId) {
                 Dbg.debug("ToolbarController.onClick: keyboardButton");
                 resetToolbar();
         } else if (id == R.id.textFormatButtonId) {
                 Dbg.debug("ToolbarController.onClick: textFormatButton");
                 loadAndShowMenu(new ToolbarMenuTextFormat(toolbarMenuController));
         } else if (id == R.id.addPluginButtonId) {
                 Dbg.debug("ToolbarController.onClick: addPluginButton");
                 loadAndShowMenu(new ToolbarMenuAddPlugin(toolbarMenuController));
         } else if (id == R.id.mentionButtonId) {
                 Dbg.debug("ToolbarController.onClick: mentionButton");
                 resetToolbar();
                 // The mention button sends the item id "url" with no value.
                 ToolbarEvent event = new ToolbarEvent(ToolbarEvent.ToolbarEventType.ToolbarEventItem, "url", context);
                 inputController.onToolbarEvent(event);
         } else if (id == R.id.tableCellFormatButtonId) {
                 Dbg.debug("ToolbarController.onClick: tableCellFormatButton");
                 loadAndShowMenu(new ToolbarMenuTableCellFormat(toolbarMenuController));
         } else if (id == R.id.tableFormatButtonId) {
                 Dbg.debug("ToolbarController.onClick: tableFormatButton");
                 loadAndShowMenu(new ToolbarMenuTableFormat(toolbarMenuController));
         } else if (id == R.id.tableMoreButtonId) {
                 Dbg.debug("ToolbarController.onClick: tableMoreButton");
                 loadAndShowMenu(new ToolbarMenuTableMore(toolbarMenuController));
         } else if (id == R.id.tableToolbarEditText) {
                 Dbg.debug("ToolbarController.onClick: tableEditTextClick");
                 resetToolbar();
         } else if (id == R.id.mindmapAddTopicButtonId) {
                 Dbg.debug("ToolbarController.onClick: mindmapAddTopicButton");
                 resetToolbar();
                 ToolbarEvent event = new ToolbarEvent(ToolbarEvent.ToolbarEventType.ToolbarEventItem, "mindmap_add_topic", context);
                 inputController.onToolbarEvent(event);
         } else if (id == R.id.mindmapAddSubtopicButtonId) {
                 Dbg.debug("ToolbarController.onClick: mindmapAddSubtopicButton");
                 resetToolbar();
                 ToolbarEvent event = new ToolbarEvent(ToolbarEvent.ToolbarEventType.ToolbarEventItem, "mindmap_add_subtopic", context);
                 inputController.onToolbarEvent(event);
         }
    }

    //
    //  Table EditField delegate
    //

    @Override   //  Handle BACK and ENTER/Return hit in text edit field
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        // Only keys from the cell field are handled; anything else is passed on.
        if (v != tableEditText) {
            return false;
        }

        switch (keyEvent.getKeyCode()) {
            // Both press and release are consumed so the key goes no further, but the event is
            // sent only once, on release.
            case KeyEvent.KEYCODE_BACK: {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    onBackButton();
                }
                return true;
            }
            case KeyEvent.KEYCODE_ENTER: {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // ENTER sends "moveToNextCell" instead of inserting a line break.
                    ToolbarEvent event = new ToolbarEvent(ToolbarEvent.ToolbarEventType.ToolbarEventItem, "moveToNextCell", context);
                    inputController.onToolbarEvent(event);
                }
                return true;
            }
            default:
                return false;
        }
    }

    @Override   //  Handle text change in table edit field
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The arrow character is turned back into the newline that setToolbarValues replaces on
        // the way in.
        String value = tableEditText.getText().toString().replace(Utils.LEFT_ARROW_UNICODE_CHARACTER, "\n");
        // Every change made while the listener is attached, whether typed or set, updates the
        // stored value and sends it at once.
        toolbarData.put("cellValue", value);
        ToolbarEvent event = new ToolbarEvent(ToolbarEvent.ToolbarEventType.ToolbarEventItem, "cellValue", context, value);
        inputController.onToolbarEvent(event);
    }
    @Override
    public void afterTextChanged(Editable editable) {}

    //
    //  Toolbar drawables - active color filter
    //


    private void setImageButtonActive(ImageButton imageButton, boolean active) {
         // SRC_IN replaces the drawable's colors with the active color but keeps its shape; a null
         // filter restores the original colors.
         if (imageButton == null) return;

         Drawable d = imageButton.getDrawable();
         if (d == null) return;
         if (active)
            d.setColorFilter(UiUtil.getColorIntFromResource(inputController.getMainActivity(), R.color.toolbar_active_item_color), PorterDuff.Mode.SRC_IN);
         else
            d.setColorFilter(null);
         imageButton.setImageDrawable(d);
    }

}
