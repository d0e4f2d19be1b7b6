/*
 * Runs the Guopan channel's login, pay, logout and exit flows under Robolectric, mostly through
 * GamePage, which calls a page function by name and returns its JSON answer with status, params
 * and funcName. The Guopan API object comes from GPApiFactory and persists for the whole test, so
 * a test can read its account, change what later charges answer, or raise SDK events on it.
 * FusionServer is the server side of login and order, and one test stops it for a while. Failures
 * show a dialog, whose text and close button are read through ShadowDialog.
 */
package com.valrovan.sdk;

import static com.valrovan.sdk.GamePage.params;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPApiStandIn;
import com.valrovan.TestSupport;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.platform.GuopanSdkPlatform;
import com.valrovan.stubs.FusionServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Login, pay, logout and channel exit through the Guopan platform. */
@RunWith(RobolectricTestRunner.class)
public class LoginPayTest {

    private GamePage page;

    @Before
    public void setUp() {
        // The reset runs before the launch, so the page starts from the reset state.
        TestSupport.freshProcess();
        page = GamePage.launch();
    }

    /** The Guopan player's fusion account, with the record number and URL at 6 and 7. */
    @Test
    public void loginAnswersTheFusionAccountAndRecord() throws Exception {
        // A successful answer carries exactly eight params: account name, fusion uid, a hex value,
        // two empty strings, "0", the record number and the record URL.
        JSONObject answer = page.call("doLogin");
        GPApiStandIn api = GPApiFactory.getCurrentApi();
        String appId = ConfigWrapper.getInstance().getProperty("ln_appid");
        assertEquals(0, answer.getInt("status"));
        String[] p = params(answer);
        assertEquals(8, p.length);
        assertEquals(api.getAccountName(), p[0]);
        // The fusion uid is the configured app id, an underscore and the channel uin.
        assertEquals(appId + "_" + api.getLoginUin(), p[1]);
        // Only the shape is checked: 40 lowercase hex digits, the length of a SHA-1 hex digest.
        assertTrue(p[2], p[2].matches("[0-9a-f]{40}"));
        assertArrayEquals(new String[]{"", "", "0", "ICP-" + appId, GamePage.fusionUrl() + "record/" + appId},
                new String[]{p[3], p[4], p[5], p[6], p[7]});
    }

