/*
 * Loads replay dates, then replay start times, and plays the span of the time the user picks.
 * loadDates fills the date row and, only on success, calls loadMinutes, which fills the time row
 * and closes the loading dialog opened at the start. bindTimes builds one TextView per entry; its
 * click handler updates dateIndex or minuteIndex, repaints both rows through markSelected, and
 * calls loadLookingBack once both are set. The lists and indices are shared between the rows and
 * the request that loadLookingBack builds from them.
 */
package com.sx.smartcampus.ui.activity.lookme.past;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.utils.DensityUtil;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiLookme;
import com.sx.smartcampus.model.BackLookmeDataModel;
import com.sx.smartcampus.ui.activity.lookme.detail.BaseLookmeDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Replay of one camera (extra "lookme_model"): the server's replay dates (yyyy-MM-dd) and start
 * times (HH:mm) as two rows; picking a time plays from it to the next start time (the last one to
 * the end of the day) on the chosen date.
 */
public class NormalPastActivity extends BaseLookmeDetailActivity {
    private LinearLayout ll_dates, ll_minutes;
    private List<String> dates = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    /**
     * dateIndex starts at 0, so the first date is preselected. minuteIndex starts at -1, meaning
     * no time is picked, so nothing plays until one is tapped.
     */
    private int dateIndex = 0;
    private int minuteIndex = -1;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_past;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(mVideo.getName(), true);
        mVideoView = $(R.id.videoView);
        ll_dates = $(R.id.ll_dates);
        ll_minutes = $(R.id.ll_minutes);
        loadDates();
    }

    private void loadDates() {
        mDialog.showLoadingDialog();
        // The time list is requested only after the dates succeed, and the loading dialog stays
        // open across both requests.
        ApiLookme.getLookingBackDate(mContext, new ApiBase.ResponseMoldel<List<BackLookmeDataModel>>() {
            @Override
            public void onSuccess(List<BackLookmeDataModel> data) {
                bindTimes(ll_dates, dates, data);
                loadMinutes();
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    private void loadMinutes() {
        ApiLookme.getLookingBackMinute(mContext, new ApiBase.ResponseMoldel<List<BackLookmeDataModel>>() {
            @Override
            public void onSuccess(List<BackLookmeDataModel> data) {
                mDialog.closeDialog();
                bindTimes(ll_minutes, minutes, data);
                markSelected();
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    private void bindTimes(final LinearLayout container, List<String> times, List<BackLookmeDataModel> data) {
        // Clearing both the list and the row first keeps them aligned: view i shows times.get(i),
        // and its click stores i. A null list leaves the row empty.
        times.clear();
        container.removeAllViews();
        if (data == null) {
            return;
        }
        int padding = DensityUtil.dip2px(mContext, 10);
        for (BackLookmeDataModel model : data) {
            // Captured before the add, so index equals this entry's position in times.
            final int index = times.size();
            times.add(model.getTime());
            TextView tv = new TextView(mContext);
            tv.setPadding(padding, padding, padding, padding);
            tv.setText(model.getTime());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container reference decides which index a click sets; any container
                    // other than ll_dates counts as the time row.
                    if (container == ll_dates) {
                        dateIndex = index;
                    } else {
                        minuteIndex = index;
                    }
                    markSelected();
                    // dateIndex < dates.size() covers an empty date list, where dateIndex stays 0,
                    // and minuteIndex >= 0 waits for a chosen time. Picking another date after a
                    // time plays again for the new date.
                    if (dateIndex < dates.size() && minuteIndex >= 0) {
                        loadLookingBack();
                    }
                }
            });
            container.addView(tv);
        }
    }

    private void markSelected() {
        // Both rows are repainted on every selection; while minuteIndex is -1, no time is
        // highlighted.
        for (int i = 0; i < ll_dates.getChildCount(); i++) {
            ll_dates.getChildAt(i).setBackgroundResource(i == dateIndex ? R.color.lookme_selected : R.color.lookme_unselected);
        }
        for (int i = 0; i < ll_minutes.getChildCount(); i++) {
            ll_minutes.getChildAt(i).setBackgroundResource(i == minuteIndex ? R.color.lookme_selected : R.color.lookme_unselected);
        }
    }

    private void loadLookingBack() {
        String date = dates.get(dateIndex);
        // Times are HH:mm, so ":00" completes the seconds. With times ["08:00", "09:30"], index 0
        // gives start "D 08:00:00" and end "D 09:30:00", where D is the date; index 1 is last, so
        // its end is "D 23:59:59".
        String startTime = date + " " + minutes.get(minuteIndex) + ":00";
        String endTime = minuteIndex + 1 < minutes.size() ? date + " " + minutes.get(minuteIndex + 1) + ":00" : date + " 23:59:59";
        mDialog.showLoadingDialog();
        ApiLookme.getLookingBack(mContext, mVideo.getId(), startTime, endTime, new ApiBase.ResponseMoldel<String>() {
            @Override
            public void onSuccess(String url) {
                mDialog.closeDialog();
                // The returned URL replaces whatever the shared VideoView was playing.
                playVideo(url);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }
}
