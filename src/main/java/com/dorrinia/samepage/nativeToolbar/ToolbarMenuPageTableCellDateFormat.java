/*
 * Date and time format page for table cells: a back row, thirteen date rows under
 * "formatCell_dateFormat" and five time rows under "formatCell_dateFormat$time". Check marks are
 * set per data key, so one date row and one time row can be checked at the same time, each matched
 * against its own stored value.
 */
package com.dorrinia.samepage.nativeToolbar;

import com.dorrinia.samepage.R;

/**
 * table cell date format toolbar menu
 */
public class ToolbarMenuPageTableCellDateFormat extends ToolbarMenuPageItemsList {

    /**
     * Each date row nests a format object with type 'date' and a mask, and the mask is passed on
     * exactly as written. The time rows carry only a time_mask, and the first of them is empty.
     * Because updateMenuStatus compares an empty stored string as "no-time", a row is checked for
     * that case only if the controller converts its value to "no-time".
     */
    private static final ToolbarMenuItem[] itemsDef = {
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenuBack, 
            R.id.toolbarDateFormatBackItemId),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat1ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'n/j/Y'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat2ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'j-M-Y'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat3ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'j-M'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat4ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'Y/n/j'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat5ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'j.n.Y'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat6ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'j.n.'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat7ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'n/j'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat8ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'j. n. Y'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat9ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'j. n.'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat10ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'j. M Y'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat11ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'j. F Y'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat12ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'j-n-Y'}}"),
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
                R.id.toolbarDateFormat13ItemId, "formatCell_dateFormat", "{'format':{'type':'date','mask':'j-n'}}"),
        
        new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue, 
	        R.id.toolbarDateFormat14ItemId, "formatCell_dateFormat$time",   "{'time_mask':''}" ),
	new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
	        R.id.toolbarDateFormat15ItemId, "formatCell_dateFormat$time",  "{'time_mask':'g:i A'}"),
	new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
	        R.id.toolbarDateFormat16ItemId, "formatCell_dateFormat$time",  "{'time_mask':'g:i:s A'}"),
	new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue,
	        R.id.toolbarDateFormat17ItemId, "formatCell_dateFormat$time",  "{'time_mask':'G:i'}"),
	new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeObjectValue, 
	        R.id.toolbarDateFormat18ItemId, "formatCell_dateFormat$time",  "{'time_mask':'G:i:s'}")
        
    };
    
    /**
     * Shares the table-cell format menu id with the currency page; the layout resource and rows
     * are what set them apart.
     */
    public ToolbarMenuPageTableCellDateFormat(ToolbarMenuController controller) {
        super(controller, R.id.toolbarTableCellFormatMenuId, R.layout.table_cell_date_format_toolbar_menu, itemsDef);
    }
}
