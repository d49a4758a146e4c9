/*
 * Defines the string ids that the native toolbar code shares: toolbar context names, and the item
 * and submenu ids carried in ToolbarMenuItem.itemId. ToolbarMenuController compares these values
 * as plain strings, both to choose the pager page a submenu opens and to record the active
 * submenu. Each constant must therefore match the id used wherever items are built and handled.
 * Public constants can be used outside the nativeToolbar package; the package-private ones cannot.
 */
package com.dorrinia.samepage.nativeToolbar;

/**
 * Holds only static constants and has no instance state.
 */
public class ToolbarItem {

	/**
	 * Context names are plain distinct strings. TEXT_NS begins with the TEXT value, so a prefix
	 * test on "text" would match both contexts, while an equality test tells them apart.
	 */
	public static final String TOOLBAR_CONTEXT_TEXT = 				"text";
	public static final String TOOLBAR_CONTEXT_MINDMAP = 			"mindmap";
	public static final String TOOLBAR_CONTEXT_SHEET = 				"sheet";
	public static final String TOOLBAR_CONTEXT_TABLE = 				"table";
	public static final String TOOLBAR_CONTEXT_COMMON = 			"common";
	public static final String TOOLBAR_CONTEXT_NONE = 				"none";
	public static final String TOOLBAR_CONTEXT_TEXT_NS = 			"textNS";

	/**
	 * These two mindmap ids are public, unlike the package-private ids that follow.
	 */
	public static final String TOOLBAR_MINDMAP_ADD_SUBTOPIC_ITEM_ID = "mindmap_add_subtopic";
	public static final String TOOLBAR_MINDMAP_ADD_TOPIC_ITEM_ID = 	"mindmap_add_topic";
	/**
	 * Package-private ids are reachable only from classes in nativeToolbar.
	 */
	static final String TOOLBAR_SPELLCHECKER_ITEM_ID = 				"spellchecker";
	static final String TOOLBAR_STYLE_ITEM_ID = 					"style";
	/**
	 * getSubMenuPosition maps this id and the two color ids below to page 1 before scanning any
	 * items. Their page therefore does not depend on where their items sit in the menu.
	 */
	static final String TOOLBAR_TEXT_COLOR_ITEM_ID = 				"color";
	static final String TOOLBAR_PARAGRAPH_COLOR_ITEM_ID = 			"bgLineColor";
	static final String TOOLBAR_BACKGROUND_COLOR_ITEM_ID = 			"bgColor";
	static final String TOOLBAR_BOLD_ITEM_ID = 						"bold";
	static final String TOOLBAR_ITALIC_ITEM_ID = 					"italic";
	static final String TOOLBAR_UNDERLINE_ITEM_ID = 				"underline";
	static final String TOOLBAR_STRIKETHROUGH_ITEM_ID = 			"strike";
	static final String TOOLBAR_INCREASE_INDENT_ITEM_ID = 			"increaseIndent";
	static final String TOOLBAR_DECREASE_INDENT_ITEM_ID = 			"decreaseIndent";
	static final String TOOLBAR_NUMBERED_LIST_ITEM_ID = 			"ol";
	static final String TOOLBAR_BULLETED_LIST_ITEM_ID = 			"ul";
	/**
	 * Undo and redo are separate ids, so each is handled on its own.
	 */
	static final String TOOLBAR_UNDO_ITEM_ID = 						"undo";
	static final String TOOLBAR_REDO_ITEM_ID = 						"redo";
	static final String TOOLBAR_TEXT_ALIGN_ITEM_ID = 				"align";
	static final String TOOLBAR_LINK_ITEM_ID = 						"url";
	static final String TOOLBAR_HIDE_ITEM_ID = 						"hide";

