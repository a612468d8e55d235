/*
 * Drives the SDK's core jobs end to end under Robolectric against the recording server inherited
 * from SdkTestBase. The jobs covered are device identity kept at start, role and point reports,
 * crash capture and replay, the API's init, ad and game-server calls, and the error codes a
 * request handler receives. Each test starts a game activity with nqInitSdk and then nqOnCreate,
 * and calls NQPlatform, NQApi or NQHttpRequestClient. It then uses waitFor until server.requests,
 * filtered by a controller and action name, holds the expected count. Shared static state such as
 * NQSdkConstant fields and the nq.server property is changed in place, and the property is always
 * restored in finally blocks.
 */
package com.solnelio.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.solnelio.gamesdk.common.model.net.BaseApi;
import com.solnelio.gamesdk.common.model.net.NQApi;
import com.solnelio.gamesdk.common.model.protocol.bean.LoginBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.common.model.protocol.params.BuyParams;
import com.solnelio.gamesdk.common.model.protocol.params.UserExtraParams;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.connect.NQInitListener;
import com.solnelio.gamesdk.connect.NQLoginListener;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.utils.NQGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreJobsTest extends SdkTestBase {

    /**
     * One recorder per test instance, since JUnit builds a new instance for each test, so results
     * never leak between tests.
     */
    private final RecordingCallBack callBack = new RecordingCallBack();

    /**
     * Runs the SDK's two start steps in the order a game would: init with the recording callback,
     * then onCreate with no saved state.
     */
    private Activity startGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NQPlatform.getInstance().nqInitSdk(activity, callBack);
        NQPlatform.getInstance().nqOnCreate(activity, null);
        return activity;
    }

    /**
     * Fixed field values let each recorded request be matched field by field; only the type
     * varies, and it selects the role endpoint.
     */
    private static UserExtraParams role(int type) {
        UserExtraParams role = new UserExtraParams();
        role.setType(type);
        role.setUserId("77");
        role.setPlayer_id("r1");
        role.setPlayer_name("hero");
        role.setLevel("12");
        role.setVip_level("3");
        role.setServer_id("s9");
        role.setServer_name("north");
        return role;
    }

    @Test
    public void onCreateStoresDeviceIdentity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ANDROID_ID is written before nqOnCreate so the stored id can be compared with a
        // known value, while device info and MAC come from the environment and are only checked as
        // non-empty.
        android.provider.Settings.Secure.putString(activity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
        NQPlatform.getInstance().nqInitSdk(activity, callBack);
        NQPlatform.getInstance().nqOnCreate(activity, null);
        SharedPreferences xml = activity.getSharedPreferences("nq_xml", Context.MODE_PRIVATE);
        assertFalse(xml.getString("nq_device_info", "").isEmpty());
        assertEquals("a1b2c3", xml.getString("nq_android_id", ""));
        assertFalse(xml.getString("nq_android_mac", "").isEmpty());
        // Only the key's presence is checked, whatever verdict the emulator check stored.
        assertTrue(xml.contains("nq_is_simulation"));
    }

    @Test
    public void submitExtendReportsEachRoleTypeToItsEndpoint() {
        startGame();
        // Types 1 to 4 are sent in turn, and the assertions below cover only the level, create and
        // login endpoints, each with exactly one request.
        NQPlatform.getInstance().nqSubmitExtend(role(1));
        NQPlatform.getInstance().nqSubmitExtend(role(2));
        NQPlatform.getInstance().nqSubmitExtend(role(3));
        NQPlatform.getInstance().nqSubmitExtend(role(4));
        // Both waits must pass before any recorded field is read, because the requests arrive on
        // other threads in no fixed order.
        waitFor(() -> server.requests("role", "level").size() == 1);
        waitFor(() -> server.requests("role", "create").size() == 1 && server.requests("role", "login").size() == 1);
        Map<String, String> create = server.requests("role", "create").get(0);
        assertEquals("r1", create.get("roleid"));
        assertEquals("hero", create.get("rolename"));
        assertEquals("12", create.get("rolelevel"));
        assertEquals("s9", create.get("serverid"));
        assertEquals("north", create.get("servername"));
        // rid carries the role's userId, not the player id.
        assertEquals("77", create.get("rid"));
        // Checked again after the later wait so a second level report arriving meanwhile would
        // fail the test.
        assertEquals(1, server.requests("role", "level").size());
    }

    @Test
    public void pointsCarryRidOnceLoggedInAndOnlineReportStopsOnStop() {
        startGame();
        NQPlatform.getInstance().nqReportPoint("enter_map", "m1");
        waitFor(() -> countPoints("enter_map") == 1);
        // With no UID set at this point, the point request carries no rid field at all, rather
        // than an empty one.
        assertFalse(lastPoint("enter_map").containsKey("rid"));

        // Setting these two static login fields is what makes later points carry UID as rid and
        // the second argument as ext.
        NQSdkConstant.UID = "501";
        NQSdkConstant.AUTO_TOKEN = "tok";
        NQPlatform.getInstance().nqReportPoint("enter_map", "m2");
        waitFor(() -> countPoints("enter_map") == 2);
        assertEquals("501", lastPoint("enter_map").get("rid"));
        assertEquals("m2", lastPoint("enter_map").get("ext"));

        // A baseline, because the start and earlier steps may already have sent online points.
        int online = countPoints("online");
        // The no-argument overload sends exactly one online point.
        NQPlatform.getInstance().nqReportPoint();
        waitFor(() -> countPoints("online") == online + 1);

        // nqOnResume starts the 60 s report, which sends at once; while it runs a second start is
        // ignored, and after nqOnStop a new start sends again.
        NQPlatform.getInstance().nqOnResume();
        waitFor(() -> countPoints("online") == online + 2);
        // A second resume while the 60 s report runs is ignored, so after the stop and restart the
        // count reaches online + 3, not online + 4.
        NQPlatform.getInstance().nqOnResume();
        NQPlatform.getInstance().nqOnStop();
        NQPlatform.getInstance().nqOnResume();
        waitFor(() -> countPoints("online") == online + 3);
        // Stops the repeating report so it does not keep sending into later tests.
        NQPlatform.getInstance().nqOnStop();
    }

    /**
     * Scans the server's list afresh on each call, which lets it sit inside a waitFor condition.
     */
    private static int countPoints(String point) {
        int n = 0;
        for (Map<String, String> p : server.requests("message", "logsTimePoint")) {
            if (point.equals(p.get("point"))) n++;
        }
        return n;
    }

    /**
     * Returns the most recent matching request, or null when none has been recorded.
     */
    private static Map<String, String> lastPoint(String point) {
        Map<String, String> last = null;
        for (Map<String, String> p : server.requests("message", "logsTimePoint")) {
            if (point.equals(p.get("point"))) last = p;
        }
        return last;
    }

    @Test
    public void crashIsSavedAndSentAndPendingLogGoesOutOnNextStart() throws Exception {
        Activity activity = startGame();
        // A baseline, so the indexes below point at this test's own crash reports.
        int sent = server.requests("system", "crash").size();
        // The file the crash path writes; it must exist right after a crash and be gone once a
        // later loop() has sent it.
        File pending = new File(activity.getFilesDir(), "nq_crash_pending.log");

        // After start the default handler is the one the SDK installed, which saves the log and
        // sends it.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom-now"));
        } catch (Throwable ignored) {
            // the platform's own handler may rethrow after the log is saved and sent
        }
        // The file exists as soon as the handler returns, before the report reaches the server.
        assertTrue(pending.exists());
        waitFor(() -> server.requests("system", "crash").size() == sent + 1);
        assertTrue(server.requests("system", "crash").get(sent).get("message").contains("boom-now"));

        // the next start: the application context alone is there when NQGlobal.loop() runs
        NQSdkConstant.context = null;
        // Different contents let the replayed report be told apart from the one just sent.
        FileOutputStream out = new FileOutputStream(pending);
        out.write("earlier crash".getBytes("UTF-8"));
        out.close();
        // loop() is where a pending log found at start is sent and its file deleted, as the
        // asserts after it show.
        NQGlobal.loop();
        dropLoopRunnable();
        assertFalse(pending.exists());
        waitFor(() -> server.requests("system", "crash").size() == sent + 2);
        // The replayed message is exactly the file's contents.
        assertEquals("earlier crash", server.requests("system", "crash").get(sent + 1).get("message"));

        // a clipboard crash off the main thread toasts there and still reaches the handler before
        NQSdkConstant.context = activity;
        // An array cell, so the lambda can record the throwable passed on to it.
        Throwable[] passedOn = new Throwable[1];
        // Installed before loop() so that loop() wraps this handler; the handler read back
        // afterwards is the wrapper.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        NQGlobal.loop();
        dropLoopRunnable();
        Thread.UncaughtExceptionHandler wrapped = Thread.getDefaultUncaughtExceptionHandler();
        Throwable clipboard = new SecurityException("ClipboardService unavailable");
        // Run on a worker thread, so the toast has to be posted to the main looper, which is idled
        // only after the join.
        Thread worker = new Thread(() -> wrapped.uncaughtException(Thread.currentThread(), clipboard));
        worker.start();
        worker.join();
        // The wrapper hands the very same throwable on to the handler it wrapped.
        assertSame(clipboard, passedOn[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未能访问到剪切板服务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apiInitReportsSuccessAndServerError() {
        Activity activity = startGame();
        // Both listener methods store their code, so the value alone tells the path: 1 after
        // success, 2 after failure.
        AtomicReference<Integer> result = new AtomicReference<>();
        NQInitListener listener = new NQInitListener() {
            @Override
            public void onInitSuccess(int code) {
                result.set(code);
            }

            @Override
            public void onInitFail(int code) {
                result.set(code);
            }
        };
        NQApi.getInstance().init(activity, listener);
        waitFor(() -> result.get() != null);
        assertEquals(1, (int) result.get());

        // no server answers on this port
        result.set(null);
        // Requests follow the nq.server property, and nothing answers on port 1, so init takes its
        // failure path.
        System.setProperty("nq.server", "http://127.0.0.1:1");
        try {
            NQApi.getInstance().init(activity, listener);
            waitFor(() -> result.get() != null);
        } finally {
            System.setProperty("nq.server", server.baseUrl());
        }
        assertEquals(2, (int) result.get());
    }

    @Test
    public void apiAdReportsAndGameServerCallsReachTheirEndpoints() {
        Activity activity = startGame();
        // mediaAdUp is recorded under system/adReport and mediaAdUpJz under gamelog2, matched with
        // a null action.
        NQApi.getInstance().mediaAdUp(activity, "video", "show", "{}");
        NQApi.getInstance().mediaAdUpJz(activity, "1", "toutiao", "active", "d");
        waitFor(() -> !server.requests("system", "adReport").isEmpty() && !server.requests("gamelog2", null).isEmpty());
        assertEquals("video", server.requests("system", "adReport").get(0).get("adtype"));
        assertEquals("toutiao", server.requests("gamelog2", null).get(0).get("media"));

        // the game's server takes an SDK login token as the authorization code
        HashMap<String, String> account = new HashMap<>();
        account.put("username", "cpuser1");
        account.put("password", "pw123456");
        AtomicReference<NQLoginBean> registered = new AtomicReference<>();
        NQHttpRequestClient.sendPost(BaseApi.NQ_DEFAULT_REGISTER, account, NQLoginBean.class, new NQResultHandler<NQLoginBean>(activity) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(NQLoginBean data) {
                registered.set(data);
            }

            @Override
            public void getError(int errCode, String msg) {
            }
        });
        waitFor(() -> registered.get() != null);

        // Requests sent to these CP URLs are recorded by the server under the cp controller, as
        // the buyOrder assert shows.
        BaseApi.CP_LOGIN = "https://game.example/cp/login";
        BaseApi.CP_BUY_ORDER = "https://game.example/cp/buyOrder";
        AtomicReference<LoginBean> login = new AtomicReference<>();
        // The game server maps the token back to its account, so the login's uid equals the rid
        // from registration.
        NQApi.getInstance().login(activity, registered.get().getToken(), new NQLoginListener() {
            @Override
            public void loginSuccess(LoginBean loginBean) {
                login.set(loginBean);
            }

            @Override
            public void loginFail() {
            }
        });
        waitFor(() -> login.get() != null);
        assertEquals(registered.get().getRid(), login.get().getUid());

        AtomicReference<String> payUrl = new AtomicReference<>();
        BuyParams buy = new BuyParams();
        buy.setGoods_name("gems");
        buy.setMoney("6");
        buy.setOrder_id("cp-1");
        // Only the callback's first argument is kept; the order id must reach cp/buyOrder
        // unchanged.
        NQApi.getInstance().buyOrder(activity, "1", buy, (url, safeUrl) -> payUrl.set(url));
        waitFor(() -> payUrl.get() != null);
        assertEquals("cp-1", server.requests("cp", "buyOrder").get(0).get("order_id"));
    }

    @Test
    public void requestErrorsReachGetErrorWithTheirCodes() throws Exception {
        Activity activity = startGame();
        AtomicReference<String> error = new AtomicReference<>();
        // Success writes a marker and errors write "code:message", so each case below can read
        // which path ran and with which code.
        NQResultHandler<Object> handler = new NQResultHandler<Object>(activity) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object data) {
                error.set("success");
            }

            @Override
            public void getError(int errCode, String msg) {
                error.set(errCode + ":" + msg);
            }
        };
        handler.setSilent(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("point", "p");

        HashMap<String, String> unknownToken = new HashMap<>();
        unknownToken.put("token", "no-such-token");
        // The server refuses an unknown token with 401, which reaches getError as the error code.
        NQHttpRequestClient.sendPost(BaseApi.NQ_AUTO_LOGIN, unknownToken, Object.class, handler);
        waitFor(() -> error.get() != null);
        assertTrue(error.get(), error.get().startsWith("401:"));

        error.set(null);
        // A GET for a path the server does not serve ends in 273.
        NQHttpRequestClient.sendGet("https://api.sdk-host.example/no/such/file", Object.class, handler);
        waitFor(() -> error.get() != null);
        assertTrue(error.get(), error.get().startsWith("273:"));

        // 200 answers that are not the JSON each request reads: an empty body, an error page
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[][] answer = {new byte[0]};
        plain.createContext("/", ex -> {
            // A length of -1 tells HttpServer there is no body, which is what the empty-answer
            // case needs.
            ex.sendResponseHeaders(200, answer[0].length == 0 ? -1 : answer[0].length);
            ex.getResponseBody().write(answer[0]);
            ex.close();
        });
        plain.start();
        System.setProperty("nq.server", "http://127.0.0.1:" + plain.getAddress().getPort());
        try {
            error.set(null);
            NQHttpRequestClient.sendPost(BaseApi.NQ_TIME_POINT_REPORT, params, Object.class, handler);
            waitFor(() -> error.get() != null);
            // An empty 200 body gives 273, the same code as a missing path.
            assertTrue(error.get(), error.get().startsWith("273:"));
            answer[0] = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            error.set(null);
            NQHttpRequestClient.sendPost(BaseApi.NQ_TIME_POINT_REPORT, params, Object.class, handler);
            waitFor(() -> error.get() != null);
            // A 200 HTML body gives 272, and the two cases after this give 272 as well through
            // sendPost2 and sendGet.
            assertTrue(error.get(), error.get().startsWith("272:"));
            error.set(null);
            NQHttpRequestClient.sendPost2(BaseApi.NQ_TIME_POINT_REPORT, params, Object.class, handler);
            waitFor(() -> error.get() != null);
            assertTrue(error.get(), error.get().startsWith("272:"));
            error.set(null);
            NQHttpRequestClient.sendGet("https://api.sdk-host.example/status.html", Object.class, handler);
            waitFor(() -> error.get() != null);
            assertTrue(error.get(), error.get().startsWith("272:"));
        } finally {
            System.setProperty("nq.server", server.baseUrl());
            // A delay of 0 stops the server at once without waiting for open exchanges.
            plain.stop(0);
        }

        error.set(null);
        int before = server.requests("message", "logsTimePoint").size();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the client refuses before sending: getError has already run when
        // sendPost returns, with 271, and no request reaches the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        NQHttpRequestClient.sendPost(BaseApi.NQ_TIME_POINT_REPORT, params, Object.class, handler);
        assertNotNull(error.get());
        assertTrue(error.get().startsWith("271:"));
        assertEquals(before, server.requests("message", "logsTimePoint").size());
    }
}
