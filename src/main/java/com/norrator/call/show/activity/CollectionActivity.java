/*
 * Shows saved videos in a two-column grid. The adapter starts empty in initBusiness and is
 * refilled from CollectionHelp on every onResume.
 */
package com.norrator.call.show.activity;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrator.call.show.R;
import com.norrator.call.show.adapter.CallShowCollectionAdapter;
import com.norrator.call.show.helper.CollectionHelp;

import java.util.ArrayList;

/**
 * 我的收藏：最新收藏的在最前面
 */
public class CollectionActivity extends CallShowBaseActivity {
    private RecyclerView collectionRecycler;
    private CallShowCollectionAdapter adapter;

    @Override
    public int bindLayout() {
        setStatusBarColor(R.color.black);
        setStatusBarTextColor(false);
        return R.layout.activity_collection;
    }

    @Override
    public void initView(View view) {
        collectionRecycler = $(R.id.collectionRecycler);
        collectionRecycler.setLayoutManager(new GridLayoutManager(mContext, 2));
    }

    @Override
    public void initBusiness(Context context) {
        // The adapter is attached empty here; onCreate always runs before onResume, so the adapter
        // exists when onResume fills it.
        adapter = new CallShowCollectionAdapter(this, new ArrayList<>());
        collectionRecycler.setAdapter(adapter);
    }

    @Override
    public void initClick(View view) {
    }

    @Override
    protected void onResume() {
        // onResume also runs on first display, so this is the only place the data is loaded.
        super.onResume();
        // 从播放页返回时收藏可能已变化
        adapter.setNewData(CollectionHelp.getReverseCollection());
    }
}
