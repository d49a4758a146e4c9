/*
 * Defines the main page of the add-plugin menu. A static item table, where each entry pairs a kind
 * (action, or submenu opener) with a view id and a string key, is passed with the page id and
 * layout to ToolbarMenuPageItemsList. The two submenu entries lead to the video and social pages,
 * whose back items return here. In one toolbar context the constructor also disables the task and
 * event wrapper view.
 */
package com.dorrinia.samepage.nativeToolbar.addPlugin;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuController;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuItem;
import com.dorrinia.samepage.nativeToolbar.ToolbarMenuPageItemsList;

public class ToolbarMenuPageAddPlugin extends ToolbarMenuPageItemsList
{
	/**
	 * Static, so every instance shares one array; the blank lines only group entries. The two
	 * Submenu entries carry the video and social menu ids instead of an action.
	 */
	private static final ToolbarMenuItem itemsDef[] =
	{
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddImageItemId, "addPlugin_image"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddFileItemId, "addPlugin_file"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu, R.id.toolbarAddVideoMenuId, "pluginMenuVideo"),

		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddTaskItemId, "addPlugin_task"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddEventItemId, "addPlugin_event"),

		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddTableItemId, "addPlugin_table"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddSurveyItemId, "addPlugin_survey"),

		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu, R.id.toolbarAddSocialMenuId, "pluginMenuSocial"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddCodeSnippetItemId, "addPlugin_snippet"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddEquationItemId, "addPlugin_equation"),

		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddMarkdownItemId, "addPlugin_markdown"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddMapItemId, "addPlugin_map"),
		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddTimestampItemId, "addPlugin_timestamp"),

		new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeAction, R.id.toolbarAddDividerItemId, "addPlugin_hr"),
	};

	// ------------------------------------------------------------------

	public ToolbarMenuPageAddPlugin(ToolbarMenuController menuController)
	{
		super(menuController, R.id.toolbarAddPluginMenuId, R.layout.add_plugin_toolbar_menu, itemsDef);

		// The comparison ignores case, so "TEXTNS" also matches. In that context the task/event
		// wrapper is passed to setDisabledViewIds; in any other context nothing is disabled.
		if(menuController.getToolbarContext().equalsIgnoreCase("textNS"))
			setDisabledViewIds(new int[] {R.id.toolbarTaskEventWrapperId});
	}
}
