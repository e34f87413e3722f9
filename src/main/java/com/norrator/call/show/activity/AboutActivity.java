/*
 * Shows the installed version name under a black status bar with light text.
 */
package com.norrator.call.show.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.norrator.call.show.R;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutActivity extends CallShowBaseActivity {
    private TextView tv_version;

    @Override
    public int bindLayout() {
        setStatusBarColor(R.color.black);
        // Passing false clears the light-status flag, which gives white icons on the black bar.
        setStatusBarTextColor(false);
        return R.layout.activity_about;
    }

    @Override
    public void initView(View view) {
        tv_version = $(R.id.tv_version);
    }

    @Override
    public void initBusiness(Context context) {
        try {
            // Reads this package's own version name; if the lookup throws NameNotFoundException,
            // the label keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initClick(View view) {
    }
}
