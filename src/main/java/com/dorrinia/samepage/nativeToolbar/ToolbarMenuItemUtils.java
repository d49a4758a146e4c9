package com.dorrinia.samepage.nativeToolbar;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.ui.UiUtil;

/**
 * <p>Utilities for working with toolbar menu items.</p>
 */
class ToolbarMenuItemUtils {

    private static final String CHECK_MARK_VIEW_TAG = "checkMarkImageViewTag";

    /**
     * <p>Is menu item checked?</p>
     * @param menuItemView (View) View with menu item.
     * @return Boolean.
     */
    private static boolean isMenuItemChecked(View menuItemView) {
        // Menu item is checked when its tagged check mark ImageView has a drawable.
        ImageView imageView = menuItemView.findViewWithTag(CHECK_MARK_VIEW_TAG);
        // A tagged view without a drawable, or with no tagged view at all, counts as unchecked.
        return (imageView != null) && (imageView.getDrawable() != null);
    }

    /**
     * <p>Change checked status of menu item.</p>
     * @param menuItemView (View) Menu item view.
     * @param isChecked (boolean) Is item checked?
     */
    static void setMenuItemChecked(View menuItemView, boolean isChecked) {
        // Menu item has checkbox (image view) as its child, set image state accordingly.
        if (isMenuItemChecked(menuItemView) == isChecked) {
            // Returns early to avoid reloading and retinting the icon when the state already
            // matches.
            return;
        }
        ImageView checkBoxImageView = menuItemView.findViewWithTag(CHECK_MARK_VIEW_TAG);
        if (checkBoxImageView == null) {
            // Items without a check mark view are left unchanged.
            return;
        }

        if (!isChecked) {
	    // Resource 0 clears the image, which isMenuItemChecked reads as unchecked.
	    checkBoxImageView.setImageResource(0);
        } else {
            checkBoxImageView.setImageResource(R.drawable.menu_check_icon);

	    // Set checkmark color in bool item
	    Drawable drawable = checkBoxImageView.getDrawable();
	    int activeItemColor = UiUtil.getColorIntFromResource(menuItemView.getContext(), R.color.toolbar_active_item_color);
	    // The tint is applied after loading, because setImageResource gives an untinted drawable
	    // each time.
	    drawable.setColorFilter(activeItemColor, PorterDuff.Mode.SRC_IN);
	    checkBoxImageView.setImageDrawable(drawable);
        }
    }
}
