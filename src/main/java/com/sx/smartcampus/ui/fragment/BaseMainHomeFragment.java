/*
 * Builds and feeds the home screen: it binds the views, sizes the banner, wires click handlers,
 * then loads the banner, the home menu (from cache, then from the server), the classroom video
 * list, the unread count, the canteen-message state and the first news page. On Android 6.0+ those
 * loads first wait for the storage-permission step, and their results arrive in
 * onRequestPermissionsResult. Pull-to-refresh and a "home-refresh" event repeat the same loads,
 * while load-more advances the shared page field. Events posted through mHandler update unread
 * counts, like counts and video covers in place. Results from the news detail screen patch one
 * row's like count.
 */
package com.sx.smartcampus.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.model.BannerModel;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.framework.ui.widgets.FlyBanner;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.StatusBarUtil;
import com.lorbera.framework.utils.TLog;
import com.lorbera.kyd_schoollife_lib.ui.SchoolCircleActivity;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.NewsModel;
import com.lorbera.news.model.NewsTotalModel;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.news.ui.adapter.NewsListAdapter;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.HomeMenuModel;
import com.lorbera.user.model.MsgTypeModel;
import com.lorbera.user.model.MsgTypeResultModel;
import com.lorbera.user.ui.activity.message.MsgListActivity;
import com.lorbera.user.ui.activity.message.NewMsgActivityActivity;
import com.lorbera.user.utils.MessageHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiBanner;
import com.sx.smartcampus.api.ApiLookme;
import com.sx.smartcampus.model.LookmeListModel;
import com.sx.smartcampus.model.LookmeVideoModel;
import com.lorbera.user.ui.activity.FeedBackActivity;
import com.sx.smartcampus.ui.activity.foodmenu.FoodMenuActivity;
import com.sx.smartcampus.ui.activity.lookme.LookmeListActivity;
import com.sx.smartcampus.ui.activity.lookme.detail.BaseNewLookmeDetailActivity;
import com.sx.smartcampus.ui.activity.source.SourceListActivity;
import com.sx.smartcampus.ui.adapter.HomeMenuAdapter;
import com.sx.smartcampus.ui.adapter.LookmeClazzAdapterInHome;
import com.sx.smartcampus.utils.WebStart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseMainHomeFragment extends BaseLazyFragment {

    /**
     * Used only by updatePraiseNum's logging; the other log calls in this class use TAG_LOG.
     */
    String TAG = "BaseMainHomeFragment_";
    protected LinearLayout ll_home_msg;
    protected TextView tv_home_message_count;
    protected SmartRefreshLayout mSmartRefresh;
    protected FlyBanner  mFlyBanner;
    protected RelativeLayout rl_title_container;
    protected RelativeLayout  rl_attendance_panel;
    protected RecyclerView mRecyclerviewMenu;
    /**
     * Holds the last non-empty banner list from loadBanner; a null or empty response leaves the
     * previous list and images in place.
     */
    protected List<BannerModel> bannerList;
    /**
     * Request code for the storage permission; onRequestPermissionsResult runs the first data
     * loads only when this code comes back.
     */
    private final int REQUEST_CODE_STORAGE = 100;
    private HomeMenuAdapter homeMenuAdapter;
    private View view_has;
    private TextView tv_school_state;
    private RecyclerView mRecyclerviewClazzromm;
    private LookmeClazzAdapterInHome mAdapterClassroom;
    private LinearLayout ll_lookme_content ,ll_lookme_empty;
    private TextView tv_lookme_hint;
    private RecyclerView mRecyclerviewNews;
    private NewsListAdapter mAdapterNews;
    private LinearLayout ll_news_container;
    private MultiStateView multiStateViewNews;
    /**
     * Set by setMsg to the first entry of type 16, and passed to MsgListActivity when the
     * attendance panel is clicked; it is null until such an entry has been seen.
     */
    private MsgTypeModel msgTypeModel;
    /**
     * Count of that type-16 entry; -1 means no such entry has been found yet. setMsg does not
     * reset either field when a later answer lacks type 16.
     */
    private int count = -1;

    @Override
    protected int getContentViewLayoutID() {
    return 0;
}


    @Override
    protected void initViewsAndEvents() {
        // Done before any view work so the status bar uses dark icons on the light home page.
        StatusBarUtil.setLightMode(getActivity());
    // initView must come first: setViewsLayoutParam and initEvent use mFlyBanner, ll_home_msg and
    // other fields it assigns, and they would be null otherwise.
    initView();
    setViewsLayoutParam();// 设置banner的高度
    initEvent();
    initVideoViews();
    // On 6.0+ the loads go through getPermissionExternalStorage, which either runs them at once if
    // the permission is held or requests it and defers them to onRequestPermissionsResult.
    if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M){
    getPermissionExternalStorage(); // 获取读写权限 ， 回调中进行下一步操作
    }else {
        loadBanner(1);
        // The cached menu is shown before the network answer so the grid is not empty while
        // loadHomeMenus runs; that call replaces it only if the server list differs.
        setHomeMenusUseCache();
        loadHomeMenus();
        loadVideoData(false);
        MessageHelper.updateUnreadMessge(mContext , tv_home_message_count , true);
        getMsgTypeList();
        loadDataNews(page);
    }

}


    /**获取消息类型列表*/
    private void getMsgTypeList(){
        // Each refresh path calls this, so each refresh shows and then closes a loading dialog; a
        // failure shows the server message in a dialog.
        mDialog.showLoadingDialog();
        ApiMessage.getMessageTypeList(mContext , new ApiBase.ResponseMoldel<MsgTypeResultModel>() {
        @Override
        public void onSuccess(MsgTypeResultModel data) {
            mDialog.closeDialog();
            setMsg(data);
        }

        @Override
        public void onFailure(int statusCode, String msg) {
            mDialog.closeDialog();
            mDialog.showMsgDialog(null , msg);
        }
    });
}

    private void setMsg(MsgTypeResultModel data){
        // The first entry with type 16 sets msgTypeModel and count. A count of zero or less hides
        // the dot view_has and shows the "no new message" text; a positive count shows the dot and
        // the new-canteen-message text. For example, type 16 with count 3 shows the dot. A null or
        // empty typeList0 changes nothing on screen.
        List<MsgTypeModel> typeList0 = data.getTypeList0();
        if (typeList0 != null && typeList0.size() > 0){
                for (int i=0;i<typeList0.size();i++){
                    // 类型 16：食堂消息
                    if (typeList0.get(i).getType() == 16){
                        msgTypeModel = typeList0.get(i);
                        count = typeList0.get(i).getCount();
                        break;
                    }
                }
            if (count < 0){
                view_has.setVisibility(View.GONE);
                tv_school_state.setText("暂无新消息~");
            }else {
                if (count == 0){
                    view_has.setVisibility(View.GONE);
                    tv_school_state.setText("暂无新消息~");
                }else {
                    view_has.setVisibility(View.VISIBLE);
                    tv_school_state.setText("发布新的食堂消息了，快来看看吧～");
                }
            }
        }
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //判断手机型好，如果是Android6.0以上，调整控件位置，给控件加上状态栏的高度
if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M){
        ViewGroup.LayoutParams params = rl_title_container.getLayoutParams();
        params.height = StatusBarUtil.getStatusBarHeight(mContext)+mContext.getResources().getDimensionPixelSize(R.dimen.home_title_height);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rl_title_container.setLayoutParams(params);
        }
       }


