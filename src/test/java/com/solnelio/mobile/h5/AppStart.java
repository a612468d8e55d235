/*
 * Walks through a first start of the app as a user would, accepting every dialog the splash shows,
 * then prints what is on screen and writes a PNG of it. It reuses ShellJobsTest's helpers to
 * launch, press dialog buttons and drive the game activity, and SdkTestBase's waitFor for page
 * updates that arrive off the main thread.
 */
package com.solnelio.mobile.h5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.solnelio.gamesdk.SdkTestBase;
import com.solnelio.gamesdk.ui.dialog.NQPermissionDialog;
import com.solnelio.gamesdk.ui.dialog.NQPopupsDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the app as Android runs it, under Robolectric, against the stand-in server on
 * loopback (SdkTestBase). NQApplication, then the manifest's launcher; the user accepts the
 * agreement and the permission dialogs, and the splash opens the game. Prints the activity on
 * screen, the page URL the shell loaded and what the page was told, and saves the screen to
 * target/start-screen.png. Not part of the normal test run (pom.xml excludes it).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends SdkTestBase {

    @Test
    public void start() throws Exception {
        Activity splash = ShellJobsTest.launch();
        NQPopupsDialog agreement = ShellJobsTest.showing(splash, NQPopupsDialog.class);
        // The agreement shows only if it was not accepted before, so a missing popup is tolerated.
        if (agreement != null) {
            ShellJobsTest.press(agreement, "nqsdk_popups_bt_submit");
        }
        NQPermissionDialog permission;
        // Permission dialogs can follow one another; each one is confirmed and its permission
        // granted until none is left showing.
        while ((permission = ShellJobsTest.showing(splash, NQPermissionDialog.class)) != null) {
            String asked = permission.getArguments().getString("permission");
            ShellJobsTest.press(permission, "nqsdk_popups_bt_submit");
            // Marks the asked permission as granted in the shadow application, as a user's consent
            // would.
            shadowOf(splash.getApplication()).grantPermissions(asked);
        }

        ActivityController<H5MainActivity> game = ShellJobsTest.gameFromSplash();
        // Read before show() so that it captures the page URL the shell loaded, not a later
        // javascript: call.
        String pageUrl = ShellJobsTest.told(game.get());
        ShellJobsTest.show(game);
        // Waits until the page has been told something through a javascript: call, which replaces
        // the URL as the last thing loaded.
        waitFor(() -> ShellJobsTest.told(game.get()).startsWith("javascript:"));

        Activity onScreen = null;
        // The last resumed activity that is not finishing is taken to be the one on screen.
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (!resumed.isFinishing()) {
                onScreen = resumed; // the splash has finished itself on opening the game
            }
        }
        System.out.println("on screen:  " + onScreen.getClass().getName());
        System.out.println("page URL:   " + pageUrl);
        System.out.println("page told:  " + ShellJobsTest.told(game.get()));

        View screen = onScreen.getWindow().getDecorView();
        // The bitmap is sized from the decor view's laid-out size; native graphics mode makes
        // draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or opening the stream fails.
        File png = new File("target", "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:     " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
