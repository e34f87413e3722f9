/*
 * Fragment that only supplies the ringing-tone layout to CallShowBaseFragment; its view setup,
 * business and click hooks are all left empty.
 */
package com.norrator.call.show.fragment;

import android.content.Context;
import android.view.View;

import com.norrator.call.show.R;

public class RingingFragment extends CallShowBaseFragment {
    @Override
    public int bindLayout() {
        return R.layout.fragment_ringing_tone;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void doBusiness(Context context) {

    }

    @Override
    public void widgetClick(View v) {

    }
}
