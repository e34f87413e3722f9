/*
 * Subclasses supply a layout id and three setup hooks. This class stores itself as mContext and
 * mActivity and provides the status-bar, view-lookup and toast helpers that those hooks use.
 */
package com.norrator.call.show.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Base activity: bindLayout() runs before the content view is set (so it can set the status bar),
 * then initView, initBusiness and initClick run in that order.
 */
public abstract class CallShowBaseActivity extends StartForResultActivity {
    protected Context mContext;
    protected Activity mActivity;

    public abstract int bindLayout();

    public abstract void initView(View view);

    public abstract void initBusiness(Context mContext);

    public abstract void initClick(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set before any hook runs, so toast works from all four hooks.
        mContext = this;
        mActivity = this;
        // The layout is inflated with no parent, so layout_ attributes on its root element are not
        // applied.
        View contentView = LayoutInflater.from(this).inflate(bindLayout(), null);
        setContentView(contentView);
        initView(contentView);
        initBusiness(this);
        initClick(contentView);
    }

    /**
     * 沉浸式状态栏：内容延伸到透明的状态栏下面
     */
    protected void steepStatusBar() {
        // setSystemUiVisibility replaces the whole flag set, so this clears a light-status flag
        // set earlier by setStatusBarTextColor(true); call this method first.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * @param dark true为深色文字（浅色状态栏），false为浅色文字
     */
    protected void setStatusBarTextColor(boolean dark) {
        View decorView = getWindow().getDecorView();
        // Reads the current flags and changes only the light-status bit, keeping other flags such
        // as the fullscreen layout ones.
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    protected void setStatusBarColor(int colorRes) {
        // colorRes is a colour resource id that is resolved here, not a colour value.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * T is inferred from the assignment target; a mismatched view type fails there with
     * ClassCastException.
     */
    public <T extends View> T $(int id) {
        return findViewById(id);
    }

    /**
     * 打印Toast
     */
    protected void toast(String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }
}
