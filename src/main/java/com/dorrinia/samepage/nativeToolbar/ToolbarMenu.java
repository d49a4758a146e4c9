package com.dorrinia.samepage.nativeToolbar;

import com.dorrinia.samepage.logging.Dbg;

/**
 * <p>Abstract class for toolbar menu (menu combined from one or more pager pages).</p>
 */
public abstract class ToolbarMenu {
	protected final ToolbarMenuController controller;
	/**
	 * Pager pages in order; index 0 is the root page that SubmenuBack and failed submenu lookups
	 * return to.
	 */
	private final ToolbarMenuPage[] pages;

	/**
	 * <p>Create toolbar menu.</p>
	 * @param pages (ToolbarMenuPage[]) Menu pager pages.
	 * @param controller (ToolbarMenuController) Reference to parent menu controller
	 */
	public ToolbarMenu(ToolbarMenuPage[] pages, ToolbarMenuController controller){
		this.pages = pages;
		this.controller = controller;
	}

	/**
	 * <p>Get a count of menu pager pages.</p>
	 * @return count of menu pager pages.
	 */
	int getPagesCount() {
		return pages.length;
	}

	/**
	 * <p>Get the menu page.</p>
	 * @param pageIndex (int) Index of a menu page.
	 * @return Menu page.
	 */
	ToolbarMenuPage getPage(int pageIndex){
		// Only the upper bound is checked; a negative index still throws, and callers must handle
		// a null return.
		if (pageIndex >= pages.length) {
			Dbg.warning("ToolbarMenu.getPage: Invalid index: " + pageIndex);
			return null;
		}
		return pages[pageIndex];
   }

	/**
	 * <p>Modify pager menu page layout.</p>
	 * @param pageIndex (int) Index of a menu page.
	 */
	public void onMenuPageUpdateLayout(int pageIndex) {
		// Guards the upper bound only, so a stray pager position past the last page is logged and
		// ignored.
		if (pageIndex >= this.pages.length) {
			Dbg.warning("ToolbarMenu.onMenuPageDidShow: index out of bounds: " + pageIndex);
			return;
		}

		this.pages[pageIndex].onMenuPageUpdateLayout(pageIndex);
 	}
}
