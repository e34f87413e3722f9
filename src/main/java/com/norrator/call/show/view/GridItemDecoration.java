/*
 * Builder collects the spans, colour and last-row flag; the constructor copies them and resolves
 * the colour into a Paint once. getItemOffsets derives each cell's right and bottom gaps from its
 * adapter position and the column count. onDraw calls it again for each visible child to paint
 * those same gaps.
 */
package com.norrator.call.show.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a grid by horizontalSpan between columns and verticalSpan between rows, and
 * paints the gaps in the given colour. The last row gets a bottom gap only with showLastLine.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpan;
    private final int verticalSpan;
    private final boolean showLastLine;
    private final Paint paint = new Paint();

    private GridItemDecoration(Builder builder) {
        horizontalSpan = builder.horizontalSpan;
        verticalSpan = builder.verticalSpan;
        showLastLine = builder.showLastLine;
        paint.setColor(ContextCompat.getColor(builder.context, builder.colorResource));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        // With 2 columns, positions 1, 3 and 5 are last in their row and get no right gap; this
        // assumes every item spans one column.
        boolean lastColumn = (position + 1) % spanCount == 0;
        // The last row holds itemCount % spanCount items, or spanCount when that is 0. For 5 items
        // in 2 columns, 5 - 1 = 4, so only position 4 is in the last row; for 4 items, 4 - 2 = 2,
        // so positions 2 and 3 are.
        boolean lastRow = position >= itemCount - (itemCount % spanCount == 0 ? spanCount : itemCount % spanCount);
        // Gaps are added only to the right of and below each cell, so the grid has no outer left
        // or top gap.
        outRect.set(0, 0, lastColumn ? 0 : horizontalSpan, lastRow && !showLastLine ? 0 : verticalSpan);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            getItemOffsets(offsets, child, parent, state);
            // The right strip runs from the child's right edge down to the end of the bottom gap,
            // which also fills the corner where gaps cross; the next line fills the strip under
            // the child.
            canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + offsets.right, child.getBottom() + offsets.bottom, paint);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + offsets.bottom, paint);
        }
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Non-grid layouts count as one column, so every item is last in its row and gets no right
        // gap.
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    public static class Builder {
        private final Context context;
        private int horizontalSpan;
        private int verticalSpan;
        /**
         * The colour is transparent by default, so gaps stay unpainted until a colour is set; both
         * spans default to 0.
         */
        private int colorResource = android.R.color.transparent;
        private boolean showLastLine = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHorizontalSpan(int horizontalSpan) {
            this.horizontalSpan = horizontalSpan;
            return this;
        }

        public Builder setVerticalSpan(int verticalSpan) {
            this.verticalSpan = verticalSpan;
            return this;
        }

        public Builder setColorResource(int colorResource) {
            this.colorResource = colorResource;
            return this;
        }

        public Builder setShowLastLine(boolean showLastLine) {
            this.showLastLine = showLastLine;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
