/*
 * Hosts a two-page ViewPager, with a recommend page and a featured page, under a MagicIndicator
 * tab strip. initView only finds the two widgets. doBusiness, which the base class runs once per
 * view, builds the pages, the tab titles and the indicator line. Each title changes its color when
 * its page is selected or deselected, and tapping a title moves the pager to that page.
 * ViewPagerHelper keeps the indicator in step with the pager's swipes and page changes.
 */
package com.norrator.call.show.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norrator.call.show.R;
import com.norrator.call.show.adapter.ViewPagerAdapter;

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

public class CallShowFragment extends CallShowBaseFragment {
    private ViewPager mViewPager;
    private MagicIndicator magicIndicator;
    @Override
    public void initView(View view) {
        mViewPager = view.findViewById(R.id.main_viewpager);
        magicIndicator = view.findViewById(R.id.magic_indicator);
    }

    @Override
    public void doBusiness(Context mContext) {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        fragments.add(new RecommendFragment());
        fragments.add(new FeaturedFragment());
        titles.add(getString(R.string.recommend));
        titles.add(getString(R.string.featured));
        // The child fragment manager ties both pages to this fragment's lifecycle rather than to
        // the activity's.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        // A limit of 2 keeps both pages created while either one is shown, so switching tabs does
        // not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(viewPagerAdapter);
        //设置导航栏
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdjustMode(false);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the fragment list, so here it is 2 and matches the pager's
                // page count.
                return fragments == null ? 0 : fragments.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // 初始化
                commonPagerTitleView.setContentView(R.layout.callshow_title_layout);
                TextView text = commonPagerTitleView.findViewById(R.id.text);

                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // A selected tab turns white. Its label comes from the index: 0 shows the
                        // recommend string and 1 the featured string.
                        text.setTextColor(getResources().getColor(R.color.white));
                        if (index == 0) {
                            text.setText(getString(R.string.recommend));
                        } else if (index == 1) {
                            text.setText(getString(R.string.featured));
                        }
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // A deselected tab goes back to color_86, with the same index-to-label
                        // mapping as onSelected.
                        text.setTextColor(getResources().getColor(R.color.color_86));
                        if (index == 0) {
                            text.setText(getString(R.string.recommend));
                        } else if (index == 1) {
                            text.setText(getString(R.string.featured));
                        }
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                    }
                });

                // Tapping a title jumps the pager to page i. The bind call at the end then reports
                // the change back to the indicator.
                commonPagerTitleView.setOnClickListener((v) -> mViewPager.setCurrentItem(i));
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        };
        commonNavigator.setAdapter(commonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection callbacks to the indicator, so the
        // line and the title colors follow swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_callshow;
    }

    @Override
    public void widgetClick(View v) {

    }
}
