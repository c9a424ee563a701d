/*
 * Settings screen offering logout, password reset, web pages for about-us and feedback, the
 * service and privacy agreement screens, a version label and a developer page entry. Logout first
 * goes through the host's IM logout. Only when that succeeds are the stored user, student, home
 * menu and micro cache cleared, the push alias and tags removed, two events posted and the login
 * screen started. The developer entry is visible when the server type is "dev", and otherwise
 * appears only after a long press on the title.
 */
package com.lorbera.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.AppUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.login.LoginActivity;
import com.lorbera.user.ui.activity.login.SetPwdActivity;
import com.lorbera.user.ui.activity.regist.PrivatePolicyActivity;
import com.lorbera.user.ui.activity.regist.RegistProtocolActivity;
import com.lorbera.user.utils.UserHelper;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.setting, true);
        // long-pressing the title reveals the developer page entry
        mTitleBarView.getTxtTitle().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                $(R.id.tv_dev).setVisibility(View.VISIBLE);
                // Returning true consumes the long press, so no ordinary click is delivered for
                // the same touch.
                return true;
            }
        });
        $(R.id.btn_login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local session data is cleared only after the IM logout reports success; on
                // failure the user stays logged in and sees the message, with 2000 passed as the
                // display duration.
                UserLibManager.getLibListener().onImLogOut(new ApiBase.ResponseMoldel<Boolean>() {

                    @Override
                    public void onFailure(int code, String msg) {
                        mToast.showMessage(msg, 2000);
                    }

                    @Override
                    public void onSuccess(Boolean show) {
                        // Stored data is cleared before the events are posted and the login screen
                        // starts, so any subscriber that reads UserPreferences already finds a
                        // logged-out state.
                        UserPreferences.removeUserInfo();
                        UserPreferences.removeCurrentStudent();
                        UserPreferences.removeHomeMenuList();
                        UserHelper.clearCheckHaveMicroCache();
                        FrameworkLibManager.getLibListener().clearJpushAliasAndTag();
                        // notify the rest of the app about the logout
                        EventBus.getDefault().post(new EventCenter<>(103));
                        EventBus.getDefault().post(new EventCenter<>(-1));
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        // The flag allows starting from mContext; this screen is not finished
                        // here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
        });
        // In dev builds the entry is shown at once; in all other builds it stays GONE until the
        // title long press above makes it visible.
        if (FrameworkLibManager.getLibListener().getServerType().equals("dev")) {
            $(R.id.tv_dev).setVisibility(View.VISIBLE);
        } else {
            $(R.id.tv_dev).setVisibility(View.GONE);
        }
        $(R.id.tv_dev, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host listener supplies the developer page class, and it is passed straight
                // into the Intent.
                Class<?> devPage = UserLibManager.getLibListener().getDevPage();
                Intent intent = new Intent(mContext, devPage);
                startActivity(intent);
            }
        });
        $(R.id.tv_reset_pwd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SetPwdActivity.class);
                // The boolean extra is stored under the key "resetPwd"; it must match the key
                // SetPwdActivity reads.
                intent.putExtra("resetPwd", true);
                startActivity(intent);
            }
        });
        $(R.id.tv_about_us, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages are opened by string key through the host's native web launcher, with null
                // as the third argument.
                FrameworkLibManager.getLibListener().startNativeWeb(mContext, "setting-about-us-sx", null);
            }
        });
        $(R.id.tv_feedback, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrameworkLibManager.getLibListener().startNativeWeb(mContext, "setting-feedback-sx", null);
            }
        });

        $(R.id.tv_fuwu_xieyi, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RegistProtocolActivity.class);
                startActivity(intent);
            }
        });
        $(R.id.tv_yinsi_xieyi, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PrivatePolicyActivity.class);
                startActivity(intent);
            }
        });

        ((TextView) $(R.id.tv_version)).setText("v" + AppUtil.getAppVersionName(mContext));
    }
}
