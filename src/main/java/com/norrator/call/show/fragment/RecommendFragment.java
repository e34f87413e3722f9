/*
 * Shows a two-column grid of recommended call-show entries fetched page by page from CallShowHttp,
 * with pull-down refresh and load-more. pageNum and the data list are the shared state: refresh
 * resets both, and each successful response appends to data and advances pageNum only on a full
 * page. The adapter is built over the same list and given it again after each append. getData
 * separately reads local videos from MediaStore into the same entity type.
 */
package com.norrator.call.show.fragment;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.norrator.call.show.R;
import com.norrator.call.show.adapter.CallShowAdapter;
import com.norrator.call.show.entity.CallShowEntity;
import com.norrator.call.show.http.CallShowHttp;
import com.norrator.call.show.http.OnDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecommendFragment extends CallShowBaseFragment {

    private SmartRefreshLayout smartRefresh;
    private RecyclerView recommendRecycler;
    private CallShowAdapter adapter;
    /**
     * Page to request next; starts at 1 and is bumped only after a page of 20 or more items
     * arrives, so a short page is fetched again by nothing.
     */
    private int pageNum=1;

    @Override
    public int bindLayout() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void initView(View view) {
        smartRefresh = view.findViewById(R.id.smartRefresh);
        recommendRecycler = view.findViewById(R.id.recommendRecycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recommendRecycler.setLayoutManager(gridLayoutManager);

        smartRefresh.setEnableRefresh(true);
        // Load-more stays off until the first full page arrives.
        smartRefresh.setEnableLoadMore(false);
        // Pull-down refresh starts again from the first page
        smartRefresh.setOnRefreshListener(refreshLayout -> {
            pageNum = 1;
            // Clearing and notifying before the request keeps old items from mixing with the new
            // first page.
            data.clear();
            adapter.notifyDataSetChanged();
            getCallShowData();
        });
        // Load the next page
        smartRefresh.setOnLoadMoreListener(refreshLayout -> {
            getCallShowData();
        });

        initAdapter();
    }

    @Override
    public void doBusiness(Context context) {
        getCallShowData();
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Created here, passed to CallShowAdapter in initAdapter and again through setNewData, so
     * appended items land in the list the grid shows.
     */
    List<CallShowEntity> data = new ArrayList<>();
    private void getCallShowData() {
        CallShowHttp.getCallShowTJData(mContext, pageNum, new OnDataListener<List<CallShowEntity>>() {
            @Override
            public void onSuccess(List<CallShowEntity> s) {
                // A page of 20 or more counts as full and enables load-more. A shorter page is
                // treated as the last one: its items are shown and load-more ends.
                if (s != null && s.size() >= 20) {
                    pageNum++;
                    smartRefresh.setEnableLoadMore(true);
                } else {
                    smartRefresh.setEnableLoadMore(false);
                }
                if (s != null) {
                    data.addAll(s);
                    if (adapter != null) {
                        adapter.setNewData(data);
                    }
                }
                // Both finish calls run on every response, whichever gesture started it, so
                // neither spinner is left running.
                smartRefresh.finishRefresh();
                smartRefresh.finishLoadMore();
            }

            @Override
            public void onError(String errmsg) {
                toast(errmsg);
                smartRefresh.setEnableLoadMore(false);
                smartRefresh.finishRefresh();
                smartRefresh.finishLoadMore();
            }
        });
    }

    private void initAdapter() {
        adapter = new CallShowAdapter(mActivity, data);

        recommendRecycler.setAdapter(adapter);
    }

    private List<CallShowEntity> getData() {
        List<CallShowEntity> list = new ArrayList<>();
        Cursor cursor = mActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if a column is missing; each row becomes an entity
                // from its id, title, an empty string and the file path in two positions.
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                list.add(new CallShowEntity(id, title, "", data, data));
            }
            cursor.close();
        }
        // Show the newest videos first
        if (list.size() > 0) {
            Collections.reverse(list);
        }
        return list;
    }
}
