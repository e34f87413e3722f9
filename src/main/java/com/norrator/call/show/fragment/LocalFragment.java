/*
 * Lists videos from the device's MediaStore in a three-column grid and opens PlayerLocalActivity
 * for the tapped one. doBusiness sets up the grid and a refresh listener, then calls autoRefresh,
 * so the first load takes the same path as a pull-to-refresh. Each refresh queries MediaStore on a
 * new background thread and posts the list back to the UI thread. There the first result creates
 * the adapter and later ones replace its data. formatTime turns each video's duration in
 * milliseconds into the hh:mm:ss label shown on its cell.
 */
package com.norrator.call.show.fragment;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.norrator.call.show.R;
import com.norrator.call.show.activity.PlayerLocalActivity;
import com.norrator.call.show.adapter.CallShowBaseAdapter;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.view.GridItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalFragment extends CallShowBaseFragment {
    private SmartRefreshLayout smartRefresh;
    private RecyclerView localRecycler;

    private CallShowBaseAdapter<CallShowEntity> adapter;

    @Override
    public void initView(View view) {
        localRecycler = view.findViewById(R.id.localRecycler);
        smartRefresh = view.findViewById(R.id.smartRefresh);
        // Only pull-to-refresh is used. The whole list comes back from one query, so there is no
        // paging.
        smartRefresh.setEnableLoadMore(false);
    }

    @Override
    public void doBusiness(Context mContext) {
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        layoutManager.isAutoMeasureEnabled();

        GridItemDecoration gridItemDecoration = new GridItemDecoration.Builder(mContext)
                .setHorizontalSpan(10)
                .setVerticalSpan(10)
                .setColorResource(R.color.black)
                .setShowLastLine(false)
                .build();
        // The count check stops a second doBusiness on the same RecyclerView from stacking another
        // divider decoration.
        if (localRecycler.getItemDecorationCount() == 0){
            localRecycler.addItemDecoration(gridItemDecoration);
        }
        localRecycler.setLayoutManager(layoutManager);
        smartRefresh.setOnRefreshListener(refreshLayout -> {
            Thread thread = new Thread(){
                @Override
                public void run() {
                    // The content resolver query and the cursor walk run off the UI thread. Only
                    // the finished list is handed back.
                    List<CallShowEntity> localVideoList = getLocalVideo();
                    mActivity.runOnUiThread(()->{
                        smartRefresh.finishRefresh();
                        // The first result for this view creates the adapter, and later refreshes
                        // only swap its data.
                        if (localRecycler.getAdapter() == null){
                            setAdapter(localVideoList);
                        }else {
                            adapter.setNewData(localVideoList);
                        }
                    });
                }
            };
            thread.start();
        });
        // autoRefresh fires the listener above, which does the first load.
        smartRefresh.autoRefresh();
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_local;
    }

    @Override
    public void widgetClick(View v) {

    }

    private void setAdapter(List<CallShowEntity> localVideoList){
        adapter = new CallShowBaseAdapter<CallShowEntity>(mActivity, localVideoList, R.layout.item_local_video_layout) {
            @Override
            public void convert(BaseViewHolder helper, int position, CallShowEntity entity) {
                ImageView iv_cover = helper.getView(R.id.iv_cover);
                TextView tv_duration = helper.getView(R.id.tv_duration);
                tv_duration.setText(formatTime(entity.getVideoDuration()));
                Glide.with(mActivity).load(entity.getVideoUrl()).into(iv_cover);
                // The click copies the adapter's current list into an ArrayList and passes it,
                // together with the cell's bound position, to the player activity.
                helper.itemView.setOnClickListener(v -> {
                    List<CallShowEntity> data = getData();
                    ArrayList<CallShowEntity> arrayList = new ArrayList<>();
                    arrayList.addAll(data);
                    PlayerLocalActivity.startPlayerActivity(mActivity, helper.getBindingAdapterPosition(),arrayList);
                });
            }
        };
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_layout, null);
        adapter.setEmptyView(emptyView);
        localRecycler.setAdapter(adapter);
    }

    public List<CallShowEntity> getLocalVideo() {
        // With null projection, selection and sort order, this returns every column of every
        // external video row, in the provider's default order.
        Cursor cursor = mActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                null);
        List<CallShowEntity> localVideoList = new ArrayList<>();
        // A null cursor leaves the list empty rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                String video_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                // Each row becomes an entity built from its _ID, DURATION, TITLE and DATA columns,
                // passed in that order.
                CallShowEntity cursorVideo = new CallShowEntity(id, duration, video_name, data);
                localVideoList.add(cursorVideo);
            }
            cursor.close();
        }
        if (localVideoList.size() > 0) {
            // The list ends up in the reverse of the order the provider returned it.
            Collections.reverse(localVideoList);
        }
        return localVideoList;
    }

    /**
     * Returns null for null input. Otherwise it splits ms into whole hours, minutes and seconds,
     * pads each to two digits and joins them with colons. For example, 3,725,000 ms gives hour 1,
     * minute 2 and second 5, so "01:02:05"; 125,000 ms gives "00:02:05". Leftover milliseconds are
     * dropped, and 100 hours or more print every digit.
     */
    public static String formatTime(Long ms) {
        if (ms == null) {
            return null;
        } else {
            Integer ss = 1000;
            Integer mi = ss * 60;
            Integer hh = mi * 60;
            Long hour = ms / hh;
            // minute is taken after removing whole hours, and second after removing hours and
            // minutes, so both stay below 60.
            Long minute = (ms - hour * hh) / mi;
            Long second = (ms - hour * hh - minute * mi) / ss;
            StringBuffer sb = new StringBuffer();
            if (hour > 0) {
                String hourStr = hour >= 10 ? hour + "" : "0" + hour;
                sb.append(hourStr + ":");
            } else {
                // A zero part prints "00" rather than "0", keeping the two-digit layout.
                sb.append("00:");
            }
            if (minute > 0) {
                String minuteStr = minute >= 10 ? minute + "" : "0" + minute;
                sb.append(minuteStr + ":");
            } else {
                sb.append("00:");
            }
            if (second > 0) {
                String secondStr = second >= 10 ? second + "" : "0" + second;
                sb.append(secondStr);
            } else {
                sb.append("00");
            }
            return sb.toString();
        }
    }


}
