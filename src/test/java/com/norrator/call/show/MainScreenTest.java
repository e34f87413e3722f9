/*
 * Robolectric tests of the main screen's start-up and its two video grids. Start-up is checked for
 * the storage permission request, the subscription query that makes the user VIP, the update-check
 * log line and the bottom tabs. A selected tab has a white label and a filled icon, and an
 * unselected tab uses color_d9 and an un-prefixed icon. Each grid test reads the adapter data and
 * drives the SmartRefreshLayout that holds the grid: a first page of 20 items, one short load-more
 * page, and then no further loads.
 */
package com.norrator.call.show;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.hw.hms.HWLoginHelp;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.support.account.result.AuthAccount;
import com.norrator.call.show.activity.MainActivity;
import com.norrator.call.show.adapter.CallShowAdapter;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.helper.VipHelp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Walks a fixed path through the layout to the view that holds one child per tab, so any
     * change to the nesting order of the main layout breaks this lookup.
     */
    private static ViewGroup bottomTabs(MainActivity main) {
        View indicator = ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ViewGroup navigator = (ViewGroup) ((ViewGroup) indicator).getChildAt(0);
        return (ViewGroup) navigator.getChildAt(0);
    }

    /**
     * Compares the label text, the text colour resolved from the colour resource, and the resource
     * id the icon drawable was created from.
     */
    private void assertTab(ViewGroup tab, String text, int color, int icon) {
        TextView label = tab.findViewById(R.id.text);
        assertEquals(text, label.getText().toString());
        assertEquals(ContextCompat.getColor(app, color), label.getCurrentTextColor());
        assertEquals(icon, shadowOf(((ImageView) tab.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }

    private static List<CallShowEntity> grid(MainActivity main, int recyclerId) {
        RecyclerView recycler = main.findViewById(recyclerId);
        return ((CallShowAdapter) recycler.getAdapter()).getData();
    }

    @Test
    public void appStartShowsTabsAsksStorageAndQueriesSubscription() {
        // A signed-in account plus an owned purchase with purchaseState 0 and a valid subscription
        // is what makes isVip true after start.
        HWLoginHelp.dealWithResultOfSignIn(new AuthAccount("open-1", "小明", ""));
        Iap.OWNED_PURCHASES.add("{\"purchaseState\":0,\"subIsValid\":true}");
        MainActivity main = startMain();

        // List equality compares positions, so read must be requested before write.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertTrue(VipHelp.isVip());
        assertTrue(ShadowLog.getLogsForTag("call_show").stream().anyMatch(log -> log.msg.equals("check update status is:3")));
        ViewGroup tabs = bottomTabs(main);
        assertEquals(3, tabs.getChildCount());
        assertTab((ViewGroup) tabs.getChildAt(0), "来电秀", R.color.white, R.drawable.ic_tab1);
        assertTab((ViewGroup) tabs.getChildAt(1), "本地", R.color.color_d9, R.drawable.ic_un_tab3);

        // Selecting the third tab moves the selected look to it and returns the first tab to its
        // unselected look.
        click(tabs.getChildAt(2));
        assertTab((ViewGroup) tabs.getChildAt(2), "我的", R.color.white, R.drawable.ic_tab4);
        assertTab((ViewGroup) tabs.getChildAt(0), "来电秀", R.color.color_d9, R.drawable.ic_un_tab1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_img).getVisibility());
    }

    @Test
    public void recommendedGridPagesRefreshesAndLoadsMore() {
        MainActivity main = startMain();
        waitUntil(() -> grid(main, R.id.recommendRecycler).size() == 20);
        assertEquals("推荐来电秀 1", grid(main, R.id.recommendRecycler).get(0).getVideoTitle());
        RecyclerView recycler = main.findViewById(R.id.recommendRecycler);
        SmartRefreshLayout refresh = (SmartRefreshLayout) recycler.getParent();
        // autoLoadMore returns true when it starts a load, and that load brings the list from 20
        // to 25 items, so the second page held 5.
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> grid(main, R.id.recommendRecycler).size() == 25);
        assertEquals("推荐来电秀 25", grid(main, R.id.recommendRecycler).get(24).getVideoTitle());
        // Once loading has settled, a second autoLoadMore returns false, so paging has ended after
        // the short page.
        waitUntil(() -> refresh.getState() == RefreshState.None);
        assertFalse(refresh.autoLoadMore());

        // A refresh replaces all 25 items with a new first page of 20 and does not append to them.
        assertTrue(refresh.autoRefresh());
        waitUntil(() -> grid(main, R.id.recommendRecycler).size() == 20);
    }

    @Test
    public void featuredGridPagesLikeRecommended() {
        MainActivity main = startMain();
        waitUntil(() -> grid(main, R.id.featuredRecycler).size() == 20);
        assertEquals("精选来电秀 1", grid(main, R.id.featuredRecycler).get(0).getVideoTitle());
        RecyclerView recycler = main.findViewById(R.id.featuredRecycler);
        SmartRefreshLayout refresh = (SmartRefreshLayout) recycler.getParent();
        assertTrue(refresh.autoLoadMore());
        // Here the second page holds only 2 items, 22 in all, and loading then stops just as it
        // does in the recommended grid.
        waitUntil(() -> grid(main, R.id.featuredRecycler).size() == 22);
        assertEquals("精选来电秀 22", grid(main, R.id.featuredRecycler).get(21).getVideoTitle());
        waitUntil(() -> refresh.getState() == RefreshState.None);
        assertFalse(refresh.autoLoadMore());
    }
}
