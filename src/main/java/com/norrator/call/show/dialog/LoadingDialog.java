/*
 * Centered loading dialog that sizes itself to 70% of the screen width and shows an optional
 * message in place of the layout's default text. The back key can cancel it but a touch outside
 * cannot.
 */
package com.norrator.call.show.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.norrator.call.show.R;

public class LoadingDialog extends Dialog {

    private Activity mActivity;

    private String message;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    public LoadingDialog(Activity activity, String msg) {
        super(activity);
        this.mActivity = activity;
        this.message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(AppCompatResources.getDrawable(mActivity,R.drawable.white_30_bg_shape));
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        // Integer math multiplies before dividing: a display 1080 pixels wide gives 1080 * 7 / 10
        // = 756 pixels.
        lp.width = d.getWidth() * 7 / 10; // 宽度为屏幕70%
        window.setAttributes(lp);
        // A touch outside does not close the dialog, but the back key still cancels it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        /**初始化控件*/
        TextView tv_message = findViewById(R.id.tv_message);

        // A null or empty message leaves the tv_message text defined in dialog_loading unchanged.
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        }
    }
}
