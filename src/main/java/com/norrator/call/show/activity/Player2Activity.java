/*
 * Plays a looping playlist of call-show videos with ExoPlayer, from either remote entities or
 * local files. The two start methods pass a list, a chosen index and an isLocal flag. initView
 * restores the list and the chosen item, which the preview button hands to PreViewActivity.
 * initBusiness turns each entity into a media item, starts playback and lets a tap toggle pause.
 * The lifecycle methods pause, resume and finally release the player, and a play button fades in
 * while paused and out on resume.
 */
package com.norrator.call.show.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norrator.call.show.R;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.entity.LocalVideoEntity;

import java.util.ArrayList;
import java.util.List;

public class Player2Activity extends CallShowBaseActivity {
    private PlayerView playerView;
    private ImageButton btnPlay;
    private ExoPlayer player;
    private List<CallShowEntity> mData;
    private List<LocalVideoEntity> mLocalData;
    private CallShowEntity selectData;
    private LocalVideoEntity selectLocalData;
    private int selectIndex;
    private boolean isLocal;
    private TextView tv_preview;

    /**
     * The remote entry point sets isLocal to false, so initView reads the "mData" extra.
     */
    public static void startPlayerActivity(Context mContext, int selectIndex, ArrayList<CallShowEntity> mData) {
        Intent intent = new Intent(mContext, Player2Activity.class);
        intent.putExtra("mData", mData);
        intent.putExtra("isLocal", false);
        intent.putExtra("selectIndex", selectIndex);
        mContext.startActivity(intent);
    }

    /**
     * The caller's isLocal must match the list it sends, because initView reads only the matching
     * extra.
     */
    public static void startPlayerLocalActivity(Context mContext, boolean isLocal, int selectIndex, ArrayList<LocalVideoEntity> mLocalData) {
        Intent intent = new Intent(mContext, Player2Activity.class);
        intent.putExtra("mLocalData", mLocalData);
        intent.putExtra("isLocal", isLocal);
        intent.putExtra("selectIndex", selectIndex);
        mContext.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        steepStatusBar();
        setStatusBarTextColor(false);
        setStatusBarColor(R.color.transparent);
        return R.layout.activity_player2;
    }


    @Override
    public void initView(View savedInstanceState) {
        playerView = findViewById(R.id.playerView);
        btnPlay = findViewById(R.id.btnPlay);
        tv_preview = findViewById(R.id.tv_preview);
        // selectIndex defaults to 0 and must lie inside the list, since get throws for an index
        // outside it.
        selectIndex = getIntent().getIntExtra("selectIndex", 0);
        isLocal = getIntent().getBooleanExtra("isLocal", false);
        if (isLocal) {
            mLocalData = (List<LocalVideoEntity>) getIntent().getSerializableExtra("mLocalData");
            selectLocalData = mLocalData.get(selectIndex);

        } else {
            mData = (List<CallShowEntity>) getIntent().getSerializableExtra("mData");
            selectData = mData.get(selectIndex);
        }
        // The preview receives the local file path in local mode and the remote video URL
        // otherwise.
        tv_preview.setOnClickListener(v -> PreViewActivity.startPreViewActivity(mContext, isLocal?selectLocalData.getLocalPath():selectData.getVideoUrl()));
    }

    @Override
    public void initBusiness(Context mContext) {
        player = new ExoPlayer.Builder(mContext).build();
        // Zoom mode fills the view and crops the video to keep its aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.setPlayer(player);
        List<MediaItem> mediaItems = new ArrayList<>();
        if (isLocal) {
            // Each item carries the entity id as its media id and the title as its tag, and the
            // transition listener logs both.
            for (LocalVideoEntity localVideoEntity : mLocalData) {
                MediaItem mediaItem = new MediaItem.Builder()
                        .setUri(Uri.parse(localVideoEntity.getLocalPath()))
                        .setMediaId(String.valueOf(localVideoEntity.getId()))
                        .setTag(localVideoEntity.getLocalTitle())
                        .build();
                mediaItems.add(mediaItem);
            }
        } else {
            for (CallShowEntity callShowEntity : mData) {
                MediaItem mediaItem = new MediaItem.Builder()
                        .setUri(Uri.parse(callShowEntity.getVideoUrl()))
                        .setMediaId(String.valueOf(callShowEntity.getVideoId()))
                        .setTag(callShowEntity.getVideoTitle())
                        .build();
                // Remote items go straight into the player, so mediaItems stays empty in this
                // branch and the bulk add below only adds local items.
                player.addMediaItem(mediaItem);
            }
        }
        player.addMediaItems(mediaItems);
        // Repeat-all loops the whole list, going from the last item back to the first.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
        player.addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, @Player.MediaItemTransitionReason int reason) {
                String mediaId = mediaItem.mediaId;
                Uri mediaUri = mediaItem.localConfiguration.uri;
                Log.e("TAG", "tag:" + mediaItem.localConfiguration.tag + ",reason:" + reason + ",mediaId:" + mediaId + ",mediaUri:"+mediaUri);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    // If the ended state is still reached, playback restarts from the current
                    // item's default position.
                    player.seekToDefaultPosition();
                    player.play();
                }
            }
        });
        player.prepare();
        player.play();


        playerView.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
                loadShowInAnim(btnPlay);
            } else {
                //重新播放
                if (player.getPlaybackState() == Player.STATE_ENDED || player.getPlaybackState() == Player.STATE_IDLE) {
                    MediaItem mediaItem = player.getCurrentMediaItem();
                    if (mediaItem != null) {
                        player.setMediaItem(mediaItem);
                    }
                    player.prepare();
                }
                player.play();
                loadHideInAnim(btnPlay);
            }
        });
    }


    @Override
    public void initClick(View view) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The player is null before initBusiness and after onDestroy, so both cases are skipped
        // here.
        if (player != null && !player.isPlaying()) {
            player.play();
            loadHideInAnim(btnPlay);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            player.pause();
            loadShowInAnim(btnPlay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放资源
        if (player != null) {
            // Stop and release free the player's resources, and clearing the field makes the null
            // checks in onResume and onPause skip a released player.
            player.stop();
            player.release();
            player = null;
        }
    }


    public void loadShowInAnim(View view) {
        // The view is made visible before animating, so the fade-in shows even if an earlier hide
        // left it gone.
        if (view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.play_show_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(animation);
    }

    public void loadHideInAnim(View view) {
        // Visibility is restored first so the fade-out can play, and the end listener then sets
        // GONE so the hidden button takes no touches.
        if (view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.play_hide_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }
}
