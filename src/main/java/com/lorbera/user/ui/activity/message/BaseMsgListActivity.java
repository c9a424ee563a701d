/*
 * Shows the messages of one type as a paged list and lets the user open them, delete them or mark
 * them all read. The type arrives as a MsgTypeModel extra, or later as an int on a push intent,
 * and it picks which ApiMessage list call loadData makes. Each page result or error goes to
 * mPLHelper, so mPLHelper and mAdapter must exist before loads, clicks or deletes happen. Reading
 * or deleting messages raises hasReadCount, and leaving with a positive count returns RESULT_OK
 * carrying the type and that count. Opening a message that belongs to another child first switches
 * the current student, then restarts the main page with the message's action.
 */
package com.lorbera.user.ui.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.SwipeItemLayout;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.MsgTypeModel;
import com.lorbera.user.model.NoticeAndMsgModel;
import com.lorbera.user.model.NoticeAndMsgResultModel;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.utils.MessageHelper;
import com.lorbera.user.utils.UserHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此Activity已经实现下拉刷新、加载更多
 *
 */
public abstract class BaseMsgListActivity extends BaseActivity {
    protected RecyclerView mRecyclerview;
    /**
     * Holds NoticeAndMsgModel items; every method here casts list entries to that type.
     */
    protected BaseAdapter mAdapter;

    /**
     * Receives each page's items and total, or the error text, from loadData.
     */
    protected PullRefreshAndLoadMoreHelper<BaseAdapter> mPLHelper;

    protected MultiStateView multiStateView;
    protected PtrFrameLayout ptrFrame;
    /**
     * Sent with every page request and handed to the helper along with the server total.
     */
    protected int PAGE_SIZE = 20;

    /**
     * Selects the list endpoint and the read/delete calls, and is returned in the result intent.
     */
    protected int msgType;
    private String msgTypeName;
    /**
     * Also rises when an unread message is deleted, and is replaced by COUNT_TAG_ALL_READED after
     * mark-all; any positive value makes leaving return a result.
     */
    protected int hasReadCount = 0; // 已读数量
    /**
     * Sentinel stored in hasReadCount in place of a real count once every loaded item is marked
     * read.
     */
    public static int COUNT_TAG_ALL_READED = 9999; // 全部已读
    private ImageView iv_set_readed;

    // 解析intent
    public static final String MSG_TYPE = "msg_type";
    /**
     * Key for the Serializable MsgTypeModel; MSG_TYPE serves both the push int extra and the
     * result extra.
     */
    public static final String MSG_MODEL = "msg_model";

    @Override
    protected void getBundleExtras(Bundle extras) {
        // A missing MSG_MODEL extra yields null here, and getType then throws a
        // NullPointerException.
        MsgTypeModel msgTypeModel = (MsgTypeModel) extras.getSerializable(MSG_MODEL);
        msgType = msgTypeModel.getType();
        msgTypeName = msgTypeModel.getTypeName();
    }

    @Override
    protected void initViewsAndEvents() {
        // The title uses msgTypeName, so getBundleExtras must already have run.
        initTitleBar(msgTypeName, true);
        iv_set_readed = $(R.id.iv_set_readed);
        multiStateView = $(R.id.multiStateView);
        ptrFrame = $(R.id.ptrFrame);
        mRecyclerview = $(R.id.recyclerview);

        multiStateView.setViewForState(R.layout.empty_msg_view, MultiStateView.VIEW_STATE_EMPTY);
        // Lets SwipeItemLayout rows in the list respond to swipe gestures.
        mRecyclerview.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        ptrFrame.addUseLazyPapingTouchSlopView(mRecyclerview);

        inirEvent();
    }

