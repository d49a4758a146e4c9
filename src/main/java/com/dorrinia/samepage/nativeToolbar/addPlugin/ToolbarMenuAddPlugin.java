/*
 * Builds the add-plugin toolbar menu from three pages that share one controller: the main plugin
 * list, then its video and social submenu pages.
 */
package com.dorrinia.samepage.nativeToolbar.addPlugin;

import com.dorrinia.samepage.nativeToolbar.ToolbarMenu;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuController;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuPage;

public class ToolbarMenuAddPlugin extends ToolbarMenu
{
	public ToolbarMenuAddPlugin(ToolbarMenuController menuController)
	{
		super(new ToolbarMenuPage[] {
				new ToolbarMenuPageAddPlugin(menuController),
				new ToolbarMenuPageAddPluginVideo(menuController),
				new ToolbarMenuPageAddPluginSocial(menuController)
			}, menuController);
	}
}
