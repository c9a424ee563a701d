/*
 * Shows one camera's live stream once the server confirms a camera order, and refreshes the
 * camera's cover from that stream. initViewsAndEvents wires the three link buttons and calls
 * checkOrder. A non-null order leads to startLive; a null one leads to a confirm dialog that opens
 * the VIP purchase screen, whose OK result comes back through onActivityResult and runs checkOrder
 * again. When the player reports prepared, the cover travels from a frame grab on a worker thread,
 * to uploadLiveCover on the main thread, to saveLiveCover, which updates mVideo and posts event
 * 1001. Failures after the order check end silently.
 */
package com.sx.smartcampus.ui.activity.lookme.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.user.api.ApiOther;
import com.lorbera.user.model.AliyunOssAuthModel;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiLookme;
import com.sx.smartcampus.model.LookmeOrderModel;
import com.sx.smartcampus.model.LookmeVideoModel;
import com.sx.smartcampus.ui.activity.lookme.LookmePaymentRulesActivity;
import com.sx.smartcampus.ui.activity.lookme.PastListActivity;
import com.sx.smartcampus.ui.activity.lookme.VipUserActivity;
import com.sx.smartcampus.ui.activity.lookme.buy.BaseVipBuyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * Live view of one camera. The order check decides: a valid order (camera VIP) plays the live
 * stream and records the look; none offers to buy VIP and checks again after a purchase. Once the
 * stream plays, a frame of it becomes the camera's new cover (uploaded, saved, and posted as event
 * 1001 for the home camera row).
 */
public class BaseNewLookmeDetailActivity extends BaseLookmeDetailActivity {
    /**
     * Request code this screen is started with by startActivityForResult below; a caller matches
     * it in its own onActivityResult.
     */
    public static final int REQUEST_CODE_DETAIL = 300;
    /**
     * Request code of the VIP purchase screen; onActivityResult repeats the order check only for
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_BUY = 1;

    /**
     * The camera travels in the LOOKME_MODEL extra, which the base class reads into mVideo;
     * initViewsAndEvents needs it for the title.
     */
    public static void startActivityForResult(Activity activity, LookmeVideoModel video) {
        Intent intent = new Intent(activity, BaseNewLookmeDetailActivity.class);
        intent.putExtra(LOOKME_MODEL, video);
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(mVideo.getName(), true);
        // mVideoView has to be bound before checkOrder can reach startLive, which sets its
        // listener and plays through it.
        mVideoView = $(R.id.videoView);
        $(R.id.tv_past, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, PastListActivity.class));
            }
        });
        $(R.id.tv_vip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, VipUserActivity.class));
            }
        });
        $(R.id.tv_rules, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, LookmePaymentRulesActivity.class));
            }
        });
        // The stream never starts on its own; it waits for the order check to succeed with an
        // order.
        checkOrder();
    }

    private void checkOrder() {
        // The loading dialog is closed in both callbacks, before any follow-up dialog opens.
        mDialog.showLoadingDialog();
        ApiLookme.checkCameraPlatformOrder(mContext, new ApiBase.ResponseMoldel<LookmeOrderModel>() {
            @Override
            public void onSuccess(LookmeOrderModel order) {
                mDialog.closeDialog();
                // A null order means no valid camera VIP, so the user is asked to buy. The confirm
                // action opens the purchase screen with REQUEST_CODE_BUY, so the check repeats
                // after a successful purchase.
                if (order != null) {
                    startLive();
                } else {
                    mDialog.showConfirmDialog(null, getString(R.string.lookme_no_vip), new Runnable() {
                        @Override
                        public void run() {
                            BaseVipBuyActivity.startActivityForResult(BaseNewLookmeDetailActivity.this, REQUEST_CODE_BUY);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    private void startLive() {
        // The listener is set before playVideo so that preparing this stream triggers the cover
        // grab. Each time the view prepares, a new grab starts.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                updateLiveCover();
            }
        });
        playVideo(mVideo.getLiveUrl());
        // The look is recorded as soon as playback is requested, not when the stream is prepared,
        // and its result is ignored.
        ApiLookme.addUserlook(new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
            }
        });
    }

    /** Takes a frame of the live stream off the main thread; a frame that is had gets uploaded. */
    private void updateLiveCover() {
        final String url = mVideo.getLiveUrl();
        // The file name carries the camera id, so each camera reuses one cache file and a new grab
        // overwrites the previous one.
        final File file = new File(getCacheDir(), "lookme_cover_" + mVideo.getId() + ".jpg");
        // The retriever opens the remote stream and blocks, so the grab runs on a separate thread
        // instead of the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The (String, Map) overload is the one that accepts a network URL; the empty
                    // map adds no request headers.
                    retriever.setDataSource(url, new HashMap<String, String>());
                    // Gives a representative frame of the stream, or null; null leaves saved
                    // false, so nothing is uploaded.
                    Bitmap frame = retriever.getFrameAtTime();
                    if (frame != null) {
                        FileOutputStream out = new FileOutputStream(file);
                        // JPEG at quality 80 of 0–100; compress returns false when writing fails,
                        // which also blocks the upload.
                        saved = frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.close();
                    }
                    retriever.release();
                } catch (Exception e) {
                    // Any exception here counts as no cover, for example an unreachable URL, an
                    // unreadable stream or a failed file write, and nothing is reported.
                    saved = false;
                }
                // Only a file that was actually written is uploaded, and the upload chain is
                // started back on the main thread.
                if (saved) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadLiveCover(file);
                        }
                    });
                }
            }
        }).start();
    }

    private void uploadLiveCover(final File file) {
        // OSS authorization is fetched fresh for each upload and then used to upload the file. A
        // failure at either step ends the chain silently and the old cover stays.
        ApiOther.getAliyunOSSAuthorization(mContext, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
            @Override
            public void onSuccess(AliyunOssAuthModel auth) {
                ApiOther.uploadFile(auth, file, new ApiBase.ResponseMoldel<String>() {
                    @Override
                    public void onSuccess(String coverUrl) {
                        saveLiveCover(coverUrl);
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                    }
                });
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
            }
        });
    }

    private void saveLiveCover(final String coverUrl) {
        // The server first records the new cover for this camera id. Only after that succeeds are
        // mVideo and event 1001 updated, so listeners never see a cover the server rejected.
        ApiLookme.updateliveCover(mVideo.getId(), coverUrl, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mVideo.setLiveCover(coverUrl);
                EventBus.getDefault().post(new EventCenter<>(1001, mVideo));
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed purchase triggers a second order check; any other result leaves the
        // screen as it is.
        if (requestCode == REQUEST_CODE_BUY && resultCode == RESULT_OK) {
            checkOrder();
        }
    }
}
