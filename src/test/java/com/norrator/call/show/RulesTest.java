/*
 * Robolectric tests of edge rules: how paging ends on errors, lazy fragment loading, time
 * formatting, collection order and the VIP rule. They also cover how HWPayHelp maps purchase
 * results and subscription-query results to codes. Pay results go to the Outcome recorder, which
 * keeps the failure code and message or the successful purchase, and a field left null means that
 * callback never ran. Setting the http.proxyHost and http.proxyPort system properties makes a grid
 * request end in an error toast. These properties are JVM-wide, so each test clears them in a
 * finally block.
 */
package com.norrator.call.show;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.hw.hms.HWLoginHelp;
import com.apps.hw.hms.HWPayHelp;
import com.apps.hw.hms.HWPayResultCallback;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;
import com.norrator.call.show.activity.MainActivity;
import com.norrator.call.show.activity.PlayerLocalActivity;
import com.norrator.call.show.adapter.CallShowAdapter;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.fragment.CallShowLazyFragment;
import com.norrator.call.show.fragment.LocalFragment;
import com.norrator.call.show.helper.CollectionHelp;
import com.norrator.call.show.helper.VipHelp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTestBase {

    /** What a pay callback was told. */
    private static class Outcome implements HWPayResultCallback {
        /**
         * Boxed so that null means onFailed was never called.
         */
        Integer code;
        String message;
        InAppPurchaseData paid;

        @Override
        public void onSuccessPay(InAppPurchaseData purchaseData) {
            paid = purchaseData;
        }

        @Override
        public void onFailed(int returnCode, String errorMsg) {
            code = returnCode;
            message = errorMsg;
        }
    }

    /**
     * Passes a result intent to the subscription pay handler and returns what the callback
     * recorded.
     */
    private static Outcome payResult(Activity activity, Intent data) {
        Outcome outcome = new Outcome();
        HWPayHelp.addSubscriptionPayResult(activity, data, outcome);
        return outcome;
    }

    /**
     * Builds a result intent that carries a return code and the purchase data string, which may be
     * null.
     */
    private static Intent purchase(int returnCode, String data) {
        return new Intent().putExtra(IapClient.EXTRA_RETURN_CODE, returnCode).putExtra(IapClient.EXTRA_PURCHASE_DATA, data);
    }

    @Test
    public void anErrorOrTheProxyGuardEndsPagingWithItsMessage() {
        MainActivity main = startMain();
        RecyclerView grid = main.findViewById(R.id.recommendRecycler);
        // This list object is read again after the failed load, so the wait ends only if the
        // adapter fills this same instance.
        List<CallShowEntity> data = ((CallShowAdapter) grid.getAdapter()).getData();
        waitUntil(() -> data.size() == 20);
        SmartRefreshLayout refresh = (SmartRefreshLayout) grid.getParent();
        System.setProperty("http.proxyHost", "proxy.example");
        System.setProperty("http.proxyPort", "8888");
        try {
            // The load started under the proxy ends in the toast and adds nothing, so 20 items
            // remain, and the grid then refuses further loads.
            assertTrue(refresh.autoLoadMore());
            waitUntil(() -> "证书访问异常！".equals(toast()));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        waitUntil(() -> refresh.getState() == RefreshState.None);
        assertEquals(20, data.size());
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void aFailedRefreshLeavesEachGridEmpty() {
        MainActivity main = startMain();
        for (int id : new int[]{R.id.recommendRecycler, R.id.featuredRecycler}) {
            RecyclerView grid = main.findViewById(id);
            waitUntil(() -> grid.getChildCount() > 0);
            SmartRefreshLayout refresh = (SmartRefreshLayout) grid.getParent();
            System.setProperty("http.proxyHost", "proxy.example");
            System.setProperty("http.proxyPort", "8888");
            try {
                // A refresh that fails empties the grid instead of keeping the old page.
                assertTrue(refresh.autoRefresh());
                waitUntil(() -> grid.getAdapter().getItemCount() == 0 && refresh.getState() == RefreshState.None);
            } finally {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
            // Scrolling after the empty refresh lays out no rows, which shows that no old views
            // stay on screen.
            grid.scrollBy(0, 400);
            idle();
            assertEquals(0, grid.getChildCount());
        }
    }

    /** A screen built on the lazy base, which records its loads. */
    public static class LazyScreen extends CallShowLazyFragment {
        /**
         * Counts the calls to doBusiness, the load step of the lazy base.
         */
        int loads;

        @Override
        public void initView(View view) {
        }

        @Override
        public void doBusiness(Activity activity) {
            loads++;
        }

        @Override
        public int bindLayout() {
            return R.layout.empty_layout;
        }
    }

    @Test
    public void lazyFragmentAddedHiddenLoadsOnceShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LazyScreen lazy = new LazyScreen();
        // A fragment that is added and hidden in one commit must not load, and showing it later
        // triggers exactly one load.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lazy).hide(lazy).commitNow();
        assertEquals(0, lazy.loads);
        activity.getSupportFragmentManager().beginTransaction().show(lazy).commitNow();
        assertEquals(1, lazy.loads);
    }

    @Test
    public void formatTimePadsEachPartAndKeepsNull() {
        // formatTime splits milliseconds into hours, minutes and whole seconds, each padded to two
        // digits. 59999 ms gives 59 s, 3725000 ms gives 1 h 2 min 5 s, hours above 99 keep all
        // their digits, and null stays null.
        assertNull(LocalFragment.formatTime(null));
        assertEquals("00:00:00", LocalFragment.formatTime(0L));
        assertEquals("00:00:59", LocalFragment.formatTime(59999L));
        assertEquals("01:02:05", LocalFragment.formatTime(3725000L));
        assertEquals("123:00:10", LocalFragment.formatTime(123 * 3600000L + 10000L));
    }

    @Test
    public void collectionReAddMovesToNewestAndRemovingLastClears() {
        CallShowEntity one = new CallShowEntity(1, "一", "", "u1", "c1");
        CallShowEntity two = new CallShowEntity(2, "二", "", "u2", "c2");
        CollectionHelp.addCollection(one);
        CollectionHelp.addCollection(two);
        // Adding video 1 again still leaves two entries and moves it to the front of the
        // newest-first list.
        CollectionHelp.addCollection(one);
        List<CallShowEntity> newestFirst = CollectionHelp.getReverseCollection();
        assertEquals(2, newestFirst.size());
        assertEquals(1, newestFirst.get(0).getVideoId());

        // Removing the last entry makes the stored collection null, while the reversed view
        // returns an empty list.
        CollectionHelp.removeCollection(one);
        CollectionHelp.removeCollection(two);
        assertNull(CollectionHelp.getCollection());
        assertTrue(CollectionHelp.getReverseCollection().isEmpty());
    }

    @Test
    public void vipNeedsASignedInUser() {
        // A stored VIP flag counts only while someone is signed in, and removing the login makes
        // isVip false again.
        VipHelp.setVipState(true);
        assertFalse(VipHelp.isVip());
        HWLoginHelp.dealWithResultOfSignIn(new AuthAccount("open-1", "小明", ""));
        assertTrue(VipHelp.isVip());
        HWLoginHelp.removeLoginInfo();
        assertFalse(VipHelp.isVip());
    }

    @Test
    public void payResultReturnCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An intent with no extras counts as a cancelled payment, code -100.
        Outcome cancelled = payResult(activity, new Intent());
        assertEquals(Integer.valueOf(-100), cancelled.code);
        assertEquals("取消支付", cancelled.message);
        // Any non-zero return code, such as 1, -1 or 60051, is a failure with code -102.
        for (int failed : new int[]{1, -1, 60051}) {
            assertEquals(Integer.valueOf(-102), payResult(activity, purchase(failed, null)).code);
        }
        // Return code 0 still fails with -101 when the subscription is not valid or purchaseState
        // is not 0.
        assertEquals(Integer.valueOf(-101), payResult(activity, purchase(0, "{\"purchaseState\":0,\"subIsValid\":false}")).code);
        assertEquals(Integer.valueOf(-101), payResult(activity, purchase(0, "{\"purchaseState\":1,\"subIsValid\":true}")).code);
        // A successful result leaves the code null and passes on the parsed purchase, whose
        // subscription is valid.
        Outcome paid = payResult(activity, paid());
        assertNull(paid.code);
        assertTrue(paid.paid.isSubValid());
        // Purchase data that is not JSON reaches neither callback.
        Outcome broken = payResult(activity, purchase(0, "not json"));
        assertNull(broken.code);
        assertNull(broken.paid);
    }

    @Test
    public void subscriptionQueryFailuresClearVip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome none = new Outcome();
        // With no owned purchases, the query fails with -103.
        HWPayHelp.querySubscription(activity, none);
        assertEquals(Integer.valueOf(-103), none.code);

        // A store exception passes on its own status code and message, and any other exception
        // maps to -103 with that exception's message.
        Iap.failure = new IapApiException(new Status(-5, "store unavailable", null));
        Outcome store = new Outcome();
        HWPayHelp.querySubscription(activity, store);
        assertEquals(Integer.valueOf(-5), store.code);
        assertEquals("store unavailable", store.message);

        Iap.failure = new IllegalStateException("no network");
        Outcome other = new Outcome();
        HWPayHelp.querySubscription(activity, other);
        assertEquals(Integer.valueOf(-103), other.code);
        assertEquals("no network", other.message);

        // A failed query at start clears a VIP state that was set earlier for a signed-in user.
        HWLoginHelp.dealWithResultOfSignIn(new AuthAccount("open-1", "小明", ""));
        VipHelp.setVipState(true);
        startMain();
        assertFalse(VipHelp.isVip());
    }

    @Test
    public void failedSignInResultToastsItsCode() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.HuaweiIdAuthButton));
        // An empty RESULT_OK sign-in result counts as a failure, and the toast shows the code
        // 2002.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("登录失败，2002", toast());
        assertFalse(HWLoginHelp.isLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.HuaweiIdAuthButton).getVisibility());
    }

    @Test
    public void setCallShowWithoutMediaStoreRowChangesNoRingtone() {
        allowWriteSettings(true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The local entity's file path has no media store row, so setting it shows a toast and
        // leaves the ringtone unset.
        PlayerLocalActivity.startPlayerActivity(caller, 0,
                new ArrayList<>(Collections.singletonList(new CallShowEntity(5, 1000L, "gone", "/sdcard/Download/gone.mp4"))));
        PlayerLocalActivity player = follow(caller, PlayerLocalActivity.class);
        click(player.findViewById(R.id.tv_settingCallShow));
        assertEquals("视频资源不存在!", toast());
        assertNull(ringtone());
    }
}
