/*
 * Sends requests through the page's JS bridge with GamePage and checks both what comes back and
 * what they cause outside. send builds the request JSON with a new callback name and passes it to
 * the bridge interface. call also waits for the javascript callback URL loaded into the WebView
 * and parses it. awaitEvent waits for the n-th call recorded by FusionServer. Each test launches a
 * new page in setUp and counts FusionServer events from one. The effects are read from the
 * callback JSON, the player info at GPApiFactory's current API, FusionServer events, started
 * intents and the log.
 */
package com.valrovan.sdk;

import static com.valrovan.sdk.GamePage.awaitEvent;
import static com.valrovan.sdk.GamePage.params;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.valrovan.TestSupport;
import com.valrovan.stubs.CsjRewardVideo;
import com.valrovan.stubs.FusionServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The page's calls through the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

    /**
     * A newly launched page for each test, already past init's record reply.
     */
    private GamePage page;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        page = GamePage.launch();
    }

    /** Bad requests do nothing; a request without params still gets its callback inserted. */
    @Test
    public void bridgeIgnoresBadRequestsAndStillAnswers() throws Exception {
        // The URL loaded before the bad requests is kept; none of them may load a callback, so it
        // must still match after idling.
        String before = page.lastUrl();
        page.send("noSuchMethod", "x");
        page.send("");
        page.send("reportEvent"); // a known method missing its argument
        // Runs any work the bridge posted to the main looper before the URL is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, page.lastUrl());

        // A raw request with no params key still gets a callback with status 0 and sends nothing
        // to FusionServer.
        page.sendJson("{\"funcName\":\"getDeviceUUid\",\"callbackFunc\":\"noParams\"}");
        // Passing the old URL makes the wait skip anything loaded before this request.
        JSONObject answer = page.awaitCallback("noParams", before);
        assertEquals(0, answer.getInt("status"));
        assertTrue(FusionServer.events().isEmpty());
    }

    /** Role data reaches Guopan (type -> mType) and the server as clientEvent JSON. */
    @Test
    public void roleDataReachesGuopanAndServer() throws Exception {
        // Each row holds the type argument, the mType that GPApiFactory's current API must record,
        // and the event name FusionServer must receive.
        Object[][] types = {{"1", 102, "create_role"}, {"2", 101, "level_up"}, {"3", 100, "enter_game"}};
        for (int i = 0; i < types.length; i++) {
            // The page sends type, server id, server name, role id, role name, level, vip level
            // and power. The player info keeps the six values from server id to vip level, while
            // the event data carries power.
            page.send("setRoleData", (String) types[i][0], "s1", "Server One", "r1", "Role", "50", "3", "5000");
            GPSDKPlayerInfo info = GPApiFactory.getCurrentApi().getLastPlayerInfo();
            assertEquals(types[i][1], info.mType);
            assertEquals("s1|Server One|r1|Role|50|3", String.join("|", info.mServerId, info.mServerName,
                    info.mPlayerId, info.mPlayerNickName, info.mGameLevel, info.mGameVipLevel));
            // Each setRoleData produces one clientEvent, so row i is event i + 1.
            String[] event = awaitEvent(i + 1);
            assertEquals("clientEvent", event[0]);
            JSONObject json = new JSONObject(event[1]);
            assertEquals(types[i][2], json.getString("event"));
            JSONObject data = json.getJSONArray("data").getJSONObject(0);
            assertEquals("r1|Role|s1|Server One|50|5000", String.join("|", data.getString("role_id"),
                    data.getString("role_name"), data.getString("server_id"), data.getString("server_name"),
                    data.getString("level"), data.getString("power")));
        }

        // nirvana takes the role id first, the same order as the event data, and ends with the
        // progress value, "7". It is event 4.
        page.send("nirvana", "r1", "Role", "s1", "Server One", "50", "5000", "7");
        JSONObject nirvana = new JSONObject(awaitEvent(4)[1]);
        assertEquals("nirvana", nirvana.getString("event"));
        assertEquals("7", nirvana.getJSONObject("data").getString("progress"));
        assertEquals("r1", nirvana.getJSONObject("data").getString("role_id"));

        // The last argument comes back as main_task in a clientEvent, with power kept; this is
        // event 5.
        page.send("mainTask", "r1", "Role", "s1", "Server One", "50", "5000", "task9");
        String[] mainTask = awaitEvent(5);
        assertEquals("clientEvent", mainTask[0]);
        JSONObject json = new JSONObject(mainTask[1]);
        assertEquals("main_task", json.getString("event"));
        assertEquals("task9", json.getJSONObject("data").getString("main_task"));
        assertEquals("5000", json.getJSONObject("data").getString("power"));
    }

    /** Each event call reaches the fusion server with its method name and parameter. */
    @Test
    public void eventsReachTheServer() {
        String[][] table = { // funcName, argument (null: none), method at the server, param at the server
                {"reportEvent", "login_view", "reportEvent", "login_view"},
                {"cert", null, "gameCert", ""},
                {"gameLoadReportEvent", "load_50", "gameLoadReportEvent", "load_50"},
                {"clientEvent", "{\"event\":\"x\"}", "clientEvent", "{\"event\":\"x\"}"},
                {"finishServer", null, "finishServer", ""},
                {"enterGame", null, "enterGame", ""},
                {"initialize", null, "initialize", ""},
                {"selectServer", null, "selectServer", ""},
                {"createPage", null, "roleCeatePage", ""},
                {"clearCacheReport", null, "clearCacheReport", ""},
                {"sendGameZoneId", "z9", "sendGameZoneId", "{\"game_zone_id\":\"z9\"}"},
        };
        // A null argument sends no params, and the server then gets an empty param. Some names
        // change on the way: createPage becomes roleCeatePage, and sendGameZoneId wraps its
        // argument in JSON.
        for (int i = 0; i < table.length; i++) {
            String[] row = table[i];
            if (row[1] == null) {
                page.send(row[0]);
            } else {
                page.send(row[0], row[1]);
            }
            // row[0] is the message, so a failure names the row; each row reports exactly one
            // event, numbered i + 1.
            assertArrayEquals(row[0], new String[]{row[2], row[3]}, awaitEvent(i + 1));
        }
    }

    /** The device id kept in the preferences, the same on every call. */
    @Test
    public void deviceIdIsTheStoredOne() throws Exception {
        // The id saved in the ln_device_info preferences under ln_union_uid already exists after
        // launch.
        String id = page.activity.getSharedPreferences("ln_device_info", Context.MODE_PRIVATE)
                .getString("ln_union_uid", null);
        assertNotNull(id);
        JSONObject first = page.call("getDeviceUUid");
        assertEquals(0, first.getInt("status"));
        // Both calls return that stored id as their only param.
        assertArrayEquals(new String[]{id}, params(first));
        assertArrayEquals(new String[]{id}, params(page.call("getDeviceUUid")));
    }

    /** The ad stand-in's reward verdict reaches the page. */
    @Test
    public void rewardedVideoAnswersTheVerdict() throws Exception {
        // Before setRewardValid(true), the verdict comes back as "false"; after it, as "true".
        // Status is 0 both times.
        JSONObject invalid = page.call("showCsjVideo");
        assertEquals(0, invalid.getInt("status"));
        assertArrayEquals(new String[]{"false"}, params(invalid));
        CsjRewardVideo.setRewardValid(true);
        assertArrayEquals(new String[]{"true"}, params(page.call("showCsjVideo")));
    }

    /** openBrowser starts a VIEW intent; console logs. */
    @Test
    public void openBrowserAndConsole() {
        // openBrowser starts an ACTION_VIEW intent whose data is the URL unchanged.
        page.send("openBrowser", "https://example.com/news?id=1");
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news?id=1", intent.getDataString());

        page.send("console", "hello page");
        // console writes its argument to the SdkApiAdapter log tag with a "console:" prefix.
        assertTrue(ShadowLog.getLogsForTag("SdkApiAdapter").stream()
                .anyMatch(log -> "console:hello page".equals(log.msg)));
    }
}
