/*
 * Offline card-management screen built on BaseCardManagerActivity: it supplies its own layout and
 * makes the change-school text start CardBindWhenSchoolChangeActivity for a result. A completed
 * school change posts an EventCenter with code 109 on the default EventBus and closes the screen.
 * A reapplied card refreshes the deposit type and shows the success dialog.
 */
package com.lorbera.user.ui.activity.deposit;

import android.content.Intent;
import android.view.View;

import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.user.R;
import com.lorbera.user.ui.activity.card.CardBindWhenSchoolChangeActivity;

import de.greenrobot.event.EventBus;

public class CardManagerActivityOffLine extends BaseCardManagerActivity {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_card_manager_offline;
    }

    @Override
    protected void initEvent() {
        // Base wiring runs first. A view keeps a single click listener, so the listener set below
        // replaces any listener the base class put on tv_change_shool.
        super.initEvent();
        // 转校
        tv_change_shool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CardBindWhenSchoolChangeActivity.class);
                startActivityForResult(intent, REQUESTCODE_TO_CHANGE_SCHOOL);
            }
        });
    }


    @Override
    protected void bindViews() {
        if (depositList.size() == 0) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled child screens leave this screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 转校完成
                case REQUESTCODE_TO_CHANGE_SCHOOL:
                    EventBus.getDefault().post(new EventCenter(109));
                    finish();
                    break;
                case REQUEST_CODE_REAPPLY_CARD:
                    updateDepositType();
                    showDialogReapplyCardSuccess();
                    break;
            }
        }
    }
}
