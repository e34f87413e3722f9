/*
 * Plays videos that are already on the device in a vertical pager and applies the current page's
 * video as a video ringtone. Each entity's video URL is used as a local file path, so applying
 * skips any download and VIP check; the set button only checks write-settings permission and then
 * goes through settingCallShow, getUri and HM_RingtoneHelper. The intent extras, the timing of
 * page selection and the player lifecycle match PlayerActivity: each page change releases the old
 * page's player and starts a fresh ExoPlayer 100 ms later through the shared timer, and curPlayer
 * follows the newest player.
 */
package com.norrator.call.show.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norrator.call.show.R;
import com.norrator.call.show.adapter.ViewPage2LocalAdapter;
import com.norrator.call.show.dialog.LoadingDialog;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.helper.HM_RingtoneHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerLocalActivity extends CallShowBaseActivity {
    private static int REQUEST_CODE_WRITE_SETTINGS = 1001;
    private ViewPage2LocalAdapter mViewPager2Adapter;
    private List<CallShowEntity> mData;
    private ViewPager2 mViewPager2;
    private Player curPlayer;
    private MyPageListener listener;
    private int selectIndex;
    private LoadingDialog loadingDialog;

    private TextView tv_preview;
    private CallShowEntity selectData;
    private int lastPosition = -1;
    /**
     * Runs the delayed page starts on its own thread; onDestroy cancels it.
     */
    private final Timer timer = new Timer();

    /**
     * The selectIndex extra must lie inside the list, because initView calls mData.get on it
     * directly.
     */
    public static void startPlayerActivity(Context context, int selectIndex, ArrayList<CallShowEntity> mData) {
        Intent intent = new Intent(context, PlayerLocalActivity.class);
        intent.putExtra("mData", mData);
        intent.putExtra("selectIndex", selectIndex);
        context.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        steepStatusBar();
        setStatusBarTextColor(false);
        setStatusBarColor(R.color.transparent);
        return R.layout.activity_player_local;
    }

    @Override
    public void initView(View view) {
        mViewPager2 = findViewById(R.id.recyclerContent);
        tv_preview = findViewById(R.id.tv_preview);
        // These views are needed only for wiring click listeners, so they stay local instead of
        // becoming fields.
        TextView tv_settingCallShow = findViewById(R.id.tv_settingCallShow);
        LinearLayout ll_setting_ringing = findViewById(R.id.ll_setting_ringing);
        LinearLayout ll_setting_wallpaper = findViewById(R.id.ll_setting_wallpaper);
        selectIndex = getIntent().getIntExtra("selectIndex", 0);
        mData = (List<CallShowEntity>) getIntent().getSerializableExtra("mData");
        selectData = mData.get(selectIndex);

        tv_preview.setOnClickListener(v -> PreViewActivity.startPreViewActivity(mContext, selectData.getVideoUrl()));
        // Without write-settings permission the user is sent to the system page and nothing is
        // applied; they have to tap again after granting it.
        tv_settingCallShow.setOnClickListener(v -> {
            if (!isSystemSettingPermission()) {
                startSettings(false);
            } else {
                loadingDialog.show();
                // The entity's video URL is treated as an absolute file path here, so it must
                // match a DATA value in MediaStore exactly for getUri to find it.
                settingCallShow(new File(selectData.getVideoUrl()));
            }
        });
        ll_setting_ringing.setOnClickListener(v -> {
        });
        ll_setting_wallpaper.setOnClickListener(v -> {
        });
    }

    @Override
    public void initBusiness(Context context) {
        mViewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        listener = new MyPageListener();
        // The callback is registered before the adapter and the jump to selectIndex, so the
        // selection events from the initial jump start playback.
        mViewPager2Adapter = new ViewPage2LocalAdapter(this, mData);
        mViewPager2.registerOnPageChangeCallback(listener);
        mViewPager2.setAdapter(mViewPager2Adapter);
        mViewPager2.setCurrentItem(selectIndex, false);
        loadingDialog = new LoadingDialog(mActivity);
    }

    @Override
    public void initClick(View view) {
    }

    /**
     * Called from the click handler on the UI thread, which is why the toast for a missing video
     * is shown directly.
     */
    private void settingCallShow(File videoFile) {
        Uri uri = getUri(videoFile.getAbsolutePath());

        if(uri == null){
            loadingDialog.dismiss();
            toast("视频资源不存在!");
            return;
        }

        // These keys and values go to HM_RingtoneHelper unchanged; this class reads none of them.
        Bundle bundle = new Bundle();
        bundle.putInt("RINGTYPE", 1);
        bundle.putString("appCategory", "settings");
        bundle.putString("StringappSubCategory", "edit");
        bundle.putBoolean("isFollowSystem", false);
        bundle.putString("videoTitel", "test_call_show");

        // The same video URI is passed for both URI arguments.
        HM_RingtoneHelper.setRingtoneUri(this, uri, uri, bundle, null);

        loadingDialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast("设置成功!");
            }
        });
    }

    /**
     * Before API 23 writing system settings needs no runtime grant, so true is returned.
     */
    private boolean isSystemSettingPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * 打开本应用修改系统设置的授权页面
     */
    public void startSettings(boolean res) {
        // The package URI opens the write-settings page for this app itself; every call in this
        // class passes false, so the result is never awaited.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (res)
            startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
        else
            startActivity(intent);
    }

    /**
     * Scans every external video row, ordered by title, for a DATA value equal to filePath and
     * builds the content URI from that row's _ID; it returns null when no row matches or the DATA
     * column is absent, including on an empty table.
     */
    public Uri getUri(String filePath) {
        Uri videoUri = Uri.parse("content://media/external/video/media");
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "title");
        cursor.moveToFirst();
        Log.e("TAG", "filePath:" + filePath);
        while (!cursor.isAfterLast()) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (dataIndex > -1) {
                String data = cursor.getString(dataIndex);
                Log.e("TAG", "data:" + data);
                if (filePath.equals(data)) {
                    int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    if (idIndex >= 0) {
                        return Uri.withAppendedPath(videoUri, String.valueOf(cursor.getInt(idIndex)));
                    }
                }
            }
            cursor.moveToNext();
        }
        return null;
    }

    /**
     * 播放视频
     */
    private void playVideo(PlayerView playerView, ImageButton btnPlay, String videoUrl) {
        // Zoom mode crops the video to fill the full-screen page.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        //创建player
        playerView.setPlayer(curPlayer = new ExoPlayer.Builder(mActivity).build());
        MediaItem mediaItem = MediaItem.fromUri(videoUrl);
        //播放器设置要播放的视频对应的视频地址
        curPlayer.setMediaItem(mediaItem);
        // Repeat-one loops the video for as long as its page stays selected.
        curPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);

        mViewPager2Adapter.loadHideInAnim(btnPlay);
        //初始化视频播放器
        curPlayer.prepare();
        curPlayer.setPlayWhenReady(true);
        //设置触摸屏幕的监听事件
        playerView.setOnClickListener(v -> {
            // Each tap toggles playback and shows the play button while paused.
            if (curPlayer.isPlaying()) {
                //如果当前播放中就暂停播放
                curPlayer.pause();
                mViewPager2Adapter.loadShowInAnim(btnPlay);
            } else {
                //如果当前不播放就继续播放
                curPlayer.play();
                mViewPager2Adapter.loadHideInAnim(btnPlay);
            }
        });
    }

    /**
     * Accepts null; after stop and release the player cannot play again, so only a player from
     * playVideo can replace it.
     */
    public void releasePlayer(Player player) {
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    private class MyPageListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // The previous page is found by a tag equal to lastPosition; at -1 nothing is found on
            // the first selection.
            View viewWithTag = mViewPager2.findViewWithTag(lastPosition);
            if (viewWithTag != null) {
                PlayerView playerView = viewWithTag.findViewById(R.id.playerView);
                if (playerView != null && playerView.getPlayer() != null) {
                    Player curPlayer = playerView.getPlayer();
                    if (curPlayer != null) {
                        releasePlayer(curPlayer);
                    }
                }
            }
            lastPosition = position;
            selectData = mData.get(position);

            Log.e("TAG1", "onPageSelected:开始播放：" + position);

            // The 100 ms delay lets the new page bind and take its tag; runOnUiThread moves the
            // player work off the timer thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        View tagView = mViewPager2.findViewWithTag(position);
                        if (tagView != null) {
                            PlayerView playerView = tagView.findViewById(R.id.playerView);
                            ImageButton btnPlay = tagView.findViewById(R.id.btnPlay);
                            if (playerView != null) {
                                // A player left on the target page is released first, so only one
                                // live player remains on that view.
                                curPlayer = playerView.getPlayer();
                                releasePlayer(curPlayer);
                                playVideo(playerView, btnPlay, mData.get(position).getVideoUrl());
                            }
                        }
                    });
                }
            }, 100);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only if a player exists and is paused.
        if (curPlayer != null) {
            if (!curPlayer.isPlaying()) {
                //继续播放
                curPlayer.play();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //页面暂停时，视频也暂停
        if (curPlayer != null) {
            // Playback is paused only if it is running, so a page the user paused stays paused.
            if (curPlayer.isPlaying()) {
                //暂停播放
                curPlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending page-start tasks are dropped with the screen's one timer thread.
        timer.cancel();
        releasePlayer(curPlayer);
    }
}
