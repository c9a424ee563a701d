/*
 * Collects a student's details (school, grade and class, name, portrait, relation to the user,
 * gender, boarding) and submits them for one of five flows picked by the bindType extra. A caller
 * builds the intent with one of the static starters, getBundleExtras reads it back, and
 * initViewsAndEvents fills the views either from the passed StudentInfoAboutCardModel or, in edit
 * mode, from a server fetch. Pickers and dialogs write into shared fields (clazzIdSelected,
 * headImageUrl, the relation text), and saveStudent or upateStudent reads them after verifyParam
 * passes. Portrait changes go through onActivityResult: gallery or camera, then crop, then an OSS
 * upload whose returned URL becomes headImageUrl.
 */
package com.lorbera.user.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;
import com.lorbera.framework.utils.AESUtils;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.CompressImageUtil;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.ImageSelectorUtil;
import com.lorbera.framework.utils.PickerViewUtil;
import com.lorbera.user.R;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiOther;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.AliyunOssAuthModel;
import com.lorbera.user.model.PickerGradeModel;
import com.lorbera.user.model.StudentClazzModel;
import com.lorbera.user.model.StudentGradeModel;
import com.lorbera.user.model.StudentInfoAboutCardModel;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.activity.regist.FamilyNumEditActivity;
import com.lorbera.user.ui.widget.PhotosGetPopup;
import com.lorbera.user.utils.UserHelper;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.iwf.photopicker.PhotoPickerActivity;

/**
 * 功能：注册阶段以及个人信息填写
 */
public class StudentBindActivity extends BaseActivityLoginRelated {
	/**
	 * Flow selectors: each decides the button label, which submit method runs, and which branch of
	 * the saveStudent success switch follows.
	 */
	public static final int BIND_TYPE_REGIST = 0;// 注册
	public static final int BIND_TYPE_ADD_STUDENT = 1;// 添加宝贝
	public static final int BIND_TYPE_CHANGE_SCHOOL = 3;// 转校
	public static final int BIND_TYPE_CHANGE_STAGE = 4;// 升学
	public static final int BIND_TYPE_EDIT = 5;// 编辑
	private TextView tv_school_name;
	private Button btn_next;

	private ImageView iv_head_portrait;
	private EditText et_student_name;
	private LinearLayout ll_student_grade;
	private LinearLayout ll_student_relation;
	private TextView tv_student_clazz_name;
	private TextView tv_ischange;
	private TextView tv_student_clazz_name_ischange;
	private TextView tv_student_relation;
	private RadioButton rb_gender_boy;
	private RadioButton rb_gender_girl;
	private LinearLayout ll_dorm_container;
	private RadioButton rb_dorm_on;
	private RadioButton rb_dorm_off;

	/**
	 * Request code for the in-app photo picker; its result is handled together with the camera
	 * result in onActivityResult.
	 */
	private final int REQUEST_CODE_GET_PICTRUE_FROM_PHOTO = 2000;
	/**
	 * Path of the camera capture, set when the camera is launched and replaced by the rotated copy
	 * when the photo needed rotating.
	 */
	private String camaraImagePath;
	/**
	 * Crop destination returned by ImageSelectorUtil.crop; read back when the crop result arrives
	 * to show and upload the portrait.
	 */
	private String imageAbsolutePath;

	public static void actionStart(Context context, StudentInfoAboutCardModel cardCheckModel, String cardNum, int bindType) {
		context.startActivity(getActionIntent(context, cardCheckModel, cardNum, bindType));
	}

	public static void actionStartForResult(Activity context, StudentInfoAboutCardModel cardCheckModel, String cardNum, int bindType,
											int requestCode) {
		context.startActivityForResult(getActionIntent(context, cardCheckModel, cardNum, bindType), requestCode);
	}

	public static void actionStartForResult(Fragment fragment, StudentInfoAboutCardModel cardCheckModel, String cardNum, int bindType,
											int requestCode) {
		fragment.startActivityForResult(getActionIntent(fragment.getActivity(), cardCheckModel, cardNum, bindType), requestCode);
	}

