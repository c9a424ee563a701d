/*
 * Lets the user edit the personal introduction held in a UserDetailModel and save it to the
 * server. The static starter puts the model into the intent under "user_detail", and
 * getBundleExtras reads it back before initViewsAndEvents fills the text field and wires the
 * title-bar confirm button. On confirm, non-empty trimmed text goes into a new model built from
 * the current one and is sent through ApiUser.updateParentInfo. On success that model is returned
 * to the caller with RESULT_OK and the screen closes.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserDetailModel;

public class UserDetailIntroduceActivity extends BaseActivity {
    private EditText et_user_introduction;
    private UserDetailModel userDetail;

    /**
     * Starts the editor for a result, which the caller receives under
     * UserDetailActivity.REQUEST_CODE_INTRODUCE with the updated model in the "user_detail" extra.
     */
    public static void startActivityForResult(Activity activity, UserDetailModel model) {

        Intent intent = new Intent(activity, UserDetailIntroduceActivity.class);
        intent.putExtra("user_detail", model);
        activity.startActivityForResult(intent, UserDetailActivity.REQUEST_CODE_INTRODUCE);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The key must match the one written in startActivityForResult; if the extra is absent,
        // userDetail stays null and the field starts empty.
        userDetail = (UserDetailModel) extras.getSerializable("user_detail");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_detail_honor;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.user_detail_desc, true);
        et_user_introduction = $(R.id.et_user_introduction);
        et_user_introduction.setHint(R.string.user_detail_desc_hint);

        if (userDetail != null) {
            // A null introduction is shown as an empty field.
            et_user_introduction.setText(userDetail.getIntroduce() == null ? "" : userDetail.getIntroduce());
        }

        mTitleBarView.setRightText("确定", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that whitespace-only input counts as empty and is rejected below.
                String introduce = et_user_introduction.getText().toString().trim();
                if (TextUtils.isEmpty(introduce)) {
                    mToast.showMessage("请填写个人简介");
                    return;
                }

                updateUserInfo(introduce);
            }
        });
    }

    private void updateUserInfo(String introduce) {
        // A fresh model keeps userDetail untouched if the request fails; only the introduction
        // changes, and the other fields are copied so the update resends them as they were.
        UserDetailModel model = new UserDetailModel();
        model.setImage_url(userDetail.getImage_url());
        model.setUsername(userDetail.getUsername());
        model.setWork_unit(userDetail.getWork_unit());
        model.setFamily_address(userDetail.getFamily_address());
        model.setIntroduce(introduce);

        updateUserInfo(model);
    }

    private void updateUserInfo(final UserDetailModel detail) {
        mDialog.showLoadingDialog();
        // The username is not sent; only the image URL, work unit, address and introduction are
        // passed.
        ApiUser.updateParentInfo(mContext, detail.getImage_url(), detail.getWork_unit(), detail.getFamily_address(), detail.getIntroduce(),
                new ApiBase.ResponseMoldel<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        mDialog.closeDialog();
                        mToast.showMessage("修改成功");
                        // The edited model replaces the held one only after the server accepts it,
                        // then goes back under the same "user_detail" key the caller used.
                        userDetail = detail;

                        Intent intent = new Intent();
                        intent.putExtra("user_detail", userDetail);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int ret, String msg) {
                        mDialog.closeDialog();
                        // On failure the server message is shown and the screen stays open for
                        // another try.
                        mDialog.showMsgDialog(null, msg);
                    }
                });
    }
}
