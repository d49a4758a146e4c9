/*
 * Undo/redo menu holding only a ToolbarMenuPageUndoRedo page.
 */
package com.dorrinia.samepage.nativeToolbar;

public class ToolbarMenuUndoRedo extends ToolbarMenu {

    public ToolbarMenuUndoRedo(ToolbarMenuController controller) {
        super(new ToolbarMenuPage[] {
            new ToolbarMenuPageUndoRedo(controller)
        },controller);
    }

}
