/*
 * Binds each CallShowEntity to a list cell that shows its title and a cover loaded by Glide, and a
 * tap opens PlayerActivity with the tapped index and a copy of the whole list.
 */
package com.norrator.call.show.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norrator.call.show.R;
import com.norrator.call.show.activity.PlayerActivity;
import com.norrator.call.show.entity.CallShowEntity;

import java.util.ArrayList;
import java.util.List;

public class CallShowAdapter extends BaseQuickAdapter<CallShowEntity, BaseViewHolder> {

    private Activity mActivity;

    public CallShowAdapter(Activity activity, List<CallShowEntity> data) {
        super(R.layout.item_call_show_layout, data);
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, CallShowEntity item) {

        // The position is read once per bind and used later by the click lambda, so the player
        // opens at the index this cell had when it was last bound.
        int position = helper.getBindingAdapterPosition();

        ImageView img_cover = helper.getView(R.id.img_cover);
        TextView tv_title = helper.getView(R.id.tv_title);
        tv_title.setText(item.getVideoTitle());

        Glide.with(mActivity).load(item.getCoverUrl()).into(img_cover);

        helper.itemView.setOnClickListener((v) -> {

            List<CallShowEntity> data = getData();
            // Copies the adapter's data into a new ArrayList so the list handed to the player does
            // not change when this adapter's data is replaced later.
            ArrayList<CallShowEntity> dataList = new ArrayList<>();
            dataList.addAll(data);

            PlayerActivity.startPlayerActivity(mActivity, position, dataList);

        });
    }

}
