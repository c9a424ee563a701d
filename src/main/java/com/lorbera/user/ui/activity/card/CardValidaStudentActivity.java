/*
 * Collects a child's name and the user's relation to the child, and checks them against the passed
 * card number through the server's student lookup. A match opens FamilyNumEditActivity with the
 * returned student_id. bindType, set by actionStart or actionStartForResult, picks the path after
 * a match. After registration it first syncs the user info, stores it and starts an IM login
 * before navigating. When adding a student it navigates at once and waits for a result. A
 * RESULT_OK from the family screen finishes this screen with RESULT_OK for whoever started it.
 */
package com.lorbera.user.ui.activity.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.CustomPickerItem;
import com.lorbera.framework.ui.widgets.CustomPickers;
import com.lorbera.framework.utils.AESUtils;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.activity.regist.FamilyNumEditActivity;
import com.lorbera.user.utils.UserHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 验证学生信息
 * 新用户注册后 | 主动绑学生卡
 */

public class CardValidaStudentActivity extends BaseActivity {

    /**
     * Values of bindType that toSubmit handles after a successful lookup.
     */
    public static final int BIND_TYPE_REGIST = 0;
    public static final int BIND_TYPE_ADD_STUDENT = 1;

    /**
     * Read from the extras in getBundleExtras; getInt falls back to 0, which is BIND_TYPE_REGIST,
     * when bindType is absent.
     */
    String cardNum;
    int bindType;

    EditText et_name;
    EditText et_custom_guanxi;
    TextView tv_guanxi;
    LinearLayout ll_custom_guanxi;

    /**
     * relationList is filled once in initViewsAndEvents; selectRelation stays null until the
     * picker reports a choice, and toSubmit requires one.
     */
    CustomPickers customPicker;
    List<CustomPickerItem> relationList;
    CustomPickerItem selectRelation;

    /**
     * Request code for the family edit screen in the add-student path; onActivityResult matches on
     * it.
     */
    public final int REQUEST_CODE_FAMILY_EDIT = 100;


    public static void actionStart(Context context, String cardNum, int bindType){
        Intent intent = new Intent(context, CardValidaStudentActivity.class);
        intent.putExtra("cardNum", cardNum);
        intent.putExtra("bindType", bindType);
        context.startActivity(intent);
    }

