package com.dorrinia.samepage.nativeToolbar;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.core.MainLayoutController;
import com.dorrinia.samepage.logging.Dbg;

import java.util.HashMap;

/**
 * <p>Controller class for displaying and controlling the toolbar menu.</p>
 */
public class ToolbarMenuController implements View.OnKeyListener {
	public final ToolbarController toolbarController;
	private final MainLayoutController mainLayoutController;
	private final MainActivity mainActivity;

	/**
	 * Non-null exactly while the menu is shown; isMenuActive relies on this and deactivate clears
	 * it.
	 */
	private ToolbarMenu toolbarMenu;
	private ToolbarMenuPagerAdapter menuPagerAdapter;
	private ToolbarMenuPager menuViewPager;
	/**
	 * Empty string means no submenu is open; it is set when a submenu opens and reset on back or
	 * when the menu closes.
	 */
	private String toolbarActiveSubmenuId = "";
	private HashMap<String, Object> menuData;


	/**
	 * <p>Initialize toolbar menu.</p>
	 * @param toolbarController (ToolbarController) Reference to parent menu controller
	 */
	ToolbarMenuController(ToolbarController toolbarController) {
		this.toolbarController = toolbarController;
		this.mainActivity = toolbarController.getMainActivity();
		this.mainLayoutController = mainActivity.getMainLayoutController();
	}

	/**
	 * <p>Get the toolbar context.</p>
	 * @return String with toolbar context.
	 */
	public String getToolbarContext() {
		return this.toolbarController.getToolbarContext();
	}

	/**
	 * <p>Is the toolbar menu active?</p>
	 * @return Boolean.
	 */
	boolean isMenuActive() {
		return this.toolbarMenu != null;
	}

	/**
	 * <p>Display toolbar menu.</p>
	 * @param toolbarMenu (ToolbarMenu) Menu which will be used.
	 * @param height (int) Height of menu element.
	 */
	void showMenu(ToolbarMenu toolbarMenu, int height) {
		 Dbg.debug("ToolbarMenuController.showMenu: " + toolbarMenu);

		this.toolbarMenu = toolbarMenu;

		allocAndInitMenuPager(height);

		addMenuToMainLayout();
	}

	/**
	 * <p>Allocate and initiate menu pager.</p>
	 * @param menuHeight (int) Menu pager height.
	 */
	private void allocAndInitMenuPager(int menuHeight) {
		menuPagerAdapter = new ToolbarMenuPagerAdapter(this.toolbarMenu, mainActivity);
		menuViewPager = new ToolbarMenuPager(this.mainActivity);
		// A limit of 10 keeps up to ten pages on each side alive, so page views keep their state
		// while the user swipes.
		menuViewPager.setOffscreenPageLimit(10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, menuHeight, 0);
		menuViewPager.setLayoutParams(params);
		menuViewPager.setAdapter(menuPagerAdapter);
		menuViewPager.setOnKeyListener(this);
		menuViewPager.setFocusable(true);
		menuViewPager.setFocusableInTouchMode(true);
		menuViewPager.requestFocus();
		menuViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * <p>Page scrolled.</p>
			 * @param position (int) Index of page.
			 * @param positionOffset Not used.
			 * @param positionOffsetPixels (int) Number of pixels offset.
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// A zero pixel offset means the pager has settled on a page, so the layout is
				// refreshed only then and not on every scroll frame.
				if (positionOffsetPixels == 0) {
					toolbarMenu.onMenuPageUpdateLayout(position);
				}
			}

			/**
			 * <p>Page selected.</p>
			 * @param position (int) Index of page.
			 */
			@Override
			public void onPageSelected(int position) {
				toolbarMenu.onMenuPageUpdateLayout(position);
			}

			/**
			 * <p>Not used.</p>
			 * @param state Not used.
			 */
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	/**
	 * <p>Deactivate toolbar menu.</p>
	 */
	void deactivate() {
		Dbg.debug("ToolbarMenuController.deactivate");
		// The pager may be null if deactivate runs before showMenu or runs twice; the fields are
		// cleared either way.
		if (this.menuViewPager != null) {
			mainLayoutController.removeView(this.menuViewPager);
		}
		this.menuViewPager = null;
		this.menuPagerAdapter = null;
		this.toolbarMenu = null;
		this.toolbarActiveSubmenuId = "";
	}

	/**
	 * <p>Set menu data.</p>
	 * @param menuData (HashMap&lt;String, Object&gt;)
	 */
	void setMenuData(HashMap<String, Object> menuData) {
		this.menuData = menuData;
	}