	/**
	 * The three extra keys here must match the ones getBundleExtras reads, or the activity starts
	 * with a null model and card number.
	 */
	private static Intent getActionIntent(Context context, StudentInfoAboutCardModel cardCheckModel, String cardNum, int bindType) {
		Intent intent = new Intent(context, StudentBindActivity.class);
		intent.putExtra("cardCheckModel", cardCheckModel);
		intent.putExtra("cardNum", cardNum);
		intent.putExtra("bindType", bindType);
		return intent;
	}

	/**
	 * The fields below are shared between pickers, dialogs and the submit calls: clazzIdOriginal
	 * and clazzIdSelected are compared after a save to detect a class change, and studentId starts
	 * as "0" until a register or add save returns the real id.
	 */
	private int bindType;
	private String cardNum;
	private StudentInfoAboutCardModel studentInfo;
	private List<String> relationStringList;
	private List<PickerGradeModel> pickerGradeList = new ArrayList<PickerGradeModel>();
	private int currentSelectIndexGrade;
	private int currentSelectIndexRelation;
	private String currentProfession;
	private String clazzIdSelected;
	private String clazzIdOriginal;
	private String headImageUrl;
	public final int REQUEST_CODE_FAMILY_EDIT = 100;
	private String studentId = "0";
	private boolean isStudentSaved;
	private String studentNameBinded;
	private InputMethodManager inputMethodManager;

	@Override
	protected void getBundleExtras(Bundle extras) {
		cardNum = extras.getString("cardNum");
		studentInfo = (StudentInfoAboutCardModel) extras.getSerializable("cardCheckModel");
		bindType = extras.getInt("bindType");
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_student_bind;
	}

