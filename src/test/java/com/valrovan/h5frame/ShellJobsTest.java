/*
 * Covers MainActivity's startup failure, its exit dialog, a hidden debug panel reached by tapping
 * the dialog text, and request interception served from an asset. Each test starts from
 * TestSupport.freshProcess. launch, gameView and res are package-visible so that FileChooserTest
 * can use them too. launch builds the activity and waits until the content view's first child is a
 * BaseGameView; gameView returns that child, or null when it is missing. Each step reads the
 * dialog the step before it raised, through ShadowDialog.getLatestDialog and docs. Values saved in
 * the panel are still in effect after freshProcess and a new launch, and the restart test depends
 * on this.
 */
package com.valrovan.h5frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.flamingo.sdk.access.GPApiFactory;
import com.valrovan.TestSupport;
import com.valrovan.h5frame.view.BaseGameView;
import com.valrovan.h5frame.view.SysGameView;
import com.valrovan.h5frame.view.X5GameView;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's init failure, back / exit, debug panel and resource replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * This URL is saved as game_url. After the restart, the loaded URL must start with it followed
     * by "?cutout_height=".
     */
    private static final String DEBUG_URL = "http://127.0.0.1:18080/debug/index.html";

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    @Test
    public void failedSdkInitShowsTheErrorDialog() {
        // An empty guopan_appkey in the config properties must make initialisation fail before any
        // game view is added.
        ConfigWrapper.getInstance().getProperties().setProperty("guopan_appkey", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test polls until the newest dialog shows the error text. docs() is null until a
        // dialog with that text view exists, hence the null check.
        TestSupport.waitFor("the error dialog", () -> docs() != null && "初始化失败".equals(docs().getText().toString()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(gameView(main));
        // The channel SDK is never initialised with an empty key.
        assertNull(GPApiFactory.getCurrentApi());
    }

    @Test
    public void aConfigLackingAKeyTakesItsDefaultWhileAMalformedOneFailsInit() throws Exception {
        // A config with game_url empty falls back to base_url, with a query string that includes
        // phone_model.
        bundleGameConfig("{\"is_use_x5\": false, \"is_debug\": false, \"game_url\": \"\"}");
        String url = shadowOf((WebView) gameView(launch()).getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ConfigWrapper.getInstance().getProperty("base_url") + "?"));
        assertTrue(url, url.contains("&phone_model="));

        // A fresh process makes the truncated JSON be read anew; it fails init with the same error
        // dialog, and no view is added.
        TestSupport.freshProcess();
        bundleGameConfig("{\"is_use_x5\": false,");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("the error dialog", () -> docs() != null && "初始化失败".equals(docs().getText().toString()));
        assertNull(gameView(main));
    }

    @Test
    public void backOffersExitWhichCancelCloses() {
        MainActivity main = launch();
        // Back does not finish the activity; it shows the exit dialog with the
        // h5_game_dialog_exit_game text.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(res("h5_game_dialog_exit_game", "string")), docs().getText().toString());
        exit.findViewById(res("btn_game_cancel", "id")).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        // Confirm ends the process through System.exit. ExitTrap turns that into a returned status
        // of 0, so the JVM keeps running and the dialog and finishing state can still be checked.
        Integer status = ExitTrap.exitStatus(() -> again.findViewById(res("btn_game_confirm", "id")).performClick());
        assertEquals(Integer.valueOf(0), status);
        assertFalse(again.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void debugPanelOpensOnTheTenthTapAndSavesKnownKeysOnly() {
        // The panel is reached only through the exit dialog's text view, so back is pressed first.
        launch().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        TextView docs = docs();
        // After nine taps the exit dialog is still the newest dialog. The tenth tap opens the
        // panel, recognised by its key field.
        for (int i = 0; i < 9; i++) {
            docs.performClick();
        }
        assertSame(exit, ShadowDialog.getLatestDialog());
        docs.performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertNotNull(panel.findViewById(res("et_debug_view_key", "id")));

        // An unknown key and an empty key give the same failure toast and leave the panel open. A
        // known key such as game_url closes the panel with a different toast.
        assertEquals("保存失败", save(panel, "no_such_key", "true"));
        assertTrue(panel.isShowing());
        assertEquals("保存失败", save(panel, "", "true"));
        assertTrue(panel.isShowing());
        assertEquals("保存成功，请重启", save(panel, "game_url", DEBUG_URL));
        assertFalse(panel.isShowing());

        // Opens the panel again through the docs view taken from the exit dialog, since a
        // successful save closed the earlier panel.
        panel = openPanel(docs);
        panel.findViewById(res("btn_debug_view_clear", "id")).performClick();
        assertEquals("恢复成功，请重启", ShadowToast.getTextOfLatestToast());
        assertFalse(panel.isShowing());
    }

    @Test
    public void afterRestartTheDebugUrlLoadsInTheX5ViewUntilCleared() {
        launch().onBackPressed();
        TextView docs = docs();
        // Each save gets a newly opened panel, because a successful save closes the one it was
        // made in.
        save(openPanel(docs), "is_debug", "true");
        save(openPanel(docs), "is_use_x5", "true");
        save(openPanel(docs), "game_url", DEBUG_URL);
        // The system view never finishes a page here, so its loading progress stays up.
        assertTrue(loadingProgress().isShowing());

        // After the fresh process, the three saved keys take effect: an X5GameView is created, and
        // it loads the debug URL with its query.
        TestSupport.freshProcess();
        MainActivity restarted = launch();
        assertTrue(gameView(restarted) instanceof X5GameView);
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) gameView(restarted).getChildAt(0);
        assertTrue(x5.getUrl(), x5.getUrl().startsWith(DEBUG_URL + "?cutout_height="));
        // Unlike the system view, this view finishes the page, so the loading progress dialog goes
        // away.
        TestSupport.waitFor("the page to finish", () -> !loadingProgress().isShowing());

        restarted.onBackPressed();
        // Clearing from the restarted activity's exit dialog restores the defaults: the next
        // launch uses SysGameView and base_url again.
        openPanel(docs()).findViewById(res("btn_debug_view_clear", "id")).performClick();
        TestSupport.freshProcess();
        MainActivity cleared = launch();
        assertTrue(gameView(cleared) instanceof SysGameView);
        String url = shadowOf((WebView) gameView(cleared).getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ConfigWrapper.getInstance().getProperty("base_url") + "?"));
    }

    @Test
    public void requestsMatchedByTheResourceRuleAreAnsweredFromTheAsset() throws Exception {
        MainActivity main = launch();
        WebView web = (WebView) gameView(main).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL that matches the resource rule is answered with the bytes of test.png as
        // image/png. Another file name in the same directory gets null, and WebView then fetches
        // it as usual.
        WebResourceResponse hit = client.shouldInterceptRequest(web, request("http://127.0.0.1/img/image_denglu_txtshenpi.png"));
        assertEquals("image/png", hit.getMimeType());
        assertArrayEquals(main.getAssets().open("test.png").readAllBytes(), hit.getData().readAllBytes());
        assertNull(client.shouldInterceptRequest(web, request("http://127.0.0.1/img/image_other.png")));
    }

    /**
     * The test blocks until the game view is attached, so callers can take its first child
     * straight away.
     */
    static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("the game view", () -> gameView(main) != null);
        return main;
    }

    static BaseGameView gameView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The instanceof check makes this return null when child 0 is some other view, for example
        // after init fails.
        return content.getChildCount() > 0 && content.getChildAt(0) instanceof BaseGameView
                ? (BaseGameView) content.getChildAt(0) : null;
    }

    static int res(String name, String type) {
        Context context = RuntimeEnvironment.getApplication();
        // Resources are looked up by name when the test runs. An unknown name gives 0, and
        // findViewById then returns null.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The text of the latest game dialog. */
    private static TextView docs() {
        return ShadowDialog.getLatestDialog().findViewById(res("tv_game_docs", "id"));
    }

    private static Dialog openPanel(TextView docs) {
        // Ten taps, the number at which the panel opened in the tap-count test.
        for (int i = 0; i < 10; i++) {
            docs.performClick();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the panel, confirms, and answers the toast it raised. */
    private static String save(Dialog panel, String key, String value) {
        ((TextView) panel.findViewById(res("et_debug_view_key", "id"))).setText(key);
        ((TextView) panel.findViewById(res("et_debug_view_value", "id"))).setText(value);
        // The toast record is cleared so that the text returned here comes from this confirm and
        // not from an earlier save.
        ShadowToast.reset();
        panel.findViewById(res("btn_debug_view_confirm", "id")).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Ships game_config.json with the given text, over the app's own asset. */
    private static void bundleGameConfig(String json) throws Exception {
        File apk = File.createTempFile("game_config", ".apk");
        // The temporary APK holds only assets/game_config.json and is deleted when the JVM exits.
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/game_config.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The archive is added to the application's asset paths, so game_config.json is read from
        // the given text.
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(apk.getPath());
    }

    private static ProgressDialog loadingProgress() {
        // The loop goes over every shown dialog and keeps the last ProgressDialog; it returns null
        // when there is none.
        ProgressDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                last = (ProgressDialog) dialog;
            }
        }
        return last;
    }

    private static WebResourceRequest request(String url) {
        // Only the URL varies between requests: a GET that is not for the main frame and has no
        // gesture, redirect or headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
