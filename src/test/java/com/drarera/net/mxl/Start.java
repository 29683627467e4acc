package com.drarera.net.mxl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.sdk.mediacontrol.SmcAvPlayer;
import com.samsung.android.sdk.mediacontrol.SmcDeviceFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: runs the app in its host here, Robolectric, against the server stand-in
 * (see Host). Not part of the default test run. Example:
 *
 *     mvn -q test -Dtest=Start -Dsection=4
 *
 * Properties: section (drawer position, 0 Home ... 5 TV), seconds (how long loaders and players
 * get to settle, default 8), cast and allshare (true adds a stand-in device), and Host's location
 * properties. It prints the text shown on screen and writes target/start-section-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        if (Boolean.getBoolean("cast")) {
            MediaRouter.addRoute("cast-1", "Living room");
        }
        if (Boolean.getBoolean("allshare")) {
            SmcDeviceFinder.addDevice(5, new SmcAvPlayer("tv-1", "Samsung TV"));
        }

        int section = Integer.getInteger("section", 0);
        long millis = Long.getLong("seconds", 8) * 1000;
        MainActionBarActivity activity = Host.launch(section);
        Host.settle(millis);

        View root = activity.getWindow().getDecorView();
        System.out.println("---- " + activity.getSupportActionBar().getTitle() + " ----");
        printText(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-section-" + section + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        Host.stop();
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
