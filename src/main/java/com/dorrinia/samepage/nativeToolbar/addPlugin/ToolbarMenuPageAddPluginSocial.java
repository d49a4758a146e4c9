/*
 * Defines the social submenu page of the add-plugin menu from its own page id, layout and item
 * table, all passed to ToolbarMenuPageItemsList.
 */
package com.dorrinia.samepage.nativeToolbar.addPlugin;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuController;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuItem;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuPageItemsList;

public class ToolbarMenuPageAddPluginSocial extends ToolbarMenuPageItemsList
{
	/**
	 * The first entry is a submenu-back item with key "pluginMenu", the same key the video page's
	 * back item uses. The other five entries are actions, and each one adds one social embed
	 * plugin.
	 */
	private static final ToolbarMenuItem itemsDef[] =
	{
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenuBack, R.id.toolbarAddSocialMenuBackId, "pluginMenu"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddFacebookItemId, "addPlugin_facebook"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddInstagramItemId, "addPlugin_instagram"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddPinterestItemId, "addPlugin_pinterest"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddSlideshareItemId, "addPlugin_slideshare"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddTwitterItemId, "addPlugin_twitter"),
	};

	// ------------------------------------------------------------------

	public ToolbarMenuPageAddPluginSocial(ToolbarMenuController menuController)
	{
		super(menuController, R.id.toolbarAddPluginSocialMenuId, R.layout.add_plugin_toolbar_menu_social, itemsDef);
	}
}
