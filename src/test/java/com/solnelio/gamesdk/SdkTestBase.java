/*
 * Gives each SDK test class a fresh StubServer and publishes its base URL as the nq.server system
 * property. It also resets the SDK's process-wide state around every test. Before a test, the
 * NQGlobal loop runnable is dropped and the static login fields and the online reporter are
 * cleared. After a test, the reporter is stopped, in-flight HTTP calls are waited out, the main
 * looper is drained and the progress dialog destroyed; then the reporters and crash handler the
 * application registered are undone. waitFor is the shared way for tests to let answers from
 * worker threads reach main-looper callbacks.
 */
package com.solnelio.gamesdk;

import android.os.Handler;
import android.os.Looper;

import com.solnelio.gamesdk.common.network.NQBaseRetrofitClient;
import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.manager.NQOnlineReportManager;
import com.solnelio.gamesdk.plugin.NQEventReporter;
import com.solnelio.gamesdk.ui.dialog.NQProgressDialogUtils;
import com.solnelio.gamesdk.utils.NQGlobal;
import com.solnelio.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test under Robolectric with NQApplication from the manifest, against the stand-in
 * server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static StubServer server;
    /**
     * Set once per JVM, so the saved handler is the one from before any test class ran; a later
     * class would otherwise capture a handler that an earlier application had already wrapped.
     */
    private static boolean platformHandlerKept;
    private static Thread.UncaughtExceptionHandler platformHandler;

    /**
     * A server of its own for each test class, so that what one class sends is not counted by
     * another.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = StubServer.start(0);
        // Published before any test of the class runs, so the application created for each test
        // can find this class's server.
        System.setProperty("nq.server", server.baseUrl());
        if (!platformHandlerKept) {
            platformHandler = Thread.getDefaultUncaughtExceptionHandler();
            platformHandlerKept = true;
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void dropGlobalLoop() throws Exception {
        // Runs before the static fields are cleared, so a loop runnable left by the previous
        // application can't re-enter Looper.loop() during this test.
        dropLoopRunnable();
        NQSdkConstant.UID = null;
        NQSdkConstant.AUTO_TOKEN = null;
        NQSdkConstant.context = null;
        // Stopped and emptied so that the previous test's reporting and role do not carry over.
        NQOnlineReportManager.getInstance().stop();
        NQOnlineReportManager.getInstance().clearRoleInfo();
    }

    /**
     * Lets the requests a test started finish before the next test, so no answer reaches a
     * later test's screens.
     */
    @After
    public void drainRequests() {
        NQOnlineReportManager.getInstance().stop();
        // The Retrofit's call factory is the OkHttpClient whose dispatcher counts in-flight calls;
        // the cast fails if another factory is configured.
        OkHttpClient client = (OkHttpClient) NQBaseRetrofitClient.getInstance().getDefaultRetrofit().callFactory();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // Idled once more so that callbacks posted by the last answers run now, before the dialog
        // is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        NQProgressDialogUtils.getInstance().destroy();
    }

    /**
     * NQApplication.attachBaseContext runs for each test's application, but what it registers is
     * meant once a process: the NQEventReporters it adds and the crash handler NQGlobal.loop()
     * wraps around the one before are undone after each test.
     */
    @After
    public void undoApplicationRegistrations() throws Exception {
        // The reporters list is private, so it is reached by reflection and emptied in place on
        // the singleton.
        Field field = NQEventReporter.class.getDeclaredField("reporters");
        field.setAccessible(true);
        ((List<?>) field.get(NQEventReporter.getInstance())).clear();
        // Restores the handler captured in startServer, which drops whatever chain of wrappers
        // this test's application installed.
        Thread.setDefaultUncaughtExceptionHandler(platformHandler);
    }

    /**
     * NQGlobal.loop() posts a runnable that re-enters Looper.loop() for ever; under Robolectric the
     * main looper runs on the test thread, so that one runnable is removed before it runs.
     */
    public static void dropLoopRunnable() throws Exception {
        // The handler is a static field, hence get(null); removing with a null token drops every
        // callback and message it has posted.
        Field field = NQGlobal.class.getDeclaredField("handler");
        field.setAccessible(true);
        ((Handler) field.get(null)).removeCallbacksAndMessages(null);
    }

    /**
     * Runs the main looper until the condition holds (requests answer on other threads).
     */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds from now; each round idles the looper and then sleeps 20 ms, so about 500
        // rounds run before "timed out" fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Main-looper work is run every round, because answers from worker threads are posted
            // there and the condition usually depends on them.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The latest of the requests the stand-in server recorded. */
    public static Map<String, String> last(List<Map<String, String>> requests) {
        // Fails the test with an assertion, not an IndexOutOfBoundsException, when nothing was
        // recorded.
        assertFalse(requests.isEmpty());
        return requests.get(requests.size() - 1);
    }
}
