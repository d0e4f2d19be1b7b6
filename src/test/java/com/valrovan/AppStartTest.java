/*
 * Drives a whole cold start. It checks what the manifest application set up, accepts the privacy
 * dialog in SplashActivity, follows the started intent into MainActivity, and waits for the game
 * WebView to load and the loading dialog to close. Each stage uses the activity or intent produced
 * by the stage before it, so an early failure stops the later checks. Static state is reset first,
 * so the run behaves like a new process. waitFor pumps the main looper so that replies from
 * background threads can arrive.
 */
package com.valrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valrovan.activity.SplashActivity;
import com.valrovan.application.CompatApplication;
import com.valrovan.h5frame.H5FrameAplication;
import com.valrovan.h5frame.MainActivity;
import com.valrovan.h5frame.view.SysGameView;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the app as Android would (application from the manifest, the launcher
 * activity, its own jump to the game activity) and prints what it reached. Run it with
 * {@code mvn -B test -Dtest=AppStartTest}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Runs before each test, so singletons left by an earlier test do not leak into this one.
        TestSupport.freshProcess();
    }

    @Test
    public void startsFromTheLauncherToTheGamePage() throws Exception {
        // The manifest's application created its child and set the SDK up.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CompatApplication);
        // gameApp is private, so reflection reads it to check the child application's type.
        Field gameApp = CompatApplication.class.getDeclaredField("gameApp");
        gameApp.setAccessible(true);
        assertTrue(gameApp.get(app) instanceof H5FrameAplication);
        // freshProcess starts the local fusion server at this configured address, and the game
        // page URL checked later must start with the same value.
        assertEquals("http://127.0.0.1:18080/", ConfigWrapper.getInstance().getProperty("ln_fusion_url"));
        // A stored union uid in the ln_device_info preferences shows that device info was gathered
        // while the application started.
        assertNotNull(app.getSharedPreferences("ln_device_info", Context.MODE_PRIVATE).getString("ln_union_uid", null));

        // The launcher shows the privacy dialog; agreeing shows the splash, then jumps.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("channel_extra", "from_launcher");
        // channel_extra is a marker, checked later to prove the splash copies the launch intent's
        // extras onto its jump. setup() runs create, start and resume, so the dialog is already
        // showing afterwards.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol.isShowing());
        protocol.findViewById(id("ln_protocol_agree")).performClick();
        ImageView splashImage = splash.get().findViewById(id("ln_splash_img"));
        assertNotNull(splashImage.getDrawable());
        // The jump is not immediate, so the test polls. Peeking leaves the intent queued for
        // getNextStartedActivity on the next line.
        TestSupport.waitFor("the splash's jump", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("from_launcher", next.getStringExtra("channel_extra"));
        // The splash must have finished itself after starting the game activity.
        assertTrue(splash.get().isFinishing());

        // The game shell applies the config, initialises the SDK and loads the game page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The game view is not in place right after setup, so the test polls until it is the
        // content frame's first child.
        TestSupport.waitFor("the game view", () -> gameView(main) != null);
        WebView webView = (WebView) gameView(main).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the fixed start of the query and the presence of later keys are checked. The values
        // of bottom_height, phone_model and android_version are not compared.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/game/index.html?cutout_height=0&bottom_height="));
        assertTrue(url, url.contains("&phone_model=") && url.contains("&android_version="));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // Each flag is tested bit by bit, because the window may carry other flags too.
        int flags = main.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The latest dialog is now the loading progress dialog, not the privacy dialog from
        // before.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals("加载游戏中...", shadowOf((ProgressDialog) progress).getMessage().toString());
        // The test calls the WebViewClient's onPageFinished itself to mark the page as loaded.
        // That call is what should close the progress dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        TestSupport.waitFor("the loading progress to close", () -> !progress.isShowing());

        // Prints where the start ended up, as a readable summary of the run.
        System.out.println("App start reached " + main.getClass().getName() + " (from "
                + SplashActivity.class.getName() + "), game view " + gameView(main).getClass().getSimpleName()
                + " loaded " + url);
    }

    /**
     * Returns null until a SysGameView is the content frame's first child, which lets waitFor poll
     * on it.
     */
    private static SysGameView gameView(MainActivity main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        return content.getChildCount() > 0 && content.getChildAt(0) instanceof SysGameView
                ? (SysGameView) content.getChildAt(0) : null;
    }

    /**
     * Resolves a view id by name in the app package. Unknown names give 0, so a later findViewById
     * returns null.
     */
    private static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
