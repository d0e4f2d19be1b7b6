package com.valrovan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.flamingo.sdk.access.GPApiFactory;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.stubs.CsjRewardVideo;
import com.valrovan.stubs.FusionServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: Robolectric keeps the app's static singletons between tests, so each test starts by
 * dropping them, as a new process would.
 */
public final class TestSupport {

    private static final String[][] SINGLETONS = {
            {"com.valrovan.h5frame.jsbridge.logic.SdkApiAdapter", "INSTANCE"},
            {"com.valrovan.h5frame.jsbridge.reactive.RxUtil", "INSTANCE"},
            {"com.valrovan.h5frame.model.DataRepository", "INSTANCE"},
            {"com.valrovan.h5frame.filechoose.ChooseFileManager", "INSTANCE"},
            {"com.valrovan.h5frame.filechoose.X5ChooseFileManager", "INSTANCE"},
            {"com.valrovan.sdk.open.ValroVanSdk", "INSTANCE"},
            {"com.valrovan.sdk.agent.CallbackAgent", "sOnUserListener"},
            {"com.valrovan.sdk.agent.CallbackAgent", "sCompatListener"},
            {"com.valrovan.sdk.common.FusionSdkContext", "initContext"},
            {"com.valrovan.sdk.common.FusionSdkContext", "fusionAppId"},
    };

    private TestSupport() {
    }

    /** Drops the singletons, resets the stand-ins and starts the fusion stand-in at ln_fusion_url. */
    public static void freshProcess() {
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            // FileProvider caches its roots under the first test's data folder.
            Field roots = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        GPApiFactory.reset();
        CsjRewardVideo.setRewardValid(false);
        FusionServer.start(ConfigWrapper.getInstance().getProperty("ln_fusion_url"));
        FusionServer.clearEvents();
    }

    /** Runs the main looper until the condition holds; background replies arrive meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
