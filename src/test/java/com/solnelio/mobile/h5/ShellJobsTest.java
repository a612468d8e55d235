/*
 * Drives the H5 shell end to end under Robolectric: the launcher splash with its agreement and
 * permission dialogs, H5MainActivity's WebView, the awAndroid JavaScript interface, naiquclient:
 * links handled by the WebViewClient, load errors and asset interception. Tests begin with
 * launch() or startGame() and then act through helpers that press dialog buttons, fire links or
 * run interface calls on a thread of their own. They read results from what was last loaded into
 * the page (told), from the activities started (started and open), and from the requests the
 * StubServer recorded. Most helpers idle the main looper after acting, so that posted UI work has
 * run before anything is asserted.
 */
package com.solnelio.mobile.h5;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import com.solnelio.gamesdk.SdkTestBase;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.ui.activity.NQFcmActivity;
import com.solnelio.gamesdk.ui.activity.NQPayActivity2;
import com.solnelio.gamesdk.ui.activity.NQPayWebActivity;
import com.solnelio.gamesdk.ui.activity.NQRegSuccessActivity;
import com.solnelio.gamesdk.ui.activity.NQRegisterActivity;
import com.solnelio.gamesdk.ui.activity.NQSplashActivity;
import com.solnelio.gamesdk.ui.activity.NQUserCenterActivity;
import com.solnelio.gamesdk.ui.dialog.NQAlertDialog;
import com.solnelio.gamesdk.ui.dialog.NQPermissionDialog;
import com.solnelio.gamesdk.ui.dialog.NQPopupsDialog;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 shell from the launcher: splash, agreement and permissions, then H5MainActivity with the
 * page's awAndroid interface and naiquclient: links, load errors and the asset interceptor.
 */
public class ShellJobsTest extends SdkTestBase {

    /** Players signed up on the stand-in server, which lives as long as the test JVM. */
    private static int players;

    /**
     * The exact string the page is loaded with once SDK init has succeeded; tests wait for it
     * before they act.
     */
    private static final String INIT_SUCCESS = "javascript:commonSdkBridge.clientCallback('init','success',{})";

    /**
     * Each test is a new start of the app: the shell's remembered uid is cleared.
     */
    @Before
    public void newProcess() throws Exception {
        // uid is static on H5MainActivity and outlives each Robolectric application, so it is
        // reset by reflection.
        Field uid = H5MainActivity.class.getDeclaredField("uid");
        uid.setAccessible(true);
        uid.set(null, null);
    }

    @Test
    public void firstStartAsksAgreementAndPermissionsThenThePageIsToldInitSuccess() {
        // Counted before the launch so that the assertion below checks exactly one new init
        // request, however many earlier tests of the class have sent.
        int inits = server.requests("system", "init").size();
        Activity splash = launch();
        assertTrue(splash instanceof NQSplashActivity);
        press(showing(splash, NQPopupsDialog.class), "nqsdk_popups_bt_submit");

        NQPermissionDialog phone = showing(splash, NQPermissionDialog.class);
        press(phone, "nqsdk_popups_bt_submit");
        // The phone-state request comes first and storage second; confirming each dialog leads to
        // a system request for its permission.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        NQPermissionDialog storage = showing(splash, NQPermissionDialog.class);
        // The second dialog is a new instance, not the first one still showing.
        assertNotSame(phone, storage);
        press(storage, "nqsdk_popups_bt_submit");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // Passes the 2.5 s splash delay; the splash finishes itself once it has started the game.
        ActivityController<H5MainActivity> game = gameFromSplash();
        assertTrue(splash.isFinishing());
        String pageUrl = told(game.get());
        assertTrue(pageUrl, pageUrl.startsWith("https://nqsdk.game.example/h5/?"));
        // The page URL carries the game and ad ids as query parameters.
        assertEquals("1001", Uri.parse(pageUrl).getQueryParameter("gameid"));
        assertEquals("2001", Uri.parse(pageUrl).getQueryParameter("adid"));
        show(game);
        waitForTold(game.get(), INIT_SUCCESS);
        assertEquals(inits + 1, server.requests("system", "init").size());

        // the next start goes straight on to the game
        Activity again = launch();
        // Accepting the agreement above saved its flag, so no popup appears this time.
        assertNull(showing(again, NQPopupsDialog.class));
        assertNotNull(gameFromSplash());
    }

