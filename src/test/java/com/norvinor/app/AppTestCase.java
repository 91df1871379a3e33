package com.norvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.norvinor.stub.StubServer;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server stand-in (once per run, its data reset before every test) and gives the
 * tests the app's own start: LoginActivity, the agreement, then sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;

    /** AsyncTasks started and not yet finished; they run one after another, as execute() does on a device. */
    private static final AtomicInteger TASKS_PENDING = new AtomicInteger();
    private static final Executor TASKS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "async-task");
        thread.setDaemon(true);
        return thread;
    });

    @Before
    public void startServer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            TASKS_PENDING.incrementAndGet();
            TASKS.execute(() -> {
                try {
                    task.run();
                } finally {
                    TASKS_PENDING.decrementAndGet();
                }
            });
        });
        server = StubServer.start();
        server.store.reset();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // storage as a device lays it out: the app's external files below the external storage
        // root that FileProvider serves, and no FileProvider roots kept from an earlier test
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, giving background tasks time to finish. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no AsyncTask is queued or running and their results are delivered. */
    protected static void waitForTasks() {
        do {
            waitUntil(() -> TASKS_PENDING.get() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (TASKS_PENDING.get() > 0);
    }

    /** Opens the login screen and accepts the user agreement shown over it. */
    protected static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserAgreementDialog agreement = (UserAgreementDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) agreement.findViewById(R.id.iagree)).setChecked(true);
        agreement.findViewById(R.id.btn_share).performClick();
        return login;
    }

    /** Types the credentials, signs in and returns the screen the login opened. */
    protected static Intent signIn(LoginActivity login, String loginId, String password) {
        ShadowToast.reset();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens started before this sign-in are not its result
        }
        ((EditText) login.findViewById(R.id.login_username)).setText(loginId);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // the task ends with a toast, whatever its outcome
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs the user in as the app does and opens the main screen it leads to. */
    protected static MainActivity signInToMain(String loginId, String password) {
        Intent next = signIn(openLogin(), loginId, password);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The text of the newest snackbar shown over the activity, or null. */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), R.id.snackbar_text, found);
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View view, int id, List<TextView> found) {
        if (view.getId() == id) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The texts the view draws, in the order drawn. */
    protected static List<String> drawnText(View view) {
        List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
