/*
 * Builds the color-picker page of the native toolbar: on each layout pass it looks up its views,
 * repaints the swatch icons, marks the swatch for the color stored in the controller's menu data
 * under the active submenu id, and wires clicks. Swatches are ImageViews whose ColorDrawable
 * background is the color itself. A click sends that color as a web color string, or "undefined"
 * for the default swatch, to the controller, then repaints and re-marks the page. initRefs must
 * run before the other steps, since all of them read the fields it fills.
 */
package com.dorrinia.samepage.nativeToolbar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

/**
 * color picker toolbar menu page
 */
public class ToolbarMenuPageColor extends ToolbarMenuPage 
        implements View.OnClickListener {
    
    private View backItem;
    /**
     * Stands for "no color": it is excluded from matching by background color and is the swatch
     * marked when the stored value is null, empty or "undefined".
     */
    private ImageView defaultColorItem;
    private ImageView whiteColorItem;
    private ViewGroup colorPaletteView;
    
    /**
     * Side, in pixels, of the filled square drawn at the center of the selected swatch; on a
     * 100-pixel-wide swatch it spans x = 30 to 70.
     */
    private static final int SELECTED_COLOR_MARKER_SIZE = 40;
        
    public ToolbarMenuPageColor(ToolbarMenuController controller) {
        super(controller, R.id.toolbarColorMenuId, R.layout.color_toolbar_menu);
    }
        
    /**
     * Walks the view tree depth first and makes this page the click listener of every ImageView it
     * finds, nested groups included, so onClick receives each swatch.
     */
    private void setOnClickListenersForColorItems(ViewGroup view) {
        for (int idx = 0; idx < view.getChildCount(); idx++) {
            View child = view.getChildAt(idx);
            if (child instanceof ViewGroup) {
                setOnClickListenersForColorItems((ViewGroup)child);
            }
            if (child instanceof ImageView) {
                child.setOnClickListener(this);
            }
        }
    }
    
    /**
     * Depth-first search for the first ImageView whose background, as a web color string, equals
     * color ignoring case. Nested groups are searched before the child itself is tested, and the
     * default swatch never matches even when its background equals color. Returns null when
     * nothing matches. Every ImageView reached must have a ColorDrawable background, because
     * getBackgroundColor casts it.
     */
    private ImageView findImageViewWithBackgroundColor(String color, ViewGroup view) {
        for (int idx = 0; idx < view.getChildCount(); idx++) {
            View child = view.getChildAt(idx);
            if (child instanceof ViewGroup) {
                ImageView iView = findImageViewWithBackgroundColor(color, (ViewGroup)child);
                if (iView != null) {
                    return iView;
                }
            }
            if (child instanceof ImageView) {
                ImageView iView = (ImageView)child;
                String childColor = getBackgroundColor(iView);
                if (childColor.equalsIgnoreCase(color) && (iView != defaultColorItem)) {
                    return iView;
                }
            }
        }
        return null;
    }
    
    private void setOnClickListeners() {
        backItem.setOnClickListener(this);
        setOnClickListenersForColorItems(colorPaletteView);
    }

    /**
     * Looks up the page's views by id. A missing view is only logged as critical and its field
     * stays null.
     */
    private void initRefs() {
        backItem = pageView.findViewById(R.id.toolbarColorBackItemId);
        if (backItem == null) {
            Dbg.critical("ToolbarMenuPageColor.initRefs: unable to find backItem in the menu");
        }
        
        defaultColorItem = pageView.findViewById(R.id.toolbarColorDefaultItemId);
        if (defaultColorItem == null) {
            Dbg.critical("ToolbarMenuPageColor.initRefs: unable to find defaultColorItem in the menu");
        }
    
        whiteColorItem = pageView.findViewById(R.id.toolbarColorWhiteColorItemId);
        if (whiteColorItem == null) {
            Dbg.critical("ToolbarMenuPageColor.initRefs: unable to find whiteColorItem in the menu");
        }
        
        colorPaletteView = pageView.findViewById(R.id.toolbarColorPaletteId);
        if (colorPaletteView == null) {
            Dbg.critical("ToolbarMenuPageColor.initRefs: unable to find colorPaletteView in the menu");
        }
    }
    
    /**
     * Paints path onto the bitmap that Utils.getBitmapFromImageView returns for iView. When that
     * is null, it paints onto a new ARGB_8888 bitmap the size of the view instead, which needs a
     * view that already has a nonzero size because Bitmap.createBitmap rejects zero dimensions.
     */
    private void drawPath(ImageView iView, Path path, Paint.Style style, int color) {
        Rect rect = new Rect(0, 0, iView.getWidth(), iView.getHeight());
        Bitmap bitmap = Utils.getBitmapFromImageView(iView);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(rect.right, rect.bottom, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(style);
        canvas.drawPath(path, paint);
        iView.setImageBitmap(bitmap);
    }
    
    /**
     * When the active submenu id is "color", the default swatch is plain black. For any other
     * submenu it is white with a red line stroked from the bottom-left corner to the top-right
     * corner.
     */
    private void setupDefaultColorItem() {
        Dbg.debug("setDefaultColorItem:");
        String activeSubmenu = controller.getToolbarActiveSubmenuId();
        if (activeSubmenu.equalsIgnoreCase("color")) {
            defaultColorItem.setBackgroundColor(Color.BLACK);
        } else {
            defaultColorItem.setBackgroundColor(Color.WHITE);
            Path path = new Path();
            path.moveTo(0, defaultColorItem.getHeight());
            path.lineTo(defaultColorItem.getWidth(), 0);
            drawPath(defaultColorItem, path, Paint.Style.STROKE, Color.RED);
        }
    }
    
    /**
     * Picks a marker color that contrasts with the swatch: black only when all three channels
     * exceed 170, otherwise white. For example, 0xFFE0E0E0 (224 each) gets black, while 0xFFFFFF00
     * gets white because its blue channel is 0.
     */
    private int getMarkerColor(ImageView iView) {
        int LIGHT_COLOR= 170;
        ColorDrawable drawable = (ColorDrawable)iView.getBackground();
        int color = drawable.getColor();
        if ((Color.red(color) > LIGHT_COLOR) && (Color.green(color) > LIGHT_COLOR) && (Color.blue(color) > LIGHT_COLOR)) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }
    
    /**
     * Fills a square centered in the view. For a swatch 60 high and 100 wide, top = (60-40)/2 = 10
     * and left = (100-40)/2 = 30, so the square covers x 30..70 and y 10..50. A view smaller than
     * 40 gives negative offsets, and the square then extends past the edges.
     */
    private void drawMarker(ImageView iView) {
        int size = SELECTED_COLOR_MARKER_SIZE;
        int top = (iView.getHeight() - size) / 2;
        int left = (iView.getWidth() - size) / 2;
        Rect rect = new Rect(left, top, left + size, top + size);
        Path path = new Path();
        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.lineTo(rect.left, rect.top);
        int markerColor = getMarkerColor(iView);
        drawPath(iView, path, Paint.Style.FILL, markerColor);
    }
    
    /**
     * Strokes a black rectangle along the view's full bounds. drawFrames applies it only to the
     * default and white swatches.
     */
    private void drawFrame(ImageView iView) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(iView.getWidth(), 0);
        path.lineTo(iView.getWidth(), iView.getHeight());
        path.lineTo(0, iView.getHeight());
        path.lineTo(0, 0);
        drawPath(iView, path, Paint.Style.STROKE, Color.BLACK);
    }
    
    private void drawFrames() {
        drawFrame(defaultColorItem);
        drawFrame(whiteColorItem);
    }

    /**
     * Removes the drawn bitmap from every ImageView in the tree, so frames and markers from the
     * previous pass do not remain when the page is repainted.
     */
    private void clearIconsBitmaps(ViewGroup view) {
        for (int idx = 0; idx < view.getChildCount(); idx++) {
            View child = view.getChildAt(idx);
            if (child instanceof ViewGroup) {
                clearIconsBitmaps((ViewGroup) child);
            }
            if (child instanceof ImageView) {
                ImageView iView = (ImageView)child;
                iView.setImageBitmap(null);
            }
        }            
    }
    
    /**
     * Gives the default swatch the white swatch's current width and height, then repaints in
     * order: clear the palette icons, draw the default swatch, draw the frames. The sizes are read
     * from views that are already laid out, so before measurement they are 0.
     */
    private void updateLayout() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                whiteColorItem.getWidth(), whiteColorItem.getHeight());
        // Margins in left, top, right, bottom order: 20 px on the left and 10 px at the bottom.
        lp.setMargins(20, 0, 0, 10);
        defaultColorItem.setLayoutParams(lp);
        
        clearIconsBitmaps(colorPaletteView);
        setupDefaultColorItem();
        drawFrames();
    }
    
    private void onBackItemClicked() {
        ToolbarMenuItem item = new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeSubmenuBack);
        controller.onMenuItem(item);
    }
    
    /**
     * Assumes a ColorDrawable background; any other drawable type makes this cast throw
     * ClassCastException.
     */
    private String getBackgroundColor(ImageView iView) {
        ColorDrawable drawable = (ColorDrawable)iView.getBackground();
        return Utils.webColorStringFromColor(drawable.getColor());
    }
    
    /**
     * Sends a string-valued item keyed by the active submenu id. The default swatch sends
     * "undefined", which updateMenuStatus later treats as no color, so it marks the default
     * swatch.
     */
    private void onColorItemClicked(ImageView iView) {
        String value = iView == defaultColorItem ? "undefined" : getBackgroundColor(iView);
        ToolbarMenuItem item = new ToolbarMenuItem(ToolbarMenuItem.ToolbarMenuItemType.ToolbarMenuItemTypeStringValue, 
            0, controller.getToolbarActiveSubmenuId(), value);
        controller.onMenuItem(item);
    }
    
    private void putMarker(ImageView iView) {
        drawMarker(iView);
    }
    
    @Override
    public void onMenuPageUpdateLayout(int pageIndex) {
        // The order matters: the refs come first because every later step uses them, the repaint
        // comes before marking so that the clear does not erase the marker, and the listeners come
        // last.
        super.onMenuPageUpdateLayout(pageIndex);
        initRefs();
        updateLayout();
        updateMenuStatus();
        setOnClickListeners();
    }
    
    private void updateMenuStatus() {
        // The stored value is cast to String, so a value of any other type throws here. Null,
        // empty or "undefined" marks the default swatch. Any other value marks the matching
        // swatch, and when no swatch matches, nothing is marked.
        String val = (String)controller.getMenuData().get(controller.getToolbarActiveSubmenuId());
        ImageView iView = null;
        if ((val != null) && ((!val.isEmpty() && (!val.equalsIgnoreCase("undefined"))))) {
            ViewGroup view = pageView.findViewById(R.id.toolbarColorPaletteId);
            iView = findImageViewWithBackgroundColor(val, view);
            if (iView == null) {
                return;
            }
        } else {
            iView = defaultColorItem;
        }
        putMarker(iView);
    }
    @Override
    public void onClick(View view) {
        // After a swatch click, the page is repainted and re-marked from the controller's menu
        // data, so the marker follows what the controller has stored by then rather than the
        // clicked view itself.
        if (view == backItem) {
            onBackItemClicked();
        } else if (view instanceof ImageView) {
            onColorItemClicked((ImageView) view);
            updateLayout();
            updateMenuStatus();
        }
    }
}
