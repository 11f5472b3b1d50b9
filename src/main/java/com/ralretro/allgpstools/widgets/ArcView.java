/*
 * Draws a single stroked arc that always begins at the top of the view (270 degrees) and sweeps by
 * a signed amount worked out from a start angle and a target angle. Call setStartAngle first,
 * after the view has its size, because it both stores the reference angle and sizes the drawing
 * rectangle from getWidth/getHeight. setEndAngle then turns the pair into the sweep and redraws.
 */
package com.ralretro.allgpstools.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralretro.allgpstools.utils.AppManager;

public class ArcView extends View {

    private int color;
    private Paint paint;
    private float startAngle;
    private float endAngle;
    private RectF rect;

    public ArcView(Context context) {
        super(context);
        init();
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        color= Color.RED;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The 11dp stroke is centred on the rectangle edge, so setStartAngle insets the rectangle
        // by half of it (5.5dp) to keep the stroke inside the view.
        paint.setStrokeWidth(AppManager.getInstance().pxFromDp(11));
        paint.setColor(color);
        rect = new RectF();
    }

    public int getColor() {
        return color;
    }

    public float getStartAngle() {
        return startAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The start angle is not used here; it only shapes the sweep value. A negative sweep draws
        // counterclockwise.
        canvas.drawArc(rect, 270, endAngle, false, paint);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    // Sweep from the start angle to the given angle, taking the shorter direction
    public void setEndAngle(float angle) {
        if(this.startAngle>angle)
            this.endAngle = this.startAngle - angle;
        else
            this.endAngle = (360- angle + this.startAngle);
        if(this.endAngle>180)
            this.endAngle = (this.endAngle-360);
        invalidate();
    }

    /**
     * Does not call invalidate; the new rectangle is only seen on the next redraw, such as the one
     * setEndAngle triggers.
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        rect.top =AppManager.getInstance().pxFromDp(5.5f);
        rect.left=AppManager.getInstance().pxFromDp(5.5f);
        rect.right=getWidth()-AppManager.getInstance().pxFromDp(5.5f);
        rect.bottom=getHeight()-AppManager.getInstance().pxFromDp(5.5f);
    }

}
