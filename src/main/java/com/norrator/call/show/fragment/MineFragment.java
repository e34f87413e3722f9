/*
 * Drives the profile screen, switching between a signed-out state with the Huawei ID sign-in
 * button and a signed-in state with avatar, display name and a sign-out row, and showing VIP or
 * non-VIP widgets. initView looks up every view and doBusiness attaches listeners to them, so
 * initView has to run first. Sign-in tries a silent Huawei ID sign-in and falls back to an
 * interactive screen launched through MainActivity. Sign-in results, sign-out and onResume all end
 * in setUserInfo.
 */
package com.norrator.call.show.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.apps.hw.hms.HWLoginCallback;
import com.apps.hw.hms.HWLoginEntity;
import com.apps.hw.hms.HWLoginHelp;
import com.apps.hw.hms.HWLoginOutCallback;
import com.bumptech.glide.Glide;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.hwid.ui.HuaweiIdAuthButton;
import com.norrator.call.show.R;
import com.norrator.call.show.activity.AboutActivity;
import com.norrator.call.show.activity.CollectionActivity;
import com.norrator.call.show.activity.HtmlActivity;
import com.norrator.call.show.activity.MainActivity;
import com.norrator.call.show.activity.VipActivity;
import com.norrator.call.show.dialog.LoginOutDialog;
import com.norrator.call.show.helper.VipHelp;

public class MineFragment extends CallShowBaseFragment {
    private ImageView iv_img, iv_head;
    private TextView tv_name;
    private LinearLayout ll_name, ll_collection, ll_order, ll_gmjl, ll_kefu, ll_about, ll_feedback, ll_loginOut, ll_auto, ll_cancel;
    /**
     * Created and initialised with the host activity in initView; hwLogin and the sign-out
     * listener both depend on it, so they must not run before initView.
     */
    private HWLoginHelp hwLoginHelp;
    private HuaweiIdAuthButton huaweiIdAuthButton;
    private View line_out;
    private ImageView iv_vip_card;

    @Override
    public int bindLayout() {
        return R.layout.fragment_mine;
    }


