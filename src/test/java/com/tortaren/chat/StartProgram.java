/*
 * Runs the app from its launcher activity as a single JUnit test, following each started activity
 * until none is left and printing the texts each screen shows. On the main screen it clicks each
 * of its five tabs and prints the page the pager selects. It then draws the window into a PNG
 * under target/screenshots. Native graphics mode makes the drawn bitmap hold rendered pixels.
 */
package com.tortaren.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start command (README): the server stand-in, then MainApplication and the launcher StartupActivity under
 * Robolectric, each started activity followed as Android would; prints what each screen shows and saves a PNG of
 * the main screen. Run with: mvn -B test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws IOException {
        AppRun.server();
        Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        show(activity);
        Activity startup = activity;
        // The launcher does not start its successor at once, so the test waits up to 15 s for a
        // started intent before following it.
        AppRun.until(() -> org.robolectric.Shadows.shadowOf(startup).peekNextStartedActivity() != null, 15000);
        // follow gives the next activity started by the given one, or null when there is none.
        // Each screen gets 2 s to settle before its texts are printed and confirm is applied.
        for (Activity next = AppRun.follow(activity); next != null; next = AppRun.follow(activity)) {
            activity = next;
            AppRun.settle(2000);
            show(activity);
            AppRun.confirm(activity);
        }
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            View[] tabs = {main.lineTab, main.messageTab, main.momentTab, main.mineTab, main.nearbyTab};
            for (View tab : tabs) {
                tab.performClick();
                AppRun.settle(2000);
                // The index printed comes from the pager, not from the tab's place in the array,
                // so it shows which page a tab click actually selected.
                int item = main.viewPager.getCurrentItem();
                System.out.println("== tab " + item + ": " + AppRun.texts(main.tabAdapter.getItem(item).getView()));
            }
            save(main);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppRun.texts(activity.getWindow().getDecorView()));
    }

    private static void save(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A view that has not been laid out would
        // have width or height 0, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/main.png");
        // mkdirs creates target/screenshots when it is missing. The quality value 100 is ignored
        // for PNG, which is lossless.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file.getAbsolutePath());
    }
}
