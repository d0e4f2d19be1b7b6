/*
 * Tests SplashActivity's privacy dialog. Declining must give exit status 0, finish the splash and
 * store no agreement. Agreeing must be stored per fusion app id and version, so a second splash
 * skips the dialog while a different version asks again. Shown dialogs are counted through
 * ShadowDialog to tell whether a new one appeared.
 */
package com.valrovan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.valrovan.TestSupport;
import com.valrovan.h5frame.ExitTrap;
import com.valrovan.h5frame.MainActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.ProtocolManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The privacy dialog's branches the start test does not take: decline, and the remembered agreement. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    @Test
    public void decliningFinishesAndExitsAndIsNotRemembered() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog protocol = ShadowDialog.getLatestDialog();
        // The disagree click runs inside ExitTrap.exitStatus, and its result must be 0 for a
        // decline.
        Integer status = ExitTrap.exitStatus(() -> protocol.findViewById(id("ln_protocol_disagree")).performClick());
        assertEquals(Integer.valueOf(0), status);
        assertTrue(splash.isFinishing());
        assertFalse(protocol.isShowing());
        // No drawable means the splash image was never set after the decline.
        assertNull(splashImage(splash).getDrawable());

        // A second splash must open a new dialog, which shows the decline was not remembered.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() != protocol && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementIsRememberedPerAppIdAndVersion() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(id("ln_protocol_agree")).performClick();
        // Dialog count after agreeing. A later splash that showed the dialog again would raise it.
        int shown = ShadowDialog.getShownDialogs().size();

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Same count as before, so the stored agreement kept the second splash from showing the
        // dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNotNull(splashImage(again).getDrawable());
        // Polls because the jump to the game activity happens after setup returns.
        TestSupport.waitFor("the jump", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Another version of the same app asks again.
        final boolean[] agreed = {false};
        // Same app id with ".1" appended to the version, so "1.0" would become "1.0.1". The stored
        // agreement must not cover that version.
        ProtocolManager.getInstance().showProtocol(again, FusionSdkContext.fusionAppId, FusionSdkContext.fusionVer + ".1",
                new ProtocolManager.OnCloseListener() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onAgree() {
                        agreed[0] = true;
                    }
                });
        // agreed stays false and one more dialog is shown, so the new version was not treated as
        // already agreed.
        assertFalse(agreed[0]);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    private static ImageView splashImage(SplashActivity splash) {
        // Returns null if the splash layout has no view with this id.
        return splash.findViewById(id("ln_splash_img"));
    }

    private static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // Unknown names give 0 here, and findViewById then returns null.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
