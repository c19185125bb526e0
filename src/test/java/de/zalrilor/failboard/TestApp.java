package de.zalrilor.failboard;

import android.app.Dialog;
import android.widget.GridView;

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
}
