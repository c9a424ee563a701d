/*
 * Order-submission screen for a paid activity. The activity and package models arrive as intent
 * extras; the screen shows the current student, lets the user change how many students and parents
 * take part, and reprices on each change using the package discount. On submit it checks the
 * agreement toggle, the phone number and the counts, creates the order through the API, and opens
 * the payment screen with request code 1000. The payment result then decides whether the success
 * screen or the order list opens, and this screen closes either way.
 */
package com.lorbera.charge_activityes.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbera.charge_activityes.api.ApiActivityOrder;
import com.lorbera.charge_activityes.model.ChargeActivityModel;
import com.lorbera.charge_activityes.model.ChargeActivityOrderModel;
import com.lorbera.charge_activityes.model.ChargeActivityPackageModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.AndroidBug5497Workaround;
import com.lorbera.framework.utils.ValidateUtil;
import com.lorbera.kyd_charge_activities.R;
import com.lorbera.paylib.activity.PayModeActivity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.StudentModel;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class ChargeActivityesSubmitActivity extends BaseActivity {

	ScrollView scroll_view;
	EditText ed_phone;
	TextView tv_current_price, tv_before_price;
	TextView tv_student_num, tv_parent_num;
	ImageView iv_submit_check;

	ChargeActivityModel data;
	ChargeActivityPackageModel packageData;

	StudentModel studentModel;

	/**
	 * Set to 1 or 0 by updateYouhuiUi, depending on whether that side has a positive price, and
	 * then kept within 0..999 by the click handler.
	 */
	int studentNum = 0, parentNum = 0;
	double defaultPrice, currentPrice;
	/**
	 * Starts checked; toSubmit refuses to send an order while it is false.
	 */
	boolean isCheckServerInfo = true;

	/**
	 * The extra keys must match the ones getBundleExtras reads, which casts them back with
	 * getSerializable.
	 */
	public static void actionStart(Context context, ChargeActivityModel data, ChargeActivityPackageModel packageData) {
		Intent intent = new Intent(context, ChargeActivityesSubmitActivity.class);
		intent.putExtra("data", data);
		intent.putExtra("packageData", packageData);
		context.startActivity(intent);
	}

	@Override
	protected void getBundleExtras(Bundle extras) {
		data = (ChargeActivityModel) extras.getSerializable("data");
		packageData = (ChargeActivityPackageModel) extras.getSerializable("packageData");
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_charge_activity_submit;
	}

	@Override
	protected void initViewsAndEvents() {
		initTitleBar("提交订单", true);

		mTitleBarView.mTxtTitle.setTextColor(Color.WHITE);
		mTitleBarView.setBackgroundColor(Color.parseColor("#fb511f"));
		mTitleBarView.mBtnBack.setImageResource(R.drawable.titlebar_left);
		mTitleBarView.mDivingLine.setVisibility(View.GONE);

		AndroidBug5497Workaround.assistActivity(this);
		scroll_view = $(R.id.scroll_view);
		// The scroll view takes focus before its children, and each touch on it requests focus.
		// Tapping outside the phone field therefore takes focus from the EditText. Returning false
		// still lets the view scroll.
		scroll_view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scroll_view.setFocusable(true);
		scroll_view.setFocusableInTouchMode(true);
		scroll_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});

		ed_phone = $(R.id.ed_phone);
		tv_current_price = $(R.id.tv_current_price);
		tv_before_price = $(R.id.tv_before_price);
		// The struck-through pre-discount total is shown only when it differs from the current
		// price.
		tv_before_price.setPaintFlags(tv_before_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		tv_student_num = $(R.id.tv_student_num);
		tv_parent_num = $(R.id.tv_parent_num);

		iv_submit_check = $(R.id.iv_submit_check);

		$(R.id.tv_server_info, clickListener);
		$(R.id.ll_server_info, clickListener);
		$(R.id.iv_student_rm, clickListener);
		$(R.id.iv_student_add, clickListener);
		$(R.id.iv_parent_rm, clickListener);
		$(R.id.iv_parent_add, clickListener);
		$(R.id.btn_submit, clickListener);

		studentModel = UserPreferences.getCurrentStudent();

		// The screen exits before the update calls below, because updateStudentInfoUi reads
		// studentModel.
		if (studentModel == null) {
			Toast.makeText(mContext, "请先选择孩子", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// updateYouhuiUi must run first because it sets the starting counts. The two count updates
		// after it each call updatePrice, so the price is computed with those counts.
		updateYouhuiUi();
		updateActivityInfoUi();
		updateStudentNumUi();
		updateParentNumUi();
		updateServerInfoUi();
		updateStudentInfoUi();
	}

	public void updateYouhuiUi() {
        // A non-positive unit price hides that panel and fixes its count at 0, so that side adds
        // nothing to the price unless the hidden buttons are used.
        if (data.getStudent_price() > 0) {
            studentNum = 1;
            $(R.id.ll_student_panel).setVisibility(View.VISIBLE);
            ((TextView) $(R.id.tv_student_price)).setText(data.getStudent_priceStr());

        } else {
            studentNum = 0;
            $(R.id.ll_student_panel).setVisibility(View.GONE);
        }

        if (data.getParent_price() > 0) {
            parentNum = 1;
            $(R.id.ll_teacher_panel).setVisibility(View.VISIBLE);
            ((TextView) $(R.id.tv_parent_price)).setText(data.getParent_priceStr());
        } else {
            parentNum = 0;
            $(R.id.ll_teacher_panel).setVisibility(View.GONE);
        }

        $(R.id.tv_student_yh).setVisibility(View.VISIBLE);
        ((TextView) $(R.id.tv_student_yh)).setText(data.getPackage_copy());

	}

	public void updateActivityInfoUi() {
		((TextView) $(R.id.tv_title)).setText(data.getActivity_title());
	}

	public void updateStudentInfoUi() {
		((TextView) $(R.id.tv_student_name)).setText(studentModel.getStudentName());

		String gender = "未获取";
		// Any gender value other than 0 or 1 keeps the default text.
		if (studentModel.getGender() == 0)
			gender = "女";
		if (studentModel.getGender() == 1)
			gender = "男";

		((TextView) $(R.id.tv_student_sex)).setText(gender);

		((TextView) $(R.id.tv_student_school)).setText(studentModel.getSchoolName());
		((TextView) $(R.id.tv_student_class)).setText(studentModel.getClazzName());
	}

	public void updateServerInfoUi() {
		if (isCheckServerInfo)
			iv_submit_check.setImageResource(R.drawable.charge_activity_submit_check2);
		else
			iv_submit_check.setImageResource(R.drawable.charge_activity_submit_check);
	}

	public void updateStudentNumUi() {
		tv_student_num.setText(studentNum + "");
		updatePrice();
	}

	public void updateParentNumUi() {
		tv_parent_num.setText(parentNum + "");
		updatePrice();
	}

	/**
	 * The list total is count times unit price for each side. A side's discount is a percentage,
	 * applied only to that side. Example: student price 50 with 3 students gives 150. With a
	 * package threshold of 3 and discount 80, the student part becomes 150*80/100=120. The screen
	 * then shows 120 with 150元 struck through.
	 */
	public void updatePrice() {
		double studentDefaultPrice = studentNum * data.getStudent_price(), parentDefaultPrice = parentNum * data.getParent_price();

		defaultPrice = studentDefaultPrice + parentDefaultPrice;

		double studentCurrentPrice = studentDefaultPrice, parentCurrentPrice = parentDefaultPrice;

		// The discount applies only when both the threshold and the discount are positive and the
		// count has reached the threshold.
		if (packageData.getStudent_number() > 0 && packageData.getStudent_discount() > 0 && studentNum >= packageData.getStudent_number()) {
			studentCurrentPrice = studentCurrentPrice * packageData.getStudent_discount() / 100;
		}

		if (packageData.getParent_number() > 0 && packageData.getParent_discount() > 0 && parentNum >= packageData.getParent_number()) {
			parentCurrentPrice = parentCurrentPrice * packageData.getParent_discount() / 100;
		}

		currentPrice = studentCurrentPrice + parentCurrentPrice;

		// Both totals are rounded to two decimals (33.333 becomes 33.33) before they are compared.
		// Tiny floating-point differences therefore do not show a struck-through price.
		currentPrice = Math.round(currentPrice * 100) / 100.0;
		defaultPrice = Math.round(defaultPrice * 100) / 100.0;

		if (currentPrice == defaultPrice) {
			tv_before_price.setVisibility(View.GONE);
		} else {
			tv_before_price.setVisibility(View.VISIBLE);
		}

		// Whole amounts drop the trailing ".0": 120.0 shows as "120", while 33.5 stays "33.5".
		String currentStr = (currentPrice % 1 > 0 ? currentPrice + "" : new Double(currentPrice).intValue() + "");
		String defaultStr = (defaultPrice % 1 > 0 ? defaultPrice + "" : new Double(defaultPrice).intValue() + "");

		tv_current_price.setText(currentStr);
		tv_before_price.setText(defaultStr + "元");
	}

	public void toSubmit() {
		// The checks run in order, and each shows a message and stops at the first failure.
		if (!isCheckServerInfo) {
			mToast.showMessage("请阅读并同意用户协议后再提交");
			return;
		}

		String phone = ed_phone.getText().toString();

		if (ValidateUtil.isEmpty(phone)) {
			mToast.showMessage("手机号不能为空");
			return;
		}

		if (!ValidateUtil.validateMobileNO(phone)) {
			mToast.showMessage("手机号格式错误");
			return;
		}

		if (studentNum == 0 && parentNum == 0) {
			mToast.showMessage("参加活动人数不能为0");
			return;
		}

		// Each attempt gets a new random order number, so a resubmission is sent as a separate
		// order.
		String orderNo = "android-" + UUID.randomUUID().toString();

		mDialog.showLoadingDialog();

		// The API receives the locally computed currentPrice, together with the unit prices and
		// counts.
		ApiActivityOrder.afterSchoolActivitiesOrder(mContext, orderNo, data.getId(), data.getStudent_price(), studentNum, data.getParent_price(), parentNum,
				currentPrice, phone, studentModel.getStudentName(), new ApiBase.ResponseMoldel<ChargeActivityOrderModel>() {

					@Override
					public void onFailure(int code, String msg) {
						mDialog.closeDialog();
						mToast.showMessage(msg);
					}

					@Override
					public void onSuccess(ChargeActivityOrderModel responseJson) {
						mDialog.closeDialog();
						// Kept in a field because onActivityResult needs it after the payment
						// screen returns.
						orderData = responseJson;

						// Request code 1000 must match the check in onActivityResult.
						PayModeActivity.actionStart(ChargeActivityesSubmitActivity.this, 1000, "活动报名", "", orderData.getOrder_code(), orderData.getPrice());
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the payment request is handled. RESULT_OK posts event 55555 with the order and
		// opens the success screen. Any other result, including cancel, opens the order list. This
		// screen closes in both cases.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				EventBus.getDefault().post(new EventCenter<>(55555, orderData));

				ChargeActivityesPaySuccessActivity.actionStart(mContext, orderData);
			} else {

				startActivity(new Intent(mContext, ChargeActivityesOrderActivity.class));
			}
			finish();
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_server_info) {

				// The label opens the agreement page, while the surrounding row toggles
				// acceptance.
				FrameworkLibManager.getLibListener().startNativeWeb(mContext, "charge-activity-user-agreement", null);

			} else if (v.getId() == R.id.ll_server_info) {

				isCheckServerInfo = !isCheckServerInfo;
				updateServerInfoUi();

			} else if (v.getId() == R.id.iv_student_rm) {

				// Removing stops at 0, and adding stops at 999. Every press refreshes the count
				// and the price, even when the count does not change.
				if (studentNum > 0)
					studentNum--;
				updateStudentNumUi();

			} else if (v.getId() == R.id.iv_student_add) {

				if (studentNum < 999)
					studentNum++;
				updateStudentNumUi();

			} else if (v.getId() == R.id.iv_parent_rm) {

				if (parentNum > 0)
					parentNum--;
				updateParentNumUi();

			} else if (v.getId() == R.id.iv_parent_add) {

				if (parentNum < 999)
					parentNum++;
				updateParentNumUi();

			} else if (v.getId() == R.id.btn_submit) {

				toSubmit();
			}
		}
	};

	/**
	 * Null until an order call succeeds; it is read when the payment result arrives.
	 */
	ChargeActivityOrderModel orderData;

}