    /** Login failures: no fusion server (-204), a server error code (1001); callback and dialog each. */
    @Test
    public void loginFailuresAnswerAndShowTheDialog() throws Exception {
        JSONObject unreachable;
        // The finally block restarts the server even if the call throws, so the second half of
        // this test still has a server.
        FusionServer.stop();
        try {
            unreachable = page.call("doLogin");
        } finally {
            FusionServer.start(GamePage.fusionUrl());
        }
        assertEquals(-204, unreachable.getInt("status"));
        String message = params(unreachable)[0];
        // The dialog text is the prefix, the message, a dash and the status; with status -204 this
        // gives the double dash "--204".
        assertEquals("登录失败-" + message + "--204", failureDialogText());

        // onError records the exception's code and onComplete records 0, so an unexpected success
        // shows up as [0] instead of passing silently.
        List<Integer> errors = new ArrayList<>();
        // Taken before the call, so awaitCallback waits for a URL that comes later than this one.
        String before = page.lastUrl();
        // An empty last argument makes the server answer 1001 with "missing token", as the
        // assertions below expect.
        page.platform().doFusionSdkLogin(page.activity, new IResponse<LoginResponse>() {
            public void onStart() {
            }

            public void onError(ValroVanFusionException e) {
                errors.add(e.getCode());
            }

            public void onComplete(LoginResponse response) {
                errors.add(0);
            }
        }, "uid1", "account1", "");
        // The direct platform call answers through the same page function name that doLogin used.
        JSONObject serverError = page.awaitCallback(unreachable.getString("funcName"), before);
        assertEquals(1001, serverError.getInt("status"));
        assertArrayEquals(new String[]{"missing token"}, params(serverError));
        assertEquals("登录失败-missing token-1001", failureDialogText());
        assertEquals(List.of(1001), errors);
        // Closing the dialog must hide it; the test checks this only after checking the dialog's
        // text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id(dialog, "ln_login_failure_close_btn")).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Order -> Guopan buy: unpaid -203, paid 0 (both overloads), a refused order its code. */
    @Test
    public void payAnswersTheChannelAndOrderResults() throws Exception {
        JSONObject unpaid = page.call("doPay", "cp_1", "60 gold", "600", "r1", "Role", "s1", "Server One");
        assertEquals(-203, unpaid.getInt("status"));
        assertArrayEquals(new String[]{"取消充值:4"}, params(unpaid));

        // The pay result stays on the shared API object, so both later calls and the refused order
        // below see "paid".
        GPApiFactory.getCurrentApi().setPayResult(0);
        assertEquals(0, page.call("doPay", "cp_2", "60 gold", "600", "r1", "Role", "s1", "Server One").getInt("status"));
        assertEquals(0, page.call("doPayByFlag", "flag", "60 gold", "600", "r1", "Role", "s1", "Server One", "cp_3")
                .getInt("status"));

        // Amount "0" is refused with 1002 "bad cp_amount", and that code and message pass straight
        // through to the page.
        JSONObject refused = page.call("doPay", "cp_4", "60 gold", "0", "r1", "Role", "s1", "Server One");
        assertEquals(1002, refused.getInt("status"));
        assertArrayEquals(new String[]{"bad cp_amount"}, params(refused));
    }

    /** Page logout, SDK switch account and SDK logout reload the game; login then uses the switch. */
    @Test
    public void logoutReloadsTheGameAndSwitchCarriesTheNewAccount() throws Exception {
        GPApiStandIn api = GPApiFactory.getCurrentApi();
        page.call("doLogin");
        // A switch signs in the next player, so the account name read next is not the one from the
        // first login.
        reloadsAfter(api::raiseSwitchAccount);
        String switched = api.getAccountName();
        assertEquals(switched, params(page.call("doLogin"))[0]);

        reloadsAfter(() -> page.send("logout"));

        // Login runs again because the reload replaced the javascript: URL that reloadsAfter
        // requires.
        page.call("doLogin");
        reloadsAfter(api::raiseSdkLogout);
    }

    /** The platform before init leaves the exit to the game; the initialised one to the channel. */
    @Test
    public void exitGoesToTheGameBeforeInitAndToTheChannelAfter() {
        List<String> exits = new ArrayList<>();
        CallbackHandler.OnExitListener listener = new CallbackHandler.OnExitListener() {
            public void onGameExit() {
                exits.add("game");
            }

            public void onChannelExit() {
                exits.add("channel");
            }
        };
        // A platform that has never been initialised answers onGameExit. The initialised platform
        // from the page answers onChannelExit once the channel's exit result arrives on the main
        // looper.
        new GuopanSdkPlatform().exit(page.activity, listener);
        page.platform().exit(page.activity, listener);
        // The wait is needed because the channel's answer is posted; the order of the list then
        // shows which exit answered first.
        TestSupport.waitFor("the channel exit", () -> exits.size() == 2);
        assertEquals(List.of("game", "channel"), exits);
    }

    private void reloadsAfter(Runnable action) {
        // A last URL starting with "javascript:" shows that an answer reached the page after the
        // last load, so the wait below can only pass after a new load.
        assertTrue(page.lastUrl().startsWith("javascript:"));
        action.run();
        TestSupport.waitFor("the game reload", () -> page.gameUrl.equals(page.lastUrl()));
    }

    private static String failureDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is already closed, so a stale dialog cannot pass for a new
        // failure.
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(id(dialog, "ln_login_failure_text"));
        return text.getText().toString();
    }

    private static int id(Dialog dialog, String name) {
        // getIdentifier returns 0 when the app's package has no such id name.
        return dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName());
    }
}
