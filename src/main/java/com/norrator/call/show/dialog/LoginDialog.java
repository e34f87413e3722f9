/*
 * Bottom-anchored, full-width login sheet with a custom window animation. Its single login button
 * calls the OnOkCallBack set through the chainable setListener, then closes the dialog.
 */
package com.norrator.call.show.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.norrator.call.show.R;

public class LoginDialog extends Dialog {

    private Activity mActivity;
    private OnOkCallBack callBack;

    public LoginDialog(Activity activity) {
        super(activity, R.style.AlphaDialog);
        this.mActivity = activity;
    }

    /**
     * Returns this so it can be chained after construction; the click handler reads the field when
     * the button is tapped, so a listener set after show still takes effect.
     */
    public LoginDialog setListener(OnOkCallBack okCallBack) {
        this.callBack = okCallBack;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_login);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        // 10 / 10 keeps the full display width, for example 1080 pixels stays 1080.
        lp.width = d.getWidth() * 10 / 10; // 宽度为屏幕100%
        window.setAttributes(lp);

        //自定义动画
        window.setWindowAnimations(R.style.BottomDialog_Animation);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        /**初始化控件*/
        initView();
    }

    private void initView(){
        findViewById(R.id.HuaweiIdAuthButton).setOnClickListener(v -> {
            if(callBack != null){
                // The listener runs before dismiss, and with no listener the tap still closes the
                // dialog.
                callBack.onLogin();
            }
            dismiss();
        });
    }
    public interface OnOkCallBack {
        //确定
        void onLogin();
    }
}
