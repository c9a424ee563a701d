/*
 * Hosts the main screen: three tab fragments (home, chat, user) sit in one list and are added,
 * shown or hidden in a single container as the bottom radio group changes. onCreate requires a
 * stored current student. It builds or recovers the fragments, then runs startup prompts: a login
 * reward, a once-a-day dialog chosen by getLookmeActive, and a notification prompt. It then routes
 * the launching intent, as onNewIntent does for later intents. The chat tab requires an IM login
 * first, and the IM message listener is registered only between onResume and onPause. Changing
 * students rebuilds the home and user fragments and may run a message's action.
 */
package com.sx.smartcampus.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.HMSPushHelper;
import com.hyphenate.chatuidemo.ImHelper;
import com.hyphenate.util.DensityUtil;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.badgeRadioButton.BadgeRadioButton;
import com.lorbera.framework.utils.AESUtils;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.user.ActivityManagerLoginRelated;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.ActionRewardModel;
import com.lorbera.user.model.MessageCountUnread;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.fragment.MainUserFragment;
import com.lorbera.user.utils.DepositHelper;
import com.lorbera.user.utils.MessageHelper;
import com.lorbera.user.utils.UserHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sx.app.imlib.IMLibManager;
import com.sx.app.imlib.ui.fragment.MainTalkFragment;
import com.sx.app.imlib.utils.HuanXinUtil;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiVip;
import com.sx.smartcampus.model.LookmeVipActiveModel;
import com.sx.smartcampus.ui.activity.lookme.LookmeListActivity;
import com.sx.smartcampus.ui.fragment.BaseMainHomeFragment;
import com.sx.smartcampus.ui.fragment.MainHomeFragmentMiddleSchool;
import com.sx.smartcampus.utils.MessageActionUtil;
import com.sx.smartcampus.utils.NotificationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The activity's state is split between the fragments list, currentTab and the current student
 * fields; every fragment transaction method reads currentTab to decide whether a new instance must
 * be added now or left for commite to add later.
 */
public class MainActivity extends BaseActivity {
    private String TAG = "MainActivity_";
    /**
     * Starts on the home tab; displayTab compares against it to skip reselecting the same tab, and
     * commite updates it before building its transaction.
     */
    private int currentTab = TAB_INDEX_HOME;// 当前页卡编号
    /**
     * The three tab indices double as positions in the fragments list, so the add order in
     * initFragment must stay home, talk, user.
     */
    private static final int TAB_INDEX_HOME = 0;
    private static final int TAB_INDEX_TALK = 1;
    private static final int TAB_INDEX_USER = 2;
    //当前选中的学生
    private StudentModel currentStudent;
    //当前孩子所处阶段
    private boolean isNurserySchool = false;
    /**
     * Prefix that isFromHtml matches and handleIntentFromHtml strips before reading the route
     * name.
     */
    public static final String SCHEME_STR = "lorbera://";

    /**
     * One entry per tab. Entries may be instances not yet added to the fragment manager; commite
     * adds them on first display, checking isAdded().
     */
    private ArrayList<Fragment> fragments;

