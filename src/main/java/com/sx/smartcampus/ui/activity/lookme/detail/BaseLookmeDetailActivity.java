package com.sx.smartcampus.ui.activity.lookme.detail;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.lorbera.framework.ui.BaseActivity;
import com.sx.smartcampus.model.LookmeVideoModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base of the screens that play one camera (extra "lookme_model") in a VideoView: live view and
 * replay. The video is paused with the screen and stopped when it closes.
 */
public abstract class BaseLookmeDetailActivity extends BaseActivity {
    public static final String LOOKME_MODEL = "lookme_model";

    protected LookmeVideoModel mVideo;
    protected VideoView mVideoView;

    @Override
    protected void getBundleExtras(Bundle extras) {
        mVideo = (LookmeVideoModel) extras.getSerializable(LOOKME_MODEL);
    }

    protected void playVideo(String url) {
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * The server's time text "yyyy-MM-dd HH:mm:ss" as milliseconds on the device's clock; 0 when
     * it can't be read.
     */
    public static long dateToStamp(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
