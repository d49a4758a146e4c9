/*
 * Table cell-format menu with four pages in fixed order: the main cell-format page first, then the
 * number, currency and date pages, all sharing one controller.
 */
package com.dorrinia.samepage.nativeToolbar;

public class ToolbarMenuTableCellFormat extends ToolbarMenu {

    public ToolbarMenuTableCellFormat(ToolbarMenuController controller) {
        super(new ToolbarMenuPage[] {
            new ToolbarMenuPageTableCellFormat(controller),
            new ToolbarMenuPageTableCellNumberFormat(controller),
            new ToolbarMenuPageTableCellCurrencyFormat(controller),
            new ToolbarMenuPageTableCellDateFormat(controller)
        },controller);
    }

}
