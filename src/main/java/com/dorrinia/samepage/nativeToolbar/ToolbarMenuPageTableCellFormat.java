/*
 * Defines the main cell-format page of the table toolbar as a static table of items, which the
 * items-list base class binds to this page's layout through the controller. Value items carry
 * single-quoted object-literal strings, three submenu items sit among them, and the last entry is
 * the plain "clearFormat" action. The number, currency and date submenu entries line up with the
 * three pages that ToolbarMenuTableCellFormat places after this one.
 */
package com.dorrinia.samepage.nativeToolbar;

import com.dorrinia.samepage.R;

public class ToolbarMenuPageTableCellFormat extends ToolbarMenuPageItemsList {

    /**
     * The two decimal items send a relative '-' or '+' rather than a count. The rounded,
     * one-decimal and two-decimal items send absolute counts 0, 1 and 2 with an empty symbol.
     * "normal" sends empty strings for both symbol and decimals. Percent sets only the symbol and
     * leaves decimals out. The text item sends a type key instead of a symbol or decimals.
     */
    private static final ToolbarMenuItem[] itemsDef = {

            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarDecreaseDecimalItemId, "formatCell_decreaseDecimal", "{'decimals':'-'}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarIncreaseDecimalItemId, "formatCell_increaseDecimal", "{'decimals':'+'}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarNormalItemId, "formatCell_normal", "{'symbol':'','decimals':''}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarNumberRoundedItemId, "formatCell_numberRounded",
                    "{'symbol':'','decimals':0}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarNumberOneDecimalItemId, "formatCell_number1Decimal",
                    "{'symbol':'','decimals':1}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarNumberTwoDecimalItemId, "formatCell_number2Decimal",
                    "{'symbol':'','decimals':2}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarPercentItemId, "formatCell_percentRounded", "{'symbol':'%'}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu,
                    R.id.toolbarNumberItemId, "formatCell_numberFormat"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu,
                    R.id.toolbarCurrencyItemId, "formatCell_currency"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu,
                    R.id.toolbarDateItemId, "formatCell_dateFormat"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                    R.id.toolbarTextItemId, "formatCell_text", "{'type':'text'}"),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarClearFormattingItemId, "clearFormat")

    };

    public ToolbarMenuPageTableCellFormat(ToolbarMenuController controller) {
        // Passes this page's menu id, its layout and the static item table, so every instance
        // hands over the same array object.
        super(controller, R.id.toolbarTableCellFormatMenuId, R.layout.table_cell_format_toolbar_menu,
                itemsDef);
    }

}
