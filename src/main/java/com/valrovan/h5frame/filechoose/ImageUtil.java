/*
 * Builds gallery-pick and camera-capture Intents and reads the picked image Uri back from a result
 * Intent; the caller starts the pick Intent itself, while takePicture launches the camera directly
 * with the given request code.
 */
package com.valrovan.h5frame.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {

    /**
     * 相册选图的Intent
     */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    /**
     * 相册返回的图片Uri，没有时为null
     */
    public static Uri getPickImageUri(Intent result, Intent pickIntent) {
        return result == null ? null : result.getData();
    }

    /**
     * 拍照，照片写入output
     */
    public static void takePicture(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Grants the camera app write access to the output Uri so it can store the photo there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
