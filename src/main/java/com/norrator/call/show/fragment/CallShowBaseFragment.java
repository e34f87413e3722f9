/*
 * Base for fragments that inflate a layout chosen by the subclass, pass it to initView, and run
 * doBusiness once per view on the first onResume after the view is made. Clicks sent through
 * onClick reach widgetClick only when at least a second has passed since the last accepted click.
 */
package com.norrator.call.show.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public abstract class CallShowBaseFragment extends Fragment implements View.OnClickListener {
    private View mContextView = null;
    protected Context mContext;
    protected Activity mActivity;

    private boolean isFirstLoad = true;

    public abstract void initView(View view);

    public abstract void doBusiness(Context mContext);

    public abstract int bindLayout();

    public abstract void widgetClick(View v);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, since the framework adds the returned view
        // itself. initView runs before the view is returned, so widgets are found before
        // doBusiness needs them.
        mContextView = inflater.inflate(bindLayout(), container, false);
        mContext = getContext();
        mActivity = getActivity();
        initView(mContextView);
        return mContextView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flag gives a recreated view its own doBusiness call on the next onResume.
        isFirstLoad = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoad) {
            doBusiness(getActivity());
            isFirstLoad = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (fastClick()) {
            widgetClick(v);
        }
    }


    public <T extends View> T $(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * 打印Log
     */
    protected void log(String s) {
        Log.e("TAG", s);
    }

    /**
     * 打印Toast
     */
    protected void toast(String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

    private long lastTime;

    private boolean fastClick() {
        long nowTime = System.currentTimeMillis();
        long interval = 1000;
        // lastTime starts at 0, so the first click passes. After a click accepted at time t, one
        // at t+500 ms is dropped and one at t+1200 ms passes. Dropped clicks do not move lastTime.
        if (nowTime - lastTime <= interval) {
            return false;
        } else {
            lastTime = System.currentTimeMillis();
            return true;
        }
    }

}
