/*
 * Hosts three main pages in a swipeable pager with a custom bottom tab bar. initView requests
 * storage permissions, refreshes the VIP state from the subscription query and starts an update
 * check. initBusiness builds the fragments, the adapter and a navigator whose title views swap
 * icon and colour on selection. The navigator is then bound to the pager, so swipes and tab clicks
 * stay in step. The update callback may show an upgrade dialog, or end the process when a
 * compulsory update is cancelled.
 */
package com.norrator.call.show.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.apps.hw.hms.HWPayHelp;
import com.apps.hw.hms.HWPayResultCallback;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.norrator.call.show.R;
import com.norrator.call.show.adapter.ViewPagerAdapter;
import com.norrator.call.show.fragment.CallShowFragment;
import com.norrator.call.show.fragment.LocalFragment;
import com.norrator.call.show.fragment.MineFragment;
import com.norrator.call.show.helper.VipHelp;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class MainActivity extends CallShowBaseActivity {
    private static final String TAG = "call_show";
    private ViewPager mViewPager;
    private MagicIndicator magicIndicator;
    private ViewPagerAdapter adapter;

    @Override
    public int bindLayout() {
        steepStatusBar();
        setStatusBarTextColor(false);
        return R.layout.activity_main;
    }

    @Override
    public void initView(View savedInstanceState) {
        mViewPager = findViewById(R.id.main_viewpager);
        magicIndicator = findViewById(R.id.magic_indicator);
        requestPermission();
        // A successful query sets VIP from whether the subscription is still valid, and any
        // failure sets VIP to false.
        HWPayHelp.querySubscription(this, new HWPayResultCallback() {
            @Override
            public void onSuccessPay(InAppPurchaseData inAppPurchaseData) {
                boolean isValid = inAppPurchaseData.isSubValid();
                VipHelp.setVipState(isValid);
            }

            @Override
            public void onFailed(int returnCode, String errMsg) {
                VipHelp.setVipState(false);
            }
        });
        checkUpdate();
    }


    private void checkUpdate() {
        // The check runs asynchronously and reports to Callback, with this activity as the
        // context.
        AppUpdateClient client = JosApps.getAppUpdateClient(this);
        client.checkAppUpdate(this, new Callback(this));
    }

    /**
     * Receives the update result. It holds the context only weakly and skips the dialog once that
     * context has been collected.
     */
    private class Callback implements CheckUpdateCallBack {

        private WeakReference<Context> mContextWeakReference;

        public Callback(Context context) {
            mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                // A missing extra logs as -99, so an absent status or fail cause still shows in
                // the log.
                Log.i(TAG, "check update status is:" + intent.getIntExtra("status", -99));
                int rtnCode = intent.getIntExtra("failcause", -99);
                String errMsg = intent.getStringExtra("failreason");
                boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                Log.i(TAG, "rtnCode = " + rtnCode + "rtnMessage = " + errMsg);

                // A dialog is shown only when this extra holds an ApkUpgradeInfo; any other value,
                // or none, means no new version is offered.
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    Context context = mContextWeakReference.get();
                    if (context != null) {
                        AppUpdateClient client = JosApps.getAppUpdateClient(context);
                        client.showUpdateDialog(context, (ApkUpgradeInfo) info, false);
                    }
                    Log.i(TAG, "check update success and there is a new update");
                }
                Log.i(TAG, "check update isExit=" + isExit);
                // Cancelling an update flagged as compulsory ends the whole process, not just this
                // activity.
                if (isExit) {
                    System.exit(0);
                }
            }
        }

        /**
         * These callbacks are empty, so store install info and store errors are ignored.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {
        }

        @Override
        public void onMarketStoreError(int responseCode) {
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
        }
    }

    @Override
    public void initBusiness(Context context) {
        // The tab indices follow this order: 0 is call show, 1 is local and 2 is mine. The title
        // callbacks below rely on the same indices.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new CallShowFragment());
        fragments.add(new LocalFragment());
        fragments.add(new MineFragment());
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of 4 is more than the three pages, so every fragment stays created while tabs
        // switch.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(adapter);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the bar instead of letting it scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return fragments == null ? 0 : fragments.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                // Every title inflates the same layout, and its icon and text are set only through
                // the selection callbacks below.
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                commonPagerTitleView.setContentView(R.layout.bottom_title_layout);
                ImageView image = commonPagerTitleView.findViewById(R.id.image);
                TextView text = commonPagerTitleView.findViewById(R.id.text);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // For example, selecting index 1 shows white text, the ic_tab3 icon and
                        // the tab_3 string, and makes the status bar black. An index above 2 would
                        // change only the text colour.
                        text.setTextColor(getResources().getColor(R.color.white));
                        if (index == 0) {
                            setStatusBarColor(R.color.black);
                            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tab1));
                            text.setText(getString(R.string.tab_1));
                        } else if (index == 1) {
                            setStatusBarColor(R.color.black);
                            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tab3));
                            text.setText(getString(R.string.tab_3));
                        } else if (index == 2) {
                            setStatusBarColor(R.color.black);
                            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tab4));
                            text.setText(getString(R.string.tab_4));
                        }


                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // A deselected title uses color_d9 text and the ic_un_ variant of its
                        // icon, so each tab switches between two icon states while keeping its
                        // label.
                        text.setTextColor(getResources().getColor(R.color.color_d9));

                        if (index == 0) {
                            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_un_tab1));
                            text.setText(getString(R.string.tab_1));
                        } else if (index == 1) {
                            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_un_tab3));
                            text.setText(getString(R.string.tab_3));
                        } else if (index == 2) {
                            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_un_tab4));
                            text.setText(getString(R.string.tab_4));
                        }

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                // A click moves the pager, and the binding at the end of this method then fires
                // the selection callbacks.
                commonPagerTitleView.setOnClickListener(view -> mViewPager.setCurrentItem(i));
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line under the selected title matches the width of the title's content.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards pager scrolls and page changes to the indicator, so the highlighted tab
        // follows the current page.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    @Override
    public void initClick(View view) {

    }

    private void requestPermission() {
        // The grant result is ignored, so the app carries on whether or not access is given.
        launchPermission(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, granted -> {
        });
    }

}
