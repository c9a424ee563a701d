/*
 * Builds the parent's "me" tab: account, parent name, avatar, balance, a row of radio buttons for
 * switching between the bound students plus a trailing add entry, and a three-column grid of menu
 * items. initViewsAndEvents wires the views and shows the cached menu config first. It then
 * requests fresh menu config, baby info, user info and balance. The radio row is built only after
 * the first layout pass reports the group's width. Checking a student asks the server to switch
 * and then refreshes the menus, while checking the add entry opens the card-binding flow. Activity
 * results and event codes 109 and 111 refresh the parts that may have changed.
 */
package com.lorbera.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.NoDoubleListener;
import com.lorbera.framework.utils.StatusBarUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.AllBalanceModel;
import com.lorbera.user.model.BabyButtonModel;
import com.lorbera.user.model.HomeMenuModel;
import com.lorbera.user.model.StudentInfoAboutCardModel;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.activity.SettingActivity;
import com.lorbera.user.ui.activity.StudentBindActivity;
import com.lorbera.user.ui.activity.UserDetailActivity;
import com.lorbera.user.ui.activity.WalletActivity;
import com.lorbera.user.ui.activity.card.CardBindWhenAddChildActivity;
import com.lorbera.user.ui.activity.deposit.CardManagerActivityOffLine;
import com.lorbera.user.ui.activity.deposit.CardManagerActivityOnLine;
import com.lorbera.user.ui.activity.message.NewMsgActivityActivity;
import com.lorbera.user.ui.activity.regist.FamilyNumEditActivity;
import com.lorbera.user.ui.adapter.UserChildAdapter;
import com.lorbera.user.utils.DepositHelper;
import com.lorbera.user.utils.UserHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息Fragment
 */
  
public class MainUserFragment extends BaseLazyFragment {
    /**
     * Request codes that onActivityResult uses to tell which launched screen is returning.
     */
    public static final int REQUESTCODE_TO_DETAIL = 101;
    public static final int REQUESTCODE_TO_BIND_NEW_CARD = 102;
    public static final int REQUESTCODE_TO_STUDENT_EDIT = 103;
    public static final int REQUESTCODE_TO_WALLET= 104;

    private RelativeLayout rl_collection;
    private RelativeLayout rl_msg;
    private TextView tv_user_name;
    private TextView tv_kmoney;
    private ImageView iv_user_head;
    protected TextView tv_user_account;
    private RelativeLayout rl_to_detail;
    private RecyclerView mRecyclerView;
    private RadioGroup mRadioGroup;
    /**
     * Position of the current student in studentList_ and radioButtonList; stays -1 until
     * initCurrentStudentIndex finds a match, and keeps its old value when no entry matches.
     */
    private int currentStudentIndex = -1;
    private int widthChildContainer;
    private TextView tv_look_kmoney;

    private boolean isNurserySchool;
    private UserChildAdapter userChildAdapter;
    /**
     * Students copied from the stored user info, followed by one placeholder add entry, so the
     * last index always means "add" and positions match radioButtonList one to one.
     */
    private List<StudentModel> studentList_ = new ArrayList<>();
    private ArrayList<RadioButton> radioButtonList = new ArrayList<>();
    /**
     * Eighteen fixed view ids handed out by position in createRadioButton, so the row holds at
     * most 17 students plus the add entry before ids.get runs out of range.
     */
    private List<Integer> radioButtonIds;
    /**
     * Width of the radio group, read once in the first global layout callback and split evenly
     * among the entries.
     */
    private int mRadioGroupWidth;

    /**
     * Makes the global layout listener build the radio row only on its first pass, since that
     * callback fires on every layout.
     */
    private boolean isRadioGroupInited ;
    /**
     * Menu items for non-nursery and nursery stages; both start empty and are filled from the
     * cached config or the server reply, and getRealMenus picks one by the current student's
     * stage.
     */
    private List<HomeMenuModel> listMenuHight = new ArrayList<>();
    private List<HomeMenuModel> listMenuLow = new ArrayList<>();

    //********************* 生命周期 ***********************

