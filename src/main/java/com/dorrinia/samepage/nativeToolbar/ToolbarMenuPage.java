package com.dorrinia.samepage.nativeToolbar;

import android.view.View;

/**
 * <p>Abstract class for pager page of toolbar menu.</p>
 */
public abstract class ToolbarMenuPage {
	protected final ToolbarMenuController controller;
	protected final ToolbarMenuItem[] items;
	protected final int menuResId;
	/**
	 * layoutRes is the layout inflated for this page; menuResId is the id of the menu it shows.
	 */
	protected final int layoutRes;
	/**
	 * Stays null until setDisabledViewIds is called, so callers of the getter must allow null.
	 */
	private int[] disabledViewIds;
	protected View pageView;

	/**
	 * <p>Create toolbar menu page.</p>
	 * @param controller (ToolbarMenuController) Reference to menu controller.
	 * @param menuResId (int) Resource ID in R.id.
	 * @param layoutRes (int) Resource ID in r.layout.
	 * @param items (ToolbarMenuItem[]) Items.
	 */
	ToolbarMenuPage(ToolbarMenuController controller, int menuResId, int layoutRes, ToolbarMenuItem[] items){
		this.controller = controller;
		this.menuResId = menuResId;
		this.layoutRes = layoutRes;
		this.items = items;
	}

	/**
	 * <p>Create toolbar menu page without items.</p>
	 * @param controller (ToolbarMenuController) Reference to menu controller.
	 * @param menuResId (int) Resource ID in R.id.
	 * @param layoutRes (int) Resource ID in r.layout.
	 */
	ToolbarMenuPage(ToolbarMenuController controller, int menuResId, int layoutRes){
		// An empty array, not null, so the submenu scan can iterate pages that have no items.
		this(controller, menuResId, layoutRes, new ToolbarMenuItem[]{});
	}

	/**
	 * <p>Set disabled view IDs.</p>
	 * @param disabledViewIds (int[]) Disabled view IDs.
	 */
	protected void setDisabledViewIds(int[] disabledViewIds) {
		this.disabledViewIds = disabledViewIds;
	}
	
	/**
	 * <p>Get disabled view IDs.</p>
	 * @return (int[]) Array of disabled view IDs.
	 */
	public int[] getDisabledViewIds() {
		return disabledViewIds;
	}
	
	/**
	 * <p>Called when page view is created.</p>
	 * @param inflatedView (View) Inflated view of this menu page
	*/
	public void initInstance(View inflatedView) {
		// pageView is null until the page is inflated, so subclasses must check it before updating
		// the layout.
		this.pageView = inflatedView;
	}

	/**
	 * <p>Modify pager page layout.</p>
	 * @param pageIndex (int) Index of a pager page.
	 */
	@SuppressWarnings("EmptyMethod")
	public void onMenuPageUpdateLayout(int pageIndex) {
	}

}
