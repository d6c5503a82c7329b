/*
 * Builds MainActivity through create, start, resume and visible, then prints the state of the
 * start screen. It makes no assertions, so it fails only when an exception is thrown, such as a
 * missing view id.
 */
package com.zenlarel.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: the host's part only. Launches the real MainActivity under Robolectric, prints what the screen
 * holds and writes target/screen.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("URL:        " + webView.getUrl());
        System.out.println("User agent: " + webView.getSettings().getUserAgentString());
        System.out.println("Title:      " + ((TextView) activity.findViewById(R.id.base_topbar_center_text)).getText());
        // Each button is printed with its content description; INVISIBLE and GONE both print as
        // hidden.
        int[] buttons = {R.id.base_topbar_left_img, R.id.base_topbar_left_img2, R.id.base_topbar_right_img2,
                R.id.base_topbar_right_img};
        for (int id : buttons) {
            View button = activity.findViewById(id);
            System.out.println("Top bar:    " + button.getContentDescription() + " "
                    + (button.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        // Robolectric records each dialog as it is created; the latest one is taken as the
        // agreement dialog, and null means none was created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Agreement:  " + (dialog != null && dialog.isShowing() ? "shown" : "not shown"));

        View root = activity.getWindow().getDecorView();
        // setup() has already laid the decor view out, so its width and height are nonzero;
        // createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog over the activity: a 1080 by 1920 window with a 900 by 600 dialog
            // shifts the canvas by 90 and 660 pixels.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:     target/screen.png");
    }
}
