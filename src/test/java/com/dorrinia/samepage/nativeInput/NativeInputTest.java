/*
 * Drives the native input layer and its context toolbars through the nativeInput bridge.
 * activate(context, values) shows the toolbar for a page context, together with that context's
 * state JSON. Tests then click toolbar views by id, type into the InputEditText or the table cell
 * field, and read what reached the page through Device.lastScript or Device.sent. After each step,
 * settle idles the main looper over 300 ms of virtual time, so that delayed posts run before any
 * assertion. Submenus are pages of a ViewPager added to the main layout, and an item's checked
 * state is read from its check-mark image.
 */
package com.dorrinia.samepage.nativeInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.jsobject.JSNativeInput;
import com.dorrinia.samepage.nativeToolbar.ToolbarTableCellEditField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeInputTest {
    private final MainActivity activity = Device.launch().get();
    private final JSNativeInput input = Device.bridge(activity, "nativeInput");

    private static void settle() {
        // This advances the looper clock by 300 ms rather than only running due tasks, so posts
        // delayed within that window also run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private void activate(String context, String values) {
        input.activate(context, values);
        settle();
    }

    private static String item(String context, String itemId, String value) {
        // Builds the nativeToolbarItem event script for one action. The value is raw JSON spliced
        // into the text, so a string value must carry its own quotes, and a null value leaves the
        // value key out. For example, item("text", "bold", "false") gives detail
        // {"context":"text","itemId":"bold","value":false}.
        return "new CustomEvent('nativeToolbarItem', {detail: {\"context\":\"" + context + "\",\"itemId\":\"" + itemId + "\""
                + (value == null ? "" : ",\"value\":" + value) + "}})";
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The main layout's child of this type: the menu pager or the native input field. */
    private <T> T child(Class<T> type) {
        // Only direct children of the main layout are searched, and the first child of the type is
        // returned, or null if there is none, so a null menu() means no submenu is open.
        final ViewGroup layout = activity.findViewById(R.id.main_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (type.isInstance(layout.getChildAt(i)))
                return type.cast(layout.getChildAt(i));
        }
        return null;
    }

    private ViewPager menu() {
        return child(ViewPager.class);
    }

    private boolean checked(int itemId) {
        // An item counts as checked when its view tagged checkMarkImageViewTag has a drawable. If
        // the item has no such view, this line throws.
        return ((ImageView) activity.findViewById(itemId).findViewWithTag("checkMarkImageViewTag")).getDrawable() != null;
    }

    @Test
    public void eachContextShowsItsToolbar() {
        activate("text", "{}");
        assertNotNull(activity.findViewById(R.id.textFormatButtonId));
        assertNotNull(activity.findViewById(R.id.mentionButtonId));
        activate("mindmap", "{}");
        // Switching context removes the previous toolbar's buttons instead of hiding them, so
        // findViewById returns null.
        assertNull(activity.findViewById(R.id.textFormatButtonId));
        assertNotNull(activity.findViewById(R.id.mindmapAddSubtopicButtonId));
        activate("sheet", "{}");
        assertNotNull(activity.findViewById(R.id.tableCellFormatButtonId));
        // The sheet context shows cell formatting but has no cell edit field, which only the table
        // context adds.
        assertNull(activity.findViewById(R.id.tableToolbarEditText));
        activate("table", "{\"cellValue\":\"a\\nb\"}");
        // A newline in the cell value is shown in the single-line field as the U+21B5 arrow, so
        // "a\nb" reads "a↵b".
        assertEquals("a\u21B5b", ((EditText) activity.findViewById(R.id.tableToolbarEditText)).getText().toString());
        activate("textNS", "{}");
        assertNotNull(activity.findViewById(R.id.addPluginButtonId));
    }

    @Test
    public void typedTextReachesThePageOnceAndTextCanBeSet() {
        activate("text", "{}");
        final EditText editText = child(InputEditText.class);
        editText.append("Hi");
        // The first typed text announces new data with nativeInputDataAvailable, and the page then
        // pulls that data with readInput.
        assertTrue(Device.lastScript(activity).contains("new Event('nativeInputDataAvailable')"));
        editText.append("!");
        // readInput returns everything typed since the last read and then empties, so "Hi" and "!"
        // come back together and the second read gets "".
        assertEquals("Hi!", input.readInput());
        assertEquals("", input.readInput());

        input.setText("Hello");
        // All three calls are settled together, so the later text replaces "Hello" and the
        // selection 1 to 4 is applied last.
        input.setTextAndPosition("Hello world", 3);
        input.setSelection(1, 4);
        settle();
        assertEquals("Hello world", editText.getText().toString());
        assertEquals(1, editText.getSelectionStart());
        assertEquals(4, editText.getSelectionEnd());
        editText.getText().insert(4, "X");
        // An insertion in the middle of the text reports only the inserted "X", not the whole
        // text.
        assertEquals("X", input.readInput());
    }

    @Test
    public void keysAndSelectionChangesBecomeActions() {
        activate("text", "{}");
        input.setText("Hello");
        settle();
        final EditText editText = child(InputEditText.class);
        editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, KeyEvent.META_SHIFT_ON));
        // Shift with Left becomes a move action with select true and a step of -1 on the first
        // coordinate.
        assertTrue(Device.lastScript(activity).contains("{\"action\":\"move\",\"params\":{\"select\":true,\"pos\":[-1,0]}}"));
        editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V, 0, KeyEvent.META_CTRL_ON));
        assertTrue(Device.lastScript(activity).contains("{\"action\":\"paste\",\"params\":{\"select\":false}}"));
        editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0, KeyEvent.META_CTRL_ON));
        assertTrue(Device.lastScript(activity).contains("{\"action\":\"cut\",\"params\":{\"select\":false}}"));
        final int[] pagingKeys = {KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_MOVE_END};
        final String[] pagingActions = {
                "{\"action\":\"scrollPage\",\"params\":{\"select\":false,\"up\":true}}",
                "{\"action\":\"scrollPage\",\"params\":{\"select\":false,\"up\":false}}",
                "{\"action\":\"toDocumentStart\",\"params\":{\"select\":false}}",
                "{\"action\":\"toDocumentEnd\",\"params\":{\"select\":false}}"};
        for (int i = 0; i < pagingKeys.length; i++) {
            // The paging keys must be consumed, since dispatchKeyEvent returns true, and each key
            // maps to the action at the same index.
            assertTrue(editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, pagingKeys[i])));
            assertTrue(Device.lastScript(activity).contains(pagingActions[i]));
        }
        editText.setSelection(0, 5);
        // Selecting all five characters of "Hello" is reported as selectAll rather than as a
        // range.
        assertTrue(Device.lastScript(activity).contains("{\"action\":\"selectAll\",\"params\":{}}"));
        editText.setSelection(4, 2);
        // A backwards selection from 4 to 2 is sent in low-to-high order as fromIndex 2 and
        // toIndex 4.
        assertTrue(Device.lastScript(activity).contains("{\"action\":\"select\",\"params\":{\"fromIndex\":2,\"toIndex\":4}}"));
    }

    @Test
    public void textFormatMenuSendsItemsTogglesShowsStateAndPicksColours() {
        // The state marks heading 2 and bold, and the submenu must show both as checked when it
        // opens.
        activate("text", "{\"style\":\"h2\",\"bold\":true}");
        click(R.id.textFormatButtonId);
        // The open event is searched for in all sent scripts, because later clicks replace the
        // last script.
        assertTrue(Device.sent(activity).contains("new CustomEvent('nativeToolbarSubmenuOpen', {detail: {}})"));
        assertTrue(checked(R.id.toolbarHeading2ItemId));
        assertFalse(checked(R.id.toolbarHeading1ItemId));
        assertTrue(checked(R.id.toolbarBoldItemId));

        click(R.id.toolbarBoldItemId);
        assertTrue(Device.lastScript(activity).contains(item("text", "bold", "false")));
        // The toggle sends its new value, false, and clears its own mark immediately, without
        // waiting for new state from the page.
        assertFalse(checked(R.id.toolbarBoldItemId));
        click(R.id.toolbarHeading1ItemId);
        assertTrue(Device.lastScript(activity).contains(item("text", "style", "\"h1\"")));
        assertTrue(checked(R.id.toolbarHeading1ItemId));
        // Styles exclude each other, so picking h1 checks it and unchecks h2.
        assertFalse(checked(R.id.toolbarHeading2ItemId));
        click(R.id.toolbarIncreaseIndentItemId);
        assertTrue(Device.lastScript(activity).contains(item("text", "increaseIndent", null)));

        click(R.id.toolbarTextColorItemId);
        // Text colour moves the menu pager to its second page, the palette.
        assertEquals(1, menu().getCurrentItem());
        final ViewGroup palette = activity.findViewById(R.id.toolbarColorPaletteId);
        ((ViewGroup) palette.getChildAt(1)).getChildAt(1).performClick();
        // Rows of the palette are child groups, and this clicks the second swatch of the second
        // row.
        assertTrue(Device.lastScript(activity).contains(item("text", "color", "\"#F44336\"")));
        click(R.id.toolbarColorDefaultItemId);
        // The default colour is sent as the quoted string "undefined", not as JSON null.
        assertTrue(Device.lastScript(activity).contains(item("text", "color", "\"undefined\"")));
        click(R.id.toolbarColorBackItemId);
        assertEquals(0, menu().getCurrentItem());

        click(R.id.keyboardButtonId);
        // The keyboard button closes the submenu by removing the pager from the main layout.
        assertNull(menu());
    }

    @Test
    public void addPluginMenuWithSocialAndVideoPages() {
        activate("textNS", "{}");
        click(R.id.addPluginButtonId);
        // In the textNS context the task and event wrapper of the add-plugin menu is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarTaskEventWrapperId).getVisibility());
        click(R.id.toolbarAddImageItemId);
        assertTrue(Device.lastScript(activity).contains(item("textNS", "addPlugin_image", null)));
        click(R.id.toolbarAddSocialMenuId);
        // Social is page 2 of the add-plugin pager and video is page 1, and the back click returns
        // to the main page before video opens.
        assertEquals(2, menu().getCurrentItem());
        click(R.id.toolbarAddTwitterItemId);
        assertTrue(Device.lastScript(activity).contains(item("textNS", "addPlugin_twitter", null)));
        click(R.id.toolbarAddSocialMenuBackId);
        click(R.id.toolbarAddVideoMenuId);
        assertEquals(1, menu().getCurrentItem());
        click(R.id.toolbarAddYoutubeItemId);
        assertTrue(Device.lastScript(activity).contains(item("textNS", "addPlugin_youtube", null)));
        click(R.id.mentionButtonId);
        assertTrue(Device.sent(activity).contains(item("textNS", "url", null)));
    }

    @Test
    public void tableMenusSendObjectValuesAndShowCellFormatState() {
        // State for the number format, currency and font size, which the test expects to preselect
        // number format 1, currency format 2 and font size 12.
        activate("sheet", "{\"formatCell_numberFormat\":\",/.\",\"formatCell_currency\":\"€\",\"fontSize\":\"12px\"}");
        click(R.id.tableFormatButtonId);
        assertTrue(checked(R.id.toolbarFontSize12ItemId));
        click(R.id.toolbarTopVAlignItemId);
        assertTrue(Device.lastScript(activity).contains(item("sheet", "valign", "\"top\"")));

        click(R.id.tableCellFormatButtonId);
        click(R.id.toolbarNumberItemId);
        assertEquals(1, menu().getCurrentItem());
        assertTrue(checked(R.id.toolbarNumberFormat1ItemId));
        click(R.id.toolbarNumberFormat4ItemId);
        // Number format items send an object value: format 4 uses a comma as the decimal separator
        // and a space as the thousands separator.
        assertTrue(Device.lastScript(activity).contains(item("sheet", "formatCell_numberFormat", "{\"format\":{\"decimalSeparator\":\",\",\"thousandsSeparator\":\" \"}}")));
        assertTrue(checked(R.id.toolbarNumberFormat4ItemId));
        assertFalse(checked(R.id.toolbarNumberFormat1ItemId));
        click(R.id.toolbarNumberFormatBackItemId);
        click(R.id.toolbarCurrencyItemId);
        assertTrue(checked(R.id.toolbarCurrencyFormat2ItemId));
        click(R.id.toolbarCurrencyFormatBackItemId);
        click(R.id.toolbarDateItemId);
        click(R.id.toolbarDateFormat14ItemId);
        // Date format 14 sends under an itemId with a "$time" suffix and an empty time mask.
        assertTrue(Device.lastScript(activity).contains(item("sheet", "formatCell_dateFormat$time", "{\"time_mask\":\"\"}")));
        assertTrue(checked(R.id.toolbarDateFormat14ItemId));

        click(R.id.tableMoreButtonId);
        // Opening the more menu hides the table layout wrapper.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarTableLayoutWrapperId).getVisibility());
        click(R.id.toolbarInsertRowBelowItemId);
        assertTrue(Device.lastScript(activity).contains(item("sheet", "insertRowBelow", null)));
    }

    @Test
    public void tableCellFieldSendsValueEnterMovesOnAndDeactivateRemovesToolbar() {
        activate("table", "{}");
        click(R.id.tableMoreButtonId);
        click(R.id.toolbarShowGridItemId);
        // Without the page's state for it, the grid counts as hidden, so the click shows it.
        assertTrue(Device.lastScript(activity).contains(item("table", "showGrid", "true")));
        // Closing the menu puts the cell field back on the default screen for the touch below.
        click(R.id.keyboardButtonId);

        // The user taps the field on the default screen: it must show, with room, and take focus.
        final ToolbarTableCellEditField cell = activity.findViewById(R.id.tableToolbarEditText);
        // The field must be at least 64 dp wide, and multiplying by density turns 64 dp into
        // pixels.
        assertTrue(cell.getWidth() >= cell.getResources().getDisplayMetrics().density * 64);
        final int[] at = new int[2];
        cell.getLocationInWindow(at);
        // The centre of the field in window coordinates. The touch is dispatched through the decor
        // view, so any overlapping view gets the chance to take it first.
        final float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
        final View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(cell.isFocused());
        cell.append("42");
        // Every change to the cell sends the whole text as cellValue.
        assertTrue(Device.lastScript(activity).contains(item("table", "cellValue", "\"42\"")));
        // A two-line value: the page's repeated state leaves the user's cursor, and a newline comes back as one.
        input.setToolbarState("table", "{\"cellValue\":\"p\\nq\"}");
        settle();
        cell.setSelection(1);
        input.setToolbarState("table", "{\"cellValue\":\"p\\nq\"}");
        settle();
        // Repeating the same state must leave both the text and the user's cursor at 1.
        assertEquals(1, cell.getSelectionStart());
        cell.append("c");
        // append adds at the end, so the field reads "p↵qc", and the arrow is sent back as a real
        // newline.
        assertTrue(Device.lastScript(activity).contains(item("table", "cellValue", "\"p\\nqc\"")));
        cell.onKeyPreIme(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Enter handled before the IME moves on to the next cell.
        assertTrue(Device.lastScript(activity).contains(item("table", "moveToNextCell", null)));
        // The next cell is empty, and the page sends null for its value.
        input.setToolbarState("table", "{\"cellValue\":null}");
        settle();
        // A null cellValue empties the field rather than showing text for null.
        assertEquals("", cell.getText().toString());

        input.deactivate();
        settle();
        assertNull(activity.findViewById(R.id.tableToolbarEditText));
        // deactivate removes the cell field and tells the page the keyboard is hidden.
        assertTrue(Device.lastScript(activity).contains("new CustomEvent('keyboardHeightDidChange', {detail: {\"visible\":false}})"));
    }
}
