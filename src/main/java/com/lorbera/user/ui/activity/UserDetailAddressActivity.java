/*
 * Edits the family address and visibility state type 3 of a profile passed in by
 * UserDetailActivity. The static starter puts the current model under USER_DETAIL, and
 * getBundleExtras reads it back before initViewsAndEvents fills the field. On confirm, a non-empty
 * trimmed address is merged into a copy of the model and saved with updateParentInfo. On success
 * the copy is returned as the result and the screen closes. The visibility toggle is saved on its
 * own, right away.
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

public class UserDetailAddressActivity extends BaseActivity {
    /**
     * Read from the extras and possibly null, in which case the field starts empty.
     */
    private UserDetailModel userDetail;
    private EditText et_user_introduction;
    private View ll_state;
    private ImageView iv_visible;

    /**
     * Uses REQUEST_CODE_INTRODUCE, so UserDetailActivity handles the returned model in that
     * branch.
     */
    public static void startActivityForResult(Activity activity, UserDetailModel userDetailModel) {
        Intent intent = new Intent(activity, UserDetailAddressActivity.class);
        intent.putExtra(UserDetailActivity.USER_DETAIL, userDetailModel);
        activity.startActivityForResult(intent, UserDetailActivity.REQUEST_CODE_INTRODUCE);
    }


    @Override
    protected void getBundleExtras(Bundle extras) {
        userDetail = (UserDetailModel) extras.getSerializable(UserDetailActivity.USER_DETAIL);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_detail_company;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.user_detail_address, true);
        et_user_introduction = (EditText) $(R.id.et_user_introduction);
        et_user_introduction.setHint(R.string.user_detail_address_hint);
        ll_state = $(R.id.ll_state);
        iv_visible = (ImageView) $(R.id.iv_visible);
        if (userDetail != null) {
            et_user_introduction.setText((userDetail.getFamily_address() == null) ? "" : userDetail.getFamily_address());
        }
        // The text is trimmed before the check, so whitespace alone counts as empty and gets a
        // toast instead of a save.
        mTitleBarView.setRightText("确定", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = et_user_introduction.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    mToast.showMessage("请填写家庭住址");
                } else {
                    updateUserInfo(address);
                }
            }
        });

        ll_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatus();
            }
        });
        loadStatus(3);
    }


    /**
     * The icon stays hidden, and its tag null, until the state arrives. On failure both stay that
     * way, and changeStatus then returns early.
     */
    private void loadStatus(final int type) {
        iv_visible.setVisibility(View.GONE);
        ApiFamilySchool.getUserWhite(mContext, type, new ApiBase.ResponseMoldel<UserWhiteModel>() {
            @Override
            public void onSuccess(UserWhiteModel model) {
                iv_visible.setVisibility(View.VISIBLE);
                iv_visible.setTag(model.getState());
                changeStatusImage(model.getState());
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }

    private void changeStatusImage(int status) {
        if (status == 1)
            iv_visible.setImageResource(R.drawable.user_detail_visible_on);
        else
            iv_visible.setImageResource(R.drawable.user_detail_visible_off);
    }

    /**
     * Same optimistic toggle as the profile screen, but for type 3, with the "loading" tag on
     * ll_state. Example: with tag 0, newStatus is 1 and the on icon shows at once. On failure the
     * off icon returns and the tag stays 0.
     */
    private void changeStatus() {
        if (ll_state.getTag() != null && ll_state.getTag().equals("loading")) {
            mToast.showMessage("正在修改中，请稍后");
            return;
        }
        // state not loaded yet
        if (iv_visible.getTag() == null) {
            return;
        }
        final int status = (Integer) iv_visible.getTag();
        int newStatus;
        if (status == 1) {
            newStatus = 0;
        } else {
            newStatus = 1;
        }

        ll_state.setTag("loading");
        changeStatusImage(newStatus);
        final int toStatus = newStatus;
        ApiFamilySchool.updateUserWhite(mContext, 3, newStatus, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                ll_state.setTag(null);
                iv_visible.setTag(toStatus);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                changeStatusImage(status);
                ll_state.setTag(null);
                mToast.showMessage(message);
            }
        });
    }

    /**
     * Copies every other field from userDetail, so the save changes only the address.
     */
    private void updateUserInfo(String address) {
        UserDetailModel newUserDetail = new UserDetailModel();
        newUserDetail.setImage_url(userDetail.getImage_url());
        newUserDetail.setUsername(userDetail.getUsername());
        newUserDetail.setWork_unit(userDetail.getWork_unit());
        newUserDetail.setFamily_address(address);
        newUserDetail.setIntroduce(userDetail.getIntroduce());
        updateUserInfo(newUserDetail);
    }


    /**
     * On success the new model goes back under USER_DETAIL with RESULT_OK and the screen finishes.
     * On failure an error dialog shows and the screen stays open for another try.
     */
    private void updateUserInfo(final UserDetailModel newUserDetail) {
        mDialog.showLoadingDialog();
        ApiUser.updateParentInfo(mContext, newUserDetail.getImage_url(), newUserDetail.getWork_unit(), newUserDetail.getFamily_address(), newUserDetail.getIntroduce(), new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                mDialog.closeDialog();
                mToast.showMessage("修改成功");
                userDetail = newUserDetail;
                Intent intent = new Intent();
                intent.putExtra(UserDetailActivity.USER_DETAIL, userDetail);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }
}