    @Test
    public void decliningTheAgreementAsksToExitAndCancelLeavesItOpen() {
        Activity splash = launch();
        NQPopupsDialog popup = showing(splash, NQPopupsDialog.class);
        // Declining the agreement brings up an exit prompt instead of closing the popup.
        press(popup, "nqsdk_popups_bt_cancel");
        NQAlertDialog exit = showing(splash, NQAlertDialog.class);
        assertEquals("退出游戏", text(exit, "cysdk_dialog_btn_confirm"));
        // its confirm ends the process (System.exit), so only its cancel is pressed
        press(exit, "cysdk_dialog_btn_cancel");
        assertNull(showing(splash, NQAlertDialog.class));
        // Cancelling the exit prompt returns to the agreement, which is still open, and its
        // accepted flag stays false.
        assertTrue(popup.getDialog().isShowing());
        assertFalse(NQSharedPreferencesUtils.getBool(splash, "nq_xml", "nq_has_read_user_agreement"));
        // Waiting out the splash delay shows that no game starts while the agreement is
        // unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(started(H5MainActivity.class));
    }

    @Test
    public void popupShowsTheTextsItWasBuiltWith() {
        // A plain activity hosts the popup, so nothing from the splash flow interferes with it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NQPopupsDialog.Builder().setTitle("提示").setContentBlack("正文").setContentGray("说明").setSubmit("好")
                .setCancel("不").show(activity.getFragmentManager(), "");
        NQPopupsDialog popup = showing(activity, NQPopupsDialog.class);
        assertEquals("提示", text(popup, "nqsdk_popups_tv_title"));
        assertEquals("正文", text(popup, "nqsdk_popups_tv_content_black"));
        assertEquals("说明", text(popup, "nqsdk_popups_tv_content_gray"));
        assertEquals("好", text(popup, "nqsdk_popups_bt_submit"));
        assertEquals("不", text(popup, "nqsdk_popups_bt_cancel"));
    }

    @Test
    public void refusingAPermissionThatIsNotNecessaryStillStartsTheGame() {
        Activity splash = launch();
        press(showing(splash, NQPopupsDialog.class), "nqsdk_popups_bt_submit");
        // Both permission dialogs are declined, and neither leads to a system permission request.
        press(showing(splash, NQPermissionDialog.class), "nqsdk_popups_bt_cancel");
        press(showing(splash, NQPermissionDialog.class), "nqsdk_popups_bt_cancel");
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // The game still starts after the splash delay.
        assertNotNull(gameFromSplash());
    }

