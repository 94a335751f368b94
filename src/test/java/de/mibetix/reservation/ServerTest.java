package de.mibetix.reservation;

import android.app.Dialog;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import bookingserver.BookingServer;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server, with no accounts, on the port of R.string.api_base_url for each test. */
public abstract class ServerTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // App and server must share this port. Uri.getPort gives -1 when the URL names no port,
        // which InetSocketAddress rejects.
        server = BookingServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort());
    }

    @After
    public void stopServer() {
        // 0: does not wait for exchanges still running.
        server.stop(0);
    }

    /** Server calls end on another thread and come back through the main looper: run it until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s. The test then fails instead of hanging.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle, so that work posted in the final round runs before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.call());
    }

    /** The main screen, with salon 101 chosen. */
    public static MainActivity mainWithSalon() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("selected_salon", "{\"saloonNo\":101,\"saloonName\":\"Haarwerk Mitte\"}").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a call to the stand-in server as a form, as the app does, and gives its JSON answer. */
    public static String call(String call, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + call).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(UTF_8));
        // A call the server doesn't know gets a 404, and getInputStream then throws.
        return new String(connection.getInputStream().readAllBytes(), UTF_8);
    }

    /** Waits until a dialog shows, and gives its message. */
    public static String dialogMessage() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Expects a dialog that keeps its message in android.R.id.message, as AlertDialog does.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A server answer would show a dialog: gives one the time to come, and checks that none did. */
    public static void assertNoDialog() throws Exception {
        // Real time, so that a server answer can come back from its thread before the looper runs.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
