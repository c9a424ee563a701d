/*
 * Loads a student's bound family members from the server, lets the user add members through a
 * dialog, and submits the newly filled phone numbers. initViewsAndEvents resolves studentId, sets
 * up the list, and calls getParentList; the fetched rows go into parentBindList, handleDatas marks
 * which ones can be edited, and setOrUpdateAdapter shows them. The commit button runs checkParam,
 * which either navigates by itself or returns JSON for ApiUser.registAll. On success,
 * addFamilySuccess picks the next screen from ifDivide, isRegist and isAddStudent. The adapter,
 * the add dialog and checkParam all read and change the same parentBindList.
 */
package com.lorbera.user.ui.activity.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ParentBindModel;
import com.lorbera.user.ui.activity.UserPrimaryAccountSwichActivity;
import com.lorbera.user.ui.adapter.FamilyNumEditAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 家庭成员编辑
 */

public class FamilyNumEditActivity extends BaseActivity {
    private boolean
            isRegist;//是否从注册页面跳转过来
    private boolean isAddStudent;//是否为添加学生
    private String studentNameBinded;//该账号下已关联的学生姓名
    /**
     * Sent with both the list request and the registAll submission; when the extra is missing it
     * falls back to the current student from UserPreferences.
     */
    private String studentId;
    private int ifDivide;//是否离婚
    @Override
    protected void getBundleExtras(Bundle extras) {
        // A missing extra reads as false here and as 0 for ifDivide, so a caller that omits
        // ifDivide gets the not-divorced path in addFamilySuccess.
        isRegist = extras.getBoolean("isFromRegist");
        isAddStudent = extras.getBoolean("isAddStudent");
        studentId = extras.getString("studentId");
        studentNameBinded = extras.getString("studentNameBinded");
        ifDivide = extras.getInt("ifDivide");
    }

