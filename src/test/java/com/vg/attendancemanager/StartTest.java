/*
 * Robolectric tests drive the app's start and drawer screens by clicking views and then check
 * three things: the next activity started, the "userinfo" preferences, and the FirebaseAuth user.
 * Each test builds its activities with Robolectric and reads the outcome through nextStarted. The
 * FirebaseAuth instance is a static singleton whose user outlives a single activity, so the tests
 * sign in or out explicitly. Tests that skip the first-start flow seed "criteria" and "logincheck"
 * before building any activity.
 */
package com.vg.attendancemanager;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;
import com.vg.attendancemanager.data.functionhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the account entry of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);

    /**
     * Returns the class name of the next queued started activity, or null when nothing was
     * started. Robolectric removes the intent from the queue, so each call sees the next start.
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartAsksSignInThenCriteriaThenLaterStartsGoStraightToDashboard() {
        // These are set up at application start, before any activity is built: night mode,
        // vibration off and the reminder channel.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(GlobalClass.getVibrationsetting());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("Marking Reminders"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is chosen yet, so the static criteria holds -100, the same value used below as
        // the preference default.
        assertEquals(-100, functionhelper.criteria);
        main.findViewById(R.id.skipbutton).performClick();
        assertEquals(1, userinfo.getInt("logincheck", 0));
        assertEquals(GetInfoActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());

        GetInfoActivity info = Robolectric.buildActivity(GetInfoActivity.class).setup().get();
        info.findViewById(R.id.nextview).performClick();
        assertEquals(TestActivity.class.getName(), nextStarted(info));
        // Pressing next without changing anything stores 0.
        assertEquals(0, userinfo.getInt("criteria", -100));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With logincheck and criteria now stored, MainActivity shows no skip button and forwards
        // straight to TestActivity.
        assertNull(again.findViewById(R.id.skipbutton));
        assertEquals(TestActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void signInStoresLogincheckAndSignedOutDrawerLeadsBackToSignIn() {
        // Criteria is seeded so that signing in leads to TestActivity rather than GetInfoActivity.
        userinfo.edit().putInt("criteria", 75).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.signinbutton).performClick();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(TestActivity.class.getName(), nextStarted(main));
        // The user is cleared here so the dashboard is built signed out and shows "Sign In".
        FirebaseAuth.getInstance().signOut();

        TestActivity dashboard = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("Sign In", ((TextView) dashboard.findViewById(R.id.profile_name)).getText().toString());
        // When signed out, the log-out entry goes straight to MainActivity and resets logincheck
        // to 0.
        dashboard.findViewById(R.id.logoutmenu).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(dashboard));
        assertEquals(0, userinfo.getInt("logincheck", 1));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void signedInDrawerShowsNameAndLogOutSignsOut() {
        // Registered so that Picasso is available when the drawer loads the signed-in user's
        // profile.
        Robolectric.setupContentProvider(PicassoProvider.class);
        userinfo.edit().putInt("criteria", 75).putInt("logincheck", 1).commit();
        FirebaseAuth.getInstance().signInAnonymously();
        TestActivity dashboard = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("Anonymous", ((TextView) dashboard.findViewById(R.id.profile_name)).getText().toString());
        dashboard.findViewById(R.id.logoutmenu).performClick();
        // When signed in, the log-out entry opens a popup list instead. Item 0 signs out, returns
        // to MainActivity and resets logincheck.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(MainActivity.class.getName(), nextStarted(dashboard));
        assertEquals(0, userinfo.getInt("logincheck", 1));
    }
}
