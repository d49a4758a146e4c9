package com.dorrinia.samepage.nativeToolbar;

/**
 * <p>Class for handling items in toolbar menu.</p>
 */
public class ToolbarMenuItem {

	public final ToolbarMenuItemType type;
	/**
	 * Mutable: a bool item's value is flipped in place each time it is pressed.
	 */
	public Object value;
	public final String itemId;
	/**
	 * A value of 0 means no string resource, as set by the id-less constructor.
	 */
	public final int itemResId; // resource id in strings.xml


	/**
	 * Submenu types move the pager and are not sent to ToolbarController; all other types are
	 * forwarded on press.
	 */
	public enum ToolbarMenuItemType {
		ToolbarMenuItemTypeAction, // simple action init by button
		ToolbarMenuItemTypeBoolValue, // boolean value (sets appropriate checkmark beside)
		ToolbarMenuItemTypeStringValue, // String value
		ToolbarMenuItemTypeObjectValue, // java.lang.Object value
		ToolbarMenuItemTypeSubmenu, // Switch to submenu (next page)
		ToolbarMenuItemTypeSubmenuBack // Go back in Submenu (previous page)
	}


	public ToolbarMenuItem(ToolbarMenuItemType type, int itemResId, String itemId, Object value) {
		this.type = type;
		this.itemResId = itemResId;
		this.itemId = itemId;
		this.value = value;
	}

	public ToolbarMenuItem(ToolbarMenuItemType type, int itemResId, String itemId) {
		this(type, itemResId, itemId, null);
	}

	public ToolbarMenuItem(ToolbarMenuItemType type, int itemResId) {
		// An empty itemId never matches a submenu lookup, so a submenu item built this way opens
		// root.
		this(type, itemResId, "", null);
	}

	public ToolbarMenuItem(ToolbarMenuItemType type) {
		this(type, 0, "", null);
	}

}
