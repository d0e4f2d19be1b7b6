/*
 * Drives MainActivity's file chooser through the WebChromeClient that the system game view
 * installs, with Robolectric shadows standing in for the dialog clicks, permission answers and
 * activity results. Each test calls openChooser, which hands answers::add to onShowFileChooser as
 * the page's ValueCallback, so the answers list records every value the page receives, null
 * included. In MODE_OPEN an options dialog comes first. The album path then runs through
 * READ_MEDIA_IMAGES to an ACTION_PICK intent, and the camera path runs through CAMERA to an image
 * capture intent. In MODE_OPEN_MULTIPLE a GET_CONTENT picker starts straight away. Ways of ending
 * without a file are checked to add exactly one null answer each.
 */
package com.valrovan.h5frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valrovan.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page's file input on the system game view of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

    /**
     * A fixed content URI used as the picker's result data; answers are compared with it by
     * equality inside a one-element array.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    /**
     * A new activity for each test, so requested permissions and started intents do not carry over
     * between tests.
     */
    private MainActivity main;
    /**
     * The WebView whose chrome client the chooser is called on; its callback appends to answers.
     */
    private WebView web;
    /** What the page's ValueCallback received, one entry per answer. */
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        main = ShellJobsTest.launch();
        // The cast holds only while the system game view is the one shown, because its first child
        // is an android.webkit.WebView.
        web = (WebView) ShellJobsTest.gameView(main).getChildAt(0);
    }

    @Test
    public void albumAsksForPermissionThenPickedUriReachesThePage() {
        AlertDialog options = openChooser(WebChromeClient.FileChooserParams.MODE_OPEN);
        assertEquals("picture", shadowOf(options).getItems()[0]);
        // The permission is not yet held, so the click records a request for READ_MEDIA_IMAGES
        // under code 0x101 instead of starting the picker.
        shadowOf(options).clickOnItem(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(0x101, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        // Robolectric never answers permission requests by itself. The test grants the permission
        // in the shadow application and then delivers the result with the same code and array,
        // which is what starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main.onRequestPermissionsResult(0x101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // peek leaves the intent queued; receiveResult needs that intent to route the result back
        // to the activity.
        Intent picker = shadowOf(main).peekNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PICKED));
        // A single entry shows the callback ran once, with the picked URI wrapped as a one-element
        // array.
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{PICKED}, answers.get(0));
    }

    @Test
    public void cameraAsksOnlyForTheCameraThenThePhotoReachesThePage() {
        AlertDialog options = openChooser(WebChromeClient.FileChooserParams.MODE_OPEN);
        assertEquals("camera", shadowOf(options).getItems()[1]);
        // The camera request uses code 0x102 and asks for CAMERA alone, without the media read
        // permission.
        shadowOf(options).clickOnItem(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(0x102, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(0x102, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent camera = shadowOf(main).peekNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to EXTRA_OUTPUT, a content URI, so the result data is null and the
        // page must get back that same output URI.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, answers.get(0));
    }

    @Test
    public void choosersEndingWithoutAFileAnswerNull() {
        // Permission denied.
        shadowOf(openChooser(WebChromeClient.FileChooserParams.MODE_OPEN)).clickOnItem(0);
        // A denied answer ends the chooser, and the page gets null as answer 1.
        main.onRequestPermissionsResult(0x101, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertAnsweredNull(1);

        // Options dialog cancelled.
        openChooser(WebChromeClient.FileChooserParams.MODE_OPEN).cancel();
        // The cancel reaches the activity through the main looper, and idling runs it before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertAnsweredNull(2);

        // Picker cancelled (permission already held: the picker starts at once).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(openChooser(WebChromeClient.FileChooserParams.MODE_OPEN)).clickOnItem(0);
        // A cancelled result with null data is the third way to end without a file, so answers now
        // holds three entries.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertAnsweredNull(3);
    }

    @Test
    public void fileModeOpensGetContentAndThePickedUriReachesThePage() {
        // From Android 13 the picker opens with no storage permission.
        openChooser(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        Intent picker = shadowOf(main).peekNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("*/*", picker.getType());
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertArrayEquals(new Uri[]{PICKED}, answers.get(0));
    }

    /** The page's file input: answers the options dialog it raised, if any. */
    private AlertDialog openChooser(int mode) {
        // onShowFileChooser must return true, which claims the callback. Each onReceiveValue then
        // becomes one entry in answers.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add,
                new WebChromeClient.FileChooserParams() {
                    // Only the mode changes between calls; every other value of the params is
                    // fixed.
                    public int getMode() {
                        return mode;
                    }

                    public String[] getAcceptTypes() {
                        return new String[]{"image/*"};
                    }

                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    public CharSequence getTitle() {
                        return null;
                    }

                    public String getFilenameHint() {
                        return null;
                    }

                    public Intent createIntent() {
                        return null;
                    }
                }));
        // This is the newest alert dialog Robolectric knows of, which can be an older one when
        // this call raised none. The multiple-mode test ignores it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Answers add up within a test, so count is both the expected size and the position of the
     * entry that must be null.
     */
    private void assertAnsweredNull(int count) {
        assertEquals(count, answers.size());
        assertNull(answers.get(count - 1));
    }
}
