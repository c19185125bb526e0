package de.zalrilor.failboard;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * Starts the app as a user opens it again in a process that lives on from test to test. Only the
 * favorites are reset: they are loaded from the preferences, which each test begins without. The
 * sounds play as on a device: each lasts a second.
 */
class TestApp {
    static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

    static ActivityController<MainActivity> launch() {
        SoundboardFragment.favorites = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static MainActivity start() {
        return launch().get();
    }

    /** Makes the player throw, as a device's does, on a call that its state does not allow. */
    static MediaPlayer asOnADevice(MediaPlayer player) {
        shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        return player;
    }

    /** Lets the sound that plays now run to its end. */
    static void playToTheEnd() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void grantStorage(Activity activity) {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    /** Presses Back; returns the rating dialog it shows, or null. */
    static AlertDialog back(Activity activity) {
        ShadowAlertDialog.reset();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Makes favorites of these Sounds cells, then opens the favorites tab as a user does. */
    static GridView favorites(MainActivity activity, int... positions) {
        for (int position : positions) {
            longPress(activity.findViewById(R.id.gridView), position, R.id.button_favorit);
        }
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.gridView2);
    }

    /** Long-presses a cell and presses a button of the dialog that opens. */
    static void longPress(GridView grid, int position, int buttonId) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        press(buttonId);
    }

    /** Presses a button of the dialog shown last. */
    static void press(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the snackbar shown last. */
    static String snackbar(Activity activity) {
        ShadowLooper.idleMainLooper();
        return lastSnackbarText(activity.getWindow().getDecorView());
    }

    static String lastSnackbarText(View view) {
        String text = view.getId() == R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = lastSnackbarText(((ViewGroup) view).getChildAt(i));
            text = child != null ? child : text;
        }
        return text;
    }

    /** Types a query and waits until the search filter's thread has published a new list. */
    static void search(MainActivity activity, String query) throws InterruptedException {
        Object shown = SoundboardFragment.sounds;
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, false);
        for (int i = 0; i < 500 && SoundboardFragment.sounds == shown; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
