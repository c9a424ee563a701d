/*
 * Edits the work unit in a UserDetailModel and also toggles a server-side visibility setting.
 * Editing works like the introduction screen: the model arrives in the "user_detail" extra, the
 * field is pre-filled, and confirm sends a copy with only the work unit changed through
 * ApiUser.updateParentInfo, returning it with RESULT_OK. In parallel, loadStatus fetches the
 * visibility state for scene 2 from ApiFamilySchool and keeps it in iv_visible's tag. Tapping
 * ll_state flips the state at once, uses ll_state's tag as a busy flag while the update runs, and
 * restores the old image if it fails.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiFamilySchool;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserDetailModel;
import com.lorbera.user.model.UserWhiteModel;

public class UserDetailUnitActivity extends BaseActivity {
    private EditText et_user_introduction;
    private View ll_state;
    private ImageView iv_visible;
    private UserDetailModel userDetail;

    public static void startActivityForResult(Activity activity, UserDetailModel model) {

        Intent intent = new Intent(activity, UserDetailUnitActivity.class);
        intent.putExtra("user_detail", model);
        // On success the caller gets the updated model in the "user_detail" extra with RESULT_OK.
        activity.startActivityForResult(intent, UserDetailActivity.REQUEST_CODE_INTRODUCE);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Stays null if the extra is absent, so the field starts empty.
        userDetail = (UserDetailModel) extras.getSerializable("user_detail");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_detail_company;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.user_detail_company, true);
        et_user_introduction = $(R.id.et_user_introduction);
        et_user_introduction.setHint(R.string.user_detail_company_hint);

        ll_state = $(R.id.ll_state);
        iv_visible = $(R.id.iv_visible);

        if (userDetail != null) {
            // A null work unit is shown as an empty field.
            et_user_introduction.setText(userDetail.getWork_unit() == null ? "" : userDetail.getWork_unit());
        }

        mTitleBarView.setRightText("确定", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that whitespace-only input is rejected below.
                String workUnit = et_user_introduction.getText().toString().trim();
                if (TextUtils.isEmpty(workUnit)) {
                    mToast.showMessage("请填写单位名称");
                    return;
                }

                updateUserInfo(workUnit);
            }
        });

        ll_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatus();
            }
        });

        // Scene 2 is the same value that changeStatus passes to updateUserWhite.
        loadStatus(2);
    }

    private void loadStatus(int scene) {
        // The icon stays hidden until the state arrives; on failure it stays hidden and its tag
        // stays null, which makes changeStatus ignore taps.
        iv_visible.setVisibility(View.GONE);

        ApiFamilySchool.getUserWhite(mContext, scene, new ApiBase.ResponseMoldel<UserWhiteModel>() {
            @Override
            public void onSuccess(UserWhiteModel model) {
                iv_visible.setVisibility(View.VISIBLE);
                // The tag holds the server state as an Integer, which changeStatus reads back as
                // the current value.
                iv_visible.setTag(model.getState());
                changeStatusImage(model.getState());
            }

            @Override
            public void onFailure(int ret, String msg) {
            }
        });
    }

    private void changeStatusImage(int state) {
        // Only 1 counts as visible; every other value shows the off image.
        if (state == 1) {
            iv_visible.setImageResource(R.drawable.user_detail_visible_on);
        } else {
            iv_visible.setImageResource(R.drawable.user_detail_visible_off);
        }
    }

    private void changeStatus() {
        // The "loading" tag is set while an update is in flight, so a second tap gets a toast
        // instead of sending another request.
        if (ll_state.getTag() != null && ll_state.getTag().equals("loading")) {
            mToast.showMessage("正在修改中，请稍后");
            return;
        }

        // visibility state not loaded yet
        if (iv_visible.getTag() == null) {
            return;
        }

        // The tag is an Integer set by loadStatus or by a successful update, unboxed here.
        final int status = (int) iv_visible.getTag();
        // Toggles between 1 and 0; any value other than 1 becomes 1.
        final int toStatus = (status == 1 ? 0 : 1);
        ll_state.setTag("loading");
        // The image changes before the server answers, but the tag is updated only on success, so
        // on failure status still holds the value to restore.
        changeStatusImage(toStatus);

        ApiFamilySchool.updateUserWhite(mContext, 2, toStatus, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object res) {
                ll_state.setTag(null);
                iv_visible.setTag(toStatus);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Restores the old image and clears the busy flag so the user can try again.
                changeStatusImage(status);
                ll_state.setTag(null);
                mToast.showMessage(msg);
            }
        });
    }

    private void updateUserInfo(String workUnit) {
        // A fresh model with only the work unit replaced leaves userDetail as it was if the
        // request fails.
        UserDetailModel model = new UserDetailModel();
        model.setImage_url(userDetail.getImage_url());
        model.setUsername(userDetail.getUsername());
        model.setWork_unit(workUnit);
        model.setFamily_address(userDetail.getFamily_address());
        model.setIntroduce(userDetail.getIntroduce());

        updateUserInfo(model);
    }

    private void updateUserInfo(final UserDetailModel detail) {
        mDialog.showLoadingDialog();
        ApiUser.updateParentInfo(mContext, detail.getImage_url(), detail.getWork_unit(), detail.getFamily_address(), detail.getIntroduce(),
                new ApiBase.ResponseMoldel<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        mDialog.closeDialog();
                        mToast.showMessage("修改成功");
                        // The edited model replaces the held one only after the server accepts it,
                        // and is returned to the caller.
                        userDetail = detail;

                        Intent intent = new Intent();
                        intent.putExtra("user_detail", userDetail);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int ret, String msg) {
                        mDialog.closeDialog();
                        // On failure the server message is shown and the screen stays open.
                        mDialog.showMsgDialog(null, msg);
                    }
                });
    }
}
