package com.valdalix.truckelves.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Two-axis joystick: a base circle in the middle of the view and a knob that follows the finger
 * inside it. While touched it reports x and y in -1..1 (right and up positive), and a release when
 * the finger lifts, after which the knob springs back to the centre.
 */
public class RockerView extends View {

    public interface RockerChangeListener {
        void onRockerMove(RockerView rockerView, float x, float y);

        void onRockerRelease(RockerView rockerView);
    }

    /**
     * 1 moves the knob only horizontally, 2 only vertically, anything else both ways.
     */
    public int moveMode;
    /**
     * Mirrors x, so that dragging right reports a negative x.
     */
    public boolean horizontalReverse;
    /**
     * Share (0..1) of the room between the base circle and each view edge that also takes a
     * touch; 0 leaves only the circle's square clickable.
     */
    public float clickableInsertLeft, clickableInsertTop, clickableInsertRight, clickableInsertBottom;
    public boolean isTouching;
    public RockerChangeListener listener;

    public float centerX, centerY, baseRadius, knobRadius;
    public float knobX, knobY;
    public final RectF clickableRect = new RectF();
    public final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(0x55FFFFFF);
        knobPaint.setColor(0xCCFFFFFF);
    }

    public void setOnRockerChangeListener(RockerChangeListener listener) {
        this.listener = listener;
    }

    public int getMoveMode() {
        return moveMode;
    }

    public void setMoveMode(int moveMode) {
        this.moveMode = moveMode;
    }

    public void setHorizontalReverse(boolean horizontalReverse) {
        this.horizontalReverse = horizontalReverse;
    }

    public void setClickableInsertLeft(float insert) {
        clickableInsertLeft = insert;
    }

    public void setClickableInsertTop(float insert) {
        clickableInsertTop = insert;
    }

    public void setClickableInsertRight(float insert) {
        clickableInsertRight = insert;
    }

    public void setClickableInsertBottom(float insert) {
        clickableInsertBottom = insert;
    }

    /**
     * Applies the setters: recomputes the geometry and redraws.
     */
    public void refresh() {
        layoutRocker(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutRocker(w, h);
    }

    public void layoutRocker(int width, int height) {
        centerX = width / 2f;
        centerY = height / 2f;
        baseRadius = Math.min(width, height) / 2f * 0.9f;
        knobRadius = baseRadius * 0.4f;
        if (!isTouching) {
            knobX = centerX;
            knobY = centerY;
        }
        float left = centerX - baseRadius;
        float top = centerY - baseRadius;
        float right = centerX + baseRadius;
        float bottom = centerY + baseRadius;
        clickableRect.set(left - left * clickableInsertLeft,
                top - top * clickableInsertTop,
                right + (width - right) * clickableInsertRight,
                bottom + (height - bottom) * clickableInsertBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, baseRadius, basePaint);
        canvas.drawCircle(knobX, knobY, knobRadius, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!clickableRect.contains(event.getX(), event.getY())) {
                    return false;
                }
                isTouching = true;
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    moveKnob(event.getX(), event.getY());
                }
                return isTouching;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTouching) {
                    isTouching = false;
                    knobX = centerX;
                    knobY = centerY;
                    invalidate();
                    if (listener != null) {
                        listener.onRockerRelease(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Puts the knob under the finger, held to its axis by the move mode and to the base circle
     * (the knob travels baseRadius - knobRadius at most), then reports the position.
     */
    public void moveKnob(float touchX, float touchY) {
        float dx = moveMode == 2 ? 0 : touchX - centerX;
        float dy = moveMode == 1 ? 0 : touchY - centerY;
        float maxDistance = baseRadius - knobRadius;
        float distance = (float) Math.hypot(dx, dy);
        if (distance > maxDistance && distance > 0) {
            dx = dx * maxDistance / distance;
            dy = dy * maxDistance / distance;
        }
        knobX = centerX + dx;
        knobY = centerY + dy;
        invalidate();
        if (listener != null && maxDistance > 0) {
            float x = dx / maxDistance;
            float y = -dy / maxDistance;
            if (horizontalReverse) {
                x = -x;
            }
            listener.onRockerMove(this, x, y);
        }
    }
}
