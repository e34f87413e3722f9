/*
 * Robolectric tests, built on AppTestBase, for the local-video tab, the local and playlist players
 * and the bundled call-show screen. Each test first sets device state, such as videos written into
 * Download and scanned into the media store, storage permission or the write-settings grant. It
 * then drives the screens and checks grid cells, player media items, started intents, toasts and
 * the ringtone that the settings point to. Tests add their videos before starting MainActivity.
 */
package com.norrator.call.show;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norrator.call.show.activity.MainActivity;
import com.norrator.call.show.activity.Player2Activity;
import com.norrator.call.show.activity.PlayerLocalActivity;
import com.norrator.call.show.activity.PreViewActivity;
import com.norrator.call.show.activity.SettingCallShowActivity;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.entity.LocalVideoEntity;
import com.norrator.call.show.fragment.LocalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import callshow.stubs.VideoListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalJobsTest extends AppTestBase {

    /** A video the user keeps in Download, indexed by the device's media scanner. */
    private String deviceVideo(String name) throws Exception {
        // The file goes under external storage's Download folder with the caller's name and is
        // filled with the bytes of the media/blue.mp4 resource next to VideoListServer.
        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + name);
        try (InputStream in = VideoListServer.class.getResourceAsStream("media/blue.mp4");
             FileOutputStream out = new FileOutputStream(file)) {
            out.write(in.readAllBytes());
        }
        // Hands the file to the media scanner so the media store lists it; idle drains the main
        // looper before the path is returned.
        MediaScannerConnection.scanFile(app, new String[]{file.getAbsolutePath()}, null, null);
        idle();
        return file.getAbsolutePath();
    }

    private static RecyclerView localGrid(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.localRecycler);
        // Either the empty view or the first cell is enough to return, so callers that want more
        // cells wait again.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void localTabListsDeviceVideosWithDurationsOrTheEmptyView() throws Exception {
        RecyclerView empty = localGrid(startMain());
        // With no videos, the grid holds a single empty-view TextView.
        assertEquals(1, empty.getChildCount());
        assertEquals("暂无本地视频", ((TextView) empty.getChildAt(0)).getText().toString());

        deviceVideo("first.mp4");
        deviceVideo("second.mp4");
        // A fresh MainActivity is started because the first one loaded before the files existed.
        RecyclerView grid = localGrid(startMain());
        waitUntil(() -> grid.getChildCount() == 2);
        // Durations show as hh:mm:ss; the copied clip is expected to read 00:00:02.
        assertEquals("00:00:02", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_duration)).getText().toString());
        // The later-added second.mp4 is expected first, titled without its extension.
        assertEquals("second", ((CallShowEntity) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().get(0)).getVideoTitle());
    }

    @Test
    public void localGridIsFilledAgainWhenItsViewIsRecreated() throws Exception {
        deviceVideo("kept.mp4");
        MainActivity main = startMain();
        localGrid(main);
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment local = fragments.getFragments().stream().filter(f -> f instanceof LocalFragment).findFirst().get();
        // Detaching and reattaching destroys and recreates the fragment's view while keeping the
        // fragment; commitNow makes each step finish before the next line runs.
        fragments.beginTransaction().detach(local).commitNow();
        fragments.beginTransaction().attach(local).commitNow();
        assertEquals(1, localGrid(main).getChildCount());
    }

    @Test
    public void localPlayerReleasesThePreviousPagesPlayerThoughPaused() throws Exception {
        deviceVideo("one.mp4");
        deviceVideo("two.mp4");
        MainActivity main = startMain();
        click(localGrid(main).getChildAt(0));
        ViewPager2 pager = follow(main, PlayerLocalActivity.class).findViewById(R.id.recyclerContent);
        // The two device videos give pages 0 and 1 to swipe between.
        assertPausedPlayerReleasedBySwipe(pager, 0, 1);
    }

    @Test
    public void localPlayerPreviewsAndSetsCallShowWithoutDownload() throws Exception {
        String path = deviceVideo("mine.mp4");
        MainActivity main = startMain();
        click(localGrid(main).getChildAt(0));
        PlayerLocalActivity player = follow(main, PlayerLocalActivity.class);
        View page = page(player.findViewById(R.id.recyclerContent), 0);
        PlayerView playerView = page.findViewById(R.id.playerView);
        waitUntil(() -> playerView.getPlayer() != null);
        // The player gets the plain file path as its URI, not a content URI.
        assertEquals(path, playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        click(player.findViewById(R.id.tv_preview));
        assertEquals(path, shadowOf(player).getNextStartedActivity().getStringExtra("videoUrl"));
        // Write-settings is allowed only now, so setting the call show succeeds without a settings
        // prompt.
        allowWriteSettings(true);
        click(player.findViewById(R.id.tv_settingCallShow));
        assertEquals("设置成功!", toast());
        // The ringtone URI must resolve in the media store to the same file path.
        assertEquals(path, mediaStorePath(ringtone()));
    }

    @Test
    public void bundledCallShowIsCopiedPlayedAndSet() {
        // Storage permission and write-settings are granted before the screen is built, so it can
        // copy its bundled video and set it without asking.
        grantStorage();
        allowWriteSettings(true);
        SettingCallShowActivity activity = Robolectric.buildActivity(SettingCallShowActivity.class).setup().get();
        idle();
        File copy = new File(SettingCallShowActivity.partFile, "test_call_show.mp4");
        // A non-empty copy shows the bundled video was written to partFile.
        assertTrue(copy.length() > 0);
        PlayerView playerView = activity.findViewById(R.id.playerView);
        assertEquals(copy.getAbsolutePath(), playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        click(activity.findViewById(R.id.rl_setting));
        assertEquals(copy.getAbsolutePath(), mediaStorePath(ringtone()));
    }

    @Test
    public void bundledCallShowWaitsForTheWriteSettingsResultEvenUncopied() {
        // No storage permission or write-settings grant is given here, so setup shows a dialog,
        // which is cancelled next, and nothing is copied.
        SettingCallShowActivity activity = Robolectric.buildActivity(SettingCallShowActivity.class).setup().get();
        dialog().cancel();
        idle();
        click(activity.findViewById(R.id.rl_setting));
        // Clicking set without the grant starts the system write-settings screen for a result.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.intent.getAction());
        // A new task would answer at once with a cancelled result.
        assertEquals(0, ask.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        allowWriteSettings(true);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idle();
        // Even after an OK result with the grant, no ringtone is set, because there is no copy to
        // point it at.
        assertNull(ringtone());
    }

    @Test
    public void playlistPlayerLoopsOnlineOrLocalListAndPreviews() {
        // Two online entries; the player is started at index 1, the red clip.
        ArrayList<CallShowEntity> online = new ArrayList<>(Arrays.asList(
                new CallShowEntity(1, "a", "", "http://127.0.0.1/media/blue.mp4", ""),
                new CallShowEntity(2, "b", "", "http://127.0.0.1/media/red.mp4", "")));
        // A plain Activity is the caller, so its shadow records the started intent for follow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Player2Activity.startPlayerActivity(caller, 1, online);
        Player2Activity player = follow(caller, Player2Activity.class);
        Player exo = ((PlayerView) player.findViewById(R.id.playerView)).getPlayer();
        assertEquals(2, exo.getMediaItemCount());
        // The whole list is loaded and all items repeat.
        assertEquals(Player.REPEAT_MODE_ALL, exo.getRepeatMode());
        click(player.findViewById(R.id.tv_preview));
        // Preview uses the current item's URL, which is index 1.
        assertEquals("http://127.0.0.1/media/red.mp4", shadowOf(player).getNextStartedActivity().getStringExtra("videoUrl"));

        ArrayList<LocalVideoEntity> local = new ArrayList<>(Arrays.asList(
                new LocalVideoEntity(7, "/sdcard/Download/x.mp4", "x"), new LocalVideoEntity(8, "/sdcard/Download/y.mp4", "y")));
        Player2Activity.startPlayerLocalActivity(caller, true, 0, local);
        Player2Activity localPlayer = follow(caller, Player2Activity.class);
        Player localExo = ((PlayerView) localPlayer.findViewById(R.id.playerView)).getPlayer();
        // The second local item's media id is its entity id 8 as text.
        assertEquals("8", localExo.getMediaItemAt(1).mediaId);
        click(localPlayer.findViewById(R.id.tv_preview));
        // Preview from index 0 opens PreViewActivity with that item's path.
        Intent preview = shadowOf(localPlayer).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("/sdcard/Download/x.mp4", preview.getStringExtra("videoUrl"));
    }
}
