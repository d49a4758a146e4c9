/*
 * Text-format page: character toggles, paragraph styles, three colour submenus, list toggles,
 * indent actions and alignment, all in one static item table that the base items-list class binds.
 * ToolbarMenuTextFormat pairs it with ToolbarMenuPageColor as a second page.
 */
package com.dorrinia.samepage.nativeToolbar;

import com.dorrinia.samepage.R;

public class ToolbarMenuPageTextFormat extends ToolbarMenuPageItemsList {

    /**
     * Bold, italic, underline and strike start at Boolean.FALSE, as do the "ol" and "ul" list
     * toggles. Five string items share the "style" command with the values "h1", "h2", "h3",
     * "default" and "pre", so the value, not the command, tells them apart; "align" works the same
     * way with "left", "center" and "right". The submenus name "color", "bgColor" and
     * "bgLineColor", and the two indent entries are actions with no value.
     */
    private static final ToolbarMenuItem[] itemsDef = {

            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                     R.id.toolbarBoldItemId, "bold", Boolean.FALSE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                     R.id.toolbarItalicItemId, "italic", Boolean.FALSE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                    R.id.toolbarUnderlineItemId, "underline", Boolean.FALSE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                     R.id.toolbarStrikethroughItemId,"strike", Boolean.FALSE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                     R.id.toolbarHeading1ItemId,"style", "h1"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                     R.id.toolbarHeading2ItemId, "style", "h2"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                     R.id.toolbarHeading3ItemId, "style", "h3"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                     R.id.toolbarParagraphItemId,"style", "default"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                     R.id.toolbarMonospaceItemId,"style", "pre"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu,
                     R.id.toolbarTextColorItemId, "color"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu,
                     R.id.toolbarBackgroundColorItemId, "bgColor"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu,
                     R.id.toolbarParagraphBackgroundColorItemId, "bgLineColor"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                     R.id.toolbarNumberedListItemId,"ol", Boolean.FALSE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue,
                     R.id.toolbarBulletedListItemId,"ul", Boolean.FALSE),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                     R.id.toolbarIncreaseIndentItemId,"increaseIndent"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                     R.id.toolbarDecreaseIndentItemId,"decreaseIndent"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                     R.id.toolbarLeftAlignItemId,"align", "left"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                     R.id.toolbarCenterAlignItemId,"align", "center"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue,
                     R.id.toolbarRightAlignItemId,"align", "right")
    };

    public ToolbarMenuPageTextFormat(ToolbarMenuController controller) {
        // Passes the text-format menu id, layout and item table. Bold, italic, strike, the colour
        // submenus and alignment reuse the same R.id values as the table-format page, each looked
        // up in its own layout.
        super(controller, R.id.toolbarTextFormatMenuId, R.layout.text_format_toolbar_menu,itemsDef);
    }

}
