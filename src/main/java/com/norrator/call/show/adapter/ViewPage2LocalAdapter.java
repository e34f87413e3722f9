/*
 * Adapter for local video pages whose binding only tags each page's root view with its adapter
 * position; no data from the entity is written into the view. Its show and hide helpers match
 * ViewPage2Adapter's. Show makes the view visible and plays play_show_anim, and hide plays
 * play_hide_anim on a visible view, then sets it GONE.
 */
package com.norrator.call.show.adapter;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norrator.call.show.R;
import com.norrator.call.show.entity.CallShowEntity;

import java.util.List;

public class ViewPage2LocalAdapter extends BaseQuickAdapter<CallShowEntity, BaseViewHolder> {

    private Activity mActivity;

    public ViewPage2LocalAdapter(Activity activity, List<CallShowEntity> data) {
        super(R.layout.item_exo_video_local_layout, data);
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, CallShowEntity item) {
        // The tag is the only state bound for each item, so a caller that holds a position can
        // find the page view by that tag.
        final int position = helper.getAdapterPosition();
        helper.itemView.setTag(position);
    }

    /**
     * 加载显示动画
     */
    public void loadShowInAnim(View target) {

        if (target.getVisibility() != View.VISIBLE) {
            target.setVisibility(View.VISIBLE);
        }

        Animation showAnim = AnimationUtils.loadAnimation(mContext, R.anim.play_show_anim);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(showAnim);
    }

    /**
     * 加载隐藏动画
     */
    public void loadHideInAnim(View target) {

        // Views that are not visible are left alone, so an INVISIBLE view stays INVISIBLE instead
        // of being turned GONE.
        if (target.getVisibility() != View.VISIBLE) {
            return;
        }

        Animation hideAnim = AnimationUtils.loadAnimation(mContext, R.anim.play_hide_anim);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility becomes GONE only when the animation ends, because the animation
                // alone does not change the view's real visibility.
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(hideAnim);
    }
}
