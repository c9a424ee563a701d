/*
 * Decides whether to show a promotional top-up dialog for a student's card, and shows it when the
 * server allows. The public entry first drops null students and students whose school is not
 * online, and only then asks the server through ApiDeposit. The server's answer controls both
 * whether the dialog appears and which image it shows. The dialog's pay button opens
 * DepositTypeActivity, and server failures are ignored, so no dialog appears.
 */
package com.lorbera.user.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiDeposit;
import com.lorbera.user.model.DepositModel;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.ui.activity.deposit.DepositTypeActivity;

import java.util.TimeZone;

/**
 * 广告弹窗（一卡通充值）
 */
public class DepositHelper {

    /**
     * 检查并判断
     * @param context
     * @param student
     */
    public static void checkAndJudgeIfShowDepositDialog(final Context context, StudentModel student){
        if(student == null){
            return;
        }

        if(!isSchoolOnLine(student)){
            return;
        }

        checkDepositInServer(context, student);
    }

    /**
     * 学校是否是线上学校,只有线上学校才有充值功能
     * @param student
     * @return
     */
    public static boolean isSchoolOnLine(StudentModel student){
        // Only an ifOnline value of exactly 1 counts as online; a null value or any other number
        // gives false.
        if(student == null){
            return false;
        }

        Integer ifOnline = student.getIfOnline();
        if(ifOnline != null && ifOnline.intValue() == 1){
            return true;
        }
        return false;
    }

    /**
     * 今天是否已经推送过弹窗了
     * @param student
     * @return
     */
    private static boolean checkIsAlreadyShowedToday(final StudentModel student){
        // 今天零点零分零秒(毫秒为单位)
        long todayZero = System.currentTimeMillis() / (24 * 60 * 60 * 1000) * (24 * 60 * 60 * 1000) - TimeZone.getDefault().getRawOffset();
        long time = UserPreferences.getDepositAlertTimeAboutStuId(student.getStudentId());
        TLog.i("DepositHelper", "todayZero : " + todayZero);
        TLog.i("DepositHelper", "depositAlertTimeAboutStuId : " + time);
        if(time > todayZero){
            return true;
        }
        return false;
    }

    /**
     * 向后台检测是否开通了充值功能
     *
     * @param context
     * @param student
     */
    private static void checkDepositInServer(final Context context, StudentModel student) {
        ApiDeposit.checkDeposit(context, new ApiBase.ResponseMoldel<DepositModel>() {
            @Override
            public void onSuccess(DepositModel response) {
                // The server must send the string "1" for ifPush; a null response or any other
                // value shows nothing.
                if (response != null && response.getIfPush().equals("1")) {
                    showDialogOneCardDeposit(context, response.getImageUrl());
                }
            }

            // A failed check is dropped silently, so the user simply sees no dialog.
            @Override
            public void onFailure(int errorType, String error) {
            }
        });
    }

    /**
     * 一卡通充值弹窗
     * @param context
     */
    private static void showDialogOneCardDeposit(final Context context, String imgUrl){
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is replaced, so AlertDialog has already
        // installed its own layout and the custom layout set on the next lines takes its place.
        dialog.show();
        // Touching outside does not dismiss the dialog, so the user must choose either the pay
        // button or the close icon.
        dialog.setCanceledOnTouchOutside(false);
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_one_card_deposit);
        // The window background is made transparent so only the custom layout's own background and
        // the loaded image are visible.
        win.setBackgroundDrawableResource(android.R.color.transparent);

        Button btnGoPay = (Button)win.findViewById(R.id.btn_dialog_pay);
        ImageView ivClose = (ImageView)win.findViewById(R.id.iv_dialog_close);
        ImageView ivBg = (ImageView)win.findViewById(R.id.iv_background);


        // The background image comes from the server-supplied URL, so the dialog's artwork can
        // change without an app update.
        ImageLoaderHelper.displayImage(imgUrl, ivBg, null);

        btnGoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the deposit screen starts, so it is not left open
                // behind the new activity.
                dialog.cancel();
                context.startActivity(new Intent(context, DepositTypeActivity.class));
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

}
