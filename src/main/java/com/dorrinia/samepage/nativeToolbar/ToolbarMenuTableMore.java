/*
 * Table "more" menu holding only a ToolbarMenuPageTableMore page.
 */
package com.dorrinia.samepage.nativeToolbar;

public class ToolbarMenuTableMore extends ToolbarMenu {

    public ToolbarMenuTableMore(ToolbarMenuController controller) {
        super(new ToolbarMenuPage[] {
            new ToolbarMenuPageTableMore(controller)
        },controller);
    }

}
