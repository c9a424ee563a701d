package com.lorbera.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.lorbera.framework.config.BaseAppConstants;

import java.io.File;

/** Starts the camera (result 1112) and the system crop (result 1113) with file outputs. */
public class ImageSelectorUtil {
    public static final int REQUEST_CODE_CAMERA = 1112;
    public static final int REQUEST_CODE_CROP = 1113;

    /** Returns the path the photo will be written to. */
    public static String modifyFromCamara(Activity activity) {
        allowFileUris();
        File file = new File(BaseAppConstants.getTempCachePath(), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        return file.getAbsolutePath();
    }

    /** Crops the image to a square; returns the path of the cropped image. */
    public static String crop(Activity activity, Uri uri) {
        allowFileUris();
        File file = new File(BaseAppConstants.getTempCachePath(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
        return file.getAbsolutePath();
    }

    /** The camera and crop apps are handed file:// URIs, which the default VM policy forbids. */
    private static void allowFileUris() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
