/*
 * Brings the app up the way a device launch would. It starts the stub server, launches the
 * launcher activity with the main intent, lets it settle and waits for its country answer, then
 * follows the activity it starts into home. settle runs two seconds of main-thread time and
 * frames, show prints the visible texts and writes a PNG screenshot, and printTexts walks the view
 * tree. The order matters, because the home intent exists only once the launcher has moved on by
 * itself or its OK button has been pressed.
 */
package com.jaldara.mena;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldara.mena.ui.HomeActivity;
import com.jaldara.mena.ui.LaucherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import app.util.AppPrefs;
import server.StubServer;

/**
 * The start command (README): runs the app from its launcher against stubs/server, with Robolectric
 * as its host, prints the texts on screen and writes target/start/launcher.png and home.png. Not a
 * test (the name keeps it out of `mvn test`); it runs alone in its own JVM with -Dtest=AppStart,
 * since its native graphics mode needs its own sandbox, which the app's native library can't join.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The stub server is started before the launcher so that the launcher's first requests
        // have something to answer them.
        System.out.println("stub server at " + StubServer.start());

        // Android starts the manifest's MAIN/LAUNCHER activity with this intent.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(StarbucksApplication.appContext, LaucherActivity.class.getName());
        // setup drives the activity through create, start and resume and makes it visible, so its
        // window has a size to draw.
        Activity launcher = Robolectric.buildActivity(LaucherActivity.class, launch).setup().get();
        settle(launcher);
        // The launcher's country request runs on its own thread; give it time to answer.
        for (int i = 0; i < 100 && AppPrefs.getUserCountry().isEmpty(); i++) {
            Thread.sleep(100);
        }
        settle(launcher);
        show("Launcher", launcher, "launcher");

        // getNextStartedActivity hands over the intent the launcher started, or null if it started
        // none.
        Intent home = shadowOf(launcher).getNextStartedActivity();
        if (home == null) {
            // First launch: the launcher waits for its OK button.
            launcher.findViewById(R.id.ok_button).performClick();
            home = shadowOf(launcher).getNextStartedActivity();
        }
        // Home is built from the launcher's own intent, so any extras the launcher set reach it.
        Activity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        settle(homeActivity);
        show("Home", homeActivity, "home");
    }

    /**
     * Two seconds of a display: the main thread runs what is due and the window is drawn once a
     * frame (animations such as the drawer's move on when drawn).
     */
    private static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // One bitmap is reused for every frame. The qualifiers give a 360 by 640 dp screen, which
        // is 720 by 1280 pixels at xhdpi.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 120 steps of 16 ms make 1920 ms, close to two seconds at about 60 frames a second.
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drawing every frame lets animations that advance on draw move on.
            root.draw(new Canvas(frame));
        }
    }

    private static void show(String name, Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/start on first
        // use.
        File out = new File("target/start/" + file + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   screenshot: " + out.getPath());
    }

    /** Every text shown and at least partly inside the window. */
    private static void printTexts(View view) {
        // A view that is hidden or lies wholly outside the window ends the walk for its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts are skipped so that blank views add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
