/*
 * Number-format submenu page: a back entry followed by five value items. All five share the
 * command "formatCell_numberFormat" and differ only in the separator pair they send.
 */
package com.dorrinia.samepage.nativeToolbar;

import com.dorrinia.samepage.R;

public class ToolbarMenuPageTableCellNumberFormat extends ToolbarMenuPageItemsList {

    /**
     * The back item has only a type and an id, with no command. In order, the formats are: '.'
     * decimal with ',' thousands, '.' with a space, '.' with an empty string, ',' with a space,
     * and ',' with an empty string. Two items sharing a command is fine here because each is told
     * apart by its view id and value.
     */
    private static final ToolbarMenuItem[] itemsDef = {

            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenuBack,
                    R.id.toolbarNumberFormatBackItemId),

            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarNumberFormat1ItemId, "formatCell_numberFormat",
                    "{'format':{'decimalSeparator':'.','thousandsSeparator':','}}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarNumberFormat2ItemId, "formatCell_numberFormat",
                    "{'format':{'decimalSeparator':'.','thousandsSeparator':' '}}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarNumberFormat3ItemId, "formatCell_numberFormat",
                    "{'format':{'decimalSeparator':'.','thousandsSeparator':''}}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarNumberFormat4ItemId, "formatCell_numberFormat",
                    "{'format':{'decimalSeparator':',','thousandsSeparator':' '}}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarNumberFormat5ItemId, "formatCell_numberFormat",
                    "{'format':{'decimalSeparator':',','thousandsSeparator':''}}")
    };

    public ToolbarMenuPageTableCellNumberFormat(ToolbarMenuController controller) {
        // Registers under the number-format menu id and layout with the static item table.
        super(controller, R.id.toolbarTableCellNumberFormatMenuId,
                R.layout.table_cell_number_format_toolbar_menu, itemsDef);
    }

}
