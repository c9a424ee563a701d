/*
 * Lets an account that holds several students pick one. The list comes from the stored user info,
 * and tapping a row asks the server to switch to that student. If the switch succeeds, the screen
 * posts an event and saves the student as current. It then refreshes the push tags and alias,
 * starts the IM login with the decrypted Hx password, opens the main page with a from_login flag
 * and closes itself. If the switch fails, the user stays on the list and sees the server message
 * in a dialog. updateUserInfo reloads the stored user info and refills the same list through
 * setAdapter.
 */
package com.lorbera.user.ui.activity.login;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.utils.AESUtils;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.activity.BaseActivityLoginRelated;
import com.lorbera.user.ui.adapter.UserChoiceStudentAdapter;
import com.lorbera.user.utils.JpushHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChoiceStudentActivity extends BaseActivityLoginRelated {

    private RecyclerView recyclerView;
    private UserChoiceStudentAdapter mAdapter;
    /**
     * Row taps are resolved by position in this list, so its order must match what the adapter
     * shows.
     */
    private List<StudentModel> students;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_choice_student;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("选择学生账号", true);

        recyclerView = $(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 22)));

        students = UserPreferences.getUserInfo().getStudents();
        setAdapter();
    }

    /**
     * The first call builds the adapter and wires row taps. Later calls only ask the existing
     * adapter to redraw.
     */
    private void setAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new UserChoiceStudentAdapter(mContext, UserPreferences.getUserInfo().getStudents());
            recyclerView.setAdapter(mAdapter);

            mAdapter.setmOnItemClickListener(new UserChoiceStudentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position is used as a direct index into students, not into the list the
                    // adapter was built from.
                    choiceStudent(students.get(position));
                }
            });
        }
    }

    private void choiceStudent(final StudentModel student) {
        mDialog.showLoadingDialog();
        ApiUser.choiceStudent(mContext, student.getStudentId(), student.getClazzId(), new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String response) {
                mDialog.closeDialog();
                // The event is posted before toMain, so listeners hear of the switch before this
                // screen finishes.
                EventBus.getDefault().post(new EventCenter<>(-113));
                toMain(student);
            }

            @Override
            public void onFailure(int code, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    /**
     * finish() at the end removes this screen, so pressing back from the main page does not return
     * to the student list.
     */
    private void toMain(StudentModel model) {
        UserPreferences.setCurrentStudent(model);
        //设置jpush的标签
        JpushHelper.setJpushTagsAndAlias(UserPreferences.getUserInfo());
        //登录环信 sdk
        String hxPassword = AESUtils.decrypt(UserPreferences.getUserInfo().getHxPassword());
        loginHx(UserPreferences.getUserInfo().getUserId(), hxPassword);
        //跳转主页
        Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage());
        intent.putExtra("from_login", true);
        startActivity(intent);
        finish();
    }

    //登录即时通讯
    private void loginHx(String username, String password) {
        // Both callbacks are empty, so the IM login result is ignored and navigation does not wait
        // for it.
        UserLibManager.getLibListener().onImLogin(this, username, password, new ApiBase.ResponseMoldel<Boolean>() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
            }
        });
    }

    /**
     * 同步用户信息
     */
    private void updateUserInfo() {
        mDialog.showLoadingDialog();
        ApiUser.synchronousUserInfo(mContext, new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel userModel) {
                mDialog.closeDialog();
                if (userModel != null) {
                    // The token from the stored info is copied into the fresh model before it
                    // replaces the stored one, so the session token is kept after the sync.
                    userModel.setToken(UserPreferences.getUserInfo().getToken());
                    UserPreferences.setUserInfo(userModel);
                    //设置jpush的标签
                    JpushHelper.setJpushTagsAndAlias(userModel);

                    // The list is cleared and refilled in place rather than replaced, so the same
                    // list object the row-tap lookup uses sees the new students.
                    students.clear();
                    students.addAll(UserPreferences.getUserInfo().getStudents());
                    setAdapter();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, message);
            }
        });
    }

    /**
     * Spacing for the student list. With 22dp and three rows, there is 22dp above row 0 and 22dp
     * below every row, so gaps between rows are 22dp, not 44dp.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildLayoutPosition(view) == 0)
                outRect.top = space;
        }
    }
}
