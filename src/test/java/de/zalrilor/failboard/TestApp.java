package de.zalrilor.failboard;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a user opens it. The app keeps its lists in static fields, which live on from
 * test to test, so each start begins from a fresh process's state.
 */
class TestApp {
    static ActivityController<MainActivity> launch() {
        SoundboardFragment.defaultSounds.clear();
        SoundboardFragment.sounds = SoundboardFragment.defaultSounds;
        SoundboardFragment.favorites = new ArrayList<>();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static MainActivity start() {
        return launch().get();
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
        String text = null;
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, " ", View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.snackbar_text) {
                text = ((TextView) view).getText().toString();
            }
        }
        return text;
    }

    /** Waits for the search filter's thread, then for the grid to show its result. */
    static void search(MainActivity activity, String query) throws InterruptedException {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, false);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