	@Override
	protected void initViewsAndEvents() {
		initTitleBar("宝贝信息", true);
		mTitleBarView.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		tv_school_name = $(R.id.tv_school_name);
		btn_next = $(R.id.btn_next);
		// In edit mode this button is hidden right below, so its saveStudent listener only runs in
		// the other flows.
		btn_next.setText(bindType == BIND_TYPE_REGIST ? "下一步" : "提交");

		if (bindType == BIND_TYPE_EDIT) {
			btn_next.setVisibility(View.GONE);
			// Edit mode submits through the title bar action instead, which goes to upateStudent.
			mTitleBarView.setRightText("保存", R.color.global_color, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bindType == BIND_TYPE_EDIT) {
						upateStudent();
					} else {
						saveStudent();
					}
				}
			});
		}

		iv_head_portrait = $(R.id.iv_head_portrait);
		et_student_name = $(R.id.et_student_name);
		setEditTextInputSpeChat(et_student_name);
		ll_student_grade = $(R.id.ll_student_grade);
		ll_student_relation = $(R.id.ll_student_relation);
		tv_student_clazz_name = $(R.id.tv_student_clazz_name);
		tv_ischange = $(R.id.tv_ischange);
		tv_student_clazz_name_ischange = $(R.id.tv_student_clazz_name_ischange);
		tv_student_relation = $(R.id.tv_student_relation);
		rb_gender_boy = $(R.id.rb_sex_boy);
		rb_gender_girl = $(R.id.rb_sex_girl);
		ll_dorm_container = $(R.id.ll_dorm_container);
		rb_dorm_on = $(R.id.rb_dorm_on);
		rb_dorm_off = $(R.id.rb_dorm_off);

		// Builds the fixed relation list used by the relation picker; it does not depend on
		// studentInfo, so it can run before the data arrives.
		initRelationInfo();

		// In edit mode studentInfo is replaced by the server copy once getBabyInfo succeeds; until
		// then the views stay empty.
		if (bindType == BIND_TYPE_EDIT) {
			getBabyInfo();// 只有编辑状态会重新获取，其他地方都是传过来的
		} else {
			bindDataToViews();
		}

		// Listeners are attached right away, even before an edit-mode fetch finishes; the grade
		// picker then finds an empty pickerGradeList.
		initEvent();
	}

	private void getBabyInfo() {
		mDialog.showLoadingDialog();
		ApiUser.getBabyInfo(mContext, new ApiBase.ResponseMoldel<StudentInfoAboutCardModel>() {
			@Override
			public void onSuccess(StudentInfoAboutCardModel data) {
				mDialog.closeDialog();
				studentInfo = data;
				bindDataToViews();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				mDialog.closeDialog();
				mDialog.showMsgDialog(null, msg);
			}
		});
	}

	/**
	 * Copies every studentInfo field into the views and seeds both class-id fields with the same
	 * value, so a later save can tell whether the user picked a different class.
	 */
	private void bindDataToViews() {
		if (TextUtils.isEmpty(studentInfo.getSchoolName())) {
			CrashReportUtil.postCatchedException("schoolName为空");
		} else {
			tv_school_name.setText(studentInfo.getSchoolName());
		}

		tv_student_clazz_name.setText(studentInfo.getClazzName() == null ? "" : studentInfo.getClazzName());
		tv_student_clazz_name_ischange.setText(studentInfo.getNewClazzName() == null ? "" : studentInfo.getNewClazzName());
		// A non-zero ifChangeClazz shows the new class name instead of the current one and
		// disables the grade row, so the class cannot be picked in that state.
		if (studentInfo.getIfChangeClazz() == 0) {// 未阶段换班
			tv_student_clazz_name.setVisibility(View.VISIBLE);
			tv_student_clazz_name_ischange.setVisibility(View.GONE);
			tv_ischange.setVisibility(View.GONE);
		} else {// 阶段换班
			tv_student_clazz_name.setVisibility(View.GONE);
			tv_student_clazz_name_ischange.setVisibility(View.VISIBLE);
			ll_student_grade.setEnabled(false);
			tv_ischange.setVisibility(View.VISIBLE);
		}
		clazzIdOriginal = studentInfo.getClazzId();
		clazzIdSelected = studentInfo.getClazzId();

		ImageLoaderHelper.displayImage(studentInfo.getImageUrl(), iv_head_portrait, R.drawable.default_user_head);
		et_student_name.setText(studentInfo.getStudentName() == null ? "" : studentInfo.getStudentName());
		et_student_name.setSelection(et_student_name.getText().toString().length());
		tv_student_relation.setText(studentInfo.getRelation() == null ? "" : studentInfo.getRelation());
		// Gender 1 checks boy, any other non-null value checks girl; null leaves both unchecked,
		// and verifyParam then blocks saving until one is chosen.
		if (studentInfo.getGender() != null) {
			if (studentInfo.getGender() == 1) {
				rb_gender_boy.setChecked(true);
			} else {
				rb_gender_girl.setChecked(true);
			}
		}

		Integer ifDorm = studentInfo.getIfDorm();
		// The boarding choice is shown only when the school offers it (ifDorm non-null and
		// non-zero); a studentDorm of 1 checks on-campus, any other non-null value checks
		// off-campus.
		if (ifDorm == null || ifDorm == 0) {
			ll_dorm_container.setVisibility(View.GONE);
		} else {
			ll_dorm_container.setVisibility(View.VISIBLE);
			Integer studentDorm = studentInfo.getStudentDorm();
			if (studentDorm != null) {
				if (studentDorm == 1) {
					rb_dorm_on.setChecked(true);
				} else {
					rb_dorm_off.setChecked(true);
				}
			}
		}

		initGradeInfo();
	}

	/**
	 * Turns the server's grade/class tree into picker data. Index i of pickerGradeList must match
	 * index i of studentInfo.getGradeList(), because showPickerViewGrade uses the picked indices
	 * to look up the class id there.
	 */
	private void initGradeInfo() {
		List<StudentGradeModel> gradeList = studentInfo.getGradeList();
		if (gradeList == null || gradeList.size() == 0) {
			mToast.showMessage("数据异常，请稍后再试");
			CrashReportUtil.postCatchedException("gradeList为空");
		} else {
				// Every grade is checked before any picker entry is added, so one grade without
				// classes leaves pickerGradeList empty instead of half-filled.
				for (StudentGradeModel gradeModel : gradeList) {
					List<StudentClazzModel> clazzList = gradeModel.getClazzList();
					if (clazzList == null || clazzList.size() == 0) {
						mToast.showMessage("数据异常，请稍后再试");
						CrashReportUtil.postCatchedException("clazzList为空(gradeId:" + gradeModel.getId() + ",gradeName:" + gradeModel.getName() + ")");
						return;
					}
				}
			// pickerGradeList is appended to, not cleared, so this runs once for each call of
			// bindDataToViews.
			for (StudentGradeModel gradeModel : gradeList) {
				ArrayList<String> clazzNameList = new ArrayList<>();
				for (StudentClazzModel clazzModel : gradeModel.getClazzList()) {
					clazzNameList.add(clazzModel.getName());
				}

				PickerGradeModel pickerGradeModel = new PickerGradeModel();
				pickerGradeModel.gradeName = gradeModel.getName();
				pickerGradeModel.clazzList = clazzNameList;
				pickerGradeList.add(pickerGradeModel);
			}
		}
	}

	private void initRelationInfo() {
		this.relationStringList = new ArrayList<String>();
		relationStringList.add("爸爸");
		relationStringList.add("妈妈");
		relationStringList.add("爷爷");
		relationStringList.add("奶奶");
		relationStringList.add("外公");
		relationStringList.add("外婆");
		relationStringList.add("自定义");
	}

	private void initEvent() {
		iv_head_portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				showPopwindow();
			}
		});

		ll_student_grade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				showPickerViewGrade();
			}
		});

		ll_student_relation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				showPickerViewRelation();
			}
		});

		// "下一步”按钮
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 保存学生信息
				saveStudent();
			}
		});
	}

	/**
	 * Two-level picker, grade then class. Example: grades [G1: A, B]; picking options1=0,
	 * option2=1 shows "G1B" and sets clazzIdSelected to class B's id from studentInfo.
	 */
	private void showPickerViewGrade() {
		try {
			final List gradeList = PickerGradeModel.getGradeList(pickerGradeList);
			final List clazzList = PickerGradeModel.getAllClazzList(pickerGradeList);
			OptionsPickerView pickerView = PickerViewUtil.getOptionsPickerViewBuilder(mContext, new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3, View v) {
					currentSelectIndexGrade = options1;
					String gradeName = (String) gradeList.get(options1);
					List<String> clazzList_option2 = (List<String>) clazzList.get(options1);
					// A grade with no classes cannot be chosen; the selection is dropped and the
					// earlier class id stays.
					if (clazzList_option2 == null || clazzList_option2.size() == 0) {
						mToast.showMessage("请选择班级");
						CrashReportUtil.postCatchedException("showPickerViewGrade->班级为空");
						return;
					}
					String clazzName = clazzList_option2.get(option2);
					tv_student_clazz_name.setText(gradeName + clazzName);
					currentProfession = clazzName;
					StudentGradeModel studentGradeModel = studentInfo.getGradeList().get(options1);
					clazzIdSelected = studentGradeModel.getClazzList().get(option2).getId();
				}
			}).build();
			pickerView.setPicker(gradeList, clazzList);
			// Only the grade column is restored to the last choice; the class column starts at its
			// default.
			pickerView.setSelectOptions(currentSelectIndexGrade);
			pickerView.show();
		} catch (Exception e) {
			mToast.showMessage("数据异常，请稍后再试");
			CrashReport.postCatchedException(e);
		}
	}

	private void showPickerViewRelation() {
		PickerViewUtil.showOptionsPickerView(mContext, relationStringList, currentSelectIndexRelation, new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				// The index is stored even for the custom entry, so reopening the picker lands on
				// it while the label shows whatever text was typed.
				currentSelectIndexRelation = options1;
				String item = relationStringList.get(options1);

				// The last list entry asks for free text through a dialog instead of using the
				// entry's own label.
				if (item.equals("自定义")) {
					showCustomParentDialog();
				} else {
					tv_student_relation.setText(item);
				}
			}
		});
	}

	/**
	 * Modal dialog for a custom relation; it cannot be dismissed by back or an outside tap, only
	 * by the close icon or a non-blank entry.
	 */
	private void showCustomParentDialog() {
		final AlertDialog mFollowDialog = new AlertDialog.Builder(mContext).create();
		mFollowDialog.show();
		mFollowDialog.setCanceledOnTouchOutside(false);
		mFollowDialog.setCancelable(false);

		Window window = mFollowDialog.getWindow();
		// The content view is set after show(), once the dialog window exists.
		window.setContentView(R.layout.dialog_student_parent_name);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setLayout(DensityUtil.dip2px(mContext, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
		// AlertDialog sets ALT_FOCUSABLE_IM when its own content has no text field; clearing it
		// lets the EditText here bring up the keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		final EditText et_dialog_relation = (EditText) window.findViewById(R.id.et_dialog_relation);
		Button button = (Button) window.findViewById(R.id.btn_dialog_add);
		ImageView closeView = (ImageView) window.findViewById(R.id.iv_dialog_close);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et_dialog_relation.getText().toString().trim();
				// Blank or whitespace-only input keeps the dialog open and leaves the relation
				// text unchanged.
				if (TextUtils.isEmpty(text)) {
					mToast.showMessage("请输入关系");
					return;
				} else {
					tv_student_relation.setText(text);
				}
				mFollowDialog.cancel();
			}
		});

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFollowDialog.cancel();
			}
		});
	}

	/**
	 * Submit for every flow but edit: validates, then sends the card number, chosen class,
	 * portrait URL and form values; the bindType switch decides what happens after success.
	 */
	private void saveStudent() {
		final String studentName = et_student_name.getText().toString().trim();
		final String relationString = tv_student_relation.getText().toString().trim();
		boolean check = verifyParam(studentName, relationString, true);
		if (!check) {
			return;
		}
		// verifyParam has already made sure one gender button is checked, so "0" here means girl.
		String gender = rb_gender_boy.isChecked() ? "1" : "0";
		// The boarding flag is always sent; it stays 0 when the school does not offer boarding,
		// whatever the hidden buttons hold.
		int dormFlag = 0;
		Integer ifDorm = studentInfo.getIfDorm();
		if (ifDorm != null && ifDorm != 0) {
			dormFlag = rb_dorm_on.isChecked() ? 1 : 0;
		}

		mDialog.showLoadingDialog();
		ApiUser.saveStudent(mContext, studentId, bindType, cardNum, clazzIdSelected, studentName, headImageUrl, relationString, gender, dormFlag,
				new ApiBase.ResponseMoldel<StudentModel>() {
					@Override
					public void onSuccess(final StudentModel data) {
						mDialog.closeDialog();
						EventBus.getDefault().post(new EventCenter(-115));

						// Once set, back navigation returns RESULT_OK even if the user leaves
						// without completing the follow-up step.
						isStudentSaved = true;

						// Contacts are refreshed only when the saved class differs from the one
						// shown on entry or at the previous save.
						if (clazzIdOriginal != null && !clazzIdOriginal.equals(clazzIdSelected)) {
							FrameworkLibManager.getLibListener().refreshContacts(mContext);
						}

						switch (bindType) {
							case BIND_TYPE_REGIST:
								studentId = data.getStudentId();
								// An ifDivide of 1 shows a confirmation first and waits for the
								// tap before moving on; otherwise it moves on at once, with a null
								// ifDivide passed as 0.
								if (data.getIfDivide() != null && data.getIfDivide() == 1) {
									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setMessage("绑定成功");
									builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getUserInfoAndToFamilyEdit(studentId, data.getIfDivide());
										}
									});
									builder.setCancelable(false);
									builder.create().show();
								} else {
									getUserInfoAndToFamilyEdit(studentId, data.getIfDivide() == null ? 0 : data.getIfDivide());
								}
								break;
							// Adding a student records the returned id and the entered name, and
							// toFamilyNumEditActivity sends both on.
							case BIND_TYPE_ADD_STUDENT:
								studentId = data.getStudentId();
								studentNameBinded = studentName;
								if (data.getIfDivide() != null && data.getIfDivide() == 1) {
									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setMessage("添加成功，您的账号已被默认设置为孩子的主账号，观看视频时免费");
									builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											toFamilyNumEditActivity(data.getIfDivide());
										}
									});
									builder.setCancelable(false);
									builder.create().show();
								} else {
									mToast.showMessage("添加成功");
									toFamilyNumEditActivity(data.getIfDivide() == null ? 0 : data.getIfDivide());
								}
								break;
							// Bind types 3 and 4 just report success to the caller and close; edit
							// has no case because it submits through upateStudent.
							case BIND_TYPE_CHANGE_SCHOOL:
								mToast.showMessage("转校成功");
								setResult(RESULT_OK);
								finish();
								break;
							case BIND_TYPE_CHANGE_STAGE:
								mToast.showMessage("升学成功");
								setResult(RESULT_OK);
								finish();
								break;
						}
						// Moves the baseline to the saved class so a repeat save only refreshes
						// contacts when the class changes again.
						clazzIdOriginal = clazzIdSelected;
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						mDialog.closeDialog();
						mDialog.showMsgDialog(null, msg);
					}
				});
	}

	/**
	 * Opened for result; a RESULT_OK from it is handled in onActivityResult by closing this screen
	 * with RESULT_OK as well.
	 */
	private void toFamilyNumEditActivity(int ifDivide) {
		Intent intent = new Intent(mContext, FamilyNumEditActivity.class);
		intent.putExtra("isAddStudent", true);
		intent.putExtra("studentId", studentId);
		intent.putExtra("studentNameBinded", studentNameBinded);
		intent.putExtra("ifDivide", ifDivide);
		startActivityForResult(intent, REQUEST_CODE_FAMILY_EDIT);
	}

	/**
	 * Edit-mode submit: the class is not required, and no student id or card number is sent. On
	 * success it posts the -115 event only when the class changed, then closes with RESULT_OK.
	 */
	private void upateStudent() {
		final String studentName = et_student_name.getText().toString().trim();
		final String relationString = tv_student_relation.getText().toString().trim();
		boolean check = verifyParam(studentName, relationString, false);
		if (!check) {
			return;
		}
		String gender = rb_gender_boy.isChecked() ? "1" : "0";
		// verifyParam tolerates a null studentInfo, so this check stops the submit before
		// getIfDorm below is reached.
		if (studentInfo == null) {
			mToast.showMessage("获取学生信息失败，请稍后再试");
			CrashReportUtil.postCatchedException("studentInfo == null");
			return;
		}
		int dormFlag = 0;
		Integer ifDorm = studentInfo.getIfDorm();
		if (ifDorm != null && ifDorm != 0) {
			dormFlag = rb_dorm_on.isChecked() ? 1 : 0;
		}

		mDialog.showLoadingDialog();
		ApiUser.updateStudent(mContext, studentName, clazzIdSelected, headImageUrl, relationString, gender, dormFlag,
				new ApiBase.ResponseMoldel<String>() {
					@Override
					public void onSuccess(String data) {
						mDialog.closeDialog();
						String oldClazzId = clazzIdOriginal;
						String newClazzId = clazzIdSelected;
						if (oldClazzId != null && !oldClazzId.equals(newClazzId)) {
							EventBus.getDefault().post(new EventCenter(-115));
						}
						mToast.showMessage("修改成功");
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						mDialog.closeDialog();
						mDialog.showMsgDialog(null, msg);
					}
				});
	}

	/**
	 * Register follow-up: refreshes the stored user from the server, starts the IM login with the
	 * decrypted stored password, then opens family editing with isFromRegist set. It is started
	 * without a result, so this screen stays on the back stack.
	 */
	private void getUserInfoAndToFamilyEdit(final String studentId, final Integer ifDivide) {
		ApiUser.synchronousUserInfo(mContext, new ApiBase.ResponseMoldel<UserModel>() {
			@Override
			public void onSuccess(UserModel data) {
				mDialog.closeDialog();
				UserHelper.updateUserinfo(mContext, data);

				String password = AESUtils.decrypt(UserPreferences.getUserInfo().getHxPassword());
				loginHx(UserPreferences.getUserInfo().getUserId(), password);

				Intent intent = new Intent(mContext, FamilyNumEditActivity.class);
				intent.putExtra("isFromRegist", true);
				intent.putExtra("studentId", studentId);
				intent.putExtra("ifDivide", ifDivide);
				startActivity(intent);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				mDialog.closeDialog();
				mDialog.showMsgDialog(null, msg);
			}
		});
	}

	/**
	 * Both callbacks are empty, so an IM login failure does not stop the flow to family editing.
	 */
	private void loginHx(String mobile, final String password) {
		UserLibManager.getLibListener().onImLogin(StudentBindActivity.this, mobile, password, new ApiBase.ResponseMoldel<Boolean>() {
			@Override
			public void onSuccess(Boolean data) {
			}

			@Override
			public void onFailure(int errorCode, String msg) {
			}
		});
	}

	/**
	 * Checks run in a fixed order (name, class, relation, gender, boarding) and the first failure
	 * shows its toast and returns false. A class id of "0" counts as nothing picked.
	 */
	private boolean verifyParam(String studentName, String relation, boolean checkClazz) {
		if (TextUtils.isEmpty(studentName)) {
			mToast.showMessage("请填写学生姓名");
			return false;
		}

		if (checkClazz) {
			if (TextUtils.isEmpty(clazzIdSelected) || clazzIdSelected.equals("0")) {
				mToast.showMessage("请选择年级班级");
				return false;
			}
		}

		if (TextUtils.isEmpty(relation)) {
			mToast.showMessage("请选择学生关系");
			return false;
		}

		if (!rb_gender_boy.isChecked() && !rb_gender_girl.isChecked()) {
			mToast.showMessage("请选择性别");
			return false;
		}

		if (studentInfo == null) {
			CrashReportUtil.postCatchedException("null==studentInfo");
		} else {
			Integer ifDorm = studentInfo.getIfDorm();
			// A boarding choice is required only when ifDorm is exactly 1.
			if (ifDorm != null && ifDorm == 1 && !rb_dorm_on.isChecked() && !rb_dorm_off.isChecked()) {
				mToast.showMessage("请选择是否住校");
				return false;
			}
		}
		return true;
	}

	/**
	 * Portrait source chooser. Each option asks for the permissions it needs first; if they are
	 * refused, nothing happens.
	 */
	private void showPopwindow() {
		PhotosGetPopup popup = new PhotosGetPopup(mContext, $(R.id.ll_root));
		popup.setOnCamaraClickListener(new PhotosGetPopup.OnCamaraClickListener() {
			@Override
			public void onClick() {
				String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(StudentBindActivity.this, permissions, new PermissionsResultAction() {
					@Override
					public void onGranted() {
						// Saves the capture path now, because the camera result in
						// onActivityResult reads it back from this field.
						camaraImagePath = ImageSelectorUtil.modifyFromCamara(StudentBindActivity.this);
					}

					@Override
					public void onDenied(String permission) {
					}
				});
			}
		});
		popup.setOnPhotoClickListener(new PhotosGetPopup.OnPhotoClickListener() {
			@Override
			public void onClick() {
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(StudentBindActivity.this, permissions, new PermissionsResultAction() {
					@Override
					public void onGranted() {
						//打开本地相册
						Intent intent = new Intent(StudentBindActivity.this, PhotoPickerActivity.class);
						// Limits the picker to one photo and hides its own camera tile, since the
						// camera is a separate option.
						intent.putExtra("MAX_COUNT", 1);
						intent.putExtra("SHOW_CAMERA", false);
						startActivityForResult(intent, REQUEST_CODE_GET_PICTRUE_FROM_PHOTO);
						return;
					}

					@Override
					public void onDenied(String permission) {
					}
				});
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result on to PermissionsManager so the pending onGranted or onDenied
		// callbacks above actually run.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// After a successful save, and always in edit mode, the caller gets RESULT_OK so it can
		// reload; otherwise back gives the default cancel.
		if (isStudentSaved) {
			setResult(RESULT_OK);
			finish();
		} else if (bindType == BIND_TYPE_EDIT) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result is dropped for every request, including a family-edit screen closed
		// without RESULT_OK.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
			// Gallery and camera results share this branch. A gallery pick is compressed, then
			// cropped; a camera result crops the captured photo. Either way the crop destination
			// lands in imageAbsolutePath, which the 1113 crop result reads back.
			case REQUEST_CODE_GET_PICTRUE_FROM_PHOTO:
			case ImageSelectorUtil.REQUEST_CODE_CAMERA:// 拍照返回
				if (requestCode == REQUEST_CODE_GET_PICTRUE_FROM_PHOTO) {
					ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
					// Backing out of the picker with no photo ends here without changing the
					// portrait.
					if (ArrayUtil.isEmpty(selectedPhotos)) {
						return;
					}

					//压缩打开的本地文件比较大的图片
					mDialog.showLoadingDialog("图片处理中，请稍后");
					CompressImageUtil.compressImageAsync(this, selectedPhotos.get(0), new CompressImageUtil.Callback() {
						@Override
						public void onSuccess(Object object) {
							mDialog.closeDialog();
							String absolutePath = ((File) object).getAbsolutePath();
							imageAbsolutePath = ImageSelectorUtil.crop(StudentBindActivity.this, Uri.parse("file://" + absolutePath));
						}

						@Override
						public void onFailure() {
							mDialog.closeDialog();
							mDialog.showMsgDialog("提示", "图片处理失败，请稍后重试");
						}
					});
				}

				// Only a photo with a rotation angle needs the background rotation step, which
				// replaces camaraImagePath with the rotated file before cropping; an angle of 0 is
				// cropped directly.
				if (requestCode == ImageSelectorUtil.REQUEST_CODE_CAMERA && !TextUtils.isEmpty(camaraImagePath)) {
					int degree = CompressImageUtil.getDegree(camaraImagePath);
					if (degree == 0) {
						imageAbsolutePath = ImageSelectorUtil.crop(this, Uri.fromFile(new File(camaraImagePath)));
					} else {
						mDialog.showLoadingDialog();
						CompressImageUtil.rotateBitmapInSubThread(new File(camaraImagePath), degree, new CompressImageUtil.Callback() {
							@Override
							public void onSuccess(Object object) {
								mDialog.closeDialog();
								camaraImagePath = (String) object;
								imageAbsolutePath = ImageSelectorUtil.crop(StudentBindActivity.this, Uri.fromFile(new File(camaraImagePath)));
							}

							@Override
							public void onFailure() {
								mDialog.closeDialog();
								mToast.showMessage("图片处理失败，请稍后再试");
							}
						});
					}
				}
				return;
			case ImageSelectorUtil.REQUEST_CODE_CROP:// 裁剪返回
				// A crop result without data leaves the current portrait and headImageUrl
				// unchanged.
				if (data == null)
					return;
				ImageLoaderHelper.displayLocalImage(imageAbsolutePath, iv_head_portrait);
				uploadUserHeadToOss(imageAbsolutePath);
				return;
			case REQUEST_CODE_FAMILY_EDIT:
				setResult(RESULT_OK);
				finish();
				return;
		}
	}

	/**
	 * Checks that the cropped file exists, fetches an OSS authorization and uploads the file; one
	 * loading dialog covers both calls. headImageUrl is updated only here, so a save made before
	 * the upload finishes sends the previous value.
	 */
	private void uploadUserHeadToOss(final String imagePath) {
		try {
			File headFile = new File(imagePath);
			if (!headFile.exists() || !headFile.isFile()) {
				mToast.showMessage("获取头像失败，请重新选择头像");
				CrashReportUtil.postCatchedException("imagePath为空");
				return;
			}
		} catch (Exception e) {
			mToast.showMessage("获取头像失败，请重新选择头像");
			CrashReportUtil.postCatchedException(e);
			return;
		}
		mDialog.showLoadingDialog();
		ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
			@Override
			public void onFailure(int errorCode, String msg) {
				mDialog.closeDialog();
				mToast.showMessage(msg);
			}

			@Override
			public void onSuccess(AliyunOssAuthModel aliyunOssAuthModel) {
				ApiOther.uploadFile(aliyunOssAuthModel, new File(imagePath), new ApiBase.ResponseMoldel<String>() {
					@Override
					public void onFailure(int errorCode, String msg) {
						mDialog.closeDialog();
						// A failed upload clears the URL, so the next save sends null instead of
						// an address for a file that was never stored.
						headImageUrl = null;
						mToast.showMessage(msg);
					}

					@Override
					public void onSuccess(String data) {
						mDialog.closeDialog();
						headImageUrl = data;
					}
				});
			}
		});
	}

	/**
	 * 隐藏软件盘
	 */
	protected void hideSoftKeyboard() {
		// Skips the call when the window's soft-input mode is exactly STATE_HIDDEN, and does
		// nothing when no view has focus, since there is no window token to pass.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 设置筛选器，部分特殊字符过滤
	 */
	public static void setEditTextInputSpeChat(EditText editText) {
		// Returning "" drops the whole inserted chunk and returning null keeps it as typed. Typing
		// "A" is kept, typing "@" is dropped, and pasting "Tom!" drops the whole paste because one
		// character matches.
		InputFilter speFilter = new InputFilter() {// 设置筛选器
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
				Pattern pattern = Pattern.compile(speChat);
				Matcher matcher = pattern.matcher(source.toString());
				if (matcher.find()) {
					return "";
				} else if (source.equals(" ") || source.toString().contentEquals("\n")) { // 空格
					return "";
				} else {
					return null;
				}
			}
		};
		// setFilters replaces the field's existing filters, so any length limit set in the layout
		// no longer applies.
		editText.setFilters(new InputFilter[] { speFilter });
	}


}
