/*
 * Stand-in for com.rd.PageIndicatorView (a page-indicator library that no registry serves here):
 * one dot for each page of the ViewPager beside it, the selected one drawn larger and opaque.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selection;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // Attributes go to View only; the library's own attributes, such as colours and radius,
        // are ignored in this stub.
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    private int count() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewPager && ((ViewPager) child).getAdapter() != null) {
                return ((ViewPager) child).getAdapter().getCount();
            }
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(Math.max(dot, count() * dot * 2), dot);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = getHeight();
        for (int i = 0; i < count(); i++) {
            paint.setAlpha(i == selection ? 255 : 110);
            canvas.drawCircle(dot * (2 * i + 1), dot / 2, i == selection ? dot / 2 : dot / 3, paint);
        }
    }
}