	// Plugin menu items
	public static final String TOOLBAR_ADD_PLUGIN_MENU_ID = 				"pluginMenu";
	/**
	 * The plugin menu id above resolves to a page by counting submenu items in page order. For
	 * example, with 3 pages whose root page lists submenu items A then B, A maps to 1 and B to 2.
	 * A third submenu item would make the count reach 3, so the method returns 0 (root). Matching
	 * uses equalsIgnoreCase.
	 */
	public static final String TOOLBAR_ADD_PLUGIN_FILE_ITEM_ID = 			"addPlugin_file";
	public static final String TOOLBAR_ADD_PLUGIN_IMAGE_ITEM_ID = 			"addPlugin_image";
	public static final String TOOLBAR_ADD_PLUGIN_MAP_ITEM_ID =				"addPlugin_map";
	public static final String TOOLBAR_ADD_PLUGIN_EVENT_ITEM_ID = 			"addPlugin_event";
	public static final String TOOLBAR_ADD_PLUGIN_TASK_ITEM_ID = 			"addPlugin_task";
	public static final String TOOLBAR_ADD_PLUGIN_TIMESTAMP_ITEM_ID = 		"addPlugin_timestamp";
	public static final String TOOLBAR_ADD_PLUGIN_TABLE_ITEM_ID = 			"addPlugin_table";
	public static final String TOOLBAR_ADD_PLUGIN_SURVEY_ITEM_ID = 			"addPlugin_survey";
	public static final String TOOLBAR_ADD_PLUGIN_MARKDOWN_ITEM_ID = 		"addPlugin_markdown";
	public static final String TOOLBAR_ADD_PLUGIN_DIVIDER_ITEM_ID = 		"addPlugin_hr";
	public static final String TOOLBAR_ADD_PLUGIN_CODE_SNIPPET_ITEM_ID = 	"addPlugin_snippet";
	public static final String TOOLBAR_ADD_PLUGIN_EQUATION_ITEM_ID = 		"addPlugin_equation";
	// Social plugin submenu
	public static final String TOOLBAR_ADD_PLUGIN_SOCIAL_MENU_ID = 			"pluginMenuSocial";
	/**
	 * The social submenu items follow the same addPlugin_ prefix as the other plugin items.
	 */
	public static final String TOOLBAR_ADD_PLUGIN_TWITTER_ITEM_ID = 		"addPlugin_twitter";
	public static final String TOOLBAR_ADD_PLUGIN_FACEBOOK_ITEM_ID = 		"addPlugin_facebook";
	public static final String TOOLBAR_ADD_PLUGIN_INSTAGRAM_ITEM_ID = 		"addPlugin_instagram";
	public static final String TOOLBAR_ADD_PLUGIN_PINTEREST_ITEM_ID = 		"addPlugin_pinterest";
	// Video plugin submenu
	public static final String TOOLBAR_ADD_PLUGIN_VIDEO_MENU_ID = 			"pluginMenuVideo";
	/**
	 * These are the video submenu item ids; the submenu id itself sits just above.
	 */
	public static final String TOOLBAR_ADD_PLUGIN_YOUTUBE_ITEM_ID = 		"addPlugin_youtube";
	public static final String TOOLBAR_ADD_PLUGIN_VIMEO_ITEM_ID = 			"addPlugin_vimeo";
	public static final String TOOLBAR_ADD_PLUGIN_SLIDESHARE_ITEM_ID = 		"addPlugin_slideshare";