    /**
     * Puts the same extras as actionStart, but the caller receives this screen's RESULT_OK once
     * the add-student flow completes.
     */
    public static void actionStartForResult(Activity activity, String cardNum, int bindType, int requestCode){
        Intent intent = new Intent(activity, CardValidaStudentActivity.class);
        intent.putExtra("cardNum", cardNum);
        intent.putExtra("bindType", bindType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        cardNum = extras.getString("cardNum");
        bindType = extras.getInt("bindType");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_regist_valida_student;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("宝贝信息", true);

        et_name = (EditText) $(R.id.et_name);
        et_custom_guanxi = (EditText) $(R.id.et_custom_guanxi);
        tv_guanxi = (TextView) $(R.id.tv_guanxi);
        customPicker = (CustomPickers) $(R.id.customPicker);
        ll_custom_guanxi = (LinearLayout) $(R.id.ll_custom_guanxi);

        $(R.id.rl_guanxi, onClickListener);
        $(R.id.btn_submit, onClickListener);

        // On each pick the chosen item is stored and shown. The id "-1" marks the custom entry and
        // reveals the free-text relation field; any other id hides it again. The tv_select view is
        // hidden once any choice is made.
        customPicker.setOnSelectItemListener(new CustomPickers.OnSelectItemListener() {
            @Override
            public void OnSelect(int pos, CustomPickerItem select) {
                selectRelation = select;
                tv_guanxi.setText(selectRelation.getName());

                if(selectRelation.getId().equals("-1")){
                    ll_custom_guanxi.setVisibility(View.VISIBLE);
                } else {
                    ll_custom_guanxi.setVisibility(View.GONE);
                }

                $(R.id.tv_select).setVisibility(View.GONE);
            }
        });

        // Ids 0 to 5 are fixed relations whose display names are sent as the relation; "-1" is the
        // custom entry, whose typed text is sent instead.
        relationList = new ArrayList<>();
        relationList.add(new CustomPickerItem("0", "爸爸"));
        relationList.add(new CustomPickerItem("1", "妈妈"));
        relationList.add(new CustomPickerItem("2", "爷爷"));
        relationList.add(new CustomPickerItem("3", "奶奶"));
        relationList.add(new CustomPickerItem("4", "外公"));
        relationList.add(new CustomPickerItem("5", "外婆"));
        relationList.add(new CustomPickerItem("-1", "自定义"));
    }

    /**
     * Shared by the relation row and the submit button; it hides the soft keyboard first, then
     * dispatches on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (v.getId() == R.id.rl_guanxi) {
                showSelectGuanxi();
            } else if (v.getId() == R.id.btn_submit){
                toSubmit();
            }
        }
    };

    public void showSelectGuanxi() {
        // Passing the current choice lets the picker open on it; on the first open it is null.
        customPicker.show(relationList, selectRelation);
    }


    /**
     * 提交验证学生信息
     */
    public void toSubmit(){
        // The checks run in order (name, then relation, then custom text), and the first failure
        // shows a toast and stops before any request is made.
        final String name = et_name.getText().toString();
        String inputCustomGuanxi = et_custom_guanxi.getText().toString();

        if (ValidateUtil.isEmpty(name)){
            mToast.showMessage("姓名不能为空");
            return ;
        }

        if(selectRelation == null){
            mToast.showMessage("请选择关系");
            return;
        }

        if(selectRelation.getId().equals("-1")){
            if(ValidateUtil.isEmpty(inputCustomGuanxi)){
                mToast.showMessage("请输入自定义关系");
                return;
            }
        }

        // Example: picking 妈妈 sends "妈妈", while picking the custom entry and typing a word sends
        // that typed word, not "自定义".
        String relation = selectRelation.getId().equals("-1") ? inputCustomGuanxi : selectRelation.getName();

        mDialog.showLoadingDialog();
        // The loading dialog opened above stays up through the nested sync call in the
        // registration path and is closed in whichever callback ends the flow.
        ApiUser.findStudent(mContext, cardNum, name, relation, new ApiBase.ResponseMoldel<Map<String, String>>() {
            @Override
            public void onFailure(int code, String error) {
                mDialog.closeDialog();
                mToast.showMessage(error);
            }

            @Override
            public void onSuccess(final Map<String, String> data) {
                switch (bindType) {
                    case BIND_TYPE_REGIST: // 验证学生信息
                        // Registration path: the server copy of the user replaces the stored one
                        // through updateUserinfo before UserPreferences is read for the user id
                        // and encrypted password.
                        ApiUser.synchronousUserInfo(mContext, new ApiBase.ResponseMoldel<UserModel>() {
                            @Override
                            public void onFailure(int code, String error) {
                                mDialog.closeDialog();
                                mToast.showMessage(error);
                            }

                            @Override
                            public void onSuccess(UserModel userModel) {
                                mDialog.closeDialog();
                                String studentId = data.get("student_id");

                                UserHelper.updateUserinfo(mContext, userModel);
                                String password = AESUtils.decrypt(UserPreferences.getUserInfo().getHxPassword());

                                loginHx(UserPreferences.getUserInfo().getUserId(), password);

                                // Started without a result, so this screen stays open underneath;
                                // isFromRegist tells the family screen which flow it came from.
                                Intent intent = new Intent(mContext, FamilyNumEditActivity.class);
                                intent.putExtra("isFromRegist", true);
                                intent.putExtra("studentId", studentId);
                                intent.putExtra("ifDivide", 0);
                                startActivity(intent);
                            }
                        });
                        break;
                    case BIND_TYPE_ADD_STUDENT: // 验证学生信息
                        mDialog.closeDialog();
                        String studentId = data.get("student_id");
                        // Add-student path: the name is passed on for the family screen's result
                        // page, and that screen's RESULT_OK closes this one via onActivityResult.
                        Intent intent = new Intent(mContext, FamilyNumEditActivity.class);
                        intent.putExtra("isAddStudent", true);
                        intent.putExtra("studentId", studentId);
                        intent.putExtra("studentNameBinded", name); // 添加成功结果页
                        intent.putExtra("ifDivide", 0);
                        startActivityForResult(intent, REQUEST_CODE_FAMILY_EDIT);
                        break;
                }
            }
        });
    }

    private void loginHx(String phone, String password) {
        // Hands the login to the host app's listener through UserLibManager, passing the user id
        // and decrypted password; its outcome does not affect this screen.
        UserLibManager.getLibListener().onImLogin(this, phone, password, new ApiBase.ResponseMoldel<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {

            }

            @Override
            public void onFailure(int code, String error) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave this screen open.
        if(resultCode != Activity.RESULT_OK){
            return ;
        }

        if(requestCode == REQUEST_CODE_FAMILY_EDIT){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
