/*
 * Walks the app's screens under Robolectric, starting from the launcher activity and building each
 * activity that the previous one starts. On each screen it taps the sign-in button if there is
 * one. It then runs the main looper until that activity starts another in-app activity, and it
 * answers sign-in requests along the way with the chosen email. Intents with no component are
 * dropped. The walk ends at AppMainActivity, or fails the test when a screen starts nothing within
 * 60 seconds.
 */
package com.dorvotor.rer.chest.xray;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorvotor.rer.chest.xray.app.AppMainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: runs the app from the manifest's launcher activity against the server of stubs/server
 * and prints each screen it reaches, up to the main screen. The host reports the installer as the
 * Play Store, taps the sign-in button of a new user and answers the sign-in with the account of
 * -Dstart.email.
 *
 *     mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.email=you@example.com
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String email = System.getProperty("start.email", "learner@example.com");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Set before any activity is built, so an installer check made during startup already sees
        // the Play Store package.
        pm.setInstallerPackageName(pkg, "com.android.vending");

        try (AppHost host = new AppHost()) {
            System.out.println("Server: " + host.url);
            Intent intent = pm.getLaunchIntentForPackage(pkg);
            while (true) {
                // setup() runs the activity through create, start and resume, so its views exist
                // before they are read or tapped.
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                ShadowActivity shadow = shadowOf(activity);
                if (activity instanceof AppMainActivity) {
                    // The condition never holds, so this always runs the looper for the full two
                    // seconds before the main screen is printed.
                    AppHost.IdleUntil(() -> false, 2);
                    Print(activity);
                    return;
                }
                if (activity.findViewById(R.id.fnd_btnSignIn) != null) {
                    Print(activity);
                    System.out.println("  [taps " + AppHost.Texts(activity.findViewById(R.id.fnd_btnSignIn)) + "]");
                    activity.findViewById(R.id.fnd_btnSignIn).performClick();
                }
                final Intent[] next = new Intent[1];
                assertTrue("stopped on " + activity.getClass().getSimpleName() + " " + AppHost.Texts(activity), AppHost.IdleUntil(() -> {
                    // A sign-in request is taken off the queue and answered at once with RESULT_OK
                    // and the email extra, which GoogleSignIn.getSignedInAccountFromIntent turns
                    // into the signed-in account.
                    ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
                    if (forResult != null && GoogleSignInClient.ACTION_SIGN_IN.equals(forResult.intent.getAction())) {
                        shadow.getNextStartedActivityForResult();
                        System.out.println("  [signs in as " + email + "]");
                        shadow.receiveResult(forResult.intent, Activity.RESULT_OK, new Intent().putExtra("email", email));
                        // Returning false keeps the wait going until the signed-in screen starts
                        // its next activity.
                        return false;
                    }
                    next[0] = shadow.getNextStartedActivity();
                    // An intent without a component names no activity class this loop can build,
                    // so it is dropped; only those that are not sign-in requests are printed.
                    if (next[0] != null && next[0].getComponent() == null) {
                        if (!GoogleSignInClient.ACTION_SIGN_IN.equals(next[0].getAction()))
                            System.out.println("  [opens outside the app: " + next[0] + "]");
                        next[0] = null;
                    }
                    return next[0] != null;
                }, 60));
                Print(activity);
                // The next pass builds the started activity from this same intent, so its extras
                // reach the new screen.
                intent = next[0];
            }
        }
    }

    private static void Print(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + ": " + String.join(" | ", AppHost.Texts(activity)));
    }
}
