/*
 * Defines the video submenu page of the add-plugin menu from its page id, layout and a three-entry
 * item table passed to ToolbarMenuPageItemsList.
 */
package com.dorrinia.samepage.nativeToolbar.addPlugin;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuController;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuItem;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuPageItemsList;

public class ToolbarMenuPageAddPluginVideo extends ToolbarMenuPageItemsList
{
	/**
	 * A back item comes first, as on the social page, followed by two actions that each add one
	 * video embed plugin.
	 */
	private static final ToolbarMenuItem itemsDef[] =
	{
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenuBack, R.id.toolbarAddVideoMenuBackId, "pluginMenu"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddVimeoItemId, "addPlugin_vimeo"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddYoutubeItemId, "addPlugin_youtube")
	};

	// ------------------------------------------------------------------

	public ToolbarMenuPageAddPluginVideo(ToolbarMenuController menuController)
	{
		super(menuController, R.id.toolbarAddPluginVideoMenuId, R.layout.add_plugin_toolbar_menu_video, itemsDef);
	}
}