private void initView() {
        //首页公共部分
        mSmartRefresh = (SmartRefreshLayout) $(R.id.ptrFrame);
        rl_title_container = (RelativeLayout) $(R.id.rl_title_container);
        ll_home_msg = (LinearLayout) $(R.id.ll_home_msg);
        tv_home_message_count = (TextView) $(R.id.tv_home_message_count);
        tv_school_state = (TextView) $(R.id.tv_school_state);
        view_has = $(R.id.view_has);

        //资讯列表
        mRecyclerviewNews = (RecyclerView) $(R.id.recyclerview_info);
        mRecyclerviewNews.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each news row gets 15 dp of space below it from BottomSpacesItemDecoration.
        mRecyclerviewNews.addItemDecoration(new BottomSpacesItemDecoration(DensityUtil.dip2px(mContext , 15)));
        mAdapterNews = new NewsListAdapter(getContext());

        mAdapterNews.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
        NewsModel newsModel = mAdapterNews.getList().get(position);
        // The position travels to the detail screen and comes back in onActivityResult, which uses
        // it to patch that row's like count.
        NewsDetailActivcity.startActivityForResult(BaseMainHomeFragment.this, newsModel.getId(), position);
            }
        });
        mRecyclerviewNews.setAdapter(mAdapterNews);

        //初始化下拉刷新
        mSmartRefresh.setOnRefreshListener(new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // Resetting page to 1 makes loadDataNews replace the list instead of appending to it.
            page = 1;
            loadDataNews(page);
            loadHomeMenus();
            loadBanner(1);
            loadVideoData(false);
            MessageHelper.updateUnreadMessge(mContext , tv_home_message_count , true);
            getMsgTypeList();
            }
        });
        //初始化banner
        mFlyBanner = (FlyBanner) $(R.id.flybanner);
        mFlyBanner.setOnItemClickListener(flybannerItemClickListener);
        //考勤提醒栏
        rl_attendance_panel = (RelativeLayout) $(R.id.rl_attendance_panel);
        mSmartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            // The page is advanced before the request; loadDataNews' failure path moves it back.
            page ++;
            loadDataNews(page);
            }
        });

        //menu 栏
        mRecyclerviewMenu = (RecyclerView) $(R.id.recyclerview_menu);
        // With nested scrolling off, the menu grid does not take scroll gestures on its own and
        // moves with the outer refresh layout.
        mRecyclerviewMenu.setNestedScrollingEnabled(false);
    }

    /**加载资讯数据*/

    private void loadDataNews(final int page) {
        // Asks for 10 news items of the given page. Page 1 replaces the adapter list and any later
        // page is appended. Both finish calls run on success and on failure, so whichever
        // indicator (refresh or load-more) started is stopped. The parameter shadows the page
        // field, hence the qualified assignment below.
        ApiNews.listNews(getContext() ,1, page, 10, new ApiBase.ResponseMoldel<NewsTotalModel>() {
            @Override
            public void onSuccess(NewsTotalModel data) {
                if (page == 1){
                    mAdapterNews.setList(data.getDatas());
                }else {
                    mAdapterNews.addList(data.getDatas());
                }
                mAdapterNews.notifyDataSetChanged();
                mSmartRefresh.finishLoadMore();
                mSmartRefresh.finishRefresh();
            }
            @Override
            public void onFailure(int code, String msg) {
                // A failed later page is asked for again on the next load-more.
                if (page > 1) {
                    // For example, if page 3 fails the field goes back to 2, so the next load-more
                    // increments it to 3 and requests it again.
                    BaseMainHomeFragment.this.page = page - 1;
                }
                mSmartRefresh.finishLoadMore();
                mSmartRefresh.finishRefresh();
            }
        });
    }




    /**
     * Sets up the horizontal classroom-camera strip. Change animations are off so that
     * notifyItemChanged from notifyVideoThumbnailChanged swaps a cover without the default
     * cross-fade.
     */
    private void initVideoViews() {
        mRecyclerviewClazzromm = (RecyclerView) $(R.id.recyclerview_home_video_1);
        ll_lookme_content = (LinearLayout) $(R.id.ll_lookme_content);
        ll_lookme_empty = (LinearLayout) $(R.id.ll_lookme_empty);
        tv_lookme_hint = (TextView) $(R.id.tv_lookme_hint);
        mRecyclerviewClazzromm.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerviewClazzromm.setLayoutManager(manager);
        // This spacing uses com.hyphenate.util.DensityUtil, not the framework DensityUtil imported
        // above; it gives 10 dp of space to the right of each card.
        mRecyclerviewClazzromm.addItemDecoration(new SpacesItemDecoration(com.hyphenate.util.DensityUtil.dip2px(mContext , 10.0F)));
        ((SimpleItemAnimator)mRecyclerviewClazzromm.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapterClassroom = new LookmeClazzAdapterInHome(mContext);
        mRecyclerviewClazzromm.setAdapter(mAdapterClassroom);
        mAdapterClassroom.setmOnItemClickListener(new LookmeClazzAdapterInHome.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A click opens the detail screen for the video at that adapter position.
                handleItemClick(mAdapterClassroom.getItem(position));
            }
        });
    }

    /**
     * 点击播放视频
     */
    private void handleItemClick(LookmeVideoModel videoModel) {
        BaseNewLookmeDetailActivity.startActivityForResult(getActivity(), videoModel );
    }


