package com.dorrinia.samepage.nativeToolbar;

/**
 * Sent through NativeInputController.onToolbarEvent. Every field is final, so an event cannot
 * change after it is built.
 */
public class ToolbarEvent {     //    Events sent from the toolbar (toolbar events & button presses)

    public enum ToolbarEventType {
        ToolbarEventItem,               //  Menu item was selected
        ToolbarEventSubmenuOpen,        //  Menu has changed & is loaded
    }

    public final ToolbarEventType type;     //    Event type
    /**
     * This is null for SubmenuOpen events and set for item events.
     */
    public final String itemId;
    public final String context;            //    Toolbar context, i.e. "text", "table" etc., nullable
    public final Object value;              //    Optional value, nullable

    ToolbarEvent(ToolbarEventType type, String itemId, String context, Object value) {
        this.context = context;
        this.type = type;
        this.itemId = itemId;
        this.value = value;
    }

    /**
     * Used for commands that carry no value, such as "hide", "url" or "moveToNextCell".
     */
    ToolbarEvent(ToolbarEventType type, String itemId, String context) {
        this.context = context;
        this.itemId = itemId;
        this.type = type;
        this.value = null;
    }

    /**
     * Used only for SubmenuOpen. Every field except type is null.
     */
    ToolbarEvent(ToolbarEventType type) {
        this.type = type;
        this.itemId = null;
        this.value = null;
        this.context = null;
    }
}
