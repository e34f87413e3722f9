/*
 * Abstract base adapter that sends the library's two-argument convert on to a three-argument one
 * that carries the item's adapter position, so subclasses get the position without reading it from
 * the holder.
 */
package com.norrator.call.show.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class CallShowBaseAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    private Activity mActivity;

    public CallShowBaseAdapter(Activity activity, List<T> dataList, int layoutResId) {
        super(layoutResId, dataList);
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        this.convert(helper, helper.getAdapterPosition(), item);
    }

    public abstract void convert(BaseViewHolder helper, int itemPosition, T item);

}
