/*
 * Downsamples a photo or rotates it on a new background thread, writes the result as a JPEG in the
 * temp cache folder and reports back on the main thread. Both public jobs are wrapped as a Task
 * and passed to runInSubThread. It turns a returned value into onSuccess, and an exception or null
 * into onFailure. save is the shared last step and throws when decoding gave no bitmap. getDegree
 * reads the EXIF rotation, which a caller can pass to the rotate job.
 */
package com.lorbera.framework.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.lorbera.framework.config.BaseAppConstants;

import java.io.File;
import java.io.FileOutputStream;

/** Shrinks and turns photos off the main thread; the callback runs on the main thread. */
public class CompressImageUtil {
    private static final int MAX_SIDE = 1280;

    public static abstract class Callback {
        public abstract void onSuccess(Object object);

        public abstract void onFailure();
    }

    /** Hands the compressed copy (a File) to the callback. */
    public static void compressImageAsync(Activity activity, final String path, final Callback callback) {
        runInSubThread(callback, new Task() {
            @Override
            public Object run() throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sample = 1;
                // Doubles the sample until the longer side fits in MAX_SIDE: a 4000×3000 photo
                // goes 4000, 2000, 1000, so sample 4 and about 1000×750 pixels are decoded. An
                // unreadable file reports -1 bounds, which leaves the sample at 1 and fails later
                // in save.
                while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                    sample *= 2;
                }
                // A fresh Options drops inJustDecodeBounds, so this decode yields pixels.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                return save(BitmapFactory.decodeFile(path, options));
            }
        });
    }

    /** The rotation the camera wrote into the photo's EXIF, in degrees. */
    public static int getDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Any other orientation, including flips, and any unreadable file count as 0 degrees.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Hands the path of the turned copy (a String) to the callback. */
    public static void rotateBitmapInSubThread(final File file, final int degree, final Callback callback) {
        runInSubThread(callback, new Task() {
            @Override
            public Object run() throws Exception {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                return save(rotated).getAbsolutePath();
            }
        });
    }

    private interface Task {
        Object run() throws Exception;
    }

    private static void runInSubThread(final Callback callback, final Task task) {
        // The handler is built on the main looper so that the callback runs on the UI thread,
        // whichever thread does the work.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = task.run();
                } catch (Exception e) {
                    TLog.i("CompressImageUtil", String.valueOf(e));
                }
                // An exception leaves result null, so failures and null results both reach
                // onFailure.
                final Object done = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done != null) {
                            callback.onSuccess(done);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    private static File save(Bitmap bitmap) throws Exception {
        if (bitmap == null) {
            throw new IllegalArgumentException("image not readable");
        }
        File out = new File(BaseAppConstants.getTempCachePath(), "img_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
        return out;
    }
}
