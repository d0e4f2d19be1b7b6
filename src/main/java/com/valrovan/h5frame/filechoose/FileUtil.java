/*
 * Builds cache directory paths for picked files and images, preferring the external cache when
 * storage is mounted and falling back to the internal cache. It also formats byte counts as
 * readable sizes.
 */
package com.valrovan.h5frame.filechoose;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class FileUtil {

    public static String getCachePath(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            // getExternalCacheDir can still return null while the state reads mounted, so a null
            // falls through to the internal cache.
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            }
        }
        if (cachePath == null) {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static String getFileCachePath(Context context) {
        String cachePath = getCachePath(context);
        // Gives <cache>/file_choose/files; the directory itself is not created here.
        return cachePath + File.separator + Configs.APP_DIR + File.separator + Configs.FILES_DIR;
    }

    /**
     * Divides by 1024 per unit and stops at the first unit below 1024, rounding half up to two
     * places. For example, 1536 gives "1.50K", while 512 gives "512.0B" because bytes print the
     * raw double.
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

    public static String getImageCachePath(Context context) {
        String cachePath = getCachePath(context);
        return cachePath + File.separator + Configs.APP_DIR + File.separator + Configs.IMAGES_DIR;
    }
}