    protected void inirEvent() {
        // The title-bar back button follows the same rule as onBackPressed.
        mTitleBarView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasReadCount > 0) {
                    setResultAndFinish();
                } else {
                    finish();
                }
            }
        });

        iv_set_readed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends 消息 only when the name lacks it, so a name of 通知 gives 通知消息, while a name
                // already ending in 消息 is left as is.
                String tip = msgTypeName;
                if (!tip.contains("消息")) {
                    tip += "消息";
                }
                // setAllNoticeReaded runs only if the user confirms the dialog.
                mDialog.showConfirmDialog("是否全部标为已读？", tip + "都会变成已读文件", new Runnable() {
                    @Override
                    public void run() {
                        setAllNoticeReaded();
                    }
                });
            }
        });
    }

    /**
     * 只会在SignleTop模式下才会回调
     * 通过推送栏跳进来，如果当前就是该Activity不会重新走OnCreate，会回调onNewIntent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int msgTypeFromPush = intent.getIntExtra(MSG_TYPE, 0);
        TLog.i(TAG_LOG, "msgTypeFromPush : " + msgTypeFromPush);
        // 0 is the getIntExtra default, so a push without a type leaves the current list alone. A
        // new type retitles the screen, counts its reads from zero and reloads from page 1.
        if (msgTypeFromPush != 0) {
            msgType = msgTypeFromPush;
            hasReadCount = 0;
            msgTypeName = MsgTypeModel.getMessageTypeName(msgType);
            mTitleBarView.setTitleText(msgTypeName);
            loadData(1);
        }
    }

    /**
     * 加载数据
     *
     * @param pageNum 页码
     */
    protected void loadData(int pageNum) {
        // Type 17 alone uses getMessageDetailList234; every other type uses appMessagePageList,
        // and both feed the helper the same way.
        if (msgType == 17) {
            ApiMessage.getMessageDetailList234(mContext, msgType, pageNum, PAGE_SIZE, new ApiBase.ResponseMoldel<NoticeAndMsgResultModel>() {
                @Override
                public void onSuccess(NoticeAndMsgResultModel response) {
                    List<NoticeAndMsgModel> hotLineModelList = response.getDatas();
                    // The helper gets the page items, the server's total count and the page size.
                    mPLHelper.loadingSuccessByTotalCount(hotLineModelList, response.getTotal(), PAGE_SIZE);
                }
                @Override
                public void onFailure(int code, String errorMsg) {
                    mPLHelper.loadingFail(errorMsg);
                }
            });
        } else {
            ApiMessage.appMessagePageList(mContext, msgType, pageNum, PAGE_SIZE, new ApiBase.ResponseMoldel<NoticeAndMsgResultModel>() {
                @Override
                public void onFailure(int code, String errorMsg) {
                    mPLHelper.loadingFail(errorMsg);
                }

                @Override
                public void onSuccess(NoticeAndMsgResultModel response) {
                    List<NoticeAndMsgModel> hotLineModelList = response.getDatas();
                    mPLHelper.loadingSuccessByTotalCount(hotLineModelList, response.getTotal(), PAGE_SIZE);
                }
            });
        }
    }

    /**
     * 设置当前全部已读
     */
    private void setAllNoticeReaded() {
        mDialog.showLoadingDialog();
        // The server marks the whole type read, but the local list is changed only after success.
        ApiMessage.setAllReaded(msgType, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object response) {
                mDialog.closeDialog();
                // With no adapter, or an empty list, hasReadCount is left as it was, so leaving
                // returns no result unless earlier reads set one.
                if (mAdapter == null) return;
                List list = mAdapter.getList();
                if (list != null && list.size() != 0) {
                    // 设置全部已读
                    for (NoticeAndMsgModel model : (List<NoticeAndMsgModel>) list) {
                        if (model.getIf_read() != 1) model.setIf_read(1);
                    }
                    mAdapter.dataSetChange();

                    // Any positive value works here: back then returns the sentinel instead of a
                    // real count.
                    hasReadCount = COUNT_TAG_ALL_READED;
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    /**
     * 删除消息
     *
     * @param position
     */
    public void deleteMessage(final int position) {
        // The item and position are captured now and reused in onSuccess to remove that row.
        final NoticeAndMsgModel msgDetailModel = (NoticeAndMsgModel) mAdapter.getList().get(position);
        mDialog.showLoadingDialog();
        ApiMessage.deleteMessage(mContext, msgDetailModel.getId(), msgType, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object response) {
                mDialog.closeDialog();
                mAdapter.getList().remove(position);
                mAdapter.dataSetChange();

                // Only unread deletions count; deleting two unread and one read message adds 2.
                if (msgDetailModel.getIf_read() == 0) hasReadCount++;
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                mDialog.closeDialog();
                mToast.showMessage(errorMsg);
            }
        });
    }

    /**
     * 处理其item的点击事件, 在onItemClick()由具体Activity调用
     *
     * @param position
     */
    protected void handleItemClick(final int position) {
        // A student id that is null, empty or "0" means the message has no owner, and the click is
        // handled directly.
        final NoticeAndMsgModel msgDetailModel = (NoticeAndMsgModel) mAdapter.getList().get(position);
        String studentId = msgDetailModel.getStudent_id();
        String currWatchedStudentId = UserPreferences.getCurrentStudentId();

        // 家长端多孩家庭，切换孩子后查看消息的逻辑
        if (studentId != null && !studentId.equals("") && !studentId.equals("0") && !studentId.equals(currWatchedStudentId)) {
            final StudentModel student = StudentModel.getStudentById(studentId);
            // An id with no matching StudentModel makes the click do nothing.
            if (student == null) return;

            String studentName = student.getStudentName();
            String tip = "需要切换到【" + studentName + "】才能查看消息具体内容，确认切换并查看吗？";
            mDialog.showConfirmDialog(null, tip, new Runnable() {
                @Override
                public void run() {
                    swichStudent(student, msgDetailModel.getType_key(), msgDetailModel.getUrl(),
                            msgDetailModel.getParams_map());
                }
            });
            // On this path the message is neither opened here nor marked read.
            return;
        }

        // 具体的点击事件
        if (msgDetailModel.getBusinessType() != null && msgDetailModel.getBusinessType() != 0) {
            // 卡片消息转跳
            FrameworkLibManager.getLibListener().bannerClick(mContext, msgDetailModel.getBusinessType(), msgDetailModel.getRelevance());
        } else {
            // 普通消息转跳
            if (TextUtils.isEmpty(msgDetailModel.getType_key())) {
                Intent intent = new Intent(mContext, MessageCommonDetailActivity.class);
                intent.putExtra("noticeAndMsgModel", msgDetailModel);
                mContext.startActivity(intent);

            } else {
                FrameworkLibManager.getLibListener().handleMessgeAction(mContext, msgDetailModel.getType_key(), msgDetailModel.getUrl(),
                        msgDetailModel.getParams_map(), null, -1);
            }
        }

        // 未读消息点击后标为已读
        if (msgDetailModel.getIf_read() == 0) {
            msgDetailModel.setIf_read(1);
            mAdapter.dataSetChangeItemChanged(position);

            MessageHelper.setMessageReaded(msgDetailModel.getId(), msgType);

            hasReadCount += 1;
        }
    }

    /**
     * 切换孩子后，重新跳转至首页
     */
    private void swichStudent(final StudentModel student, final String actionType, final String url, final Map<String, String> params) {
        mDialog.showLoadingDialog();
        // The server switch must succeed before the app changes the current student or leaves this
        // screen.
        ApiUser.choiceStudent(mContext, student.getStudentId(), student.getClazzId(), new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String response) {
                mDialog.closeDialog();
                // Posts an EventCenter with code -113 on the default bus before the user data is
                // updated.
                EventBus.getDefault().post(new EventCenter<>(-113));
                // 孩子换班级后需要更新用户信息
                if (UserHelper.studentClazzChanged(response)) {
                    UserHelper.updateUserInfoWhenStudentClazzModifiedByOtherParent(mContext, student.getStudentId(), new UserHelper.Callback() {
                        @Override
                        public void onSuccess(UserModel userModel) {
                            toMain(actionType, url, params);
                        }
                    });
                } else {
                    UserPreferences.setCurrentStudent(student);
                    toMain(actionType, url, params);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    private void toMain(String actionType, String url, Map<String, String> params) {
        Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage());
        // The main page receives the message action through these extras rather than this screen
        // opening it.
        intent.putExtra("message_woher", 1);
        intent.putExtra("message_type_key", actionType);
        intent.putExtra("message_url", url);
        // A null map becomes empty, so Gson writes "{}" instead of "null".
        if (params == null) params = new HashMap<>();
        intent.putExtra("message_params", new Gson().toJson(params));

        startActivity(intent);
    }

    /**
     * Back按键跟返回按键的监听回调
     */
    @Override
    public void onBackPressed() {
        // 存在已读消息信息，那么Activity被摧毁时，回调局部刷新
        if (hasReadCount > 0) {
            setResultAndFinish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * After mark-all, the result carries the type and 9999; after two single reads it carries 2.
     */
    protected void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra(MSG_TYPE, msgType);
        intent.putExtra("hasReadCount", hasReadCount);
        BaseMsgListActivity.this.setResult(RESULT_OK, intent);
        finish();
    }
}
