/*
 * Runs the file-picking flow behind a single pending ChooseFileListener:
 * openFileChooserCallBackAndroid5 stores the listener, then shows a picture-or-camera dialog or
 * opens a generic document picker, checking runtime permissions first. When a permission is
 * missing it is requested and the flow resumes in onRequestPermissionsResult, and the chosen Uri
 * comes back through onActivityResult and is handed to the listener. The host Activity must call
 * init first and forward both callbacks here. The listener is cleared after each answer, and a
 * non-OK result, a denied permission and most failures answer it with null. captureImageUri and
 * pickImageIntent carry state from launching an intent to reading its result.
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

import java.io.File;

public class ChooseFileManager {
    private final static String TAG = "ImageUtil";
    /**
     * Permission request codes, matched in onRequestPermissionsResult to resume the action that
     * asked. They arrive through a different callback from the activity request codes below, so
     * the two sets are matched independently.
     */
    private final static int REQUEST_PERMISSIONS_ALBUM = 0x101;
    private final static int REQUEST_PERMISSIONS_CAMERA = 0x102;
    private final static int REQUEST_PERMISSIONS_FILE = 0x103;
    /**
     * Activity request codes, matched in onActivityResult to decide how the returned Intent is
     * read.
     */
    private final static int REQUEST_CODE_PICK_IMAGE = 1;
    private final static int REQUEST_CODE_TAKE_PHOTO = 2;
    private final static int REQUEST_CODE_PICK_FILE = 3;

    /**
     * Set by init and used for every dialog, toast, permission check and launch, so init must run
     * before any other call.
     */
    private Activity mActivity;

    public interface ChooseFileListener {
        void onReceiveValue(Uri[] uris);
    }

    /**
     * The one pending request. Non-null means a caller is still waiting for an answer, and each
     * delivery path sets it back to null.
     */
    private ChooseFileListener mChooseFileListener;
    private static ChooseFileManager INSTANCE;
    /**
     * Target of the camera capture, set just before the camera is launched and delivered as the
     * result, since the photo branch never reads the returned Intent.
     */
    private Uri captureImageUri;
    /**
     * Kept from launching the gallery so that ImageUtil.getPickImageUri can be given it together
     * with the returned data.
     */
    private Intent pickImageIntent;
    private Uri imageUri;

    /**
     * Created on the first call and then shared, so the Activity and listener stored on it outlive
     * any one caller.
     */
    public static ChooseFileManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChooseFileManager();
        }
        return INSTANCE;
    }

    /**
     * Calling this again replaces the Activity used by all later dialogs, checks and launches.
     */
    public void init(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Must receive every result the host Activity gets. Codes other than the three used here fall
     * to the default case and change nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A cancelled pick, for example the user pressing back and giving RESULT_CANCELED,
            // answers the listener with null so the waiting caller is released.
            if (resultCode != Activity.RESULT_OK) {
                restoreUploadMsg();
                return;
            }

            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    // A null Uri from the gallery shows a toast and answers null instead of
                    // leaving the request open.
                    Uri pickImageUri = ImageUtil.getPickImageUri(data, pickImageIntent);
                    if (pickImageUri != null) {
                        if (mChooseFileListener != null) {
                            Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                            mChooseFileListener.onReceiveValue(new Uri[]{pickImageUri});
                            mChooseFileListener = null;
                        }
                    } else {
                        Toast.makeText(mActivity, "Failed to get image.", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }

                    break;
                // The camera writes to captureImageUri, so the Intent data is ignored and that Uri
                // is delivered as it is.
                case REQUEST_CODE_TAKE_PHOTO:
                    if (mChooseFileListener != null) {
                        Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                        mChooseFileListener.onReceiveValue(new Uri[]{captureImageUri});
                        mChooseFileListener = null;
                    }
                    break;
                case REQUEST_CODE_PICK_FILE:
                    // A result with no data or no Uri skips the inner break and falls through to
                    // the null answer below.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            Log.i(TAG, "Uri path: " + uri.getPath());
                            if (mChooseFileListener != null) {
                                Log.i(TAG, "mUploadMsgForAndroid5.onReceiveValue");
                                mChooseFileListener.onReceiveValue(new Uri[]{uri});
                                mChooseFileListener = null;
                            }
                            break;
                        }
                    }
                    restoreUploadMsg();
                    break;
                default:
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the pending listener with null and clears it. With no pending listener the call does
     * nothing, so every failure path can call it freely.
     */
    private void restoreUploadMsg() {
        if (mChooseFileListener != null) {
            mChooseFileListener.onReceiveValue(null);
            mChooseFileListener = null;
        }
    }

    /**
     * Resumes the action that requested permissions, keyed by the request code passed to
     * PermissionUtil.requestPermissions. Each branch launches only if a listener is still pending.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
            // Starts true and turns false at the first non-granted entry, so grantResults {0, -1}
            // gives false. An empty grantResults never enters the loop and so counts as granted.
            boolean isPermission = true;
            switch (requestCode) {
                case REQUEST_PERMISSIONS_ALBUM:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_ALBUM");
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            isPermission = false;
                            break;
                        }
                    }
                    if (isPermission) {
                        // With no pending listener the permission is granted but nothing is
                        // launched; the case is only logged.
                        if (mChooseFileListener != null) {
                            try {
                                pickImageIntent = ImageUtil.choosePicture();
                                mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, e.getLocalizedMessage());
                                Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                restoreUploadMsg();
                            }
                        } else {
                            Log.i(TAG, "requestPermissions null");
                        }
                    } else {
                        Toast.makeText(mActivity, "Please go to " + "\"Settings\" to enable the media file read permission of this app.", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                    break;
                case REQUEST_PERMISSIONS_CAMERA:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_CAMERA");
                    for (int grantResult : grantResults) {
                        Log.i(TAG, "requestPermissions grantResults: " + grantResult);
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            isPermission = false;
                            break;
                        }
                    }
                    if (isPermission) {
                        if (mChooseFileListener != null) {
                            try {
                                // Same capture steps as the camera choice in showOptions: if the
                                // image cache directory cannot be created, the request is answered
                                // with null.
                                File path = new File(FileUtil.getImageCachePath(mActivity));
                                if (!path.exists() && !path.mkdirs()) {
                                    restoreUploadMsg();
                                    return;
                                }
                                // Naming the file by the current time in milliseconds keeps
                                // successive photos from overwriting each other.
                                File captureImageFile = new File(path, System.currentTimeMillis() + ".jpg");
                                Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    captureImageUri = FileProvider.getUriForFile(mActivity, Configs.getFileProvider(mActivity), captureImageFile);
                                } else {
                                    captureImageUri = Uri.fromFile(captureImageFile);
                                }
                                ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, e.getLocalizedMessage());
                                restoreUploadMsg();
                            }
                        } else {
                            Log.i(TAG, "requestPermissions null");
                        }
                    } else {
                        Toast.makeText(mActivity, "Please go to " + "\"Settings\" to enable the media file read and write permissions and camera permissions of this app.", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                    break;
                case REQUEST_PERMISSIONS_FILE:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_FILE");
                    for (int grantResult : grantResults) {
                        Log.i(TAG, "requestPermissions grantResults: " + grantResult);
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            isPermission = false;
                            break;
                        }
                    }
                    if (isPermission) {
                        if (mChooseFileListener != null) {
                            // Accepts any MIME type, limited to content that can be opened as a
                            // stream, and the result returns under REQUEST_CODE_PICK_FILE.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
                        } else {
                            Log.i(TAG, "requestPermissions null");
                        }
                    } else {
                        Toast.makeText(mActivity, "Please go to " + "\"Settings\" to enable the media file read permission of this app.", Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                    }
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any pending listener without answering it. Type 0 shows the picture-or-camera
     * dialog and type 1 opens the generic file picker, while any other type stores the listener
     * but starts nothing. The result is always true.
     */
    public boolean openFileChooserCallBackAndroid5(ChooseFileListener chooseFileCallBack, int type) {
        Log.i(TAG, "openFileChooserCallBackAndroid5");
        mChooseFileListener = chooseFileCallBack;
        if (type == 0) {
            showOptions();
        } else if (type == 1) {
            // With one permission this resolves to the Context overload. If the permission is
            // missing, the picker starts from onRequestPermissionsResult once it is granted. From
            // Android 13 that permission is always denied and the picker needs none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    || PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
            } else {
                PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_FILE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return true;
    }


    /**
     * Fires when the dialog is dismissed by back or an outside tap, not when an item is picked,
     * and answers the request with null.
     */
    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            restoreUploadMsg();
        }

    }

    /**
     * Item 0 picks from the gallery and item 1 takes a photo, following the order of the array
     * passed to setItems. Each branch checks its permissions first and, if one is missing,
     * requests it and returns so that onRequestPermissionsResult continues the flow.
     */
    public void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setOnCancelListener(new DialogOnCancelListener());
        builder.setTitle("please choose");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // From Android 13, gallery images are read through READ_MEDIA_IMAGES rather
                    // than READ_EXTERNAL_STORAGE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_MEDIA_IMAGES)) {
                            PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, Manifest.permission.READ_MEDIA_IMAGES);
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
                        // READ_EXTERNAL_STORAGE only exists from Android 4.1, so older versions
                        // open the gallery without a check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
                                pickImageIntent = ImageUtil.choosePicture();
                                mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i(TAG, e.getLocalizedMessage());
                                restoreUploadMsg();
                            }
                        }
                    }
                } else {
                    // Taking a photo needs both storage write and camera, and from Android 13, where
                    // storage write is always denied, the camera alone. Only the denied ones are
                    // requested.
                    String[] cameraPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? new String[]{Manifest.permission.CAMERA}
                            : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    // The array form resolves to the Activity overload, which is true only when
                    // every listed permission is granted.
                    if (!PermissionUtil.isPermissionValid(mActivity, cameraPermissions)) {
                        PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_CAMERA, cameraPermissions);
                        return;
                    }
                    try {
                        // The photo goes under the image cache path from FileUtil, and a directory
                        // that neither exists nor can be created answers null.
                        File path = new File(FileUtil.getImageCachePath(mActivity));
                        if (!path.exists() && !path.mkdirs()) {
                            restoreUploadMsg();
                            return;
                        }
                        File captureImageFile = new File(path, System.currentTimeMillis() + ".jpg");
                        Log.i(TAG, "captureImageFile path: " + captureImageFile.getAbsolutePath());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            captureImageUri = FileProvider.getUriForFile(mActivity, Configs.getFileProvider(mActivity), captureImageFile);
                        } else {
                            captureImageUri = Uri.fromFile(captureImageFile);
                        }
                        ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, e.getLocalizedMessage());
                        restoreUploadMsg();
                    }
                }
            }
        };
        builder.setItems(new String[]{"picture", "camera"}, listener).show();
    }

}
