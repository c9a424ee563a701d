/*
 * Auto-playing image banner. A ViewPager, created in code, shows one ImageView per URL, with a
 * strip of dots at the bottom. setImagesUrl replaces the URLs, rebuilds the pages and dots, and
 * starts the autoPlay runnable. That runnable advances one page every INTERVAL and keeps
 * rescheduling itself on the main-thread handler. Page changes recolor the dots, taps report the
 * page position to the listener, and detaching from the window removes the pending runnable.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/** An image banner: pages through image URLs every few seconds, with dots, and reports taps. */
public class FlyBanner extends RelativeLayout {
    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private static final long INTERVAL = 3000;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ViewPager pager;
    private final LinearLayout dots;
    /**
     * Bound to the main looper so that autoPlay touches the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the adapter, the dots and autoPlay; the page count always equals its size.
     */
    private final List<String> urls = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            // Zero or one URL ends the loop without rescheduling. The modulo wraps the last page
            // back to the first: with 3 URLs, page 2 goes to (2+1)%3 = 0.
            if (urls.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size());
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public FlyBanner(Context context) {
        this(context, null);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        // Strip 20dp tall across the full width, pinned to the bottom over the pager.
        LayoutParams dotsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 20));
        dotsParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(dots, dotsParams);
        pager.setAdapter(new BannerAdapter());
        // Keeps the highlighted dot in step with the page, whether the change comes from a swipe
        // or from autoPlay.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setImagesUrl(List<String> imagesUrl) {
        urls.clear();
        if (imagesUrl != null) {
            urls.addAll(imagesUrl);
        }
        // Because the adapter returns POSITION_NONE, this notify recreates every page instead of
        // keeping stale images.
        pager.getAdapter().notifyDataSetChanged();
        // Jumps back to the first page without animation.
        pager.setCurrentItem(0, false);
        dots.removeAllViews();
        int size = DensityUtil.dip2px(getContext(), 6);
        // Dots are made only when there is more than one URL. A single image or an empty list gets
        // no dots, and markDot then does nothing.
        for (int i = 0; urls.size() > 1 && i < urls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // A gap of half a dot on each side: 3dp around each 6dp dot.
            params.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(dot, params);
        }
        markDot(0);
        // Removes any pending run first, so repeated calls never leave two loops turning the
        // pager.
        handler.removeCallbacks(autoPlay);
        handler.postDelayed(autoPlay, INTERVAL);
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Builds a fresh oval for each dot: white for the current page, gray for the others.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? Color.WHITE : Color.GRAY);
            dots.getChildAt(i).setBackground(shape);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop, so that no further page turns are posted for a banner that is off
        // screen.
        handler.removeCallbacks(autoPlay);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as gone on each notifyDataSetChanged, forcing all pages to
            // be rebuilt.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderHelper.displayImage(urls.get(position), image, 0);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // position is fixed when the page is created; the rebuild in setImagesUrl
                        // keeps it matching urls.
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view this adapter added in instantiateItem.
            container.removeView((View) object);
        }
    }
}
