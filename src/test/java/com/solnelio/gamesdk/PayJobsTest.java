/*
 * Robolectric tests drive the SDK's pay flows against a test server, from a game activity through
 * the pay screens, the web pay page, platform-coin pay, the coupon list and the delayed check of
 * cached orders. Each test starts a game with startGame, registers a fresh account with login,
 * seeds the server with a product, coins or coupons, and then calls nqPay or opens a screen
 * directly. Screens are brought up one at a time by taking the intent the previous screen started
 * and building that activity, so results must be fed back by hand. Assertions read the server's
 * recorded request parameters, toasts, view text, the callback's result codes and the
 * "pay_list_order" preferences.
 */
package com.solnelio.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.solnelio.gamesdk.common.model.net.BaseApi;
import com.solnelio.gamesdk.common.model.protocol.beans.NQLoginBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPayCashCouponBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQPaymentInfoBean;
import com.solnelio.gamesdk.common.model.protocol.beans.NQProductInfoBean;
import com.solnelio.gamesdk.common.model.protocol.params.PayParams;
import com.solnelio.gamesdk.common.network.request.NQHttpRequestClient;
import com.solnelio.gamesdk.common.network.request.NQResultHandler;
import com.solnelio.gamesdk.constant.NQChannelConstant;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQPayManager;
import com.solnelio.gamesdk.ui.activity.CashCouponListActivity;
import com.solnelio.gamesdk.ui.activity.NQPayActivity;
import com.solnelio.gamesdk.ui.activity.NQPayActivity2;
import com.solnelio.gamesdk.ui.activity.NQPayWebActivity;
import com.solnelio.gamesdk.ui.activity.NQPlatformCoinPay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayJobsTest extends SdkTestBase {

    /**
     * Records each result code the SDK passes back. startGame waits for 1 in it, and the pay tests
     * wait for 5 or 6.
     */
    private final RecordingCallBack callBack = new RecordingCallBack();

    /**
     * Every test's application registers one more NQEventReporters with the shared registry, so
     * only this test's one is kept; the pay screens' one-second click guards are static and read
     * the wall clock, so they start open.
     */
    @Before
    public void resetPayState() throws Exception {
        openClickGuards();
    }

    /**
     * Zeroes the static mLastClickTime of all three pay screens, so the next click on each passes
     * its one-second guard. Without this, a click soon after a click in an earlier test could be
     * ignored.
     */
    private static void openClickGuards() throws Exception {
        for (Class<?> screen : new Class<?>[]{NQPayActivity.class, NQPayActivity2.class, NQPlatformCoinPay.class}) {
            field(screen, "mLastClickTime").setLong(null, 0L);
        }
    }

    /**
     * Reflection lookup that also opens private fields. Passing null to setLong works only because
     * the click-time fields are static.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // ---- job 1 ----

    @Test
    public void payBeforeLoginShowsToastAndSendsNothing() {
        Activity game = startGame();
        // Counts the product queries made so far, so the later equal count proves nqPay sent no
        // query for a user who is not logged in.
        int queries = server.requests("pay", "product").size();
        NQPlatform.getInstance().nqPay(order("nobody", "gem-any", "6"));
        drainRequests();
        assertEquals("未登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(queries, server.requests("pay", "product").size());
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
    }

    // ---- job 2 ----

    @Test
    public void alipayOrderOpensItsPageAndAnUnpaidReturnGives6AndKeepsTheOrder() {
        Activity game = startGame();
        String rid = login();
        server.putProduct("gem60", "5.00", "alipay", "wxpay");
        NQPlatform.getInstance().nqPay(order(rid, "gem60", "6"));
        NQPayActivity2 pay = open(game, NQPayActivity2.class);

        // The server's 5.00 price is shown here, not the order's amount of 6. The next test shows
        // that without a server price the order's 6 appears as "¥ 6.00 ".
        assertEquals("¥ 5.00 ", this.<TextView>view(pay, "cysdk_pay_amount_txt").getText().toString());
        assertEquals(View.VISIBLE, view(pay, "cysdk_alipay_ll_pay").getVisibility());
        assertEquals(View.VISIBLE, view(pay, "cysdk_wechat_ll_pay").getVisibility());
        assertEquals(View.GONE, view(pay, "cysdk_pay_cypay").getVisibility());

        view(pay, "cysdk_alipay_ll_pay").performClick();
        ShadowActivity.IntentForResult page = startedForResult(pay);
        Map<String, String> sent = last(server.requests("pay", "order"));
        assertEquals("alipay", sent.get("paytype"));
        assertEquals(rid, sent.get("rid"));
        assertEquals("gem60", sent.get("productid"));
        String cno = cachedOrders();
        // Cached orders are stored as each order number followed by "&&". With one order the
        // stored value is "NQ...&&", so removing the last two characters gives the number the page
        // URL is built from.
        assertTrue(cno, cno.startsWith("NQ") && cno.endsWith("&&"));
        cno = cno.substring(0, cno.length() - 2);
        assertEquals(1916, page.requestCode);
        assertEquals(server.baseUrl() + "/pay/" + cno + ".html", loadedUrl(page.intent));

        // The web page returned RESULT_CANCELED while the server still reports the order unpaid.
        // The screen reports 6, keeps the order cached and finishes.
        shadowOf(pay).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> callBack.results.contains(6));
        assertEquals(cno + "&&", cachedOrders());
        assertEquals("请检查商品是否到账！", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void orderMarkedPaidGives5OnReturnAndIsRemoved() {
        Activity game = startGame();
        String rid = login();
        server.putProduct("gem61", null, "alipay");
        NQPlatform.getInstance().nqPay(order(rid, "gem61", "6"));
        NQPayActivity2 pay = open(game, NQPayActivity2.class);
        view(pay, "cysdk_alipay_ll_pay").performClick();
        ShadowActivity.IntentForResult page = startedForResult(pay);
        String cno = cachedOrders().replace("&&", "");

        // The order is marked paid before the page's result is delivered, so the status check that
        // follows finds it paid. The test then expects 5 instead of 6 and an empty cache.
        server.markPaid(cno);
        shadowOf(pay).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> callBack.results.contains(5));
        assertFalse(callBack.results.contains(6));
        assertEquals("", cachedOrders());
    }

    @Test
    public void wechatPageOpensWithoutResultAtTheFullPriceWhenNoDiscount() {
        Activity game = startGame();
        String rid = login();
        server.putProduct("gem62", null, "wxpay");
        NQPlatform.getInstance().nqPay(order(rid, "gem62", "6"));
        NQPayActivity2 pay = open(game, NQPayActivity2.class);
        assertEquals("¥ 6.00 ", this.<TextView>view(pay, "cysdk_pay_amount_txt").getText().toString());
        assertEquals(View.GONE, view(pay, "cysdk_alipay_ll_pay").getVisibility());

        view(pay, "cysdk_wechat_ll_pay").performClick();
        ShadowActivity.IntentForResult page = startedForResult(pay);
        // A request code of -1 is how Robolectric records a plain startActivity. So the WeChat
        // page is started without asking for a result, and the pay screen stays open.
        assertEquals(-1, page.requestCode);
        assertTrue(page.intent.getBooleanExtra("type", false));
        assertTrue(loadedUrl(page.intent).endsWith(cachedOrders().replace("&&", "") + ".html"));
        assertFalse(pay.isFinishing());

        // The WeChat page is built from the captured intent and run through pause, stop and
        // destroy, to check that destroying the activity also destroys its WebView.
        ActivityController<NQPayWebActivity> web = Robolectric.buildActivity(NQPayWebActivity.class, page.intent).setup();
        WebView webView = web.get().findViewById(web.get().resourceId("nqsdk_common_web_wv", "id"));
        web.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void unknownProductIsRefusedWithTheServerMessage() {
        Activity game = startGame();
        String rid = login();
        NQPlatform.getInstance().nqPay(order(rid, "no-such-gem", "6"));
        // No product is seeded, so the server answers with an error message. That message must
        // appear as a toast, and no pay screen may be started.
        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        drainRequests();
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
    }

    // ---- job 3 ----

    @Test
    public void platformCoinsShowBalanceAndPay() {
        NQPlatformCoinPay coins = openCoinPay(10);
        // The order amount of 6 is shown as the float 6.0. The balance line, checked in
        // openCoinPay, is shown with two decimals.
        assertEquals("平台币消耗:6.0", this.<TextView>view(coins, "ysdk_coin_platform_consume").getText().toString());

        view(coins, "cysdk_coin_platform_pay").performClick();
        // With 10 coins against a price of 6, the cost request succeeds. Both the coin screen and
        // the pay screen that opened it must finish.
        waitFor(() -> "支付成功，请检查是否到账！".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = last(server.requests("pay", "coinPlatformCost"));
        assertEquals("coinplatformpay", sent.get("paytype"));
        assertEquals("6", sent.get("price"));
        assertTrue(coins.isFinishing());
        assertTrue(coinsOpenedFrom.isFinishing());
    }

    @Test
    public void tooFewCoinsAreRefusedWithTheServerMessage() {
        // Five coins is below the price of 6, so the server refuses. The toast carries its
        // message, and neither screen may finish.
        NQPlatformCoinPay coins = openCoinPay(5);
        view(coins, "cysdk_coin_platform_pay").performClick();
        waitFor(() -> "平台币余额不足".equals(ShadowToast.getTextOfLatestToast()));
        drainRequests();
        assertFalse(coins.isFinishing());
        assertFalse(coinsOpenedFrom.isFinishing());
    }

    /**
     * Set by openCoinPay to the pay screen that launched the coin screen, so a test can check
     * whether that screen finishes too.
     */
    private NQPayActivity2 coinsOpenedFrom;

    /** A logged-in game pays for a 6.00 product offering coins, with this many coins given. */
    private NQPlatformCoinPay openCoinPay(int given) {
        Activity game = startGame();
        String rid = login();
        server.putProduct("gem63", null, "coinplatformpay", "alipay");
        server.giveCoins(rid, given);
        NQPlatform.getInstance().nqPay(order(rid, "gem63", "6"));
        NQPayActivity2 pay = open(game, NQPayActivity2.class);
        // The coin option is visible only because the product lists "coinplatformpay". The coin
        // screen then loads the balance asynchronously, which is why the balance text is waited
        // for rather than read at once.
        view(pay, "cysdk_pay_cypay").performClick();
        NQPlatformCoinPay coins = open(pay, NQPlatformCoinPay.class);
        coinsOpenedFrom = pay;
        String balance = "平台币余额:" + given + ".00";
        waitFor(() -> balance.equals(this.<TextView>view(coins, "cysdk_coin_platform_balance").getText().toString()));
        return coins;
    }

    // ---- job 4 ----

    @Test
    public void couponChosenOnThePayScreenIsShownAndSentAndAnEmulatorShowsTheOrderAsQrCode() throws Exception {
        // With this hardware value set, the WeChat order is expected to appear as a QR code on the
        // pay screen instead of a started page. The last assertion checks that no activity is
        // started.
        ShadowBuild.setHardware("ranchu");
        Activity game = startGame();
        String rid = login();
        server.putProduct("gem64", null, "alipay", "wxpay");
        String coupon = server.giveCoupon(rid, "2 off", "5", "2");
        NQPayActivity pay = openPayScreen(game, rid, "gem64");

        CashCouponListActivity list = chooseCoupons(pay);
        ListView rows = view(list, "cysdk_cash_coupon_list");
        // The adapter's first row is built by hand, because the ListView in a Robolectric activity
        // may not have laid out any child views to click.
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(list.resourceId("cysdk_cash_coupon_item", "id")).performClick();
        view(list, "cycsdk_cash_button").performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not pass a result between activities built separately. The list's
        // result code and intent are handed to the pay screen's onActivityResult directly.
        shadowOf(pay).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("-2.00元", this.<TextView>view(pay, "cysdk_cash_coupon_minus").getText().toString());
        // The product price of 6 minus the coupon's 2 gives 4.0, shown with one decimal. The
        // coupon line itself uses two decimals.
        assertEquals("¥ 4.0 ", this.<TextView>view(pay, "cysdk_pay_money").getText().toString());

        view(pay, "cysdk_wechat_ll_pay").performClick();
        openClickGuards(); // the user takes more than the guarded second before pressing pay
        view(pay, "cysdk_cash_pay_button").performClick();
        ImageView qr = view(pay, "cysdk_qrcode");
        waitFor(() -> qr.getVisibility() == View.VISIBLE);
        Map<String, String> sent = last(server.requests("pay", "order"));
        assertEquals(coupon, sent.get("couponuserid"));
        assertEquals("wxpay", sent.get("paytype"));
        String cno = cachedOrders().replace("&&", "");
        // The QR bitmap must decode to the same page URL the web page would load for this order's
        // number.
        assertEquals(server.baseUrl() + "/pay/" + cno + ".html", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertNull(shadowOf(pay).peekNextStartedActivityForResult());
    }

    @Test
    public void couponListOffersOnlyUnusedCouponsWithinThePrice() {
        Activity game = startGame();
        String rid = login();
        server.putProduct("gem65", null, "alipay", "wxpay");
        String usable = server.giveCoupon(rid, "2 off", "5", "2");
        // This coupon's 10 exceeds the 6.00 price, so it must not be offered.
        server.giveCoupon(rid, "3 off", "10", "3");
        String used = server.giveCoupon(rid, "1 off", "5", "1");
        // Spending this coupon on an order the server marks paid counts it as used. Only the "2
        // off" coupon should remain in the list.
        server.markPaid(createOrder(game, rid, "gem65", used));

        NQPayActivity pay = openPayScreen(game, rid, "gem65");
        ListView rows = view(chooseCoupons(pay), "cysdk_cash_coupon_list");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(usable, ((NQPayCashCouponBean.Coupon) rows.getAdapter().getItem(0)).getCouponuserid());
    }

    @Test
    public void withNoCouponsTheListButtonOpensTheFollowAccountPage() {
        Activity game = startGame();
        String rid = login();
        server.putProduct("gem67", null, "alipay");
        // A static value that every later test in the same JVM also sees. The account has no
        // coupons, so the list's button opens this URL as the next started intent's data.
        NQChannelConstant.NQToWechatUrl = "https://mp.example/follow";
        CashCouponListActivity list = chooseCoupons(openPayScreen(game, rid, "gem67"));
        view(list, "cycsdk_cash_button").performClick();
        assertEquals(NQChannelConstant.NQToWechatUrl, shadowOf(list).getNextStartedActivity().getDataString());
    }

    /** The game starts the pay screen itself with the product as the server prices it. */
    private NQPayActivity openPayScreen(Activity game, String rid, String productId) {
        HashMap<String, String> query = new HashMap<>();
        query.put("productid", productId);
        query.put("product_name", "gems");
        query.put("price", "6");
        // The product is queried from the server as nqPay would query it. The bean is passed
        // straight to startThisActivity, skipping NQPayActivity2.
        NQProductInfoBean product = post(game, BaseApi.NQ_QUERY_PRODUCT, query, NQProductInfoBean.class);
        NQPayActivity.startThisActivity(game, product, order(rid, productId, "6"));
        NQPayActivity pay = open(game, NQPayActivity.class);
        drainRequests();
        return pay;
    }

    private CashCouponListActivity chooseCoupons(NQPayActivity pay) {
        view(pay, "cysdk_cash_list").performClick();
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        // The coupon list is started for result with request code 20, and the pay screen expects
        // that code when the result comes back.
        assertEquals(20, started.requestCode);
        return Robolectric.buildActivity(CashCouponListActivity.class, started.intent).setup().get();
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, with the width as the stride, into a luminance
     * source. The hybrid binarizer and MultiFormatReader then read it. decode throws if no barcode
     * is found, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    // ---- job 5 ----

    @Test
    public void cachedOrdersAreCheckedAfterTheDelayAndPaidOnesRemoved() {
        Activity game = startGame();
        String rid = login();
        server.putProduct("gem66", null, "alipay");
        String paid = createOrder(game, rid, "gem66", "");
        String unpaid = createOrder(game, rid, "gem66", "");
        // Both numbers are saved into the "pay_list_order" cache in this order. The delayed check
        // queries them in the same order, as the assertions on the recorded cno values show.
        NQPayManager.getInstance().saveData(paid);
        NQPayManager.getInstance().saveData(unpaid);
        server.markPaid(paid);
        int checks = server.requests("pay", "statusNew").size();

        NQPayManager.getInstance().queryCacheOrder();
        // queryCacheOrder schedules its first check on the main looper. Idling 179 seconds must
        // send no status request, and one more second must send the first. That places the delay
        // at 180 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        drainRequests();
        assertEquals(checks, server.requests("pay", "statusNew").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> server.requests("pay", "statusNew").size() == checks + 1);
        // The second cached order is checked about two seconds after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> server.requests("pay", "statusNew").size() == checks + 2);
        drainRequests();
        assertEquals(paid, server.requests("pay", "statusNew").get(checks).get("cno"));
        assertEquals(unpaid, server.requests("pay", "statusNew").get(checks + 1).get("cno"));
        assertFalse(cachedOrders().contains(paid));
        // NQGfApi.checkOrder drops an order the server still reports unpaid too, after this one check
        assertEquals("", cachedOrders());
    }

    // ---- helpers ----

    private Activity startGame() {
        // A bare Activity stands in for the game. The SDK is initialised on it, and the test waits
        // for result 1 before any test seeds the server.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NQPlatform.getInstance().nqInitSdk(game, callBack);
        NQPlatform.getInstance().nqOnCreate(game, null);
        waitFor(() -> callBack.results.contains(1));
        drainRequests();
        return game;
    }

    /** Registers a new account on the server and keeps its session, as the login presenters do. */
    private String login() {
        HashMap<String, String> account = new HashMap<>();
        // System.nanoTime keeps the username unique, so every call registers a new account on the
        // shared server. UID and AUTO_TOKEN are set the way the SDK expects a logged-in user.
        account.put("username", "payer" + System.nanoTime());
        account.put("password", "pw123456");
        NQLoginBean answer = post(NQSdkConstant.context(), BaseApi.NQ_DEFAULT_REGISTER, account, NQLoginBean.class);
        NQSdkConstant.UID = answer.getRid();
        NQSdkConstant.AUTO_TOKEN = answer.getToken();
        return answer.getRid();
    }

    /** An Alipay order at 6.00 made on the server directly, as the pay screens make them; its cno. */
    private static String createOrder(Context context, String rid, String productId, String couponId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("paytype", "alipay");
        params.put("rid", rid);
        params.put("productid", productId);
        params.put("price", "6");
        // An empty couponId sends the parameter with no coupon. Any other id is recorded by the
        // server against that coupon.
        params.put("couponuserid", couponId);
        return post(context, BaseApi.NQ_PAY_ORDER, params, NQPaymentInfoBean.class).getCno();
    }

    /**
     * Sends through the SDK's own HTTP client and waits until onSuccess stores a non-null answer.
     * Any error answer becomes an AssertionError carrying the code and message. A successful but
     * null answer never satisfies the wait.
     */
    private static <T> T post(Context context, String url, HashMap<String, String> params, Class<T> type) {
        AtomicReference<T> answer = new AtomicReference<>();
        NQHttpRequestClient.sendPost(url, params, type, new NQResultHandler<T>(context) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(T data) {
                answer.set(data);
            }

            @Override
            public void getError(int errCode, String msg) {
                throw new AssertionError(errCode + ": " + msg);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Builds the game's order. Only the uid, product id and amount vary between tests; the role,
     * server and game-order fields are fixed.
     */
    private static PayParams order(String rid, String productId, String amount) {
        PayParams params = new PayParams();
        params.setUid(rid);
        params.setProductId(productId);
        params.setProductName("gems");
        params.setProductAmount(amount);
        params.setGameCno("game-order-1");
        params.setRoleId("r1");
        params.setRoleName("hero");
        params.setServerId("s9");
        params.setServerName("north");
        params.setRoleLevel("12");
        params.setExtraData("x");
        return params;
    }

    /** Waits for the screen the activity starts next and brings it up. */
    private static <A extends Activity> A open(Activity from, Class<A> screen) {
        // Uses peek and then get, so the wait does not consume the intent. The get removes it, so
        // the next call sees only screens started after this one.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Also takes the intent off the queue. It asserts the started screen is the web pay page,
        // whatever request code was used.
        assertEquals(NQPayWebActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Brings the pay page up and gives the address its WebView loaded. */
    private String loadedUrl(Intent page) {
        // Building the activity runs onCreate, which is expected to load the pay URL into its
        // WebView. The shadow reports the last address loaded.
        NQPayWebActivity web = Robolectric.buildActivity(NQPayWebActivity.class, page).setup().get();
        WebView webView = web.findViewById(web.resourceId("nqsdk_common_web_wv", "id"));
        return shadowOf(webView).getLastLoadedUrl();
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(Activity activity, String name) {
        // Looks the id up by name in the app's package, so the tests need no generated R class.
        return (V) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static String cachedOrders() {
        // Returns an empty string when no order has been cached, which the tests compare against
        // after orders are removed.
        return NQSdkConstant.context().getSharedPreferences("pay_list_order", Context.MODE_PRIVATE).getString("cacheOrderId", "");
    }
}
