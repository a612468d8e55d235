/*
 * Drives the SDK's account-centre features end to end under Robolectric: floating button,
 * user-centre WebView bridge, service screens, password change, VIP pushes, logout and exit. Each
 * test starts a bare Activity as the game, initialises the platform with a RecordingCallBack and
 * usually logs in an account made over the SDK's own HTTP client. It then checks the codes the
 * callback records, the intents started, the dialogs shown and the static session fields. The main
 * looper is advanced by hand, so delays are checked by idling for set milliseconds. Static channel
 * settings shared by every test are put back before each one, and the float button singleton is
 * destroyed after each.
 */
package com.solnelio.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnelio.gamesdk.common.model.net.BaseApi;
import com.solnelio.gamesdk.common.model.protocol.params.UserExtraParams;
import com.solnelio.gamesdk.common.network.NQBaseRetrofitClient;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.ui.activity.NQBindPhoneActivity;
import com.solnelio.gamesdk.ui.activity.NQGzhServiceActivity;
import com.solnelio.gamesdk.ui.activity.NQModifyPasswordActivity;
import com.solnelio.gamesdk.ui.activity.NQPayWebActivity;
import com.solnelio.gamesdk.ui.activity.NQServiceCenterActivity;
import com.solnelio.gamesdk.ui.activity.NQUserCenterActivity;
import com.solnelio.gamesdk.ui.activity.NQWebViewActivity;
import com.solnelio.gamesdk.ui.dialog.NQJumpInfoDialog;
import com.solnelio.gamesdk.ui.dialog.NQUserCenterDialogFragment;
import com.solnelio.gamesdk.ui.mvp.presenter.NQAccountLoginPresenter;
import com.solnelio.gamesdk.ui.mvp.presenter.NQAuthLoginPresenter;
import com.solnelio.gamesdk.ui.weight.NQFloatButton;
import com.solnelio.gamesdk.utils.NQGsonUtils;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CentreJobsTest extends SdkTestBase {

    /**
     * Every account registered here gets this password; the password-change test uses it to show
     * the old password is refused afterwards.
     */
    private static final String PASSWORD = "pw123456";
    /**
     * Shared by login and newPhone so every account name and phone number in a run is new; it is
     * static because JUnit makes a fresh instance for each test method.
     */
    private static int accounts;
    /**
     * Captured when the class loads, before any test changes it, so resetCentreState can put the
     * configured value back; one test blanks it.
     */
    private static final String WECHAT_SERVICE = NQChannelConstant.weChatService;

    /**
     * Collects the integer result codes the SDK reports, in order; startGame clears it, so each
     * test sees only the codes its own steps caused.
     */
    private final RecordingCallBack callBack = new RecordingCallBack();
    private Activity game;
    /**
     * Id returned by the latest registration; session checks compare NQSdkConstant.UID with it.
     */
    private String rid;

    /** Phone and service channel values a test sets go back to their defaults. */
    @Before
    public void resetCentreState() {
        NQSdkConstant.NQIsBindPhone = false;
        NQChannelConstant.phoneNumber = null;
        NQChannelConstant.show_phone = null;
        NQChannelConstant.QQService = null;
        NQChannelConstant.gzhService = null;
        NQChannelConstant.telService = null;
        // Unlike the other channels this one goes back to its value at class load rather than
        // null.
        NQChannelConstant.weChatService = WECHAT_SERVICE;
    }

    @After
    public void dropFloatButton() {
        // The float button is a singleton, so without this a ball from one test would still be up
        // when the next test reads latestPopup.
        NQFloatButton.getInstance().destroy();
    }

    /**
     * Builds and fully sets up a plain Activity, then runs init and onCreate on it; every test
     * calls this before anything else.
     */
    private void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NQPlatform.getInstance().nqInitSdk(game, callBack);
        NQPlatform.getInstance().nqOnCreate(game, null);
        // Init answers asynchronously with code 1; waiting for it keeps login and later steps from
        // racing the setup, and clearing afterwards drops that code from the assertions.
        waitFor(() -> callBack.results.contains(1));
        callBack.results.clear();
    }

    /** Registers a new account, binds phone to it when one is given, and logs it in through the login presenter. */
    private String login(String phone) throws Exception {
        // Pre-increment makes names centre1, centre2 and so on, unique within the run.
        String name = "centre" + (++accounts);
        // The register answer's data is JSON carrying the new account id; ok fails the test if
        // registration was refused.
        rid = new JSONObject(ok(post(BaseApi.NQ_DEFAULT_REGISTER, "username", name, "password", PASSWORD))).getString("rid");
        if (phone != null) {
            // A code must be sent to the phone before binding; the bind request then uses the code
            // the server issued for that same phone.
            ok(post(BaseApi.NQ_SMS_SEND, "phone", phone, "type", "1"));
            ok(post(BaseApi.NQ_BIND_PHONE, "rid", rid, "phone", phone, "verify", server.smsCode(phone)));
        }
        new NQAccountLoginPresenter().accountLogin(game, name, PASSWORD);
        // Login has finished once the SDK's UID equals the registered id; the account name is
        // returned for tests that need it.
        waitFor(() -> rid.equals(NQSdkConstant.UID));
        return name;
    }

    /**
     * Pre-increments the shared counter and pads it to four digits, e.g. a counter of 6 becomes 7
     * and gives "13900000007", so no phone repeats an earlier account's.
     */
    private static String newPhone() {
        return String.format("1390000%04d", ++accounts);
    }

    /** Posts as the SDK does; answers "ok " and the data as JSON, or the refusal's code and message. */
    private static String post(String url, String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        // Arguments are read two at a time as key then value, so they must come in pairs; a
        // repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        AtomicReference<String> answer = new AtomicReference<>();
        NQResultHandler<Object> handler = new NQResultHandler<Object>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object data) {
                // The data is serialised back to JSON with the SDK's Gson helper so callers can
                // parse it, e.g. the registration's rid.
                answer.set("ok " + NQGsonUtils.getInstance().toJson(data));
            }

            @Override
            public void getError(int errCode, String msg) {
                // Refusals read as the code, a space and the message, so callers test the prefix,
                // such as "1002 " or "401 ".
                answer.set(errCode + " " + msg);
            }
        };
        handler.setSilent(true);
        NQHttpRequestClient.sendPost(url, params, Object.class, handler);
        // Blocks until one of the two callbacks has set the answer.
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Asserts success, with the full answer as the failure message, and strips the three-character
     * "ok " prefix, so "ok {...}" becomes "{...}".
     */
    private static String ok(String answer) {
        assertTrue(answer, answer.startsWith("ok "));
        return answer.substring(3);
    }

    /**
     * Runs everything already due on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward and runs whatever falls due, which is how posted
     * delays are crossed.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits until OkHttp's dispatcher has no call in flight, then idles so the callbacks posted
     * back to the main thread also run; the cast relies on the default Retrofit call factory being
     * an OkHttpClient.
     */
    private static void drainCalls() {
        OkHttpClient client = (OkHttpClient) NQBaseRetrofitClient.getInstance().getDefaultRetrofit().callFactory();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        idle();
    }

    /**
     * The latest popup window the application recorded, which after login is the float ball.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Takes the next started intent off the game's queue and checks its target; each call consumes
     * one intent, so calls must follow the order of the starts.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Ids are resolved by name at run time through NQUtils.addRInfo, the same way the SDK looks up
     * its resources.
     */
    private static <T extends View> T view(View root, String id) {
        return root.findViewById(NQUtils.addRInfo(root.getContext(), "id", id));
    }

    private static <T extends View> T view(Activity screen, String id) {
        return screen.findViewById(NQUtils.addRInfo(screen, "id", id));
    }

    /**
     * Null when the centre dialog fragment is not attached, which is how tests see it closed.
     */
    private DialogFragment userCentre() {
        return (DialogFragment) game.getFragmentManager().findFragmentByTag(NQUserCenterDialogFragment.TAG);
    }

    /**
     * Idling after the show lets the fragment transaction run so its view and WebView exist before
     * they are looked up.
     */
    private WebView openUserCentre() {
        NQUserCenterDialogFragment.showUserCenter(game);
        idle();
        return view(userCentre().getView(), "cysdk_user_center_web");
    }

    /** What the page's prompt(message, value) does; the answer is what the result holds. */
    private static JsPromptResult prompt(WebView web, String message, String value) {
        // The confirm listener does nothing; callers read the outcome from the result afterwards.
        JsPromptResult result = new JsPromptResult(r -> {
        });
        // The chrome client must claim the prompt; the page address passed is the WebView's last
        // loaded URL.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), message, value, result));
        return result;
    }

    /** What the page's navigation to url does. */
    private static boolean navigate(WebView web, String url) {
        // Shaped like a tapped main-frame GET with no redirect and no headers.
        WebResourceRequest request = new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
        // True means the client handled the link itself; false lets the WebView load it, as the
        // ordinary page link later shows.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
    }

    private static String encoded(String json) throws Exception {
        // Form-encodes JSON so it fits after the "?" of a client link, e.g. {"a":1} becomes
        // %7B%22a%22%3A1%7D.
        return URLEncoder.encode(json, "UTF-8");
    }

    /** The SDK's confirm dialog last shown on activity; button is "confirm" or "cancel". */
    private static void pressAlert(Activity activity, String title, String button) {
        // Idling first lets the fragment commit finish so the alert can be found by its tag.
        idle();
        DialogFragment alert = (DialogFragment) activity.getFragmentManager().findFragmentByTag("nq_alert");
        assertNotNull("no alert", alert);
        // The title is checked so a test never presses a button on the wrong dialog.
        assertEquals(title, ((TextView) view(alert.getView(), "cysdk_dialog_title")).getText().toString());
        view(alert.getView(), "cysdk_dialog_btn_" + button).performClick();
        // Idling again runs whatever the button's click posted, so callers can assert on its
        // effects at once.
        idle();
    }

    /**
     * The push tests show that type 2 fetches pushes for the role while type 3 does not; the other
     * fields are fixed sample values.
     */
    private static UserExtraParams role(int type, String userId, String roleId) {
        UserExtraParams role = new UserExtraParams();
        role.setType(type);
        role.setUserId(userId);
        role.setPlayer_id(roleId);
        role.setPlayer_name("hero");
        role.setLevel("30");
        role.setVip_level("5");
        role.setServer_id("s1");
        role.setServer_name("east");
        return role;
    }

    private static List<NQJumpInfoDialog> shownPushes() {
        List<NQJumpInfoDialog> shown = new ArrayList<>();
        // Dismissed dialogs stay in the shown list, so only those still showing are kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof NQJumpInfoDialog && d.isShowing()) shown.add((NQJumpInfoDialog) d);
        }
        return shown;
    }

    /**
     * Returns the push ids the server recorded for this action and role, in arrival order;
     * filtering by role keeps other tests' reports out, because the server is static.
     */
    private static List<String> reported(String ac, String roleId) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> p : server.requests("push", ac)) {
            if (roleId.equals(p.get("roleid"))) ids.add(p.get("push_id"));
        }
        return ids;
    }

    // ---- job 1: floating button ----

    @Test
    public void floatButtonShowsAfterLoginDimsAfterFiveSecondsAndOpensUserCentre() throws Exception {
        startGame();
        login(null);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ImageView ball = (ImageView) popup.getContentView();
        assertEquals(NQUtils.addRInfo(game, "drawable", "cysdk_cylogo"), shadowOf(ball.getDrawable()).getCreatedFromResId());
        // The ball's full width is 56 dp converted to pixels.
        int size = NQUtils.dp2px(56);
        assertEquals(size, popup.getWidth());

        // At 4900 ms the ball is still opaque; by 5300 ms it has faded to half and shrunk.
        idleFor(4900);
        assertEquals(1f, ball.getAlpha(), 0f);
        idleFor(400);
        assertEquals(0.5f, ball.getAlpha(), 0.01f);
        // Half of the width divided by 1.5, using integer division: a size of 56 px gives (int)
        // 37.33 = 37, so width 18 and a shift left of -18.5.
        assertEquals((int) (size / 1.5f) / 2, popup.getWidth());
        assertEquals(-(int) (size / 1.5f) / 2f, ball.getTranslationX(), 0.5f);

        // Tapping the dimmed ball opens the centre and puts the full width back.
        ball.performClick();
        idle();
        assertNotNull(userCentre());
        assertEquals(size, popup.getWidth());

        // a one-tap login while the ball shows leaves one ball on screen
        new NQAuthLoginPresenter().authLogin(game, "{\"token\":\"" + server.issueCarrierToken(newPhone()) + "\"}");
        waitFor(() -> latestPopup() != popup);
        assertFalse(popup.isShowing());
        assertTrue(latestPopup().isShowing());
    }

    // ---- job 2: user centre ----

    @Test
    public void userCentreLoadsFloatUrlWithAccountParamsAndAnswersHttpPost() throws Exception {
        startGame();
        String name = login(null);
        String couponId = server.giveCoupon(name, "vip10", "30", "10");
        WebView web = openUserCentre();

        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/usercenter.html?"));
        // The JSON follows "&param=" unencoded, so it is parsed straight from the URL text.
        String prefix = NQChannelConstant.userCenter + "&param=";
        assertTrue(url, url.startsWith(prefix));
        JSONObject params = new JSONObject(url.substring(prefix.length()));
        assertEquals(name, params.getString("username"));
        // The saved-accounts list includes the account just logged in.
        assertTrue(params.getString("savingAccounts").contains(name));
        assertEquals("1001", params.getString("gameid"));

        // An httpPost prompt carries the API path, then "@@@", then the form body.
        JsPromptResult answer = prompt(web, "httpPost", BaseApi.NQ_GET_CASH_COUPON_LIST + "@@@rid=" + rid);
        // getResult turns true once the bridge has answered the page.
        waitFor(answer::getResult);
        assertTrue(answer.getStringResult(), answer.getStringResult().contains(couponId));
        // The token and uid in the request come from the SDK's session, not from the prompt's
        // body.
        Map<String, String> sent = last(server.requests("pay", "couponList"));
        assertEquals(NQSdkConstant.AUTO_TOKEN, sent.get("token"));
        assertEquals(rid, sent.get("uid"));

        // a refused request still answers the page, with nothing
        JsPromptResult refused = prompt(web, "httpPost", BaseApi.NQ_GET_CASH_COUPON_LIST + "@@@rid=0");
        waitFor(refused::getResult);
        assertNull(refused.getStringResult());
    }

    @Test
    public void userCentrePromptsOpenTheirScreens() throws Exception {
        startGame();
        login(null);
        WebView web = openUserCentre();

        assertTrue(prompt(web, "showLoading", "").getResult());
        // The loading dialog is new and separate from the centre's own dialog, so hiding it leaves
        // the centre open.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(userCentre().getDialog(), loading);
        assertTrue(loading.isShowing());
        assertTrue(prompt(web, "hideLoading", "").getResult());
        assertFalse(loading.isShowing());

        assertTrue(prompt(web, "showToast", "saved").getResult());
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // no phone bound: both the bind and the password entries lead to binding
        prompt(web, "showBindPhone", "");
        nextStarted(NQBindPhoneActivity.class);
        prompt(web, "showEdiPwd", "");
        nextStarted(NQBindPhoneActivity.class);
        assertEquals("未绑定手机，请先绑定手机", ShadowToast.getTextOfLatestToast());

        // Once a phone is bound, the bind entry only toasts, and the password entry opens the
        // change screen with type false.
        NQSdkConstant.NQIsBindPhone = true;
        prompt(web, "showBindPhone", "");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("已绑定手机号！", ShadowToast.getTextOfLatestToast());
        prompt(web, "showEdiPwd", "");
        Intent modify = nextStarted(NQModifyPasswordActivity.class);
        assertEquals("修改密码", modify.getStringExtra("title"));
        assertFalse(modify.getBooleanExtra("type", true));

        prompt(web, "showKf", "");
        nextStarted(NQServiceCenterActivity.class);
        prompt(web, "showPrivacy", "");
        assertEquals(NQChannelConstant.PrivacyProtocol, nextStarted(NQWebViewActivity.class).getStringExtra("url"));

        // The quit prompt shows the logout confirm; cancelling reports code 10.
        prompt(web, "showQuit", "");
        pressAlert(game, "退出账号", "cancel");
        assertEquals(10, (int) callBack.results.get(0));
    }

    @Test
    public void userCentreGiftEntryShowsGiftCodeOnceThePageHasLoaded() throws Exception {
        startGame();
        login(null);
        NQUserCenterDialogFragment.showUserCenter(game, true);
        idle();
        WebView web = view(userCentre().getView(), "cysdk_user_center_web");
        prompt(web, "hideLoading", "");
        assertEquals("javascript:_sdk.showGiftCode()", shadowOf(web).getLastLoadedUrl());
        String page = NQChannelConstant.userCenter;
        navigate(web, page);
        prompt(web, "hideLoading", "");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void userCentreClientLinksWork() throws Exception {
        startGame();
        String name = login(null);
        WebView web = openUserCentre();

        assertTrue(navigate(web, "naiquclient:openUserAgreementDialog?"));
        assertEquals(NQChannelConstant.UserAgreement, nextStarted(NQWebViewActivity.class).getStringExtra("url"));
        assertTrue(navigate(web, "naiquclient:openPolicyDialog?"));
        assertEquals(NQChannelConstant.PrivacyProtocol, nextStarted(NQWebViewActivity.class).getStringExtra("url"));

        String payUrl = server.baseUrl() + "/pay/x.html";
        // A wxpay link opens the pay web screen with the URL and type true.
        navigate(web, "naiquclient:platformPay?" + encoded("{\"type\":\"wxpay\",\"url\":\"" + payUrl + "\"}"));
        Intent wx = nextStarted(NQPayWebActivity.class);
        assertEquals(payUrl, wx.getStringExtra("url"));
        assertTrue(wx.getBooleanExtra("type", false));
        // isPay is reset so the assertion below proves the alipay branch sets it.
        NQSdkConstant.isPay = false;
        navigate(web, "naiquclient:platformPay?" + encoded("{\"type\":\"alipay\",\"url\":\"" + payUrl + "\"}"));
        // An alipay link starts a screen for a result with request code 1916 instead of the web
        // pay screen.
        assertEquals(1916, shadowOf(game).getNextStartedActivityForResult().requestCode);
        assertTrue(NQSdkConstant.isPay);

        // With activity checks on, starting an intent nothing can handle throws; the link still
        // returns true, so its failure does not reach the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app for the chat link
        assertTrue(navigate(web, "naiquclient:openWx?" + encoded("{\"wxUrl\":\"weixin://chat\"}")));
        // The logout link shows the same confirm; cancelling leaves the session intact.
        assertTrue(navigate(web, "naiquclient:logout?"));
        pressAlert(game, "退出账号", "cancel");
        assertEquals(rid, NQSdkConstant.UID);

        // the page changed the password: the new one is kept and the session ends
        assertTrue(navigate(web, "naiquclient:repassword?" + encoded("{\"account\":\"" + name + "\",\"password\":\"newpw1\"}")));
        idle();
        assertEquals("", NQSdkConstant.UID);
        assertEquals("", NQSdkConstant.AUTO_TOKEN);
        assertEquals("newpw1", NQSharedPreferencesUtils.getString(game, "nq_xml", "password"));
        assertEquals("", NQSharedPreferencesUtils.getString(game, "nq_xml", "auto_token"));
        assertEquals("账号密码保存至手机相册！", ShadowToast.getTextOfLatestToast());
        // 10 comes from the cancelled logout above and 9 from the session ending.
        assertEquals(List.of(10, 9), callBack.results);
        assertFalse(latestPopup().isShowing());
        assertNull(userCentre());

        // The centre reopens after the session ended; an ordinary page link returns false and the
        // WebView loads it.
        web = openUserCentre();
        assertFalse(navigate(web, server.baseUrl() + "/news.html"));
        assertEquals(server.baseUrl() + "/news.html", shadowOf(web).getLastLoadedUrl());
        // The close link dismisses the centre fragment once the looper has run.
        assertTrue(navigate(web, "naiquclient:close?"));
        idle();
        assertNull(userCentre());
    }

    @Test
    public void userCentreScreenOfTheH5ShellLoadsItsPageAndClosesOnTheLinks() throws Exception {
        startGame();
        login(null);
        String page = server.baseUrl() + "/usercenter.html?from=h5";
        NQUserCenterActivity.openH5FloatWebView(game, page, true);
        NQUserCenterActivity screen = Robolectric.buildActivity(NQUserCenterActivity.class, nextStarted(NQUserCenterActivity.class)).setup().get();
        idle();
        WebView web = view(screen, "cysdk_user_center_web");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, view(screen, "cysdk_user_close_img").getVisibility());

        JsPromptResult answer = prompt(web, "httpPost", BaseApi.NQ_GET_CASH_COUPON_LIST + "@@@rid=" + rid);
        waitFor(answer::getResult);
        assertTrue(answer.getStringResult(), answer.getStringResult().contains("couponlist"));
        prompt(web, "showKf", "");
        assertEquals(NQServiceCenterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app for the chat link
        assertTrue(navigate(web, "naiquclient:openWx?" + encoded("{\"wxUrl\":\"weixin://chat\"}")));

        navigate(web, "naiquclient:repassword?" + encoded("{\"account\":\"a\",\"password\":\"newpw2\"}"));
        // Here repassword finishes the whole screen and reports only code 9, as no logout was
        // cancelled first.
        assertTrue(screen.isFinishing());
        assertEquals(List.of(9), callBack.results);
        assertEquals("", NQSdkConstant.UID);

        // the SDK's own entry opens the user centre page with its close button
        NQUserCenterActivity.startThisActivity(game);
        screen = Robolectric.buildActivity(NQUserCenterActivity.class, nextStarted(NQUserCenterActivity.class)).setup().get();
        idle();
        assertTrue(shadowOf((WebView) view(screen, "cysdk_user_center_web")).getLastLoadedUrl().startsWith(NQChannelConstant.userCenter + "&param="));
        assertEquals(View.VISIBLE, view(screen, "cysdk_user_close_img").getVisibility());
    }

    // ---- job 3: customer service ----

    @Test
    public void serviceCentreShowsConfiguredChannelsAndOpensThem() throws Exception {
        startGame();
        login(null);
        // Telephone stays null after reset, so its row is hidden while QQ and the account row
        // show.
        NQChannelConstant.QQService = "mqqwpa://im/chat?chat_type=wpa&uin=10001";
        NQChannelConstant.gzhService = "SolnelioGames";
        WebView web = openUserCentre();
        prompt(web, "showKf", "");
        NQServiceCenterActivity kf = Robolectric.buildActivity(NQServiceCenterActivity.class, nextStarted(NQServiceCenterActivity.class)).setup().get();

        assertEquals(View.GONE, view(kf, "cysdk_kefu_show_tel").getVisibility());
        assertEquals(View.VISIBLE, view(kf, "cysdk_kefu_show_qq").getVisibility());
        assertEquals(View.VISIBLE, view(kf, "cysdk_kefu_show_gzh").getVisibility());
        assertEquals("客服工作时间:09:30-20:00", ((TextView) view(kf, "cysdk_kefu_time")).getText().toString());

        // The chat entries open an ACTION_VIEW intent on the configured address.
        view(kf, "cysdk_kefu_qq_click").performClick();
        Intent qq = shadowOf(kf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals(NQChannelConstant.QQService, qq.getDataString());
        view(kf, "cysdk_kefu_wechat_click").performClick();
        assertEquals(NQChannelConstant.weChatService, shadowOf(kf).getNextStartedActivity().getDataString());

        // The account entry opens a screen showing the account name; tapping it copies the name to
        // the clipboard.
        view(kf, "cysdk_kefu_gzh_click").performClick();
        Intent gzhIntent = shadowOf(kf).getNextStartedActivity();
        assertEquals(NQGzhServiceActivity.class.getName(), gzhIntent.getComponent().getClassName());
        NQGzhServiceActivity gzh = Robolectric.buildActivity(NQGzhServiceActivity.class, gzhIntent).setup().get();
        TextView account = view(gzh, "cysdk_gzh_click");
        assertEquals("SolnelioGames", account.getText().toString());
        account.performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SolnelioGames", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // no app for the chat addresses: the screen stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(kf, "cysdk_kefu_qq_click").performClick();
        view(kf, "cysdk_kefu_wechat_click").performClick();
        assertFalse(kf.isFinishing());
    }

    @Test
    public void servicePhoneLineAsksForCallPermissionFirst() {
        startGame();
        NQChannelConstant.telService = "4001234567";
        NQChannelConstant.weChatService = "";
        NQServiceCenterActivity.startThisActivity(game);
        NQServiceCenterActivity kf = Robolectric.buildActivity(NQServiceCenterActivity.class, nextStarted(NQServiceCenterActivity.class)).setup().get();
        assertEquals(View.GONE, view(kf, "cysdk_kefu_show_qq").getVisibility());
        assertEquals(View.GONE, view(kf, "cysdk_kefu_show_gzh").getVisibility());
        assertEquals(View.GONE, view(kf, "cysdk_wechat_show_gzh").getVisibility());
        assertEquals(View.VISIBLE, view(kf, "cysdk_kefu_show_tel").getVisibility());

        view(kf, "cysdk_kefu_tel_click").performClick();
        assertNotEquals(Intent.ACTION_CALL, shadowOf(kf).getNextStartedActivity().getAction());
        assertEquals(1917, shadowOf(kf).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(kf).getLastRequestedPermission().requestedPermissions[0]);

        // A denial toasts and starts nothing; only a grant with the permission actually held
        // starts the ACTION_CALL to "tel:" plus the number.
        String[] call = {Manifest.permission.CALL_PHONE};
        kf.onRequestPermissionsResult(1917, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请添加拨号权限后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(kf).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        kf.onRequestPermissionsResult(1917, call, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(kf).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    // ---- job 4: password change ----

    private NQModifyPasswordActivity openPasswordChange(String phone) throws Exception {
        startGame();
        login(phone);
        prompt(openUserCentre(), "showEdiPwd", "");
        NQModifyPasswordActivity screen = Robolectric.buildActivity(NQModifyPasswordActivity.class, nextStarted(NQModifyPasswordActivity.class)).setup().get();
        ((EditText) view(screen, "cysdk_get_pwd_phone_edit")).setText(phone);
        // The count is taken before the tap, so the code sent while binding during login cannot
        // satisfy the wait.
        int sent = server.requests("sms", "send").size();
        view(screen, "cysdk_get_pwd_getphonecode_ttf").performClick();
        waitFor(() -> server.requests("sms", "send").size() == sent + 1);
        drainCalls();
        // The get-code button stays disabled once a code has been sent.
        assertFalse(view(screen, "cysdk_get_pwd_getphonecode_ttf").isEnabled());
        return screen;
    }

    @Test
    public void passwordChangeChecksTheCodeSavesThePasswordAndLogsOut() throws Exception {
        String phone = newPhone();
        NQModifyPasswordActivity screen = openPasswordChange(phone);
        String name = NQSharedPreferencesUtils.getString(game, "nq_xml", "account");
        String token = NQSdkConstant.AUTO_TOKEN;

        ((EditText) view(screen, "cysdk_get_pwd_phonecode_edit")).setText(server.smsCode(phone));
        view(screen, "cysdk_get_pwd_btn").performClick();
        waitFor(() -> view(screen, "cysdk_get_pwd_layout_2").getVisibility() == View.VISIBLE);
        assertEquals(name, ((TextView) view(screen, "cysdk_get_pwd_user_ttf_2")).getText().toString());

        ((EditText) view(screen, "cysdk_get_pwd_password_edit")).setText("changed789");
        view(screen, "cysdk_get_pwd_btn").performClick();
        waitFor(() -> callBack.results.contains(9));
        assertTrue(screen.isFinishing());
        assertEquals("", NQSdkConstant.UID);
        assertEquals("", NQSdkConstant.AUTO_TOKEN);
        assertFalse(latestPopup().isShowing());

        assertTrue(post(BaseApi.NQ_ACCOUNT_LOGIN, "username", name, "password", "changed789").startsWith("ok "));
        // 1002 is the server's refusal for the old password; 401 shows the old auto-login token
        // was revoked.
        assertTrue(post(BaseApi.NQ_ACCOUNT_LOGIN, "username", name, "password", PASSWORD).startsWith("1002 "));
        assertTrue(post(BaseApi.NQ_AUTO_LOGIN, "username", name, "token", token).startsWith("401 "));
    }

    @Test
    public void passwordChangeRefusesAWrongCodeWithTheServersMessage() throws Exception {
        String phone = newPhone();
        NQModifyPasswordActivity screen = openPasswordChange(phone);
        String code = server.smsCode(phone);
        // Only the first digit changes, raised by one mod 10, e.g. "4821" gives "5821" and "9821"
        // gives "0821"; this expects the code to start with a digit.
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);

        ((EditText) view(screen, "cysdk_get_pwd_phonecode_edit")).setText(wrong);
        int verified = server.requests("sms", "verify").size();
        view(screen, "cysdk_get_pwd_btn").performClick();
        waitFor(() -> server.requests("sms", "verify").size() == verified + 1);
        drainCalls();
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(screen, "cysdk_get_pwd_layout_2").getVisibility());
        assertEquals(rid, NQSdkConstant.UID);
        // Checked by uid, since other tests' edits are in the same server log.
        assertTrue(server.requests("user", "editPassword").stream().noneMatch(p -> rid.equals(p.get("uid"))));
    }

    // ---- job 5: VIP pushes ----

    @Test
    public void vipPushShowsAfterItsDelayWithItsImageAndOpensItsLink() throws Exception {
        startGame();
        login(null);
        String roleId = "vip-" + rid;
        server.addPush(roleId, "p1", 5, 3, "https://game.example/vip?gift=1");
        // A type 2 role report makes the SDK fetch this role's pushes; draining lets the answer
        // schedule the dialog.
        NQPlatform.getInstance().nqSubmitExtend(role(2, rid, roleId));
        waitFor(() -> server.requests("push", "getPush").stream().anyMatch(p -> roleId.equals(p.get("roleid"))));
        drainCalls();

        idleFor(2900);
        assertTrue(shownPushes().isEmpty());
        idleFor(200);
        assertEquals(1, shownPushes().size());
        NQJumpInfoDialog dialog = shownPushes().get(0);
        ImageView image = dialog.findViewById(NQUtils.addRInfo(game, "id", "solnelio_jumpinfo_img"));
        // The image loads asynchronously, so its width is read only once it is set.
        waitFor(() -> image.getDrawable() != null);
        assertEquals(120, image.getDrawable().getIntrinsicWidth());
        waitFor(() -> reported("showPush", roleId).equals(List.of("p1")));

        // Tapping the image opens the push link, closes the dialog and reports a click for p1.
        image.performClick();
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://game.example/vip?gift=1", link.getDataString());
        assertFalse(dialog.isShowing());
        waitFor(() -> reported("clickPush", roleId).equals(List.of("p1")));
    }

    @Test
    public void vipPushesOnlyForRoleEntryTopPriorityFirstAndLogoutClearsThem() throws Exception {
        startGame();
        login(null);
        String roleId = "vips-" + rid;
        server.addPush(roleId, "low", 1, 9, "https://game.example/low");
        server.addPush(roleId, "top", 7, 2, "https://game.example/top");
        NQPlatform.getInstance().nqSubmitExtend(role(3, rid, roleId));
        NQPlatform.getInstance().nqSubmitExtend(role(2, rid, roleId));
        waitFor(() -> server.requests("push", "getPush").stream().anyMatch(p -> roleId.equals(p.get("roleid"))));
        drainCalls();
        // Only the type 2 report fetched, so the role has exactly one fetch.
        assertEquals(1, server.requests("push", "getPush").stream().filter(p -> roleId.equals(p.get("roleid"))).count());

        // the top item's delay holds for all; the top item is shown first, the lowest ends on top
        idleFor(2000);
        assertEquals(2, shownPushes().size());
        waitFor(() -> reported("showPush", roleId).size() == 2);
        assertEquals(List.of("top", "low"), reported("showPush", roleId));
        ((ImageView) ShadowDialog.getLatestDialog().findViewById(NQUtils.addRInfo(game, "id", "solnelio_jumpinfo_img"))).performClick();
        assertEquals("https://game.example/low", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(1, shownPushes().size());

        NQPlatform.getInstance().nqLogout();
        // Confirming logout dismisses the remaining push.
        pressAlert(game, "退出账号", "confirm");
        assertTrue(shownPushes().isEmpty());
    }

    // ---- job 6: logout ----

    @Test
    public void logoutConfirmedClearsSessionAndFloatButton() throws Exception {
        startGame();
        login(null);
        PopupWindow ball = latestPopup();
        NQPlatform.getInstance().nqLogout();
        pressAlert(game, "退出账号", "confirm");
        assertEquals(List.of(9), callBack.results);
        assertEquals("", NQSdkConstant.UID);
        assertEquals("", NQSdkConstant.AUTO_TOKEN);
        assertEquals("", NQSharedPreferencesUtils.getString(game, "nq_xml", "auto_token"));
        assertFalse(ball.isShowing());
    }

    @Test
    public void logoutCancelledKeepsTheSession() throws Exception {
        startGame();
        login(null);
        String token = NQSdkConstant.AUTO_TOKEN;
        NQPlatform.getInstance().nqLogout();
        pressAlert(game, "退出账号", "cancel");
        assertEquals(List.of(10), callBack.results);
        assertEquals(rid, NQSdkConstant.UID);
        assertEquals(token, NQSdkConstant.AUTO_TOKEN);
        assertTrue(latestPopup().isShowing());
    }

    // ---- job 7: exit ----

    @Test
    public void exitAsksFirstAndCancelGivesEight() {
        startGame();
        NQPlatform.getInstance().nqExit();
        pressAlert(game, "提示", "cancel");
        assertEquals(List.of(8), callBack.results);
        assertFalse(game.isFinishing());
    }

    @Test
    public void exitConfirmGivesSevenAndFinishesBeforeTheProcessEnds() {
        startGame();
        NQPlatform.getInstance().nqExit();
        // the process end is refused here, so that what comes before it can be seen
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pressAlert(game, "提示", "confirm");
            fail("the process was not ended");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // These hold after the refused exit, so they happened before the process was asked to end.
        assertEquals(List.of(7), callBack.results);
        assertTrue(game.isFinishing());
    }
}
