/*
 * Shows a two-column grid of entries fetched page by page through CallShowHttp, with
 * pull-to-refresh and load-more from SmartRefreshLayout. The data list is shared with the adapter.
 * Each successful response appends to it, and pageNum moves on only after a full page. initView
 * wires the listeners and the adapter before the base class runs doBusiness, which sends the first
 * request for page 1.
 */
package com.norrator.call.show.fragment;

import android.content.Context;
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
import java.util.List;

public class FeaturedFragment extends CallShowBaseFragment {
    private SmartRefreshLayout smartRefresh;
    private RecyclerView featuredRecycler;
    private CallShowAdapter adapter;
    private int pageNum = 1;
    List<CallShowEntity> data = new ArrayList<>();

    @Override
    public void initView(View view) {
        smartRefresh = view.findViewById(R.id.smartRefresh);
        featuredRecycler = view.findViewById(R.id.featuredRecycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        featuredRecycler.setLayoutManager(gridLayoutManager);
        smartRefresh.setEnableRefresh(true);
        // Load-more stays off until a response shows a full page.
        smartRefresh.setEnableLoadMore(false);
        smartRefresh.setOnRefreshListener(refreshLayout -> {
            pageNum = 1;
            // Clearing before the request means a refresh replaces the list instead of appending
            // to it; the grid is told at once, so a failed refresh leaves it empty.
            data.clear();
            adapter.notifyDataSetChanged();
            getCallShowData();
        });
        // Load-more requests pageNum as it stands, which a full page has already moved to the next
        // page.
        smartRefresh.setOnLoadMoreListener(refreshLayout -> getCallShowData());
        initAdapter();
    }

    @Override
    public void doBusiness(Context mContext) {
        getCallShowData();
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_featured;
    }

    @Override
    public void widgetClick(View v) {

    }
    private void getCallShowData() {
        CallShowHttp.getCallShowJXData(mContext,pageNum, new OnDataListener<List<CallShowEntity>>() {
            @Override
            public void onSuccess(List<CallShowEntity> callShowEntities) {
                // A page of 20 or more counts as full and means more may follow. A short, empty or
                // null page ends paging; a short page's items are still shown.
                if (callShowEntities != null && callShowEntities.size() >= 20) {
                    // For example, 20 items on page 1 set pageNum to 2 and turn load-more on. A
                    // following page of 7 items is appended, making 27, and turns it off.
                    pageNum++;
                    smartRefresh.setEnableLoadMore(true);
                }else {
                    smartRefresh.setEnableLoadMore(false);
                }
                if (callShowEntities != null) {
                    data.addAll(callShowEntities);
                    if (adapter != null){
                        // The whole accumulated list is passed to the adapter, not just the new
                        // page.
                        adapter.setNewData(data);
                    }
                }
                // Both finish calls run on success and on error, so the spinner stops whichever
                // gesture, refresh or load-more, started the request.
                smartRefresh.finishRefresh();
                smartRefresh.finishLoadMore();
            }

            @Override
            public void onError(String msg) {
                toast(msg);
                // An error also turns off load-more, so paging resumes only after a refresh brings
                // back a full page.
                smartRefresh.setEnableLoadMore(false);
                smartRefresh.finishRefresh();
                smartRefresh.finishLoadMore();
            }
        });
    }

    private void initAdapter(){
        // The adapter is built on the same data list that onSuccess appends to and the refresh
        // listener clears.
        adapter = new CallShowAdapter(mActivity, data);
        featuredRecycler.setAdapter(adapter);
    }
}
