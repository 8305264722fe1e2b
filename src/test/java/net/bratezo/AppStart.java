/*
 * Runs a screen of the app for looking at rather than for checking: it starts the local AppServer,
 * optionally signs a seed user in, starts an activity chosen by system properties, then prints its
 * visible texts and renders it to a PNG. Native graphics mode is used so drawing the view tree
 * produces real pixels in the saved image. The server is stopped in finally even when the activity
 * fails to start.
 */
package net.bratezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app's start on Robolectric as the host: starts the server stand-in, then the launcher
 * screen or the one named by -Dactivity (extras by -Dextras=key=value,...; -Duid signs a seed
 * user in), prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = TestServer.start();
        try {
            if (System.getProperty("uid") != null) {
                TestServer.signIn(Integer.parseInt(System.getProperty("uid")));
            }
            Context context = RuntimeEnvironment.getApplication();
            String name = System.getProperty("activity");
            // Without -Dactivity the package's launcher intent is used; a given name must be a
            // full class name resolved in the app's context.
            Intent intent = name == null
                    ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    : new Intent().setClassName(context, name);
            String extras = System.getProperty("extras", "");
            // Pairs without "=" are skipped and only the first "=" splits, so -Dextras=a=b=c gives
            // key "a" with value "b=c"; every value is put as a String.
            for (String pair : extras.split(",")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            // The class is read back from the intent so the launcher case works too; a class that
            // is not an Activity fails here with ClassCastException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // The sleep gives background work a second, and idling the looper then runs whatever
            // it posted, so the screen shows loaded data before it is read.
            Thread.sleep(1000);
            shadowOf(getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + cls.getName());
            printTexts(root);
            // Measured and laid out at exactly 1080x1920 so the drawing has a fixed phone-sized
            // frame.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // White is painted first because areas no view paints would otherwise stay transparent
            // in the PNG.
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            // The path is relative to the working directory, and the target folder must already
            // exist or opening the stream throws.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first, skipping any view that is not VISIBLE together with its
     * whole subtree, and prints each non-empty TextView text indented by two spaces; buttons print
     * too since they are TextViews.
     */
    private static void printTexts(View view) {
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