    @Override
    public void onUserVisible() {
        isAdded();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TLog.i(TAG_LOG,"onHiddenChanged -- "+hidden);
        // On being shown again, the name is reread because the current student or relation may
        // have changed while the fragment was hidden.
        if (!hidden){
            tv_user_name.setText(getParentName());
        }

    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserInvisible() {

    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_parent_main_tab_me;
    }

    @Override
    protected void initViewsAndEvents() {
        StatusBarUtil.setDarkMode(getActivity());
        widthChildContainer = DensityUtil.getDisplayWidth(mContext) - DensityUtil.dip2px(mContext, 10);
        // Stage is taken from the stored current student; getRealMenus recomputes it on every
        // call, so this value only holds until the next menu rebuild.
        isNurserySchool = StudentModel.isNurserySchool(UserPreferences.getCurrentStudent().getStageState());
        radioButtonIds = initRadioIds();
        initViews();
        bindViews();
        initEvent();

        // The cached config is shown first so the grid has content at once; getBabyButton then
        // replaces it only if the server's config differs. The radio row is not built here but
        // waits for the layout listener set in initEvent.
        setBabyButtonUseCache();
        getBabyButton();

        getBabyInfo();

        synchronousUserInfo();
    }

    /**
     * Loads the current student's card-related info behind a loading dialog and passes its
     * class-change flag into the menu grid.
     */
    private void getBabyInfo() {
        mDialog.showLoadingDialog();
        ApiUser.getBabyInfo(mContext, new ApiBase.ResponseMoldel<StudentInfoAboutCardModel>() {
            @Override
            public void onSuccess(StudentInfoAboutCardModel model) {
                mDialog.closeDialog();
                List<HomeMenuModel> list = getRealMenus();
                for (int i = 0; i < list.size(); i++) {
                    // The menu items other than the header are shared objects from listMenuHight
                    // or listMenuLow, so the flag set here is still on them when getRealMenus
                    // builds the second list below. Only the fresh header item of that new list
                    // lacks it.
                    list.get(i).setIsChangeClass(model.getIfChangeClazz());
                }
                setChildAdapter(getRealMenus());
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });

    }

    //********************* 初始化UI ***********************
    private void initViews() {
        tv_look_kmoney = (TextView) $(R.id.tv_look_kmoney);
        tv_kmoney = (TextView) $(R.id.tv_kmoney);
        tv_user_name = (TextView) $(R.id.tv_user_name);
        iv_user_head = (ImageView) $(R.id.iv_user_head);
        tv_user_account = (TextView) $(R.id.tv_user_account);
        rl_to_detail = (RelativeLayout) $(R.id.rl_to_detail);
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRadioGroup = (RadioGroup) $(R.id.radiogroup_child);
        rl_msg = (RelativeLayout) $(R.id.rl_msg);
        rl_collection = (RelativeLayout) $(R.id.rl_collection);
    }
    private void bindViews() {
        UserModel userInfo = UserPreferences.getUserInfo();
        tv_user_account.setText("账号：" + userInfo.getAccountNo());

        tv_user_name.setText(getParentName());

        ImageLoaderHelper.displayImage(userInfo.getImageUrl(), iv_user_head, 0);

        DensityUtil.getDisplayWidth(mContext);

    }

    private void updateChildViews() {
        initChildViews();
    }

    /**
     * 设置选择孩子RadioGroup
     */
    private void initChildViews() {

        // The listener is removed before the buttons are rebuilt so that setChecked inside
        // createRadioButton does not trigger a student switch.
        mRadioGroup.removeAllViews();
        mRadioGroup.setOnCheckedChangeListener(null);

        radioButtonList.clear();

        List<StudentModel> students = UserPreferences.getUserInfo().getStudents();
        studentList_.clear();
        studentList_.addAll(students);

        // Placeholder entry with only a name; it is the add button and never maps to a real
        // student.
        StudentModel addStudentModel = new StudentModel();
        addStudentModel.setStudentName("+添加");
        studentList_.add(addStudentModel);

        // The index must be known before the buttons are created, because both their backgrounds
        // and their checked state depend on it.
        initCurrentStudentIndex(studentList_);

        // Integer split of the measured width, e.g. a 1000 px group with two students plus the add
        // entry gives 3 entries of 333 px each.
        int itemWidth = mRadioGroupWidth / studentList_.size();

        for (int i = 0; i < studentList_.size(); i++) {
            //根据currentStudentIndex 获取当前选中的孩子

            RadioButton radioButton = createRadioButton(radioButtonIds, itemWidth, currentStudentIndex, i);

            radioButtonList.add(radioButton);

            mRadioGroup.addView(radioButton);
        }
        initCurrentStudentIndex(studentList_);
        // The listener is attached only after all buttons exist and carry their initial checked
        // state.
        setRadioGroupCheckedChangeListener();
    }

    /**
     * 找到当前选择的孩子，记录其位置到 currentStudentIndex
     * @param studentList_
     */
    private void initCurrentStudentIndex(List<StudentModel> studentList_) {
        for (int i = 0; i < studentList_.size(); i++) {
            StudentModel student = studentList_.get(i);
            // The first student whose id equals the stored current student id wins, and the search
            // stops there.
            if (student.getStudentId().equals(UserPreferences.getCurrentStudentId())) {
                currentStudentIndex = i;
                return;
            }
        }
    }

    private void setRadioGroupCheckedChangeListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stays 0 if no button in the list carries the checked id.
                int childIndex = 0 ; //选择的孩子

                for (int i = 0; i < radioButtonList.size(); i++) {
                    RadioButton radioButton_ = radioButtonList.get(i);
                    if (radioButton_.getId() == checkedId){
                        childIndex = i;
                        break;
                    }
                }

                // Every button's background and text colour is recomputed relative to the newly
                // checked index, because the neighbour shapes shift with the selection.
                for (int i = 0; i < radioButtonList.size(); i++) {
                    RadioButton radioButton = radioButtonList.get(i);

                    setRadioBg(childIndex, i, radioButton);

                    setRadioTextColor(radioButton);
                }

                // The last entry is the add placeholder. It opens the bind flow without changing
                // currentStudentIndex, so onActivityResult can re-check the previous student if
                // the user backs out.
                if (childIndex == radioButtonList.size() - 1){
                    Intent intent = new Intent(mContext, CardBindWhenAddChildActivity.class);
                    startActivityForResult(intent,REQUESTCODE_TO_BIND_NEW_CARD);
                }else {
                    // Re-checking the student already selected only restyles the row and sends no
                    // switch request.
                    if (currentStudentIndex != childIndex) {
                        currentStudentIndex = childIndex;
                        swichStudent(studentList_.get(currentStudentIndex));
                    }
                }
                TLog.i(TAG_LOG, "setOnCheckedChangeListener -- currentChildIndex : " + currentStudentIndex);
            }
        });
    }

    private List<Integer> initRadioIds() {
        List<Integer> radioButtonIds = new ArrayList<>();

        radioButtonIds.add(R.id.user_radio_btn_0);
        radioButtonIds.add(R.id.user_radio_btn_1);
        radioButtonIds.add(R.id.user_radio_btn_2);
        radioButtonIds.add(R.id.user_radio_btn_3);
        radioButtonIds.add(R.id.user_radio_btn_4);
        radioButtonIds.add(R.id.user_radio_btn_5);
        radioButtonIds.add(R.id.user_radio_btn_6);
        radioButtonIds.add(R.id.user_radio_btn_7);
        radioButtonIds.add(R.id.user_radio_btn_8);
        radioButtonIds.add(R.id.user_radio_btn_9);
        radioButtonIds.add(R.id.user_radio_btn_10);
        radioButtonIds.add(R.id.user_radio_btn_11);
        radioButtonIds.add(R.id.user_radio_btn_12);
        radioButtonIds.add(R.id.user_radio_btn_13);
        radioButtonIds.add(R.id.user_radio_btn_14);
        radioButtonIds.add(R.id.user_radio_btn_15);
        radioButtonIds.add(R.id.user_radio_btn_16);
        radioButtonIds.add(R.id.user_radio_btn_17);

        return radioButtonIds;
    }

    private RadioButton createRadioButton(List<Integer> ids, int itemWidth, int currentChildIndex, int idIndex) {
        RadioButton radioButton = new RadioButton(mContext);

        radioButton.setId(ids.get(idIndex));
        radioButton.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        radioButton.setButtonDrawable(null);
        radioButton.setText(studentList_.get(idIndex).getStudentName());
        radioButton.setSingleLine();

        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        radioButton.setGravity(Gravity.CENTER);

        // The background is set from the selected index before the checked state;
        // setRadioTextColor then reads that checked state for the text colour.
        setRadioBg(currentChildIndex, idIndex, radioButton);

        //选中当前孩子
        if (idIndex == currentChildIndex) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }

        setRadioTextColor(radioButton);

        return radioButton;
    }

    private void setRadioTextColor(RadioButton radioButton) {
        //选中的项字体颜色修改为黑色
        if (radioButton.isChecked()) {
            radioButton.setTextColor(getResources().getColor(R.color.text_default_color));
        } else {
            radioButton.setTextColor(getResources().getColor(R.color.text_default_color_gray_light));
        }
    }

    /**
     * 设置RadioButton背景
     * @param currentSelectIndex      当前选择的孩子的Index
     * @param radioButtonIndex    叠加的RadioButton的Index
     * @param radioButton         当前处理的RadioButton
     */
    private void setRadioBg(int currentSelectIndex, int radioButtonIndex, RadioButton radioButton) {
        // Picks a segment shape from the button's position relative to the selected one: the
        // selected button, its two neighbours ("near" shapes), the two ends and the rest. Example
        // with 4 entries and index 1 selected: 0 gets left_near, 1 middle, 2 right_near, 3 right.
        if (currentSelectIndex != 0 && currentSelectIndex != (studentList_.size() - 1)) {//非第一个和最后一个
            if (radioButtonIndex == currentSelectIndex) {
                radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_middle);
            } else if (radioButtonIndex == currentSelectIndex - 1) {
                radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_left_near);
            } else if (radioButtonIndex == currentSelectIndex + 1) {
                radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_right_near);
            } else if (radioButtonIndex == 0) {
                radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_left);
            } else if (radioButtonIndex == studentList_.size() - 1) {
                radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_right);
            } else {
                radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_middle);
            }
        } else {

            // Selected first entry: it takes the left-end shape, its right neighbour takes
            // right_near, the last entry takes right, and the others take middle.
            if (currentSelectIndex == 0) { //第一个
                if (radioButtonIndex == 0) {
                    radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_left);
                } else if (radioButtonIndex == currentSelectIndex + 1) {
                    radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_right_near);
                } else if (radioButtonIndex == studentList_.size() - 1) {
                    radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_right);
                } else {
                    radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_middle);
                }
            } else { // 最后一个
                if (radioButtonIndex == currentSelectIndex) {
                    radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_right);
                } else if (radioButtonIndex == currentSelectIndex - 1) {
                    radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_left_near);
                } else if (radioButtonIndex == 0) {
                    radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_left);
                } else {
                    radioButton.setBackgroundResource(R.drawable.rb_selector_user_child_middle);
                }
            }
        }
    }

    /**
     * Reports a change when nothing is cached, when the Gson JSON of the cached and new models
     * differ, or when serializing throws. Identical JSON is the only case that returns false and
     * skips the update.
     */
    private boolean babyButtonChanged(BabyButtonModel babyButtonModel) {
        BabyButtonModel babyButton = UserPreferences.getBabyButton();
        if (babyButton == null) {
            return true;
        }
        try {
            String json = new Gson().toJson(babyButton);
            String json1 = new Gson().toJson(babyButtonModel);
            if (json.equals(json1)) {
                return false;
            }else {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 获取真实 Menus
     *
     * @return
     */
    private List<HomeMenuModel> getRealMenus() {
        // Rebuilds the menu from the current student each time: a fresh header item with that
        // student's name and image at position 0, followed by the shared nursery or non-nursery
        // list.
        isNurserySchool = StudentModel.isNurserySchool(UserPreferences.getCurrentStudent().getStageState());
        List<HomeMenuModel> list = isNurserySchool ? listMenuLow : listMenuHight;
        List<HomeMenuModel> menuList = new ArrayList<>();
        HomeMenuModel headerModel = new HomeMenuModel();

        StudentModel currentStudent = UserPreferences.getCurrentStudent();
        headerModel.setName(currentStudent.getStudentName());
        headerModel.setImgeUrl(currentStudent.getIamgeUrl());
        menuList.add(headerModel);

        menuList.addAll(list);

        return menuList;
    }


    /**
     * Full user refresh behind a loading dialog. It snapshots the current student first so that,
     * after the update is stored, it can tell whether the home page must be reopened.
     */
    private void updateUserInfo() {
        TLog.i(TAG_LOG,"updateUserInfo ... ");

        mDialog.showLoadingDialog();
        ApiUser.synchronousUserInfo(mContext, new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel userModel) {
                mDialog.closeDialog();
                StudentModel stu = UserPreferences.getCurrentStudent();
                UserHelper.updateUserinfo(mContext, userModel);
                tv_user_name.setText(getParentName());
                // Rebuilds the radio row so that added or removed students appear, using the width
                // measured at first layout.
                updateChildViews();
                setChildAdapter(getRealMenus());
                // The main page is reopened only if the student moved between nursery and
                // non-nursery stages or its name differs from the snapshot.
                if (stageStateChanged(stu,UserPreferences.getCurrentStudent())){
                    updateHomeViews();
                }else if (studentNameChanged(stu,UserPreferences.getCurrentStudent())) {
                    updateHomeViews();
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
     * Silent background sync with no dialog, and failures are ignored. The balance is stored as
     * text so that event 111 and the wallet result can show it again later.
     */
    private void synchronousUserInfo() {
        ApiUser.synchronousUserInfo(mContext, new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel model) {
                UserHelper.updateUserinfo(mContext, model);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
        ApiUser.getParentPrice(mContext, new ApiBase.ResponseMoldel<AllBalanceModel>() {
            @Override
            public void onSuccess(AllBalanceModel model) {
                UserPreferences.setUserBalance(String.valueOf(model.getkBi()));
                tv_kmoney.setText(String.valueOf(model.getkBi()));
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
    }

    /**
     * Compares only the nursery classification, so two different non-nursery stage values count as
     * unchanged.
     */
    private boolean stageStateChanged( StudentModel student1, StudentModel student2) {
        return  StudentModel.isNurserySchool(student1.getStageState())
                != StudentModel.isNurserySchool(student2.getStageState());
    }
    private boolean studentNameChanged( StudentModel student1, StudentModel student2) {
        return  !student1.getStudentName().equals(student2.getStudentName());
    }

    /**
     * The first call creates the adapter, a three-column grid and the click listener. Later calls
     * only swap the list and notify, so the single listener reads items from the adapter at click
     * time.
     */
    public void setChildAdapter(List<HomeMenuModel> list) {
        if (userChildAdapter != null){
            userChildAdapter.setList(list);
            userChildAdapter.notifyDataSetChanged();
        }else {
            userChildAdapter = new UserChildAdapter(mContext);
            userChildAdapter.setList(list);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setAdapter(userChildAdapter);
            userChildAdapter.setmOnItemClickListener(new UserChildAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    HomeMenuModel item = userChildAdapter.getItem(position);


                    Integer jumpType = item.getJumpType();
                    // jumpType is unboxed for each comparison, so the item must carry one. Type 1
                    // opens a native screen chosen by code, 2 opens the library's native web page,
                    // 3 opens the in-app web page, and 4 shows a toast.
                    if (jumpType == 1) {

                        String code = item.getCode();

                        if (code.equals(HomeMenuModel.BUTTON_CHILD_FAMILY)) {
                            startActivity( new Intent(mContext, FamilyNumEditActivity.class));
                        } else if (code.equals(HomeMenuModel.BUTTON_CHILD_BABY)) {
                            // Opens the student editor in edit mode with a request code, so a
                            // successful edit refreshes baby info and user info in
                            // onActivityResult.
                            StudentBindActivity.actionStartForResult(MainUserFragment.this,null,null,StudentBindActivity.BIND_TYPE_EDIT,REQUESTCODE_TO_STUDENT_EDIT);

                        } else if (code.equals("myDeposit")) {
                            // The deposit screen is chosen by whether the current student's school
                            // is online.
                            startActivity(new Intent(mContext, DepositHelper.isSchoolOnLine(UserPreferences.getCurrentStudent())
                                    ? CardManagerActivityOnLine.class : CardManagerActivityOffLine.class));
                        }

                    } else if (jumpType == 2) {

                        String jumpUrl = item.getJumpUrl();
                        FrameworkLibManager.getLibListener().startNativeWeb(mContext, jumpUrl, null);

                    } else if (jumpType == 3) {

                        String jumpUrl = item.getJumpUrl();
                        // Type 3 does nothing when the URL is null or empty.
                        if (jumpUrl != null && !jumpUrl.equals("")){
                            WebActivity.actionStart(mContext,jumpUrl);
                        }

                    } else if (jumpType == 4) {

                        String jumpUrl = item.getJumpUrl();
                        // For type 4, the jumpUrl field holds the message text; when it is blank,
                        // a fixed notice that no custom text is configured is shown instead.
                        if (jumpUrl == null || jumpUrl.trim().equals("")){
                            jumpUrl = "自定义提示语未配置";
                        }
                        mToast.showMessage(jumpUrl);
                    }

                }
            });
        }
    }

    /**
     * Joins the current student's name with the relation, or with "家长" when the relation is empty,
     * e.g. name "Lily" and relation "妈妈" give "Lily妈妈", and an empty relation gives "Lily家长".
     */
    private String getParentName() {

        StudentModel currentStudent = UserPreferences.getCurrentStudent();

        String relation = currentStudent.getRelation();

        return currentStudent.getStudentName() + (TextUtils.isEmpty(relation)? "家长":relation);
    }

    public void updateUnreadMessge(){
    }
    // 用户数据更新
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        // Code 109 triggers a full user refresh with a dialog, and 111 reshows the balance stored
        // by synchronousUserInfo. Case 111 falls through into default, which only breaks.
        switch (eventCenter.getEventCode()) {
            case 109:
                updateUserInfo();
                break;
            case 111:
                String userBalance = UserPreferences.getUserBalance();
                tv_kmoney.setText(userBalance);
            default:
                break;
        }
    }


    private void initEvent() {
        tv_look_kmoney.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), WalletActivity.class);
                startActivityForResult(intent,REQUESTCODE_TO_WALLET);
            }
        });
        // The radio row needs the group's real width, which is known only after layout, so the row
        // is first built here. The listener stays registered, but the flag makes later passes do
        // nothing.
        mRadioGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isRadioGroupInited) {
                    mRadioGroupWidth = mRadioGroup.getWidth();
                    TLog.i(TAG_LOG, "mRadioGroup 加载完成");
                    TLog.i(TAG_LOG, "mRadioGroup -- width: " + mRadioGroupWidth);
                    initChildViews();
                }
                isRadioGroupInited = true;
            }
        });
        rl_msg.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, NewMsgActivityActivity.class);
                startActivity(intent);
            }
        });

        rl_to_detail.setOnClickListener(new NoDoubleListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                toUserDetail();
            }
        });

        rl_collection.setOnClickListener(new NoDoubleListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                // The collection screen class comes from the library listener rather than from
                // this module.
                startActivity(new Intent(mContext, FrameworkLibManager.getLibListener().getUserCollectedActivity()));
            }
        });

        $(R.id.rl_setting, new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(mContext, SettingActivity.class));
            }
        });
    }


    /**
     * 获取缓存中的宝贝按钮配置，展示宝贝按钮界面
     */
    private void setBabyButtonUseCache() {

        // Returns early when the cache is missing or either list is empty, leaving the grid unset
        // until the server reply arrives.
        BabyButtonModel babyButton = UserPreferences.getBabyButton();

        if (ifBabyButtonEmpty(babyButton)) return;

        listMenuHight = babyButton.getHighList();
        listMenuLow = babyButton.getLowList();
        setChildAdapter(getRealMenus());
    }

    /**
     * 获取宝贝按钮配置信息
     */
    private void getBabyButton() {
        ApiUser.getBabyButton(mContext, new ApiBase.ResponseMoldel<BabyButtonModel>() {
            @Override
            public void onSuccess(BabyButtonModel model) {

                // An empty server config is reported and ignored, so whatever the grid already
                // shows stays in place.
                if (ifBabyButtonEmpty(model)) {
                    CrashReportUtil.postCatchedException("babyButtonModel is null");
                    return;
                }

                // Only a config that differs from the cache is stored and shown. The two lists are
                // refilled in place, and the grid is rebuilt from them.
                if (babyButtonChanged(model)) {
                    TLog.i(TAG_LOG,"babyButtonChanged()");
                    UserPreferences.setBabyButton(model);
                    listMenuHight.clear();
                    listMenuHight.addAll(model.getHighList());
                    listMenuLow.clear();
                    listMenuLow.addAll(model.getLowList());
                    setChildAdapter(getRealMenus());
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    /**
     * A config counts as usable only when it is non-null and both its high and low lists have at
     * least one item.
     */
    private boolean ifBabyButtonEmpty(BabyButtonModel babyButtonModel) {
        if (babyButtonModel == null) {
            return true;
        }

        List<HomeMenuModel> highList = babyButtonModel.getHighList();
        if (highList == null || highList.size() == 0) {
            return true;
        }

        List<HomeMenuModel> lowList = babyButtonModel.getLowList();
        if (lowList == null || lowList.size() == 0) {
            return true;
        }
        return false;
    }



    private void toUserDetail() {
        Intent intent = new Intent(mContext, UserDetailActivity.class);
        startActivityForResult(intent,REQUESTCODE_TO_DETAIL);
    }


    /**
     * Asks the server to make this student current and posts event -113 on success. If the
     * response reports a class change by another parent, user info is reloaded through UserHelper,
     * and the refresh runs in its callback without storing studentModel here.
     */
    private void swichStudent(final StudentModel studentModel) {
        TLog.i(TAG_LOG, "swichStudent");
        mDialog.showLoadingDialog();
        ApiUser.choiceStudent(mContext, studentModel.getStudentId(), studentModel.getClazzId(), new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String jsonString) {
                mDialog.closeDialog();
                EventBus.getDefault().post(new EventCenter<>(-113));
                boolean studentClazzChanged = UserHelper.studentClazzChanged(jsonString);
                if (studentClazzChanged){
                    UserHelper.updateUserInfoWhenStudentClazzModifiedByOtherParent(mContext,  studentModel.getStudentId(), new UserHelper.Callback() {
                        @Override
                        public void onSuccess(UserModel model) {
                            onStudentChanged();
                        }
                    });
                    return;
                }
                // Stored before onStudentChanged because getParentName and getRealMenus read the
                // current student from preferences.
                UserPreferences.setCurrentStudent(studentModel);
                onStudentChanged();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    /**
     * After a switch: refreshes the name and grid, reopens the main page, then refetches the menu
     * config and baby info for the new student.
     */
    private void onStudentChanged() {
        tv_user_name.setText(getParentName());
        setChildAdapter(getRealMenus());
        updateHomeViews();
        getBabyButton();
        getBabyInfo();
    }
    private void updateHomeViews() {
        // The main page class comes from the library listener, and the extra tells that page the
        // student was changed from this fragment.
        Intent intent = new Intent(mContext, FrameworkLibManager.getLibListener().getMainPage());
        intent.putExtra("studentChangedInUserFragment",true);
        startActivity(intent);
    }

    /**
     * Both known codes map to FamilyNumEditActivity; any other code returns an Intent with no
     * target class.
     */
    private Intent getNativeIntent(String code) {
        Intent intent = new Intent();
        switch (code) {
            case HomeMenuModel.BUTTON_CHILD_BABY:
                intent.setClass(mContext, FamilyNumEditActivity.class);
                break;
            case HomeMenuModel.BUTTON_CHILD_FAMILY:
                intent.setClass(mContext, FamilyNumEditActivity.class);
                break;
        }
        return intent;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // The bind flow is handled before the others. Success reloads user info so the new
            // student joins the row. Otherwise the previous student's button is checked again,
            // because the add entry was left checked; the listener then only restyles, since the
            // index is unchanged.
            if (requestCode == REQUESTCODE_TO_BIND_NEW_CARD) {
                if (resultCode == Activity.RESULT_OK) {
                    updateUserInfo();
                } else {
                    // The bounds checks skip re-checking when the row is empty or no current index
                    // was ever found.
                    if (radioButtonList != null && radioButtonList.size() > 0 && currentStudentIndex >= 0) {
                        if (radioButtonList.size() - 1 >= currentStudentIndex){
                            radioButtonList.get(currentStudentIndex).setChecked(true);
                        }
                    }
                }
                return;
            }

            // The other screens matter only on RESULT_OK: the detail screen refreshes the account
            // and avatar from preferences, the student editor refetches baby info and user info,
            // and the wallet reshows the stored balance.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUESTCODE_TO_DETAIL) {

                    UserModel userInfo = UserPreferences.getUserInfo();
                    tv_user_account.setText("账号：" + userInfo.getAccountNo());
                    ImageLoaderHelper.displayImage(userInfo.getImageUrl(), iv_user_head, 0);

                }else if (requestCode ==REQUESTCODE_TO_STUDENT_EDIT){
                    getBabyInfo();
                    updateUserInfo();
                } else if (requestCode ==REQUESTCODE_TO_WALLET){
                    String userBalance = UserPreferences.getUserBalance();
                    tv_kmoney.setText(userBalance);
                }

            }
    }

}
