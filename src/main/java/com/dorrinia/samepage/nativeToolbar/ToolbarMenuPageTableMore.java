/*
 * Table "more" page: actions to insert and delete rows and columns, toggles for headings and grid,
 * and two sort actions. Its constructor also marks a wrapper view as disabled when the toolbar
 * context is a sheet.
 */
package com.dorrinia.samepage.nativeToolbar;

import com.dorrinia.samepage.R;

public class ToolbarMenuPageTableMore extends ToolbarMenuPageItemsList {

    /**
     * Unlike the format pages, the three bool items here start at Boolean.TRUE: column headings,
     * row headings and grid. Deleting uses the plural commands "removeRows" and "removeColumns",
     * and sorting uses "sortAsc" and "sortDesc".
     */
    private static final ToolbarMenuItem[] itemsDef = {

            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarInsertRowAboveItemId, "insertRowAbove"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarInsertRowBelowItemId, "insertRowBelow"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarInsertColumnBeforeItemId, "insertColumnBefore"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarInsertColumnAfterItemId, "insertColumnAfter"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarDeleteSelectedRowItemId, "removeRows"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarDeleteSelectedColumnItemId, "removeColumns"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                    R.id.toolbarColumnHeadingItemId,"headingForColumnsVisible", Boolean.TRUE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                    R.id.toolbarRowHeadingItemId,"headingForRowsVisible", Boolean.TRUE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                    R.id.toolbarShowGridItemId,"showGrid", Boolean.TRUE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarAscendingItemId,"sortAsc"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarDescendingItemId,"sortDesc")

    };

    public ToolbarMenuPageTableMore(ToolbarMenuController controller) {
        super(controller, R.id.tableMoreMenuId, R.layout.table_more_toolbar_menu, itemsDef);

        // The comparison ignores case, so "Sheet" and "SHEET" match as well. getToolbarContext
        // must not return null here, or this call throws a NullPointerException.
        if (controller.getToolbarContext().equalsIgnoreCase("sheet")) {
            // ToolbarMenuPagerAdapter.instantiateItem reads these ids and sets each view it finds
            // to GONE once the page is inflated, so the wrapper stays hidden for sheets.
            setDisabledViewIds(new int[]{R.id.toolbarTableLayoutWrapperId});
        }
    }

}
