/*
 * Table-format menu whose first page is ToolbarMenuPageTableFormat and whose second is the colour
 * page.
 */
package com.dorrinia.samepage.nativeToolbar;

public class ToolbarMenuTableFormat extends ToolbarMenu {

    public ToolbarMenuTableFormat(ToolbarMenuController controller) {
        super(new ToolbarMenuPage[] {
            new ToolbarMenuPageTableFormat(controller),
            new ToolbarMenuPageColor(controller)
        },controller);
    }

}
