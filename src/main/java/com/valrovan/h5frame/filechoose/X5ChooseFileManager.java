/*
 * Connects a web view's file-input requests to Android pickers and sends the chosen Uri back to
 * the page. It stores the page's upload callback, then either shows a picture/camera dialog or, in
 * multiple-file mode, opens a generic content picker. Control leaves through
 * startActivityForResult or a permission request. It comes back through onActivityResult or
 * onRequestPermissionsResult, which the host activity must forward here after calling init with
 * itself. The pending callbacks, the gallery intent and the camera output Uri are fields shared
 * across those steps, so one chooser round is expected at a time. Cancellation, denied permissions
 * and most failed launches end in restoreUploadMsg, so the page receives null rather than waiting.
 */
package com.valrovan.h5frame.filechoose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * 已废弃
 */
@Deprecated
public class X5ChooseFileManager {
    private static final String TAG = "ImageUtil";

    /**
     * Set by init and used as the context for dialogs, toasts, permission checks and
     * startActivityForResult, so init must run before any chooser entry point is called.
     */
    private Activity mActivity;

    /**
     * The gallery intent is kept after launch because the REQUEST_CODE_PICK_IMAGE branch passes it
     * to ImageUtil.getPickImageUri together with the returned intent.
     */
    private Intent pickImageIntent;
    /**
     * Set just before each camera launch, in showOptions or after the camera permission is
     * granted, and read back when the REQUEST_CODE_TAKE_PHOTO result arrives.
     */
    private Uri captureImageUri;
    private Uri imageUri;

    /**
     * The single-Uri callback comes from openFileChooserCallBack, the array one from
     * openFileChooserCallBackAndroid5. When both are set, result branches answer the array one
     * first.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsgForAndroid5;

    /**
     * Activity request codes. onActivityResult switches on them to tell which launcher returned.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_PICK_FILE = 3;
    /**
     * Permission request codes. Each case in onRequestPermissionsResult resumes the step that was
     * waiting on that permission.
     */
    private static final int REQUEST_PERMISSIONS_ALBUM = 257;
    private static final int REQUEST_PERMISSIONS_CAMERA = 258;
    private static final int REQUEST_PERMISSIONS_FILE = 259;

    private static X5ChooseFileManager INSTANCE;

