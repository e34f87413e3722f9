/*
 * Robolectric tests of the video player, the preview screen, and setting a video as the call
 * ringtone. Most tests open the second recommended video from the main grid. The others start
 * PreViewActivity or PlayerActivity from a bare Activity, using a media URL built from the test
 * server's list URL. Setting a call show is checked as a chain of gates: VIP first, then
 * write-settings access, and on the preview screen a dialog that leads to the storage request.
 * Only after these gates do the download into CallShowHttp.SAVE_FILE_PATH, the media scan and the
 * ringtone change take place.
 */
package com.norrator.call.show;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.apps.hw.hms.HWLoginHelp;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.huawei.hms.support.account.result.AuthAccount;
import com.norrator.call.show.activity.MainActivity;
import com.norrator.call.show.activity.PlayerActivity;
import com.norrator.call.show.activity.PreViewActivity;
import com.norrator.call.show.activity.VipActivity;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.helper.CollectionHelp;
import com.norrator.call.show.helper.VipHelp;
import com.norrator.call.show.http.CallShowHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import callshow.stubs.VideoListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerJobsTest extends AppTestBase {

    /** Opens the recommended grid's second video in the player, as a tap does. */
    private PlayerActivity openSecondVideo() {
        MainActivity main = startMain();
        RecyclerView grid = main.findViewById(R.id.recommendRecycler);
        // getChildAt(1) returns null until at least two rows are laid out, so the test waits for
        // them first.
        waitUntil(() -> grid.getChildCount() > 1);
        click(grid.getChildAt(1));
        return follow(main, PlayerActivity.class);
    }

    /**
     * Gives the URI of the media item the player view is playing now.
     */
    private static String playing(PlayerView playerView) {
        Player player = playerView.getPlayer();
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void playerPlaysSelectedVideoCollectsAndPreviews() {
        PlayerActivity player = openSecondVideo();
        ViewPager2 pager = player.findViewById(R.id.recyclerContent);
        View page = page(pager, 1);
        // Page 1 of the pager holds the tapped second video, so its description and the playing
        // file both match that row.
        assertEquals("推荐的第2个来电视频", ((TextView) page.findViewById(R.id.tv_des)).getText().toString());
        PlayerView playerView = page.findViewById(R.id.playerView);
        waitUntil(() -> playerView.getPlayer() != null);
        assertTrue(playing(playerView).endsWith("/media/red.mp4"));

        // The collect row toggles: the first tap stores video 2 and shows a toast, and the second
        // tap removes it and shows a toast.
        click(player.findViewById(R.id.ll_collection));
        assertEquals("收藏成功", toast());
        assertTrue(CollectionHelp.isCollection(2));
        click(player.findViewById(R.id.ll_collection));
        assertEquals("取消收藏", toast());
        assertFalse(CollectionHelp.isCollection(2));

        click(player.findViewById(R.id.tv_preview));
        Intent preview = shadowOf(player).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("videoUrl").endsWith("/media/red.mp4"));
    }

    @Test
    public void setCallShowNeedsVipThenDownloadsScansAndSetsRingtone() {
        grantStorage();
        offerVip();
        PlayerActivity player = openSecondVideo();
        View page = page(player.findViewById(R.id.recyclerContent), 1);
        // Without VIP, the first tap sends the user to VipActivity.
        click(page.findViewById(R.id.tv_settingCallShow));
        VipActivity vip = follow(player, VipActivity.class);
        buyVip(vip);
        assertTrue(vip.isFinishing());

        // With VIP but without write-settings access, the tap opens the
        // ACTION_MANAGE_WRITE_SETTINGS screen and sets nothing.
        click(page.findViewById(R.id.tv_settingCallShow));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());
        allowWriteSettings(true);
        // Once both are granted, the download runs off the main thread, so the test waits for the
        // success toast.
        click(page.findViewById(R.id.tv_settingCallShow));
        waitUntil(() -> "设置成功!".equals(toast()));

        // The file is saved under the last path segment of its URL and indexed as media store row
        // 1, and that row becomes the ringtone.
        File downloaded = new File(CallShowHttp.SAVE_FILE_PATH, "red.mp4");
        assertTrue(downloaded.length() > 0);
        assertEquals("content://media/external/video/media/1", ringtone().toString());
        assertEquals(downloaded.getAbsolutePath(), mediaStorePath(ringtone()));
    }

    @Test
    public void previewPlaysWithControlsAndAsksStorageBeforeSetting() {
        offerVip();
        PlayerActivity player = openSecondVideo();
        click(player.findViewById(R.id.tv_preview));
        PreViewActivity preview = follow(player, PreViewActivity.class);
        PlayerView playerView = preview.findViewById(R.id.playerView);
        assertTrue(playing(playerView).endsWith("/media/red.mp4"));
        // The control bar drives the same player as the player view.
        assertEquals(playerView.getPlayer(), ((PlayerControlView) preview.findViewById(R.id.playerControlView)).getPlayer());

        click(preview.findViewById(R.id.tv_settingCallShow));
        buyVip(follow(preview, VipActivity.class));
        allowWriteSettings(true);
        click(preview.findViewById(R.id.tv_settingCallShow));
        // On the preview screen, the setting tap opens a dialog. Its rl_login button leads to the
        // storage permission request, which is answered before the download runs.
        click(dialog().findViewById(R.id.rl_login));
        answerPermissions(preview);
        waitUntil(() -> "设置成功!".equals(toast()));
        assertEquals(new File(CallShowHttp.SAVE_FILE_PATH, "red.mp4").getAbsolutePath(), mediaStorePath(ringtone()));
    }

    @Test
    public void swipingReleasesThePreviousPagesPlayerThoughPaused() {
        PlayerActivity player = openSecondVideo();
        ViewPager2 pager = player.findViewById(R.id.recyclerContent);
        assertPausedPlayerReleasedBySwipe(pager, 1, 2);
    }

    @Test
    public void setCallShowSaysSoWhenTheScanDidNotIndexTheDownload() throws Exception {
        grantStorage();
        allowWriteSettings(true);
        HWLoginHelp.dealWithResultOfSignIn(new AuthAccount("open-1", "小明", ""));
        VipHelp.setVipState(true);
        // The user keeps Download out of the media store.
        assertTrue(new File(CallShowHttp.SAVE_FILE_PATH, ".nomedia").createNewFile());
        // Builds the video URL on the same test server by replacing the list path with the media
        // path.
        String url = System.getProperty("call.show.url").replace(VideoListServer.LIST_PATH, "/media/red.mp4");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PreViewActivity.startPreViewActivity(caller, url);
        click(follow(caller, PreViewActivity.class).findViewById(R.id.tv_settingCallShow));
        // A download that has no media store row ends in the resource-missing toast.
        waitUntil(() -> "视频资源不存在!".equals(toast()));

        assertTrue(new File(CallShowHttp.SAVE_FILE_PATH, "red.mp4").delete());
        PlayerActivity.startPlayerActivity(caller, 0, new ArrayList<>(Collections.singletonList(new CallShowEntity(2, "红", "", url, ""))));
        PlayerActivity player = follow(caller, PlayerActivity.class);
        // The expected text is the same as the toast already shown, so the wait counts toasts
        // instead of matching text.
        int toasts = ShadowToast.shownToastCount();
        click(page(player.findViewById(R.id.recyclerContent), 0).findViewById(R.id.tv_settingCallShow));
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("视频资源不存在!", toast());
        // The player path sets no ringtone either.
        assertNull(ringtone());
    }
}