    //记录是否已初始化华为推送
    boolean isInitHuaweiPush = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isMainPage() {
        return true;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    /**
     * initFragment must run before any tab method, because onResume, displayTab and the rebuild
     * methods all index into fragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes the activities tracked by ActivityManagerLoginRelated before this screen sets
        // itself up.
        ActivityManagerLoginRelated.getInstance().finishAllActivity();

        currentStudent = UserPreferences.getCurrentStudent();
        // Without a stored student no home fragment or tab view can be set up. The activity
        // reports it, calls tokenOut and finishes before any view is bound, so onResume, which
        // needs mRbMainTabTalk, never runs.
        if (currentStudent == null) {
            CrashReportUtil.postCatchedException("(MainActivity)currentStudent is null");
            FrameworkLibManager.getLibListener().tokenOut(mContext, null);
            finish();
            return;
        }
        // The stage is derived once here and refreshed by updateCurrentStudentAndStage and
        // chageStage; getHomeFragment receives it.
        isNurserySchool = StudentModel.isNurserySchool(currentStudent.getStageState());
        initFragment(savedInstanceState);

        mRbMainTabTalk = $(R.id.rb_main_tab_talk);
        // For one fixed account number the talk tab button is hidden, otherwise it is shown.
        if (UserPreferences.getUserInfo().getAccountNo().equals("13000000000")) {
            mRbMainTabTalk.setVisibility(View.GONE);
        } else {
            mRbMainTabTalk.setVisibility(View.VISIBLE);
        }
        initEvent();
        // The reward request runs only when the launching intent carries from_login set to true,
        // so returning to this screen by other routes does not repeat it.
        if (getIntent().getBooleanExtra("from_login", false)) {
            isReward("login");
        }
        // isTodayFirstStartApp writes today's date when it returns true, so getLookmeActive runs
        // at most once per calendar day unless the preference read throws.
        if (isTodayFirstStartApp(mContext)) {
            getLookmeActive();
        }
        if (!NotificationUtil.isNotificationEnabled(mContext)) {
            showNotificationDialog();
        }

        // If IM login already finished before this activity existed, push is set up here;
        // otherwise onEventComming does it when the login event arrives.
        if (IMLibManager.getHuanxinLoginStatus() == IMLibManager.STATUS_LOGIN) {
            initHuaWeiPush();
        }

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A view intent with the app scheme takes priority; only otherwise are message_woher
        // values 1 and 2 treated as message actions, and any other value does nothing.
        if (isFromHtml(intent)) {
            handleIntentFromHtml(intent);
        } else {
            int message_woher = intent.getIntExtra("message_woher", 0);
            if (message_woher == 1 || message_woher == 2) {
                handleMessageAction(intent);
            }
        }
    }



    /**
     * Asks the server for a reward for the given action code; the dialog appears only when the
     * returned number is above zero, while failures show the server message as a toast.
     */
    private void isReward(final String loginCode) {
        ApiUser.actionReward(mContext, loginCode, new ApiBase.ResponseMoldel<ActionRewardModel>() {
            @Override
            public void onFailure(int status, String msg) {
                mToast.showMessage(msg);
            }

            @Override
            public void onSuccess(ActionRewardModel actionRewardModel) {
                if (actionRewardModel.getNumber() > 0) {
                    showRewardDialog(actionRewardModel);
                }
            }
        });
    }

    /**
     * Checks isDestroyed and isFinishing because the network callback can arrive after the
     * activity is gone, when showing a dialog would fail; that case is reported instead.
     */
    private void showRewardDialog(ActionRewardModel actionRewardModel) {
        if (!isDestroyed() && !isFinishing()) {
            View view = View.inflate(mContext, R.layout.dialog_reward, null);
            final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view).create();
            // The background is cleared after show(), when the dialog's window already exists.
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(null);

            TextView tvAddKmoney = view.findViewById(R.id.tv_add_kmoney);
            TextView tvActionText = view.findViewById(R.id.tv_action_text);
            TextView tvCancel = view.findViewById(R.id.tv_cancel);
            // Example: a reward number of 5 displays as the text 5 followed by the K-coin label.
            tvAddKmoney.setText(actionRewardModel.getNumber() + "个K币");
            tvActionText.setText(actionRewardModel.getInfo());
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        } else {
            CrashReportUtil.postCatchedException("MainActivity已销毁");
        }
    }


    private static final String TODAY_FIRST_START_PREFS_NAME = "NB_TODAY_FIRST_START_APP";

