/*
 * Table-format page built from one static item table: bold, italic and strike toggles, eight font
 * sizes, text and background colour submenus, and horizontal and vertical alignment. Each item
 * pairs a view id in the page layout with a command name and, for value items, the value that view
 * stands for. The base items-list class does the binding. ToolbarMenuTableFormat places this page
 * first and ToolbarMenuPageColor second.
 */
package com.dorrinia.samepage.nativeToolbar;

import com.dorrinia.samepage.R;

/**
 * Holds no state of its own; all its behaviour comes from ToolbarMenuPageItemsList.
 */
public class ToolbarMenuPageTableFormat extends ToolbarMenuPageItemsList {

    /**
     * The bool items start at Boolean.FALSE. Many string items share one command and differ only
     * in value: "fontSize" has eight entries from "8px" to "48px", with the unit inside the
     * string, and "align" and "valign" have three entries each. Compared with the text-format
     * page, this page has no underline, list or indent items, and it adds the vertical "valign"
     * command.
     */
    private static final ToolbarMenuItem[] itemsDef = {

            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                    R.id.toolbarBoldItemId, "bold", Boolean.FALSE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                    R.id.toolbarItalicItemId, "italic", Boolean.FALSE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                    R.id.toolbarStrikethroughItemId, "strike", Boolean.FALSE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarFontSize8ItemId,"fontSize", "8px"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarFontSize9ItemId,"fontSize", "9px"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarFontSize10ItemId,"fontSize", "10px"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarFontSize12ItemId,"fontSize", "12px"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarFontSize14ItemId,"fontSize", "14px"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarFontSize18ItemId,"fontSize", "18px"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarFontSize24ItemId,"fontSize", "24px"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarFontSize36ItemId,"fontSize", "36px"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarFontSize48ItemId,"fontSize", "48px"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu,
                    R.id.toolbarTextColorItemId,"color"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu,
                    R.id.toolbarBackgroundColorItemId,"bgColor"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarLeftAlignItemId,"align", "left"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarCenterAlignItemId,"align", "center"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarRightAlignItemId,"align", "right"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarTopVAlignItemId,"valign", "top"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarMiddleVAlignItemId,"valign", "middle"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                    R.id.toolbarBottomVAlignItemId,"valign", "bottom")
    };

    public ToolbarMenuPageTableFormat(ToolbarMenuController controller) {
        // Hands the table-format menu id, layout and item table to the base constructor; nothing
        // else is set up here.
        super(controller, R.id.toolbarTableFormatMenuId, R.layout.table_format_toolbar_menu,itemsDef);
    }

}
