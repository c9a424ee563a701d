/*
 * Lists message types with their unread badges. loadTypes fetches the types, saves them in
 * UserPreferences and hands them to the adapter. Tapping a row starts MsgListActivity for that
 * type under REQUEST_MSG_LIST, and a RESULT_OK return triggers loadTypes again.
 */
package com.lorbera.user.ui.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.model.MsgTypeModel;
import com.lorbera.user.model.MsgTypeResultModel;

/**
 * 消息中心 (home bell, "me" tab): the message types with their unread counts; a type opens its
 * list, and the counts reload when a list comes back with messages read.
 */
public class NewMsgActivityActivity extends BaseActivity {

    /**
     * Tags the launch of MsgListActivity, so onActivityResult reloads only for that return.
     */
    private static final int REQUEST_MSG_LIST = 100;

    /**
     * Shared with TypeHolder, which reads the tapped type from mAdapter.getList().
     */
    private BaseAdapter<MsgTypeModel> mAdapter;

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_msg_center;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.msg_center, true);
        RecyclerView recyclerView = $(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BaseAdapter<MsgTypeModel>(mContext) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new TypeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_msg_type, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                TypeHolder holder = (TypeHolder) viewHolder;
                MsgTypeModel model = mList.get(position);
                holder.tv_msg_type_name.setText(model.getTypeName());
                // The badge is hidden for 0 or less. Counts from 1 to 99 show the number, and
                // anything larger shows "99+", so 120 reads 99+ and 7 reads 7.
                holder.tv_msg_type_count.setVisibility(model.getCount() > 0 ? View.VISIBLE : View.GONE);
                holder.tv_msg_type_count.setText(model.getCount() > 99 ? "99+" : String.valueOf(model.getCount()));
            }
        };
        recyclerView.setAdapter(mAdapter);
        loadTypes();
    }

    private void loadTypes() {
        mDialog.showLoadingDialog();
        ApiMessage.getMessageTypeList(mContext, new ApiBase.ResponseMoldel<MsgTypeResultModel>() {
            @Override
            public void onSuccess(MsgTypeResultModel data) {
                mDialog.closeDialog();
                // The stored copy and the adapter both receive getTypeList0(). A failure leaves
                // both unchanged and shows the message in a dialog.
                UserPreferences.setMsgTypeList(data.getTypeList0());
                mAdapter.setList(data.getTypeList0());
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the counts as they are.
        if (requestCode == REQUEST_MSG_LIST && resultCode == Activity.RESULT_OK) {
            loadTypes();
        }
    }

    /**
     * An inner class rather than a static one, so it can reach the activity's mAdapter, mContext
     * and startActivityForResult.
     */
    class TypeHolder extends RecyclerView.ViewHolder {
        TextView tv_msg_type_name;
        TextView tv_msg_type_count;

        TypeHolder(View view) {
            super(view);
            tv_msg_type_name = (TextView) view.findViewById(R.id.tv_msg_type_name);
            tv_msg_type_count = (TextView) view.findViewById(R.id.tv_msg_type_count);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The tap is dropped while the row has no adapter position, such as during a
                    // list change.
                    if (position == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent(mContext, MsgListActivity.class);
                    // The tapped MsgTypeModel is passed under the key defined by
                    // BaseMsgListActivity.MSG_MODEL.
                    intent.putExtra(BaseMsgListActivity.MSG_MODEL, mAdapter.getList().get(position));
                    startActivityForResult(intent, REQUEST_MSG_LIST);
                }
            });
        }
    }
}
