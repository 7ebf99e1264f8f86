/*
 * Checks that the package's launch intent names LoginActivity, and that building that activity
 * from the intent shows the login form with its email and password fields.
 */
package com.wellelia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.wellelia.main.AppDriver;
import com.wellelia.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @Test
    public void launcherIntentOpensLoginForm() throws Exception {
        // The launcher class is read from the manifest's launch intent, so the test fails if
        // another activity becomes the entry point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(LoginActivity.class, launcher);

        // setup runs the activity through create, start and resume, so its views are attached and
        // isShown reflects the screen.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginMainView).getVisibility());
        assertTrue(activity.findViewById(R.id.emailInput).isShown());
        assertTrue(activity.findViewById(R.id.passwordInput).isShown());
    }
}
