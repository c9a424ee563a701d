package com.lorbera.framework.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Shows images from URLs and files through Universal Image Loader (set up by the Application). */
public class ImageLoaderHelper {
    public static void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** defaultRes (0 = none) shows while loading, for an empty URL and on failure. */
    public static void displayImage(String url, ImageView imageView, int defaultRes) {
        displayImage(url, imageView, new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
                .cacheInMemory(true).cacheOnDisk(true).build());
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        init(imageView.getContext());
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void displayLocalImage(String path, ImageView imageView) {
        displayImage(path == null ? null : "file://" + path, imageView, 0);
    }
}