    //记录今日启动APP日期，判断是否为今日首次启动APP
    public static boolean isTodayFirstStartApp(Context context) {

        // Returns true at most once per day: if the stored yyyy-MM-dd string differs from today's,
        // today's is saved and true returned; a second call on the same day finds them equal and
        // returns false. Any exception also returns true.
        try {
            SharedPreferences prefs = context.getSharedPreferences(TODAY_FIRST_START_PREFS_NAME, Context.MODE_PRIVATE);
            // With nothing stored yet, the fixed fallback date is compared instead, so the first
            // launch ever counts as a first launch of the day.
            String lastStartDate = prefs.getString("startAppTime", "2020-01-08");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(new Date());
            if (!TextUtils.isEmpty(today) && !TextUtils.isEmpty(lastStartDate) && !lastStartDate.equals(today)) {
                // commit() writes synchronously, so a call made right after this one already sees
                // today's date.
                prefs.edit().putString("startAppTime", today).commit();
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG_LOG, "是否为今日首次启动APP,获取异常: " + e.toString());
            return true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // A student change made in the user fragment only rebuilds the home fragment; intent
        // routing by scheme or message_woher is skipped for that intent.
        boolean studentChangedInUserFragment = intent.getBooleanExtra("studentChangedInUserFragment", false);
        if (studentChangedInUserFragment) {
            updateCurrentStudentAndStage();
            // On the home tab the new home instance is added at once. Otherwise commite adds it
            // the next time the home tab is selected, because it is not isAdded().
            reInitHomeFragment();
        } else {
            if (isFromHtml(intent)) {
                handleIntentFromHtml(intent);
            } else {
                int message_woher = intent.getIntExtra("message_woher", 0);
                if (message_woher == 1 || message_woher == 2) {
                    handleMessageAction(intent);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the chat badge on every return to the foreground, because messages read
        // elsewhere change the unread count while this screen is paused.
        updateUnreadLabel();

        // The static flag is cleared after the request starts, so one student switch triggers one
        // server refresh of unread counts.
        if (updateUnreadMessge) {
            updateUnreadMessge();
            updateUnreadMessge = false;
        }
        //环信相关初始化
        ImHelper.getInstance().pushActivity(this);
        //注册消息监听
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

        // Closes the notification dialog only when the user went to system settings from it and
        // notifications are now enabled; otherwise the dialog stays open.
        if (notificationDialog != null && isGotoNotificationSet && NotificationUtil.isNotificationEnabled(mContext)) {
            isGotoNotificationSet = false;
            notificationDialog.cancel();
            notificationDialog = null;
        }
    }

    /**
     * Mirrors onResume: the activity leaves ImHelper's stack and stops receiving messages while in
     * the background, so the badge relies on the refresh in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //环信相关
        ImHelper.getInstance().popActivity(this);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * Both listed event codes trigger the same push setup; initHuaWeiPush ignores repeats.
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        switch (eventCenter.getEventCode()) {
            case -114:
            case HuanXinUtil.EVENT_IM_LOGIN:
                initHuaWeiPush();
                break;

            default:
                break;
        }
    }

    /**
     * The flag makes the HMS token request happen at most once per activity instance, although
     * onCreate and onEventComming can both call this.
     */
    public void initHuaWeiPush() {

        if (isInitHuaweiPush) {
            return;
        }
        isInitHuaweiPush = true;
        HMSPushHelper.getInstance().getHMSToken(this);
    }


    /**
     * Maps each radio button id to its tab index; other ids are ignored.
     */
    private void initEvent() {
        RadioGroup radioGroup = $(R.id.rg_main);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_main_tab_home:
                        displayTab(TAB_INDEX_HOME);
                        break;
                    case R.id.rb_main_tab_me:
                        displayTab(TAB_INDEX_USER);
                        break;
                    case R.id.rb_main_tab_talk:
                        displayTab(TAB_INDEX_TALK);
                        break;
                }
            }
        });

    }

    /**
     * The count is read on the calling thread and the badge set on the UI thread, because
     * messageListener calls this from IM SDK callbacks.
     */
    public void updateUnreadLabel() {

        final int count = HuanXinUtil.getUnreadMessageCount();

        runOnUiThread(new Runnable() {
            public void run() {
                // A count of zero or less passes -1 rather than the count to the badge.
                if (count > 0) {
                    mRbMainTabTalk.setBadgeNumber(count);
                } else {
                    mRbMainTabTalk.setBadgeNumber(-1);
                }
            }
        });
    }

    /**
     * Requires UserPreferences to still hold a student; a null there would throw on getStageState.
     */
    private void updateCurrentStudentAndStage() {
        currentStudent = UserPreferences.getCurrentStudent();
        isNurserySchool = StudentModel.isNurserySchool(currentStudent.getStageState());
    }

