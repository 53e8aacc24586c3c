/*
 * Paints coloured gaps between the rows of a linear RecyclerView. getItemOffsets reserves the
 * space below each item, or to its right in horizontal mode, and onDraw fills that same space with
 * the divider colour before the items are drawn over it. In vertical mode both methods choose the
 * height by adapter position, so the fifth item (position 4) gets margin_150 and every other item
 * gets margin_45.
 */
package com.valdalix.truckelves.ui.light.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdalix.truckelves.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A solid colour from colorItemLineColor with no intrinsic size, so onDraw sets its bounds
     * again for every band.
     */
    public Drawable divider;

    public int orientation;

    /**
     * Only LinearLayout.HORIZONTAL or VERTICAL is accepted; any other value throws
     * IllegalArgumentException, after the drawable has already been built.
     */
    public DividerItemDecoration(Context context, int orientation) {
        divider = new ColorDrawable(context.getResources().getColor(R.color.colorItemLineColor));
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // For a view no longer tied to the adapter, getChildAdapterPosition returns
        // RecyclerView.NO_POSITION (-1), which falls through to the regular margin_45 gap.
        int position = parent.getChildAdapterPosition(view);
        if (orientation == LinearLayout.VERTICAL) {
            // 第5项下方使用较大的间距
            int divideHeight = position == 4
                    ? parent.getContext().getResources().getDimensionPixelOffset(R.dimen.margin_150)
                    : parent.getContext().getResources().getDimensionPixelOffset(R.dimen.margin_45);
            // This adds to whatever bottom offset the base call left, so space is only ever
            // reserved below an item, and onDraw paints exactly this space.
            outRect.bottom += divideHeight;
        } else {
            // Replaces the whole rect, so in horizontal mode the only offset is on the right. A
            // colour drawable has no intrinsic size, so the gap is the regular one.
            outRect.set(0, 0, parent.getContext().getResources().getDimensionPixelOffset(R.dimen.margin_45), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayout.VERTICAL) {
            // Bands span the list's width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // The loop stops one short of childCount, so the last attached child has no band
            // painted under it, although getItemOffsets still reserved its gap; with zero or one
            // child nothing is drawn.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                // The taller band follows item 4 by adapter position, as getItemOffsets reserves
                // it, whichever child is attached first.
                final int dividerHeight = parent.getChildAdapterPosition(child) == 4
                        ? parent.getContext().getResources().getDimensionPixelOffset(R.dimen.margin_150)
                        : parent.getContext().getResources().getDimensionPixelOffset(R.dimen.margin_45);
                final int bottom = top + dividerHeight;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            // In horizontal mode each band is a vertical strip over the padded height, margin_45
            // wide, starting right after the child's right margin; unlike the vertical branch,
            // every attached child gets one.
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + parent.getContext().getResources().getDimensionPixelOffset(R.dimen.margin_45);
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