/*
     RecyclerView.ItemDecoration设置分割线
      */

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Only the right edge gets the space, including after the last item.
            outRect.right = space;
        }

    }


    /**
     * 设置banner 的高度
     */

    private void setViewsLayoutParam() {
    // 设置banner 的高
        int displayWidth  = DensityUtil.getDisplayWidth(mContext) - 36 ;
        ViewGroup.LayoutParams params = mFlyBanner.getLayoutParams();
        params.height = (int) (displayWidth / 344.0 * 160.0);
        mFlyBanner.setLayoutParams(params);
    }


    private void initEvent(){
    // 消息
        ll_home_msg.setOnClickListener(homeMsgClickListener);
        mFlyBanner.setOnItemClickListener(flybannerItemClickListener);
        // Opens the message list with the type-16 model from the latest setMsg, using request code
        // 100. The extra is null if no such entry has been seen.
        $(R.id.rl_attendance_panel).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // 考勤点击 跳转
        Intent intent = new Intent(getContext() , MsgListActivity.class);
        intent.putExtra("msg_model" , msgTypeModel);
        startActivityForResult(intent , 100);
    }
    });
    //看我的跳转
        $(R.id.tv_home_to_kanwo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LookmeListActivity.class);
                startActivity(intent);
            }
        });

    }
    private void setHomeMenusUseCache(){
        List<HomeMenuModel> homeMenuList = UserPreferences.getHomeMenuList();
        // An absent or empty cache leaves the grid untouched until the server answer arrives.
        if(homeMenuList!=null&&homeMenuList.size()>0){
            setHomeMenuAdapter(homeMenuList);
        }
    }

    private void loadHomeMenus(){
        // Only a changed, non-empty list is saved and shown. Nulling the adapter first makes
        // setHomeMenuAdapter build a new adapter and a new GridLayoutManager whose span count fits
        // the new list size. A failure is ignored, so the cached menu stays.
        ApiUser.getHomepageMenus(mContext, new ApiBase.ResponseMoldel< List<HomeMenuModel>>() {
    @Override
    public void onSuccess(List<HomeMenuModel> homeMenuModels) {
        if(homeMenuDataChangeed(homeMenuModels)){
            // 保存数据
            UserPreferences.setHomeMenuList(homeMenuModels);
            homeMenuAdapter =null;
            setHomeMenuAdapter(homeMenuModels);
        }
    }

    @Override
    public void onFailure(int statusCode, String msg) {
    // 不适用提示
    }
    });
    }

    /**Android 6.0 以上版本 获取读写存储的权限  进行后续操作 ，Android 以下版本 不用申请权限*/
    private void getPermissionExternalStorage(){
        // requestPermissions here is the Fragment method, so the answer reaches this fragment's
        // onRequestPermissionsResult. If the permission is already held, the loads run
        // immediately.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && !hasPermissionStorage()){
        // 获取存储权限
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
    }else {
        loadBanner(1);
        setHomeMenusUseCache();
        loadHomeMenus();
        loadVideoData(false);
        MessageHelper.updateUnreadMessge(mContext , tv_home_message_count , true);
        getMsgTypeList();
        loadDataNews(page);
    }
    }

    private boolean hasPermissionStorage(){
        // Only PERMISSION_GRANTED counts as held; a denied permission gives false.
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    protected void onEventComming(final EventCenter eventCenter) {
        super.onEventComming(eventCenter);
        // The switch runs later through mHandler rather than inside the event callback. Codes
        // other than the four below are ignored.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (eventCenter.getEventCode()){
                    case 105:
                        // 未读消息数变化
                        MessageHelper.updateUnreadMessge(mContext, tv_home_message_count, false);
                        getMsgTypeList();
                        break;
                    case -1000:
                        // Code -1000 expects a Map whose "actionName" is a String. Only
                        // "home-refresh" triggers the full reload, which is the same set of calls
                        // as pull-to-refresh.
                        Map<String, Object> map = (Map<String, Object>) eventCenter.getData();
                        String action = (String) map.get("actionName");
                        if(action.equals("home-refresh")){
                            page = 1;
                            loadDataNews(page);
                            loadHomeMenus();
                            loadBanner(1);
                            loadVideoData(false);
                            MessageHelper.updateUnreadMessge(mContext , tv_home_message_count , true);
                            getMsgTypeList();
                        }
                        break;
                    case -120:
                        updatePraiseNum(eventCenter);
                        break;
                    case 1001:
                        // Code 1001 carries the video whose cover changed; a null payload is
                        // skipped.
                        LookmeVideoModel videoModel = (LookmeVideoModel) eventCenter.getData();
                        if (videoModel != null) {
                            notifyVideoThumbnailChanged(videoModel);
                        }
                        break;
                }

            }
        });
    }

    /**
     * 获取banner 的数据
     */
    private void loadBanner(int pageNum){
        // Both outcomes stop the refresh indicator. On success each banner's URL is collected in
        // list order and handed to the banner widget, so position i of the banner matches
        // bannerList.get(i).
        TLog.i(TAG_LOG , "loadBanner ... ");
        ApiBanner.getAppBannerList(mContext, pageNum, new ApiBase.ResponseMoldel<List<BannerModel>>() {
            @Override
            public void onSuccess(List<BannerModel> data) {
                mSmartRefresh.finishRefresh();
                if (data == null || data.size() == 0)
                    return;
                bannerList = data;
                List<String> imgList = new ArrayList<>();
                for(BannerModel model : bannerList){
                    imgList.add(model.getBannerUrl());
                }

                mFlyBanner.setImagesUrl(imgList);
            }
            @Override
            public void onFailure(int statusCode, String msg) {
                mSmartRefresh.finishRefresh();
            }
        });

    }


    /*
    banner 点击事件
     */
    private FlyBanner.OnItemClickListener flybannerItemClickListener = new FlyBanner.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
        }
    };


