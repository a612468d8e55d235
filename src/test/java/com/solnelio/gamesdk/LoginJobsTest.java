/*
 * Walks the SDK's login flows screen by screen under Robolectric: init config, first login and
 * forced update, quick sign-up, account, token, phone and one-tap login, real-name checks, phone
 * binding and closing a screen. Each test starts a game activity and calls nqLogin, takes the
 * Intent the current screen started and builds that activity with open. It then types into fields
 * and clicks views looked up by resource name. Answers come from the recording server, and settle
 * drains OkHttp's running calls and the main looper so that assertions see handled replies.
 * RecordingCallBack.results collects the codes the game receives: 1 after init, 2 when init is
 * refused, 3 after login and 4 when a screen is closed. The static SDK state is reset before and
 * after each test because it lives for the whole process.
 */
package com.solnelio.gamesdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.solnelio.gamesdk.common.model.net.BaseApi;
import com.solnelio.gamesdk.common.model.protocol.bean.NQFcmBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.common.model.protocol.params.NQLoginInfoBean;
import com.solnelio.gamesdk.common.network.NQBaseRetrofitClient;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQAccountManager;
import com.solnelio.gamesdk.ui.activity.NQAuthLoginActivity;
import com.solnelio.gamesdk.ui.activity.NQBindPhoneActivity;
import com.solnelio.gamesdk.ui.activity.NQFcmActivity;
import com.solnelio.gamesdk.ui.activity.NQLoginActivity;
import com.solnelio.gamesdk.ui.activity.NQPhoneLoginActivity;
import com.solnelio.gamesdk.ui.activity.NQRegSuccessActivity;
import com.solnelio.gamesdk.ui.activity.NQRegisterActivity;
import com.solnelio.gamesdk.ui.activity.NQWebViewActivity;
import com.solnelio.gamesdk.ui.weight.NQLoginNoticePopupWindowUtils;
import com.solnelio.gamesdk.utils.NQSharedPreferencesUtils;
import com.solnelio.gamesdk.utils.NQUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends SdkTestBase {

    /**
     * A name and ID card pair the server accepts; every real-name pass in these tests uses it.
     */
    private static final String NAME = "张三丰";
    private static final String ID_CARD = "11010519491231002X";

    /**
     * Maps each screen built by open to its controller so that destroyed can drive the rest of its
     * lifecycle; cleared after each test.
     */
    private static final Map<Activity, ActivityController<?>> opened = new HashMap<>();

    private final RecordingCallBack callBack = new RecordingCallBack();

    @Before
    public void resetLoginState() throws Exception {
        // the login notice is built once per process, for its first login screen
        setStatic(NQLoginNoticePopupWindowUtils.class, "instance", null);
        // These channel flags are static and are set from init's answer, so they are cleared here
        // to keep one test's config out of the next.
        NQChannelConstant.isDisableRegister = false;
        NQChannelConstant.isDisableQuickRegister = false;
        NQChannelConstant.isDisableEmulatorRegister = false;
        NQChannelConstant.shanyanSecret = null;
        NQChannelConstant.isShanyan = false;
        NQChannelConstant.UserAgreement = null;
        NQChannelConstant.PrivacyProtocol = null;
        NQChannelConstant.isFirstLogin = false;
        NQChannelConstant.isFcm = false;
        NQChannelConstant.isAgreeProtocol = false;
        NQSdkConstant.NQIsBindPhone = false;
    }

    @After
    public void resetStandIns() {
        // Returns the server's init answer, update and external args to their defaults so the next
        // test's init sees a normal config.
        opened.clear();
        // With no carrier token, the one-tap screen falls back to register, which the one-tap test
        // relies on for its first half.
        PhoneNumberAuthHelper.setCarrierToken(null);
        server.setInit("1", "");
        server.setForceUpdate(null, null);
        for (String key : new String[]{"disable_emulator_register", "disable_quick_register", "disable_register"}) {
            server.setExternalArg(key, "0");
        }
        for (String key : new String[]{"flash_login_client_key", "flash_login_provider", "user_agreement_url", "user_privacy_url"}) {
            server.setExternalArg(key, "");
        }
    }

    // ---- helpers ----

    private Activity startGame() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NQPlatform.getInstance().nqInitSdk(game, callBack);
        NQPlatform.getInstance().nqOnCreate(game, null);
        // NQAccountManager keeps the files folder of the first application it met, once per process
        setStatic(NQAccountManager.class, "mDirFile", new File(game.getFilesDir(), "login_info"));
        setStatic(NQAccountManager.class, "mFile", new File(game.getFilesDir(), "login_info/login_info.ini"));
        // Waits for init's request and answer, so the callback already holds 1 and the channel
        // flags are set when the test goes on.
        settle();
        return game;
    }

    /**
     * Writes a static field by reflection, including private ones; set throws if the value does
     * not fit the field's type.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A game whose device registered before: nqLogin opens the login screen. */
    private Activity startReturningGame() throws Exception {
        Activity game = startGame();
        NQSharedPreferencesUtils.setParams(game, "nq_xml", "first_register", true);
        return game;
    }

    /** Runs the main looper until no request is in flight and every answer has been handled. */
    private static void settle() {
        // The same OkHttp client the SDK's Retrofit uses, so its dispatcher counts exactly the
        // SDK's calls.
        OkHttpClient client = (OkHttpClient) NQBaseRetrofitClient.getInstance().getDefaultRetrofit().callFactory();
        // Loops because handling one answer on the main thread may start another request; it ends
        // only when a looper pass leaves no call running.
        do {
            waitFor(() -> client.dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (client.dispatcher().runningCallsCount() > 0);
    }

    /**
     * Waits until something was started, then takes that Intent off the queue, so the next call
     * sees the next start.
     */
    private static Intent started(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails at once if the screen started a different activity from the one the test expects.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so any request the screen sends from those steps is
        // already under way.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.put(controller.get(), controller);
        return controller.get();
    }

    /** Once a screen has finished itself, the system destroys it. */
    private static void destroyed(Activity activity) {
        // The controller is taken out of the map before the lifecycle calls, so each screen is
        // destroyed at most once.
        waitFor(activity::isFinishing);
        opened.remove(activity).pause().stop().destroy();
    }

    private static int id(String name) {
        // Resolves the id by resource name through the SDK's own helper, so tests use the same
        // names as the layouts.
        return NQUtils.addRInfo(RuntimeEnvironment.getApplication(), "id", name);
    }

    private static String text(Activity activity, String viewId) {
        return ((TextView) activity.findViewById(id(viewId))).getText().toString();
    }

    private static void type(Activity activity, String viewId, String value) {
        ((EditText) activity.findViewById(id(viewId))).setText(value);
    }

    private static void click(Activity activity, String viewId) {
        activity.findViewById(id(viewId)).performClick();
        // Idles the main looper after the click so that posted work such as toasts, dialogs and
        // new starts has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment alert(Activity activity) {
        // Runs pending fragment commits so that a just-shown alert can be found by its tag at
        // once; returns null when no alert is showing.
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("nq_alert");
    }

    private static String alertText(Activity activity) {
        return ((TextView) alert(activity).getDialog().findViewById(id("cysdk_dialog_text"))).getText().toString();
    }

    private static int count(String ct, String ac) {
        // Counts the server's recorded requests for one controller and action pair.
        return server.requests(ct, ac).size();
    }

    private static Map<String, String> last(String ct, String ac) {
        // The newest request recorded for that pair.
        return last(server.requests(ct, ac));
    }

    /** Posts as the SDK does and returns the answer's data, or "code:message" when refused. */
    private static Object post(String url, Map<String, String> params, Class<?> type) {
        AtomicReference<Object> answer = new AtomicReference<>();
        NQResultHandler<Object> handler = new NQResultHandler<Object>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object data) {
                answer.set(data);
            }

            @Override
            public void getError(int errCode, String msg) {
                answer.set(errCode + ":" + msg);
            }
        };
        // Marked silent before sending, as in the CoreJobsTest handler, for these helper calls
        // that only read the answer.
        handler.setSilent(true);
        NQHttpRequestClient.sendPost(url, params, type, handler);
        // Returns only after one of the callbacks has run, so the caller can read the answer
        // straight away.
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** An account on the stand-in with a real name and, unless phone is null, a bound phone. Returns its rid. */
    private static String account(String username, String password, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // Registering yields the rid that the real-name and binding calls below need.
        String rid = ((NQLoginBean) post(BaseApi.NQ_DEFAULT_REGISTER, params, NQLoginBean.class)).getRid();
        params.clear();
        params.put("rid", rid);
        params.put("cname", NAME);
        params.put("idcard", ID_CARD);
        // A String answer means refused, so the real name must be accepted here.
        assertFalse(post(BaseApi.NQ_REAL_NAME, params, NQFcmBean.class) instanceof String);
        if (phone != null) {
            params.put("phone", phone);
            params.put("type", "1");
            post(BaseApi.NQ_SMS_SEND, params, Object.class);
            // The code is read back from what the server issued, so binding uses the right one.
            params.put("verify", server.smsCode(phone));
            assertFalse(post(BaseApi.NQ_BIND_PHONE, params, Object.class) instanceof String);
        }
        return rid;
    }

    /** The real-name screen the game activity opened: a valid name and ID card finish the login. */
    private void passRealName(Activity game) {
        // The real-name screen is started from the game activity, not from the login screen that
        // led there.
        NQFcmActivity fcm = open(NQFcmActivity.class, started(game));
        type(fcm, "cysdk_fcm_uname_edit", NAME);
        type(fcm, "cysdk_fcm_idcard_edit", ID_CARD);
        click(fcm, "cysdk_fcm_btn");
        // Login is complete only when 3 reaches the callback, which happens after the real name is
        // accepted.
        waitFor(() -> callBack.results.contains(3));
    }

    private NQRegisterActivity registerScreen(Activity game) {
        // Which screen nqLogin opens depends on first_register and the init config; open fails if
        // a different one appears.
        NQPlatform.getInstance().nqLogin();
        return open(NQRegisterActivity.class, started(game));
    }

    private NQLoginActivity loginScreen(Activity game) {
        NQPlatform.getInstance().nqLogin();
        return open(NQLoginActivity.class, started(game));
    }

    /** Logs in on the login screen with the account's name and password, the agreement ticked. */
    private NQLoginActivity passwordLogin(Activity game, String username, String password) {
        NQLoginActivity login = loginScreen(game);
        type(login, "cysdk_login_user_edit", username);
        type(login, "cysdk_login_pwd_edit", password);
        // The agreement box is ticked before the login button is clicked.
        click(login, "cysdk_login_checkbox");
        click(login, "cysdk_login_btn");
        return login;
    }

    /** Signs up on the register screen and returns the success screen it opened. */
    private NQRegSuccessActivity signUp(Activity game) {
        NQRegisterActivity reg = registerScreen(game);
        click(reg, "cysdk_reg_checkbox");
        click(reg, "cysdk_reg_btn");
        return open(NQRegSuccessActivity.class, started(reg));
    }

    /** Sends a code to the phone from the screen and waits until the stand-in has one. */
    private static String sendCode(Activity activity, String phoneId, String buttonId, String phone) {
        // Counted before the click, so the wait tracks this send only.
        int sent = count("sms", "send");
        type(activity, phoneId, phone);
        click(activity, buttonId);
        waitFor(() -> count("sms", "send") == sent + 1);
        // Lets the send's reply be handled, which starts the countdown, before the code is read
        // back.
        settle();
        return server.smsCode(phone);
    }

    // ---- job 1: init ----

    @Test
    public void initGetsOneAndTheServerConfig() throws Exception {
        // Init copies the external args: disable_register to isDisableRegister,
        // flash_login_client_key to shanyanSecret and the two URLs to the agreement fields.
        server.setExternalArg("disable_register", "1");
        server.setExternalArg("flash_login_client_key", "flash-key-1");
        server.setExternalArg("user_agreement_url", server.baseUrl() + "/agreement.html");
        server.setExternalArg("user_privacy_url", server.baseUrl() + "/privacy.html");
        startGame();
        // Exactly one result, 1, even though the config disables registering.
        assertEquals(Arrays.asList(1), callBack.results);
        assertTrue(NQChannelConstant.isDisableRegister);
        // Quick register stays off, because its arg keeps the 0 the after hook set.
        assertFalse(NQChannelConstant.isDisableQuickRegister);
        assertEquals("flash-key-1", NQChannelConstant.shanyanSecret);
        assertEquals(server.baseUrl() + "/agreement.html", NQChannelConstant.UserAgreement);
        assertEquals(server.baseUrl() + "/privacy.html", NQChannelConstant.PrivacyProtocol);
    }

    @Test
    public void initStatusZeroGetsTwoWithItsAlertAndEmptyUrlsFallBackToTheSdkParams() throws Exception {
        // A status of 0 makes init report 2 and show the server's message in an alert.
        server.setInit("0", "服务器维护中");
        Activity game = startGame();
        assertEquals(Arrays.asList(2), callBack.results);
        assertEquals("服务器维护中", alertText(game));
        // With the URL args empty, the agreement fields take the values from the SDK params.
        assertEquals(NQUtils.getSdkParamsStr(game, "NQ_YHXY"), NQChannelConstant.UserAgreement);
        assertEquals(NQUtils.getSdkParamsStr(game, "NQ_YSXY"), NQChannelConstant.PrivacyProtocol);
    }

    // ---- job 2: first login ----

    @Test
    public void firstLoginChecksUpdateReportsActivationAndOpensRegister() throws Exception {
        Activity game = startGame();
        int updates = count("info", "forceUpdate");
        int activations = count("system", "activateLogin");
        registerScreen(game);
        // The update check is already recorded when the screen opens, while activation may arrive
        // later and so is waited for.
        assertEquals(updates + 1, count("info", "forceUpdate"));
        waitFor(() -> count("system", "activateLogin") == activations + 1);
    }

    @Test
    public void forcedUpdateShowsItsDialogAndGoesNoFurther() throws Exception {
        // With an update URL set, nqLogin shows the update alert and stops there.
        server.setForceUpdate("https://download.example/game.apk", "请更新到新版本");
        Activity game = startGame();
        int activations = count("system", "activateLogin");
        NQPlatform.getInstance().nqLogin();
        waitFor(() -> alert(game) != null);
        settle();
        // getNextStartedActivity also removes the Intent it returns, so the download Intent read
        // below comes from the confirm click.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(activations, count("system", "activateLogin"));
        assertEquals("请更新到新版本", alertText(game));
        alert(game).getDialog().findViewById(id("cysdk_dialog_btn_confirm")).performClick();
        Intent download = shadowOf(game).getNextStartedActivity();
        // Confirming opens the download URL in a VIEW Intent.
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://download.example/game.apk", download.getDataString());
    }

    @Test
    public void loginScreenFollowsFlashKeyEmulatorAndDisableFlags() throws Exception {
        server.setExternalArg("flash_login_client_key", "flash-key-1");
        Activity game = startGame();
        NQPlatform.getInstance().nqLogin();
        // With a flash key set, nqLogin opens the one-tap screen first.
        assertEquals(NQAuthLoginActivity.class.getName(), started(game).getComponent().getClassName());

        // onCreate keeps that the build is an emulator's, and an emulator gets the register screen
        ShadowBuild.setFingerprint("generic/sdk_phone/emu:12");
        // onCreate is run again so that it stores the new fingerprint.
        NQPlatform.getInstance().nqOnCreate(game, null);
        registerScreen(game);

        // Disabling register through a fresh init sends nqLogin to the login screen, even on this
        // emulator build.
        server.setExternalArg("disable_register", "1");
        NQPlatform.getInstance().nqInitSdk(game, callBack);
        settle();
        loginScreen(game);
    }

    // ---- job 3: quick sign-up ----

    @Test
    public void quickSignUpRegistersShowsTheAccountSavesTheScreenshotAndLogsIn() throws Exception {
        Activity game = startGame();
        NQRegisterActivity reg = registerScreen(game);
        // The screen fills in a generated account and password, each "cp" followed by six
        // lowercase letters or digits.
        String account = text(reg, "cysdk_reg_user_edit");
        String password = text(reg, "cysdk_reg_pwd_edit");
        assertTrue(account, account.matches("cp[a-z0-9]{6}"));
        assertTrue(password, password.matches("cp[a-z0-9]{6}"));

        int registers = count("user", "register");
        // Without the agreement ticked, the click raises an alert and no register request is sent.
        click(reg, "cysdk_reg_btn");
        assertNotNull(alert(reg));
        settle();
        assertEquals(registers, count("user", "register"));

        // Once the alert is confirmed, the same button sends the register.
        alert(reg).getDialog().findViewById(id("cysdk_dialog_btn_confirm")).performClick();
        int reports = count("user", "registerReport");
        click(reg, "cysdk_reg_btn");
        NQRegSuccessActivity success = open(NQRegSuccessActivity.class, started(reg));
        // The register screen finishes itself as the success screen opens.
        assertTrue(reg.isFinishing());
        assertEquals(account, server.requests("user", "register").get(registers).get("username"));
        waitFor(() -> count("user", "registerReport") == reports + 1);
        assertEquals(account, text(success, "cysdk_tv_account"));
        assertEquals(password, text(success, "cysdk_tv_password"));
        // The button counts down from 6, and 5 may already show when it is read.
        assertTrue(text(success, "cysdk_btn_in_game").matches("进入游戏\\([56]\\)"));
        // Still open at 5 s and closed at 6 s, so the screen closes itself after 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(success.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(success.isFinishing());
        assertEquals("账号密码保存至手机相册！", ShadowToast.getTextOfLatestToast());
        // Closing saves a screenshot to the public Pictures folder; its size equals the decor
        // view's, so it captures the whole window.
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        Bitmap shot = BitmapFactory.decodeFile(pictures[0].getPath());
        assertEquals(success.getWindow().getDecorView().getWidth(), shot.getWidth());
        assertEquals(success.getWindow().getDecorView().getHeight(), shot.getHeight());

        // a new account has no real name yet
        passRealName(game);
        assertEquals(Arrays.asList(1, 3), callBack.results);
        // The user handed to the game carries the login state the SDK keeps in NQSdkConstant.
        assertEquals(NQSdkConstant.UID, callBack.user.getUid());
        assertEquals(NQSdkConstant.AUTO_TOKEN, callBack.user.getToken());
        assertEquals(account, callBack.user.getUserName());
    }

    // ---- job 4: account login ----

    @Test
    public void accountLoginWithTheRightPasswordLogsIn() throws Exception {
        Activity game = startReturningGame();
        // The account has a real name but no phone, so login passes through the login notice.
        String rid = account("player04", "secret04", null);
        NQLoginActivity login = passwordLogin(game, "player04", "secret04");
        // the notice tells the account has no phone yet and hands the login on after 4 s (a Timer)
        waitFor(() -> callBack.results.contains(3));
        assertEquals(rid, callBack.user.getUid());
        assertTrue(login.isFinishing());
        // The account that logged in is saved first in the login history.
        assertEquals("player04", NQAccountManager.getLoginInfoFromSDCard().get(0).getUser());
    }

    @Test
    public void wrongPasswordIsRefusedAndEmptyFieldsSendNothing() throws Exception {
        Activity game = startReturningGame();
        account("player14", "secret14", null);
        NQLoginActivity login = loginScreen(game);
        // Ticked first, so that the empty-field check, not the agreement, is what stops this
        // click.
        click(login, "cysdk_login_checkbox");
        int logins = count("user", "login");
        click(login, "cysdk_login_btn");
        assertEquals("账号或密码不能为空!", ShadowToast.getTextOfLatestToast());
        settle();
        // Empty fields send no login request.
        assertEquals(logins, count("user", "login"));

        type(login, "cysdk_login_user_edit", "player14");
        type(login, "cysdk_login_pwd_edit", "wrong-one");
        click(login, "cysdk_login_btn");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // A refused password leaves only init's 1 and keeps the screen open.
        assertEquals(Arrays.asList(1), callBack.results);
        assertFalse(login.isFinishing());
    }

    @Test
    public void historyListsSavedAccountsAndDeletesOneAndTheEyeTogglesThePassword() throws Exception {
        Activity game = startReturningGame();
        // Saved in this order, the later account pre-fills the name field.
        NQAccountManager.addLoginInfoToSDCard(game, "older01", "pw-older");
        NQAccountManager.addLoginInfoToSDCard(game, "newer02", "pw-newer");
        NQLoginActivity login = loginScreen(game);
        assertEquals("newer02", text(login, "cysdk_login_user_edit"));
        assertEquals(View.VISIBLE, login.findViewById(id("cysdk_login_down_ttf")).getVisibility());

        click(login, "cysdk_login_down_ttf");
        ListView list = login.findViewById(id("cysdk_login_down_list"));
        // Makes the ListView create its rows so they can be clicked.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // Row 0 holds older01, so the list runs oldest first while the pre-fill takes the newest.
        list.getChildAt(0).performClick();
        assertEquals("older01", text(login, "cysdk_login_user_edit"));
        assertEquals("pw-older", text(login, "cysdk_login_pwd_edit"));

        click(login, "cysdk_login_down_ttf");
        shadowOf(list).populateItems();
        // Deleting older01's row clears the name field and removes it from the saved file, leaving
        // only newer02.
        list.getChildAt(0).findViewById(id("cysdk_down_item_del")).performClick();
        assertEquals("", text(login, "cysdk_login_user_edit"));
        List<String> saved = new ArrayList<>();
        for (NQLoginInfoBean info : NQAccountManager.getLoginInfoFromSDCard()) saved.add(info.getUser());
        assertEquals(Arrays.asList("newer02"), saved);

        EditText password = login.findViewById(id("cysdk_login_pwd_edit"));
        // Each click switches the password between shown and hidden.
        click(login, "cysdk_login_show_text");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, "cysdk_login_show_text");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void savedTokenLogsInWhenTheScreenFirstOpensAndAnOldOneGoesToPhoneLogin() throws Exception {
        Activity game = startReturningGame();
        String rid = account("player24", "secret24", null);
        Map<String, String> params = new HashMap<>();
        params.put("username", "player24");
        params.put("password", "secret24");
        // The token from an account login is saved both in the history and as auto_token, which
        // the login screen reads.
        String token = ((NQLoginBean) post(BaseApi.NQ_ACCOUNT_LOGIN, params, NQLoginBean.class)).getToken();
        NQAccountManager.addLoginInfoToSDCard(game, "player24", token);
        NQSharedPreferencesUtils.setParams(game, "nq_xml", "auto_token", token);

        int tokenLogins = count("user", "tokenLogin");
        NQLoginActivity login = loginScreen(game);
        // On its first open the screen logs in at once with the saved token, without a click.
        waitFor(() -> callBack.results.contains(3));
        assertEquals(token, server.requests("user", "tokenLogin").get(tokenLogins).get("token"));
        assertEquals(rid, callBack.user.getUid());
        assertTrue(login.isFinishing());

        // later in the run the screen waits for the user
        loginScreen(game);
        settle();
        // No new tokenLogin, so the screen tries auto login only on its first open in a run.
        assertEquals(tokenLogins + 1, count("user", "tokenLogin"));

        // a token the server no longer knows sends the user to phone login
        NQChannelConstant.isFirstLogin = false;
        NQSharedPreferencesUtils.setParams(game, "nq_xml", "auto_token", "expired-token");
        login = loginScreen(game);
        assertEquals(NQPhoneLoginActivity.class.getName(), started(login).getComponent().getClassName());
        // The rejected token is cleared from preferences, so it is not tried again.
        assertEquals("", NQSharedPreferencesUtils.getString(game, "nq_xml", "auto_token"));
    }

    // ---- job 5: phone login ----

    @Test
    public void phoneLoginSendsACodeCountsDownAndLogsIn() throws Exception {
        Activity game = startGame();
        // The phone is bound to the account first, so phone login finds that account.
        String rid = account("player05", "secret05", "13800000005");
        NQRegisterActivity reg = registerScreen(game);
        click(reg, "cysdk_reg_phone_box");
        NQPhoneLoginActivity phone = open(NQPhoneLoginActivity.class, started(reg));

        String code = sendCode(phone, "cysdk_phone_reg_phone_edit", "cysdk_phone_reg_getphonecode_txt", "13800000005");
        // A send from phone login carries type "free".
        assertEquals("free", last("sms", "send").get("type"));
        TextView getCode = phone.findViewById(id("cysdk_phone_reg_getphonecode_txt"));
        assertFalse(getCode.isEnabled());
        // Right after sending, the button is disabled and shows the 60 second countdown; 59 may
        // already show.
        assertTrue(getCode.getText().toString().matches("(60|59)秒"));
        // Disabled for the full 60 s and enabled again at 60 s with its original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        type(phone, "cysdk_phone_reg_phonecode_edit", code);
        click(phone, "cysdk_phone_reg_checkbox");
        click(phone, "cysdk_phone_reg_btn");
        waitFor(() -> callBack.results.contains(3));
        assertEquals(rid, callBack.user.getUid());
        assertTrue(phone.isFinishing());
    }

    @Test
    public void phoneLoginWithAWrongCodeIsRefused() throws Exception {
        Activity game = startReturningGame();
        NQLoginActivity login = loginScreen(game);
        click(login, "cysdk_shanyan_phone_box");
        NQPhoneLoginActivity phone = open(NQPhoneLoginActivity.class, started(login));
        String code = sendCode(phone, "cysdk_phone_reg_phone_edit", "cysdk_phone_reg_getphonecode_txt", "13800000015");
        // Any code except the issued one: if the issued code is 000000, then 000001 is typed
        // instead.
        type(phone, "cysdk_phone_reg_phonecode_edit", code.equals("000000") ? "000001" : "000000");
        click(phone, "cysdk_phone_reg_checkbox");
        click(phone, "cysdk_phone_reg_btn");
        waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // The refused code leaves only init's 1, and the screen stays open.
        assertEquals(Arrays.asList(1), callBack.results);
        assertFalse(phone.isFinishing());
    }

    // ---- job 6: one-tap ----

    @Test
    public void oneTapFallsBackToRegisterWithoutACarrierAndLogsInWithItsToken() throws Exception {
        server.setExternalArg("flash_login_client_key", "flash-key-1");
        Activity game = startGame();
        NQPlatform.getInstance().nqLogin();
        NQAuthLoginActivity auth = open(NQAuthLoginActivity.class, started(game));
        // Without a carrier token the one-tap screen starts register straight away.
        assertEquals(NQRegisterActivity.class.getName(), started(auth).getComponent().getClassName());
        destroyed(auth);

        String rid = account("player06", "secret06", "13800000006");
        String carrierToken = server.issueCarrierToken("13800000006");
        // With a token the server issued for a bound phone, the one-tap screen logs in with no
        // click at all.
        PhoneNumberAuthHelper.setCarrierToken(carrierToken);
        NQPlatform.getInstance().nqLogin();
        auth = open(NQAuthLoginActivity.class, started(game));
        waitFor(() -> callBack.results.contains(3));
        settle();
        // the carrier's page took the screen's own layout, and it is closed once logged in
        assertEquals(View.GONE, auth.findViewById(id("cysdk_acth_login_view")).getVisibility());
        assertNull(shownView("cysdk_shanyan_gologin_box"));
        // The flashLogin request's token contains the carrier token rather than equalling it.
        assertTrue(last("user", "flashLogin").get("token").contains(carrierToken));
        assertEquals(rid, callBack.user.getUid());
        assertTrue(auth.isFinishing());
    }

    // ---- job 7: real name ----

    @Test
    public void ageZeroGoesThroughRealNameWhichChecksTheIdCard() throws Exception {
        Activity game = startReturningGame();
        NQLoginActivity login = loginScreen(game);
        click(login, "cysdk_shanyan_phone_box");
        NQPhoneLoginActivity phone = open(NQPhoneLoginActivity.class, started(login));
        // A phone with no account behind it yet leads on to the real-name screen, which is opened
        // from the game.
        type(phone, "cysdk_phone_reg_phonecode_edit",
                sendCode(phone, "cysdk_phone_reg_phone_edit", "cysdk_phone_reg_getphonecode_txt", "13800000007"));
        click(phone, "cysdk_phone_reg_checkbox");
        click(phone, "cysdk_phone_reg_btn");
        NQFcmActivity fcm = open(NQFcmActivity.class, started(game));

        int realNames = count("user", "realName");
        type(fcm, "cysdk_fcm_uname_edit", NAME);
        // An ID card shorter than 18 characters is refused on the device, and no request is sent.
        type(fcm, "cysdk_fcm_idcard_edit", "1101051949");
        click(fcm, "cysdk_fcm_btn");
        assertEquals("请输入真实姓名和18位身份证号!", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(realNames, count("user", "realName"));

        // eighteen digits with a wrong check digit: the server refuses it
        type(fcm, "cysdk_fcm_idcard_edit", "110105194912310021");
        click(fcm, "cysdk_fcm_btn");
        waitFor(() -> "身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));

        type(fcm, "cysdk_fcm_idcard_edit", ID_CARD);
        click(fcm, "cysdk_fcm_btn");
        waitFor(() -> callBack.results.contains(3));
        // Refused attempts send nothing to the game, so the only results are init's 1 and the
        // final 3.
        assertEquals(Arrays.asList(1, 3), callBack.results);
        Map<String, String> sent = last("user", "realName");
        assertEquals(NAME, sent.get("cname"));
        assertEquals(ID_CARD, sent.get("idcard"));
        assertEquals(callBack.user.getUid(), sent.get("rid"));
        assertTrue(fcm.isFinishing());
    }

    // ---- job 8: bind phone ----

    @Test
    public void signUpSuccessScreenBindsAPhone() throws Exception {
        Activity game = startGame();
        NQRegSuccessActivity success = signUp(game);
        // The success screen's bind link opens the bind-phone screen.
        click(success, "cysdk_tv_bind_phone");
        NQBindPhoneActivity bind = open(NQBindPhoneActivity.class, started(success));
        String code = sendCode(bind, "cysdk_bind_phone_edit", "cysdk_bind_getphonecode_ttf", "13800000008");
        // The send button stays disabled during the countdown.
        assertFalse(bind.findViewById(id("cysdk_bind_getphonecode_ttf")).isEnabled());
        type(bind, "cysdk_bind_phonecode_edit", code);
        click(bind, "cysdk_bind_phone_btn");
        // Binding finishes the screen and sets NQIsBindPhone, but the game gets no login result
        // from this path.
        destroyed(bind);
        assertTrue(NQSdkConstant.NQIsBindPhone);
        assertEquals("绑定手机成功！", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = last("user", "bind");
        assertEquals("13800000008", sent.get("phone"));
        assertEquals(NQSdkConstant.UID, sent.get("rid"));
        assertEquals(Arrays.asList(1), callBack.results);
    }

    @Test
    public void loginNoticeBindsThePhoneThenHandsTheLoginOnAndAWrongCodeIsRefused() throws Exception {
        Activity game = startReturningGame();
        String rid = account("player18", "secret18", null);
        NQLoginActivity login = passwordLogin(game, "player18", "secret18");
        // The notice is a popup window, so its views are found through shownView and not through
        // the activity.
        waitFor(() -> shownView("cysdk_autologin_btn") != null);
        assertEquals("player18 | 暂未绑定手机", ((TextView) shownView("cysdk_autologin_content")).getText().toString());
        shownView("cysdk_autologin_btn").performClick();
        NQBindPhoneActivity bind = open(NQBindPhoneActivity.class, started(login));
        // Opening bind from the notice finishes the login screen.
        assertTrue(login.isFinishing());

        String code = sendCode(bind, "cysdk_bind_phone_edit", "cysdk_bind_getphonecode_ttf", "13800000018");
        type(bind, "cysdk_bind_phonecode_edit", code.equals("000000") ? "000001" : "000000");
        click(bind, "cysdk_bind_phone_btn");
        waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the bind flag unset and the screen open for another try.
        assertFalse(NQSdkConstant.NQIsBindPhone);

        type(bind, "cysdk_bind_phonecode_edit", code);
        click(bind, "cysdk_bind_phone_btn");
        destroyed(bind);
        // Binding from the notice hands the login on, so 3 reaches the game.
        assertEquals(Arrays.asList(1, 3), callBack.results);
        assertTrue(NQSdkConstant.NQIsBindPhone);
        assertEquals(rid, callBack.user.getUid());
    }

    @Test
    public void ageZeroLoginClosingTheNoticesBindScreenGoesThroughRealName() throws Exception {
        Activity game = startReturningGame();
        Map<String, String> params = new HashMap<>();
        params.put("username", "player28");
        params.put("password", "secret28");
        // Registered with no real name, so after login the real-name screen follows.
        post(BaseApi.NQ_DEFAULT_REGISTER, params, NQLoginBean.class);
        NQLoginActivity login = passwordLogin(game, "player28", "secret28");
        waitFor(() -> shownView("cysdk_autologin_btn") != null);
        shownView("cysdk_autologin_btn").performClick();
        NQBindPhoneActivity bind = open(NQBindPhoneActivity.class, started(login));
        // Closing the bind screen without binding gives the game no result yet; the real-name
        // screen is then started from the game.
        click(bind, "cysdk_bind_close_ttf");
        destroyed(bind);
        assertEquals(Arrays.asList(1), callBack.results);
        int realNames = count("user", "realName");
        passRealName(game);
        assertEquals(Arrays.asList(1, 3), callBack.results);
        assertEquals(callBack.user.getUid(), last("user", "realName").get("rid"));
        assertEquals(realNames + 1, count("user", "realName"));
    }

    /** A view shown in any of the app's windows, popups included; null when none shows it. */
    private static View shownView(String viewId) {
        // WindowManagerGlobal lists the root of every window, popups included, which an activity's
        // own findViewById cannot reach.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = root.findViewById(id(viewId));
            // isShown requires the view and all its ancestors to be visible and attached, so a
            // view in a dismissed popup is skipped.
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    // ---- job 9: closing and agreements ----

    @Test
    public void closingALoginScreenGivesFourWithoutAToastAndAgreementLinksOpenTheirPages() throws Exception {
        server.setExternalArg("user_agreement_url", server.baseUrl() + "/agreement.html");
        server.setExternalArg("user_privacy_url", server.baseUrl() + "/privacy.html");
        Activity game = startGame();
        NQRegisterActivity reg = registerScreen(game);

        // Each agreement link opens a web page from the game activity, with its title and the URL
        // from init's config.
        click(reg, "cysdk_user_yhxy");
        NQWebViewActivity page = open(NQWebViewActivity.class, started(game));
        assertEquals("用户协议", text(page, "nqsdk_web_title_tv"));
        assertEquals(server.baseUrl() + "/agreement.html", shadowOf((WebView) page.findViewById(id("nqsdk_web_wv"))).getLastLoadedUrl());
        click(reg, "cysdk_user_yszc");
        page = open(NQWebViewActivity.class, started(game));
        assertEquals("隐私政策", text(page, "nqsdk_web_title_tv"));
        assertEquals(server.baseUrl() + "/privacy.html", shadowOf((WebView) page.findViewById(id("nqsdk_web_wv"))).getLastLoadedUrl());

        // Toasts are cleared so that any toast caused by closing would show up.
        ShadowToast.reset();
        click(reg, "cysdk_reg_close_ttf");
        // Closing the screen gives 4 after init's 1 and passes no user.
        assertEquals(Arrays.asList(1, 4), callBack.results);
        assertNull(callBack.user);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(reg.isFinishing());
    }
}