    @Test
    public void pageInterfaceLogsInAndReachesPaySubmitLogoutAndClipboard() throws Exception {
        H5MainActivity game = startGame();
        // awAndroid is the name the activity registers its interface under; the shadow WebView
        // hands back that object.
        H5MainActivity.WebViewJsInterface awAndroid =
                (H5MainActivity.WebViewJsInterface) shadowOf(page(game)).getJavascriptInterface("awAndroid");
        String order = "{\"amount\":\"18\",\"goods_id\":\"pearl90\",\"goods_name\":\"90 pearls\",\"level\":\"3\","
                + "\"player_id\":\"r7\",\"player_name\":\"hero\",\"server_id\":\"s1\",\"server_name\":\"north\",\"callback\":\"cb\"}";
        // Paying before login is refused with a toast and goes no further.
        onBridgeThread(() -> awAndroid.pay(order));
        assertEquals("未登录!", ShadowToast.getTextOfLatestToast());

        // login opens the registration screen, which loginNewPlayer then completes.
        onBridgeThread(awAndroid::login);
        String uid = loginNewPlayer(game);

        // The count is taken before the call, so the new create request is the one at index roles
        // once there is exactly one more.
        int roles = server.requests("role", "create").size();
        onBridgeThread(() -> awAndroid.submitExtend("{\"type\":1,\"userId\":\"" + uid + "\",\"player_id\":\"r7\",\"player_name\":\"hero\","
                + "\"level\":\"3\",\"vip_level\":\"0\",\"server_id\":\"s1\",\"server_name\":\"north\"}"));
        waitFor(() -> server.requests("role", "create").size() == roles + 1);
        Map<String, String> role = server.requests("role", "create").get(roles);
        assertEquals("r7", role.get("roleid"));
        assertEquals("hero", role.get("rolename"));
        assertEquals(uid, role.get("rid"));

        // the page's order reaches the pay screen; an unpaid return tells the page it failed
        server.putProduct("pearl90", null, "alipay");
        onBridgeThread(() -> awAndroid.pay(order));
        Activity pay = open(NQPayActivity2.class);
        // The order's amount of 18 is shown with two decimals and a trailing space: "¥ 18.00 ".
        assertEquals("¥ 18.00 ", ((android.widget.TextView) view(pay, "cysdk_pay_amount_txt")).getText().toString());
        view(pay, "cysdk_alipay_ll_pay").performClick();
        // The one-element array lets the lambda keep the intent it found.
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = started(NQPayWebActivity.class)) != null);
        Map<String, String> sent = last(server.requests("pay", "order"));
        assertEquals("pearl90", sent.get("productid"));
        assertEquals("18", sent.get("price"));
        assertEquals("r7", sent.get("roleid"));
        assertEquals(uid, sent.get("rid"));
        // Returning RESULT_CANCELED from the web pay page counts as unpaid, and the shell tells
        // the page that pay failed.
        shadowOf(pay).receiveResult(page[0], Activity.RESULT_CANCELED, null);
        waitForTold(game, "javascript:commonSdkBridge.clientCallback('pay','fail',\"调起支付失败:6\")");

        onBridgeThread(awAndroid::logout);
        // Logout asks for confirmation: cancelling reports a logout failure to the page, while
        // confirming below reports success.
        press(showing(game, NQAlertDialog.class), "cysdk_dialog_btn_cancel");
        waitForTold(game, "javascript:commonSdkBridge.clientCallback('registerLogout','fail',\"注销登录失败！:10\")");
        onBridgeThread(awAndroid::logout);
        press(showing(game, NQAlertDialog.class), "cysdk_dialog_btn_confirm");
        waitForTold(game, "javascript:commonSdkBridge.clientCallback('registerLogout','success',{})");

        // The service code is copied to the clipboard, and a toast confirms it.
        onBridgeThread(() -> awAndroid.copyService("kf-2024"));
        assertEquals("kf-2024", clipboard(game));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageOrderWithoutItsFieldsToastsPayError() throws Exception {
        H5MainActivity game = startGame();
        H5MainActivity.WebViewJsInterface awAndroid =
                (H5MainActivity.WebViewJsInterface) shadowOf(page(game)).getJavascriptInterface("awAndroid");
        // An order holding only amount lacks the fields pay needs and is rejected with a toast.
        onBridgeThread(() -> awAndroid.pay("{\"amount\":\"12\"}"));
        assertEquals("支付错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void naiquclientLinksDriveInitLoginRolePayLogoutAndExit() throws Exception {
        H5MainActivity game = startGame();
        String pay = "{\"roleid\":\"r7\",\"rolename\":\"hero\",\"serverid\":\"s1\",\"servername\":\"north\",\"gamecno\":\"c-1\","
                + "\"rolelevel\":\"3\",\"productid\":\"gem60\",\"viplevel\":\"0\",\"productname\":\"60 gems\",\"price\":\"6.00\","
                + "\"extradata\":\"x\"}";
        // shouldOverrideUrlLoading returns true, so naiquclient links are consumed by the client
        // and not loaded.
        assertTrue(link(game, "naiquclient:pay?" + encode(pay)));
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        // Role reports before login are refused too, with a toast of their own.
        link(game, "naiquclient:role?" + encode("{\"type\":\"create\",\"roleid\":\"r7\"}"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        link(game, "naiquclient:login?");
        String uid = loginNewPlayer(game);

        // Each role type goes to the server path of the same name and carries the logged-in uid as
        // rid; counting before each link isolates its one new request.
        for (String type : new String[]{"create", "login", "level"}) {
            int before = server.requests("role", type).size();
            link(game, "naiquclient:role?" + encode("{\"type\":\"" + type + "\",\"roleid\":\"r7\",\"rolename\":\"hero\","
                    + "\"rolelevel\":\"3\",\"serverid\":\"s1\",\"servername\":\"north\",\"viplevel\":\"0\"}"));
            waitFor(() -> server.requests("role", type).size() == before + 1);
            assertEquals("r7", server.requests("role", type).get(before).get("roleid"));
            assertEquals(uid, server.requests("role", type).get(before).get("rid"));
        }

        server.putProduct("gem60", null, "alipay");
        int products = server.requests("pay", "product").size();
        // The pay link asks the server about the product before the pay screen opens; the recorded
        // request holds the link's fields under the server's names, e.g. productname as
        // product_name.
        link(game, "naiquclient:pay?" + encode(pay));
        waitFor(() -> started(NQPayActivity2.class) != null);
        Map<String, String> product = server.requests("pay", "product").get(products);
        assertEquals("gem60", product.get("productid"));
        assertEquals("60 gems", product.get("product_name"));
        assertEquals("6.00", product.get("price"));

        int inits = server.requests("system", "init").size();
        // The page can call init again: it sends another init request and repeats the success
        // call.
        link(game, "naiquclient:init?");
        waitFor(() -> server.requests("system", "init").size() == inits + 1);
        waitForTold(game, INIT_SUCCESS);

        link(game, "naiquclient:logout?");
        // Logout from a link asks with a dialog instead of logging out at once.
        assertEquals("是否退出账号!", text(showing(game, NQAlertDialog.class), "cysdk_dialog_text"));
        press(showing(game, NQAlertDialog.class), "cysdk_dialog_btn_cancel");

        link(game, "naiquclient:exit?");
        NQAlertDialog exit = showing(game, NQAlertDialog.class);
        assertEquals("是否退出游戏！", text(exit, "cysdk_dialog_text"));
        // its confirm ends the process (System.exit), so only its cancel is pressed
        press(exit, "cysdk_dialog_btn_cancel");
        // Cancelling leaves the game running.
        assertFalse(game.isFinishing());
    }

    @Test
    public void naiquclientLinksOpenAddressesAndCopyText() throws Exception {
        H5MainActivity game = startGame();
        // openUrl hands the address to the system as an ACTION_VIEW intent with no component,
        // which started(null) matches.
        link(game, "naiquclient:openUrl?https://www.solnelio.example/news");
        Intent view = started(null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.solnelio.example/news", view.getDataString());

        // the page's own host stays in the page; any other site opens outside the page's interface
        link(game, "https://nqsdk.game.example/h5/next.html");
        // An address on the page's own host loads inside the page, so it becomes the page's last
        // load.
        assertEquals("https://nqsdk.game.example/h5/next.html", told(game));
        link(game, "https://www.solnelio.example/forum");
        // Another host goes to an outside viewer, and the page keeps its previous address.
        assertEquals("https://www.solnelio.example/forum", started(null).getDataString());
        assertEquals("https://nqsdk.game.example/h5/next.html", told(game));

        String centre = "https://sdk-h5.game.example/index.html?type=UserCenter&param=abc";
        // A user-center address opens NQUserCenterActivity; the JSON is URL-encoded here and raw
        // below, and both forms are accepted.
        link(game, "naiquclient:openInWebview?" + encode("{\"url\":\"" + centre + "\"}"));
        assertNotNull(started(NQUserCenterActivity.class));

        link(game, "naiquclient:openInWebview?{\"url\":\"https://www.solnelio.example/event\"}");
        // Other addresses open NQPayWebActivity with its close button shown.
        Intent web = started(NQPayWebActivity.class);
        assertEquals("https://www.solnelio.example/event", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("isShowClose", false));

        link(game, "naiquclient:openInWebview?{\"url\":\"javascript:alert(1)\"}");
        link(game, "naiquclient:openInWebview?not-json");
        // Neither a javascript: URL nor unparsable JSON starts anything, so the started-activity
        // queue stays empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // URLEncoder turns the space into '+', so it is sent as %20 instead and the copied text
        // comes back with a real space.
        link(game, "naiquclient:copyText?" + encode("客服 QQ-71842").replace("+", "%20"));
        assertEquals("客服 QQ-71842", clipboard(game));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadErrorMinus5ShowsRetryDialogAndRetryLoadsThePageAgain() throws Exception {
        H5MainActivity game = startGame();
        WebView page = page(game);
        // The address the page was loaded from, used to build the main-page requests for the
        // errors.
        String pageUrl = NQSdkConstant.H5URL;
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();

        // Error -2 does not bring up the retry dialog.
        client.onReceivedError(page, request(pageUrl), error(-2));
        assertFalse(ShadowDialog.getLatestDialog() instanceof H5ErrorDialog);

        // Error -5 blanks the page and shows H5ErrorDialog.
        client.onReceivedError(page, request(pageUrl), error(-5));
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        H5ErrorDialog dialog = (H5ErrorDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> retry = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(retry, "重试", View.FIND_VIEWS_WITH_TEXT);
        retry.get(retry.size() - 1).performClick(); // the button, after the message that also says 重试
        assertFalse(dialog.isShowing());
        // Retry closes the dialog and loads the original address again.
        assertEquals(pageUrl, shadowOf(page).getLastLoadedUrl());

        // A js file under h5 that the interceptor covers is answered with local content instead of
        // the network.
        WebResourceResponse asset = client.shouldInterceptRequest(page, request("https://nqsdk.game.example/h5/js/game.js"));
        try (InputStream data = asset.getData()) {
            assertEquals("window.gameReady = true;\n", new String(data.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void interceptorLeavesUnlistedTypesAndMissingFilesToTheNetwork() {
        H5MainActivity game = startGame();
        WebView page = page(game);
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // An html file and a js file with no local copy both return null, so the WebView fetches
        // them itself.
        assertNull(client.shouldInterceptRequest(page, request("https://nqsdk.game.example/h5/index.html")));
        assertNull(client.shouldInterceptRequest(page, request("https://nqsdk.game.example/h5/js/other.js")));
    }

    // ---- the app as a user drives it (also used by AppStart) ----

    /** The manifest's launcher activity, started as Android starts it. */
    static Activity launch() {
        // Uses the package manager's launch intent, so the test follows whatever the manifest
        // declares as its launcher.
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // Loads the component class by name; asSubclass throws ClassCastException if it is not
            // an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** After the splash's 2.5 s, the game activity it started, created but not yet shown. */
    static ActivityController<H5MainActivity> gameFromSplash() {
        // Advances the main looper clock by 2.5 s so the splash's delayed start runs; started()
        // then takes the intent it sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Only create() runs, so the caller can read the first page address before show() carries
        // on with the lifecycle.
        return Robolectric.buildActivity(H5MainActivity.class, started(H5MainActivity.class)).create();
    }

    /** The rest of ActivityController.setup() after create(). */
    static void show(ActivityController<?> controller) {
        // Together with create(), this completes the lifecycle that setup() would run, so the
        // page's init call can follow.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    /** A later start (agreement already accepted) up to the page being told init success. */
    private static H5MainActivity startGame() {
        // Marking the agreement read skips the popup, so the splash goes straight on to the game.
        NQSharedPreferencesUtils.setParams(RuntimeEnvironment.getApplication(), "nq_xml", "nq_has_read_user_agreement", true);
        launch();
        ActivityController<H5MainActivity> game = gameFromSplash();
        show(game);
        waitForTold(game.get(), INIT_SUCCESS);
        return game.get();
    }

    /** Signs a new player up on the login screen that opened, and enters the game. */
    private static String loginNewPlayer(H5MainActivity game) throws JSONException {
        // Names come from the static counter, e.g. shell1 and then shell2, so no two sign-ups in
        // the JVM share a name.
        Activity register = open(NQRegisterActivity.class);
        ((EditText) view(register, "cysdk_reg_user_edit")).setText("shell" + (++players));
        ((EditText) view(register, "cysdk_reg_pwd_edit")).setText("secret99");
        // The checkbox is ticked before the register button is pressed.
        view(register, "cysdk_reg_checkbox").performClick();
        view(register, "cysdk_reg_btn").performClick();
        // After sign-up comes the success screen, whose button leads on to NQFcmActivity, where a
        // name and an id number are filled in.
        view(open(NQRegSuccessActivity.class), "cysdk_btn_in_game").performClick();
        Activity fcm = open(NQFcmActivity.class);
        ((EditText) view(fcm, "cysdk_fcm_uname_edit")).setText("Test Player");
        ((EditText) view(fcm, "cysdk_fcm_idcard_edit")).setText("11010519491231002X");
        view(fcm, "cysdk_fcm_btn").performClick();
        // Login is reported to the page as a javascript: call whose third argument is the user
        // JSON.
        waitFor(() -> told(game).startsWith("javascript:commonSdkBridge.clientCallback('login','success',{"));
        String call = told(game);
        // Cuts from the first '{' up to the last ')', e.g. clientCallback('login','success',{…})
        // yields just {…}.
        JSONObject user = new JSONObject(call.substring(call.indexOf('{'), call.lastIndexOf(')')));
        // The uid sent to the page matches the one the SDK stored.
        assertEquals(NQSdkConstant.UID, user.getString("mUid"));
        assertFalse(user.getString("mVsign").isEmpty());
        assertFalse(user.getString("mTime").isEmpty());
        return user.getString("mUid");
    }

    /** The system WebView inside the X5 stand-in that H5MainActivity shows. */
    static WebView page(Activity game) {
        // Follows a fixed path: the content view's first child, its first child, and that child's
        // first child, which must be the WebView; a change of layout breaks the casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    /** The last thing loaded into the page: its URL or a javascript: call telling it something. */
    static String told(Activity game) {
        // The shadow keeps only the latest loadUrl, so a later call hides an earlier one.
        return shadowOf(page(game)).getLastLoadedUrl();
    }

    private static void waitForTold(Activity game, String call) {
        // An exact match, polled by waitFor with the main looper idled between checks.
        waitFor(() -> call.equals(told(game)));
    }

    /** A page call on a thread of its own, as the WebView runs awAndroid's methods; what it throws fails the test. */
    private static void onBridgeThread(Runnable call) throws Exception {
        Throwable[] thrown = new Throwable[1];
        // Runs off the main thread, as the WebView calls interface methods; a throwable is caught
        // so that the test thread can report it after the join.
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        // join makes the call synchronous; the looper is idled afterwards so that work the call
        // posted to the main thread runs.
        bridge.join();
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page navigating to the address, as the system WebView hands it to the client. */
    private static boolean link(Activity game, String url) {
        WebView page = page(game);
        // The result says whether the client consumed the link rather than letting the page load
        // it.
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(url));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** The latest dialog fragment of the type still on screen, or null. */
    static <T extends DialogFragment> T showing(Activity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        // Copied and reversed so that the newest fragment is checked first.
        List<Fragment> fragments = new ArrayList<>(activity.getFragmentManager().getFragments());
        Collections.reverse(fragments);
        for (Fragment f : fragments) {
            // Only fragments whose dialog exists and is showing count, so a dismissed one still
            // held by the manager is skipped.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    static void press(DialogFragment dialog, String id) {
        // The id is looked up by resource name in the hosting activity's package; the looper is
        // idled after the click so that dialogs it opens or closes settle.
        dialog.getDialog().findViewById(id(dialog.getActivity(), id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(DialogFragment dialog, String id) {
        return ((android.widget.TextView) dialog.getDialog().findViewById(id(dialog.getActivity(), id))).getText().toString();
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(id(activity, id));
    }

    private static int id(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, so a mistyped id finds no view.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * The latest started activity of the class (null: any with no component), dropping newer ones;
     * null when there is none.
     */
    private static Intent started(Class<?> cls) {
        Intent intent;
        // Every intent popped is consumed whether it matches or not, so one of another class can't
        // be found by a later call; the order of calls matters.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // A null class matches intents without a component, such as the ACTION_VIEW from
            // openUrl.
            if (cls == null ? intent.getComponent() == null : intent.getComponent() != null
                    && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> cls) {
        Intent[] intent = new Intent[1];
        // Waits until the activity has been started, since the start may follow an answer on
        // another thread, then builds it and runs its full setup.
        waitFor(() -> (intent[0] = started(cls)) != null);
        return Robolectric.buildActivity(cls, intent[0]).setup().get();
    }

    private static String clipboard(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Takes the first item of the primary clip; with no clip the call fails with a
        // NullPointerException.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String encode(String text) throws Exception {
        // Form encoding, so spaces become '+'.
        return URLEncoder.encode(text, "UTF-8");
    }

    private static WebResourceRequest request(String url) {
        // A GET main-frame request with a gesture, no redirect and no headers, for the given
        // address.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error(int code) {
        // An error with only a code and a description built from it.
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "error " + code; }
        };
    }
}