    /**
     * Lazily creates one shared instance. The launch and the later result callbacks must reach the
     * same object, because the pending callbacks live in its fields.
     */
    public static X5ChooseFileManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new X5ChooseFileManager();
        }
        return INSTANCE;
    }

    /**
     * Registered as the dialog's cancel listener, so dismissing the picture/camera dialog without
     * picking an item still answers the page with null.
     */
    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            restoreUploadMsg();
        }
    }

    /**
     * Nulling the fields also makes later result branches find no callback and skip delivery.
     */
    private void restoreUploadMsg() {
        // 通知非null的回调未选择任何文件，并清空回调
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }
        if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }

    /**
     * The same activity must forward its onActivityResult and onRequestPermissionsResult calls to
     * this instance.
     */
    public void init(Activity activity){
        this.mActivity = activity;
    }

    /**
     * Any result other than RESULT_OK, such as the user backing out of the gallery or camera,
     * answers the pending callbacks with null. Otherwise the request code decides how the Uri is
     * obtained, and an unmatched code delivers nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (resultCode != Activity.RESULT_OK) {
                restoreUploadMsg();
                return;
            }

            Uri result = null;
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    // ImageUtil derives the Uri from the returned intent and the stored launch
                    // intent. Null means no usable image, so a toast is shown and the page
                    // receives null.
                    result = ImageUtil.getPickImageUri(intent, this.pickImageIntent);
                    if (result != null) {
                        // Only one callback is answered, and it is then nulled, so a repeated
                        // result cannot answer it twice.
                        if (mUploadMsgForAndroid5 != null) {
                            Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{result});
                            mUploadMsgForAndroid5 = null;
                        } else if (mUploadMsg != null) {
                            Log.i(TAG, "mUploadMsg.onReceiveValue");
                            mUploadMsg.onReceiveValue(result);
                            mUploadMsg = null;
                        }
                    } else {
                        Toast.makeText(mActivity, "Failed to get image.", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                    break;
                // The camera writes to captureImageUri, which was chosen before launch. The
                // Android 5 callback always gets that URI. The older callback takes the returned
                // data URI when an intent comes back with one, and falls back to captureImageUri
                // when it does not.
                case REQUEST_CODE_TAKE_PHOTO:
                    if (mUploadMsgForAndroid5 != null) {
                        Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                        mUploadMsgForAndroid5.onReceiveValue(new Uri[]{captureImageUri});
                        mUploadMsgForAndroid5 = null;
                    } else if (mUploadMsg != null) {
                        Log.i(TAG, "mUploadMsg.onReceiveValue");
                        result = intent == null || intent.getData() == null ? captureImageUri : intent.getData();
                        mUploadMsg.onReceiveValue(result);
                        mUploadMsg = null;
                    }
                    break;
                // 如果选择文件，需要自己在本方法进行处理
                case REQUEST_CODE_PICK_FILE:
                    // The content picker returns its choice as the intent's data. A missing intent
                    // or missing data leaves result null, and the page receives null.
                    if (intent != null) {
                        result = intent.getData();
                    }

                    if (result != null) {
                        Log.i(TAG, "Uri path: " + result.getPath());
                        if (mUploadMsgForAndroid5 != null) {
                            Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{result});
                            mUploadMsgForAndroid5 = null;
                        } else if (mUploadMsg != null) {
                            Log.i(TAG, "mUploadMsg.onReceiveValue");
                            mUploadMsg.onReceiveValue(result);
                            mUploadMsg = null;
                        }
                    } else {
                        restoreUploadMsg();
                    }
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues a step that was put off for permissions. Each case counts as allowed only if every
     * entry in grantResults is PERMISSION_GRANTED. For example, {GRANTED, DENIED} stops at the
     * second entry and takes the denied branch. An empty array counts as allowed, because the loop
     * never clears the flag.
     */
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        try {
            Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
            boolean allowPermission = false;
            switch (requestCode) {
                case REQUEST_PERMISSIONS_ALBUM:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_ALBUM");
                    allowPermission = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allowPermission = false;
                            break;
                        }
                    }
                    if (allowPermission) {
                        // With no pending callback there is nothing to deliver to, so no picker is
                        // opened.
                        if (mUploadMsgForAndroid5 == null && mUploadMsg == null) {
                            Log.i(TAG, "requestPermissions null");
                            return;
                        }
                        try {
                            // Stored in the field so the REQUEST_CODE_PICK_IMAGE result can be
                            // read against it.
                            pickImageIntent = ImageUtil.choosePicture();
                            mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, e.getLocalizedMessage());
                            Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            restoreUploadMsg();
                        }
                    } else {
                        Toast.makeText(mActivity,
                                "Please go to \"Settings\" to enable the media file read permission of this app.",
                                Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                    break;
                case REQUEST_PERMISSIONS_CAMERA:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_CAMERA");
                    allowPermission = true;
                    for (int grantResult : grantResults) {
                        Log.i(TAG, "requestPermissions grantResults: " + grantResult);
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allowPermission = false;
                            break;
                        }
                    }
                    if (allowPermission) {
                        if (mUploadMsgForAndroid5 == null && mUploadMsg == null) {
                            Log.i(TAG, "requestPermissions null");
                            return;
                        }
                        try {
                            // Same capture setup as the camera item in showOptions, so a change to
                            // one should be mirrored in the other.
                            String imageCachePath = FileUtil.getImageCachePath(mActivity);
                            File imageCacheDir = new File(imageCachePath);
                            // If the cache directory cannot be created there is nowhere for the
                            // photo to go, so the page receives null instead of the camera being
                            // launched.
                            if (!imageCacheDir.exists()) {
                                if (!imageCacheDir.mkdirs()) {
                                    restoreUploadMsg();
                                    return;
                                }
                            }
                            // The name is the current millisecond time plus .jpg, so successive
                            // captures normally get different files.
                            File captureImageFile = new File(imageCachePath, System.currentTimeMillis() + ".jpg");
                            Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());

                            // android 7.0适配
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                captureImageUri = FileProvider.getUriForFile(mActivity,
                                        Configs.getFileProvider(mActivity), captureImageFile);
                            } else {
                                captureImageUri = Uri.fromFile(captureImageFile);
                            }
                            // captureImageUri is assigned before launch because the
                            // REQUEST_CODE_TAKE_PHOTO branch reads it back.
                            ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, e.getLocalizedMessage());
                            restoreUploadMsg();
                        }
                    } else {
                        Toast.makeText(mActivity,
                                "Please go to \"Settings\" to enable the media file read and write permissions and camera permissions of this app.",
                                Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                    break;
                case REQUEST_PERMISSIONS_FILE:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_FILE");
                    allowPermission = true;
                    for (int grantResult : grantResults) {
                        Log.i(TAG, "requestPermissions grantResults: " + grantResult);
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allowPermission = false;
                            break;
                        }
                    }
                    if (allowPermission) {
                        if (mUploadMsgForAndroid5 == null && mUploadMsg == null) {
                            Log.i(TAG, "requestPermissions null");
                            return;
                        }
                        // Same picker as the multiple-file mode: any MIME type, limited to content
                        // that can be opened as a stream.
                        Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        fileChooserIntent.setType("*/*");
                        fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        mActivity.startActivityForResult(fileChooserIntent, REQUEST_CODE_PICK_FILE);
                    } else {
                        Toast.makeText(mActivity,
                                "Please go to \"Settings\" to enable the media file read permission of this app.",
                                Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is stored before the dialog appears because the dialog's items, its cancel
     * listener and the later result handlers all read it from the field.
     */
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        try {
            showOptions();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * MODE_OPEN shows the picture/camera dialog. MODE_OPEN_MULTIPLE opens the generic content
     * picker directly when storage read permission is held or not needed. Otherwise it asks for
     * that permission and resumes under REQUEST_PERMISSIONS_FILE.
     */
    public boolean openFileChooserCallBackAndroid5(
            WebView webView,
            ValueCallback<Uri[]> uploadMsg,
            WebChromeClient.FileChooserParams fileChooserParams) {
        Log.i(TAG, "openFileChooserCallBackAndroid5");

        mUploadMsgForAndroid5 = uploadMsg;

        // 这里增加打开文件管理模块
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN) {
            // 如果是选择图片
            showOptions();
        } else if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            // 如果是选择文件；Android 13起该权限总被拒绝，选择器也无需权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    || PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileChooserIntent.setType("*/*");
                fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                mActivity.startActivityForResult(fileChooserIntent, REQUEST_CODE_PICK_FILE);
            } else {
                PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_FILE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return true;
    }

    /**
     * Each item either launches an activity, asks for permissions and resumes later, or answers
     * the callback with null. Cancelling the dialog answers with null through
     * DialogOnCancelListener.
     */
    public void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // 取消对话框时通知回调
        builder.setOnCancelListener(new DialogOnCancelListener());
        String[] options = new String[]{"picture", "camera"};
        builder.setTitle("please choose");

        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            // Index 0 is the "picture" option. Any other index ("camera") takes the camera branch.
            if (which == 0) {
                // The gallery permission depends on the API level: READ_MEDIA_IMAGES from API 33,
                // READ_EXTERNAL_STORAGE from API 16, and no check below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // 表示API 33及以上
                    // 动态申请
                    if (!PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_MEDIA_IMAGES)) {
                        // Returning here leaves the callback pending. The gallery launch resumes
                        // in onRequestPermissionsResult under REQUEST_PERMISSIONS_ALBUM.
                        PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, Manifest.permission.READ_MEDIA_IMAGES);
                        return;
                    }
                    try {
                        // The intent is kept in pickImageIntent so the REQUEST_CODE_PICK_IMAGE
                        // result can be interpreted with it. A launch failure answers the page
                        // with null.
                        pickImageIntent = ImageUtil.choosePicture();
                        mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, e.getLocalizedMessage());
                        restoreUploadMsg();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // 动态申请
                    if (!PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE);
                        return;
                    }
                    try {
                        pickImageIntent = ImageUtil.choosePicture();
                        mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, e.getLocalizedMessage());
                        restoreUploadMsg();
                    }
                } else {
                    try {
                        // Below API 16 there is no storage read permission to request, so the
                        // gallery opens directly.
                        pickImageIntent = ImageUtil.choosePicture();
                        mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, e.getLocalizedMessage());
                        restoreUploadMsg();
                    }
                }
            } else {
                // 动态申请；Android 13起存储写权限总被拒绝，只申请相机
                String[] cameraPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.CAMERA}
                        : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                if (!PermissionUtil.isPermissionValid(mActivity, cameraPermissions)) {
                    // The flow resumes in onRequestPermissionsResult with
                    // REQUEST_PERMISSIONS_CAMERA. The permissions are checked together.
                    PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_CAMERA, cameraPermissions);
                    return;
                }
                try {
                    // Same capture steps as the REQUEST_PERMISSIONS_CAMERA case: the directory is
                    // ensured, a timestamped file is chosen, and its Uri is stored before
                    // takePicture.
                    String imageCachePath = FileUtil.getImageCachePath(mActivity);
                    File imageCacheDir = new File(imageCachePath);
                    if (!imageCacheDir.exists()) {
                        if (!imageCacheDir.mkdirs()) {
                            restoreUploadMsg();
                            return;
                        }
                    }
                    // Uses the current millisecond time as the file name, so successive captures
                    // normally get different files.
                    File captureImageFile = new File(imageCachePath, System.currentTimeMillis() + ".jpg");
                    Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());

                    // android 7.0适配
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        captureImageUri = FileProvider.getUriForFile(mActivity,
                                Configs.getFileProvider(mActivity), captureImageFile);
                    } else {
                        captureImageUri = Uri.fromFile(captureImageFile);
                    }
                    ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                } catch (Exception e) {
                    // Any exception while preparing the file or launching the camera answers the
                    // page with null instead of leaving the callback pending.
                    e.printStackTrace();
                    Log.i(TAG, e.getLocalizedMessage());
                    restoreUploadMsg();
                }
            }
        };
        // Items appear in array order, so which is 0 for picture and 1 for camera.
        builder.setItems(options, onClickListener).show();
    }

    public void onJsAlert(String message) {
    }

}
