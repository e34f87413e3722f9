/*
 * Robolectric tests of the Mine tab's rows, sign-in and sign-out, the collection list, the VIP
 * purchase, the in-app web page, and helper methods that no screen calls. Each test starts the
 * main activity or a bare Activity, taps views, and then reads what followed: the last toast, the
 * open dialog, or the next started intent from Robolectric's shadow. getNextStartedActivity
 * removes the intent it returns, so each check sees the intent started by the tap just before it.
 */
package com.norrator.call.show;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.apps.hw.hms.HWLoginHelp;
import com.apps.hw.hms.HWPayHelp;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.norrator.call.show.activity.AboutActivity;
import com.norrator.call.show.activity.CollectionActivity;
import com.norrator.call.show.activity.HtmlActivity;
import com.norrator.call.show.activity.MainActivity;
import com.norrator.call.show.activity.PlayerActivity;
import com.norrator.call.show.activity.VipActivity;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.fragment.MineFragment;
import com.norrator.call.show.helper.CollectionHelp;
import com.norrator.call.show.helper.VipHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineJobsTest extends AppTestBase {

    /**
     * The tap only starts the sign-in request, and the account is stored only after answerSignIn
     * has answered that request.
     */
    private static void signIn(MainActivity main) {
        click(main.findViewById(R.id.HuaweiIdAuthButton));
        answerSignIn(main);
    }

    @Test
    public void mineRowsOpenTheirScreensAndToasts() {
        MainActivity main = startMain();
        // While signed out, the sign-in button and the VIP card are shown and iv_img stays gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.HuaweiIdAuthButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_vip_card).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_img).getVisibility());
        // These three rows only show a toast with their own label.
        click(main.findViewById(R.id.ll_order));
        assertEquals("我的订单", toast());
        click(main.findViewById(R.id.ll_gmjl));
        assertEquals("购买记录", toast());
        click(main.findViewById(R.id.ll_kefu));
        assertEquals("我的客服", toast());
        click(main.findViewById(R.id.ll_feedback));
        // The feedback row opens feedback once, as the FeedbackAPI.openedCount counter shows.
        assertEquals(1, FeedbackAPI.openedCount);
        click(main.findViewById(R.id.iv_vip_card));
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The cancellation row opens a page and passes its title in the titleName extra.
        click(main.findViewById(R.id.ll_cancel));
        assertEquals("如何解除自动续费", shadowOf(main).getNextStartedActivity().getStringExtra("titleName"));

        click(main.findViewById(R.id.ll_about));
        AboutActivity about = follow(main, AboutActivity.class);
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void signInAfterSilentFailureThenSignOutAfterConfirm() {
        MainActivity main = startMain();
        // A successful sign-in shows a toast, shows the account's display name, hides the sign-in
        // button and shows the sign-out row.
        signIn(main);
        assertEquals("登录成功", toast());
        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.HuaweiIdAuthButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_loginOut).getVisibility());

        // Sign-out needs confirmation: cancelling the dialog keeps the login. Only the OK button
        // clears it, shows a toast and brings the sign-in button back.
        click(main.findViewById(R.id.ll_loginOut));
        click(dialog().findViewById(R.id.tv_cancel));
        assertTrue(HWLoginHelp.isLogin());
        click(main.findViewById(R.id.ll_loginOut));
        click(dialog().findViewById(R.id.tv_ok));
        assertEquals("退出登录", toast());
        assertFalse(HWLoginHelp.isLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.HuaweiIdAuthButton).getVisibility());
    }

    @Test
    public void collectionListsNewestFirstOpensAndRemoves() {
        // Two entries are stored before start, and the list shows the one added last at the top.
        CollectionHelp.addCollection(new CallShowEntity(1, "一", "", "http://127.0.0.1/media/blue.mp4", ""));
        CollectionHelp.addCollection(new CallShowEntity(2, "二", "", "http://127.0.0.1/media/red.mp4", ""));
        MainActivity main = startMain();
        click(main.findViewById(R.id.ll_collection));
        CollectionActivity collection = follow(main, CollectionActivity.class);
        RecyclerView list = collection.findViewById(R.id.collectionRecycler);
        assertEquals("二", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // Tapping the second row starts the player with selectIndex 1, which is the row's position
        // in the newest-first list.
        click(list.getChildAt(1));
        Intent player = shadowOf(collection).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("selectIndex", -1));

        // The collect icon on the top row removes video 2 from storage and from the adapter, which
        // leaves one row.
        click(list.getChildAt(0).findViewById(R.id.img_collection));
        assertFalse(CollectionHelp.isCollection(2));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void buyVipSignsInShowsProductAndSubscribes() {
        offerVip();
        MainActivity main = startMain();
        click(main.findViewById(R.id.iv_vip_card));
        VipActivity vip = follow(main, VipActivity.class);
        // The product row shows the monthly product name and its price. A successful purchase
        // shows a toast, finishes VipActivity and makes isVip true.
        assertEquals("VIP会员(月)  ¥6.00", ((TextView) vip.findViewById(R.id.tv_product)).getText().toString());
        buyVip(vip);
        assertEquals("开通成功", toast());
        assertTrue(vip.isFinishing());
        assertTrue(VipHelp.isVip());
    }

    @Test
    public void webPageShowsTitleGoesBackAndClosesOnExitUrl() {
        MainActivity main = startMain();
        // The auto-renew agreement row opens HtmlActivity with the agreement title and loads the
        // agreement page.
        click(main.findViewById(R.id.ll_auto));
        HtmlActivity web = follow(main, HtmlActivity.class);
        assertEquals("自动续费服务协议", ((TextView) web.findViewById(R.id.titleName)).getText().toString());
        WebView webView = web.findViewById(R.id.webView);
        assertEquals("https://callshow.example/html/renewal.html", shadowOf(webView).getLastLoadedUrl());

        // A link to another page on the site is loaded by the same WebView.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://callshow.example/html/next.html");
        assertEquals("https://callshow.example/html/next.html", shadowOf(webView).getLastLoadedUrl());
        // When the WebView has history, the back key goes back one page and reports the key as
        // handled instead of closing the screen.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Loading the exit URL finishes the activity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/exit");
        assertTrue(web.isFinishing());
    }

    @Test
    public void helpersWithoutCallersStartStoreScreensCancelAuthorizationAndMail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both subscription screens start an IapClient.ACTION_SUBSCRIPTION intent, and the type
        // extra tells them apart. The edit screen also carries the product id.
        HWPayHelp.startSubManager(activity);
        Intent manager = shadowOf(activity).getNextStartedActivity();
        assertEquals(IapClient.ACTION_SUBSCRIPTION, manager.getAction());
        assertEquals(StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY, manager.getIntExtra("type", -1));
        HWPayHelp.startEditSubscribe(activity, VipActivity.VIP_PRODUCT_ID);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY, edit.getIntExtra("type", -1));
        assertEquals(VipActivity.VIP_PRODUCT_ID, edit.getStringExtra("subscribeProductId"));

        HWLoginHelp login = new HWLoginHelp();
        login.init(activity);
        // cancelAuthorization reports its success as the first log line under the TAG_Account tag.
        login.cancelAuthorization();
        assertEquals("cancelAuthorization success", ShadowLog.getLogsForTag("TAG_Account").get(0).msg);

        // With an empty body, sendEmail2 puts a mailto intent with the subject inside a chooser
        // and adds no EXTRA_TEXT.
        new MineFragment().sendEmail2(activity, "help@callshow.example", "反馈", "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@callshow.example", mail.getDataString());
        assertEquals("反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(mail.hasExtra(Intent.EXTRA_TEXT));
    }
}
