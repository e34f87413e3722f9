/*
 * Centered confirmation dialog, 80% of the screen width, built on the dialog_delete layout. Its ok
 * button closes the dialog and then notifies the OnOkCallBack, while cancel only closes it. Back
 * and outside touches are both turned off, so these two buttons are the only way out.
 */
package com.norrator.call.show.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrator.call.show.R;

public class LoginOutDialog extends Dialog {

    private Activity mActivity;
    private OnOkCallBack callBack;
    private TextView tv_ok,tv_cancel;

    public LoginOutDialog(Activity activity) {
        super(activity, R.style.AlphaDialog);
        this.mActivity = activity;
    }

    public LoginOutDialog setListener(OnOkCallBack okCallBack) {
        this.callBack = okCallBack;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_delete);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        // On a display 1080 pixels wide, 1080 * 8 / 10 = 864 pixels.
        lp.width = d.getWidth() * 8 / 10; // 宽度为屏幕80%
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        /**初始化控件*/
        initView();
    }

    private void initView(){
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(v -> {
            // Dismiss runs before the callback, so the callback runs with this dialog already
            // closing; with a null callback, ok acts like cancel.
            dismiss();
            if(callBack != null){
                callBack.onClick();
            }
        });
        tv_cancel.setOnClickListener(v -> {
            dismiss();
        });
    }
    public interface OnOkCallBack {
        //确定
        void onClick();
    }
}
