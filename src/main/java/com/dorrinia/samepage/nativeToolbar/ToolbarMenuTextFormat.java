/*
 * Text-format menu with the text-format page first and the colour page second, both on one
 * controller.
 */
package com.dorrinia.samepage.nativeToolbar;

public class ToolbarMenuTextFormat extends ToolbarMenu {

    public ToolbarMenuTextFormat(ToolbarMenuController controller) {
        super(new ToolbarMenuPage[] {
            new ToolbarMenuPageTextFormat(controller),
            new ToolbarMenuPageColor(controller)
        },controller);
    }

}
