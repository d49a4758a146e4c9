/*
 * ImageView that draws a thin gray anti-aliased circle outline over its image, framing the round
 * picture it is given.
 */
package com.dorrinia.samepage.magnifier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class MagnifierView extends ImageView {

    private final Paint magnifierFramePainter = new Paint();

    public MagnifierView(Context context) {
        super(context);

        initFramePainter();
    }

    private void initFramePainter() {
        magnifierFramePainter.setStyle(Paint.Style.STROKE);
        magnifierFramePainter.setColor(Color.GRAY);
        magnifierFramePainter.setAntiAlias(true);
    }

    private void drawMagnifierFrame(Canvas canvas) {
        // Centre and radius share one value, so the circle fits the largest square at the
        // top-left, which for a square view is the inscribed circle. The default stroke width of
        // zero draws a hairline.
        float offset = Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawCircle(offset, offset, offset, magnifierFramePainter);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the superclass so the frame sits over the image.
        drawMagnifierFrame(canvas);
    }

}
