/*
 * Single page holding two plain actions, "undo" and "redo", bound to their view ids in the
 * undo/redo layout.
 */
package com.dorrinia.samepage.nativeToolbar;

import com.dorrinia.samepage.R;

public class ToolbarMenuPageUndoRedo extends ToolbarMenuPageItemsList {

    /**
     * Action items carry only a type, an id and a command, with no value.
     */
    private static final ToolbarMenuItem[] itemsDef = {

            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarUndoItemId, "undo"  ),
            new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction,
                    R.id.toolbarRedoItemId,  "redo" )

    };

    public ToolbarMenuPageUndoRedo(ToolbarMenuController controller) {
        super(controller, R.id.toolbarUndoRedoMenuId, R.layout.undo_redo_toolbar_menu,itemsDef);
    }

}
