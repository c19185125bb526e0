/*
 * Covers the dialog that Back opens. TestApp.back presses Back, runs pending main-thread work and
 * returns the last alert dialog, or null when none was shown. The positive button stores 1 under
 * someValue in myPrefs and starts a market view intent if an app resolves it. The neutral button
 * closes only the dialog, and the negative button finishes the activity. After a rating, Back
 * finishes the activity without any dialog.
 */
package de.zalrilor.failboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = TestApp.start();
    }

    AlertDialog back() {
        return TestApp.back(activity);
    }

    /**
     * Idling after the click lets a posted dismissal or activity start take effect before the
     * assertions run.
     */
    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns and removes the oldest intent started through the application, or null when none was
     * started.
     */
    Intent started() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rateOpensTheStoreAndBackThenLeaves() {
        // Registering an activity with a market-scheme filter lets the package manager resolve the
        // view intent. Without it, as the second test shows, nothing starts.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, market);
        AlertDialog dialog = back();
        assertEquals("Bitte bewerten", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.rate_msg), shadowOf(dialog).getMessage());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent intent = started();
        assertEquals(store, intent.getComponent());
        assertEquals("market://details?id=de.zalrilor.failboard", intent.getDataString());
        // The default 0 is what getInt returns when someValue was never written, so 1 shows the
        // rate button stored it.
        assertEquals(1, activity.getSharedPreferences("myPrefs", 0).getInt("someValue", 0));
        // Once rated, Back shows no dialog and finishes the activity.
        assertNull(back());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateWithoutAStoreAppStartsNothing() {
        // No app resolves the market intent here, yet the positive button still stores 1.
        press(back(), AlertDialog.BUTTON_POSITIVE);
        assertNull(started());
        assertEquals(1, activity.getSharedPreferences("myPrefs", 0).getInt("someValue", 0));
    }

    @Test
    public void abbortKeepsTheAppAndAsksAgain() {
        AlertDialog dialog = back();
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Aborting stores nothing, so the next Back shows the dialog again.
        assertTrue(back().isShowing());
    }

    @Test
    public void exitLeavesTheApp() {
        AlertDialog dialog = back();
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
