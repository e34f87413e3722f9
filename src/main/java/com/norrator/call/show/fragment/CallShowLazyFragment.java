/*
 * Alternative base fragment that inflates the subclass layout and passes it to initView like
 * CallShowBaseFragment, but holds doBusiness back until the fragment is both resumed and not
 * hidden. onResume and onHiddenChanged check the same isLoad flag, so whichever of them finds both
 * conditions true makes the one call. onDestroyView clears the flag, so a new view loads again.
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

/**
 * Base fragment that calls doBusiness only once it is resumed and not hidden, once per view
 * lifetime.
 */
public abstract class CallShowLazyFragment extends Fragment {
    private View mContextView;
    protected Context mContext;
    protected Activity mActivity;
    private boolean isLoad = false;

    @Override
    public void onResume() {
        super.onResume();
        // isHidden covers fragments shown and hidden with the show and hide calls. A hidden
        // fragment waits until it is shown (onHiddenChanged) or resumed while visible.
        if (!isLoad && !isHidden()) {
            lazyLoad();
            isLoad = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers a fragment that was resumed while hidden: showing it later triggers the load
        // here. isResumed stops a load before onResume has run.
        if (!isLoad && !hidden && isResumed()) {
            lazyLoad();
            isLoad = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContextView = inflater.inflate(bindLayout(), container, false);
        mContext = getContext();
        mActivity = getActivity();
        initView(mContextView);
        return mContextView;
    }

    public abstract void initView(View view);

    public abstract void doBusiness(Activity activity);

    public abstract int bindLayout();

    /**
     * 懒加载实现业务
     */
    private void lazyLoad() {
        // mActivity is set in onCreateView. Both callers run only while the fragment is resumed,
        // which comes after view creation, so it is set by then.
        doBusiness(mActivity);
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
        if (nowTime - lastTime <= interval) {
            return false;
        } else {
            lastTime = System.currentTimeMillis();
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoad = false;
    }


}
