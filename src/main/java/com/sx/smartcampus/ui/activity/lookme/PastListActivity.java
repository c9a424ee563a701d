/*
 * Lists the cameras that can be played back for the current student's class, with a banner ad
 * above the list. initViewsAndEvents sets up the RecyclerView, starts the ad SDK and fetches
 * camera groups with ApiLookme.appGetCameraPlatformListByReturn. The groups are flattened into
 * listCamaraVideo as title rows (type 1), each followed by its camera rows (type 2).
 * LookmeListAdapter shows that list, and tapping a row opens NormalPastActivity with the tapped
 * model. Separately, loadExpressAd requests banners and bindAdListener attaches the render,
 * dislike and download callbacks. The rendered view goes into mBannerContainer, and onDestroy
 * releases the kept ad.
 */
package com.sx.smartcampus.ui.activity.lookme;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.DislikeDialog;
import com.lorbera.framework.utils.ArrayUtil;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.TTAdManagerHolder;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.StudentModel;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiLookme;
import com.sx.smartcampus.model.LookmeListModel230;
import com.sx.smartcampus.model.LookmeVideoModel;
import com.sx.smartcampus.ui.activity.lookme.past.NormalPastActivity;
import com.sx.smartcampus.ui.adapter.LookmeListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PastListActivity extends BaseActivity {
    public static final String LOOKME_ISPAST = "lookme_model";
    public static final String LOOKME_MODEL = "lookme_model";

    protected RelativeLayout rl_pickup_empty;
    private RecyclerView mRecyclerview;
    private LookmeListAdapter mAdapter;
    //穿山甲sdk
    private FrameLayout mBannerContainer;
    /**
     * Holds the first ad of the latest load so that onDestroy can destroy it.
     */
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    private boolean mHasShowDownloadActive = false;


    /**
     * Flattened rows shared by reference with the adapter and the click handler, so a click
     * position indexes straight into this list.
     */
    private List<LookmeVideoModel> listCamaraVideo = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_past_list;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        initTTSDKConfig();
        getCamaraVideoList();
    }

    private void initView() {
        initTitleBar("回看", true);
        mTitleBarView.setDivingLineVisibility(View.GONE);

        mBannerContainer =  $(R.id.banner_container);
        rl_pickup_empty = $(R.id.rl_pickup_empty);
        mRecyclerview = $(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerview.setLayoutManager(manager);
        // Each row gets 15 dp of spacing, converted to pixels. The cast that follows assumes the
        // default item animator is a SimpleItemAnimator, and turns off change animations so
        // updated rows are redrawn in place without a cross-fade.
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, 15)));
        ((android.support.v7.widget.SimpleItemAnimator)
                mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void getCamaraVideoList() {
        // Without a current student there is no class to query. The case is reported, the session
        // is ended through tokenOut, and no request is sent.
        StudentModel currentStudent = UserPreferences.getCurrentStudent();
        if (currentStudent == null) {
            CrashReportUtil.postCatchedException("(LookmeListActivity)currentStudent is null");
            FrameworkLibManager.getLibListener().tokenOut(mContext, null);
            return;
        }
        mDialog.showLoadingDialog();
        // The request is scoped to the current student's class id.
        ApiLookme.appGetCameraPlatformListByReturn(mContext, currentStudent.getClazzId(), new ApiBase.ResponseMoldel<List<LookmeListModel230>>() {
            @Override
            public void onSuccess(List<LookmeListModel230> cameraGroups) {
                mDialog.closeDialog();
                if (ArrayUtil.isEmpty(cameraGroups)) {
                    rl_pickup_empty.setVisibility(View.VISIBLE);
                    mRecyclerview.setVisibility(View.GONE);
                } else {
                    // Cleared first, so a new response replaces the earlier rows instead of adding
                    // to them.
                    listCamaraVideo.clear();
                    for (LookmeListModel230 lookmeListModel230 : cameraGroups) {
                        List<LookmeVideoModel> classCameraPlatfromList = lookmeListModel230.getClassCameraPlatfromList();
                        // Groups with no cameras are skipped entirely, title included. Groups A
                        // with 2 cameras, B with none and C with 1 give five rows: A's title, 2
                        // cameras, C's title, 1 camera.
                        if (ArrayUtil.isEmpty(classCameraPlatfromList))
                            continue;
                        String title = lookmeListModel230.getTitle();
                        // A title row is a new model carrying only the group title and the type
                        // marker, which is what sets it apart from camera rows.
                        LookmeVideoModel titleVideo = new LookmeVideoModel();
                        titleVideo.set_titleName(title);
                        // 1：分组标题
                        titleVideo.set_itemType(1);
                        listCamaraVideo.add(titleVideo);


                        for (LookmeVideoModel lookmeVideoModel : classCameraPlatfromList) {
                            // 2：摄像头条目
                            lookmeVideoModel.set_itemType(2);

                        }


                        // The server's own camera models follow their title, so they keep all
                        // their fields for the playback screen.
                        listCamaraVideo.addAll(classCameraPlatfromList);

                    }

                    // Checked again after flattening, because a non-empty response in which every
                    // group has no cameras still leaves nothing to show.
                    if (ArrayUtil.isEmpty(listCamaraVideo)) {
                        rl_pickup_empty.setVisibility(View.VISIBLE);
                        mRecyclerview.setVisibility(View.GONE);
                    } else {
                        rl_pickup_empty.setVisibility(View.GONE);
                        mRecyclerview.setVisibility(View.VISIBLE);
                        setAdapter();
                    }



                }

            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    /**
     * Creates a new adapter around listCamaraVideo each time it runs; click positions are looked
     * up in that same list.
     */
    private void setAdapter() {
        mAdapter = new LookmeListAdapter(mContext);
        mAdapter.setList(listCamaraVideo);
        mRecyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new LookmeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int positionInList) {
                LookmeVideoModel data = listCamaraVideo.get(positionInList);
                handleVideoItemClick(data);
            }
        });
    }

    private void handleVideoItemClick(LookmeVideoModel data) {
        Intent intent = new Intent(mContext, NormalPastActivity.class);
        // The whole model is passed as an extra, so LookmeVideoModel has to be a type that
        // putExtra accepts, such as Parcelable or Serializable.
        intent.putExtra(LOOKME_MODEL, data);
        startActivity(intent);
    }


    private void initTTSDKConfig() {
        //创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //请求广告权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);

        // Requests a banner template of 300 x 75 dp.
        loadExpressAd("YOUR_BANNER_CODE_ID", 300, 75);
    }

    private void loadExpressAd(String codeId, int px, int height) {
        // Clears any banner left from an earlier load before the new request.
        mBannerContainer.removeAllViews();

        // Up to three ads may come back, but only the first one is bound and shown.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(3) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(px, height) //期望模版广告view的size,单位dp
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            //请求失败回调
            @Override
            public void onError(int code, String message) {
                mBannerContainer.removeAllViews();
            }

            //请求成功回调
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // When no ad comes back, the container stays empty and mTTAd keeps its earlier
                // value.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                mTTAd.setSlideIntervalTime(3000);
                // Listeners are bound before render(), so the render-success callback can place
                // the view in the container.
                bindAdListener(mTTAd);
                mTTAd.render();  //调用render开始渲染广告，渲染结果根据成功或失败，相应接口会被调用

            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            //广告展示回调
            @Override
            public void onAdShow(View view, int type) {
            }

            //广告点击回调
            @Override
            public void onAdClicked(View view, int type) {


            }

            //渲染失败回调
            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            //渲染成功回调，渲染成功后展示广告
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // 4：下载类广告
        if (ad.getInteractionType() != 4) {
            return;
        }
        // The download listener is attached only to download-type ads, since other ads return just
        // above this.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Turns true on the first active-download callback and stays true for the life of
                // the activity.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;

                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * 设置广告的不喜欢, 注意：强烈建议设置该逻辑，如果不设置dislike处理逻辑，则模板广告中的 dislike区域不响应dislike事件。
     *
     * @param ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // Called here with false, so the default template dislike popup is the one used.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            // When the ad offers no filter words, no dislike dialog is bound.
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(this, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    mBannerContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // Choosing any dislike reason removes the banner; cancelling or refusing leaves it
                // shown.
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRefuse() {

            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTTAd stays null when no ad was received, so destroy runs only on an ad that was
        // actually loaded.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    /**
     * Spacing for list rows: every row gets space below it, and only the first row also gets space
     * above.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;


            // Row 0 gets top and left of space and right of space / 2 with integer division; if 15
            // dp is 45 px, its right inset is 22 px. Every other row gets 45 px on both sides.
            if (parent.getChildLayoutPosition(view) == 0)
            {
                outRect.top =space;
                outRect.left = space;
                outRect.right = space / 2;
            }else{
                outRect.left = space;

                outRect.right = space;

            }
        }


    }

    public void finishList() {
        finish();
    }

}
