/*
 * Shows a vertical pager of call-show videos, plays the selected page, and lets a VIP user
 * download the page's video and apply it as a video ringtone. startPlayerActivity passes the list
 * and start index as intent extras, and initView reads them before initBusiness builds the pager.
 * On each page change MyPageListener releases the previous page's player, then 100 ms later builds
 * a new ExoPlayer on the page view tagged with the new position; curPlayer keeps the newest player
 * for the tap, pause, resume and destroy hooks. Applying a video runs checkPermission, then
 * startDown (cached file or download, then media scan), then settingCallShow, which looks up the
 * file's MediaStore URI through getUri and passes it to HM_RingtoneHelper.
 */
package com.norrator.call.show.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norrator.call.show.R;
import com.norrator.call.show.adapter.ViewPage2Adapter;
import com.norrator.call.show.dialog.LoadingDialog;
import com.norrator.call.show.dialog.WhyPermissionDialog;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.helper.CollectionHelp;
import com.norrator.call.show.helper.HM_RingtoneHelper;
import com.norrator.call.show.helper.VipHelp;
import com.norrator.call.show.http.CallShowHttp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends CallShowBaseActivity {
    private static int REQUEST_CODE_WRITE_SETTINGS = 1001;
    private ViewPage2Adapter mViewPager2Adapter;
    private List<CallShowEntity> mData;
    private ViewPager2 mViewPager2;
    /**
     * The player most recently built by playVideo or read from a page about to start; it is shared
     * by the tap listener, onResume, onPause and onDestroy.
     */
    private Player curPlayer;
    private MyPageListener listener;
    private int selectIndex;
    private LoadingDialog loadingDialog;
    /**
     * Requested together through launchPermission only when WRITE_EXTERNAL_STORAGE is not yet
     * granted.
     */
    private String[] mPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private TextView tv_preview;
    private ImageView iv_collection;
    private LinearLayout ll_collection;
    private LinearLayout ll_setting_ringing;
    private LinearLayout ll_setting_wallpaper;
    /**
     * The entity of the visible page; onPageSelected replaces it so the preview and collection
     * buttons act on what is on screen.
     */
    private CallShowEntity selectData;
    /**
     * Starts at -1 so that on the first selection no page view is found by that tag and nothing is
     * released.
     */
    private int lastPosition = -1;
    /**
     * One background thread runs the delayed page starts for this screen.
     */
    private final Timer timer = new Timer();

    /**
     * The list must be an ArrayList so it travels as a Serializable extra, and selectIndex must
     * lie inside it, because initView indexes the list directly. The "isLocal" extra is written
     * here but not read by this class.
     */
    public static void startPlayerActivity(Context context, int selectIndex, ArrayList<CallShowEntity> mData) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("mData", mData);
        intent.putExtra("isLocal", false);
        intent.putExtra("selectIndex", selectIndex);
        context.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        steepStatusBar();
        setStatusBarTextColor(false);
        setStatusBarColor(R.color.transparent);
        return R.layout.activity_player;
    }

    @Override
    public void initView(View view) {
        mViewPager2 = findViewById(R.id.recyclerContent);
        tv_preview = findViewById(R.id.tv_preview);
        ll_collection = findViewById(R.id.ll_collection);
        ll_setting_ringing = findViewById(R.id.ll_setting_ringing);
        ll_setting_wallpaper = findViewById(R.id.ll_setting_wallpaper);
        iv_collection = findViewById(R.id.iv_collection);
        selectIndex = getIntent().getIntExtra("selectIndex", 0);
        mData = (List<CallShowEntity>) getIntent().getSerializableExtra("mData");
        // Throws if the index is out of range; for example, index 3 with a three-item list fails
        // here before any view is wired.
        selectData = mData.get(selectIndex);

        boolean collection = CollectionHelp.isCollection(selectData.getVideoId());
        iv_collection.setImageDrawable(ContextCompat.getDrawable(mContext, collection ? R.drawable.ic_call_show_coll_yes : R.drawable.ic_call_show_coll_no));
        tv_preview.setOnClickListener(v -> PreViewActivity.startPreViewActivity(mContext, selectData.getVideoUrl()));
        // The collection state is read again on every tap rather than cached, so the toggle
        // follows selectData as the user pages through the list.
        ll_collection.setOnClickListener(v -> {
            if (!CollectionHelp.isCollection(selectData.getVideoId())) {
                CollectionHelp.addCollection(selectData);
                iv_collection.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_call_show_coll_yes));
                toast("收藏成功");
            } else {
                CollectionHelp.removeCollection(selectData);
                iv_collection.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_call_show_coll_no));
                toast("取消收藏");
            }
        });

    }

    @Override
    public void initBusiness(Context context) {
        mViewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        listener = new MyPageListener();
        mViewPager2Adapter = new ViewPage2Adapter(this, mData);
        // The callback is registered before the adapter is set and before the jump to selectIndex,
        // so the selection events from that initial jump reach MyPageListener and start playback.
        mViewPager2.registerOnPageChangeCallback(listener);
        // The adapter's item action sends non-VIP users to VipActivity; VIP users go on to the
        // permission check and the download.
        mViewPager2Adapter.setListener((pos, itemData) -> {
            if (!VipHelp.isVip()) {
                startActivity(new Intent(context, VipActivity.class));
            } else {
                checkPermission(itemData);
            }
        });
        mViewPager2.setAdapter(mViewPager2Adapter);
        // smoothScroll false jumps straight to the start page without paging through the items
        // before it.
        mViewPager2.setCurrentItem(selectIndex, false);
        loadingDialog = new LoadingDialog(mActivity);
    }

    @Override
    public void initClick(View view) {
    }

    /**
     * The first branch is the path where WRITE_EXTERNAL_STORAGE is already granted. Either way,
     * the system-settings write permission is also needed before downloading, and without it the
     * user is sent to the settings page instead.
     */
    private void checkPermission(CallShowEntity itemData) {
        if (hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!isSystemSettingPermission()) {
                startSettings(false);
            } else {
                startDown(itemData);
            }
        } else {
            new WhyPermissionDialog(mActivity).setListener(() -> launchPermission(mPermissions, all -> {
                if (!isSystemSettingPermission()) {
                    startSettings(false);
                } else {
                    startDown(itemData);
                }
            })).show();
        }
    }

    /**
     * The file name taken from the video URL acts as the cache key under SAVE_FILE_PATH, so a
     * video that is already downloaded is reused without a network call.
     */
    private void startDown(CallShowEntity itemData) {
        loadingDialog.show();
        String fileNameFromURL = CallShowHttp.getFilenameFromURL(itemData.getVideoUrl());
        File file = new File(CallShowHttp.SAVE_FILE_PATH + "/" + fileNameFromURL);
        // A file that exists but has length 0, such as one left by an earlier failed download,
        // counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            settingCallShow(file);
            return;
        }
        // Any empty leftover is removed and a fresh empty file is created at the same path before
        // the download writes to it; an IOException here is only printed.
        file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String absolutePath = file.getAbsolutePath();
        // onStart and onLoading do nothing, so the loading dialog stays up until the success chain
        // or onError closes it.
        CallShowHttp.down(itemData.getVideoUrl(), absolutePath, new CallShowHttp.OnDownCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long cur, long total) {

            }

            @Override
            public void onSuccess(File result) {
                // The scan adds the new file to MediaStore; without it getUri would find no row
                // for the path and report that the video does not exist.
                MediaScannerConnection.scanFile(mContext, new String[]{result.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        // Runs on the scanner's callback thread, which is why settingCallShow
                        // posts its toasts with runOnUiThread.
                        settingCallShow(result.getAbsoluteFile());
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                // Every download failure closes the dialog and shows the callback's message after
                // the failure text.
                loadingDialog.dismiss();
                toast("设置失败:" + errorMsg);
            }
        });
    }

    /**
     * Turns a local video file into its MediaStore content URI and hands it to HM_RingtoneHelper;
     * a null URI means no video row has that exact path, so the dialog is closed and nothing is
     * applied.
     */
    private void settingCallShow(File videoFile) {
        Uri uri = getUri(videoFile.getAbsolutePath());
        if (uri == null) {
            loadingDialog.dismiss();
            runOnUiThread(() -> toast("视频资源不存在!"));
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
     * 播放视频
     */
    private void playVideo(PlayerView playerView, ImageButton btnPlay, String videoUrl) {
        // Zoom mode crops the video to fill the full-screen page instead of letting it show with
        // bars.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        //创建player
        playerView.setPlayer(curPlayer = new ExoPlayer.Builder(mActivity).build());
        MediaItem mediaItem = MediaItem.fromUri(videoUrl);
        //播放器设置要播放的视频对应的视频地址
        curPlayer.setMediaItem(mediaItem);
        // Repeat-one loops the single item, so a page plays until the user leaves it.
        curPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);

        // The play button is hidden while playback starts, and the tap listener below shows it
        // again on pause.
        mViewPager2Adapter.loadHideInAnim(btnPlay);
        //初始化视频播放器
        curPlayer.prepare();
        curPlayer.setPlayWhenReady(true);
        //设置触摸屏幕的监听事件
        playerView.setOnClickListener(v -> {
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
     * Accepts null so callers can pass whatever a PlayerView holds. A released player cannot be
     * used again, so only a new player from playVideo makes curPlayer usable for playback again.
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
            // Pages are found by a view tag equal to their adapter position, so the page just left
            // is looked up through lastPosition.
            View viewWithTag = mViewPager2.findViewWithTag(lastPosition);
            if (viewWithTag != null) {
                PlayerView playerView = viewWithTag.findViewById(R.id.playerView);
                if (playerView != null && playerView.getPlayer() != null) {
                    Player curPlayer = playerView.getPlayer();
                    // The previous page's player is released whether it plays or was paused.
                    if (curPlayer != null) {
                        releasePlayer(curPlayer);
                    }
                }
            }
            lastPosition = position;
            // The new position indexes mData directly, so the adapter and mData must hold the same
            // items in the same order.
            selectData = mData.get(position);


            boolean collection = CollectionHelp.isCollection(selectData.getVideoId());
            iv_collection.setImageDrawable(ContextCompat.getDrawable(mContext, collection ? R.drawable.ic_call_show_coll_yes : R.drawable.ic_call_show_coll_no));

            Log.e("TAG1", "onPageSelected:开始播放：");

            // The start is delayed 100 ms and then sent to the UI thread, because Timer tasks run
            // on the timer's own thread while the views and ExoPlayer must be touched on the UI
            // thread; the delay also gives the pager time to bind and tag the new page.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        View tagView = mViewPager2.findViewWithTag(position);
                        if (tagView != null) {
                            PlayerView playerView = tagView.findViewById(R.id.playerView);
                            ImageButton btnPlay = tagView.findViewById(R.id.btnPlay);
                            if (playerView != null) {
                                // Any player still attached to the target page is released before
                                // a new one replaces it, so selecting the same page again leaves
                                // only one live player.
                                curPlayer = playerView.getPlayer();
                                releasePlayer(curPlayer);
                                playVideo(playerView, btnPlay, mData.get(position).getVideoUrl());
                            }
                        }
                    });
                }
            }, 100);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts only if a player was built and is not already playing.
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
            // Pausing only while playing keeps a paused page paused and leaves its play button as
            // it is.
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

    /**
     * Below API 23 there is no runtime grant for writing system settings, so the check passes.
     */
    private boolean isSystemSettingPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 打开本应用修改系统设置的授权页面
     */
    public void startSettings(boolean res) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (res)
            startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
        else
            startActivity(intent);
    }

    /**
     * Scans the whole external video table, ordered by title, for a DATA path equal to filePath
     * and returns the content URI built from its _ID. Returns null if no row matches or the DATA
     * column is absent. The cursor is managed by the activity through managedQuery.
     */
    public Uri getUri(String filePath) {
        Uri videoUri = Uri.parse("content://media/external/video/media");
        // All columns are fetched and sorted by title, then searched row by row, so the cost grows
        // with the number of videos on the device.
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "title");
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and null is returned.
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
}
