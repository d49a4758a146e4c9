/*
 * Turns each page of a ToolbarMenu into a view. For each page it inflates the layout, adds it to
 * the pager, lets the page bind itself, and then hides the page's disabled views. The inflated
 * layout doubles as the page's key object.
 */
package com.dorrinia.samepage.nativeToolbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class ToolbarMenuPagerAdapter  extends PagerAdapter {

    private final ToolbarMenu menu;
    private final Activity mainActivity;

    ToolbarMenuPagerAdapter(ToolbarMenu menu, Activity mainActivity) {
        this.menu = menu;
        this.mainActivity = mainActivity;
    }

    @Override
    public int getCount() {
        return  menu.getPagesCount();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ToolbarMenuPage menuPage = menu.getPage(position);
        // A missing page yields a null key, and nothing is added to the container.
        if (menuPage == null) {
            return null;
        }

        LayoutInflater inflater = mainActivity.getLayoutInflater();
        // attachToRoot is false, so the container supplies layout params but the view is attached
        // only by the explicit addView call below.
        ViewGroup layout = (ViewGroup) inflater.inflate(menuPage.layoutRes, collection, false);
        collection.addView(layout);
        // Binding runs after the layout is attached to the pager and before any view is hidden.
        menuPage.initInstance(layout);

        int[] disabledViewIds = menuPage.getDisabledViewIds();
        if (disabledViewIds != null) {
            for (int viewId: disabledViewIds) {
                View view = layout.findViewById(viewId);
                if (view != null) {
                    // GONE removes the view from layout space entirely instead of leaving a blank
                    // gap.
                    view.setVisibility(View.GONE);
                }
            }
        }

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the layout itself as the key, so a reference comparison is
        // enough.
        return view == object;
    }

}
