/*
 * Static helpers the Robolectric tests share. They start a local HTTP server over
 * stubs/server/data and point Global at it, grant the app's permissions, take the device offline,
 * make a download break, and run the main looper until a condition holds. Tests that call
 * startServer must stop the server themselves.
 */
package app.calroren.photoframes.loveheartphotoframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared steps of the app's tests: the server stand-in, permissions, network and waiting. */
public final class AppTestSupport {
    public static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET", "android.permission.CAMERA"};

    private AppTestSupport() {
    }

    /** Starts the server stand-in on a free port over the sample data and points the app at it. */
    public static HttpServer startServer() throws Exception {
        // Port 0 lets the system choose a free port. The real port is read back for the URL.
        HttpServer server = StubServer.start(new File("stubs/server/data"), 0);
        Global.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity checks see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Makes the server answer path with a chunked body that breaks off after 3000 bytes. */
    public static void breakMidBody(HttpServer server, String path) {
        server.createContext(path, ex -> {
            // Length 0 makes the response chunked, so the client cannot know the full size in
            // advance.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[3000]);
            ex.getResponseBody().flush();
            throw new java.io.IOException("transfer breaks"); // the connection closes mid-body
        });
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds with an AssertionError, rather than hanging the test run.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling runs all work posted to the main looper, including callbacks from background
            // threads. The condition is checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // A short sleep between passes gives background threads time to post their results.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
