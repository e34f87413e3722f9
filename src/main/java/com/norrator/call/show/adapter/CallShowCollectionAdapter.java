/*
 * Binds cells the same way as CallShowAdapter and adds a collection icon. Tapping the cell opens
 * PlayerActivity at this index with a copy of the list. Tapping the icon removes the item through
 * CollectionHelp and reloads the adapter from CollectionHelp.getReverseCollection().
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
import com.norrator.call.show.helper.CollectionHelp;

import java.util.ArrayList;
import java.util.List;

public class CallShowCollectionAdapter extends BaseQuickAdapter<CallShowEntity, BaseViewHolder> {

    private Activity mActivity;

    public CallShowCollectionAdapter(Activity activity, List<CallShowEntity> data) {
        super(R.layout.item_call_show_collection_layout, data);
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, CallShowEntity item) {

        // Read once per bind; the cell's click lambda uses this value rather than reading the
        // holder's position again.
        int position = helper.getBindingAdapterPosition();

        ImageView img_cover = helper.getView(R.id.img_cover);
        TextView tv_title = helper.getView(R.id.tv_title);
        ImageView img_collection = helper.getView(R.id.img_collection);
        tv_title.setText(item.getVideoTitle());

        Glide.with(mActivity).load(item.getCoverUrl()).into(img_cover);

        helper.itemView.setOnClickListener((v) -> {

            List<CallShowEntity> data = getData();
            ArrayList<CallShowEntity> dataList = new ArrayList<>();
            dataList.addAll(data);

            PlayerActivity.startPlayerActivity(mActivity, position, dataList);
        });

        // After the removal the whole data set is replaced rather than one row being removed, so
        // every cell is bound again from the list CollectionHelp returns once the item is gone.
        img_collection.setOnClickListener((v) -> {
            CollectionHelp.removeCollection(item);
            setNewData(CollectionHelp.getReverseCollection());
        });
    }

}