    private TextView tv_family_commit;
    private RecyclerView mRecyclerView;
    private FamilyNumEditAdapter mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_family_num_edit;
    }

    @Override
    protected void initViewsAndEvents() {
        if (studentId == null) {
            studentId = UserPreferences.getCurrentStudentId();
        }
        initTitleBar("家庭成员", true);
        // The title bar's right-hand text opens the add-member dialog; new rows are only held
        // locally until the commit button is pressed.
        mTitleBarView.setRightText("添加成员", R.color.global_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberAddDialog();
            }
        });
        tv_family_commit = $(R.id.tv_family_commit);
        mRecyclerView = $(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        // Spacing is 15dp on each side of every row and below it, and above the first row only
        // (see SpacesItemDecoration).
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 15)));
        initEvent();
        getParentList();
    }

    private void getParentList() {
        // The loading dialog is closed in both callbacks, so a failed request still leaves the
        // screen usable.
        mDialog.showLoadingDialog();
        ApiUser.getParentList(mContext, studentId, new ApiBase.ResponseMoldel<List<ParentBindModel>>() {
            @Override
            public void onSuccess(List<ParentBindModel> list) {
                mDialog.closeDialog();
                // Replaces the list object, so the adapter is built on whatever the first
                // successful load returns.
                parentBindList = list;
                handleDatas();
                setOrUpdateAdapter();
            }

            @Override
            public void onFailure(int status, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void handleDatas() {
        for (ParentBindModel model : parentBindList) {
            // A row that already has a phone is treated as an existing binding and becomes
            // read-only. A row with no phone can be filled in, e.g. phone "" gives editable true.
            model.setEditable(TextUtils.isEmpty(model.getPhone()));
        }
    }

    private void setOrUpdateAdapter() {
        // The adapter is created once; later calls only refresh it after in-place changes to the
        // list.
        if (mAdapter == null) {
            mAdapter = new FamilyNumEditAdapter(mContext, parentBindList);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initEvent() {
        tv_family_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commite();
            }
        });
    }

    private void commite() {
        String paramJson = checkParam();
        // A null or empty result means checkParam has already shown a message or navigated away,
        // so nothing is submitted.
        if (TextUtils.isEmpty(paramJson)) {
            return;
        }
        mDialog.showLoadingDialog();
        ApiUser.registAll(mContext, studentId, paramJson, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object o) {
                mDialog.closeDialog();
                mToast.showMessage("添加成功");
                addFamilySuccess();
            }

            @Override
            public void onFailure(int status, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void addFamilySuccess() {
        // ifDivide 0 is the not-divorced case. From registration it opens the host app's main
        // page, and in every case it returns RESULT_OK and closes.
        if (ifDivide == 0) {//未离婚
            if (isRegist) {
                Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage());
                startActivity(intent);
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else {//离婚
            if (isRegist) {
                // Divorced and coming from registration: opens the primary-account switch with
                // action_type 1 and no result expected, and this screen stays open.
                Intent intent = new Intent(mContext, UserPrimaryAccountSwichActivity.class);
                intent.putExtra("action_type", 1);
                intent.putExtra("studentId", studentId);
                startActivity(intent);
                // The submitted rows now hold phones, so re-marking them read-only stops a second
                // commit from sending them again.
                handleDatas();
                setOrUpdateAdapter();
            } else if (isAddStudent) {
                Intent intent = new Intent(mContext, UserPrimaryAccountSwichActivity.class);
                intent.putExtra("action_type", 2);
                intent.putExtra("studentId", studentId);
                intent.putExtra("studentNameBinded", studentNameBinded);
                // The switch screen's RESULT_OK comes back through onActivityResult, which then
                // closes this screen as well.
                startActivityForResult(intent, REQUEST_CODE_PARENT_BIND);
                handleDatas();
                setOrUpdateAdapter();
            } else {
                // Divorced but reached from neither registration nor add-student: just report
                // success and close.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private List<ParentBindModel> parentBindList = new ArrayList<>();

    private String checkParam() {
        List<ParentBindModel> nonEditableList = new ArrayList<>();
        List<ParentBindModel> filledParentBindedList = new ArrayList<>();
        // Sorts rows into read-only bindings and editable rows that have a phone; editable rows
        // left blank fall into neither list and are silently skipped.
        for (ParentBindModel parentBindModel : parentBindList) {
            if (!parentBindModel.isEditable()) {
                nonEditableList.add(parentBindModel);
            }
            if (parentBindModel.isEditable() && !TextUtils.isEmpty(parentBindModel.getPhone())) {
                filledParentBindedList.add(parentBindModel);
            }
        }
        int filledCount = filledParentBindedList.size();
        if (filledCount == 0) {
            // Nothing new was entered. During registration or add-student this still counts as
            // done, but a plain edit session asks the user to fill something in.
            if (isRegist || isAddStudent) {
                // With at most one existing binding the flow ends here; e.g. during registration
                // with one bound parent it opens the main page flagged from_login. With two or
                // more bindings it takes the same route as a successful submit.
                if (nonEditableList.size() <= 1) {
                    if (isRegist) {
                        Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage());
                        intent.putExtra("from_login", true);
                        startActivity(intent);
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    addFamilySuccess();
                }
                // null tells commite not to call the server, since navigation has already been
                // handled.
                return null;
            } else {
                mToast.showMessage("请填写家庭成员信息");
                return null;
            }
        }
        for (ParentBindModel p : filledParentBindedList) {
            // Stops at the first invalid number and names its relation in the toast.
            if (!ValidateUtil.validateMobileNO(p.getPhone())) {
                mToast.showMessage(p.getRelation() + "的电话号码输入有误");
                return null;
            }
        }
        // Duplicates are checked only among the new numbers, e.g. two rows both holding the same
        // number give a set of size 1 against 2 rows; existing bindings are not compared.
        Set set = new HashSet<>();
        for (ParentBindModel p : filledParentBindedList) {
            set.add(p.getPhone());
        }
        if (set.size() < filledParentBindedList.size()) {
            mToast.showMessage("两位家长的手机号码不能一样，请重新输入");
            return null;
        }
        // Only the editable, filled rows are serialized, so existing bindings are never
        // resubmitted.
        return new Gson().toJson(filledParentBindedList);
    }


    /**
     * Adds equal spacing around rows without doubling the gap between neighbours.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            //注意顶部边界处理，不然recyclerview会显示异常
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Only the first row gets a top offset; every row already has a bottom offset, so
            // giving each row a top offset too would double the gaps.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    private void showMemberAddDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .create();
        // The custom layout is put on the window only after show(), and the dialog can be closed
        // only by its close icon or a successful add.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_family_edit);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(DensityUtil.dip2px(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing this flag lets the EditTexts inside the AlertDialog bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText et_dialog_relation = window.findViewById(R.id.et_dialog_relation);
        final EditText et_dialog_phone = window.findViewById(R.id.et_dialog_phone);
        Button button = window.findViewById(R.id.btn_dialog_add);
        ImageView closeView = window.findViewById(R.id.iv_dialog_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String relation = et_dialog_relation.getText().toString().trim();
                if (TextUtils.isEmpty(relation)) {
                    mToast.showMessage("请输入关系");
                } else if (relationRepeat(relation)) {
                    mToast.showMessage("关系重复");
                } else {
                    // The phone is not checked here; an empty phone gives an editable row that
                    // checkParam skips, and the format is checked only at commit.
                    String phone = et_dialog_phone.getText().toString().trim();
                    ParentBindModel models = new ParentBindModel();
                    models.setRelation(relation);
                    models.setPhone(phone);
                    models.setEditable(true);
                    // New members are inserted at the top of the list and marked editable so they
                    // are included in checkParam.
                    parentBindList.add(0, models);
                    // The adapter is null until the first load succeeds, so there is nothing to
                    // refresh before then.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    dialog.cancel();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 关系重复校验
     */
    private boolean relationRepeat(String relation) {
        // Exact, case-sensitive match against every row, including rows added earlier in the
        // dialog; it expects each row to have a non-null relation.
        for (ParentBindModel parentBindModel : parentBindList) {
            if (parentBindModel.getRelation().equals(relation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request code for the add-student switch screen opened in addFamilySuccess.
     */
    public final int REQUEST_CODE_PARENT_BIND = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of the switch screen, leaves this screen
        // open.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_PARENT_BIND) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}
