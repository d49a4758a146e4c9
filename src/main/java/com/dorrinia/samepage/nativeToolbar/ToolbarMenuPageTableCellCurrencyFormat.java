/*
 * Currency-format page for table cells, built on the checkable list base. It has a back row plus
 * seven object-valued rows that share the key "formatCell_currency" and differ only in the symbol
 * carried by their value.
 */
package com.dorrinia.samepage.nativeToolbar;

import com.dorrinia.samepage.R;

/**
 * table cell currency format toolbar menu
 */
public class ToolbarMenuPageTableCellCurrencyFormat extends ToolbarMenuPageItemsList {
    
    /**
     * The back row comes first, and updateMenuStatus skips it when syncing check marks. The values
     * are single-quoted object text, and the toolbar controller converts each one into the data
     * compared against the stored value. Non-ASCII symbols are written as Unicode escapes.
     */
    private static final ToolbarMenuItem[] itemsDef = {
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenuBack, 
            R.id.toolbarCurrencyFormatBackItemId),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue, 
            R.id.toolbarCurrencyFormat1ItemId, "formatCell_currency",   "{'symbol':'$'}" ),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
            R.id.toolbarCurrencyFormat2ItemId, "formatCell_currency", "{'symbol':'\u20ac'}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
            R.id.toolbarCurrencyFormat3ItemId, "formatCell_currency", "{'symbol':'\u00a3'}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
            R.id.toolbarCurrencyFormat4ItemId, "formatCell_currency", "{'symbol':'\u00a5'}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
            R.id.toolbarCurrencyFormat5ItemId, "formatCell_currency", "{'symbol':'K\u010d'}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
            R.id.toolbarCurrencyFormat6ItemId, "formatCell_currency", "{'symbol':'CHF'}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
            R.id.toolbarCurrencyFormat7ItemId, "formatCell_currency", "{'symbol':'BRL'}")
    };
    
    /**
     * Uses the shared table-cell format menu id, so this page and the date page differ only by
     * their layout and rows.
     */
    public ToolbarMenuPageTableCellCurrencyFormat(ToolbarMenuController controller) {
        super(controller, R.id.toolbarTableCellFormatMenuId, R.layout.table_cell_currency_format_toolbar_menu, itemsDef);
    }
}
