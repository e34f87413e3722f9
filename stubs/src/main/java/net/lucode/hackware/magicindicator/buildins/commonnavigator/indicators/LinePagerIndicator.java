// Stand-in for MagicIndicator's LinePagerIndicator: a line under the selected title, as wide as
// the title's content in MODE_WRAP_CONTENT.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_WRAP_CONTENT = 1;
    private int mode;
    private View selectedTitle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onTitleSelected(View title) {
        // The line jumps to the new title, where the library's line slides as pages scroll.
        selectedTitle = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectedTitle == null) {
            return;
        }
        int left = selectedTitle.getLeft();
        int right = selectedTitle.getRight();
        // The first child counts as content, where the library asks the title for its content
        // bounds.
        if (mode == MODE_WRAP_CONTENT && selectedTitle instanceof ViewGroup && ((ViewGroup) selectedTitle).getChildCount() > 0) {
            View content = ((ViewGroup) selectedTitle).getChildAt(0);
            left = selectedTitle.getLeft() + content.getLeft();
            right = selectedTitle.getLeft() + content.getRight();
        }
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}
