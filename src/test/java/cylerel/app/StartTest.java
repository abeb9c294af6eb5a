/*
 * Boots the application under Robolectric with native graphics on a fixed 360x640dp xhdpi screen.
 * It checks that the application object is TwsApp and that the package's launch intent targets the
 * class LoginSubscription picks. It then builds that activity from the launch intent, saves a
 * screenshot and checks the login fields.
 */
package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: boots TwsApp and the manifest's launcher under Robolectric, and saves a picture of
 * the screen to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void startShowsTheLoginScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TwsApp);
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so the comparison ties
        // the manifest to the class chosen at runtime.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginSubscription.loginActivityClass().getName(), launch.getComponent().getClassName());

        Class<? extends Activity> launcher = LoginSubscription.loginActivityClass();
        // setup() runs create, start, post-create, resume and visible, so the layout exists before
        // findViewById and the screenshot.
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        Screens.save(login, "start");
        assertEquals(View.VISIBLE, login.findViewById(R.id.edit_username).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.edit_password).getVisibility());
        // isShown also needs every ancestor to be visible, a stricter check than the getVisibility
        // ones above.
        assertTrue(login.findViewById(R.id.loginButton).isShown());
    }
}
