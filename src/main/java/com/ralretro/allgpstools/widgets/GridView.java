/*
 * Draws a target image centred in a square cell one fifth of the view width, with optional grid
 * lines lined up with that cell's edges and reaching to the view edges. The bitmap and line paint
 * are created lazily on the first draw that has a positive size. setShowOnlyTarget and
 * toggleShowOnlyTarget switch the grid off or on and redraw.
 */
package com.ralretro.allgpstools.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralretro.allgpstools.R;

public class GridView extends View {
    private Bitmap crossBitmap;
    private Paint gridPaint;
    private final Rect dstRect = new Rect();
    private boolean showOnlyTaget;

    public GridView(Context context) {
        super(context);
        showOnlyTaget=false;
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showOnlyTaget=false;
    }

    public GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        showOnlyTaget=false;
    }
    public boolean getShowOnlyTarget(){
        return showOnlyTaget;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        final int segments = 5;
        // The cell is square and uses only the width, so on a tall view the rows fit the height
        // unevenly.
        final int cellSize = width / segments;
        if (crossBitmap == null) {
            final Resources resources = getContext().getResources();
            crossBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_target);
            gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(Color.parseColor("#0a0a0a"));
            gridPaint.setStrokeWidth(2);
        }
        // Example: width 500 and height 800 give cellSize 100, startX 200 and startY 350.
        int startX = (width - cellSize) / 2;
        int startY = (height - cellSize) / 2;
        dstRect.set(startX, startY, startX + cellSize, startY + cellSize);
        canvas.drawBitmap(crossBitmap, null, dstRect, null);
        // A width under 5 gives cellSize 0, and the loops below would then never move past their
        // start value, so this check stops them.
        if(showOnlyTaget || cellSize <= 0)
            return;
        // Grid lines outward from the centered target cell in both directions
        for (float x = startX; x >= 0; x-=cellSize) {
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
        for (float x = startX; x <= width; x+=cellSize) {
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
        for (float y = startY; y >= 0; y-=cellSize) {
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        for (float y = startY; y <= height; y+=cellSize) {
            canvas.drawLine(0, y, width, y, gridPaint);
        }
    }

    public void setShowOnlyTarget(boolean aswer){
        showOnlyTaget=aswer;
        invalidate();
    }

    public void toggleShowOnlyTarget(){
        showOnlyTaget=!showOnlyTaget;
        invalidate();
    }
}