/**
 * Reuses the existing adapter when there is one, keeping its grid span count. Otherwise it builds
 * an adapter and a GridLayoutManager with the span from HomeMenuAdapter.getSpanCount for the list
 * size, then attaches the click handling.
 */
public void setHomeMenuAdapter(List<HomeMenuModel> menuModelList){
    if(homeMenuAdapter != null){
        homeMenuAdapter.setList(menuModelList);
        homeMenuAdapter.notifyDataSetChanged();
    }else {
        // RecyclerView 相关初始化
        homeMenuAdapter = new HomeMenuAdapter(mContext);
        homeMenuAdapter.setList(menuModelList);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext ,
                HomeMenuAdapter.getSpanCount(menuModelList.size()));
        mRecyclerviewMenu.setLayoutManager(layoutManager);
        mRecyclerviewMenu.setAdapter(homeMenuAdapter);

        homeMenuAdapter.setmOnItemClickListener(new HomeMenuAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            HomeMenuModel homeMenuModel = homeMenuAdapter.getItem(position);
            // jumpType 1 opens a native screen through getNativeIntent, 2 opens a web page with
            // app parameters added by WebStart, 3 opens the URL as is only if it is non-empty, and
            // 4 shows the jumpUrl text as a toast. Any other value does nothing.
            Integer jumpType = homeMenuModel.getJumpType();
            if(jumpType == 1){
            Intent intent = getNativeIntent(homeMenuModel.getCode());
            // A code with no screen of its own opens nothing.
            if (intent.getComponent() != null) {
                startActivity(intent);
            }
            }else if(jumpType == 2){
            // 需要拼接自己的参数
                String jump_url = homeMenuModel.getJumpUrl();
                WebStart.startAppWebByUrlParams(mContext, jump_url);
                }else if(jumpType == 3){
                String jump_url = homeMenuModel.getJumpUrl();
                if( jump_url!=null && !jump_url.equals("")){
                    WebActivity.actionStart(mContext,jump_url);
                     }
                  }else if( jumpType  == 4){
                      String jump_url = homeMenuModel.getJumpUrl();
                      if( jump_url == null || jump_url.trim().equals("")){
                     // A blank or missing text falls back to a "custom hint not configured"
                     // message so the toast is never empty.
                     jump_url = "自定义提示语未配置";
                     }
                      mToast.showMessage(jump_url);
                  }
                 }
              });
             }
        }
    /**
     * 获取首页menu 的native 跳转的 intent
     */
    private Intent getNativeIntent(String code){
        // Maps each known menu code to its activity. An unknown code leaves the intent without a
        // component, which the click handler checks before starting it.
        Intent intent = new Intent( );
    switch(code){
        case "schooSafe":
            intent.setClass(mContext ,LookmeListActivity.class);
            break;
        case "menu":
        // 食堂菜单
            intent.setClass(mContext ,FoodMenuActivity.class);
            break;
        case "foodSource":
            //食源查询
            intent.setClass(mContext ,SourceListActivity.class);
            break;
        case "topicSquare":
            //学生圈
            intent.setClass(mContext, SchoolCircleActivity.class);
            break;
        case "feedback":
            //意见反馈
            intent.setClass(mContext ,FeedBackActivity.class);
            break;
    }
    return intent;
    }


    /**
    判断返回数据是否发生了变化，才进行后续操作
     */
    private boolean  homeMenuDataChangeed(List<HomeMenuModel> newList){
    // A null or empty server list returns false, so an empty answer never clears the shown menu.
    // If there is no adapter or its list is empty, the list counts as changed. Otherwise both
    // lists are compared as Gson JSON, so the same items in a different order count as changed.
    if(newList == null || newList.size() == 0){
        return false;
    }
    if(homeMenuAdapter == null){
        return true;
    }
    List<HomeMenuModel> oldList = homeMenuAdapter.getList();
    if(oldList == null || oldList.size() == 0){
        return true;
    }
    Gson gson = new Gson();
    String oldListJson = gson.toJson(oldList);
    String newListJson = gson.toJson(newList);
    return !oldListJson.equals(newListJson);
    }


    /**
     * Loads the cameras for the current student's class. showLoading only controls the loading
     * dialog; a failure shows the message dialog either way.
     */
    protected void loadVideoData(final boolean showLoading) {
        TLog.i(TAG_LOG , "loadVideoData ...");
        if(showLoading){
            mDialog.showLoadingDialog();
        }
        ApiLookme.getCameraPlatformListInHome(mContext, UserPreferences.getCurrentStudent().getClazzId(), new ApiBase.ResponseMoldel<LookmeListModel>() {

            @Override
            public void onSuccess(LookmeListModel data) {
                if (showLoading)
                    mDialog.closeDialog();
                setVideoData(data);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                if (showLoading)
                    mDialog.closeDialog();
                mDialog.showMsgDialog(null , msg);
            }
        });
    }

    /**
     * The section shows its content when either camera list has items and its empty view
     * otherwise. Only the class list fills the strip: if only the other list has items, the
     * content stays visible but the strip is hidden.
     */
    private void setVideoData(LookmeListModel model) {
        if(notHasVideo(model)){
            ll_lookme_content.setVisibility(View.GONE);
            ll_lookme_empty.setVisibility(View.VISIBLE);
            return;
        }else {
            ll_lookme_content.setVisibility(View.VISIBLE);
            ll_lookme_empty.setVisibility(View.GONE);
        }
        List<LookmeVideoModel> classCameraPlatfromList = model.getClassCameraPlatfromList();
        if(classCameraPlatfromList != null && classCameraPlatfromList.size() > 0){
            mRecyclerviewClazzromm.setVisibility(View.VISIBLE);
            mAdapterClassroom.setList(classCameraPlatfromList);
            mAdapterClassroom.notifyDataSetChanged();
            TLog.i(TAG_LOG , "classCameraPlatfromList == " +classCameraPlatfromList.size());
        }else {
            mRecyclerviewClazzromm.setVisibility(View.GONE);
            TLog.i(TAG_LOG , "classCameraPlatfromList == null");
        }
    }

    /**
     * True for a null model or when both camera lists are null or empty.
     */
    private boolean notHasVideo(LookmeListModel model){
        if(model == null){
            return true;
        }
        List<LookmeVideoModel> classCameraPlatfromList = model.getClassCameraPlatfromList();
        List<LookmeVideoModel> otherCameraPlatfromList = model.getOtherCameraPlatfromList();
        return  (classCameraPlatfromList == null || classCameraPlatfromList.size() == 0 )
        && (otherCameraPlatfromList == null || otherCameraPlatfromList.size() == 0);
    }

    /**
     * Reloads only the video section, with a loading dialog, after the current student changes.
     */
    protected void updateHomeInfoAfterStudentChanged() {
        loadVideoData(true);
    }

    /**
     * Finds the first item whose id matches, copies the new live cover into it and refreshes only
     * that row. If no id matches, nothing changes.
     */
    private void notifyVideoThumbnailChanged(LookmeVideoModel video){
        List<LookmeVideoModel> data = mAdapterClassroom.getList();
        if (data != null && data.size() > 0){
            for (int i=0;i<data.size();i++){
                LookmeVideoModel videoModel = data.get(i);
                String classCameraPlatformId = videoModel.getId();
                if(classCameraPlatformId !=null && classCameraPlatformId.equals(video.getId())){
            videoModel.setLiveCover(video.getLiveCover());
            mAdapterClassroom.notifyItemChanged(i);
            return;
        }
    }
}


}
    private View.OnClickListener homeMsgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The message icon in the title bar opens the message screen.
            Intent intent = new Intent(mContext, NewMsgActivityActivity.class);
            startActivity(intent);
        }
    };

    private class BottomSpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;
    public BottomSpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Gives each news row its bottom gap.
        outRect.bottom = space;
    }
    }
    /**
     * 更新未读消息数
     */
    public void updateUnreadMessge() {
        // Uses the same false argument as event 105, then rereads the message types so the canteen
        // dot follows.
        MessageHelper.updateUnreadMessge(mContext , tv_home_message_count , false);
        getMsgTypeList();
    };


    /***
     * 刷新点赞
     */
    private void updatePraiseNum(EventCenter eventCenter){
        // Expects a Map with a String "id" and an Integer "if_like". An if_like of 0 takes one
        // like away and any other value adds one, with a floor of 0. For example, a count of 0
        // with if_like 0 gives -1, which is stored as 0. Any exception from a cast, a missing key
        // or a null id ends the update silently. Only the first matching row changes.
        TLog.i(TAG , "updatePraiseNum");
        try {
            Map<String, Object> data = (Map<String, Object>) eventCenter.getData();
            String id = (String) data.get("id");
            int ifLike = (int) data.get("if_like");
            TLog.i(TAG , "_id: " + id);
            TLog.i(TAG , "ifLike: " + ifLike);
            List<NewsModel> datas = mAdapterNews.getList();
            for(int i = 0; i < datas.size(); i ++){
                NewsModel model = datas.get(i);
                if(model.getId().equals(id)){
                    Integer likeCount = model.getLikeCount();
                    Integer newLikeCount = -1;
                    if(ifLike == 0){
                        newLikeCount = likeCount - 1;
                    }else {
                        newLikeCount = likeCount + 1;
                    }
                    if(newLikeCount<0){
                        newLikeCount=0;
                    }
            model.setLikeCount(newLikeCount);
            mAdapterNews.dataSetChangeItemChanged(i);
            return;
                }
            }
        } catch (Exception e) {
    }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loads run for this request code whatever the grant result, so the home screen fills
        // even when storage is denied.
        if (requestCode ==  REQUEST_CODE_STORAGE  ) { //存储权限请求回调
        loadBanner(1);
        setHomeMenusUseCache();
        loadHomeMenus();
        loadVideoData(false);
        MessageHelper.updateUnreadMessge(mContext , tv_home_message_count , true);
        getMsgTypeList();
        loadDataNews(page);
    }
    }

    /**
     * Current news page, shared by the first load, pull-to-refresh (reset to 1), load-more
     * (incremented) and the failure rollback in loadDataNews.
     */
    private int page = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       TLog.i(TAG_LOG , "onActivityResult ... ");
        // Any result but OK, including a cancelled return, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
// The detail screen returns the row position and the net like change. For example, a count of 12
// with likeChangedNum -1 becomes 11. A missing position or a zero change leaves the row alone.
if( requestCode == NewsDetailActivcity.REQUEST_CODE){
        // 发生了页面跳转
        int position = data.getIntExtra("position" , -1);
        int likeChangedNum = data.getIntExtra("likeChangedNum" , 0);
        if(position != -1 && likeChangedNum != 0 && mAdapterNews != null){
            NewsModel newsModel = mAdapterNews.getList().get(position);
            newsModel.setLikeCount(newsModel.getLikeCount() + likeChangedNum);
            mAdapterNews.dataSetChangeItemChanged(position);
        }
    }
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected void onUserVisible() {
    }



}
