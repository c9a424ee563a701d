/*
 * Lets a parent pick which of the accounts bound to a student becomes the primary one. Start-up
 * reads the student and mode from the extras, titles the screen by mode, then fetches the bound
 * parents and lists them in a RecyclerView. The commit button scans the loaded list for the entry
 * whose state is 1, asks for confirmation, and sends that entry's username to the server. On
 * success an event is posted and the screen leaves in a way that depends on the action type: to
 * the main page after registration, back with RESULT_OK after adding a student, or simply closed.
 */
package com.lorbera.user.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ParentBindForPrimary;
import com.lorbera.user.ui.adapter.UserPrimaryAccountSwichAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 设置主账号
 * 切换主账号
 */
public class UserPrimaryAccountSwichActivity extends BaseActivity {

    /**
     * Extra key for the mode; its value is one of the three ACTION_TYPE constants and picks both
     * the title and where the screen goes after a successful save.
     */
    public static final String ACTION_TYPE = "action_type";

    public static final int ACTION_TYPE_MODEFY = 0;//修改个人资料
    public static final int ACTION_TYPE_REGIST = 1;//注册
    public static final int ACTION_TYPE_ADD_STUDENT = 2;//添加学生成功

    public int actionType;
    private String studentId;
    private String studentNameBinded;//已绑定学生的名字
    private boolean fromUserFragment=false;//是否是从选择学生后的验证成功

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Bundle.getInt returns 0 for a missing key, so a caller that passes no action type gets
        // ACTION_TYPE_MODEFY; likewise a missing flag reads as false and missing strings as null.
        actionType = extras.getInt(ACTION_TYPE);
        studentId = extras.getString("studentId");
        studentNameBinded=extras.getString("studentNameBinded");
        fromUserFragment =extras.getBoolean("fromUserFragment");
    }

    private RecyclerView mRecyclerView;
    private UserPrimaryAccountSwichAdapter mAdapter;
    private List<ParentBindForPrimary> parentBindList;
    private String originalParentPhone;//已绑定的主账号电话号码
    private TextView tv_hint;
    private LinearLayout ll_bottom;
    private TextView tv_commit;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_primary_account_swich;
    }

    @Override
    protected void initViewsAndEvents() {

        // The default title covers the modify case and any unknown action type; register and
        // add-student both switch to the set-primary title.
        String title = "切换主账号";
        if (actionType == ACTION_TYPE_MODEFY) {
            title = "切换主账号";
        } else if (actionType == ACTION_TYPE_REGIST) {
            title = "设置主账号";
        } else if (actionType == ACTION_TYPE_ADD_STUDENT) {
            title = "设置主账号";
        }
        initTitleBar(title, true);

        //recyclerVIew
        mRecyclerView = $(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Rows are spaced by 15 dp converted to pixels; SpacesItemDecoration gives the first row
        // extra room.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 15)));
        tv_hint=$(R.id.tv_hint);
        ll_bottom=$(R.id.ll_bottom);
        tv_commit=$(R.id.tv_commit);
        initEvent();

        // The list is loaded only after the views and the click listener exist, since the success
        // callback writes to tv_commit, tv_hint and ll_bottom.
        getBindedParentList();
    }

    /**
     * 得到已绑定的家长列表
     */
    private void getBindedParentList() {
        // Every callback path closes this loading dialog first.
        mDialog.showLoadingDialog();
        ApiUser.getBindedParentList(mContext, studentId, new ApiBase.ResponseMoldel<List<ParentBindForPrimary>>() {
            @Override
            public void onSuccess(List<ParentBindForPrimary> parentList) {
                mDialog.closeDialog();
                UserPrimaryAccountSwichActivity.this.parentBindList = parentList;

                // A null or empty reply is reported as a caught exception and leaves the screen
                // with no adapter; the commit handler then finds nothing selected and only shows
                // its toast.
                if (parentBindList ==null
                        || parentBindList.size()==0) {
                    CrashReportUtil.postCatchedException("parentBindList为空");
                    return;
                }
                setAdapter();
                // With a single bound parent there is no other account to choose, so the commit
                // button is disabled and greyed, the hint is shown and the bottom bar hidden.
                if(parentBindList.size()==1){
                    //只有一个家长的情况
                    tv_commit.setEnabled(false);
                    tv_commit.setBackgroundColor(getResources().getColor(R.color.common_btn_unable));
                    tv_hint.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.GONE);
                }else{
                    //得到已绑定的家长的手机号
                    for(ParentBindForPrimary model:parentBindList){
                        if(model.getState()!=null
                                &&model.getState()==1){
                            //已绑定
                            originalParentPhone=model.getUsername();

                            break;
                        }
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void setAdapter() {
        // The adapter is built once with the list, mode and bound student name; later calls only
        // ask it to redraw.
        if (mAdapter == null) {
            mAdapter = new UserPrimaryAccountSwichAdapter(mContext, parentBindList, actionType,studentNameBinded);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initEvent(){
        //commit
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry with state 1 counts as the chosen one; if none has it, or the list has
                // not loaded, a toast asks for a choice and nothing is sent.
                ParentBindForPrimary bindModel=null;
                //获取选中的家长
                if(parentBindList!=null){
                    for(ParentBindForPrimary model:parentBindList){
                        if(model.getState()!=null
                                &&model.getState()==1){
                            bindModel=model;
                            break;
                        }
                    }
                }
                if(bindModel==null){
                    mToast.showMessage("请选择一个主账号");
                    return;
                }
                showConfirmDialog(bindModel);
            }
        });
    }

    /**
     * 选择确认对话框
     * @param bindModel
     */
    private void showConfirmDialog(final ParentBindForPrimary bindModel){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确认切换"+bindModel.getRelation()+"为主账号吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The chosen entry's username is what the server receives as the new
                        // primary account's phone.
                        commite(bindModel.getUsername());

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    private void commite(String currentParentPhone){
        mDialog.showLoadingDialog();
        // shouldVerify is sent as 1 only when the screen was opened with fromUserFragment true,
        // otherwise 0.
        int shouldVerify=0;
        if(fromUserFragment){
            shouldVerify=1;
        }
        ApiUser.bindingUserName(mContext, studentId, currentParentPhone,shouldVerify, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object obj) {
                mDialog.closeDialog();
                Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                // The event with code -114 is posted on the default EventBus before this screen
                // closes, so subscribers elsewhere learn of the successful save.
                EventBus.getDefault().post(new EventCenter(-114));
                switch (actionType) {
                    case ACTION_TYPE_REGIST:
                        //去首页
                        startActivity(new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage()));
                        finish();
                        break;
                    case ACTION_TYPE_ADD_STUDENT:
                        //返回学生页面
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        // ACTION_TYPE_MODEFY and any other value just close the screen.
                        finish();
                        break;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * Gives every row the same left and right padding and a bottom gap of space; the first row
     * also gets a top gap, and its top and bottom both carry an extra 5 dp.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;

            // The first item gets extra top and bottom margin
            if (parent.getChildLayoutPosition(view) == 0) {
                // Example: with space taken from 15 dp, the first row gets 15 dp plus 5 dp, about
                // 20 dp, above and below, while later rows get 15 dp below and nothing above.
                outRect.top = space + DensityUtil.dip2px(mContext, 5);
                outRect.bottom = space + DensityUtil.dip2px(mContext, 5);
            } else
                outRect.bottom = space;
        }
    }
}
