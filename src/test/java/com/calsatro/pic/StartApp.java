/*
 * Launches the app's main screen under Robolectric, with native graphics in a 400×800 dp window.
 * It prints every visible non-empty text and saves a PNG of the screen under target/screens. If a
 * dialog is showing, its texts are printed too, and it is drawn centred over a half-transparent
 * black layer.
 */
package com.calsatro.pic;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app under Robolectric: {@code mvn -q test -Dtest=StartApp}. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The local server starts first, so the calls the main screen makes on launch find it.
        LocalServer.start();
        assertNotNull(App.getInstance());
        System.out.println("App started: " + App.getInstance().getPackageName());
        PictureMainActivity activity = Robolectric.buildActivity(PictureMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The decor view is already laid out after setup and idling, so its size gives the
        // bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // a dialog open on top (the agreement on first run) is drawn centred over the screen, as shown
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            printTexts(top);
            // ARGB with alpha 0x80 dims the screen underneath by about half.
            canvas.drawColor(0x80000000);
            // Centres the dialog: a screen 400 px wide with a dialog 300 px wide shifts it by (400
            // − 300) / 2 = 50 px.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File png = new File("target/screens/main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk, so texts inside a hidden group are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
