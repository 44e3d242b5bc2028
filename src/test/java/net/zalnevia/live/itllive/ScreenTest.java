package net.zalnevia.live.itllive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Drives the real screens against a fresh backend stand-in: each test gets its own seeded store,
 * and the app's itl.server setting points every request at it.
 */
@RunWith(AppTestRunner.class)
public abstract class ScreenTest {

    protected BackendServer server;

    /** Also creates Picasso's provider from the manifest, which Robolectric leaves to the test. */
    @Before
    public void startServer() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = BackendServer.start(0);
        System.setProperty("itl.server", "http://127.0.0.1:" + server.port());
    }

    /**
     * Also lets a snackbar still showing time out: the next test's looper starts empty, and a
     * snackbar left current there would hold back every later one.
     */
    @After
    public void stopServer() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.clearProperty("itl.server");
        server.stop();
    }

    /** Runs the main looper, with its clock moving on, until the condition holds (30 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until Picasso has put the stand-in's picture, so many pixels wide, into the view. */
    protected static void waitForPicture(ImageView view, int width) {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
    }

    /** Points the app at a port where nothing listens, so its next request fails. */
    protected static void unreachableServer() {
        System.setProperty("itl.server", "http://127.0.0.1:1");
    }

    /** Waits for the app's message for a failed request. */
    protected static void waitForVolleyError() {
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Volley ERROR"));
    }

    /** Every text the view and its children show, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for a dialog to show and returns its texts. */
    protected static List<String> dialogTexts() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return texts(dialog.getWindow().getDecorView());
    }

    /** Starts the screen the activity asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Performs the dashboard's drawer item and starts the screen it asks for. */
    protected static <T extends Activity> T fromDrawer(DashboardActivity dashboard, int item, Class<T> screen) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return next(dashboard, screen);
    }

    /** Signs in through the login form as the seeded depot-in-charge and returns the dashboard. */
    protected DashboardActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, "D001");
        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        DashboardActivity dashboard = next(login, DashboardActivity.class);
        waitFor(() -> !text(dashboard, R.id.tv_cihToday).isEmpty());
        return dashboard;
    }
}
