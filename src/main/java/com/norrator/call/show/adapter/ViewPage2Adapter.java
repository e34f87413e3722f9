/*
 * Backs a pager of full-page video items. Each page shows the entity's description and a
 * tv_settingCallShow button that reports the page position and entity to an optional
 * OnClickItemListener, and each page root is tagged with its position. The two public helpers
 * animate any given view in or out with play_show_anim and play_hide_anim, keeping its visibility
 * in step with the animation.
 */
package com.norrator.call.show.adapter;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norrator.call.show.R;
import com.norrator.call.show.entity.CallShowEntity;

import java.util.List;

public class ViewPage2Adapter extends BaseQuickAdapter<CallShowEntity, BaseViewHolder> {

    private Activity mActivity;
    /**
     * Read when the button is tapped, so it may be set after binding; when it is null the button
     * does nothing.
     */
    private OnClickItemListener listener;

    public ViewPage2Adapter(Activity activity, List<CallShowEntity> data) {
        super(R.layout.item_exo_video_layout, data);
        this.mActivity = activity;
    }

    public void setListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, CallShowEntity item) {
        final int position = helper.getBindingAdapterPosition();

        TextView tv_des = helper.getView(R.id.tv_des);
        TextView tv_settingCallShow = helper.getView(R.id.tv_settingCallShow);
        tv_des.setText(item.getDescribe());
        helper.itemView.setTag(position);
        tv_settingCallShow.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position,item);
            }
        });
    }

    /**
     * 加载显示动画
     */
    public void loadShowInAnim(View target) {

        // A view that is not VISIBLE draws nothing, so it is made visible first, or the show
        // animation would not be seen.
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

        // Only a view that is visible right now is animated out; an INVISIBLE or GONE view is left
        // as it is, so repeated hide calls do not replay the animation.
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
                // A view animation only changes how the view is drawn, so without setting GONE
                // here the view would appear again once the animation finishes.
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(hideAnim);
    }

    public interface OnClickItemListener {
        void onItemClick(int position, CallShowEntity item);
    }
}
