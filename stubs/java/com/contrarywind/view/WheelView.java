// Stand-in for the Android-PickerView library's wheel (not served here): a vertical list of an
// adapter's items with the selected one in the middle row. Dragging moves the selection by whole
// rows, tapping a row selects it; the listener hears the new index.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import pickeradapter.ArrayWheelAdapter;
import wheellistener.WheelSelectListener;

public class WheelView extends View {
    /** Rows shown: the selected one and two on each side. */
    public static final int VISIBLE_ITEMS = 5;

    public ArrayWheelAdapter adapter;
    public int currentItem;
    public WheelSelectListener listener;
    /** Drawn after each item's text when not empty. */
    public String label = "";
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public int dividerColor = 0xFFD5D5D5;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float itemHeight;
    /** Finger travel of the drag in progress. */
    public float dragOffset;
    public float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setTextSize(float sp) {
        paint.setTextSize(sp * getResources().getDisplayMetrics().scaledDensity);
        itemHeight = paint.getTextSize() * 2.4f;
        requestLayout();
        invalidate();
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public ArrayWheelAdapter getAdapter() {
        return adapter;
    }

    /** Clamped to the adapter's items; does not call the listener. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        currentItem = Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(WheelSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        if (adapter == null) {
            return;
        }
        float textCenter = (paint.descent() + paint.ascent()) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = currentItem + row;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            float y = centerY + row * itemHeight + dragOffset;
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? textColorCenter : textColorOut);
            Object item = adapter.getItem(index);
            String text = (item == null ? "" : item.toString()) + label;
            canvas.drawText(text, getWidth() / 2f, y - textCenter, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragOffset = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            // On release the selection jumps straight to the rounded row, with no fling or
            // settling animation in this stub, unlike the library's wheel, which keeps scrolling
            // with inertia after a fling before it settles on a row.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int rows;
                if (Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // A tap selects the row under the finger.
                    rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                } else {
                    // Dragging down brings earlier items to the middle.
                    rows = -Math.round(dragOffset / itemHeight);
                }
                dragOffset = 0;
                int old = currentItem;
                setCurrentItem(currentItem + rows);
                if (currentItem != old && listener != null) {
                    listener.onItemSelected(currentItem);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