	// Table context menu items
	static final String TOOLBAR_TABLE_VERTICAL_ALIGN_ITEM_ID = 			"valign";
	/**
	 * The table context ids are package-private like the text formatting ids.
	 */
	static final String TOOLBAR_DELETE_SELECTED_ROW_ITEM_ID = 				"removeRows";
	static final String TOOLBAR_DELETE_SELECTED_COLUMN_ITEM_ID = 			"removeColumns";
	static final String TOOLBAR_INSERT_ROW_ABOVE_ITEM_ID = 					"insertRowAbove";
	static final String TOOLBAR_INSERT_ROW_BELOW_ITEM_ID = 					"insertRowBelow";
	static final String TOOLBAR_INSERT_COLUMN_BEFORE_ITEM_ID = 				"insertColumnBefore";
	static final String TOOLBAR_INSERT_COLUMNE_AFTER_ITEM_ID = 				"insertColumnAfter";
	static final String TOOLBAR_MOVE_TO_NEXT_CELL_ITEM_ID = 				"moveToNextCell";
	static final String TOOLBAR_TABLE_SORT_ASCENDING_ITEM_ID = 				"sortAsc";
	static final String TOOLBAR_TABLE_SORT_DESCENDING_ITEM_ID = 			"sortDesc";
	static final String TOOLBAR_TABLE_CELL_VALUE_ITEM_ID = 					"cellValue";
	static final String TOOLBAR_TABLE_FONT_SIZE_ITEM_ID = 					"fontSize";
	static final String TOOLBAR_TABLE_CELL_FORMAT_TEXT_ITEM_ID = 			"formatCell_text";
	static final String TOOLBAR_TABLE_CELL_FORMAT_NUMBER_FORMAT_ITEM_ID = 	"formatCell_numberFormat";
	static final String TOOLBAR_TABLE_CELL_FORMAT_CURRENCY_ITEM_ID = 		"formatCell_currency";
	/**
	 * The time id is the date format id plus a "$time" suffix. A startsWith check on the date id
	 * would also match it, so only equality separates the two.
	 */
	static final String TOOLBAR_TABLE_CELL_FORMAT_TIME_FORMAT_ITEM_ID = 	"formatCell_dateFormat$time";
	static final String TOOLBAR_TABLE_CELL_FORMAT_DATE_FORMAT_ITEM_ID = 	"formatCell_dateFormat";
	/**
	 * Decimal and rounding ids keep the formatCell_ prefix shared by the cell-format group.
	 */
	static final String TOOLBAR_TABLE_CELL_FORMAT_INCREASE_DECIMAL_ITEM_ID =  	"formatCell_increaseDecimal";
	static final String TOOLBAR_TABLE_CELL_FORMAT_DECREASE_DECIMAL_ITEM_ID = 	"formatCell_decreaseDecimal";
	static final String TOOLBAR_TABLE_CELL_FORMAT_NUMBER_ROUNDED_ITEM_ID = 		"formatCell_numberRounded";
	static final String TOOLBAR_TABLE_CELL_FORMAT_NUMBER_1_DECIMAL_ITEM_ID = 	"formatCell_number1Decimal";
	static final String TOOLBAR_TABLE_CELL_FORMAT_NUMBER_2_DECIMAL_ITEM_ID = 	"formatCell_number2Decimal";
	static final String TOOLBAR_TABLE_CELL_FORMAT_PERCENT_ROUNDED_ITEM_ID = 	"formatCell_percentRounded";
	/**
	 * The clear-format id lacks the formatCell_ prefix, so grouping cell-format ids by prefix
	 * would leave it out.
	 */
	static final String TOOLBAR_TABLE_CELL_FORMAT_CLEAR_ITEM_ID = 				"clearFormat";
	static final String TOOLBAR_TABLE_CELL_FORMAT_NORMAL_ITEM_ID = 				"formatCell_normal";
	/**
	 * If these layout flags are bool items, onMenuItem flips their value before forwarding to
	 * ToolbarController. It casts that value to Boolean, so it must be a non-null Boolean.
	 */
	static final String TOOLBAR_TABLE_LAYOUT_SHOW_GRID_ITEM_ID = 				"showGrid";
	static final String TOOLBAR_TABLE_LAYOUT_COL_HEADING_ITEM_ID = 				"headingForColumnsVisible";
	static final String TOOLBAR_TABLE_LAYOUT_ROW_HEADING_ITEM_ID = 				"headingForRowsVisible";
}
