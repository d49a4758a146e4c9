/*
 * Shows a round, zoomed view of the web page above a touch point. While the magnifier is visible,
 * each updatePosition stores the point and moves the MagnifierView with new layout params. It then
 * screenshots the whole web view, crops a square centred on the point, masks the square to a
 * circle and hands it to the view. Both update steps read the shared x and y. Because isVisible
 * gates them, positions sent before showMagnifier are ignored.
 */
package com.dorrinia.samepage.magnifier;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.logging.Dbg;

public class MagnifierController {

    private final RelativeLayout mainWebViewContainer;
    private final WebView mainWebView;
    private final MagnifierView magnifierView;
    private final int dpi;
    /**
     * Side of the view in pixels, half the density value: at 320 dpi it is 160 px.
     */
    private final int magnifierSize;

    private boolean isVisible = false;
    private int x = 0;
    private int y = 0;

    public MagnifierController(MainActivity mainActivity) {
        magnifierView = new MagnifierView(mainActivity);
        mainWebViewContainer = mainActivity.findViewById(R.id.mainWebViewContainer);
        mainWebView = mainActivity.findViewById(R.id.mainWebView);
        dpi = mainActivity.getResources().getDisplayMetrics().densityDpi;
        magnifierSize = dpi / 2;
    }


    public void showMagnifier() {
        isVisible = true;
        // Reuses the last stored point, so the magnifier reappears where it was last shown, and
        // its layout params are set before the view is added.
        updatePosition(x, y);
        mainWebViewContainer.addView(magnifierView);
    }

    public void hideMagnifier() {
        isVisible = false;
        mainWebViewContainer.removeView(magnifierView);
    }

    public void updatePosition(int x, int y) {
        if (!isVisible) {
            return;
        }

        Dbg.debug("MagnifierController.updatePosition: x: " + x + ", y: " + y);
        this.x = x;
        this.y = y;

        updateMagnifierPosition();
        updateMagnifierContent();
    }


    /**
     * Draws the background first, or plain white when there is none, so areas the web view leaves
     * transparent don't show through the circle. Each call allocates a bitmap the size of the
     * whole web view.
     */
    private Bitmap getWebViewScreenshot() {
        Bitmap bitmap = Bitmap.createBitmap(mainWebView.getWidth(),
                mainWebView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable background = mainWebView.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        mainWebView.draw(canvas);
        return bitmap;
    }

    private Bitmap getCircleFromBitmap(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());

        paint.setAntiAlias(true);
        // Clears to transparent and draws an opaque circle; SRC_IN then keeps source pixels only
        // where the circle was drawn, leaving the corners transparent. The radius uses the width
        // only, which fits the square crops passed in.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2, source.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return out;
    }

    private Bitmap getSquareFromBitmap(Bitmap source, int x, int y, int size) {
        // Make sure that position is not in the negative values
        int posX = (x < 0) ? 0 : x;
        int posY = (y < 0) ? 0 : y;

        // Make sure that position doesn't exceed bounds of the source
        posX = (posX + size > source.getWidth()) ? source.getWidth() - size : posX;
        posY = (posY + size > source.getHeight()) ? source.getHeight() - size : posY;

        return Bitmap.createBitmap(source, posX, posY, size, size);
    }

    private void updateMagnifierContent() {
        // Crops half the view's size, so the image scaled into the view looks enlarged: at 320 dpi
        // an 80 px square fills a 160 px view, about 2x.
        int squareSize = magnifierSize / 2;
        
        // Centres the crop on the point: x 500 with an 80 px square gives posX 460.
        int posX = x - (squareSize / 2);
        int posY = y - (squareSize / 2);
        Bitmap square = getSquareFromBitmap(getWebViewScreenshot(), posX, posY, squareSize);
        final Bitmap circle = getCircleFromBitmap(square);

        magnifierView.setImageBitmap(circle);
    }


    private void updateMagnifierPosition() {
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(magnifierSize, magnifierSize);
        // Worked example at 320 dpi: size 160 and dpi/4 = 80. The point (500, 900) gives
        // leftMargin 420 and topMargin 660, so the view is centred horizontally on the point and
        // its bottom sits 80 px above it, clear of the finger.
        lp.leftMargin = x - magnifierSize / 2;
        lp.topMargin = y - (magnifierSize + dpi / 4);
        magnifierView.setLayoutParams(lp);
    }
}
