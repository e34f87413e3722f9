package com.norrator.call.show;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.norrator.call.show.activity.MainActivity;
import com.norrator.call.show.activity.VipActivity;
import com.norrator.call.show.http.CallShowHttp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import callshow.stubs.MediaStoreProvider;
import callshow.stubs.VideoListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the video-list server replacement and the media store
 * stand-in, on a device whose user acts through these helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static {
        // Runs once when the class loads, before any test creates the app. If the server fails to
        // start, every test fails.
        try {
            System.setProperty("call.show.url", VideoListServer.start(0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected Application app;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with write-settings denied and must allow it itself.
        allowWriteSettings(false);
        MediaStoreProvider.install();
        // Emptied before every test so files downloaded by an earlier test cannot be found.
        File download = new File(CallShowHttp.SAVE_FILE_PATH);
        download.mkdirs();
        for (File file : download.listFiles()) {
            file.delete();
        }
        // These fakes are static, so they are reset to keep tests independent.
        Iap.PRODUCTS.clear();
        Iap.OWNED_PURCHASES.clear();
        Iap.failure = null;
        FeedbackAPI.openedCount = 0;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Waits at most 20 s. Each round sleeps 20 ms of real time for background threads, then
        // advances the main looper by 20 ms.
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            // The failure message carries the latest toast, which is where the app shows errors.
            assertTrue("timed out; last toast: " + toast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Whether the user allowed the app to modify system settings (not yet on a new device). */
    protected void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static MainActivity startMain() {
        // setup() runs the activity through resume. idle then runs the work the activity posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The activity that `from` started, created the way the system would from its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the next started intent off the queue, so started activities are followed one at a
        // time, in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    protected static void click(View view) {
        // Fails when the view has no click listener, because performClick returns false then.
        assertTrue(view.performClick());
        idle();
    }

    /** The user signs in on the Huawei ID screen that `activity` started. */
    protected static void answerSignIn(Activity activity) {
        // A for-result start is also queued as a plain start. The next call removes that copy so a
        // later follow() does not see it.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen", signIn);
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountAuthManager.EXTRA_AUTH_ACCOUNT, new AuthAccount("open-1", "小明", "")));
        idle();
    }

    /** The user grants the runtime permissions that `activity` asked for. */
    protected void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission request", request);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for every permission, matching
        // the grant above.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** The ringtone that the device's settings now name. */
    protected Uri ringtone() {
        return RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
    }

    /** The file path of the media store's row `id`, as the device's media store holds it. */
    protected String mediaStorePath(Uri uri) {
        // Scans every row. The URI's last segment is the row ID, compared as text, and null is
        // returned when no row matches.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (uri.getLastPathSegment().equals(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)))) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                }
            }
        }
        return null;
    }

    /** The user answers the store's pay screen that `activity` started. */
    protected static void answerPay(Activity activity, Intent result) {
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no pay screen", pay);
        assertEquals(IapClient.ACTION_PAY, pay.intent.getAction());
        // Removes the plain-start copy of the pay intent, as answerSignIn does for sign-in.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, result);
        idle();
    }

    protected static Intent paid() {
        return new Intent().putExtra(IapClient.EXTRA_PURCHASE_DATA, "{\"purchaseState\":0,\"subIsValid\":true}");
    }

    /** The store offers the VIP subscription. */
    protected static void offerVip() {
        // The price type is subscription to match the paySubscribe call on the VIP screen.
        Iap.PRODUCTS.add(new ProductInfo(VipActivity.VIP_PRODUCT_ID, "VIP会员(月)", "¥6.00", IapClient.PriceType.IN_APP_SUBSCRIPTION));
    }

    /** On the VIP screen: signs in through its dialog, then buys the subscription. */
    protected static void buyVip(VipActivity vip) {
        // Expects the login dialog to be the latest dialog, so the user must not already be signed
        // in.
        click(dialog().findViewById(R.id.HuaweiIdAuthButton));
        answerSignIn(vip);
        click(vip.findViewById(R.id.tv_buy));
        answerPay(vip, paid());
    }

    /** The page of a vertical player once it is laid out and tagged with its position. */
    protected static View page(ViewPager2 pager, int position) {
        // Pages appear by tag only after the pager lays them out, so this waits.
        waitUntil(() -> pager.findViewWithTag(position) != null);
        return pager.findViewWithTag(position);
    }

    /** The user pauses page `from` with a tap and swipes to `to`: the paused player is released. */
    protected static void assertPausedPlayerReleasedBySwipe(ViewPager2 pager, int from, int to) {
        PlayerView playerView = page(pager, from).findViewById(R.id.playerView);
        waitUntil(() -> playerView.getPlayer() != null && playerView.getPlayer().isPlaying());
        Player paused = playerView.getPlayer();
        // A tap on the player pauses it.
        click(playerView);
        assertFalse(paused.isPlaying());
        pager.setCurrentItem(to);
        idle();
        // STATE_IDLE shows the paused player was stopped, not just left paused.
        assertEquals(Player.STATE_IDLE, paused.getPlaybackState());
    }
}
