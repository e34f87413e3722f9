/*
 * Copies the bundled asset test_call_show.mp4 to Download/Insta on external storage, plays it in a
 * looping ExoPlayer with a play/pause button, and sets it as the call-show ringtone on tap. If
 * read permission is already held, onCreate copies, scans and plays at once. Otherwise it shows
 * WhyPermissionDialog, requests both storage permissions through launchPermission from
 * StartForResultActivity, and then does the same steps. Tapping rl_setting needs write-settings
 * access. Without it, startSettings(true) opens the system page for a result, and onActivityResult
 * retries settingCallShow or reopens the page. videoFile ties the copy step to both setting paths.
 */
package com.norrator.call.show.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norrator.call.show.R;
import com.norrator.call.show.dialog.WhyPermissionDialog;
import com.norrator.call.show.helper.HM_RingtoneHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingCallShowActivity extends StartForResultActivity {

    private PlayerView playerView;
    private ImageButton btnPlay;
    private ExoPlayer player;
    private RelativeLayout rl_setting;
    /**
     * Built from the external storage root when the class loads. A root of /storage/emulated/0
     * gives /storage/emulated/0/Download/Insta.
     */
    public static final String partFile = Environment.getExternalStorageDirectory() + "/Download/Insta";

    /**
     * Assigned first thing in onCreate, before anything reads it.
     */
    private Activity mActivity;
    private String[] mPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * The default already equals the path copyAssetsFile produces (partFile +
     * "/test_call_show.mp4"), so the field names the right path even before any copy.
     */
    private File videoFile = new File(partFile, "test_call_show.mp4");

    /**
     * Passed by startSettings(true) and matched in onActivityResult.
     */
    private static int REQUEST_CODE_WRITE_SETTINGS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_callshow);
        mActivity = SettingCallShowActivity.this;
        playerView = findViewById(R.id.playerView);
        btnPlay = findViewById(R.id.btnPlay);
        rl_setting = findViewById(R.id.rl_setting);

        // The asset is copied and played right away only if read access is already held.
        if (hasPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The copy runs on the main thread at every creation, deleting and rewriting any
            // earlier copy.
            videoFile = copyAssetsFile();
            Log.e("TAG", "复制成功：" + videoFile.exists() + ",地址：" + videoFile.getAbsolutePath());
            // The scan registers the copy in MediaStore so that getUri can find it later. Its
            // result is only logged.
            MediaScannerConnection.scanFile(this,
                    new String[]{videoFile.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                            Log.e("TAG", "连接...");
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.e("TAG", "完成..." + path + ",uri:" + uri);
                        }
                    });

            // Playback uses the local path directly and does not wait for the scan to finish.
            startPlayer(videoFile.getAbsolutePath());
        } else {
            //拿权限
            new WhyPermissionDialog(mActivity).setListener(() -> {
                // Copying and playback go ahead whatever value isOk holds. If write-settings
                // access is missing, the settings page is opened as a new task at the same time.
                launchPermission(mPermissions, isOk -> {
                    if (!isSystemSettingPermission()) {
                        startSettings(false);
                    }
                    File file = copyAssetsFile();
                    videoFile = file;
                    Log.e("TAG", "复制成功：" + file.exists() + ",地址：" + file.getAbsolutePath());
                    MediaScannerConnection.scanFile(this,
                            new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                                @Override
                                public void onMediaScannerConnected() {
                                    Log.e("TAG", "连接...");
                                }

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.e("TAG", "完成..." + path + ",uri:" + uri);
                                }
                            });
                    startPlayer(file.getAbsolutePath());
                });
            }).show();
        }

        // videoFile names the copy's path before the copy step, so a tap before the permission
        // flow finishes finds the file missing and settingCallShow returns quietly.
        rl_setting.setOnClickListener(v -> {
            // With write-settings access the ringtone is applied at once. Otherwise the page is
            // opened for a result, so onActivityResult can carry on afterwards.
            if (isSystemSettingPermission()) {
                settingCallShow(videoFile.getAbsolutePath());
            } else {
                startSettings(true);
            }
        });
    }

    /**
     * Builds a new player on each call. Each branch of onCreate calls it once, after the copy.
     * Player errors are only logged.
     */
    private void startPlayer(String videoUrl) {
        player = new ExoPlayer.Builder(mActivity).build();
        playerView.setPlayer(player);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);//播放全屏
        MediaItem mediaItem = MediaItem.fromUri(videoUrl);
        player.setMediaItem(mediaItem);
        // On STATE_ENDED the player seeks back to its default position and plays again, so the
        // video loops.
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

            @Override
            public void onPlayerError(PlaybackException error) {
                Log.e("TAG", "error:" + error.errorCode + "," + error.getMessage());
            }
        });

        // Pausing passes true, which loads play_show_anim. Playing passes false, which loads
        // play_hide_anim.
        btnPlay.setOnClickListener(view -> {
            if (player.isPlaying()) {
                player.pause();
                loadInAnim(btnPlay, true);
            } else {
                player.play();
                loadInAnim(btnPlay, false);
            }
        });

        // The button animation starts with false before play, matching the player's state.
        player.prepare();
        loadInAnim(btnPlay, false);
        player.play();
    }


    /**
     * Stops and releases the player, then nulls it so that onResume and onPause skip it.
     */
    private void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * A missing file is logged and the method returns. Otherwise the Uri from getUri is passed on
     * as it is, and it can be null if the scan has not indexed the file yet.
     */
    private void settingCallShow(String videoUrl) {

        if (!new File(videoUrl).exists()) {
            Log.e("TAG", "文件不存在");
            return;
        }

        Uri uri = getUri(videoUrl);
        Log.e("TAG", "uri:" + uri);

        Bundle bundle = new Bundle();
        bundle.putInt("RINGTYPE", 1);//响铃
        bundle.putString("appCategory", "settings");
        bundle.putString("StringappSubCategory", "edit");
        bundle.putBoolean("isFollowSystem", false);
        bundle.putString("videoTitel", "test_call_show");

        HM_RingtoneHelper.setRingtoneUri(SettingCallShowActivity.this, uri, uri, bundle, null);
    }

    /**
     * 根据文件路径在媒体库中查找视频的 content Uri，找不到返回 null
     */
    public Uri getUri(String filePath) {
        // Same lookup as PreViewActivity.getUri: an exact match of the DATA path, the first
        // matching _ID appended to the base Uri, and null when nothing matches. Unlike that
        // version, it does not log each row.
        Uri videoUri = Uri.parse("content://media/external/video/media");
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE);
        Uri uri = null;
        cursor.moveToFirst();
        Log.e("TAG", "filePath:" + filePath);
        //如果游标没有读到最后，就继续
        while (!cursor.isAfterLast()) {
            //获得id
            int id = -1;
            int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (dataIndex > -1) {
                String data = cursor.getString(dataIndex);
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

    /**
     * Fill-after keeps the animation's final state, so the button stays shown or hidden once the
     * animation ends.
     */
    public void loadInAnim(View view, boolean isShow) {
        Animation anim = AnimationUtils.loadAnimation(mActivity, isShow ? R.anim.play_show_anim : R.anim.play_hide_anim);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    /**
     * Below API 23 (M) writing system settings needs no runtime grant, so the check returns true.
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
        // The "package:" data makes the system page open on this app's own entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        if (!isForResult) {
            // A new task would cancel a result at once, so only the plain start takes the flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    settingCallShow(videoFile.getAbsolutePath());
                } else {
                    startSettings(true);
                }
            }
        }
    }


    /**
     * Creates the directory if needed, deletes any old copy and streams the asset across in 1 KB
     * chunks. A 2500-byte asset, for example, is read as 1024, 1024 and 452 bytes and then -1. The
     * File is returned in every case, so callers test exists().
     */
    private File copyAssetsFile() {
        if (!new File(partFile).exists()) {
            new File(partFile).mkdirs();
        }
        String filePath = partFile + "/test_call_show.mp4";
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        InputStream in = null;
        FileOutputStream out = null;
        try {

            in = getAssets().open("test_call_show.mp4");
            out = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            // Closing happens in the finally block, so both streams are closed on success and on
            // failure alike.
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            // A failed or partial copy is removed, so callers find the file missing.
            file.delete();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }


    /**
     * Resumes playback when the activity returns to the front, for example from the settings page.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
        super.onDestroy();
        // The player is released when the activity is destroyed.
        release();
    }
}
