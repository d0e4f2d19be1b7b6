/*
 * Exercises older web view and helper classes through their public calls. Covered are the system
 * and X5 web views' JavaScript bridge, alerts, popups and back handling; X5 file and camera
 * choosing; GameManager window settings; ConfigManager string storage; and the H5KP file
 * functions. Each test gets a fresh plain Activity as host after freshProcess. Web views are added
 * to its content frame so popups can be attached beside them. Results are read from the last
 * loaded URL, from started intents or from window attributes.
 */
package com.valrovan.h5frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.valrovan.TestSupport;
import com.valrovan.h5frame.base.SysWebView;
import com.valrovan.h5frame.base.X5WebView;
import com.valrovan.h5frame.config.GameManager;
import com.valrovan.h5frame.filechoose.ConfigManager;
import com.valrovan.h5frame.filechoose.X5ChooseFileManager;
import com.valrovan.h5frame.jsbridge.reactive.H5KPWebViewJavaScriptFunctionImpl;
import com.valrovan.h5frame.jsbridge.reactive.WebViewJavaScriptFunctionImpl;
import com.valrovan.h5frame.model.GameConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The deprecated classes, each used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class DeprecatedViewsTest {

    /**
     * Both bridge tests expect post("login", 0, "u1") to load exactly this script, so the JSON's
     * key order and quoting must stay as shown.
     */
    private static final String POSTED =
            "javascript:valrovanH5Sdk.callback({\"status\":0,\"funcName\":\"login\",\"params\":[\"u1\"]});";

    /**
     * Rebuilt before every test, so window flags and started intents never carry over between
     * tests.
     */
    private Activity host;
    private ViewGroup content;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        content = host.findViewById(android.R.id.content);
    }

    @Test
    public void sysWebViewBridgePostsAndPopupsClosedOnBack() {
        SysWebView view = new SysWebView(host, null);
        content.addView(view);
        // The bridge must be registered under the name valrovanJS with this implementation type.
        assertTrue(shadowOf(view).getJavascriptInterface("valrovanJS") instanceof WebViewJavaScriptFunctionImpl);
        view.post("login", 0, "u1");
        assertEquals(POSTED, shadowOf(view).getLastLoadedUrl());
        // The page's alert is answered, so its script goes on.
        JsResult alert = new JsResult(result -> { });
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, POSTED, "hi", alert));
        assertTrue(alert.getResult());

        // A popup that closes itself leaves the screen and its opener's list.
        WebView.WebViewTransport transport = view.new WebViewTransport();
        // isDialog is false and isUserGesture is true. Returning true means the popup was
        // accepted.
        assertTrue(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, transportMessage(transport)));
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertNull(popup.getParent());
        // false means no popup was left for back to close, so back was not consumed.
        assertFalse(view.onBackPressed());

        assertTrue(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, transportMessage(transport)));
        assertSame(content, transport.getWebView().getParent());
        // The first back closes and detaches the open popup and returns true. The next one finds
        // none and returns false.
        assertTrue(view.onBackPressed());
        assertNull(transport.getWebView().getParent());
        assertFalse(view.onBackPressed());
    }

    @Test
    public void x5WebViewBridgePostsPopupsAndFileMode() {
        X5WebView view = new X5WebView(host, null);
        content.addView(view);
        // The X5 view exposes its registered interface directly, while the system view is read
        // through its shadow.
        assertTrue(view.getJavascriptInterface("valrovanJS") instanceof WebViewJavaScriptFunctionImpl);
        view.post("login", 0, "u1");
        // X5 loads are recorded as a list, and its last entry must be the posted script.
        List<String> loaded = view.getLoadedUrls();
        assertEquals(POSTED, loaded.get(loaded.size() - 1));

        // Same popup steps as the system view, using the X5 WebView's own transport and client
        // types.
        com.tencent.smtt.sdk.WebView.WebViewTransport transport = view.new WebViewTransport();
        assertTrue(view.getWebChromeClient().onCreateWindow(view, false, true, transportMessage(transport)));
        com.tencent.smtt.sdk.WebView popup = transport.getWebView();
        popup.getWebChromeClient().onCloseWindow(popup);
        assertNull(popup.getParent());
        assertFalse(view.onBackPressed());
        assertTrue(view.getWebChromeClient().onCreateWindow(view, false, true, transportMessage(transport)));
        assertSame(content, transport.getWebView().getParent());
        assertTrue(view.onBackPressed());
        assertNull(transport.getWebView().getParent());

        // X5ChooseFileManager, file mode: from Android 13 the picker opens with no storage permission.
        List<Uri[]> answers = new ArrayList<>();
        // Multiple-open mode with any type. answers::add would collect the chosen Uris, but none
        // arrive because no picker result is delivered.
        view.getWebChromeClient().onShowFileChooser(view, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN_MULTIPLE;
            }

            public String[] getAcceptTypes() {
                return new String[]{"*/*"};
            }
        });
        // The chooser is started for a result, so its intent is read from the host's
        // started-for-result queue.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for files that can be opened as streams.
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
    }

    @Test
    public void x5CameraOptionHandsThePhotoToTheSingleFileCallback() {
        X5WebView view = new X5WebView(host, null);
        // Camera permission is granted before choosing, so picking the camera option can start the
        // capture directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Uri> photos = new ArrayList<>();
        // Uses the single-file callback form, which receives one Uri instead of an array.
        X5ChooseFileManager.getInstance().openFileChooserCallBack(photos::add, "image/*");
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // The option dialog's second item must be the camera. The first item is not checked.
        assertEquals("camera", shadowOf(options).getItems()[1]);
        shadowOf(options).clickOnItem(1);
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app answers with an intent that carries no data.
        view.onActivityResult(2, Activity.RESULT_OK, new Intent());
        // The reply carries no data, so the photo Uri must be the EXTRA_OUTPUT that was handed to
        // the camera.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), photos.get(0));
    }

    @Test
    public void gameManagerAppliesOnlyTheConfiguredWindowSettings() {
        GameConfig config = new GameConfig();
        config.setFullScreen(true);
        config.setKeepLight(true);
        config.setPortrait(false);
        GameManager.getInstance().setGameConfig(config);
        GameManager.getInstance().init(host);
        // Portrait set to false must give landscape, while full screen and keep light add both
        // window flags.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        int both = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with both flags checks these two bits and ignores any others the window already
        // has.
        assertEquals(both, host.getWindow().getAttributes().flags & both);

        // A fresh activity, because flags set on host would remain. The same config object is
        // changed after setGameConfig, so init must read its values at call time.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        config.setFullScreen(false);
        config.setKeepLight(false);
        config.setPortrait(true);
        GameManager.getInstance().init(plain);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, plain.getRequestedOrientation());
        // Zero under the mask: with both options off, neither flag is added.
        assertEquals(0, plain.getWindow().getAttributes().flags & both);
    }

    @Test
    public void configManagerKeepsStrings() {
        ConfigManager prefs = ConfigManager.getInstance(host);
        // A key that was never saved reads as an empty string, not null.
        assertEquals("", prefs.getData("never_saved"));
        assertTrue(prefs.saveData("token", "abc"));
        assertEquals("abc", prefs.getData("token"));
    }

    @Test
    public void h5kpFileFunctionsAnswerThroughTheirCallbacks() {
        SysWebView view = new SysWebView(host, null);
        // Each file function answers by loading a javascript: call on the view with its callback
        // id, a status and the result.
        H5KPWebViewJavaScriptFunctionImpl js = new H5KPWebViewJavaScriptFunctionImpl(host, view);
        // The content goes in as UTF-8 bytes and must come back from readFile as the string
        // "hello".
        js.writeFile("save.txt", "hello".getBytes(StandardCharsets.UTF_8), "w1");
        assertEquals("javascript:writeFileCallback(\"w1\",0,\"save.txt\");", lastUrl(view));
        js.readFile("save.txt", "r1");
        assertEquals("javascript:readFileCallback(\"r1\",0,\"hello\");", lastUrl(view));
        js.readFileList("l1");
        // The listing holds just the one file written above.
        assertEquals("javascript:readFileListCallback(\"l1\",0,[\"save.txt\"]);", lastUrl(view));
        js.deleteFile("save.txt", "d1");
        assertEquals("javascript:deleteFileCallback(\"d1\",0,\"save.txt\");", lastUrl(view));
        js.readFile("save.txt", "r2");
        // Reading after the delete answers with status -1. The rest of that reply is not checked.
        assertTrue(lastUrl(view), lastUrl(view).startsWith("javascript:readFileCallback(\"r2\",-1,"));
    }

    private static Message transportMessage(Object transport) {
        // The message targets a main-looper Handler and carries the transport in obj, as
        // onCreateWindow expects of its result message.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        return message;
    }

    private static String lastUrl(SysWebView view) {
        // Idles the main looper first, so any callback queued there has been loaded before the
        // last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }
}
