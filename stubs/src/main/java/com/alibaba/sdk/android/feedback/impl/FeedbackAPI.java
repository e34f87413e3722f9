// Stand-in for Alibaba's feedback service: its remote feedback screen is not rebuilt; opening it
// is recorded and logged.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

public class FeedbackAPI {
    public static int openedCount;

    public static void openFeedbackActivity() {
        openedCount++;
        Log.i("FeedbackAPI", "feedback screen asked for");
    }
}
