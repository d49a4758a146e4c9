/*
 * Drives toolbar pages whose rows are ToolbarMenuItem definitions, each mapped to a view by its
 * resource id. On each layout pass and after each click, updateMenuStatus compares the
 * controller's menu data with every item and sets its check mark. Clicks are matched back to their
 * definition and forwarded to the controller. Boolean data checks a row directly. String data
 * checks the row whose value, converted by the toolbar controller, equals it ignoring case.
 */
package com.dorrinia.samepage.nativeToolbar;

import android.view.View;

import com.dorrinia.samepage.logging.Dbg;

import java.util.HashMap;

import org.json.JSONException;

/**
 * toolbar menu page with a list of checkable items
 */
public class ToolbarMenuPageItemsList extends ToolbarMenuPage 
        implements View.OnClickListener {

    public ToolbarMenuPageItemsList(ToolbarMenuController controller,
            int menuResId, int layoutRes, ToolbarMenuItem[] itemsDef) {
        super(controller, menuResId, layoutRes, itemsDef);
    }
    
    /**
     * Linear search by view identity over items. It returns null for a view that belongs to no
     * item, and onClick ignores such views.
     */
    private ToolbarMenuItem getClickedItem(View view) {
        for (ToolbarMenuItem itemDef : items) {
            View item = pageView.findViewById(itemDef.itemResId);
            if (view == item) {
                return itemDef;
            }
        }
        return null;
    }
    
    private View getViewForItem(ToolbarMenuItem itemDef) {
        return pageView.findViewById(itemDef.itemResId);
    }
    
    /**
     * Every item needs a view in the page, because a missing id leaves view null before
     * setOnClickListener is called on it.
     */
    private void setOnClickListener() {
        for (ToolbarMenuItem item : items) {
            View view = getViewForItem(item);
            view.setOnClickListener(this);
        }
    }
    
    @Override
    public void onMenuPageUpdateLayout(int pageIndex) {
        super.onMenuPageUpdateLayout(pageIndex);
        updateMenuStatus();
        setOnClickListener();
    }
    
    /**
     * Back rows are skipped. A missing key unchecks the row and resets a Boolean value to false.
     * For example, if the data holds "spellchecker" mapped to "de", only the rows whose converted
     * value equals "de" ignoring case end up checked. Stored values of any other type leave the
     * row unchanged.
     */
    private void updateMenuStatus() {
        if (pageView == null) {
            return;
        }
        HashMap<String, Object> menuData = controller.getMenuData();
        for (ToolbarMenuItem itemDef : items) {
            if (itemDef.type == ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenuBack) {
                continue;
            }
            if (menuData.containsKey(itemDef.itemId)) {
                Object reportedState = menuData.get(itemDef.itemId);
                if (reportedState instanceof Boolean) {
                    itemDef.value = reportedState;
                    ToolbarMenuItemUtils.setMenuItemChecked(getViewForItem(itemDef), (Boolean)reportedState);
                    continue;
                }
                if (reportedState instanceof String) {
                    String reportedValue = (String) reportedState;
                    // An empty reported string is compared as "no-time", so the row checked is the
                    // one whose converted value is "no-time".
                    if (isNoTimeMenuItem(reportedValue)) {
                        reportedValue = getMenuDataForNoTimeMenuItem();
                    }
                    View view = getViewForItem(itemDef);
                    if (view == null) {
                        Dbg.critical("ToolbarMenuPageItemsList.updateMenuStatus: unable to find view for item: " + itemDef.itemId + 
                                ", value: " + itemDef.value);
                        continue;
                    }
                    String itemVal;
                    
                    // A value that cannot be converted leaves the row's check mark as it was.
                    try { 
                        itemVal = (String)(controller.toolbarController.toolbarDataFromItemValue(itemDef));
                    } catch (JSONException e) {
                        continue;
                    }
                    if (reportedValue.equalsIgnoreCase(itemVal)) {
                        ToolbarMenuItemUtils.setMenuItemChecked(view, true);
                    } else {
                        ToolbarMenuItemUtils.setMenuItemChecked(view, false);
                    }
                    continue;
                }
            } else {
                if (itemDef.value instanceof Boolean) {
                    itemDef.value = false;
                }
                ToolbarMenuItemUtils.setMenuItemChecked(getViewForItem(itemDef), false);
                continue;
            }
        }
    }

    private Boolean isNoTimeMenuItem(String value) {
        return value.equals("");
    }
    
    
    private String getMenuDataForNoTimeMenuItem() {
        return "no-time";
    }
    
    
    @Override
    public void onClick(View view) {
        // After the click is forwarded, the whole page is re-synced from menu data, so the check
        // marks reflect what the controller stored.
        ToolbarMenuItem clickedItem = getClickedItem(view);
        if (clickedItem != null) {
            controller.onMenuItem(clickedItem);
            updateMenuStatus();
        }
    }
    
}