    @Override
    public void initView(View view) {
        iv_img = view.findViewById(R.id.iv_img);
        iv_head = view.findViewById(R.id.iv_head);
        tv_name = view.findViewById(R.id.tv_name);
        ll_name = view.findViewById(R.id.ll_name);
        huaweiIdAuthButton = view.findViewById(R.id.HuaweiIdAuthButton);
        ll_collection = view.findViewById(R.id.ll_collection);
        ll_order = view.findViewById(R.id.ll_order);
        ll_gmjl = view.findViewById(R.id.ll_gmjl);
        ll_kefu = view.findViewById(R.id.ll_kefu);
        ll_about = view.findViewById(R.id.ll_about);
        ll_feedback = view.findViewById(R.id.ll_feedback);
        ll_loginOut = view.findViewById(R.id.ll_loginOut);
        line_out = view.findViewById(R.id.line_out);
        iv_vip_card = view.findViewById(R.id.iv_vip_card);
        ll_auto = view.findViewById(R.id.ll_auto);
        ll_cancel = view.findViewById(R.id.ll_cancel);

        hwLoginHelp = new HWLoginHelp();
        hwLoginHelp.init(mActivity);

        // Both rows open an in-app web page through HtmlActivity.startWeb with a fixed address and
        // the page title.
        ll_auto.setOnClickListener(v -> {
            HtmlActivity.startWeb(mActivity, "https://callshow.example/html/renewal.html", "自动续费服务协议");
        });
        ll_cancel.setOnClickListener(v -> {
            HtmlActivity.startWeb(mActivity, "https://callshow.example/html/unsubscribe.html ", "如何解除自动续费");
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state is read again on every resume, so a change made elsewhere shows up on
        // return; a null from HWLoginHelp.getLoginInfo puts the screen in the signed-out state.
        setUserInfo(HWLoginHelp.getLoginInfo());

        // The purchase card and iv_img always take opposite visibility: a VIP user sees iv_img and
        // no card, anyone else sees the card and no iv_img.
        iv_vip_card.setVisibility(VipHelp.isVip() ? View.GONE : View.VISIBLE);
        boolean vip = VipHelp.isVip();
        iv_img.setVisibility(vip ? View.VISIBLE : View.GONE);
    }

    /**
     * Null means signed out. With an entity, the avatar is loaded only when a photo URL is
     * present, so an empty URL leaves iv_head showing whatever it already holds.
     */
    public void setUserInfo(HWLoginEntity entity) {
        if (entity != null) {
            if (!TextUtils.isEmpty(entity.getPhotoUrl())) {
                Glide.with(mActivity).load(entity.getPhotoUrl()).into(iv_head);
            }
            huaweiIdAuthButton.setVisibility(View.GONE);
            ll_name.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText(entity.getDisplayName());
            ll_loginOut.setVisibility(View.VISIBLE);

            line_out.setVisibility(View.VISIBLE);
        } else {
            huaweiIdAuthButton.setVisibility(View.VISIBLE);
            ll_loginOut.setVisibility(View.GONE);

            ll_name.setVisibility(View.GONE);
            tv_name.setVisibility(View.GONE);

            line_out.setVisibility(View.GONE);
        }
    }

    /**
     * Success updates the screen directly, while failure hands back an Intent for the interactive
     * sign-in screen.
     */
    private void hwLogin() {
        hwLoginHelp.silentSignInByHwId(new HWLoginCallback() {
            @Override
            public void onSuccess(HWLoginEntity accountInfo) {
                toast("登录成功");
                setUserInfo(accountInfo);
            }

            @Override
            public void onFailed(Intent intent, int code, String msg) {
                // Silent sign-in failed: fall back to the interactive sign-in screen
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).launch(intent, (resultCode, data) -> {
                        // Only a RESULT_OK return is parsed, so a cancelled screen changes
                        // nothing; and when the host is not MainActivity the launch is skipped, so
                        // a failed silent sign-in ends with no feedback.
                        if (resultCode == Activity.RESULT_OK) {
                            Task<AuthAccount> task = AccountAuthManager.parseAuthResultFromIntent(data);
                            // On a failed task the exception is cast to ApiException and its
                            // status code goes to both the log and the toast.
                            if (task.isSuccessful()) {
                                AuthAccount authAccount = task.getResult();
                                HWLoginEntity entity = HWLoginHelp.dealWithResultOfSignIn(authAccount);
                                setUserInfo(entity);
                                toast("登录成功");
                            } else {
                                Log.e("TAG", "登录失败 : " + ((ApiException) task.getException()).getStatusCode());
                                toast("登录失败，" + ((ApiException) task.getException()).getStatusCode());
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    public void doBusiness(Context context) {
        iv_vip_card.setOnClickListener(v -> startActivity(new Intent(context, VipActivity.class)));
        ll_collection.setOnClickListener(v -> startActivity(new Intent(context, CollectionActivity.class)));
        ll_order.setOnClickListener(v -> {
            toast("我的订单");
        });
        ll_gmjl.setOnClickListener(v -> {
            toast("购买记录");
        });
        ll_kefu.setOnClickListener(v -> {
            toast("我的客服");
        });
        ll_about.setOnClickListener(v -> startActivity(new Intent(context, AboutActivity.class)));
        ll_feedback.setOnClickListener(v -> {
            FeedbackAPI.openFeedbackActivity();
        });
        // Sign-out starts only after the user confirms in LoginOutDialog; on success
        // setUserInfo(null) shows the signed-out state, on failure the screen stays as it was.
        ll_loginOut.setOnClickListener(v -> {
            new LoginOutDialog(mActivity).setListener(() -> {
                hwLoginHelp.signOut(new HWLoginOutCallback() {
                    @Override
                    public void onSuccess() {
                        setUserInfo(null);
                        toast("退出登录");
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        Log.e("TAG", "退出登录失败 : " + message);
                        toast("退出登录失败");
                    }
                });
            }).show();
        });

        // The button is visible only in the signed-out state set by setUserInfo.
        huaweiIdAuthButton.setOnClickListener(v -> {
            hwLogin();
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Subject and body are added only when non-empty, and a chooser is shown so the user picks the
     * mail app; for example title "Hi" with empty content adds EXTRA_SUBJECT but no EXTRA_TEXT.
     */
    public void sendEmail2(Context context, String email, String title, String content) {
        Uri uri = Uri.parse("mailto:" + email);
        final Intent intent = new Intent("android.intent.action.SENDTO", uri);

        intent.putExtra(Intent.EXTRA_EMAIL,email);
        if (!(TextUtils.isEmpty(title))) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (!(TextUtils.isEmpty(content))) {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        context.startActivity(Intent.createChooser(intent, "Select mailbox"));
    }
}