    /**
     * Only the current tab's fragment is added on a fresh start; the other two are created but
     * left for commite to add when first shown.
     */
    private void initFragment(Bundle savedInstanceState) {
        Fragment homeFragment = null, talkFragment = null, userFragment = null;

        // A null bundle means a fresh start; otherwise the fragment manager has already restored
        // the added fragments, and adding new ones under the same tags would create duplicates.
        if (savedInstanceState == null) {
            fragments = new ArrayList<>();
            homeFragment = getHomeFragment(isNurserySchool);
            talkFragment = new MainTalkFragment();
            userFragment = new MainUserFragment();

            fragments.add(homeFragment);
            fragments.add(talkFragment);
            fragments.add(userFragment);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.ll_main_fragment_content, fragments.get(currentTab), getFragmentTag(currentTab));
            transaction.commit();
        } else {
            //恢复状态时使用原有的实例，找到原来的3个fragment，保存下来，切换时显示隐藏
            homeFragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_INDEX_HOME));
            // Lookups use the tags from getFragmentTag; a fragment that was never added before the
            // state was saved is not found, so a new instance takes its place below.
            talkFragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_INDEX_TALK));
            userFragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(TAB_INDEX_USER));

            if (homeFragment == null) {
                homeFragment = getHomeFragment(isNurserySchool);
            }
            if (talkFragment == null) {
                talkFragment = new MainTalkFragment();
            }
            if (userFragment == null) {
                userFragment = new MainUserFragment();
            }

            fragments = new ArrayList<>();
            fragments.add(homeFragment);
            fragments.add(talkFragment);
            fragments.add(userFragment);
        }
    }

    /**
     * Removes the old home and user instances and puts new ones in the list. A new instance is
     * added now only when its tab is the visible one; once the state is saved, the change is
     * committed with commitAllowingStateLoss.
     */
    public void reInitFragmentForStudentChanged() {

        // Indices into fragments are fixed, so the old instances are read before their slots are
        // overwritten with new ones.
        Fragment homeFragment = null, userFragment = null;
        homeFragment = fragments.get(TAB_INDEX_HOME);
        userFragment = fragments.get(TAB_INDEX_USER);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(homeFragment);
        transaction.remove(userFragment);

        // The new user instance is also created even if the user tab is not current; commite adds
        // it later because isAdded() is false.
        fragments.set(TAB_INDEX_HOME, getHomeFragment(isNurserySchool));
        fragments.set(TAB_INDEX_USER, new MainUserFragment());

        // Example: with currentTab 2 the new user fragment is added now and the new home one
        // waits; with currentTab 1 both removals are committed and nothing is added.
        if (currentTab == TAB_INDEX_HOME || currentTab == TAB_INDEX_USER) {
            transaction.add(R.id.ll_main_fragment_content, fragments.get(currentTab), getFragmentTag(currentTab));
            if (getSupportFragmentManager().isStateSaved()) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Replaces only the home instance; when another tab is current, the removal alone is committed
     * and commite adds the new instance on the next switch to home.
     */
    public void reInitHomeFragment() {
        Fragment homeFragment = fragments.get(TAB_INDEX_HOME);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(homeFragment);
        fragments.set(TAB_INDEX_HOME, getHomeFragment(isNurserySchool));
        if (currentTab == TAB_INDEX_HOME) {
            transaction.add(R.id.ll_main_fragment_content, fragments.get(TAB_INDEX_HOME), getFragmentTag(TAB_INDEX_HOME));
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the old user fragment and stores a new instance without adding it; if the user tab
     * is current, nothing is shown until commite next runs for that tab.
     */
    public void reInitUserFragment() {
        Fragment userFragment = fragments.get(TAB_INDEX_USER);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(userFragment);
        transaction.commitAllowingStateLoss();
        fragments.set(TAB_INDEX_USER, new MainUserFragment());
    }

    /**
     * Home and user switch at once. The talk tab first ensures an IM login; if login is still in
     * progress, it shows a message and makes no fragment change.
     */
    private void displayTab(final int tabIndex) {
        if (currentTab == tabIndex) {
            return;
        }
        if (tabIndex != TAB_INDEX_TALK) {
            commite(tabIndex);
            return;
        }
        // These three values are read only for the debug log; the decision below uses
        // IMLibManager's status and the access token.
        boolean isLogin = EMClient.getInstance().isLoggedInBefore();
        boolean isConnected = EMClient.getInstance().isConnected();
        String accessToken = EMClient.getInstance().getAccessToken();
        Log.d(TAG, "isLogin: " + isLogin + "  isConnected: " + isConnected + "  hasAccessToken: " + !TextUtils.isEmpty(accessToken));

        int imLoginStatus = IMLibManager.getHuanxinLoginStatus();

        if (imLoginStatus == IMLibManager.STATUS_LOGGING) {
            mToast.showMessage("聊天初始化中，请稍后");
        } else {
            // A missing or empty access token forces a new login even when IMLibManager reports a
            // login status.
            if (imLoginStatus == IMLibManager.STATUS_NOT_LOGIN || accessToken == null || accessToken.equals("")) {
                UserModel currentUser = UserPreferences.getUserInfo();
                // The stored IM password is AES-decrypted just before login and kept only in this
                // local.
                String pwd = AESUtils.decrypt(currentUser.getHxPassword());
                mDialog.closeDialog();
                mDialog.showLoadingDialog();

                // Shows a loading dialog during login; on success the talk tab is committed with
                // the tabIndex captured here.
                HuanXinUtil.login(MainActivity.this, currentUser.getUserId(), pwd, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        mDialog.closeDialog();
                        commite(tabIndex);
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }

                    @Override
                    public void onError(int code, String desc) {
                        mDialog.closeDialog();
                        // Confirming the error dialog calls displayTab again with the same index,
                        // repeating the status check and login.
                        mDialog.showConfirmDialog("聊天初始化失败", "(" + code + ")" + desc, new Runnable() {
                            @Override
                            public void run() {
                                displayTab(tabIndex);
                            }
                        });
                    }
                });
            } else {
                commite(tabIndex);
            }
        }
    }


    /**
     * 根据选择将fragment或加载或隐藏处理
     */
    private void commite(int tabIndex) {

        // currentTab is set before the loop because the loop compares each list position against
        // it to pick the single fragment to show.
        currentTab = tabIndex;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (currentTab == i) {
                // Fragments created but never added, or removed by the rebuild methods, are added
                // here under their tab's tag; already-added ones are shown, and the others are
                // hidden rather than removed, so they keep their state.
                if (!fragment.isAdded()) {
                    transaction.add(R.id.ll_main_fragment_content, fragment, getFragmentTag(tabIndex));
                } else {
                    transaction.show(fragment);
                }
            } else {
                if (fragment.isAdded()) {
                    transaction.hide(fragment);
                }
            }
        }

        // commitAllowingStateLoss lets a tab switch go through even after state has been saved.
        transaction.commitAllowingStateLoss();

        // The user fragment is told it became visible after each switch to it; any exception from
        // the cast or call is printed and swallowed.
        if (tabIndex == TAB_INDEX_USER) {
            try {
                ((MainUserFragment) fragments.get(TAB_INDEX_USER)).onUserVisible();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Returns a new MainHomeFragmentMiddleSchool on each call, which the rebuild methods need so
     * they never re-add a removed instance.
     */
    private Fragment getHomeFragment(boolean isNurserySchool) {
        return new MainHomeFragmentMiddleSchool();
    }

    /**
     * Shows the image dialog only when the server says pushToday is not 1, gives a non-empty image
     * URL, and the image loads; every other outcome falls back to the deposit dialog check.
     */
    private void getLookmeActive() {
        ApiVip.getCameraVipActive(mContext, new ApiBase.ResponseMoldel<LookmeVipActiveModel>() {
            @Override
            public void onFailure(int failureCode, String failureMsg) {
                DepositHelper.checkAndJudgeIfShowDepositDialog(mContext, currentStudent);
            }

            @Override
            public void onSuccess(LookmeVipActiveModel lookmeVipActiveModel) {
                Integer pushToday = lookmeVipActiveModel.getPushToday();
                // Example: pushToday 0 with an image URL loads the image and opens the dialog;
                // pushToday 1 or null goes straight to the deposit check.
                if (pushToday != null && pushToday != 1) {
                    if (TextUtils.isEmpty(lookmeVipActiveModel.getImage())) {
                        DepositHelper.checkAndJudgeIfShowDepositDialog(mContext, currentStudent);
                        return;
                    } else {
                        String imageUrl = lookmeVipActiveModel.getImage();
                        // Preloading the image before building the dialog means the dialog opens
                        // only with an image that loaded; a failure or cancel falls back to the
                        // deposit check.
                        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                TLog.i(TAG, "loadImage -- onLoadingStarted");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                TLog.i(TAG, "loadImage -- onLoadingFailed");
                                DepositHelper.checkAndJudgeIfShowDepositDialog(mContext, currentStudent);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                TLog.i(TAG, "loadImage -- onLoadingComplete");
                                showLookmeActiveDialog(imageUrl);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                TLog.i(TAG, "loadImage -- onLoadingCancelled");
                                DepositHelper.checkAndJudgeIfShowDepositDialog(mContext, currentStudent);
                            }
                        });
                    }
                } else {
                    DepositHelper.checkAndJudgeIfShowDepositDialog(mContext, currentStudent);
                }
            }
        });
    }

    /**
     * Held in a field so onResume can close it after the user returns from notification settings.
     */
    private AlertDialog notificationDialog;
    /**
     * Set when the user opens settings from the dialog and cleared when the dialog is closed, so
     * onResume closes the dialog only after a settings visit.
     */
    private boolean isGotoNotificationSet;

    private void showNotificationDialog() {
        if (!isDestroyed() && !isFinishing()) {
            View view = View.inflate(mContext, R.layout.dialog_now_notification, null);
            notificationDialog = new AlertDialog.Builder(mContext).setView(view).create();
            notificationDialog.show();
            notificationDialog.setCanceledOnTouchOutside(false);
            notificationDialog.getWindow().setBackgroundDrawable(null);
            ImageView ivOpen = view.findViewById(R.id.im_open);
            ImageView ivClose = view.findViewById(R.id.iv_dialog_close);

            ivOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog stays open while the user is in settings; onResume closes it
                    // later if notifications were enabled.
                    NotificationUtil.gotoSet(mContext);
                    isGotoNotificationSet = true;
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isGotoNotificationSet = false;
                    notificationDialog.cancel();
                    notificationDialog = null;
                }
            });
        } else {
            CrashReportUtil.postCatchedException("LookmeListActivity已销毁");
        }
    }

    /**
     * Builds the dialog by setting the layout on the window after show(), clearing the background
     * to transparent and fixing the width at 300 dp.
     */
    private void showLookmeActiveDialog(String imageUrl) {
        if (!isDestroyed() && !isFinishing()) {
            // This local named mDialog is separate from the mDialog field used for loading and
            // confirm dialogs, so cancelling it leaves those alone.
            final AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
            mDialog.show();
            mDialog.setCanceledOnTouchOutside(false);
            Window window = mDialog.getWindow();
            window.setContentView(R.layout.dialog_lookme_active);

            //设置弹出框背景透明
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // dip2px converts 300 dp to pixels for the current screen density; the height wraps
            // the content.
            window.setLayout(DensityUtil.dip2px(mContext, 300), ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView ivActive = window.findViewById(R.id.iv_active);
            ImageLoaderHelper.displayImage(imageUrl, ivActive, 0);
            // Tapping the image opens LookmeListActivity and closes this dialog.
            ivActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, LookmeListActivity.class));
                    mDialog.cancel();
                }
            });

            ImageView ivDialogClose = window.findViewById(R.id.iv_dialog_close);
            ivDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.cancel();
                }
            });
        } else {
            CrashReportUtil.postCatchedException("LookmeListActivity已销毁");
        }
    }

    /**
     * Removes the home and user fragments, re-reads the stage from the stored student, and adds a
     * new home fragment under the home tag. The user slot in the list keeps its old instance,
     * which commite re-adds on the next switch to the user tab.
     */
    public void chageStage() {
        Fragment homeFragment = fragments.get(TAB_INDEX_HOME);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(homeFragment);
        transaction.remove(fragments.get(TAB_INDEX_USER));

        //更新阶段状态(学段)
        StudentModel currentStudent = UserPreferences.getCurrentStudent();
        // Updates the isNurserySchool field from a local copy of the stored student; the
        // currentStudent field is not changed here.
        isNurserySchool = StudentModel.isNurserySchool(currentStudent.getStageState());

        homeFragment = getHomeFragment(isNurserySchool);
        fragments.set(TAB_INDEX_HOME, homeFragment);
        transaction.add(R.id.ll_main_fragment_content, homeFragment, getFragmentTag(TAB_INDEX_HOME));
        transaction.commitAllowingStateLoss();
    }

    /*网页内点击链接进入新闻详情页*/
    private void handleIntentFromHtml(Intent intent) {
        // Callers check isFromHtml first, so the data URI is non-null here.
        Uri uri = intent.getData();
        String uriStr = uri.toString();
        // Removing the scheme leaves the route, so the check below works on text such as news
        // followed by query parameters; other routes are ignored.
        String substring = uriStr.replace(MainActivity.SCHEME_STR, "");
        if (substring.startsWith("news")) {
            // The id is read from the URI's query parameters and passed to the news detail screen
            // as is, even when it is null.
            String id = uri.getQueryParameter("id");
            TLog.i(TAG, "uriStr : " + uriStr);
            TLog.i(TAG, "id : " + id);

            NewsDetailActivcity.startActivity(getContext(), id);
        }
    }

    /**
     * Returns true only for ACTION_VIEW intents whose data URI begins with SCHEME_STR; a null
     * intent, other actions, or missing data return false.
     */
    private boolean isFromHtml(Intent intent) {

        if (intent == null) {
            return false;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String uriStr = uri.toString();
                if (uriStr.startsWith(SCHEME_STR)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Value 1 means the message belongs to the student now stored, so the fragments are rebuilt
     * and the action runs at once. Value 2 names another student, and the user must confirm a
     * switch first.
     */
    private void handleMessageAction(Intent intent) {
        try {
            String actionType = intent.getStringExtra("message_type_key");
            String messageUrl = intent.getStringExtra("message_url");
            String paramsJson = intent.getStringExtra("message_params");
            Map<String, String> paramsMap = null;
            if (!TextUtils.isEmpty(paramsJson)) {
                // A params JSON that is not a flat string-to-string object makes Gson throw; the
                // catch below then ends handling without running any action.
                paramsMap = new Gson().fromJson(paramsJson, new TypeToken<Map<String, String>>() {
                }.getType());
            }

            int message_woher = intent.getIntExtra("message_woher", 0);
            if (message_woher == 1) {
                updateCurrentStudentAndStage();
                reInitFragmentForStudentChanged();
                MessageActionUtil.handleMessgeAction(mContext, actionType, messageUrl, paramsMap, null, -1);
            } else if (message_woher == 2) {
                // An id that matches no stored student ends handling silently, with no dialog.
                StudentModel studentForSwich = StudentModel.getStudentById(intent.getStringExtra("message_student_id"));
                if (studentForSwich == null) {
                    return;
                }
                String message = "需要切换到【" + studentForSwich.getStudentName() + "】才能查看消息具体内容，确认切换并查看吗？";
                final Map<String, String> finalParamMap = paramsMap;
                // The switch and the message action run only after confirmation; cancelling leaves
                // the current student as it was.
                mDialog.showConfirmDialog(null, message, new Runnable() {
                    @Override
                    public void run() {
                        swichStudentAndToMsgDetail(studentForSwich, actionType, messageUrl, finalParamMap);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure here, including a JSON parse error, is only printed and the message
            // action is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Tells the server about the chosen student first, so the local switch happens only after
     * success; a failure shows the server message and leaves the current student unchanged.
     */
    private void swichStudentAndToMsgDetail(final StudentModel studentForSwich, final String actionType,
                                            final String messageUrl, final Map<String, String> finalParamMap) {

        mDialog.showLoadingDialog();
        ApiUser.choiceStudent(mContext, studentForSwich.getStudentId(), studentForSwich.getClazzId(), new ApiBase.ResponseMoldel<String>() {

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, failureMsg);
            }

            @Override
            public void onSuccess(String clazzResult) {
                mDialog.closeDialog();
                // When the server result shows the student's class changed, user info is refreshed
                // first and the rebuild reads the student from UserPreferences after that refresh;
                // otherwise the chosen student is stored here directly.
                if (UserHelper.studentClazzChanged(clazzResult)) {
                    UserHelper.updateUserInfoWhenStudentClazzModifiedByOtherParent(mContext, studentForSwich.getStudentId(), new UserHelper.Callback() {
                        @Override
                        public void onSuccess(UserModel userModel) {
                            updateCurrentStudentAndStage();
                            reInitFragmentForStudentChanged();
                            MessageActionUtil.handleMessgeAction(mContext, actionType, messageUrl, finalParamMap, null, -1);
                            updateUnreadMessge = true;
                        }
                    });
                } else {
                    // Storing the student must come before updateCurrentStudentAndStage, which
                    // reads it back from UserPreferences.
                    UserPreferences.setCurrentStudent(studentForSwich);
                    updateCurrentStudentAndStage();
                    reInitFragmentForStudentChanged();
                    MessageActionUtil.handleMessgeAction(mContext, actionType, messageUrl, finalParamMap, null, -1);
                    updateUnreadMessge = true;
                }
            }
        });
    }

    /**
     * Static and public, so it survives this instance; set after a student switch so the next
     * onResume fetches fresh unread counts for the new student.
     */
    public static boolean updateUnreadMessge;

    /**
     * Stores the right-hand unread count in MessageHelper, then tells the home and user fragments
     * to refresh if they are added; failures are ignored.
     */
    private void updateUnreadMessge() {
        ApiMessage.getUnreadCount(mContext, new ApiBase.ResponseMoldel<MessageCountUnread>() {
            @Override
            public void onFailure(int failureCode, String failureMsg) {
            }

            @Override
            public void onSuccess(MessageCountUnread messageCountUnread) {
                MessageHelper.setRightMessageUnreadCount(messageCountUnread.getRightCount());

                // The cast requires the home slot to hold a BaseMainHomeFragment, which
                // getHomeFragment provides.
                BaseMainHomeFragment homeFragment = (BaseMainHomeFragment) fragments.get(TAB_INDEX_HOME);
                if (homeFragment != null && homeFragment.isAdded()) {
                    homeFragment.updateUnreadMessge();
                }
                MainUserFragment userFragment = (MainUserFragment) fragments.get(TAB_INDEX_USER);
                if (userFragment != null && userFragment.isAdded()) {
                    userFragment.updateUnreadMessge();
                }
            }
        });
    }

    /**
     * Setup happens in onCreate instead, after the current-student check.
     */
    @Override
    protected void initViewsAndEvents() {

    }

    /**
     * Bound in onCreate and used by updateUnreadLabel to show the chat unread count.
     */
    BadgeRadioButton mRbMainTabTalk;
    //消息监听
    EMMessageListener messageListener = new EMMessageListener() {

        // Plays the notifier's tone or vibration for each received message, then refreshes the
        // badge once per batch.
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            for (EMMessage messagetemp : messages) {
                ImHelper.getInstance().getNotifier().vibrateAndPlayTone(messagetemp);
            }
            updateUnreadLabel();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
            updateUnreadLabel();
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            //消息被撤回

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Tab indices map to fixed fragment tags; any index other than home or talk maps to the user
     * tag. initFragment relies on these tags to find restored fragments.
     */
    private String getFragmentTag(int currentTab) {

        String tagStr = "";
        switch (currentTab) {
            case TAB_INDEX_HOME:
                tagStr = "tag_fragment_home";
                break;
            case TAB_INDEX_TALK:
                tagStr = "tag_fragment_chat";
                break;
            default:
                tagStr = "tag_fragment_me";
                break;
        }
        return tagStr;
    }
}
