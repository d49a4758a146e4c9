/*
 * Spell-checker page built on the checkable list base. Every row shares the data key
 * "spellchecker", so the row whose value matches the stored string is checked, and clicking a row
 * sends that string. Unlike the table-cell format pages, it defines no back row.
 */
package com.dorrinia.samepage.nativeToolbar;

import com.dorrinia.samepage.R;

/**
 * spellchecker toolbar menu: turn off or pick a language
 */
public class ToolbarMenuPageSpellChecker extends ToolbarMenuPageItemsList {

    /**
     * Nine string-valued rows: "off" followed by eight language codes. The order here need not
     * match the layout, because each row is bound to its view by resource id.
     */
    private static final ToolbarMenuItem[] itemsDef = {
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue, 
            R.id.spellCheckTurnOffItemId, "spellchecker", "off"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue, 
            R.id.spellCheckCsItemId, "spellchecker", "cs"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue, 
            R.id.spellCheckDeItemId, "spellchecker", "de"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue, 
            R.id.spellCheckEnItemId, "spellchecker", "en"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue, 
            R.id.spellCheckEsItemId, "spellchecker", "es"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue, 
            R.id.spellCheckFrItemId, "spellchecker", "fr"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue, 
            R.id.spellCheckItItemId, "spellchecker", "it"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue, 
            R.id.spellCheckPlItemId, "spellchecker", "pl"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue, 
            R.id.spellCheckRuItemId, "spellchecker", "ru")
    };
    
    
    /**
     * Passes the page's menu id, layout and fixed rows to the list base class, which handles check
     * marks and clicks.
     */
    public ToolbarMenuPageSpellChecker(ToolbarMenuController controller) {
        super(controller, R.id.spellCheckerMenuId, R.layout.spellchecker_toolbar_menu, itemsDef);
    }
}
