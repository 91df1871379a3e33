// Starts the app under Robolectric with the server stand-in, as a user would meet it: not part of the app.
package com.norvinor.stub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import com.squareup.picasso.PicassoProvider;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts an activity under Robolectric from a plain main(), prints its view tree and saves a PNG.
 * mvn -q test-compile exec:exec (the pom passes the trust store of the stand-in; app.activity and app.png
 * may be set with -D on that JVM)
 */
public final class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric leaves non-daemon threads ("SDK 35 Main Thread", an executor pool) running,
        // so exec:java would wait for ever: end the JVM explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            StubServer server = StubServer.start();
            System.out.println("server stand-in at " + server.root());
            Robolectric.setupContentProvider(PicassoProvider.class);
            String name = System.getProperty("app.activity", "com.norvinor.app.LoginActivity");
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup()) {
                View root = c.get().getWindow().getDecorView();
                dump(root, 0);
                Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                int[] copied = {-1};
                // PixelCopy goes through Robolectric's hardware-rendering path (elevation shadows drawn)
                PixelCopy.request(c.get().getWindow(), b, r -> copied[0] = r, new Handler(Looper.getMainLooper()));
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (copied[0] != PixelCopy.SUCCESS) {
                    root.draw(new Canvas(b)); // software fallback
                }
                File out = new File(System.getProperty("app.png", "target/app.png"));
                out.getAbsoluteFile().getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                System.out.println("started " + name + ", screenshot: " + out.getAbsolutePath());
            }
        }

        private static void dump(View v, int depth) {
            if (v.getVisibility() != View.VISIBLE) return;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(v.getClass().getSimpleName());
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            System.out.println(sb);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
