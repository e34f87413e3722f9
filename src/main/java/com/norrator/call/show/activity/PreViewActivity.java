/*
 * Plays the video whose URL arrives in the launching intent, looping and zoomed to fill the
 * screen, and lets a VIP user set it as the call-show ringtone. A tap on the setting button checks
 * VIP status, then storage permission (after an explanation dialog), then write-settings
 * permission, and only then calls startDown. startDown reuses a non-empty cached copy or downloads
 * the video and has the media scanner index it. settingCallShow then resolves the file's
 * MediaStore content Uri through getUri and hands it to HM_RingtoneHelper. initBusiness relies on
 * the views found in initView, and the player it builds is paused, resumed and released by the
 * lifecycle callbacks.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norrator.call.show.R;
import com.norrator.call.show.dialog.LoadingDialog;
import com.norrator.call.show.dialog.WhyPermissionDialog;
import com.norrator.call.show.helper.HM_RingtoneHelper;
import com.norrator.call.show.helper.VipHelp;
import com.norrator.call.show.http.CallShowHttp;

import java.io.File;
import java.io.IOException;

public class PreViewActivity extends CallShowBaseActivity {

    /**
     * Created in initBusiness and set back to null in onDestroy, which is why the lifecycle
     * callbacks check it for null first.
     */
    private ExoPlayer player;
    private PlayerView playerView;
    private PlayerControlView playerControlView;
    private TextView tv_settingCallShow;

    /**
     * Shown at the start of startDown and dismissed on every exit of settingCallShow and on a
     * download error.
     */
    private LoadingDialog loadingDialog;

    /**
     * Both permissions are requested together, but only WRITE_EXTERNAL_STORAGE is checked before
     * the request.
     */
    private String[] mPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Only startSettings(true) uses this code, and every call in this class passes false, so no
     * settings result comes back here.
     */
    private static int REQUEST_CODE_WRITE_SETTINGS = 1001;

    /**
     * The "videoUrl" extra key must match the one read in initBusiness.
     */
    public static void startPreViewActivity(Context context, String videoUrl) {
        Intent intent = new Intent(context, PreViewActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        context.startActivity(intent);

    }

    @Override
    public int bindLayout() {
        steepStatusBar();
        setStatusBarTextColor(false);
        setStatusBarColor(R.color.transparent);
        return R.layout.activity_preview;
    }

    @Override
    public void initView(View view) {
        playerView = findViewById(R.id.playerView);
        playerControlView = findViewById(R.id.playerControlView);
        tv_settingCallShow = findViewById(R.id.tv_settingCallShow);
    }

    @Override
    public void initBusiness(Context context) {
        // The URL is read once here and captured by the click lambda, so the video that gets
        // downloaded is the same one being previewed.
        String videoUrl = getIntent().getStringExtra("videoUrl");

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);//播放全屏

        // One player feeds both views: playerView renders the video and playerControlView drives
        // it.
        player = new ExoPlayer.Builder(mActivity).build();
        playerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(videoUrl);
        player.setMediaItem(mediaItem);
        playerControlView.setPlayer(player);

        // On STATE_ENDED the player seeks back to its default position and plays again, so the
        // preview loops until the activity pauses. Every other state is ignored.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case Player.STATE_ENDED:
                        player.seekToDefaultPosition();
                        player.play();
                        break;
                }
            }

        });
        // prepare must come before play so that loading and playback start as soon as the screen
        // opens.
        player.prepare();
        player.play();

        loadingDialog = new LoadingDialog(mActivity);

        // Non-VIP users are sent to VipActivity and nothing else happens. The permission chain
        // starts only for VIP users.
        tv_settingCallShow.setOnClickListener(v -> {
            if (!VipHelp.isVip()) {
                Intent intent = new Intent(context, VipActivity.class);
                startActivity(intent);
                return;
            }
            checkPermission(videoUrl);
        });

    }

    @Override
    public void initClick(View view) {

    }

    /**
     * Both branches end the same way. Without write-settings access, the system page is opened and
     * the method returns without downloading, so the user has to tap the button again after
     * granting it.
     */
    private void checkPermission(String videoUrl) {
        // This branch runs once write storage access is already held.
        if (hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //已经获取读写权限
            //判断是否有修改系统设置的权限
            if (!isSystemSettingPermission()) {
                startSettings(false);
            } else {
                startDown(videoUrl);
            }
        } else {
            //拿权限
            new WhyPermissionDialog(mActivity).setListener(() -> {
                // The callback goes on to the write-settings check whatever value isOk holds.
                launchPermission(mPermissions, isOk -> {
                    if (!isSystemSettingPermission()) {
                        startSettings(false);
                    } else {
                        startDown(videoUrl);
                    }
                });
            }).show();
        }
    }

    /**
     * The cache file name comes from the URL, so two URLs that yield the same file name share one
     * file under SAVE_FILE_PATH.
     */
    private void startDown(String videoUrl) {
        loadingDialog.show();
        String videoName = CallShowHttp.getFilenameFromURL(videoUrl);
        File file = new File(CallShowHttp.SAVE_FILE_PATH + "/" + videoName);
        // A second tap on the same video finds the non-empty file and skips the network. A
        // zero-length file counts as missing.
        if (file.exists() && file.length() > 0) {
            settingCallShow(file);
        } else {
            // Any leftover file is removed and recreated empty before the download. If
            // createNewFile throws, the error is only printed and the download is still attempted.
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            CallShowHttp.down(videoUrl, file.getAbsolutePath(), new CallShowHttp.OnDownCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current) {

                }

                @Override
                public void onSuccess(File file) {
                    // The scan puts the new file into MediaStore. getUri matches rows by their
                    // stored path, so without the scan settingCallShow would find no Uri.
                    MediaScannerConnection.scanFile(mContext,
                            new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                @Override
                                public void onMediaScannerConnected() {

                                }

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    // This runs on the scanner's callback thread, which is why
                                    // settingCallShow posts its toasts through
                                    // runOnUiThread.
                                    settingCallShow(file.getAbsoluteFile());
                                }
                            });

                }

                @Override
                public void onError(String des) {
                    // A failed download dismisses the dialog and shows the error description in a
                    // toast.
                    loadingDialog.dismiss();
                    toast("设置失败:" + des);
                }
            });

        }
    }

    /**
     * Called either directly from startDown when the cache hits, or from the scanner callback
     * after a download. A null Uri means no media row has a path equal to the file's absolute
     * path.
     */
    private void settingCallShow(File videoFile) {

        //read
        Uri uri = getUri(videoFile.getAbsolutePath());

        if (null == uri) {
            loadingDialog.dismiss();
            runOnUiThread(() -> toast("视频资源不存在!"));
            return;
        }

        // SettingCallShowActivity.settingCallShow builds the same bundle, and it reaches
        // HM_RingtoneHelper unchanged, so keep the two in step.
        Bundle bundle = new Bundle();
        bundle.putInt("RINGTYPE", 1);//响铃
        bundle.putString("appCategory", "settings");
        bundle.putString("StringappSubCategory", "edit");
        bundle.putBoolean("isFollowSystem", false);
        bundle.putString("videoTitel", "test_call_show");

        // The same content Uri is passed for both Uri arguments.
        HM_RingtoneHelper.setRingtoneUri(PreViewActivity.this, uri, uri, bundle, null);
        loadingDialog.dismiss();
        runOnUiThread(() -> toast("设置成功!"));

    }

    /**
     * Below API 23 (M) there is no runtime grant for writing system settings, so the check returns
     * true.
     */
    private boolean isSystemSettingPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * 检查权限
     */
    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 打开设置写入权限界面
     */
    public void startSettings(boolean isForResult) {
        // The "package:" data makes the system settings screen open on this app's own entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!isForResult) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
        }
    }

    /**
     * 根据文件路径在媒体库中查找视频的 content Uri，找不到返回 null
     */
    public Uri getUri(String filePath) {
        Uri videoUri = Uri.parse("content://media/external/video/media");
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE);
        Uri uri = null;
        // On an empty cursor isAfterLast is already true, so the loop is skipped and null is
        // returned.
        cursor.moveToFirst();
        Log.e("TAG", "filePath:" + filePath);
        //如果游标没有读到最后，就继续
        while (!cursor.isAfterLast()) {
            //获得id
            int id = -1;
            int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (dataIndex > -1) {
                String data = cursor.getString(dataIndex);
                Log.e("TAG", "data:" + data);
                // The comparison is a plain string equality, so the same file under another path
                // alias does not match.
                if (filePath.equals(data)) {
                    int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    if (idIndex >= 0) {
                        id = cursor.getInt(idIndex);
                        uri = Uri.withAppendedPath(videoUri, String.valueOf(id));
                        break;
                    }
                }
            }

            //游标移动到下一位
            cursor.moveToNext();
        }
        return uri;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // player is null before initBusiness has run and after onDestroy. Otherwise playback
        // resumes, for example on return from the settings screen.
        if (null == player) {
            return;
        }
        if (!player.isPlaying()) {
            player.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null == player) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped, released and nulled so that later lifecycle callbacks skip it.
        super.onDestroy();
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
