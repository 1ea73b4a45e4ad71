/*
 * Container that draws a gray divider line with a raised arc in its middle behind its children.
 * onMeasure derives the arc size and position and the line offsets from the measured size, and
 * sets a top padding so the children sit on the line. dispatchDraw paints the arc and the two line
 * segments before drawing the children.
 */
package com.lzy.tibebaautosign.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TabView extends LinearLayout {

    private Paint paint;
    private Path path;

    /**
     * 两边直线于弧的交点以弧为圆心的角的一侧
     */
    int lineOffsetX;//两边直线于弧的交点以弧为圆心的角的一侧的x轴坐标
    int lineOffsetY;

    int arcRadius; //弧的半径=TabView高的一半的五分之四
    int arcTop; //弧距离TabView顶部Top的距离，=（tabview高-半径*2） / 2
    RectF arcRect; //弧线所在的外接矩形

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division at each step: a height of 100 gives 100/2=50, 50/5=10, 10*4=40.
        arcRadius = getMeasuredHeight() / 2 / 5 * 4;//半径：（对边的一半）/5*4
        arcTop = (getMeasuredHeight() - arcRadius * 2) / 2;
        // With height 100 and radius 40, arcTop is (100-80)/2=10, so the square runs from y=10 to
        // y=90, centred horizontally on the view's midline.
        arcRect = new RectF(getMeasuredWidth() / 2 - arcRadius,
                arcTop,
                getMeasuredWidth() / 2 + arcRadius,
                getMeasuredHeight() - arcTop);

        // The two straight lines meet the arc at 30 degrees above horizontal. With radius 40,
        // lineOffsetX=(int)34.64=34 and lineOffsetY=(int)20.0=20.
        double a = Math.toRadians(30);
        lineOffsetX = (int) (arcRadius * Math.cos(a));
        lineOffsetY = (int) (arcRadius * Math.sin(a));

        // Top padding equals the line's y position. For height 100 it is (100-40)/2=30, the same
        // as 100/2-20, so child views start on the line.
        setPadding(0, (getMeasuredHeight() - lineOffsetY * 2) / 2, 0, 0);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#C8CDD0"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        path = new Path();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Canvas angles run clockwise with y pointing down, so starting at 210 degrees and
        // sweeping 120 degrees draws the upper arc from 210 to 330, whose ends lie lineOffsetY
        // above centre.
        canvas.drawArc(arcRect, 210, 120, false, paint);
        canvas.drawLine(0, getHeight() / 2 - lineOffsetY, getWidth() / 2 - lineOffsetX, getHeight() / 2 - lineOffsetY, paint);
        canvas.drawLine(getWidth() / 2 + lineOffsetX, getHeight() / 2 - lineOffsetY, getWidth(), getHeight() / 2 - lineOffsetY, paint);
        // The shapes are painted before super.dispatchDraw, so the children are drawn on top of
        // the line and arc.
        super.dispatchDraw(canvas);
    }

}
