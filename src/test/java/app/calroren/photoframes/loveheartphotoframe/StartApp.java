/*
 * Starts the app from its launcher screen as a run to watch rather than a check: it asserts
 * nothing. It grants permissions and builds the splash, waits for it to finish, then builds
 * whichever activity the splash started. It prints each screen, how many promoted apps were loaded
 * and whether ad settings arrived from the server named by the base-URL setting.
 */
package app.calroren.photoframes.loveheartphotoframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the launcher as a user would (permissions granted), lets it
 * run and prints each screen it passes through, against the server of the base-URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppTestSupport.grantPermissions();
        Activity screen = Robolectric.buildActivity(QuickSplashActivity.class).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // A final copy is needed for the lambda below.
        final Activity splash = screen;
        AppTestSupport.waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen's class is looked up by name, so any target the splash picks can be
        // built.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + home.getClass().getSimpleName());
        System.out.println("Promoted apps: " + (Global.ourAppsList == null ? 0 : Global.ourAppsList.size())
                + ", ad settings loaded: " + (Global.adSettings != null));
    }
}