	/**
	 * <p>Get menu data.</p>
	 * @return (HashMap&lt;String, Object&gt;)
	 */
	public HashMap<String, Object> getMenuData() {
		return this.menuData;
	}

	/**
	 * <p>Switch to page in toolbar menu.</p>
	 * @param pageIndex (int) Index of menu page.
	 */
	private void switchToMenuPage(int pageIndex) {
		this.menuViewPager.setCurrentItem(pageIndex, true);
	}

	/**
	 * <p>Get sub menu position.</p>
	 * @param submenuItemId (String) Sub menu item id.
	 * @return Sub menu position.
	 */
	private int getSubMenuPosition(String submenuItemId) {
		// Color submenus always use page 1.
		switch (submenuItemId) {
			case ToolbarItem.TOOLBAR_TEXT_COLOR_ITEM_ID:
			case ToolbarItem.TOOLBAR_PARAGRAPH_COLOR_ITEM_ID:
			case ToolbarItem.TOOLBAR_BACKGROUND_COLOR_ITEM_ID:
				Dbg.debug("ToolbarMenuController.getSubMenuPosition: submenuItemId: " + submenuItemId + " -> default color subMenuPosition: 1");
				// Fixed page 1 ignores the scan below, so the color submenu page must sit at index
				// 1 in any menu that offers these ids.
				return 1;
			default:
				break;
		 }
		int pagesCount = toolbarMenu.getPagesCount();
		int index = 0;

		for (int menuPage=0; menuPage < pagesCount; menuPage++) {
			// getPage returns null on a bad index; here menuPage stays below pagesCount, so it
			// does not.
			ToolbarMenuItem[] items = toolbarMenu.getPage(menuPage).items;
			for (ToolbarMenuItem item : items) {
				if (item.type == ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu) {
					// Submenu items are counted across all pages, and the first one maps to page
					// 1. Example: the 2nd submenu item maps to page 2.
					index++;
					// With 3 pages, a 3rd submenu item would give index 3, which has no page, so
					// the lookup falls back to root.
					if (index >= pagesCount) {
						Dbg.warning("ToolbarMenuController.getSubMenuPosition: more ItemTypeSubmenu items than menu pages, submenuItemId: " + submenuItemId + ", pagesCount: " + pagesCount + " -> going back to root");
						return 0;
					}
					if (item.itemId.equalsIgnoreCase(submenuItemId)) {
						Dbg.debug("ToolbarMenuController.getSubMenuPosition: submenuItemId: " + submenuItemId + " -> subMenuPosition: " + index);
						return index;
					}
				}
			}
		}
		Dbg.warning("ToolbarMenuController.getSubMenuPosition: no item found for submenuItemId: " + submenuItemId + " -> going back to root");
		return 0;
	}

	/**
	 * <p>Item of toolbar menu was pressed.</p>
	 * @param item Menu item.
	 */
	public void onMenuItem(ToolbarMenuItem item) {
		if (item.type == ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenu) {
			this.toolbarActiveSubmenuId = item.itemId;
			switchToMenuPage(getSubMenuPosition(item.itemId)); // Switch to specific submenu
		} else if (item.type == ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenuBack) {
			// Switch back to main page and free previously active submenu
			this.toolbarActiveSubmenuId = "";
			this.switchToMenuPage(0);
		} else {
			// Switch on/off bool value, everything else stays the same
			if (item.type == ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeBoolValue) {
				// Throws if a bool item has a null value; the flipped value is passed on and stays
				// on the item.
				item.value = !((Boolean) item.value);
			}
			this.toolbarController.onMenuItem(item);
		}
	}

	/**
	 * <p>Get menu active ID.</p>
	 * @return Menu active id.
	 */
	public String getToolbarActiveSubmenuId() {
		return this.toolbarActiveSubmenuId;
	}

	/**
	 * <p>Add component into main toolbar layout.</p>
	 */
	private void addMenuToMainLayout() {
		mainLayoutController.addView(menuViewPager);
	}

	/**
	 * <p>Key was pressed on the active menu page.</p>
	 * @param v Reference to View.
	 * @param keyCode Code of key that was pressed.
	 * @param event Key event.
	 * @return Boolean.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is consumed for both key down and key up so it does not leak to other views; the
		// action runs only on key up.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				toolbarController.onBackButton();
			}
			return true;
		}
		return false;
	}

}
