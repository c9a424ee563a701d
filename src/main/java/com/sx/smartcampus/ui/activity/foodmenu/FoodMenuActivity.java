/*
 * A Calendar field holds the month on screen, and each arrow moves it by one month. loadMenu
 * formats the month as yyyy-MM, shows that label, clears the old text and asks the server for that
 * month. A missing reply or empty content shows the list-empty text, and a failure shows its
 * message in a dialog.
 */
package com.sx.smartcampus.ui.activity.foodmenu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiFoodMenu;
import com.sx.smartcampus.model.FoodMenuModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 食堂菜单 (home menu "menu"): the canteen menu of a month, this month first; the arrows step
 * through the months.
 */
public class FoodMenuActivity extends BaseActivity {

    /**
     * Starts at the current time; only its year and month are used.
     */
    private final Calendar month = Calendar.getInstance();
    private TextView tv_month, tv_menu_content;

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_food_menu;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.food_menu, true);
        tv_month = $(R.id.tv_month);
        tv_menu_content = $(R.id.tv_menu_content);
        $(R.id.tv_month_prev, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar carries across years: one month back from January gives December of the
                // year before.
                month.add(Calendar.MONTH, -1);
                loadMenu();
            }
        });
        $(R.id.tv_month_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                loadMenu();
            }
        });
        loadMenu();
    }

    private void loadMenu() {
        // A fixed locale keeps the request value independent of the device's language.
        String time = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(month.getTime());
        tv_month.setText(time);
        // Cleared first so the previous month's menu does not stay under the new label while
        // loading or after a failure.
        tv_menu_content.setText("");
        mDialog.showLoadingDialog();
        ApiFoodMenu.getCanteenMenuByMonth(mContext, time, new ApiBase.ResponseMoldel<FoodMenuModel>() {
            @Override
            public void onSuccess(FoodMenuModel data) {
                mDialog.closeDialog();
                boolean empty = data == null || TextUtils.isEmpty(data.getContent());
                tv_menu_content.setText(empty ? getString(R.string.list_empty) : data.getContent());
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }
}
